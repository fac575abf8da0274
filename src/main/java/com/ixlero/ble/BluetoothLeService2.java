/*
 * Runs a bound Android service that owns one BLE GATT connection and turns its callbacks into
 * broadcast intents keyed by device address. A client binds through LocalBinder, calls Initialize
 * to fetch the adapter, then calls Connect. Once connected, the callback starts service discovery.
 * FindCharacteristic then enables notifications on the read characteristic, and each notification
 * or successful read is rebroadcast with its raw bytes. WriteCharacteristic sends bytes, ending in
 * a carriage return, to the write characteristic. Every broadcast first checks the gatt's address
 * and hash code with BluetoothLoiterManager, and a handle it rejects is closed instead of
 * reported.
 */
package com.ixlero.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class BluetoothLeService2 extends Service {

    private final static String TAG = BluetoothLeService2.class.getSimpleName();

    /**
     * These are intent extra keys. The broadcasts sent here fill MAC_ADDRESS with the device
     * address and, for data events, EXTRA_DATA_RAW with the characteristic bytes.
     */
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public final static String EXTRA_DATA_RAW = "com.example.bluetooth.le.EXTRA_DATA_RAW";
    public final static String EXTRA_DATA_STRING = "com.example.bluetooth.le.EXTRA_DATA_STRING";
    public final static String UUID_STRING = "com.example.bluetooth.le.UUID_STRING";
    public final static String UUID_INTENT = "com.example.bluetooth.le.UUID_INTENT";
    public final static String MAC_ADDRESS = "com.example.bluetooth.le.MAC_ADDRESS";

    /**
     * These actions are broadcast from the GATT callback, and receivers tell devices apart by the
     * MAC_ADDRESS extra.
     */
    public final static String ACTION_GATT_CONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICES_DISCOVERY_NOT_START =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERY_NOT_START";
    public final static String ACTION_DATA_AVAILABLE =
            "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_GATT_CONNECT_ERROR =
            "com.example.bluetooth.le.ACTION_GATT_CONNECT_ERROR";
    public final static String ACTION_GATT_SERVICES_DISCOVER_ERROR =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_ERROR";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * This is the single current connection handle. Connect replaces it, and Close and
     * BluetoothGattClear set it to null. The read, write, notify and disconnect methods return
     * early while it is null.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Receives asynchronous GATT events and maps each one to one of the ACTION_ broadcasts above.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, final int status, int newState) {

                    String intentAction;

                    Log.w("DEV3Ble", "onConnectionStateChange : status " + status + " newState " + newState + " (0:discon. 2:con.)");
                    Log.w("BLEdata", "onConnectionStateChange : status " + status + " newState " + newState + " (0:discon. 2:con.)");
                    Log.d("BLEdata", "gatt.hashCode = " + gatt.hashCode());

                    // A non-success status reports ACTION_GATT_CONNECT_ERROR whatever newState
                    // says. A success with any state other than connected or disconnected
                    // broadcasts nothing.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            intentAction = ACTION_GATT_CONNECTED;

                            Log.i("DEV3Ble", "Connected to GATT server.");
                            // Attempts to discover services after successful connection.
                            boolean bResult = gatt.discoverServices();
                            Log.i("DEV3Ble", "Attempting to start service discovery:" + bResult);
                            // ACTION_GATT_CONNECTED is sent only when discovery was started, so a
                            // receiver can wait for ACTION_GATT_SERVICES_DISCOVERED next.
                            // Otherwise DISCOVERY_NOT_START tells the receiver that discovery will
                            // not follow.
                            if (bResult == true) {
                                BroadcastUpdate(intentAction, gatt);
                            } else {
                                intentAction = ACTION_GATT_SERVICES_DISCOVERY_NOT_START;
                                BroadcastUpdate(intentAction, gatt);
                            }
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            intentAction = ACTION_GATT_DISCONNECTED;
                            Log.i("DEV3Ble", "Disconnected from GATT server.");
                            BroadcastUpdate(intentAction, gatt);
                        }
                    } else {
                        intentAction = ACTION_GATT_CONNECT_ERROR;
                        BroadcastUpdate(intentAction, gatt);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
                    Log.w("DEV3Ble", "onServicesDiscovered received: " + status);
                    // Notifications are switched on here, before the broadcast, so receivers of
                    // ACTION_GATT_SERVICES_DISCOVERED do not need to request them.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Characteristics 검색
                        FindCharacteristic();
                        BroadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt);
                    } else {
                        BroadcastUpdate(ACTION_GATT_SERVICES_DISCOVER_ERROR, gatt);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    Log.i("DEV3Ble", "onCharacteristicRead() : status " + status);

                    // Failed reads are dropped without any broadcast, so a caller of
                    // ReadCharacteristic gets no reply in that case.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BroadcastUpdate(ACTION_DATA_AVAILABLE, gatt, characteristic);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    Log.i("DEV3Ble", "onCharacteristicChanged() : getAddress " + gatt.getDevice().getAddress());
                    Log.d("BLEdata", "gatt.hashCode = " + gatt.hashCode() + " getAddress " + gatt.getDevice().getAddress());

                    // Notifications arrive here once FindCharacteristic has enabled them, and they
                    // are reported with the same action as reads.
                    BroadcastUpdate(ACTION_DATA_AVAILABLE, gatt, characteristic);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                    // Write results are only logged, so WriteCharacteristic's return value tells
                    // only whether the write was queued.
                    Log.i("DEV3Ble", "onCharacteristicWrite_length() : status " + status);
                }
            };

    /**
     * Sends an action that carries only the device address.
     */
    private void BroadcastUpdate(final String action,
                                 final BluetoothGatt gatt) {

        BluetoothLoiterManager mBluetoothLoiterManager = BluetoothLoiterManager.GetInstance();
        boolean bConnection = mBluetoothLoiterManager.CheckConnectionHashCode(gatt.getDevice().getAddress(), gatt.hashCode());

        // When the manager does not accept this address and hash code pair, this gatt instance is
        // disconnected and closed and no intent is sent. Receivers therefore see events only from
        // handles the manager accepts.
        if (bConnection == false) {
            Log.i("BLEdata", "wrong hashcode AA : addr " + gatt.getDevice().getAddress() + " hash " + gatt.hashCode());
            gatt.disconnect();
            gatt.close();
            return;
        }

        final Intent intent = new Intent(action);
        intent.putExtra(MAC_ADDRESS, gatt.getDevice().getAddress());
        sendBroadcast(intent);
    }

    /**
     * Sends an action with the device address and, when the characteristic holds any bytes, those
     * bytes as well.
     */
    private void BroadcastUpdate(final String action,
                                 final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

        Log.i("DEV3Ble", "Service broadcastUpdate_0 :" + characteristic.getUuid().toString());

        BluetoothLoiterManager mBluetoothLoiterManager = BluetoothLoiterManager.GetInstance();
        if (mBluetoothLoiterManager.CheckConnectionHashCode(gatt.getDevice().getAddress(), gatt.hashCode()) == false) {
            gatt.disconnect();
            gatt.close();
            return;
        }

        final Intent intent = new Intent(action);

        intent.putExtra(MAC_ADDRESS, gatt.getDevice().getAddress());

        final byte[] data = characteristic.getValue();
        Log.i("DEV3Ble", "Service broadcastUpdate_1 :" + data.length);

        // An empty value still produces a broadcast, only without EXTRA_DATA_RAW.
        if (data != null && data.length > 0) {
            // The hex dump is for the log only. Bytes {0x01, 0xFF} become "01 FF ", since %02X
            // prints a negative byte as its unsigned value.
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));

            Log.i("DEV3Ble", "Service broadcastUpdate_2 :" + characteristic.getUuid().toString() + " " + stringBuilder.toString());

            intent.putExtra(EXTRA_DATA_RAW, data);
        }

        sendBroadcast(intent);
    }

    /**
     * Lets clients in the same process reach this instance directly after binding.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService2 getService() {
            return BluetoothLeService2.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the connection, so a client that unbinds and binds again must call
        // Connect again.
        Close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();


    /**
     * Initialize must succeed before Connect, since Connect refuses while the adapter is null. The
     * manager is fetched only once, while the adapter is fetched again on each call.
     */
    public boolean Initialize() {

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e("DEV3Ble", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("DEV3Ble", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    public boolean Connect(final String address) {
        // Connects directly rather than waiting for the device to appear, because autoConnect is
        // false.
        return Connect(address, false);
    }

    /**
     * Returns false only for a missing adapter or address, a null device or an address that is not
     * one. The real outcome arrives later through the callback broadcasts.
     */
    public boolean Connect(final String address, final boolean bAutoConnect) {

        if (mBluetoothAdapter == null || address == null) {
            Log.w("DEV3Ble", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        try
        {
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("DEV3Ble", "Device not found.  Unable to connect.");
                return false;
            }

            Log.d("DEV3Ble", "my BT address " + mBluetoothAdapter.getAddress());

            // The previous handle is closed, so it frees its client slot and sends no more events.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }

            // This call returns at once, and the outcome arrives later in mGattCallback. With
            // bAutoConnect true, the system waits and connects whenever the device becomes
            // reachable.
            mBluetoothGatt = device.connectGatt(this, bAutoConnect, mGattCallback);
        }
        catch(Exception e)
        {
            // Any exception from looking up the device or starting the connection is swallowed and
            // reported as false.
            return false;
        }

        Log.d("DEV3Ble", "Trying to create a new connection.");
        return true;
    }

    /**
     * Asks for a disconnect without releasing the handle. The callback later broadcasts
     * ACTION_GATT_DISCONNECTED, and Close is still needed to free the handle.
     */
    public void Disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("DEV3Ble", "BluetoothAdapter not initialized");
            return;
        }

        Log.w("DEV3Ble", "Bluetooth disconnect");

        mBluetoothGatt.disconnect();
    }

    /**
     * Releases the handle, after which no callbacks arrive for it and a new Connect is needed.
     * Calling it again does nothing.
     */
    public void Close() {

        if (mBluetoothGatt == null) {
            return;
        }

        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * The value is delivered asynchronously through onCharacteristicRead as ACTION_DATA_AVAILABLE.
     */
    public void ReadCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("DEV3Ble", "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * This only enables notifications on this side. The peripheral sends them once its client
     * characteristic configuration descriptor is written, as FindCharacteristic does.
     */
    public void SetCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("DEV3Ble", "BluetoothAdapter not initialized");
            return;
        }

        boolean bResult = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        Log.w("DEV3Ble", "setCharacteristicNotification bResult " + bResult);
    }

    /**
     * Returns null when there is no handle, and the list is filled once discovery has completed.
     */
    public List<BluetoothGattService> GetSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Forgets the handle without closing it, so a later Close has nothing to release.
     */
    public void BluetoothGattClear()
    {
        mBluetoothGatt = null;
    }

    public BluetoothGatt GetBluetoothGatt() {
        return mBluetoothGatt;
    }


    public boolean WriteCharacteristic(String str) {

        // Encodes the string with the platform default charset before the terminator is appended.
        return WriteCharacteristic(str.getBytes());
    }

    /**
     * Looks up the write characteristic through the SampleGattAttributes UUIDs on every call. It
     * returns false if the handle, service or characteristic is missing, and true only means the
     * write was queued.
     */
    public boolean WriteCharacteristic(byte[] bytes) {

        byte[] mBuffer;
        boolean status = false;

        if (mBluetoothGatt == null) {
            Log.e("DEV3Ble", "lost connection - mBluetoothGatt null ");
            return status;
        }

        BluetoothGattService Service = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SPP_UUID));
        if (Service == null) {
            Log.e("DEV3Ble", "service not found!");
            return status;
        }
        BluetoothGattCharacteristic charac = Service
                .getCharacteristic(UUID.fromString(SampleGattAttributes.SPP_UUID_W));
        if (charac == null) {
            Log.e("DEV3Ble", "char not found!");
            return status;
        }

        // Copies into a buffer one byte longer, so the caller's array is left untouched. "AT" as
        // bytes 0x41 0x54 becomes 0x41 0x54 0x0D.
        mBuffer = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, mBuffer, 0, bytes.length);
	/* add end-of-command tag */
        mBuffer[bytes.length] = (byte) 0x0d;

        charac.setValue(mBuffer);
        status = mBluetoothGatt.writeCharacteristic(charac);
        Log.e("DEV3Ble", "writeCharacteristic status " + status);

        return status;
    }
    /**
     * Called from onServicesDiscovered, it subscribes to the read characteristic on this side. It
     * also subscribes on the peripheral by writing ENABLE_NOTIFICATION_VALUE to the
     * characteristic's configuration descriptor. A missing service or characteristic makes it log
     * and return.
     */
    public void FindCharacteristic() {

        boolean status = false;

        if (mBluetoothGatt == null) {
            Log.e("DEV3Ble", "lost connection - (read)");
            return;
        }

        // Service 검색
        BluetoothGattService Service = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SPP_UUID));
        if (Service == null) {
            Log.e("DEV3Ble", "service not found! - (read)");
            return;
        }
        // read characteristic 검색
        BluetoothGattCharacteristic charac = Service
                .getCharacteristic(UUID.fromString(SampleGattAttributes.SPP_UUID_R));
        if (charac == null) {
            Log.e("DEV3Ble", "char not found! - (read)");
            return;
        }

        status = mBluetoothGatt.setCharacteristicNotification(charac, true);
        Log.e("DEV3Ble", "findCharacteristic status " + status);

        // Descriptor setting
        BluetoothGattDescriptor descriptor = charac.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        // Without the descriptor, only the local subscription is made.
        if (descriptor == null) {
            Log.d("DEV3", "_FindCharacteristic: 415");
        } else {
            Log.d("DEV3", "_FindCharacteristic: 425 ENABLE_NOTIFICATION_VALUE ");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The write is asynchronous, and its result is not checked here.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }
}
