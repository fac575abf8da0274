/*
 * Holds application-wide state that every screen shares: the handler of the screen now in front,
 * the Bluetooth target address, connection flags and the selected device. The Send* methods
 * forward messages to that handler and drop them when no handler is registered.
 * RetryBluetoothConnection points the BluetoothLoiterManager singleton at btAddress and starts it.
 * SetReadyWavDisconnectBT arms a one-shot retry that WavDisconnectBT later uses up. BTDevice must
 * be called before SendData, because SendData writes through that device.
 */
package com.ixlero.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlero.ble.BluetoothLoiterManager;
import com.ixlero.ble.LoiterSensorInfo;

public class MyApplication extends Application {


    /**
     * Handler of the screen that receives messages; while it is null, every Send* call does
     * nothing.
     */
    Handler hTopUi;
    public String btAddress = "";
    public boolean bBTConnected = false;
    /**
     * One-shot flag: SetReadyWavDisconnectBT sets it, and WavDisconnectBT clears it before
     * retrying.
     */
    public boolean bBTDisconnectWav = false;

    public boolean bActivityRunning = true;


    @Override
    public void onCreate() {
        super.onCreate();

    }

    public Handler TopUiHandler() { return hTopUi; }
    public void TopUiHandler(Handler h) { hTopUi = h; }

    /**
     * A message sent while no handler is registered is lost, not queued for a later screen.
     */
    public void SendMessageSafe(Message msg) {
        if (TopUiHandler() != null) {
            TopUiHandler().sendMessage(msg);
        }
    }

    public void SendMessageSafeDelayed(Message msg, int ms) {
        if (TopUiHandler() != null) {
            TopUiHandler().sendMessageDelayed(msg, ms);
        }
    }

    public void SendEmptyMessageSafe(int what) {
        if (TopUiHandler() != null) {
            TopUiHandler().sendEmptyMessage(what);
        }
    }

    public void SendEmptyMessageSafeDelayed(int what, int ms) {
        if (TopUiHandler() != null) {
            TopUiHandler().sendEmptyMessageDelayed(what, ms);
        }
    }

    //-----------------------------------------------------------------
    String data ="";
    /**
     * Only an empty btAddress skips the attempt; otherwise the shared manager is pointed at that
     * address and started.
     */
    public void RetryBluetoothConnection() {
        if ( btAddress.length() != 0 ) { // auto connect
            BluetoothLoiterManager btMngr = BluetoothLoiterManager.GetInstance(); // singleton
            btMngr.Context(this);
            btMngr.TargetBluetoothAddress(btAddress);
            btMngr.Start();
        }
    }
    public void SetReadyWavDisconnectBT() {
        bBTDisconnectWav = true;
    }
    /**
     * A second call after one SetReadyWavDisconnectBT finds the flag already cleared, so it
     * retries only once.
     */
    public void WavDisconnectBT() {
        if(bBTDisconnectWav) {
            bBTDisconnectWav = false;
            RetryBluetoothConnection();
        }
    }

    Context context  =null;
    public Context Context() { return context; }
    public void Context(Context c) { context = c; }


    LoiterSensorInfo btDevice = null;
    public void BTDevice(LoiterSensorInfo device)
    {
        btDevice = device;
    }

    private static  final int DEF_FVC = 1;
    public boolean SendData(String sCmd)
    {
        Log.e("DEF_BT_DATA",sCmd);

        // The command is encoded with the platform default charset, and the write result is passed
        // back so callers can log success or failure.
        return btDevice.writeCharacteristic(sCmd.getBytes());
    }

    public void Disconnect()
    {
        BluetoothLoiterManager btMngr = BluetoothLoiterManager.GetInstance();
        btMngr.Stop(btAddress);
        // Stop drops the link's entry, so its disconnect broadcast no longer clears the flag.
        bBTConnected = false;
    }


}
