/*
 * Robolectric tests of the main screen driving a simulated peripheral through MyApplication. They
 * cover launching without BLE, the disconnected start, picking a device in the scanner,
 * press-and-hold repeats of the up and down commands, the confirmation dialog before
 * disconnecting, reconnection after a dropped link, the connect and loss toasts, and a first
 * connection that is refused. Each test boots a fresh phone stub with one device, and pick runs
 * the scanner flow that most tests begin with.
 */
package com.welvirex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.ixlero.ble.BluetoothLoiterManager;
import com.ixlero.common.MyApplication;
import com.welvirex.stubs.Phone;
import com.welvirex.stubs.WelvirexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    WelvirexDevice device;
    MyApplication app;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        device = new WelvirexDevice("Welvirex_0", "C4:4F:33:00:00:10");
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Opens the scanner from the main screen and picks the device there. */
    ActivityMain pick(ActivityMain main) throws Exception {
        // While disconnected, tapping the scan area is expected to start the scanner, which follow
        // returns.
        main.layoutScanDiscon.performClick();
        Activity scanner = Phone.follow(main);
        assertTrue(scanner instanceof DeviceScanActivity);
        // Run time lets scan results fill the list before row 0, the only device, is clicked.
        Phone.run(300);
        shadowOf(((ListActivity) scanner).getListView()).performItemClick(0);
        // The scanner was opened by the main screen, so it takes the branch that connects the
        // device and finishes.
        assertTrue(scanner.isFinishing());
        // Gives the connection started by the scanner time to complete.
        Phone.run(300);
        return main;
    }

    @Test
    public void withoutBluetoothLeItToastsAndFinishes() {
        // With the LE feature turned off, the screen shows ble_not_supported and closes itself.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ActivityMain main = Phone.launch(ActivityMain.class).get();
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void itOpensDisconnectedWithItsImage() {
        ActivityMain main = Phone.launch(ActivityMain.class).get();
        // A fresh launch shows the disconnected label and the off image of the scan area.
        assertEquals("블루투스 연결하기", main.tvBtState.getText().toString());
        assertEquals(R.drawable.xml_btn_bt_off, UI.shown(main.layoutScanDiscon));
        assertNotNull(shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void aDevicePickedInTheScannerIsConnectedAndShown() throws Exception {
        ActivityMain main = pick(Phone.launch(ActivityMain.class).get());
        // The picked address is stored in the application and shown in selectedBT.
        assertEquals(device.address, app.btAddress);
        assertEquals(device.address, main.selectedBT.getText().toString());
        assertEquals("블루투스 연결됨", main.tvBtState.getText().toString());
        assertEquals(R.drawable.xml_btn_bt_on, UI.shown(main.layoutScanDiscon));
    }

    @Test
    public void holdingUpWritesEvery100msUntilReleased() throws Exception {
        ActivityMain main = pick(Phone.launch(ActivityMain.class).get());
        // With a 100 ms repeat, holding for 250 ms gives writes at 0, 100 and 200 ms, so three.
        // The 500 ms after release must add none.
        UI.touch(main.layoutActionUp, MotionEvent.ACTION_DOWN);
        assertEquals(R.mipmap.btn_up_press, UI.shown(main.layoutActionUp));
        Phone.run(250);
        UI.touch(main.layoutActionUp, MotionEvent.ACTION_UP);
        Phone.run(500);
        // Each command from this screen ends in a carriage return.
        assertEquals(Collections.nCopies(3, "*U#\r"), device.received());
        assertEquals(R.mipmap.btn_up, UI.shown(main.layoutActionUp));
    }

    @Test
    public void aTouchCancelledBySystemStopsTheRepeatToo() throws Exception {
        ActivityMain main = pick(Phone.launch(ActivityMain.class).get());
        UI.cancelled(main.layoutActionUp, 150);
        UI.cancelled(main.layoutActionDown, 50);
        Phone.run(500);
        // Two up writes, then one down write, are expected, so the down button still works after
        // the cancelled up repeat.
        assertEquals(List.of("*U#\r", "*U#\r", "*D#\r"), device.received());
        assertEquals(R.mipmap.btn_up, UI.shown(main.layoutActionUp));
        assertEquals(R.mipmap.btn_down, UI.shown(main.layoutActionDown));
    }

    @Test
    public void aPressWhileDisconnectedOpensTheScanner() {
        ActivityMain main = Phone.launch(ActivityMain.class).get();
        // A press while disconnected opens the scanner instead of writing anything.
        UI.touch(main.layoutActionDown, MotionEvent.ACTION_DOWN);
        Phone.run(0);
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(device.received().isEmpty());
    }

    @Test
    public void whileConnectedTheScanAreaAsksBeforeDisconnecting() throws Exception {
        ActivityMain main = pick(Phone.launch(ActivityMain.class).get());
        main.layoutScanDiscon.performClick();
        // Tapping the scan area while connected asks for confirmation first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("연결 해제후 BT 검색", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog: no scanner is started and the link stays up.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.run(0);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(BluetoothLoiterManager.GetInstance().CheckConnectionState(device.address));

        main.layoutScanDiscon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.run(0);
        assertEquals("블루투스 연결하기", main.tvBtState.getText().toString());
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the user let the device go: it is not connected again, and a press opens the scanner
        Phone.run(10000);
        assertFalse(BluetoothLoiterManager.GetInstance().CheckConnectionState(device.address));
        UI.touch(main.layoutActionUp, MotionEvent.ACTION_DOWN);
        Phone.run(0);
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDroppedLinkShowsDisconnectedAndIsConnectedAgain() throws Exception {
        ActivityMain main = pick(Phone.launch(ActivityMain.class).get());
        device.drop();
        // One millisecond after the drop, the label already shows disconnected.
        Phone.run(1);
        assertEquals("블루투스 연결하기", main.tvBtState.getText().toString());
        // After 300 ms more, the link is expected to be up again without any user action.
        Phone.run(300);
        assertEquals("블루투스 연결됨", main.tvBtState.getText().toString());
        // SendData adds the carriage return, which is why the device sees the longer value.
        assertTrue(main.app.SendData("*D#"));
        assertEquals(Collections.singletonList("*D#\r"), device.received());
    }

    @Test
    public void connectingAndLosingTheLinkAlertTheUser() throws Exception {
        pick(Phone.launch(ActivityMain.class).get());
        // Both toast texts are compared exactly, trailing spaces included.
        assertEquals("ConnectComplete BT   ", ShadowToast.getTextOfLatestToast());
        device.drop();
        Phone.run(1);
        assertEquals("ConnectFail  bt ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyNotificationLeavesTheLinkWorking() throws Exception {
        ActivityMain main = pick(Phone.launch(ActivityMain.class).get());
        // A zero-length value is notified, and the link must still accept a write afterwards.
        device.notify(new byte[0]);
        Phone.run(0);
        assertTrue(main.app.SendData("*U#"));
    }

    @Test
    public void aRefusedConnectionIsRetriedThroughItsTimeout() throws Exception {
        // The first connection attempt is refused, and the scanner flow is still expected to end
        // connected.
        device.refuseNextConnection();
        ActivityMain main = pick(Phone.launch(ActivityMain.class).get());
        assertEquals("블루투스 연결됨", main.tvBtState.getText().toString());
        // the refused handle is closed, and the link that came up is announced once
        assertTrue(shadowOf(device.links().get(0)).isClosed());
        // One toast in total: the refused attempt announces nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
