/*
 * Shows a control screen for one of four BLE devices, chosen by index 0 to 3, and keeps one
 * BTManager connection to it. onCreate wires the views, restores the saved index and connects by
 * the matching name. Holding the up or down image starts a loop on hWorkMateActivity that sends a
 * short command every 100 ms and steps a local 0 to 20 counter, which setStateImage turns into one
 * of ten level images. The touch listeners and the handler share the bActionUp/bActionDown flags,
 * which keep the two directions from running together and end each loop on release.
 */
package com.welvirex.tool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlero.ble.BTListener;
import com.ixlero.ble.BTManager;
import com.ixlero.ble.EnumBTState;

/**
 * Screen for driving one of four devices, named "Welvirex_0" to "Welvirex_3", over BLE. Holding the up
 * or down button sends a repeated command and steps a level indicator.
 */
public class WorkMateActivity extends AppCompatActivity {

    RelativeLayout layout_back;
    ImageView iv_info, iv_logo;
    ImageView iv_bt, iv_up, iv_down;
    ImageView iv_state;
    ImageView iv_change;

    TextView tv_state;

    /**
     * Set in onCreate and used by every listener and by the handler; its getEnumBTState decides
     * whether a command may be sent.
     */
    BTManager btManager;

    /**
     * Message codes for hWorkMateActivity, one per direction; they are also used to cancel pending
     * repeats.
     */
    final int DEF_ACTION_UP = 1001;
    final int DEF_ACTION_DOWN = 1002;

    /**
     * True only while the matching button is pressed; the handler re-posts only while its flag is
     * set, and each touch listener refuses to start while the other flag is set.
     */
    boolean bActionUp = false;
    boolean bActionDown = false;

    String name = "Welvirex_0";
    /**
     * Local level counter kept in 0..20, stepped once per sent command; it is not read from the
     * device.
     */
    int state = 0;

    /**
     * Index of the chosen device, 0 to 3, stored in preferences and passed back to the picker so
     * it can show the current choice.
     */
    int sel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_mate);

        btManager = BTManager.getInstance(this, new Handler());
        btManager.setBtListener(new BTListener() {
            @Override
            public void onBTState(EnumBTState state) {
                // Views may only be changed on the main thread, so the icon update is posted there
                // whatever thread the callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both connected states count as linked, matching the checks in the touch
                        // listeners and the handler; any other state shows the default icon.
                        if (state == EnumBTState.service_connected || state == EnumBTState.services_discovered) {
                            iv_bt.setBackgroundResource(R.drawable.bluetooth_connected);
                        } else {
                            iv_bt.setBackgroundResource(R.drawable.bluetooth_default);
                        }
                    }
                });
            }

            @Override
            public void onReceive(byte[] receiveData) {

            }

            @Override
            public void onChanged(byte[] receiveData) {

            }

            @Override
            public void setBleMtu(int mtu) {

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
                BottomSheet2 bs2 = new BottomSheet2();
                bs2.show(getSupportFragmentManager(), bs2.getTag());
            }
        });

        iv_bt = findViewById(R.id.iv_bt);

        iv_change = findViewById(R.id.iv_change);
        iv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomBT bs2 = new BottomBT();
                bs2.setBtSelListener(new BTSelListener() {
                    @Override
                    public void setSelect(int pos) {
                        // The new index is saved before reconnecting, so the next onCreate
                        // restores it. A pos outside 0..3 leaves name unchanged, and the old
                        // device is reconnected.
                        sel = pos;
                        Sharedpreference.setSharedPrefWALKMATER(WorkMateActivity.this, pos);
                        // The current link is dropped first so only the newly named device is
                        // connected.
                        btManager.disconnect();
                        if (pos == 0) {
                            name = "Welvirex_0";
                            iv_change.setBackgroundResource(R.drawable.button_001);
                        } else if (pos == 1) {
                            name = "Welvirex_1";
                            iv_change.setBackgroundResource(R.drawable.button_002);
                        } else if (pos == 2) {
                            name = "Welvirex_2";
                            iv_change.setBackgroundResource(R.drawable.button_003);
                        } else if (pos == 3) {
                            name = "Welvirex_3";
                            iv_change.setBackgroundResource(R.drawable.button_004);
                        }
                        btManager.connect(name, false);
                    }
                });
                bs2.show(getSupportFragmentManager(), bs2.getTag());
                bs2.setPos(sel);
            }
        });

        iv_up = findViewById(R.id.iv_up);
        iv_up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true for every event consumes the gesture, so the matching ACTION_UP
                // or ACTION_CANCEL reaches this listener and stops the loop.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // While down is held, a press on up is ignored entirely, and bActionUp stays
                    // false.
                    if (bActionDown) {
                        return true;
                    }

                    // The flag is set even when not connected, but then nothing is queued, so
                    // release only clears it again.
                    bActionUp = true;
                    if ( (btManager.getEnumBTState() == EnumBTState.services_discovered) || (btManager.getEnumBTState() == EnumBTState.service_connected)) {
                        // Pending messages of both codes are cleared before the first send, so a
                        // single loop runs and it starts at once.
                        hWorkMateActivity.removeMessages(DEF_ACTION_DOWN);
                        hWorkMateActivity.removeMessages(DEF_ACTION_UP);
                        hWorkMateActivity.sendEmptyMessage(DEF_ACTION_UP);

                        iv_up.setBackgroundResource(R.drawable.wc_008_press);
                        tv_state.setText("펼침");
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Clearing the flag and removing the queued message both stop the repeat;
                    // either alone could let one more tick through.
                    bActionUp = false;
                    hWorkMateActivity.removeMessages(DEF_ACTION_UP);

                    iv_up.setBackgroundResource(R.drawable.wc_008);
                }
                return true;
            }
        });

        iv_down = findViewById(R.id.iv_down);
        iv_down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Mirror of the up button: a held up press blocks down, and the state text and
                    // pressed image change only when connected.
                    if (bActionUp) {
                        return true;
                    }

                    bActionDown = true;

                    if ( (btManager.getEnumBTState() == EnumBTState.services_discovered) || (btManager.getEnumBTState() == EnumBTState.service_connected)) {
                        hWorkMateActivity.removeMessages(DEF_ACTION_UP);
                        hWorkMateActivity.removeMessages(DEF_ACTION_DOWN);
                        hWorkMateActivity.sendEmptyMessage(DEF_ACTION_DOWN);

                        iv_down.setBackgroundResource(R.drawable.wc_007_press);
                        tv_state.setText("접힘");
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    bActionDown = false;
                    hWorkMateActivity.removeMessages(DEF_ACTION_DOWN);

                    iv_down.setBackgroundResource(R.drawable.wc_007);
                }
                return true;
            }
        });

        iv_state = findViewById(R.id.iv_state);
        tv_state = findViewById(R.id.tv_state);

        iv_logo = findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.toolvendor.example";
                // ACTION_VIEW hands the fixed address to whatever app on the device handles web
                // links.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        // The saved selection is restored before the first connect. An unknown value keeps the
        // default "Welvirex_0".
        sel = Sharedpreference.getSharedPrefWALKMATE(this);
        if (sel == 0) {
            name = "Welvirex_0";
            iv_change.setBackgroundResource(R.drawable.button_001);
        } else if (sel == 1) {
            name = "Welvirex_1";
            iv_change.setBackgroundResource(R.drawable.button_002);
        } else if (sel == 2) {
            name = "Welvirex_2";
            iv_change.setBackgroundResource(R.drawable.button_003);
        } else if (sel == 3) {
            name = "Welvirex_3";
            iv_change.setBackgroundResource(R.drawable.button_004);
        }
        btManager.connect(name, false);
    }

    // Sends the up/down command and re-posts itself every 100 ms while the button is held
    Handler hWorkMateActivity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DEF_ACTION_UP) {
                Log.d("DEV3", "ActivityMain_handleMessage: " + "245 DEF_ACTION_UP");

                // Dropping any queued message of the other code keeps one direction active at a
                // time.
                hWorkMateActivity.removeMessages(DEF_ACTION_DOWN);
                if (btManager.getEnumBTState() == EnumBTState.service_connected || btManager.getEnumBTState() == EnumBTState.services_discovered) {
                    btManager.sendData2("*U#".getBytes());

                    // The next tick is queued only while the button is still held; when the link
                    // is down nothing is re-posted, so the loop ends after one toast.
                    if (bActionUp) {
                        hWorkMateActivity.sendEmptyMessageDelayed(DEF_ACTION_UP, 100);
                    }

                    // Up wraps at the top: from 19 the counter becomes 20, which matches no range
                    // in setStateImage, so the image stays at w10; the next tick sets 0 and shows
                    // w1.
                    if (state < 20) {
                        state++;
                        setStateImage(state);
                    } else {
                        state = 0;
                        setStateImage(state);
                    }
                } else {
                    Toast.makeText(WorkMateActivity.this, "연결되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == DEF_ACTION_DOWN) {
                Log.d("DEV3", "ActivityMain_handleMessage: " + "250 DEF_ACTION_DOWN");

                hWorkMateActivity.removeMessages(DEF_ACTION_UP);
                if (btManager.getEnumBTState() == EnumBTState.service_connected || btManager.getEnumBTState() == EnumBTState.services_discovered) {
                    btManager.sendData2("*D#".getBytes());

                    if (bActionDown) {
                        hWorkMateActivity.sendEmptyMessageDelayed(DEF_ACTION_DOWN, 100);
                    }

                    // Down wraps at the bottom: from 0 the counter jumps to 20, which leaves the
                    // image unchanged, and the next tick gives 19 and shows w10.
                    if (state > 0) {
                        state--;
                        setStateImage(state);
                    } else {
                        state = 20;
                        setStateImage(state);
                    }
                } else {
                    Toast.makeText(WorkMateActivity.this, "연결되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Maps the counter to ten images in steps of two: 0 and 1 give w1, 7 gives w4, 18 and 19 give
     * w10. Values below 0 or from 20 up match no branch and leave the current image in place.
     */
    public void setStateImage(int state) {
        Log.e("setState", state + "image");

        if (state >= 0 && state < 2) {
            iv_state.setBackgroundResource(R.drawable.w1);
            Log.e("setState", state + "imagew1");
        } else if (state >= 2 && state < 4) {
            iv_state.setBackgroundResource(R.drawable.w2);
            Log.e("setState", state + "imagew2");
        } else if (state >= 4 && state < 6) {
            iv_state.setBackgroundResource(R.drawable.w3);
            Log.e("setState", state + "imagew3");
        } else if (state >= 6 && state < 8) {
            iv_state.setBackgroundResource(R.drawable.w4);
            Log.e("setState", state + "imagew4");
        } else if (state >= 8 && state < 10) {
            iv_state.setBackgroundResource(R.drawable.w5);
            Log.e("setState", state + "imagew5");
        } else if (state >= 10 && state < 12) {
            iv_state.setBackgroundResource(R.drawable.w6);
            Log.e("setState", state + "imagew6");
        } else if (state >= 12 && state < 14) {
            iv_state.setBackgroundResource(R.drawable.w7);
            Log.e("setState", state + "imagew7");
        } else if (state >= 14 && state < 16) {
            iv_state.setBackgroundResource(R.drawable.w8);
            Log.e("setState", state + "imagew8");
        } else if (state >= 16 && state < 18) {
            iv_state.setBackgroundResource(R.drawable.w9);
            Log.e("setState", state + "imagew9");
        } else if (state >= 18 && state < 20) {
            iv_state.setBackgroundResource(R.drawable.w10);
            Log.e("setState", state + "imagew10");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (btManager != null) {
            // Hands cleanup of the connection to the manager before the screen goes away.
            btManager.exit();
        }

        if (hWorkMateActivity != null) {
            // Queued ticks are removed so no command is sent and no view is changed after the
            // activity is destroyed.
            hWorkMateActivity.removeMessages(DEF_ACTION_DOWN);
            hWorkMateActivity.removeMessages(DEF_ACTION_UP);
        }

        // Flags are reset so a message already being handled cannot queue another repeat.
        bActionUp = false;
        bActionDown = false;
    }
}
