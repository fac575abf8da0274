/*
 * Shows one BLE device, picked by its address, and runs its connection through a bound
 * BluetoothLeService2. onCreate binds the service, and Connect() binds it again through the
 * application context; the ServiceConnection then connects to the stored address once the service
 * arrives. The service reports back by broadcasts. A receiver, registered from onResume to
 * onPause, turns them into the status text, the visibility of the Connect and Disconnect menu
 * items, and the received-data log. After service discovery the GATT handle is cached, and
 * writeCharacteristic sends bytes with a trailing carriage return to the write characteristic of
 * the SPP service.
 */
package com.welvirex.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixlero.ble.BluetoothLeService2;
import com.ixlero.ble.SampleGattAttributes;

import java.util.ArrayList;
import java.util.UUID;

/*
 * 장비의 Service & Characteristics 정보 확인
 * 블루투스 연결 및 해제 버튼 추가
 */

@SuppressLint("MissingPermission")
public class DeviceControlActivity extends Activity implements OnClickListener {
    private final static String TAG = DeviceControlActivity.class.getSimpleName();

    /**
     * Intent extra keys. The caller must put the target address under EXTRAS_DEVICE_ADDRESS,
     * because mDeviceAddress is passed to the service's Connect unchanged.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    /**
     * Status label. Its text also acts as the readiness check for the start button, which only
     * proceeds when the label reads the connected string.
     */
    private TextView mConnectionState;

    /**
     * Set in onServiceConnected from the local binder and cleared in onServiceDisconnected or
     * onDestroy. Most callers test it for null before use.
     */
    private BluetoothLeService2 mBluetoothLeService;
    /**
     * Indexed as [groupPosition][childPosition] by servicesListClickListner, so its outer list
     * order must match the group order of the list it serves.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    /**
     * True from ACTION_GATT_CONNECTED until ACTION_GATT_DISCONNECTED. onCreateOptionsMenu reads it
     * to choose which of the two menu items is visible.
     */
    private boolean mConnected = false;
    /**
     * The characteristic currently subscribed for notifications, kept so a later read can switch
     * that subscription off first.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    private String mDeviceName;
    private String mDeviceAddress;

    private Button btnCommand3;
    private Button btnCommand4;
    private Button btnCommand5;
    private Button btnCommand6;

    private TextView sTextView;
    private TextView rTextView;
    private Button btnClearSText;
    private Button btnClearRText;

    private EditText edtAPName;
    private EditText edtPassword;
    private RadioGroup radioEncryption;
    private Button btnSendWifiSetting;
    private Button btnExitWifiSetting;

    private Button mStartButton;
    private Button mExitButton;

    private TextView smrt_device_address;
    private TextView selectedBT;
    private TextView tvBtState;
    ProgressBar progressBarBT;
    LinearLayout layoutScanDiscon;

    Context ctx;
    /**
     * Taken from the service when ACTION_GATT_SERVICES_DISCOVERED arrives. writeCharacteristic
     * refuses to write while it is null.
     */
    private BluetoothGatt mBluetoothGatt;

    MenuItem menu_connect;
    MenuItem menu_disconnect;

    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";

    /**
     * Bound to the main looper, so the keep-alive runnable posted here runs on the UI thread.
     */
    Handler hDeviceControlActivity = new Handler(Looper.getMainLooper());

    private int mCount = 0;

    private final String DEF_TRUE = "1";
    private final String DEF_FALSE = "0";

    private void clearUI() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.gatt_services_characteristics);

	final Intent intent = getIntent();
	mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
	mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);

	// Smartphone BT Address
	smrt_device_address = findViewById(R.id.smrt_device_address);
	smrt_device_address.setTextColor(Color.BLUE);
	// Reads this phone's own adapter address to show beside the selected device's address.
	BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
	String SmartPhoneBTAddr = bta.getAddress();
	smrt_device_address.setText(SmartPhoneBTAddr);

	// Set device address
	((TextView) findViewById(R.id.device_address)).setText(mDeviceAddress);

	tvBtState = findViewById(R.id.tvBtState);

	selectedBT = findViewById(R.id.selectedBT);
	selectedBT.setText(mDeviceAddress);

	layoutScanDiscon = findViewById(R.id.layoutScanDiscon);
	// Tapping this area leads back to the scan screen; see the last branch of onClick.
	layoutScanDiscon.setOnClickListener(this);

	progressBarBT = findViewById(R.id.progressBarBT);

	mConnectionState = findViewById(R.id.connection_state);

	btnCommand3 = findViewById(R.id.btnCommand3);
	btnCommand4 = findViewById(R.id.btnCommand4);
	btnCommand5 = findViewById(R.id.btnCommand5);
	btnCommand6 = findViewById(R.id.btnCommand6);

	mStartButton = findViewById(R.id.button);
	mExitButton = findViewById(R.id.button2);

	btnClearSText = findViewById(R.id.btnClearSText);
	btnClearRText = findViewById(R.id.btnClearRText);

	// Tag "0" means stopped and "1" means started. onClick compares the tag as a string to decide
	// which way to toggle.
	mStartButton.setTag("0");
	mStartButton.setText(R.string.start);

	btnCommand3.setOnClickListener(this);
	btnCommand4.setOnClickListener(this);
	btnCommand5.setOnClickListener(this);
	btnCommand6.setOnClickListener(this);
	mStartButton.setOnClickListener(this);
	mExitButton.setOnClickListener(this);
	btnClearSText.setOnClickListener(this);
	btnClearRText.setOnClickListener(this);

	sTextView = findViewById(R.id.sTextView);
	rTextView = findViewById(R.id.rTextView);

	edtAPName = findViewById(R.id.edtAPName);
	edtPassword = findViewById(R.id.edtPassword);
	radioEncryption = findViewById(R.id.radioEncryption);

	btnSendWifiSetting = findViewById(R.id.btnSendWifiSetting);
	btnExitWifiSetting = findViewById(R.id.btnExitWifiSetting);

	btnSendWifiSetting.setOnClickListener(this);
	btnExitWifiSetting.setOnClickListener(this);

	// To access ctx(this) function in other function
	ctx = this;

	// First binding, made on the activity itself. BIND_AUTO_CREATE creates the service if it is
	// not already running.
	Intent gattServiceIntent = new Intent(this, BluetoothLeService2.class);
	bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

	mConnectionState.setText(R.string.disconnected);
	mConnectionState.setTextColor(Color.RED);

	// Hides the command-line and Wi-Fi setting sections before any connection starts.
	CheckBuildOption();
	// onServiceConnected is delivered asynchronously on the main thread, so mBluetoothLeService is
	// still null here. Connect() therefore makes a second binding through the application context,
	// and whichever callback arrives first starts the connection.
	Connect();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The receiver listens only while the activity is in the foreground. Events broadcast while
	// paused are not seen, so mConnected and the label keep their old values until the next event.
	registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
	super.onPause();
	unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Drops any pending keep-alive post so it cannot run after the activity is destroyed.
	hDeviceControlActivity.removeCallbacks(sendAliveMessageToBLE);
	// Both bindings end: the activity's from onCreate and the application context's from Connect().
	unbindService(mServiceConnection);
	getApplicationContext().unbindService(mServiceConnection);
	mBluetoothLeService = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.gatt_services, menu);

	// Connect
	Button btnConnect = new Button(this);
	btnConnect.setText("Connect");

	LinearLayout llConnect = new LinearLayout(getApplicationContext());
	LinearLayout.LayoutParams connectLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	llConnect.addView(btnConnect, connectLayoutParams);
	btnConnect.setBackgroundResource(R.drawable.xml_send_start);
	// Does the same as Connect(): it binds through the application context when no service is
	// held, and otherwise asks the service to connect to the stored address. The menu swap below
	// happens at once, before any connection broadcast arrives.
	btnConnect.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View view) {
		updateConnectionState("Connection Init.", Color.rgb(255, 140, 0));
		Toast.makeText(getApplicationContext(), "Start Bluetooth Connect", Toast.LENGTH_SHORT).show();
		if (mBluetoothLeService == null) {
		    final Intent gattServiceIntent = new Intent(ctx, BluetoothLeService2.class);
		    ctx.getApplicationContext().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
		    mBluetoothLeService.Connect(mDeviceAddress);
		}

		// menu_connect and menu_disconnect are assigned later in this method, but a click can only
		// happen after the method returns, so both are set by then.
		menu_connect.setVisible(false);
		menu_disconnect.setVisible(true);
	    }
	});

	// Connect Event
	menu.findItem(R.id.menu_connect).setActionView(llConnect);

	// Disconnect
	Button btnDisconnect = new Button(this);
	btnDisconnect.setText("Disconnect");

	LinearLayout llDisconnect = new LinearLayout(getApplicationContext());
	LinearLayout.LayoutParams disconnectLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	llDisconnect.addView(btnDisconnect, disconnectLayoutParams);
	btnDisconnect.setBackgroundResource(R.drawable.xml_send_stop);
	btnDisconnect.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View view) {
		Toast.makeText(getApplicationContext(), "Start Bluetooth Disconnect", Toast.LENGTH_SHORT).show();
		// This drops the link, resets the start button, stops the keep-alive task and swaps the
		// menu items.
		if (mBluetoothLeService != null) {
		    mBluetoothLeService.Disconnect();
		}
		mStartButton.setTag("0");
		mStartButton.setText(R.string.start);
		mStartButton.setBackgroundResource(R.drawable.xml_send_start);
		hDeviceControlActivity.removeCallbacks(sendAliveMessageToBLE);
		menu_connect.setVisible(true);
		menu_disconnect.setVisible(false);
	    }
	});

	// Disconnect Event
	menu.findItem(R.id.menu_disconnect).setActionView(llDisconnect);

	// The items are looked up after their action views are attached. invalidateOptionsMenu in the
	// receiver rebuilds the menu, so this visibility follows each change of mConnected.
	menu_connect = menu.findItem(R.id.menu_connect);
	menu_disconnect = menu.findItem(R.id.menu_disconnect);
	if (mConnected) {
	    menu_connect.setVisible(false);
	    menu_disconnect.setVisible(true);
	} else {
	    menu_connect.setVisible(true);
	    menu_disconnect.setVisible(false);
	}

	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	// Up navigation goes through onBackPressed, which closes the service connection when bound,
	// and then calls Close on the service once more if it is still held.
	case android.R.id.home:
	    onBackPressed();

	    if (mBluetoothLeService != null) {
		mBluetoothLeService.Close();
	    }

	    return true;
	}

	return super.onOptionsItemSelected(item);
    }

    /**
     * Posts to the UI thread because callers may run elsewhere. This overload takes a string
     * resource and leaves tvBtState unchanged.
     */
    private void updateConnectionState(final int resourceId, final int color) {
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		mConnectionState.setText(resourceId);
		mConnectionState.setTextColor(color);
	    }
	});
    }

    /**
     * The String overload also copies the text into tvBtState, so both labels show messages such
     * as "Connection Init.".
     */
    private void updateConnectionState(final String text, final int color) {
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		mConnectionState.setText(text);
		mConnectionState.setTextColor(color);
		tvBtState.setText(text);
	    }
	});
    }

    // Binds to the BLE service and starts connecting to the device
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
	    // Both bindings deliver the service; only the first one connects.
	    if (mBluetoothLeService != null) {
		return;
	    }
	    mBluetoothLeService = ((BluetoothLeService2.LocalBinder) service).getService();
	    if (!mBluetoothLeService.Initialize()) {
		Log.e(TAG, "Unable to initialize Bluetooth");
		finish();
	    }

	    // Automatically connects to the device upon successful start-up
	    // initialization.
	    mBluetoothLeService.Connect(mDeviceAddress);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
	    mBluetoothLeService = null;
	}
    };

    // Handles connection state changes and received data from the BLE service
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
	    // Connected only means the link is up. The label shows connecting in orange and reads
	    // connected only after services are discovered, which is the state the start button waits
	    // for.
	    if (BluetoothLeService2.ACTION_GATT_CONNECTED.equals(action)) {
		mConnected = true;
		updateConnectionState(R.string.connecting, Color.rgb(255, 140, 0));
		invalidateOptionsMenu();

		Log.d("asdasd", "BR ACTION_GATT_CONNECTED");
	    } else if (BluetoothLeService2.ACTION_GATT_DISCONNECTED.equals(action)) {
		Log.d("asdasd", "BR ACTION_GATT_DISCONNECTED");

		// On disconnect the flag is cleared, the menu is rebuilt to offer Connect again, and the
		// service's connection is closed.
		mConnected = false;
		updateConnectionState(R.string.disconnected, Color.RED);
		invalidateOptionsMenu();
		clearUI();

		mBluetoothLeService.Close();

	    } else if (BluetoothLeService2.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
		// The GATT handle is cached only at this point, so writes fail with "lost connection"
		// until discovery completes.
		updateConnectionState(R.string.connected, Color.BLUE);

		mBluetoothGatt = mBluetoothLeService.GetBluetoothGatt();

		Log.d("asdasd", "BR ACTION_GATT_SERVICES_DISCOVERED");

	    } else if (BluetoothLeService2.ACTION_DATA_AVAILABLE.equals(action)) {
		Log.d("asdasd", "BR ACTION_DATA_AVAILABLE");

		// The raw bytes go to the received log, together with the UUID string sent with the
		// broadcast.
		final byte[] data = intent.getByteArrayExtra(BluetoothLeService2.EXTRA_DATA_RAW);
		@SuppressWarnings("unused")
		final String strdata = intent.getStringExtra(BluetoothLeService2.EXTRA_DATA_STRING);
		final String uuid_data = intent.getStringExtra(BluetoothLeService2.UUID_STRING);

		ReceivedData(uuid_data, data);

	    } else if (BluetoothLeService2.ACTION_GATT_CONNECT_ERROR.equals(action)) {
		// Both error actions only change the label text. Reconnecting is left to the user, through
		// the Connect menu item.
		updateConnectionState("Connect fail. Retry.", Color.rgb(255, 140, 0));

	    } else if (BluetoothLeService2.ACTION_GATT_SERVICES_DISCOVER_ERROR.equals(action)) {
		updateConnectionState("Services Discover fail. Retry.", Color.rgb(255, 140, 0));

	    }
	}
    };

    // Reads or subscribes to the characteristic chosen in the services list
    private final ExpandableListView.OnChildClickListener servicesListClickListner = new ExpandableListView.OnChildClickListener() {
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	    // A readable characteristic first switches off any earlier subscription and is then read.
	    // A notifiable one becomes the new subscription. For example, properties READ|NOTIFY
	    // (0x02|0x10) leads to unsubscribe old, read this one, subscribe this one.
	    if (mGattCharacteristics != null) {
		final BluetoothGattCharacteristic characteristic = mGattCharacteristics.get(groupPosition).get(childPosition);
		final int charaProp = characteristic.getProperties();
		if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
		    if (mNotifyCharacteristic != null) {
			mBluetoothLeService.SetCharacteristicNotification(mNotifyCharacteristic, false);
			mNotifyCharacteristic = null;
		    }
		    mBluetoothLeService.ReadCharacteristic(characteristic);
		}
		if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
		    mNotifyCharacteristic = characteristic;
		    mBluetoothLeService.SetCharacteristicNotification(characteristic, true);
		}
		return true;
	    }
	    return false;
	}
    };

    /**
     * Lists the same six actions that onReceive handles; an action missing here would never reach
     * the receiver.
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

    public boolean writeCharacteristic(String strdata) {
	// The string is turned into bytes with the platform default charset.
	return writeCharacteristic(strdata.getBytes());
    }

    // Writes the data to the SPP write characteristic, terminated by '\r'
    public boolean writeCharacteristic(byte[] data) {
	// Returns false without writing, and logs the reason, in each of these cases: no bound
	// service, no cached GATT, SPP service not found, or write characteristic not found.
	if (mBluetoothLeService == null) {
	    Log.e(TAG, "lost Service");
	    return false;
	}

	if (mBluetoothGatt == null) {
	    Log.e(TAG, "lost connection");
	    return false;
	}

	BluetoothGattService tmpService = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SPP_UUID));

	if (tmpService == null) {
	    Log.e(TAG, "service not found!");
	    return false;
	}

	Log.e(TAG, "service uuid" + tmpService.getUuid());

	BluetoothGattCharacteristic charac = tmpService.getCharacteristic(UUID.fromString(SampleGattAttributes.SPP_UUID_W));
	if (charac == null) {
	    Log.e(TAG, "char not found!");
	    return false;
	}

	// The buffer is one byte longer so the carriage return can be appended. For example, "AB"
	// (0x41 0x42) becomes 0x41 0x42 0x0D.
	byte[] mBuffer = new byte[data.length + 1];
	System.arraycopy(data, 0, mBuffer, 0, data.length);
	mBuffer[data.length] = 13;// \r

	charac.setValue(mBuffer);

	boolean status = false;

	// From Android 12 (API 31), without BLUETOOTH_CONNECT the method returns false and nothing is
	// written, although the value has already been set on the characteristic above.
	if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
	    return status;
	}

	// Writes through the GATT handle fetched again from the service. A true result means the write
	// was started, not that the device acknowledged it.
	status = mBluetoothLeService.GetBluetoothGatt().writeCharacteristic(charac);
	return status;
    }

    @Override
    public void onClick(View view) {
	if (view.getId() == mStartButton.getId()) {
	    if (view.getTag().equals("0")) {
		// Starting is ignored unless the label shows the connected string, which happens only
		// after service discovery.
		if (!mConnectionState.getText().equals(getResources().getText(R.string.connected))) {
		    return;
		}
		mStartButton.setTag("1");
		mStartButton.setText(R.string.stop);
		mStartButton.setBackgroundResource(R.drawable.xml_send_stop);
		// Removing before posting keeps repeated taps from queuing two copies; the first run comes
		// 100 ms later.
		hDeviceControlActivity.removeCallbacks(sendAliveMessageToBLE);
		hDeviceControlActivity.postDelayed(sendAliveMessageToBLE, 100);
	    } else {
		// Stopping restores tag "0", the start text and the start background, and cancels any
		// pending keep-alive post.
		mStartButton.setTag("0");
		mStartButton.setText(R.string.start);
		mStartButton.setBackgroundResource(R.drawable.xml_send_start);
		hDeviceControlActivity.removeCallbacks(sendAliveMessageToBLE);
	    }
	} else if (view.getId() == mExitButton.getId()) {
	    // Exit closes the service's connection if one is held and finishes the activity.
	    if (mBluetoothLeService != null) {
		mBluetoothLeService.Close();
	    }

	    finish();
	} else if (view.getId() == btnCommand3.getId()) {
	    // The command buttons only prepend their text to the sent log, newest line on top. Nothing
	    // here writes it to the device.
	    String command = "CMD 3";
	    command += "\n";
	    sTextView.setText(command + sTextView.getText().toString());
	} else if (view.getId() == btnCommand4.getId()) {
	    String command = "CMD 4";
	    command += "\n";
	    sTextView.setText(command + sTextView.getText().toString());
	} else if (view.getId() == btnCommand5.getId()) {
	    String command = "CMD 5";
	    command += "\n";
	    sTextView.setText(command + sTextView.getText().toString());
	} else if (view.getId() == btnCommand6.getId()) {
	    BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
	    String SmartPhoneBTAddr = bta.getAddress();
	    // Strips the colons, so six colon-separated hex pairs become twelve hex characters in "CMD
	    // 6 <address>" followed by a newline.
	    SmartPhoneBTAddr = SmartPhoneBTAddr.replaceAll(":", "");
	    String command = "CMD 6" + " " + SmartPhoneBTAddr;
	    command += "\n";
	    sTextView.setText(command + sTextView.getText().toString());
	} else if (view.getId() == btnSendWifiSetting.getId()) {
	    SendWifiSetting();
	} else if (view.getId() == btnExitWifiSetting.getId()) {
	    GoBack();
	} else if (view.getId() == btnClearSText.getId()) {
	    sTextView.setText("");
	} else if (view.getId() == btnClearRText.getId()) {
	    rTextView.setText("");
	} else if (view.getId() == layoutScanDiscon.getId()) {
	    // CLEAR_TOP reuses an existing scan activity in the task and removes the activities above
	    // it. This activity then finishes as well.
	    Intent it = new Intent(this, DeviceScanActivity.class);
	    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(it);
	    finish();
	}
    }

    @Override
    public void onBackPressed() {
	// Closes the service's connection before the default back handling finishes the activity.
	if (mBluetoothLeService != null) {
	    mBluetoothLeService.Close();
	}

	super.onBackPressed();
    }

    // Periodic keep-alive task posted while sending is started
    Runnable sendAliveMessageToBLE = new Runnable() {
	@Override
	public void run() {
	    sendAliveMessageToBLE();
	}
    };

    void sendAliveMessageToBLE() {

    }

    public void ReceivedData(String uuid, byte data[]) {
	// A broadcast without EXTRA_DATA_RAW adds nothing.
	if (data == null)
	    return;

	// Decodes with the platform default charset and puts the newest data on top. scrollTo(0, 0)
	// keeps the view at that top line.
	rTextView.setText(new String(data) + "\n" + rTextView.getText().toString());
	rTextView.scrollTo(0, 0);
    }

    /**
     * Hides both optional sections whatever the build, so only the log and control buttons stay
     * visible.
     */
    public void CheckBuildOption() {

	View layoutCommandLineNeyo = findViewById(R.id.layoutCommandLineNeyo);
	layoutCommandLineNeyo.setVisibility(View.GONE);

	View layoutCommandLineWifiSetting = findViewById(R.id.layoutCommandLineWifiSetting);
	layoutCommandLineWifiSetting.setVisibility(View.GONE);

    }

    /**
     * Calls Close on the service rather than its Disconnect, and does nothing when no service is
     * bound.
     */
    public void BLEDisconnect() {
	if (mBluetoothLeService != null) {
	    mBluetoothLeService.Close();
	}
    }

    public void GoBack() {
	// Closes the connection before finishing, so leaving through this button also ends the link.
	BLEDisconnect();

	finish();

    }

    public void SendWifiSetting() {

    }

    public void RecordSend(String strdata) {
	// Same newest-first prepend as the received log, applied to the sent log.
	sTextView.setText(strdata + "\n" + sTextView.getText().toString());
	sTextView.scrollTo(0, 0);
    }

    void SendUrineState(int mode) {
	// Prints the mode to standard output only.
	System.out.println("============= idx " + mode);
    }

    void Connect() {
	// The label and toast are shown before binding starts; the connected state comes later from
	// the broadcasts.
	updateConnectionState("Connection Init.", Color.rgb(255, 140, 0));
	Toast.makeText(getApplicationContext(), "Start Bluetooth Connect", Toast.LENGTH_SHORT).show();
	// When a service is already held, the connection is asked for directly; otherwise the
	// binding's onServiceConnected issues it.
	if (mBluetoothLeService == null) {
	    final Intent gattServiceIntent = new Intent(ctx, BluetoothLeService2.class);
	    ctx.getApplicationContext().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	} else {
	    mBluetoothLeService.Connect(mDeviceAddress);
	}
    }

    void Disconnect() {
	// Shows a toast and puts the start button back to its stopped look; the link and any pending
	// keep-alive post are left as they are.
	Toast.makeText(getApplicationContext(), "Start Bluetooth Disconnect", Toast.LENGTH_SHORT).show();

	mStartButton.setTag("0");
	mStartButton.setText(R.string.start);
	mStartButton.setBackgroundResource(R.drawable.xml_send_start);
    }

}
