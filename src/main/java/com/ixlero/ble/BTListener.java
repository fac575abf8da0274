package com.ixlero.ble;

/**
 * Events of one BLE link, as BluetoothLeService reports them to BTManager and BTManager passes
 * them on to a screen.
 */
public interface BTListener {
    void onBTState(EnumBTState enumBTState);

    void onReceive(byte[] buf);

    void onChanged(byte[] buf);

    void setBleMtu(int mtu);
}
