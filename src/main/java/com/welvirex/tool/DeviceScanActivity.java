/*
 * Runs a timed BLE scan while the screen is in front and lists each device by name and address.
 * onResume builds a fresh list adapter and starts scanning. onPause stops scanning and empties the
 * list. The menu shows start or stop according to mScanning. scanLeDevice is the one place that
 * starts or stops the scan: it drops the pending timeout, sets a new one when starting, and
 * redraws the menu. Scan results are added on the UI thread, so the adapter's list is only changed
 * there.
 */
package com.welvirex.tool;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.common.MyApplication;

import java.util.ArrayList;

/**
 * Scans for BLE devices and lists each once. Opened from the launcher, a tap opens
 * DeviceControlActivity; opened by ActivityMain, a tap connects the device through MyApplication
 * and returns.
 */
@SuppressLint("MissingPermission")
public class DeviceScanActivity extends ListActivity {
    // Stops scanning after 10 seconds, as BluetoothLoiterManager does.
    private static final long SCAN_PERIOD = 10000;

    /**
     * A new adapter is built in every onResume; it is null until the first onResume.
     */
    private LeDeviceListAdapter mLeDeviceListAdapter;
    /**
     * Taken once in onCreate and used by every start and stop of the scan.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Decides which menu item is visible; only scanLeDevice changes it.
     */
    private boolean mScanning;
    /**
     * Created with the activity on the UI thread, so the timeout runs there too.
     */
    Handler hDeviceScanActivity = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bluetooth LE is required; otherwise show a message and close.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without Bluetooth.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Only the item that changes the state shown is offered.
        menu.findItem(R.id.menu_stop).setVisible(mScanning);
        menu.findItem(R.id.menu_scan).setVisible(!mScanning);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_scan) {
            // Clearing first lets devices already seen appear again, because addDevice skips any
            // that are still listed.
            mLeDeviceListAdapter.clear();
            scanLeDevice(true);
        } else if (item.getItemId() == R.id.menu_stop) {
            scanLeDevice(false);
        }
        // Every item counts as handled, including ones that match neither id.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLeDeviceListAdapter = new LeDeviceListAdapter();
        setListAdapter(mLeDeviceListAdapter);
        // Each return to the screen starts a new full 10-second scan window.
        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping also removes the pending timeout, so it cannot fire while the screen is paused.
        scanLeDevice(false);
        mLeDeviceListAdapter.clear();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
        // The scan is stopped before either branch leaves the screen.
        scanLeDevice(false);
        // true only when the scanner is the first activity of its task, which is the case when it
        // is opened from the launcher.
        if (isTaskRoot()) {
            final Intent intent = new Intent(this, DeviceControlActivity.class);
            intent.putExtra(DeviceControlActivity.EXTRAS_DEVICE_NAME, device.getName());
            intent.putExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
            startActivity(intent);
        } else {
            // Opened by ActivityMain: connect the picked device and go back to it.
            MyApplication app = (MyApplication) getApplicationContext();
            // btAddress is stored before the retry and the DEF_BT_MAC message, so both run with
            // the picked address already in place.
            app.btAddress = device.getAddress();
            app.RetryBluetoothConnection();
            app.SendEmptyMessageSafe(ActivityMain.DEF_BT_MAC);
            finish();
        }
    }

    /**
     * A single Runnable instance is kept so that removeCallbacks can find and cancel the timeout
     * posted earlier.
     */
    private final Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    private void scanLeDevice(final boolean enable) {
        // The old timeout is removed first, so repeated starts keep one timer. A scan started at 0
        // s and again at 4 s stops at 14 s, not at 10 s.
        hDeviceScanActivity.removeCallbacks(stopScan);
        if (enable) {
            hDeviceScanActivity.postDelayed(stopScan, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Makes the system call onCreateOptionsMenu again, which swaps the visible item to match
        // mScanning.
        invalidateOptionsMenu();
    }

    // Holds each device found once, in the order found.
    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * Row order is the order of first discovery; positions index straight into this list.
         */
        private final ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();

        public void addDevice(BluetoothDevice device) {
            // BluetoothDevice.equals compares addresses, so a device that advertises many times
            // during a scan gets one row.
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
                // The view is refreshed only when a row was actually added.
                notifyDataSetChanged();
            }
        }

        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so ids change whenever the list is cleared.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused and only its two texts are replaced.
            if (view == null) {
                view = LayoutInflater.from(DeviceScanActivity.this).inflate(R.layout.listitem_device, viewGroup, false);
            }
            BluetoothDevice device = mLeDevices.get(i);
            final String deviceName = device.getName();
            // A null or empty name shows unknown_device; the address is shown in both cases.
            if (deviceName != null && deviceName.length() > 0)
                ((TextView) view.findViewById(R.id.device_name)).setText(deviceName);
            else
                ((TextView) view.findViewById(R.id.device_name)).setText(R.string.unknown_device);
            ((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
            return view;
        }
    }

    // Scan results may come on another thread; the list is changed on the UI thread.
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // onLeScan may run off the UI thread; the list change is posted to the UI thread
            // instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLeDeviceListAdapter.addDevice(device);
                }
            });
        }
    };
}
