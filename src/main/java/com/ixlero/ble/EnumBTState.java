/*
 * Names connection stages from disconnected through scanning and GATT setup to OBD logging states.
 */
package com.ixlero.ble;

public enum EnumBTState {

    disconnected,
    scanning,
    gatt_connecting,

    gatt_connected,
    services_discovered,

    service_connected,
    data_path_changed,
    obd_logging,
    obd_logging_fail,
    obd_key_off,
    obd_connected,
}
