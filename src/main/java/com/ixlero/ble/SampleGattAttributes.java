/*
 * Holds UUID strings for GATT services and characteristics, plus a name lookup by UUID. The three
 * SPP_UUID values share one base and differ only in the first group. LoiterSensorInfo uses the
 * service and the W one to find its write characteristic. The UART, PIO, PWM and AIO entries pair
 * a label with a 16-bit UUID in the Bluetooth base form.
 */
package com.ixlero.ble;

import java.util.HashMap;

public class SampleGattAttributes {
    /**
     * No entry is added in this class, so LookUp falls back to defaultName for any key not put
     * into the map elsewhere.
     */
    private static HashMap<String, String> attributes = new HashMap<>();
    public static String SPP_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static String SPP_UUID_R = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static String SPP_UUID_W = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Case differs between constants. UUID.fromString accepts either case, but HashMap keys
     * compare exactly, so a lookup must use the same case as the stored key.
     */
    public static String GAS_UUID= "00001800-0000-1000-8000-00805F9B34FB";

    public static String DEVICE_NAME_UUID  = "00002a00-0000-1000-8000-00805F9B34FB";
    public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static String UART_READ = "UART_READ";
    public static String UART_READ_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String UART_WRITE = "UART_WRITE";
    public static String UART_WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    public static String PIO_READ_WRITE = "PIO_READ_WRITE";
    public static String PIO_READ_WRITE_UUID = "0000fffa-0000-1000-8000-00805f9b34fb";
    public static String PWM_READ_WRITE = "PWM_READ_WRITE";
    public static String PWM_READ_WRITE_UUID = "0000fffb-0000-1000-8000-00805f9b34fb";

    public static String PIO_DIRECTION = "PIO_DIRECTION";
    public static String PIO_DIRECTION_UUID = "0000fffc-0000-1000-8000-00805f9b34fb";
    public static String PIO_STATE = "PIO_STATE";
    public static String PIO_STATE_UUID = "0000fffd-0000-1000-8000-00805f9b34fb";
    public static String AIO_READ = "AIO_READ";
    public static String AIO_READ_UUID = "0000fffe-0000-1000-8000-00805f9b34fb";

    /**
     * The lookup is an exact string match, and a key with no mapping yields defaultName.
     */
    public static String LookUp(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
