/*
 * Manages a Bluetooth LE link to one device chosen by advertised name. It binds to
 * BluetoothLeService, scans with the legacy LeScan API, connects when a scanned device's trimmed
 * name equals BTNAME, and after service discovery picks notify, write and read characteristics by
 * UUID so data can be written in MTU-sized pieces. The service reports back through the BTListener
 * methods here (onBTState, onReceive, onChanged, setBleMtu), since initialize is given this
 * object. Those results are forwarded to an outer listener set with setBtListener. Scan timeout,
 * reconnect and MTU requests are all posted on the one Handler from construction, so
 * removeCallbacks works only with the same Runnable instances.
 */
package com.ixlero.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTManager implements BTListener {
    private final String TAG = "BTManager";

    /*GPS HUD 블루투스 이름*/
    public static String BTNAME  ="GPSHUD";

    private static BTManager singletonInstance = null;

    /**
     * 블루투스 스캔 대기 시간 (ms)
     */
    private static final long SCAN_PERIOD = 5 * 1000;

    /**
     * Command 수신 대기 시간 (ms)
     */
    private static final int CMD_RETURN_TIMEOUT = 5 * 1000;

    /**
     * Fallback address used by checkConnectRunnable when no scanned entry wins; an empty string
     * means no fallback.
     */
    public String mac = "";
    /**
     * These are compared with the upper-cased characteristic UUID in setGattServices, so they must
     * stay upper case. UUID_NOTIFY and UUID_READ hold the same value, so one characteristic can
     * fill both roles.
     */
    public String UUID_NOTIFY = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    public String UUID_NOTIFY2 = "0000FFF1-0000-1000-8000-00805F9B34FB";
    public String UUID_READ = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    public String UUID_WRITE = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    public String UUID_WRITE2 = "0000FFF2-0000-1000-8000-00805F9B34FB";


    private boolean isLog = true;
    private boolean isTest = false;
    /**
     * Chunk size used by sendData; setBleMtu replaces it with the reported MTU minus 3.
     */
    private int nMtu = 20;

    BTListener btListener;
    private Context context = null;
    private Handler handler = null;
    private BluetoothAdapter m_BluetoothAdapter = null;
    private String deviceAddress = "";
    private EnumBTState enumBTState = EnumBTState.disconnected;

    /**
     * Set true only on gatt_connected and cleared by disconnect() or the disconnected state;
     * connect() does nothing while it is true.
     */
    private boolean btConnected = false;

    /**
     * Decides whether connect() starts a new scan or only pushes back the running scan's timeout.
     */
    private boolean btScanning = false;

    /**
     * When true, gatt_connected arms the 20-second reconnect check.
     */
    private boolean isReConnect = false;




    private boolean obdConnected = false;

    /**
     * setGattServices assigns the notify, write and read fields when their UUIDs match; both send
     * methods refuse to write while mWriteCharacteristic is null.
     */
    private BluetoothGattCharacteristic
            mNotifyCharacteristic,
            mReadCharacteristic,
            mWriteCharacteristic,
            mReadCharacteristic2,
            mWriteCharacteristic2
            ;

    private BluetoothLeService mBluetoothLeService;

    /**
     * Set when connect(address) runs before the service is bound, so onServiceConnected performs
     * the postponed connect.
     */
    private boolean isConnectOnServiceConnected = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            if(isLog) addLog("onServiceConnected componentName = "+componentName);

            // The cast expects the binder from a same-process bind to BluetoothLeService.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            // If initialization fails only an error is logged, and the postponed connect below
            // still runs.
            if (!mBluetoothLeService.initialize(BTManager.this)) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            if(isLog) addLog("deviceAddress = " + deviceAddress);

            if(isConnectOnServiceConnected) {
                connect(deviceAddress);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if(isLog) addLog("onServiceDisconnected componentName = "+componentName);

            // With the reference cleared, the next connect(address) binds again through init.
            mBluetoothLeService = null;
        }
    };

    /**
     * Context and handler are used only when the instance is first created; later calls return the
     * existing instance and ignore both arguments.
     */
    public static BTManager getInstance(Context context, Handler handler) {
        /*
         * Instance is synchronized.
         * Recommend. You HAVE TO synchronize instance if the application
         * will run on multi thread environment.
         */
        if (singletonInstance == null) {
            synchronized (BTManager.class) {
                if (singletonInstance == null) {
                    singletonInstance = new BTManager(context, handler);
                }
            }
        }
        return singletonInstance;
    }

    /**
     * Returns null before the first getInstance(Context, Handler) call and after release.
     */
    public static BTManager getInstance() {
        return singletonInstance;
    }

    public static void releaseInstance() {
        synchronized (BTManager.class) {
            if (singletonInstance != null) {
                singletonInstance.exit();
            }
            singletonInstance = null;
        }
    }

    public void setReConnect(boolean isReConnect) { this.isReConnect = isReConnect; }

    public BTManager(Context context, Handler handler) {
        super();
        init(context, handler);
    }

    /**
     * new Handler() attaches to the calling thread's Looper, so this constructor must run on a
     * thread that has one.
     */
    public BTManager(Context context) {
        super();
        init(context, new Handler());
    }

    /**
     * Also called from connect(address) when the service is not bound, which binds again with the
     * same ServiceConnection.
     */
    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        BluetoothManager btmanager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        m_BluetoothAdapter = btmanager.getAdapter();

        Intent gattServiceIntent = new Intent(this.context, BluetoothLeService.class);
        boolean result = context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        Log.e("bindService", result+"");

        if(isLog) addLog("bindService result=" + result);
    }

    public EnumBTState getEnumBTState() {
        return enumBTState;
    }

    public boolean isBtConnected() {
        return btConnected;
    }

    public boolean isOBDConnected() {
        return obdConnected;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setBtListener(BTListener btListener) {
        this.btListener = btListener;
    }

    /**
     * Timers are removed first so no reconnect or scan timeout runs after teardown. Unbind errors,
     * such as an already unbound service, are only printed. The static instance is cleared
     * whichever instance this runs on.
     */
    public void exit() {
        isReConnect = false;

        handler.removeCallbacks(reConnectRunnable);
        handler.removeCallbacks(stopLeScanRunnable);
        stopScan();
        try {
            context.unbindService(mServiceConnection);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        disconnect();
        try {
            if (singletonInstance!= null) singletonInstance.finalize();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        mBluetoothLeService = null;
        singletonInstance = null;
    }

    @SuppressLint("MissingPermission")
    public void connect(String btname, boolean isReConnect) {
        BTManager.BTNAME = btname;
        this.isReConnect = isReConnect;

        connect();
    }

    /**
     * If a scan is already running, this only restarts its SCAN_PERIOD timeout instead of starting
     * a second scan.
     */
    public void connect() {

        Log.e("bttest", "BTMANAGER connnect");
        if(isLog) addLog("connect : btScanning = " + btScanning + ", btConnected = " + btConnected);

        Log.e("bttest", "connect : btScanning = " + btScanning + ", btConnected = " + btConnected);

        if(btConnected) return;

        if(btScanning) {
            handler.removeCallbacks(stopLeScanRunnable);
            handler.postDelayed(stopLeScanRunnable, SCAN_PERIOD);
        }else {
            scanLeDevice(BTManager.BTNAME);
        }
    }

    /**
     * A false return while the service is unbound does not mean failure: the address is kept and
     * the connect happens in onServiceConnected.
     */
    @SuppressLint("MissingPermission")
    public boolean connect(String address) {
        if(isLog) addLog("connect = "+address);

        deviceAddress = address;

        if(mBluetoothLeService == null) {
            if(isLog) addLog("mBluetoothLeService == null");

            isConnectOnServiceConnected = true;
            init(context, handler);

            return false;
        }

        boolean result = mBluetoothLeService.connect(address);

        if(isLog) addLog("Connect request result="+result);

        return result;
    }

    private Runnable reConnectRunnable = new Runnable() {
        public void run() {
            BTManager.this.reConnect();
        }
    };

    /**
     * Runs 20 s after gatt_connected. If still connected it does nothing and is not reposted. If
     * not connected it tears down, connects to deviceAddress again and rechecks 20 s later, until
     * connected or exit removes it.
     */
    @SuppressLint("MissingPermission")
    private void reConnect() {
        handler.removeCallbacks(reConnectRunnable);
        if(mBluetoothLeService!=null && !btConnected) {
            disconnect();
            connect(deviceAddress);
            handler.postDelayed(reConnectRunnable, 20*1000);
        }
    }

    /**
     * Flags are cleared before the service call, so sendData refuses writes at once.
     */
    public void disconnect() {
        btConnected = false;
        obdConnected = false;
        if(mBluetoothLeService!=null)
            mBluetoothLeService.disconnect();
    }

    public void setBTNAME(String btName) {BTManager.BTNAME = btName;}
    
    /**
     * The timeout is posted and the scanning state reported before the permission check. Without
     * BLUETOOTH_SCAN on API 31+, no scan starts, but stopLeScanRunnable still fires after
     * SCAN_PERIOD.
     */
    private void scanLeDevice(String btname) {
        setBTNAME(btname);
        
        enumBTState = EnumBTState.scanning; 
        if(btListener!=null) btListener.onBTState(enumBTState);

        handler.postDelayed(stopLeScanRunnable, SCAN_PERIOD);
        btScanning = true;

        if(mLeScanCallback==null) setLeScanCallback();

        // Cleared so checkConnectRunnable only weighs entries from this scan.
        mapDevice.clear();

        if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        m_BluetoothAdapter.startLeScan(mLeScanCallback);

        if(isLog) addLog("start bt scan");
    }

    /**
     * Set true at service_connected and false at disconnected; while true, a name match in the
     * scan callback does not connect again.
     */
    boolean isConnect = false;
    @SuppressLint("MissingPermission")
    private void stopScan() {
        btScanning = false;

        if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        m_BluetoothAdapter.stopLeScan(mLeScanCallback);
        if(isLog)addLog("stop bt scan");
    }

    @SuppressLint("MissingPermission")
    private void setLeScanCallback() {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Devices that advertise no name cannot match BTNAME and are skipped.
                if(device==null || device.getName()==null) return;

                if(isLog) addLog("device="+device.getName()+" "+BTNAME+" "+device.getAddress()+" "+mac);
                String devicename = device.getName();
                addLog("device="+devicename+" "+BTNAME+" "+device.getAddress()+" "+mac);


                // The match is exact and case-sensitive after trimming. The timeout is removed and
                // the scan stopped before connecting, so stopLeScanRunnable will not also try to
                // connect.
                if(devicename.trim().equals(BTNAME)) {

                    Log.e("bttest", "BTMANAGER setLeScanCallback맥주소 동일");
                    handler.removeCallbacks(stopLeScanRunnable);
                    stopScan();
                    if(!isConnect) {
                        Log.e("bttest", "BTMANAGER setLeScanCallback맥주소 동일2");

                        connect(device.getAddress());
                    }
                }
            }
        };
    }

    /**
     * Maps a device address to its RSSI; checkConnectRunnable picks the highest.
     */
    HashMap<String, Integer> mapDevice = new HashMap<String, Integer>();

    /**
     * On timeout the scan stops; with an empty map nothing further happens, otherwise the
     * strongest-device selection is posted.
     */
    private Runnable stopLeScanRunnable = new Runnable() {
        public void run() {
            BTManager.this.stopScan();

            if(mapDevice.isEmpty()) {
                if(enumBTState==EnumBTState.scanning) {
                }
            }else {
                handler.post(checkConnectRunnable);
            }

        }
    };

    // picks the found device with the strongest signal, falling back to the stored mac
    private Runnable checkConnectRunnable = new Runnable() {
        public void run() {
            String constr = "";
            // Example: entries A=-70 and B=-55 give conrssi -100, then -70 (A), then -55 (B), so B
            // is connected. Because the test is strict, an entry at -100 or lower never wins, and
            // the stored mac is used instead.
            int conrssi = -100;
            for(Map.Entry<String, Integer> entry : mapDevice.entrySet()) {
                String conkey = entry.getKey();
                int convalue = entry.getValue();

                if(convalue > conrssi) {
                    conrssi = convalue;
                    constr = conkey;
                }
            }

            if(constr.equals(""))
            {
                if(!mac.equals(""))  connect(mac);
            }
            else
            {
                connect(constr);
            }
        }
    };

    BluetoothAdapter.LeScanCallback mLeScanCallback;

    @SuppressLint("MissingPermission")
    private boolean setGattServices(List<BluetoothGattService> gattServices) {
        boolean rtn = false;

        if(isLog) addLog("displayGattServices gattServices = " + gattServices);

        if(gattServices == null) return rtn;

        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();


            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                String uuid = gattCharacteristic.getUuid().toString();
                // The byte cast keeps the low 8 bits, which still hold the READ (0x02), WRITE
                // (0x08) and NOTIFY (0x10) flags tested in the logs.
                byte property = (byte)gattCharacteristic.getProperties();
                Log.e("BTManager", "UUID = " + uuid.toUpperCase() + " " + UUID_NOTIFY + " " + property + " " + (property & BluetoothGattCharacteristic.PROPERTY_WRITE) + (property & BluetoothGattCharacteristic.PROPERTY_READ) + (property & BluetoothGattCharacteristic.PROPERTY_NOTIFY));
                if(isLog) addLog("UUID = " + uuid.toUpperCase() + " " + UUID_NOTIFY + " " + property + " " + (property & BluetoothGattCharacteristic.PROPERTY_WRITE) + " " + (property & BluetoothGattCharacteristic.PROPERTY_READ) + " " + (property & BluetoothGattCharacteristic.PROPERTY_NOTIFY));

                if(uuid.toUpperCase().equals(UUID_NOTIFY) || uuid.toUpperCase().equals(UUID_NOTIFY2)) {
                    mNotifyCharacteristic = gattCharacteristic;
                    mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
                    rtn = true;

                    if(isLog) addLog("NOTIFY OK"+uuid);

                }
                if(uuid.toUpperCase().equals(UUID_WRITE) || uuid.toUpperCase().equals(UUID_WRITE2)) {
                    mWriteCharacteristic = gattCharacteristic;
                    rtn = true;

                    if(isLog) addLog("WRITE OK");
                }
                if(uuid.toUpperCase().equals(UUID_READ)) {
                    mReadCharacteristic = gattCharacteristic;
                    rtn = true;

                    if(isLog) addLog("READ OK");
                }
            }
        }

        return rtn;
    }



    /**
     * Only issues the read request; it does nothing if the service is unbound or no read
     * characteristic was found.
     */
    public void readData() {
        if(mBluetoothLeService!=null && mReadCharacteristic!=null)
            mBluetoothLeService.readCharacteristic(mReadCharacteristic);
    }

    @SuppressLint("MissingPermission")
    public boolean sendData2(byte[] buf) {
        boolean rtn = false;

        if(mWriteCharacteristic == null || mBluetoothLeService==null || mBluetoothLeService.mBluetoothGatt==null)
            return rtn;

        if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        mWriteCharacteristic.setValue(buf);

        rtn = mBluetoothLeService.mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);

        return rtn;
    }

    @SuppressLint("MissingPermission")
    public boolean sendData(byte[] buf) {
        boolean rtn = false;
        byte[] bufs=new byte[buf.length+1];

        for(int i=0; i<buf.length;i++)
        {
            bufs[i]=buf[i];
        }

        bufs[buf.length]=0x00;

        if(isLog) addLog("TX" + bufs.length);

        addLog(Util_Byte.hexToString("TX",bufs));

        if(mWriteCharacteristic!=null && mBluetoothLeService!=null && mBluetoothLeService.mBluetoothGatt!=null) {

            // Only an initial value; each pass allocates the chunk at its exact size.
            byte[] txBuf = new byte[nMtu];

            // split the payload into MTU-sized chunks
            for(int i=0; i<(((buf.length/nMtu)+1));i++)
            {
                if((i+1)*nMtu>buf.length)
                {
                    txBuf=new byte[bufs.length-(i*nMtu)];
                }
                else{
                    txBuf=new byte[nMtu];
                }

                System.arraycopy(bufs,i*nMtu,txBuf,0,txBuf.length);

                mWriteCharacteristic.setValue(txBuf);

                BluetoothGattService mService = mWriteCharacteristic.getService();
                if (mService == null) return false;

                // Checked before every chunk, so a disconnect partway through stops the remaining
                // chunks and returns false.
                if(!isBtConnected()) return false;

                if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                rtn = mBluetoothLeService.mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);

                Log.e("rtn",rtn+" ");
            }
        }
        if(isLog) addLog("send "+(rtn?"ok":"fail"));

        return rtn;
    }


    @SuppressLint("MissingPermission")
    public void setMtu() {

        handler.postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                boolean rtn = mBluetoothLeService.mBluetoothGatt.requestMtu(246);
                mBluetoothLeService.mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

                Log.e("mturtn",rtn+"");
                addLog("mtu246"+rtn);
            }
        },500);

    }

    @Override
    public void onBTState(EnumBTState enumBTState) {

        this.enumBTState = enumBTState;

        if(isLog) addLog("enumBTState.toString()"+enumBTState.toString());

        switch (this.enumBTState) {
            case disconnected:
                btConnected = false;
                obdConnected = false;

                isConnect = false;


                break;
            case gatt_connected:
                btConnected = true;

                if(isReConnect) handler.postDelayed(reConnectRunnable, 20*1000);
                break;

            case services_discovered:
                if(mBluetoothLeService!=null && setGattServices(mBluetoothLeService.getSupportedGattServices())) {
                    isConnect = true;
                    this.enumBTState = EnumBTState.service_connected;
                    if(btListener!=null) btListener.onBTState(this.enumBTState);
                    if(isLog) addLog(this.enumBTState.toString());
                }
                break;
        }
    }

    @Override
    public void onReceive(byte[] buf) {
        if(isLog) addLog("RX1" + buf.length+" "+Util_Byte.hexToString("rx",buf));

        if(btListener!=null) btListener.onReceive(buf);
    }

    @Override
    public void onChanged(byte[] buf) {
        if(isLog) Log.e("RX", ""+buf.length);
        Log.e("RX", Util_Byte.hexToString("RX",buf));

        if(btListener!=null) btListener.onReceive(buf);
    }

    @Override
    public void setBleMtu(int mtu) {
        nMtu = mtu-3;
        if(mtu == 20) nMtu = 20;
    }

    // wraps the string as CR LF + data + two hex checksum chars + CR LF
    private byte[] rtnStrData(String strData) {
        int length = strData.getBytes().length;
        byte[] strs = strData.getBytes();
        byte[] datas = new byte[length+6];
        byte checksum = checksum(strs);

        datas[0] = 13;
        datas[1] = 10;

        for(int i=0; i<strs.length; i++) {
            datas[i+2] = strs[i];
        }

        String strChecksum = String.format("%02X ", checksum);
        addLog("strChecksum"+strChecksum);

        byte checksum1 = strChecksum.substring(0,1).getBytes()[0];
        byte checksum2 = strChecksum.substring(1,2).getBytes()[0];

        datas[length+2] = checksum1;
        datas[length+3] = checksum2;
        datas[length+4] = 13;
        datas[length+5] = 10;

        return datas;
    }

    /**
     * XORs every byte except the first and last. Example: "$AB*" XORs 'A' (0x41) and 'B' (0x42) to
     * 0x03. Inputs of 2 bytes or fewer give 0.
     */
    private byte checksum(byte[] strs) {
        byte rtn = 0x00;

        for(int i=1; i<strs.length-1; i++) {
            rtn ^= strs[i];
        }

        return rtn;
    }

    /**
     * Logs unconditionally at debug level; callers check isLog themselves.
     */
    public void addLog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Feeds size bytes from pos through UpdateCRC16, starting from 0. The two zero bytes
     * afterwards push the message's last 16 bits through the shift register before the low 16 bits
     * are returned.
     */
    long Cal_CRC16(byte[] p_data, int pos, int size) {
        long crc = 0;
        for (int i = pos; i < pos + size; i++) {
            crc = UpdateCRC16(crc, p_data[i]);
        }
        crc = UpdateCRC16(crc, (byte) 0);
        crc = UpdateCRC16(crc, (byte) 0);

        return (crc & 0xffff);
    }
    /**
     * OR-ing 0x100 adds a marker bit that reaches 0x10000 after exactly 8 shifts, so the loop
     * handles each data bit MSB first. When a bit reaches 0x10000 the value is XORed with 0x1021.
     * Bits above 16 do not affect the lower ones and are masked off on return.
     */
    long UpdateCRC16(long crc_in, byte data) {

        long crc = crc_in;
        long in = data & 0xff;
        in = in | 0x100;
        do {
            crc <<= 1;
            in <<= 1;
            if ((in & 0x100) != 0)
                crc++;
            if ((crc & 0x10000) != 0)
                crc ^= 0x1021;
        } while ((in & 0x10000) == 0);

        return crc & 0xffff;
    }
}
