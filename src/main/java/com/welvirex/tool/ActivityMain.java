/*
 * Main control screen. It registers its handler with the application, so Bluetooth connect,
 * disconnect, address and data messages arrive here. Holding the up or down button sends "*U#" or
 * "*D#" to the device over and over. On press, a touch listener posts a handler message; each
 * handler tick sends one command and posts itself again after 100 ms while the button's flag stays
 * set. Release clears the flag and removes the pending tick. If the device is not connected when a
 * tick runs, the tick opens the disconnect-and-scan flow instead and resets the button image. The
 * status label and scan button follow the application's bBTConnected flag, and the web view shows
 * a picture for each button state.
 */
package com.welvirex.tool;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.common.MyApplication;

public class ActivityMain extends ListActivity implements View.OnClickListener{

    /**
     * Codes that come in through the application's handler; DEF_BT_MAC makes the screen show
     * app.btAddress.
     */
    public static final int DEF_BT_CONNECT  = 19042201;
    public static final int DEF_BT_DISCONNECT = 19042202;
    public static final int DEF_BT_MAC  = 19042203;
    public static final int DEF_BT_DATA  = 190417;
    private static final int REQUEST = 112;


    MyApplication app;
    Context ctx ;

    LinearLayout layoutScanDiscon, layoutActionUp, layoutActionDown, layoutBTScan, layoutBTData;
    ProgressBar progressBarBT;
    TextView tvBtState, selectedBT;
    ImageButton ivBtConnect;
    WebView webView;



    /**
     * Local repeat-loop codes that share hActivityMain with the Bluetooth codes, so their values
     * must not match any of those.
     */
    final int DEF_ACTION_UP = 1001;
    final int DEF_ACTION_DOWN = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ctx = this;
        app = (MyApplication) getApplicationContext();
        // From now on the application's Send* calls reach this screen; onDestroy undoes this only
        // if no newer screen has replaced it.
        app.TopUiHandler(hActivityMain);

        // Bluetooth LE is required; otherwise show a message and close.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }


        webView = findViewById(R.id.webView);

        layoutScanDiscon = findViewById(R.id.layoutScanDiscon);
        layoutScanDiscon.setOnClickListener(this);

       progressBarBT = findViewById(R.id.progressBarBT);
       progressBarBT.setVisibility(View.GONE);
       tvBtState = findViewById(R.id.tvBtState);
       selectedBT = findViewById(R.id.selectedBT);

        ivBtConnect = findViewById(R.id.ivBtConnect);
        ivBtConnect.setOnClickListener(this);

        layoutActionUp = findViewById(R.id.layoutActionUp);
        // ACTION_DOWN starts the repeat loop and ACTION_UP (or ACTION_CANCEL, when the system takes
        // the touch) stops it. Returning true for every event is what keeps the later ACTION_UP
        // coming to this listener.
        layoutActionUp.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN ) {
                    bActionUp = true;
                    // Without this check a second press could start a second loop and double the
                    // send rate.
                    if(!hActivityMain.hasMessages(DEF_ACTION_UP)) {
                        hActivityMain.sendEmptyMessage(DEF_ACTION_UP);
                    }

                    layoutActionUp.setBackgroundResource(R.mipmap.btn_up_press);
                    LoadWebView("https://thumb.ac-illust.com/ff/ff2415f829b63502d839658243d31622_w.jpeg");

                } else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
                    bActionUp = false;
                    // Removing the pending tick ends the loop at once, and the cleared flag stops
                    // a tick that is already running from posting itself again.
                    if(hActivityMain.hasMessages(DEF_ACTION_UP)) {
                        hActivityMain.removeMessages(DEF_ACTION_UP);
                    }
                    layoutActionUp.setBackgroundResource(R.mipmap.btn_up);
                    LoadWebView("https://thumb.ac-illust.com/c5/c5d60c806247e6eca24c1b6f43972aaa_t.jpeg");
                }
                return true;
            }
        });




        // Same press-and-hold loop as the up button, driven by DEF_ACTION_DOWN and bActionDown.
        layoutActionDown = findViewById(R.id.layoutActionDown);
        layoutActionDown.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN ) {
                    bActionDown = true;

                    if(!hActivityMain.hasMessages(DEF_ACTION_DOWN)) {
                        hActivityMain.sendEmptyMessage(DEF_ACTION_DOWN);
                    }
                    layoutActionDown.setBackgroundResource(R.mipmap.btn_down_press);
                    LoadWebView("https://thumb.ac-illust.com/d0/d066920ebfa0073eac4588163955b5bb_w.jpeg");
                } else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {

                    bActionDown = false;
                    if(hActivityMain.hasMessages(DEF_ACTION_DOWN)) {
                        hActivityMain.removeMessages(DEF_ACTION_DOWN);
                    }
                    layoutActionDown.setBackgroundResource(R.mipmap.btn_down);
                    LoadWebView("https://thumb.ac-illust.com/c5/c5d60c806247e6eca24c1b6f43972aaa_t.jpeg");
                }
                return true;
            }
        });

        layoutBTData = findViewById(R.id.layoutBTData);

        // The first state comes from the shared flag, because the connection can outlive this
        // screen.
        if(app.bBTConnected) Connected();
        else Disconnected();

        LoadWebView("https://thumb.ac-illust.com/c5/c5d60c806247e6eca24c1b6f43972aaa_t.jpeg");
    }



    /**
     * Each flag stays true while its button is held, and the handler posts its next tick only
     * while the flag is set.
     */
    boolean bActionUp = false, bActionDown = false;
    @Override
    public void onClick(View v) {
        if ( v.getId() == layoutScanDiscon.getId() ) { // scan / disconnect button
            DisconAndScan();
        }else if ( v.getId() == ivBtConnect.getId() ) {
            Log.d("DEV3", "ActivityMain_onClick: 492");
        }
    }

    /**
     * Created during construction on the main thread, so it handles messages on the main looper,
     * where touching views is allowed.
     */
    Handler hActivityMain = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( msg.what==DEF_BT_DATA )
            {
                Log.d("DEV3", "DEF_BT_DATA Data "  );

            }else if( msg.what == DEF_BT_CONNECT){
                Log.d("DEV3", "DEF_BT_CONNECT Data "  );
                Connected();

            }else if( msg.what == DEF_BT_DISCONNECT){
                Log.d("DEV3", "DEF_BT_DISCONNECT Data "  );
                Disconnected();
            }else if( msg.what == DEF_BT_MAC){
                selectedBT.setText(app.btAddress);
            }else if (msg.what == DEF_ACTION_UP){
                Log.d("DEV3", "ActivityMain_handleMessage: 245 DEF_ACTION_UP");
                // Example: the button is held for 350 ms. Ticks run at 0, 100, 200 and 300 ms, and
                // release removes the tick due at 400 ms, so four "*U#" commands go out.
                if(app.bBTConnected) {
                    ActionUp();
                    if(bActionUp)
                        hActivityMain.sendEmptyMessageDelayed(DEF_ACTION_UP, 100);
                } else {
                    // While disconnected the tick does not post itself again, so a held press ends
                    // after this tick and the scan flow opens.
                    DisconAndScan();
                    layoutActionUp.setBackgroundResource(R.mipmap.btn_up);
                    LoadWebView("https://thumb.ac-illust.com/c5/c5d60c806247e6eca24c1b6f43972aaa_t.jpeg");
                }
            } else if (msg.what == DEF_ACTION_DOWN){
                Log.d("DEV3", "ActivityMain_handleMessage: 250 DEF_ACTION_DOWN");
                if(app.bBTConnected) {
                    ActionDown();
                    if(bActionDown)
                        hActivityMain.sendEmptyMessageDelayed(DEF_ACTION_DOWN, 100);
                } else {
                    DisconAndScan();
                    layoutActionDown.setBackgroundResource(R.mipmap.btn_down);
                    LoadWebView("https://thumb.ac-illust.com/c5/c5d60c806247e6eca24c1b6f43972aaa_t.jpeg");
                }
            }
            super.handleMessage(msg);
        }
    };

    int logCount = 0;
    private final static boolean DEF_SHOW_DATA_1LINE = true;
    void RecordSend(String str){
        Log.d("DEV3", "DEF_BT_DATA Data " + str);

    }

    void ActionUp(){
        boolean bResult = app.SendData("*U#");
        // The counter runs up to 99 and then wraps (99 + 1 = 100, 100 % 100 = 0, logged as "*U#
        // 00"), which keeps the log tag to two digits.
        logCount++;
        logCount = logCount%100;
        if(bResult) {
            String str = String.format("*U# %02d", logCount);
            RecordSend(str);
        } else RecordSend("Send ActionUp fail");
    }

    void ActionDown(){
        boolean bResult = app.SendData("*D#");
        logCount++;
        logCount = logCount%100;
        if(bResult) {
            String str = String.format("*D# %02d", logCount);
            RecordSend(str);
        } else RecordSend("Send ActionDown fail");
    }

    void Connected(){
        layoutScanDiscon.setBackgroundResource(R.drawable.xml_btn_bt_on);
        tvBtState.setText("블루투스 연결됨");
    }

    void Disconnected(){
        layoutScanDiscon.setBackgroundResource(R.drawable.xml_btn_bt_off);
        tvBtState.setText("블루투스 연결하기");
    }

    /**
     * When connected, a confirmation dialog comes first and only "yes" disconnects and scans; when
     * not connected, the scan screen opens at once.
     */
    void DisconAndScan(){
        if(app.bBTConnected){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("연결 해제후 BT 검색");
            builder.setMessage("연결 해제하고 새로 검색합니다 ");

            builder.setPositiveButton("네", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // app.Disconnect already clears bBTConnected, so Disconnected() here only
                    // updates the views.
                    app.Disconnect();
                    Disconnected();
                    GotoScan();
                }
            });

            builder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            GotoScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application lets go of this screen's handler, unless a newer screen set its own.
        if (app.TopUiHandler() == hActivityMain) app.TopUiHandler(null);
    }

    /**
     * The scan screen opens on top of this one, so this activity and its handler stay alive
     * underneath.
     */
    void GotoScan(){
        Intent it = new Intent(this, DeviceScanActivity.class);
        startActivity(it);
    }

    /**
     * Settings and client are set again on every call; with a plain WebViewClient, pages load
     * inside this view instead of being handed to a browser.
     */
    void LoadWebView(String strUrl){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(  ));
        webView.loadUrl(strUrl);
    }
}
