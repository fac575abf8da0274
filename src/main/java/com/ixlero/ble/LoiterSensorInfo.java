/*
 * Holds the state of one BLE sensor link: its address, GATT handle, service reference, connected
 * flag and failure counter. Runnables posted on a main-looper Handler drive a connection timeout.
 * The timeout closes the GATT and asks the BluetoothLoiterManager singleton to retry the address
 * when CheckConnectionState returns false. Outgoing packets pass through writeCharacteristic,
 * which finds the write characteristic by the UUIDs in SampleGattAttributes and adds a terminator
 * byte. Callers post and remove the timeout and connected-message callbacks themselves, and
 * Refresh forces a teardown and retry.
 */
package com.ixlero.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlero.common.MyApplication;

import java.util.UUID;

public class LoiterSensorInfo {
	 MyApplication app;
    /**
     * Picks the branch in timeoutConnection: 0 means first timeout, which raises it to 1 and
     * re-arms the timer; any other value takes the final teardown path, which does not reschedule.
     */
    private int failCount = 0;
    long receivedtime = 0;
    long sendFirstTime = 0;
    long sendLastTime = 0;
    private String bluetoothAddress = "";
    private boolean mConnected = false;
    Context ctx;
    LinearLayout layoutDeviceList;

    private BluetoothLeService2 mBluetoothLeService;
    private BluetoothGatt mBluetoothGatt;

    boolean receivedSmartPhoneBTaddr = false;

    final int DEF_MAX_DELAY_COUNT = 3;
    /**
     * The values are milliseconds, as passed to postDelayed; DEF_MAX_DELAY_SEC (240,000) is the
     * re-arm delay after a first timeout.
     */
    final int DEF_ONETIME_DELAY_SEC = 80 * 1000;
    final int DEF_MAX_DELAY_SEC = 240 * 1000;

    /**
     * All Runnables run on the main thread. removeCallbacks only matches the same Runnable
     * instance, so each is kept in a field.
     */
    Handler hLoiterSensorInfo = new Handler(Looper.getMainLooper());

    void SendAliveMessageToBLE() {
    }
    
	Runnable sendAliveMessageToBLE = new Runnable() {
        @Override
        public void run() {
        }
    };
    
	public void SendAliveMessageToBLEPostDelayed( long delayMillis) {
		hLoiterSensorInfo.postDelayed(sendAliveMessageToBLE, delayMillis);
	}
	public void SendAliveMessageToBLERemoveCallbacks() {
		hLoiterSensorInfo.removeCallbacks(sendAliveMessageToBLE);
	}

    Runnable sendConnectedMessageToBLE = new Runnable() {
        @Override
        public void run() {
        	SendConnectedMessage();
        }
    };

	public void SendConnectedMessageToBLE() {
		SendConnectedMessageToBLEPostDelayed(0);
	}

	public void SendConnectedMessageToBLEPostDelayed(long delayMillis) {
		hLoiterSensorInfo.postDelayed(sendConnectedMessageToBLE, delayMillis);
	}

	void SendConnectedMessage( ) {
	}

	public void SendConnectedMessageRemoveCallbacks() {
		hLoiterSensorInfo.removeCallbacks(sendConnectedMessageToBLE);
	}
	
	public void SelfNotification(String title, String Message ) {
		Toast.makeText(ctx, title + " " + Message, Toast.LENGTH_SHORT).show();
	}

	private int mCount = 0;

	/**
	 * Example: the first firing with failCount 0 closes any GATT, retries if the manager reports
	 * no connection, sets failCount to 1 and posts itself again after 240 s. The next firing
	 * closes again, clears mConnected with a toast, retries if needed and does not re-post.
	 */
	Runnable timeoutConnection = new Runnable() {
        @Override        
        public void run() {
        	if(mBluetoothGatt!=null) {
            	Log.e("BLEdata","hash "+mBluetoothGatt.hashCode() + " timeoutConnection failCount " + failCount);
            } else {
            	Log.e("BLEdata","bluetoothAddress "+bluetoothAddress + " timeoutConnection failCount " + failCount);
            }
        	
        	if(failCount==0) {
        		failCount++;
	        	if(mBluetoothGatt != null){
	            	// Disconnect comes before close, and the field is nulled so later writes
	            	// return false and Refresh takes the no-GATT branch.
	            	mBluetoothGatt.disconnect();
	            	mBluetoothGatt.close();
	            	mBluetoothGatt = null;
	            	BluetoothLoiterManager loiterManager = BluetoothLoiterManager.GetInstance();
	            	// The retry is requested only when the manager reports this address as not
	            	// connected.
	            	boolean bResult = loiterManager.CheckConnectionState(bluetoothAddress);
	            	if(bResult==false) {
	            		loiterManager.RetryBluetoothAddressInSelected(bluetoothAddress);
	            		loiterManager.Retry();
	            	}
	            	
	        	} else {
	        		BluetoothLoiterManager loiterManager = BluetoothLoiterManager.GetInstance();
	            	boolean bResult = loiterManager.CheckConnectionState(bluetoothAddress);
	            	if(bResult==false) {
	            		loiterManager.RetryBluetoothAddressInSelected(bluetoothAddress);
	            		loiterManager.Retry();
	            	}
	        	}
	        	// The timer is re-armed on every first timeout, so
	        	// TimeoutConnectionRemoveCallbacks must run once the link is up, or the second
	        	// firing will tear it down.
	        	hLoiterSensorInfo.postDelayed(timeoutConnection, DEF_MAX_DELAY_SEC);
	       } else {
			
				if(mBluetoothGatt != null){
					mBluetoothGatt.disconnect();
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				} 
				
				// Only a link that was marked connected gets the toast and loses its pending alive
				// callback, so repeat timeouts show no extra toasts.
				if(mConnected) {
					SelfNotification("ConnectFail", "BT ???? "+failCount );
					hLoiterSensorInfo.removeCallbacks(sendAliveMessageToBLE);
					mConnected = false;
				}
				
				BluetoothLoiterManager loiterManager = BluetoothLoiterManager.GetInstance();
            	boolean bResult = loiterManager.CheckConnectionState(bluetoothAddress);
            	if(bResult==false) {
            		loiterManager.RetryBluetoothAddressInSelected(bluetoothAddress);
            		loiterManager.Retry();
            	}
				
		
				Log.d("BLEdata", "failCount " + failCount + " " + bluetoothAddress+ " bResult "+bResult);
	        }
        }
    };
  
    
    public void TimeoutConnectionPostDelayed(long delayMillis) {
		hLoiterSensorInfo.postDelayed(timeoutConnection, delayMillis);
    }

    public void TimeoutConnectionRemoveCallbacks() {
		hLoiterSensorInfo.removeCallbacks(timeoutConnection);
    }

    public void setLayoutDeviceList(LinearLayout layoutDeviceList) {
		this.layoutDeviceList = layoutDeviceList;
	}

	/**
	 * Must be called before SelfNotification, which needs ctx. The cast throws ClassCastException
	 * if the application object is not a MyApplication.
	 */
	public void setContext(Context ctx) {
    	this.ctx = ctx;
    	app = (MyApplication)ctx.getApplicationContext();
    }

    /**
     * Leaves GATT and service null, so writeCharacteristic returns false until the setters supply
     * them.
     */
    public LoiterSensorInfo(String address) {
        bluetoothAddress = address;
    }

    /**
     * Leaves bluetoothAddress at its initial value; set it with BluetoothAddress(String) before
     * the timeout or Refresh use it for retries.
     */
    public LoiterSensorInfo(BluetoothLeService2 mBluetoothLeService, BluetoothGatt bluetoothGatt) {
        this.mBluetoothLeService = mBluetoothLeService;
        this.mBluetoothGatt = bluetoothGatt;
    }

    public void ConnectState(boolean state) {
        mConnected = state;
    }

    public boolean ConnectState() {
        return mConnected;
    }

	public void BluetoothLeService(BluetoothLeService2 mBluetoothLeService) {
        this.mBluetoothLeService = mBluetoothLeService;
    }

    public BluetoothLeService2 BluetoothLeService() {
        return mBluetoothLeService;
    }

    public void BluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.mBluetoothGatt = bluetoothGatt;
    }

    public BluetoothGatt BluetoothGatt() {
        return mBluetoothGatt;
    }

    public void BluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

	public String BluetoothAddress() {
        return bluetoothAddress;
    }

    public void FailCount(int faileCount) {
        this.failCount = faileCount;
    }

	public int FailCount() {
        return failCount;
    }

	/**
	 * A null packet skips the write and logs result false.
	 */
	public void SendData(byte[] packet) {
		boolean result = false;
		if(packet!=null) result = this.writeCharacteristic(packet);
		Log.d("BLEdata","BluetoothLeService SendData result = " +result);
	}
    
	public boolean ReceivedData(String bluetoothAddress, byte[] data) {
		// An empty value comes without data (null). The result is always true.
		Log.d("BLEdata","data.length "+ (data == null ? 0 : data.length));
		return true;
	}
	

	/**
	 * Both branches request a retry without checking the connection state first, unlike
	 * timeoutConnection.
	 */
	public void Refresh() {
		if(mBluetoothGatt!= null) {
			Log.d("BLEdata","Refresh mBluetoothGatt.connect();  " + bluetoothAddress);
			
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			BluetoothLoiterManager loiterManager = BluetoothLoiterManager.GetInstance();
			loiterManager.RetryBluetoothAddressInSelected(bluetoothAddress);
        	loiterManager.Retry();
		} else
		{
			Log.d("BLEdata","Refresh mBluetoothLeService.connect  " + bluetoothAddress);
			BluetoothLoiterManager loiterManager = BluetoothLoiterManager.GetInstance();
			loiterManager.RetryBluetoothAddressInSelected(bluetoothAddress);
        	loiterManager.Retry();
		}
	}

	
	
	 /**
	  * Returns false at the first missing piece (service, GATT, SPP service, write
	  * characteristic). Otherwise it returns the GATT write result, which only reports whether the
	  * write was started.
	  */
	 public boolean writeCharacteristic( byte[] packet) {
		 if(mBluetoothLeService == null){
		     Log.e("BLEdata","lost Service");
			 return false;
		 }
		 	

		 if( mBluetoothGatt==null) {
		     Log.e("BLEdata","lost connection ls mBluetoothGatt null");
			 return false;
		 }

		 BluetoothGattService mKuriService = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SPP_UUID));
		 if (mKuriService == null) {
			 Log.e("BLEdata","service not found!");
			 return false;
		 }
		 BluetoothGattCharacteristic mKuriChar = mKuriService.getCharacteristic(UUID.fromString(SampleGattAttributes.SPP_UUID_W));
		 if (mKuriChar == null ) {
			 Log.e("BLEdata","char not found!");
			 return false;
		 }

		// append a carriage return terminator to the packet
		byte [] mBuffer = new byte[packet.length+1];
		// A null packet throws NullPointerException at packet.length; SendData filters nulls, but
		// direct callers must not pass one. Example: {0x41, 0x42} becomes {0x41, 0x42, 0x0D}.
		System.arraycopy(packet, 0, mBuffer, 0, packet.length);
		mBuffer[packet.length] = 13;
		// The value is set on the characteristic before the write, because
		// writeCharacteristic(characteristic) sends whatever value it holds.
		mKuriChar.setValue(mBuffer);
		
		
		return mBluetoothGatt.writeCharacteristic(mKuriChar);
    }
	
	
	
}
