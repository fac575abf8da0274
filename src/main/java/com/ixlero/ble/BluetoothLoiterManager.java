/*
 * Keeps one process-wide manager that connects the app to a chosen BLE sensor through
 * BluetoothLeService2. An address is queued with TargetBluetoothAddress; Start, a scan timeout or
 * a scan hit then drives retryConnecting, which takes the head of RetryTargetBTAddress as
 * primaryBluetoothAddress and calls ConnectToBLE. ConnectToBLE binds the service and registers
 * mGattUpdateReceiver, and once the service is bound (there or in onServiceConnected) it creates
 * or replaces the LoiterSensorInfo entry for that address and requests Connect. GATT broadcasts
 * then update that entry's connect state, store its BluetoothGatt, pass on received data and
 * notify the MyApplication object. The lists and fields of this singleton hold all shared state,
 * and its runnables are posted to a main-looper Handler.
 */
package com.ixlero.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;

import com.ixlero.common.MyApplication;
import com.welvirex.tool.ActivityMain;

import java.util.ArrayList;

public class BluetoothLoiterManager {
    private final static String TAG = BluetoothLoiterManager.class.getSimpleName();
    /**
     * Created when the class loads, so the null check in GetInstance never builds a second
     * instance; the field is private and assigned nowhere else.
     */
    private static BluetoothLoiterManager uniqueInstance = new BluetoothLoiterManager();

    Context ctx;
    MyApplication app;
    LinearLayout layoutDeviceList;
    /**
     * When true, every retry request is appended (duplicates allowed) and retryConnecting consumes
     * the queue head; when false, only the primary address is queued, once, the head is never
     * removed, and data from any other address triggers an immediate timeout.
     */
    boolean DEF_BT_RETRY_REMOVE_LAST = true;

    /**
     * Read by ConnectToBLE and onServiceConnected to pick the entry to connect; retryConnecting
     * overwrites it with the queue head when DEF_BT_RETRY_REMOVE_LAST is true.
     */
    public String primaryBluetoothAddress = "";

    /**
     * Main looper, so timeoutScan and retryConnecting run on the main thread.
     */
    Handler hBluetoothLoiterManager = new Handler(Looper.getMainLooper());
    String signalStrength = "";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService2 mBluetoothLeService;
    private boolean mScanning = false;
    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;
    /**
     * Delay in milliseconds before retryConnecting runs again after a scan, or while a scan is
     * still running.
     */
    private static final long RETRY_TIME = 5000;
    /**
     * At most one entry per address is expected; lookups scan linearly and return the first match.
     */
    ArrayList<LoiterSensorInfo> LoiterSensorInfoList = new ArrayList<LoiterSensorInfo>();
    /**
     * FIFO of addresses waiting for a connect attempt; retryConnecting always looks at index 0.
     */
    ArrayList<String> RetryTargetBTAddress = new ArrayList<String>();
    final int LOITER_SENSOR_NONE = -1;

    private BluetoothLoiterManager() {
    }
    public static BluetoothLoiterManager GetInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new BluetoothLoiterManager();
        return uniqueInstance;
    }

    /**
     * Only records and queues the address; no connection starts until Start, Retry or a scan path
     * runs retryConnecting.
     */
    public void TargetBluetoothAddress(String mac) {
        primaryBluetoothAddress = mac;
        Log.d("DEV3ble", "TargetBluetoothAddress " + mac);
        SaveBTMac(mac);
        RetryBluetoothAddress(mac);
    }

    /**
     * Must be called before Start: Start and Retry return early while ctx is null, and the cast
     * throws ClassCastException if the application context is not a MyApplication.
     */
    public void Context(Context context) {
        ctx = context;
        app =  (MyApplication) ctx.getApplicationContext();
    }

    public void SetLayoutDeviceList(LinearLayout layout) {
        layoutDeviceList = layout;
    }

	/**
	 * mBluetoothAdapter stays null until this runs, and retryConnecting and ScanLeDevice
	 * dereference it, so Start must come before either.
	 */
	public void Start() {
		if (ctx == null)
			return;
        final BluetoothManager bluetoothManager =
                (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        Retry();
	}

    /**
     * Marks the entry disconnected and calls its three RemoveCallbacks methods before the GATT
     * disconnect and removal; RetryTargetBTAddress is not touched, so an address still queued can
     * be connected again.
     */
    public void Stop(String mac) {
        int index = SearchLoiterSensorInfoIndex(mac);
        if (index != LOITER_SENSOR_NONE) {
            LoiterSensorInfoList.get(index).ConnectState(false);
            LoiterSensorInfoList.get(index).SendAliveMessageToBLERemoveCallbacks();
            LoiterSensorInfoList.get(index).TimeoutConnectionRemoveCallbacks();
            LoiterSensorInfoList.get(index).SendConnectedMessageRemoveCallbacks();
            if (LoiterSensorInfoList.get(index).BluetoothGatt() != null)
                LoiterSensorInfoList.get(index).BluetoothGatt().disconnect();
            LoiterSensorInfoList.remove(index);
        }
        DeleteBTMac(mac);
    }

    // The receiver stays registered for the life of the process, as this singleton does.
    boolean bReceiverRegistered = false;
    /**
     * Binds the service on every call, and registers the receiver on the first call only, so that
     * each broadcast is handled once. Binding is asynchronous: on the first call
     * mBluetoothLeService is still null, so the connect happens in onServiceConnected instead of
     * here.
     */
    private void ConnectToBLE() {
        // Service를 실행시키고 연결한...
        Intent gattServiceIntent = new Intent(app, BluetoothLeService2.class);
        // bindService with BIND_AUTO_CREATE starts the service if needed; a repeat bind on an
        // already-bound connection does not call onServiceConnected again.
        app.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // The three-argument registerReceiver with an export flag exists from API 33 (TIRAMISU);
        // older versions use the two-argument overload.
        if (!bReceiverRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else if (!bReceiverRegistered) {
            app.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
        // Set after either branch, so neither registerReceiver call runs again.
        bReceiverRegistered = true;
        Log.d("BLEdata", "ConnectToBLE ");

        // Only when the service is already bound; on the first bind onServiceConnected runs the
        // same entry logic instead.
        if (mBluetoothLeService != null) {
            int index = SearchLoiterSensorInfoIndex(primaryBluetoothAddress);
            Log.d("BLEdata", "ConnectToBLE SearchLoiterSensorInfoIndex " + index + " / " + LoiterSensorInfoList.size());
            // No entry for the address: build one with fail count 0, the layout and the context,
            // then ask the service to connect.
            if (index == LOITER_SENSOR_NONE) {
				LoiterSensorInfo aLoiterSensorInfo = new LoiterSensorInfo(primaryBluetoothAddress);
				aLoiterSensorInfo.BluetoothLeService(mBluetoothLeService);
                aLoiterSensorInfo.FailCount(0);
				aLoiterSensorInfo.setLayoutDeviceList(layoutDeviceList);
				aLoiterSensorInfo.setContext(ctx);
				LoiterSensorInfoList.add(aLoiterSensorInfo);
                mBluetoothLeService.Connect(primaryBluetoothAddress);
                Log.d("DEV3ble", "mBluetoothLeService " + mBluetoothLeService);

            } else {
                Log.d("BLEdata", "ConnectState " + LoiterSensorInfoList.get(index).ConnectState());
                // A connected entry is kept; only its service reference and fail count are
                // refreshed, and no new Connect is issued.
                if (LoiterSensorInfoList.get(index).ConnectState()) {
                    LoiterSensorInfoList.get(index).BluetoothLeService(mBluetoothLeService);
                    LoiterSensorInfoList.get(index).FailCount(0);
                } else {
                    // A stale, unconnected entry is torn down the same way as in Stop, then
                    // replaced by a fresh entry set up as in the new-entry branch before
                    // reconnecting.
                    LoiterSensorInfoList.get(index).SendAliveMessageToBLERemoveCallbacks();
                    LoiterSensorInfoList.get(index).TimeoutConnectionRemoveCallbacks();
                    LoiterSensorInfoList.get(index).SendConnectedMessageRemoveCallbacks();
                    if (LoiterSensorInfoList.get(index).BluetoothGatt() != null)
                        LoiterSensorInfoList.get(index).BluetoothGatt().disconnect();
                    LoiterSensorInfoList.remove(index);
                    LoiterSensorInfo aLoiterSensorInfo = new LoiterSensorInfo(primaryBluetoothAddress);
                    aLoiterSensorInfo.BluetoothLeService(mBluetoothLeService);
                    aLoiterSensorInfo.FailCount(0);
                    aLoiterSensorInfo.setLayoutDeviceList(layoutDeviceList);
                    aLoiterSensorInfo.setContext(ctx);
                    LoiterSensorInfoList.add(aLoiterSensorInfo);

                    mBluetoothLeService.Connect(primaryBluetoothAddress);
                }
                Log.d("DEV3ble", "mBluetoothLeService " + mBluetoothLeService);
            }
        }
        Log.d("BLEdata", "ConnectToBLE fin");
	}

    // BluetoothLeService 와 연결되거나 해제될 때 사용하는 ServiceConnection
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService2.LocalBinder)service).getService();
            // A failed Initialize is only logged; the entry is still built and Connect is still
            // called.
            if (!mBluetoothLeService.Initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            Log.e(TAG, "onServiceConnected componentName " + name);

            int index = SearchLoiterSensorInfoIndex(primaryBluetoothAddress);
            if (index == LOITER_SENSOR_NONE) {
                LoiterSensorInfo aLoiterSensorInfo = new LoiterSensorInfo(primaryBluetoothAddress);
                aLoiterSensorInfo.BluetoothLeService(mBluetoothLeService);
                aLoiterSensorInfo.FailCount(0);
                aLoiterSensorInfo.setLayoutDeviceList(layoutDeviceList);
                aLoiterSensorInfo.setContext(ctx);
                LoiterSensorInfoList.add(aLoiterSensorInfo);
                mBluetoothLeService.Connect(primaryBluetoothAddress);

            } else {
                if (LoiterSensorInfoList.get(index).ConnectState()) {
                    LoiterSensorInfoList.get(index).BluetoothLeService(mBluetoothLeService);
                    LoiterSensorInfoList.get(index).FailCount(0);
                } else {
                    LoiterSensorInfoList.get(index).SendAliveMessageToBLERemoveCallbacks();
                    LoiterSensorInfoList.get(index).TimeoutConnectionRemoveCallbacks();
                    LoiterSensorInfoList.get(index).SendConnectedMessageRemoveCallbacks();
                    if (LoiterSensorInfoList.get(index).BluetoothGatt() != null)
                        LoiterSensorInfoList.get(index).BluetoothGatt().disconnect();
                    LoiterSensorInfoList.remove(index);
                    LoiterSensorInfo aLoiterSensorInfo = new LoiterSensorInfo(primaryBluetoothAddress);
                    aLoiterSensorInfo.BluetoothLeService(mBluetoothLeService);
                    aLoiterSensorInfo.FailCount(0);
                    aLoiterSensorInfo.setLayoutDeviceList(layoutDeviceList);
                    aLoiterSensorInfo.setContext(ctx);

                    LoiterSensorInfoList.add(aLoiterSensorInfo);

                    mBluetoothLeService.Connect(primaryBluetoothAddress);
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected");
            // With the reference cleared, ConnectToBLE skips its connect step until the service is
            // bound again.
            mBluetoothLeService = null;
        }
    };

    // Broadcast를 수신하는 수신기만들기
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String address = intent.getStringExtra(BluetoothLeService2.MAC_ADDRESS);
            // Broadcasts are matched by their MAC extra; an address with no entry, for example one
            // removed by Stop, is ignored.
            int index = SearchLoiterSensorInfoIndexWithGattIsNull(address);
            Log.d("BLEdata", "mGattUpdateReceiver SearchLoiterSensorInfoIndex "
                    + index + " / " + LoiterSensorInfoList.size());
            if (index == LOITER_SENSOR_NONE) {
                return;
            }

            if (BluetoothLeService2.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d(TAG, "BR ACTION_GATT_CONNECTED " + address);
                // The entry is marked connected and handed to the application object before the
                // DEF_BT_CONNECT message is sent.
                LoiterSensorInfoList.get(index).ConnectState(true);
                LoiterSensorInfoList.get(index).SelfNotification("ConnectComplete", "BT   ");

                app.BTDevice(LoiterSensorInfoList.get(index));
                app.bBTConnected = true;
                app.SendEmptyMessageSafe(ActivityMain.DEF_BT_CONNECT);

                app.SetReadyWavDisconnectBT();
            }
            else if (BluetoothLeService2.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d(TAG, "BR ACTION_GATT_DISCONNECTED " + address);	// 연결끊김 이벤트
                // Any exception from the entry calls is swallowed; state changes only if the entry
                // was connected, so a repeated disconnect broadcast notifies only once.
                try {
                    if (LoiterSensorInfoList.get(index).ConnectState()) {
                        LoiterSensorInfoList.get(index).ConnectState(false);
                        LoiterSensorInfoList.get(index).SendAliveMessageToBLERemoveCallbacks();
                        LoiterSensorInfoList.get(index).SelfNotification("ConnectFail", " bt ");
                    }
                } catch(Exception e) {}
    
                // The service is closed only when no entry is both connected and holding a GATT.
                if (!CheckConnectionStateLoiterSensorInfos()) {
                    mBluetoothLeService.Close();
                }
                
	            app.bBTConnected = false;
	            app.SendEmptyMessageSafe(ActivityMain.DEF_BT_DISCONNECT);
	            app.WavDisconnectBT();

            } else if (BluetoothLeService2.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.d(TAG, "BR ACTION_GATT_SERVICES_DISCOVERED " + address);
                // 가용 서비스목록 설정하기
                BluetoothGatt aBluetoothGatt = mBluetoothLeService.GetBluetoothGatt();
               	LoiterSensorInfoList.get(index).BluetoothGatt(aBluetoothGatt);
                LoiterSensorInfoList.get(index).SendConnectedMessageToBLE();
            } else if (BluetoothLeService2.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.d(TAG, "BR ACTION_DATA_AVAILABLE " + address);
                byte[] data = intent.getByteArrayExtra(BluetoothLeService2.EXTRA_DATA_RAW);
                boolean bOk =LoiterSensorInfoList.get(index).ReceivedData(address, data);
				// ReceivedData reporting false posts the entry's connection timeout with zero
				// delay.
				if (bOk == false) {
	                LoiterSensorInfoList.get(index).TimeoutConnectionPostDelayed(0);
				}
                // In the queue-once mode, data from any address other than the primary also fires
                // the timeout at once.
                if (DEF_BT_RETRY_REMOVE_LAST == false) {
    				if (!(LoiterSensorInfoList.get(index).BluetoothAddress().equals(primaryBluetoothAddress))) {
    	                LoiterSensorInfoList.get(index).TimeoutConnectionPostDelayed(0);
    				}
                }
            } else if (BluetoothLeService2.ACTION_GATT_CONNECT_ERROR.equals(action)) {
                Log.d(TAG, "BR ACTION_GATT_CONNECT_ERROR " + address);
                // Any pending timeout is cancelled before one is posted with zero delay, so this
                // path leaves one scheduled timeout for the entry.
                LoiterSensorInfoList.get(index).TimeoutConnectionRemoveCallbacks();
                LoiterSensorInfoList.get(index).TimeoutConnectionPostDelayed(0);
	            app.bBTConnected = false;
	            app.SendEmptyMessageSafe(ActivityMain.DEF_BT_DISCONNECT);
	            app.WavDisconnectBT();
            } else if (BluetoothLeService2.ACTION_GATT_SERVICES_DISCOVER_ERROR.equals(action)) {
                Log.d(TAG, "BR ACTION_GATT_SERVICES_DISCOVER_ERROR " + address);
                LoiterSensorInfoList.get(index).TimeoutConnectionRemoveCallbacks();
                LoiterSensorInfoList.get(index).TimeoutConnectionPostDelayed(0);
	            app.bBTConnected = false;
	            app.SendEmptyMessageSafe(ActivityMain.DEF_BT_DISCONNECT);
	            app.WavDisconnectBT();
            }
        }
    };

    /**
     * Lists exactly the six actions the receiver branches on.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService2.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService2.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService2.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService2.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService2.ACTION_GATT_CONNECT_ERROR);
        intentFilter.addAction(BluetoothLeService2.ACTION_GATT_SERVICES_DISCOVER_ERROR);
        return intentFilter;
    }

    /**
     * Both wrappers end in the same linear search by address.
     */
    int SearchLoiterSensorInfoIndex(String macAddress) {
        return SearchLoiterSensorInfoIndexRemoveGattIsNull(macAddress);
    }

    int SearchLoiterSensorInfoIndexRemoveGattIsNull(String macAddress) {
        return SearchLoiterSensorInfoIndexWithGattIsNull(macAddress);
    }

    /**
     * Returns the index of the first entry whose address equals macAddress, or LOITER_SENSOR_NONE
     * when the list is empty or nothing matches; a null macAddress never matches.
     */
    int SearchLoiterSensorInfoIndexWithGattIsNull(String macAddress) {
        int nIndex = LOITER_SENSOR_NONE;
        for(int ii = 0; ii < LoiterSensorInfoList.size(); ii++) {
            if (LoiterSensorInfoList.get(ii).BluetoothAddress().equals(macAddress)) {
                nIndex = ii;
                break;
            }
        }
        return nIndex;
    }
    /**
     * True if any entry with this address is connected; unlike
     * CheckConnectionStateLoiterSensorInfos it does not require a GATT.
     */
    public boolean CheckConnectionState(String macAddress) {
        boolean bConnectionState = false;
        for(int ii = 0; ii < LoiterSensorInfoList.size(); ii++) {
            if (LoiterSensorInfoList.get(ii).BluetoothAddress().equals(macAddress)) {
                if (LoiterSensorInfoList.get(ii).ConnectState())
                    bConnectionState = true;
            }
        }
        return bConnectionState;
    }

    /**
     * Stops at the first entry that is both connected and has a GATT; an empty list gives false.
     */
    boolean CheckConnectionStateLoiterSensorInfos() {
        boolean bConnectionState = false;
        for(int ii = 0; ii < LoiterSensorInfoList.size(); ii++) {
            if (LoiterSensorInfoList.get(ii).ConnectState()
                    && LoiterSensorInfoList.get(ii).BluetoothGatt() != null) {
                bConnectionState = true;
                break;
            }
        }
        return bConnectionState;
    }

    /**
     * Empty list gives true; otherwise true only if an entry with this address has no GATT yet or
     * a GATT with the given hashCode. Example: one entry A with GATT hash 42: (A, 42) is true, (A,
     * 7) is false, (B, 42) is false.
     */
    public boolean CheckConnectionHashCode(String macAddress, int hashCode) {
        boolean bConnectionState = true;
        if (LoiterSensorInfoList.size() == 0)
            return bConnectionState;
        bConnectionState = false;
        for(int ii = 0; ii < LoiterSensorInfoList.size(); ii++) {
            if (LoiterSensorInfoList.get(ii).BluetoothAddress().equals(macAddress)) {
                if (LoiterSensorInfoList.get(ii).BluetoothGatt() == null
                        || LoiterSensorInfoList.get(ii).BluetoothGatt().hashCode() == hashCode) {
                    bConnectionState = true;
                    break;
                }
            }
        }
        return bConnectionState;
    }

    // the selected address; nothing reads it after a restart, so a field is enough
    String selectedBTMac = "";
    void SaveBTMac(String mac) {
        selectedBTMac = mac;
    }

    String LoadBTMac() {
        return selectedBTMac;
    }
    /**
     * Clears the selection only when it is the address being deleted.
     */
    void DeleteBTMac(String mac) {
        if (selectedBTMac.equals(mac)) selectedBTMac = "";
    }
    void DeleteAllBTMac() {
        selectedBTMac = "";
    }

    /**
     * Re-queues the address only while it is still the selected one, so after Stop deletes the
     * selection the scan paths no longer queue it.
     */
    void RetryBluetoothAddressInSelected(String bluetoothAddress) {
        String selectedBTAddr =LoadBTMac();
        if (bluetoothAddress.equals(selectedBTAddr)) {
            RetryBluetoothAddress(bluetoothAddress);
        }
    }

    /**
     * Enabling schedules timeoutScan SCAN_PERIOD ahead before starting the scan; disabling only
     * stops the scan and leaves any scheduled timeoutScan in place.
     */
    public void ScanLeDevice(boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            hBluetoothLoiterManager.postDelayed(timeoutScan, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * When the scan period ends, stops a running scan, re-queues the selected primary address and,
     * if the queue is non-empty, schedules retryConnecting RETRY_TIME later.
     */
    private Runnable timeoutScan = new Runnable() {
        public void run() {
            // 검색 중단
            if (mScanning) {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            RetryBluetoothAddressInSelected(primaryBluetoothAddress);
            if (RetryTargetBTAddress.size() > 0) {
                hBluetoothLoiterManager.postDelayed(retryConnecting, RETRY_TIME);
            }
        }
    };


    private BluetoothAdapter.LeScanCallback mLeScanCallback =
        new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                // Only the primary address counts; advertisements from other devices are ignored
                // and the scan continues.
                if (device.getAddress().equals(primaryBluetoothAddress)) {
                    // timeoutScan is removed first, so the timeout does not queue and schedule a
                    // second retry for this scan.
                    hBluetoothLoiterManager.removeCallbacks(timeoutScan);
                    ScanLeDevice(false);
                    ConnectToBLE();
                    RetryBluetoothAddressInSelected(primaryBluetoothAddress);
                    if (RetryTargetBTAddress.size() > 0) {
                        hBluetoothLoiterManager.postDelayed(retryConnecting, RETRY_TIME);
                    }
                }
            }
    };

    /**
     * bHaveSame is true when the address is already queued or already connected; it is consulted
     * only when DEF_BT_RETRY_REMOVE_LAST is false. Example in that mode with primary A: queue [A]
     * and a call with A adds nothing; a call with B only logs.
     */
    public void RetryBluetoothAddress(String bluetoothAddress) {
        Log.d("DEV3ble", "RetryBluetoothAddress aaa " + bluetoothAddress);
        boolean bHaveSame = false;
        for (String BTAddr : RetryTargetBTAddress) {
            if (BTAddr.equals(bluetoothAddress)) {
                bHaveSame = true;
            }
        }
        Log.i("BLEdata", "CheckConnectionState " + CheckConnectionState(bluetoothAddress));
        if (CheckConnectionState(bluetoothAddress)) {
            bHaveSame = true;
            Log.i("BLEData", "CheckConnectionState  .");
        }
        Log.d("DEV3ble", "RetryBluetoothAddress aaa hasSame " + bHaveSame);
        Log.d("DEV3ble", "RetryBluetoothAddress aaa primaryBluetoothAddress " + primaryBluetoothAddress);
        if (DEF_BT_RETRY_REMOVE_LAST) {
    		RetryTargetBTAddress.add(bluetoothAddress);
        } else {
    		if (primaryBluetoothAddress.equals(bluetoothAddress)) {
    		    Log.d("DEV3ble", "RetryBluetoothAddress aaa only same address " + bluetoothAddress);
    			if (bHaveSame == false) { RetryTargetBTAddress.add(bluetoothAddress); }
    		} else {
    		    Log.d("DEV3ble", "RetryBluetoothAddress aaa not same address " + bluetoothAddress);
    		}
        }
    }

    /**
     * Does nothing when the queue is empty or the context is missing; while a scan runs it posts
     * nothing, since timeoutScan or a scan hit schedules retryConnecting afterward.
     */
    void Retry() {
        Log.d("DEV3ble", "Retry aaa");
		if (RetryTargetBTAddress.size() == 0) {
		    return;
	    }
        Log.d("DEV3ble", "Retry bbb");
		if (ctx == null) {
		    return;
	    }
        Log.d("DEV3ble", "Retry ccc");
	    if (mScanning == false) {
            Log.d("DEV3ble", "Retry ddd");
	        hBluetoothLoiterManager.post(retryConnecting);
	    }
    }

    boolean bRetry = false;
    /**
     * Handles one queue head per run. With Bluetooth off the queue is cleared and nothing is
     * rescheduled; during a scan it checks again after RETRY_TIME; a connected head is dropped and
     * the next check follows in 1 s; otherwise the head becomes the primary address and
     * ConnectToBLE runs, and this runnable does not repost itself. Example with queue [A, A] and A
     * connected: one A is removed per second, then the empty queue ends the chain.
     */
    Runnable retryConnecting = new Runnable() {
        public void run() {
            Log.d("BLEdata", "retryConnecting size aaa");
            if (mBluetoothAdapter.isEnabled()) {
                Log.d("BLEdata", "retryConnecting size bbb");
                // 카운트 출력
                if (RetryTargetBTAddress.size() > 0) {
                    Log.d("BLEdata", "retryConnecting size " + RetryTargetBTAddress.size());
                    // 검색 중이라면 일단 기다리자
                    if (mScanning) { hBluetoothLoiterManager.postDelayed(retryConnecting, RETRY_TIME); }
                    else {
                        Log.d("BLEdata", "dev3 CheckConnectionState " + CheckConnectionState(RetryTargetBTAddress.get(0)));
                        // In the queue-once mode the head is never removed, so while that address
                        // stays connected this check repeats every second.
                        if (CheckConnectionState(RetryTargetBTAddress.get(0)) == true) {
                            if (DEF_BT_RETRY_REMOVE_LAST) {
                                RetryTargetBTAddress.remove(0);
                            }
                            // 불필요하게 검색을 돌리지 말자
                            hBluetoothLoiterManager.postDelayed(retryConnecting, 1000);
                        } else {
                        	if (DEF_BT_RETRY_REMOVE_LAST) {
                                primaryBluetoothAddress = RetryTargetBTAddress.get(0);
                                RetryTargetBTAddress.remove(0);
                            }
                             ConnectToBLE();
                        }
                    }
                }
            } else {
                // Bluetooth가 꺼져 있으면 재시도 목록 비우기
                RetryTargetBTAddress.clear();
            }
        }
    };

    /**
     * An empty address, an address with no entry, or an entry without a GATT drops the data
     * without notice.
     */
    public void Send(String bluetoothAddress, byte[] data) {
		if (bluetoothAddress.length() > 0) {
	        int index = SearchLoiterSensorInfoIndex(bluetoothAddress);
	        if (index != LOITER_SENSOR_NONE)  {
				if (LoiterSensorInfoList.get(index).BluetoothGatt() != null) {
	        	   LoiterSensorInfoList.get(index).SendData(data);
				}
	        }
		}
    }
}
