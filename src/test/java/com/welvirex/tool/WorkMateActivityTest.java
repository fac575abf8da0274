/*
 * Exercises WorkMateActivity with three devices in range, one for each slot the screen can pick.
 * open() launches the screen and waits 500 ms for the connection to the saved slot, which is slot
 * 0 unless a test saves another first. Presses are sent as raw touch events and time moves only
 * through Phone.run, so the tests can count the "*U#" and "*D#" values each device received. They
 * also read the level, its text and the drawables shown. Sheets are looked up in the fragment
 * managers with UI.sheet.
 */
package com.welvirex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.ixlero.ble.BTManager;
import com.welvirex.stubs.Phone;
import com.welvirex.stubs.WelvirexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkMateActivityTest {
    /**
     * Indexed by slot: devices[i] is the device the screen connects to when slot i is chosen.
     */
    WelvirexDevice[] devices;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        devices = new WelvirexDevice[] {new WelvirexDevice("Welvirex_0", "C4:4F:33:00:00:10"),
                new WelvirexDevice("Welvirex_1", "C4:4F:33:00:00:11"), new WelvirexDevice("Welvirex_2", "C4:4F:33:00:00:12")};
    }

    WorkMateActivity open() {
        WorkMateActivity workMate = Phone.launch(WorkMateActivity.class).get();
        // 500 ms covers the device's connection and discovery delays, so the link to the saved
        // slot is up when the test continues.
        Phone.run(500);
        return workMate;
    }

    @Test
    public void itConnectsToTheSlotSavedUnderWalkmater() {
        // Saving slot 1 before launch must make the screen connect to devices[1] and show the
        // second slot's button image.
        Sharedpreference.setSharedPrefWALKMATER(RuntimeEnvironment.getApplication(), 1);
        WorkMateActivity workMate = open();
        assertEquals(R.drawable.bluetooth_connected, UI.shown(workMate.iv_bt));
        assertEquals(R.drawable.button_002, UI.shown(workMate.iv_change));
        assertEquals(devices[1].address, BTManager.getInstance().getDeviceAddress());
    }

    @Test
    public void onAnApi30PhoneItScansConnectsAndSendsWithoutTheApi31Permissions() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection. The finally block restores the real value so later
        // tests in the same class loader don't run as API 30.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // these permissions don't exist before Android 12, so such a phone reports them denied
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
            WorkMateActivity workMate = open();
            assertEquals(R.drawable.bluetooth_connected, UI.shown(workMate.iv_bt));
            tap(workMate.iv_up);
            // A single tap must reach slot 0 as exactly one up command, with no Android 12
            // Bluetooth permissions granted.
            assertEquals(List.of("*U#"), devices[0].received());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void holdingUpWritesEvery100msAndStepsTheLevelUntilReleased() {
        WorkMateActivity workMate = open();
        // The pressed image and the state text change on touch down, before any time passes.
        UI.touch(workMate.iv_up, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.wc_008_press, UI.shown(workMate.iv_up));
        assertEquals("펼침", workMate.tv_state.getText().toString());
        Phone.run(450);
        UI.touch(workMate.iv_up, MotionEvent.ACTION_UP);
        Phone.run(500);
        // Held for 450 ms, the button sends at 0, 100, 200, 300 and 400 ms. That is five writes,
        // and the level steps from 0 to 5. The 500 ms after release show that no more writes
        // follow.
        assertEquals(Collections.nCopies(5, "*U#"), devices[0].received());
        assertEquals(5, workMate.state);
        assertEquals(R.drawable.w3, UI.shown(workMate.iv_state));
        assertEquals(R.drawable.wc_008, UI.shown(workMate.iv_up));
    }

    /** One tap: the button is pressed and let go before its second send. */
    static void tap(View button) {
        UI.touch(button, MotionEvent.ACTION_DOWN);
        // 50 ms is shorter than the 100 ms repeat interval, so only the first send happens.
        Phone.run(50);
        UI.touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void theLevelWrapsFrom0To20AndFrom20To0() {
        WorkMateActivity workMate = open();
        // One step down from 0 wraps to 20, and one step up from 20 wraps back to 0, each sending
        // a single command.
        tap(workMate.iv_down);
        assertEquals(20, workMate.state);
        assertEquals("접힘", workMate.tv_state.getText().toString());
        tap(workMate.iv_up);
        assertEquals(0, workMate.state);
        assertEquals(R.drawable.w1, UI.shown(workMate.iv_state));
        assertEquals(List.of("*D#", "*U#"), devices[0].received());
    }

    @Test
    public void aTouchCancelledBySystemStopsTheRepeatAndFreesTheOtherButton() {
        WorkMateActivity workMate = open();
        // Up, held for 150 ms and then cancelled, sends at 0 and 100 ms. Down, pressed afterwards,
        // must still be accepted and send once within its 50 ms.
        UI.cancelled(workMate.iv_up, 150);
        UI.cancelled(workMate.iv_down, 50);
        // The extra 500 ms shows that neither repeat continues after its cancel, and both buttons
        // return to their normal images.
        Phone.run(500);
        assertEquals(List.of("*U#", "*U#", "*D#"), devices[0].received());
        assertEquals(R.drawable.wc_008, UI.shown(workMate.iv_up));
        assertEquals(R.drawable.wc_007, UI.shown(workMate.iv_down));
    }

    @Test
    public void aSlotPickedInTheSheetIsSavedAndConnected() {
        WorkMateActivity workMate = open();
        workMate.iv_change.performClick();
        Phone.run(0);
        BottomBT sheet = UI.sheet(workMate.getSupportFragmentManager(), BottomBT.class);
        // In the sheet, slot 0, the current slot, shows its selected image, while slot 2 shows the
        // default one.
        assertEquals(R.drawable.button_001, UI.shown(sheet.iv_bt0));
        assertEquals(R.drawable.btn2_default, UI.shown(sheet.iv_bt2));

        // iv_1 opens a help sheet in the slot sheet's child fragment manager, and its close button
        // must remove it again.
        sheet.iv_1.performClick();
        Phone.run(0);
        BottomBTHelp help = UI.sheet(sheet.getChildFragmentManager(), BottomBTHelp.class);
        help.getView().findViewById(R.id.iv_close).performClick();
        Phone.run(0);
        assertNull(UI.sheet(sheet.getChildFragmentManager(), BottomBTHelp.class));

        // Picking slot 2 must close the sheet, save 2, connect to devices[2] and close the link to
        // devices[0].
        sheet.iv_bt2.performClick();
        Phone.run(500);
        assertNull(UI.sheet(workMate.getSupportFragmentManager(), BottomBT.class));
        assertEquals(2, Sharedpreference.getSharedPrefWALKMATE(workMate));
        assertEquals(R.drawable.button_003, UI.shown(workMate.iv_change));
        assertEquals(devices[2].address, BTManager.getInstance().getDeviceAddress());
        assertEquals(R.drawable.bluetooth_connected, UI.shown(workMate.iv_bt));
        // the link to the slot left is closed
        assertTrue(shadowOf(devices[0].links().get(0)).isClosed());
    }

    @Test
    public void theSlotSheetIsClosedWhenTheScreenIsRecreated() {
        ActivityController<WorkMateActivity> controller = Phone.launch(WorkMateActivity.class);
        Phone.run(500);
        controller.get().iv_change.performClick();
        Phone.run(0);
        // recreate() destroys the activity and builds a new one; the slot sheet that was left open
        // must not come back with it.
        WorkMateActivity workMate = controller.recreate().get();
        Phone.run(500);
        assertNull(UI.sheet(workMate.getSupportFragmentManager(), BottomBT.class));
    }

    @Test
    public void infoOpensItsSheetTheLogoTheVendorPageAndBackFinishes() {
        WorkMateActivity workMate = open();
        workMate.iv_info.performClick();
        Phone.run(0);
        BottomSheet2 info = UI.sheet(workMate.getSupportFragmentManager(), BottomSheet2.class);
        assertNotNull(info);
        info.getView().findViewById(R.id.iv_close).performClick();
        Phone.run(0);
        assertNull(UI.sheet(workMate.getSupportFragmentManager(), BottomSheet2.class));

        // The logo starts an ACTION_VIEW intent for the vendor's page. The test inspects the
        // intent without following it.
        workMate.iv_logo.performClick();
        Intent page = shadowOf(workMate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.toolvendor.example", page.getDataString());

        // The back area finishes the screen.
        workMate.layout_back.performClick();
        assertTrue(workMate.isFinishing());
    }
}
