/*
 * Wraps one GATT client link for a single BTListener. initialize stores the listener and the
 * adapter, connect opens the link with the shared callback, and the callback turns connection,
 * discovery, MTU, read and notification events into listener calls. Calls need this order:
 * initialize, then connect, then disconnect, readCharacteristic or setCharacteristicNotification
 * on the handle that connect stored. Before that, these three only log and return. The listener
 * and the handle are shared between the service methods and the callback.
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

/**
 * Bound service that owns the GATT client handle of BTManager's link. Unlike BluetoothLeService2
 * it reports every connection and data event straight to the BTListener given to initialize.
 */
public class BluetoothLeService extends Service {

    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Looked up only while still null, so after the first successful initialize later calls reuse
     * it.
     */
    private BluetoothManager mBluetoothManager;
    /**
     * Null until initialize succeeds; connect, disconnect and the read and notification calls all
     * check it first.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Replaced on each connect and null before the first one; getSupportedGattServices reads it
     * directly.
     */
    public BluetoothGatt mBluetoothGatt;
    /**
     * The callback calls it without a null check, so initialize must have run before any event
     * arrives.
     */
    private BTListener btListener;

    /**
     * One callback object serves every handle that connect creates.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    Log.w(TAG, "onConnectionStateChange : status " + status + " newState " + newState + " (0:discon. 2:con.)");

                    // Any non-success status counts as a lost link, whatever newState says.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            // gatt_connected is sent before discovery is requested, so the
                            // listener sees it before services_discovered.
                            btListener.onBTState(EnumBTState.gatt_connected);
                            // BTManager never asks for the services, so discovery starts here.
                            boolean bResult = gatt.discoverServices();
                            Log.i(TAG, "Attempting to start service discovery:" + bResult);
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            btListener.onBTState(EnumBTState.disconnected);
                        }
                    } else {
                        btListener.onBTState(EnumBTState.disconnected);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // A failed discovery sends no state, so the listener stays at gatt_connected.
                    Log.w(TAG, "onServicesDiscovered received: " + status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        btListener.onBTState(EnumBTState.services_discovered);
                    }
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    Log.i(TAG, "onMtuChanged : mtu " + mtu + " status " + status);
                    // The MTU is passed on whatever the status is.
                    btListener.setBleMtu(mtu);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // Failed reads send nothing, so onReceive sees only values that were actually
                    // read.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        btListener.onReceive(characteristic.getValue());
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    // Notified values go to onChanged; read values go to onReceive.
                    btListener.onChanged(characteristic.getValue());
                }
            };

    /**
     * Gives a client in the same process, bound through onBind, direct access to this service
     * object.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Created once per service, so every bind returns the same binder.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Keeps the listener and takes the adapter. Must succeed before connect does anything.
     */
    public boolean initialize(BTListener listener) {
        // The listener is stored before the checks, so it is replaced even when initialize then
        // returns false.
        btListener = listener;

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // The adapter is read again on every call, unlike the manager.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Returns false only for a missing adapter, address or device. The outcome arrives later
     * through the listener.
     */
    public boolean connect(final String address) {
        // A true result here only means the request was issued; failures after this point arrive
        // as disconnected.
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // A string that is not a valid hardware address makes getRemoteDevice throw rather than
        // return null.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // The previous handle is closed, so it frees its client slot and sends no more events.
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        // autoConnect is false, so this is a direct connection attempt, not a background wait for
        // the device.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        return true;
    }

    public void disconnect() {
        // Without a handle there is nothing to disconnect, so the call is a no-op.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The handle stays open after this. STATE_DISCONNECTED later reaches the listener, and
        // only the next connect closes the handle.
        mBluetoothGatt.disconnect();
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The value arrives later through onCharacteristicRead, not as a return value.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Sets the local flag and writes the peripheral's client configuration descriptor, without
     * which the peripheral sends nothing.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // This only changes local delivery; the descriptor write below is what reaches the
        // peripheral.
        boolean bResult = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Log.w(TAG, "setCharacteristicNotification bResult " + bResult);

        // A characteristic without this descriptor gets only the local flag set.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // No onDescriptorWrite is overridden, so the outcome of this write is never reported
            // to the listener.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Before discovery finishes, getServices on a live handle gives an empty list rather than
        // null.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }
}
