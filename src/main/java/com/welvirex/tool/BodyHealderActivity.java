/*
 * Runs a screen that connects to one of four named BLE devices and sends it repeated up or down
 * commands while a button is held, showing the connection state and a 0..10 level as a body image.
 * The slot index is read from preferences in onCreate, mapped to a device name and icon, and
 * connected; the change icon opens BottomBT2, whose selection disconnects, saves the new slot and
 * reconnects. Touch listeners set the held flags and start a message loop in hBodyHealderActivity,
 * which sends a command every 50 ms and moves the level every second command. onDestroy shuts the
 * manager and clears pending messages and flags.
 */
package com.welvirex.tool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlero.ble.BTListener;
import com.ixlero.ble.BTManager;
import com.ixlero.ble.EnumBTState;

/**
 * Screen that drives a device named Welvirex_0 to Welvirex_3 over BLE, with hold-to-repeat up and down
 * buttons and a body image for a 0..10 level.
 */
public class BodyHealderActivity extends AppCompatActivity {

    RelativeLayout layout_back;
    ImageView iv_info,iv_up,iv_down,iv_state,iv_change;
    ImageView iv_bt;

    BTManager btManager;

    /**
     * Message codes for the hold-to-repeat loop in hBodyHealderActivity; each handled message sends one
     * command and, while its flag is set, queues the next.
     */
    final int DEF_ACTION_UP = 1001, DEF_ACTION_DOWN = 1002;
    /**
     * Each flag is true while its button is held. A press is ignored while the other flag is set,
     * so only one direction repeats at a time, and the handler requeues only while its own flag
     * stays true.
     */
    boolean bActionUp = false, bActionDown = false;
    String name = "Welvirex_0";
    /**
     * state is the level drawn by setStateImage, starting at 0; sel is the device slot, saved to
     * preferences and used to pick name.
     */
    int state =0,sel =0;
    /**
     * Counts commands sent in the current hold and is reset on release, so the level moves on the
     * 2nd, 4th, 6th command and so on.
     */
    int n=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bodyhealder);

        btManager = BTManager.getInstance(this,new Handler());
        // Incoming data and MTU changes are ignored here; only connection state changes the
        // screen.
        btManager.setBtListener(new BTListener() {
            @Override
            public void onChanged(byte[] data) {

            }
            @Override
            public void onBTState(final EnumBTState state) {
                // Posted to the UI thread because it changes a view; both service_connected and
                // services_discovered count as connected, every other state shows the default
                // icon.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state == EnumBTState.service_connected || state == EnumBTState.services_discovered)
                            iv_bt.setBackgroundResource(R.drawable.bluetooth_connected);
                        else
                            iv_bt.setBackgroundResource(R.drawable.bluetooth_default);
                    }
                });
            }

            @Override
            public void setBleMtu(int mtu) {

            }

            @Override
            public void onReceive(byte[] data) {

            }
        });

        layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_info = findViewById(R.id.iv_info);
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BottomSheet bottomSheet = new BottomSheet();
                bottomSheet.show(getSupportFragmentManager() , bottomSheet.getTag());
            }
        });
        iv_bt = findViewById(R.id.iv_bt);

        iv_change = findViewById(R.id.iv_change);
        iv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The buttons in BottomBT2 report only slots 0 and 1.
                BottomBT2 bottomBT = new BottomBT2();
                bottomBT.setBtSelListener(new BTSelListener() {
                    @Override
                    public void setSelect(int sel) {

                        BodyHealderActivity.this.sel = sel;
                        Sharedpreference.setSharedPrefBODYHELDER(BodyHealderActivity.this,sel);

                        // Drops the current link before name changes, so the connect call below
                        // switches to the newly chosen device.
                        btManager.disconnect();

                        if(sel ==0)
                        {
                            name = "Welvirex_0";
                            iv_change.setBackgroundResource(R.drawable.button_001);
                        }

                        else if(sel ==1)
                        {
                            name = "Welvirex_1";
                            iv_change.setBackgroundResource(R.drawable.button_002);

                        }

                        else if(sel ==2)
                        {
                            name = "Welvirex_2";
                            iv_change.setBackgroundResource(R.drawable.button_003);

                        }
                        else if(sel ==3)
                        {
                            name = "Welvirex_3";
                            iv_change.setBackgroundResource(R.drawable.button_004);

                        }

                        btManager.connect(name,false);

                    }
                });



                bottomBT.show(getSupportFragmentManager() , bottomBT.getTag());
                // show() commits its fragment transaction later, so this position still reaches
                // the sheet before its onViewCreated draws the highlight.
                bottomBT.setPos(sel);
            }
        });

        iv_up = findViewById(R.id.iv_up);
        iv_up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (bActionDown) {
                        return true;
                    }

                    // The flag is set even when not connected; it then only blocks the down button
                    // until release.
                    bActionUp = true;

                    if (btManager.getEnumBTState() == EnumBTState.service_connected || btManager.getEnumBTState() == EnumBTState.services_discovered) {

                        // Clearing both message kinds first keeps a leftover repeat from either
                        // direction from running beside the new loop.
                        hBodyHealderActivity.removeMessages(DEF_ACTION_DOWN);
                        hBodyHealderActivity.removeMessages(DEF_ACTION_UP);
                        hBodyHealderActivity.sendEmptyMessage(DEF_ACTION_UP);

                        iv_up.setBackgroundResource(R.drawable.bc_006_press);
                    }
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){

                    // n is reset only if this button owned the hold, so releasing it after an
                    // ignored press leaves a running down loop's count alone.
                    if (bActionUp)
                        n = 0;

                    bActionUp = false;

                    // Removing the queued message stops the loop; a message already being handled
                    // sees the cleared flag and does not requeue.
                    hBodyHealderActivity.removeMessages(DEF_ACTION_UP);

                    iv_up.setBackgroundResource(R.drawable.bc_006);
                }
                return true;
            }
        });

        iv_down = findViewById(R.id.iv_down);
        iv_down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (bActionUp) {
                        return true;
                    }

                    bActionDown = true;

                    if (btManager.getEnumBTState() == EnumBTState.service_connected || btManager.getEnumBTState() == EnumBTState.services_discovered){

                        // Same order as the up button: clear both kinds, then start this direction
                        // at once.
                        hBodyHealderActivity.removeMessages(DEF_ACTION_UP);
                        hBodyHealderActivity.removeMessages(DEF_ACTION_DOWN);
                        hBodyHealderActivity.sendEmptyMessage(DEF_ACTION_DOWN);

                        iv_down.setBackgroundResource(R.drawable.bc_007_press);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    if (bActionDown)
                        n = 0;

                    bActionDown = false;

                    hBodyHealderActivity.removeMessages(DEF_ACTION_DOWN);

                    iv_down.setBackgroundResource(R.drawable.bc_007);
                }
                return true;

            }
        });

        iv_state = findViewById(R.id.iv_state);

        // If the saved value is outside 0..3, name keeps its initial value and the change icon
        // keeps its layout background.
        sel = Sharedpreference.getSharedPrefBODYHELDER(this);


        if(sel == 0)
        {
            name = "Welvirex_0";
            iv_change.setBackgroundResource(R.drawable.button_001);
        }

        else if(sel == 1)
        {
            name = "Welvirex_1";
            iv_change.setBackgroundResource(R.drawable.button_002);

        }

        else if(sel == 2)
        {
            name = "Welvirex_2";
            iv_change.setBackgroundResource(R.drawable.button_003);

        }
        else if(sel == 3)
        {
            name = "Welvirex_3";
            iv_change.setBackgroundResource(R.drawable.button_004);

        }

        btManager.connect(name,false);


    }

    /**
     * Both message kinds run the same steps: drop the opposite direction, check the link, send one
     * command, requeue if held, and change the level on every second send.
     */
    Handler hBodyHealderActivity = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == DEF_ACTION_UP) {
                Log.d("DEV3", "ActivityMain_handleMessage: 245 DEF_ACTION_UP");
                hBodyHealderActivity.removeMessages(DEF_ACTION_DOWN);

                // The link is checked on every repeat; if it has dropped, a toast is shown and
                // nothing is requeued, so the loop ends there.
                if (!(btManager.getEnumBTState() == EnumBTState.service_connected||btManager.getEnumBTState() == EnumBTState.services_discovered))
                    Toast.makeText(BodyHealderActivity.this, "연결되어 있지 않습니다.", Toast.LENGTH_SHORT).show();

                else {

                    btManager.sendData2("*U#".getBytes());

                    // repeat while the button is held
                    if(bActionUp) {
                        // 50 ms gives about 20 commands a second, and with the even-count rule
                        // about one level step every 100 ms.
                        hBodyHealderActivity.sendEmptyMessageDelayed(DEF_ACTION_UP, 50);
                    }



                    n++;

                    // Example: a hold starting at state 4 sends four commands, n goes 1 to 4, the
                    // level steps on n=2 and n=4, ending at 2, which shows body02.
                    if(n%2 ==0)
                    {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The up loop lowers the level by one; from 0 it wraps to 10
                                // without calling setStateImage.
                                if (state > 0) {

                                    state = state - 1;

                                    setStateImage(state);
                                }

                                else {
                                    state = 10;
                                }
                            }
                        });


                    }





                }
            } else if (msg.what == DEF_ACTION_DOWN) {
                Log.d("DEV3", "ActivityMain_handleMessage: 250 DEF_ACTION_DOWN");
                hBodyHealderActivity.removeMessages(DEF_ACTION_UP);

                if (!(btManager.getEnumBTState() == EnumBTState.service_connected||btManager.getEnumBTState() == EnumBTState.services_discovered))
                    Toast.makeText(BodyHealderActivity.this, "연결되어 있지 않습니다.", Toast.LENGTH_SHORT).show();

                else {

                    btManager.sendData2("*D#".getBytes());

                    // repeat while the button is held
                    if(bActionDown) {
                        hBodyHealderActivity.sendEmptyMessageDelayed(DEF_ACTION_DOWN, 50);
                    }



                    n++;

                    if(n%2 ==0)
                    {



                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The down loop raises the level by one; from 10 it wraps to 0 and
                                // redraws body01.
                                if (state < 10) {

                                    state = state + 1;

                                    setStateImage(state);
                                }

                                else {
                                    state = 0;

                                    setStateImage(state);

                                }



                            }
                        });


                    }


                }
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Maps the level to one of five images in bands of two: 0-1 body01, 2-3 body02, 4-5 body03,
     * 6-7 body04, 8-9 body05. For example, 5 shows body03. Any other value, including 10, leaves
     * the current image unchanged.
     */
    public void setStateImage(int state) {


        Log.e("setState",state+"image");


        if(state>=0 && state<2)
        {

            iv_state.setBackgroundResource(R.drawable.body01);
            Log.e("setState",state+"imagew1");

        }

        else if(state>=2 && state<4)
        {

            iv_state.setBackgroundResource(R.drawable.body02);
            Log.e("setState",state+"imagew2");

        }

        else if(state>=4 && state<6)
        {

            iv_state.setBackgroundResource(R.drawable.body03);
            Log.e("setState",state+"imagew3");

        }

        else if(state>=6 && state<8)
        {

            iv_state.setBackgroundResource(R.drawable.body04);
            Log.e("setState",state+"imagew4");

        }

        else if(state>=8 && state<10)
        {

            iv_state.setBackgroundResource(R.drawable.body05);
            Log.e("setState",state+"imagew5");

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // exit() is called on the manager obtained in onCreate, ending its connection work along
        // with the screen.
        if(btManager !=null)
            btManager.exit();



        // Pending repeat messages are removed so no command is sent after the activity is gone.
        if(hBodyHealderActivity !=null){
            hBodyHealderActivity.removeMessages(DEF_ACTION_DOWN);
            hBodyHealderActivity.removeMessages(DEF_ACTION_UP);
        }

        bActionUp = false;
        bActionDown = false;

    }
}
