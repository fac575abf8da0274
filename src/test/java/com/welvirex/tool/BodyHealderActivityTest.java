/*
 * Robolectric tests of the two-device screen. Two simulated peripherals exist, and the screen
 * connects to the one whose slot index is saved in shared preferences. The tests cover the saved
 * slot with its 50 ms hold repeat, a link lost mid-hold, a system-cancelled touch, the slot sheet
 * across recreation, and switching slots, opening the info sheet and going back.
 */
package com.welvirex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixlero.ble.BTManager;
import com.welvirex.stubs.Phone;
import com.welvirex.stubs.WelvirexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BodyHealderActivityTest {
    WelvirexDevice[] devices;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        // Index 0 and 1 match the slot numbers that the screen saves and reads.
        devices = new WelvirexDevice[] {new WelvirexDevice("Welvirex_0", "C4:4F:33:00:00:10"),
                new WelvirexDevice("Welvirex_1", "C4:4F:33:00:00:11")};
    }

    /**
     * Launches the screen and gives it 500 ms, in which the tests expect the saved slot's device
     * to be connected.
     */
    BodyHealderActivity open() {
        BodyHealderActivity bodyHealder = Phone.launch(BodyHealderActivity.class).get();
        Phone.run(500);
        return bodyHealder;
    }

    @Test
    public void itConnectsToTheSlotSavedUnderBodyHealderAndHoldingDownWritesEvery50ms() {
        // Slot 1 is saved before launch, so the second device must be the one connected.
        Sharedpreference.setSharedPrefBODYHELDER(RuntimeEnvironment.getApplication(), 1);
        BodyHealderActivity bodyHealder = open();
        assertEquals(R.drawable.bluetooth_connected, UI.shown(bodyHealder.iv_bt));
        assertEquals(devices[1].address, BTManager.getInstance().getDeviceAddress());

        // With a 50 ms repeat, holding for 180 ms gives writes at 0, 50, 100 and 150 ms, so four,
        // with no carriage return on this screen.
        UI.touch(bodyHealder.iv_down, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.bc_007_press, UI.shown(bodyHealder.iv_down));
        Phone.run(180);
        UI.touch(bodyHealder.iv_down, MotionEvent.ACTION_UP);
        Phone.run(500);
        assertEquals(Collections.nCopies(4, "*D#"), devices[1].received());
        assertEquals(2, bodyHealder.state);
        assertEquals(R.drawable.body02, UI.shown(bodyHealder.iv_state));
        assertEquals(R.drawable.bc_007, UI.shown(bodyHealder.iv_down));
    }

    @Test
    public void aLinkLostWhileHoldingStopsTheRepeatWithAToast() {
        // No slot is saved, and the first device is the one expected to receive.
        BodyHealderActivity bodyHealder = open();
        UI.touch(bodyHealder.iv_up, MotionEvent.ACTION_DOWN);
        // Writes at 0, 50 and 100 ms are made before the drop; the next one fails, shows the
        // not-connected toast and ends the repeat, so the count stays at three.
        Phone.run(120);
        devices[0].drop();
        Phone.run(500);
        assertEquals("연결되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.nCopies(3, "*U#"), devices[0].received());
    }

    @Test
    public void aTouchCancelledBySystemStopsTheRepeatAndFreesTheOtherButton() {
        BodyHealderActivity bodyHealder = open();
        UI.cancelled(bodyHealder.iv_up, 70);
        UI.cancelled(bodyHealder.iv_down, 20);
        Phone.run(500);
        // Two up writes and one down write are expected at the 50 ms repeat, and both buttons
        // return to their normal images.
        assertEquals(List.of("*U#", "*U#", "*D#"), devices[0].received());
        assertEquals(R.drawable.bc_006, UI.shown(bodyHealder.iv_up));
        assertEquals(R.drawable.bc_007, UI.shown(bodyHealder.iv_down));
    }

    @Test
    public void theSlotSheetIsClosedWhenTheScreenIsRecreated() {
        ActivityController<BodyHealderActivity> controller = Phone.launch(BodyHealderActivity.class);
        Phone.run(500);
        controller.get().iv_change.performClick();
        Phone.run(0);
        // The sheet opened before recreate must not come back on the new screen.
        BodyHealderActivity bodyHealder = controller.recreate().get();
        Phone.run(500);
        assertNull(UI.sheet(bodyHealder.getSupportFragmentManager(), BottomBT2.class));
    }

    @Test
    public void theTwoSlotSheetSwitchesDevicesAndInfoAndBackWork() {
        BodyHealderActivity bodyHealder = open();
        bodyHealder.iv_change.performClick();
        Phone.run(0);
        BottomBT2 sheet = UI.sheet(bodyHealder.getSupportFragmentManager(), BottomBT2.class);
        // Slot 0 is saved, so its button in the sheet shows button_001.
        assertEquals(R.drawable.button_001, UI.shown(sheet.iv_bt0));
        // The help sheet opens as a child of the slot sheet, not of the screen.
        sheet.iv_1.performClick();
        Phone.run(0);
        assertNotNull(UI.sheet(sheet.getChildFragmentManager(), BottomBTHelp2.class));

        // Choosing slot 1 closes the sheet, saves 1, shows button_002 on the change button and
        // connects the second device.
        sheet.iv_bt1.performClick();
        Phone.run(500);
        assertNull(UI.sheet(bodyHealder.getSupportFragmentManager(), BottomBT2.class));
        assertEquals(1, Sharedpreference.getSharedPrefBODYHELDER(bodyHealder));
        assertEquals(R.drawable.button_002, UI.shown(bodyHealder.iv_change));
        assertEquals(devices[1].address, BTManager.getInstance().getDeviceAddress());

        bodyHealder.iv_info.performClick();
        Phone.run(0);
        assertNotNull(UI.sheet(bodyHealder.getSupportFragmentManager(), BottomSheet.class));
        // The back area finishes the screen.
        bodyHealder.layout_back.performClick();
        assertTrue(bodyHealder.isFinishing());
    }
}
