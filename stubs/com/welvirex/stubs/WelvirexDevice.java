package com.welvirex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.ixlero.ble.SampleGattAttributes;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a Welvirex Bluetooth LE peripheral, which these machines don't have, built on
 * Robolectric's Bluetooth shadows. While it exists it is in range of the phone: it advertises its
 * name to every LE scan the app runs; it accepts GATT connections and offers the service 6e400001
 * with the write characteristic 6e400002 and the notify characteristic 6e400003 (with its 00002902
 * descriptor), which can also be read; it keeps every value written to 6e400002; when asked it drops
 * the link, refuses the next connection or notifies a value. It answers over the air: later, on the
 * main looper, and not at all to a handle that the app has closed by then.
 */
public class WelvirexDevice {
    static final UUID SERVICE = UUID.fromString(SampleGattAttributes.SPP_UUID);
    static final UUID WRITE = UUID.fromString(SampleGattAttributes.SPP_UUID_W);
    static final UUID NOTIFY = UUID.fromString(SampleGattAttributes.SPP_UUID_R);
    static final UUID CONFIG = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
    /** How long a connection or a service discovery takes to be answered. */
    static final long LATENCY_MS = 100;
    static final long ADVERTISING_INTERVAL_MS = 100;

    public final String name;
    public final String address;
    private final BluetoothDevice device;
    private final byte[] advertisement;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new ArrayList<>();
    private boolean refuseNext;

    // the latest link: its handle, the app's callback, its notify characteristic and whether the app enabled it
    private BluetoothGatt link;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifier;
    private boolean notifying;

    public WelvirexDevice(String name, String address) {
        this.name = name;
        this.address = address;
        device = Phone.adapter().getRemoteDevice(address);
        if (name != null) shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // advertising data: one "complete local name" structure
        byte[] text = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        advertisement = new byte[text.length + 2];
        advertisement[0] = (byte) (text.length + 1);
        advertisement[1] = 0x09;
        System.arraycopy(text, 0, advertisement, 2, text.length);
        air.post(advertise);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(Phone.adapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, advertisement);
            }
            air.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback callback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(callback));
        final boolean refused = refuseNext;
        refuseNext = false;
        air.postDelayed(() -> {
            if (shadow.isClosed()) return;
            if (refused) {
                callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            link = gatt;
            app = callback;
            notifier = notify;
            notifying = false;
            shadow.notifyConnection(address);
        }, LATENCY_MS);
    }

    /** The app's callback as the device sees it: it learns what is written, and answers discovery later. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback callback;

        Link(BluetoothGattCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            callback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            air.postDelayed(() -> callback.onServicesDiscovered(gatt, status), LATENCY_MS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // a write on a link that is down never reaches the device
            if (shadowOf(gatt).isConnected() && characteristic.getUuid().equals(WRITE)) {
                received.add(characteristic.getValue().clone());
            }
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt == link && descriptor.getUuid().equals(CONFIG)) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            callback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            callback.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            callback.onMtuChanged(gatt, mtu, status);
        }
    }

    /** Every value written to 6e400002, in order, one character a byte. */
    public List<String> received() {
        List<String> values = new ArrayList<>();
        for (byte[] value : received) values.add(new String(value, StandardCharsets.ISO_8859_1));
        return values;
    }

    /** Every GATT handle the app has asked for with connectGatt, oldest first. */
    public List<BluetoothGatt> links() {
        return shadowOf(device).getBluetoothGatts();
    }

    public void refuseNextConnection() {
        refuseNext = true;
    }

    /** The link is lost, as when the device is switched off for a moment. */
    public void drop() {
        shadowOf(link).notifyDisconnection(address);
    }

    /** Sends a value on 6e400003; the device sends nothing unless the app enabled notifications. */
    public void notify(byte[] value) {
        if (!notifying) return;
        notifier.setValue(value);
        app.onCharacteristicChanged(link, notifier, value);
    }
}
