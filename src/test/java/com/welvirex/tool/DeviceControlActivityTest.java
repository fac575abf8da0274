/*
 * Drives DeviceControlActivity under Robolectric against a WelvirexDevice, checking what the
 * screen shows as the link to the device comes up, goes down and carries data. Each test boots the
 * phone afresh and creates one device, then opens the screen with the name and address extras that
 * the scanner passes. open() keeps the controller so a test can walk the activity's lifecycle.
 * Time moves only when a test calls Phone.run or assertNextState, so the connection steps the
 * device answers after a delay appear one at a time and in order.
 */
package com.welvirex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvirex.stubs.Phone;
import com.welvirex.stubs.WelvirexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {
    /**
     * The one device in range; open() hands its name and address to the screen, and the link
     * assertions read its GATT handles.
     */
    WelvirexDevice device;
    ActivityController<DeviceControlActivity> controller;

    @Before
    public void boot() throws Exception {
        // Each test starts from a freshly booted phone, so the BTManager and
        // BluetoothLoiterManager singletons and the service bindings from an earlier test don't
        // carry over.
        Phone.boot();
        device = new WelvirexDevice("Welvirex_0", "C4:4F:33:00:00:10");
    }

    /** Opened as the scanner opens it. */
    DeviceControlActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra(DeviceControlActivity.EXTRAS_DEVICE_NAME, device.name)
                .putExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS, device.address);
        // setup() takes the activity through create, start and resume, so the controller kept here
        // can later be paused, stopped and destroyed.
        controller = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        return controller.get();
    }

    /** Lets time pass until the state shown changes, then checks it. */
    static void assertNextState(DeviceControlActivity control, String text, int color) {
        TextView state = control.findViewById(R.id.connection_state);
        String shown = state.getText().toString();
        // Advances one millisecond at a time until the text differs from what was shown on entry,
        // for at most 1000 steps. If nothing changes within a second, the assertions below fail on
        // the old text. For example, entering on "Connecting", the loop stops at the first
        // millisecond where "Connected" appears.
        for (int ms = 0; ms < 1000 && shown.equals(state.getText().toString()); ms++) Phone.run(1);
        assertEquals(text, state.getText().toString());
        assertEquals(color, state.getCurrentTextColor());
    }

    @Test
    public void itShowsBothAddressesAndTheLinkComingUpAndGoingDown() {
        DeviceControlActivity control = open();
        assertEquals(Phone.ADDRESS, ((TextView) control.findViewById(R.id.smrt_device_address)).getText().toString());
        assertEquals(device.address, ((TextView) control.findViewById(R.id.device_address)).getText().toString());
        // The label passes through Connecting before Connected, so two waits in a row check both
        // the order and the colours: first rgb(255, 140, 0), then blue.
        assertNextState(control, "Connecting", Color.rgb(255, 140, 0));
        assertNextState(control, "Connected", Color.BLUE);
        // While the link is up, only the disconnect item is offered.
        assertTrue(control.menu_disconnect.isVisible());
        assertFalse(control.menu_connect.isVisible());

        // drop() makes the device report the link as lost, which must turn the label red and bring
        // back the connect item.
        device.drop();
        assertNextState(control, "Disconnected", Color.RED);
        assertTrue(control.menu_connect.isVisible());
    }

    @Test
    public void theDisconnectMenuItemDropsTheLink() {
        DeviceControlActivity control = open();
        // 300 ms covers the device's 100 ms connection delay plus its 100 ms delayed service
        // discovery, so the link is up before the item is clicked.
        Phone.run(300);
        ((ViewGroup) control.menu_disconnect.getActionView()).getChildAt(0).performClick();
        assertNextState(control, "Disconnected", Color.RED);
        // The first GATT handle the app opened must be disconnected, showing that the click
        // reached the link and not only the label.
        assertFalse(shadowOf(device.links().get(0)).isConnected());
    }

    @Test
    public void leavingTheScreenLetsGoOfTheService() {
        open();
        Phone.run(300);
        // After the rest of the lifecycle has run, no service binding may be left on the
        // application.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void notificationsShowInTheReceivedLogNewestFirst() {
        DeviceControlActivity control = open();
        Phone.run(300);
        device.notify("A1".getBytes());
        device.notify(new byte[0]);
        device.notify("B2".getBytes());
        // Runs the tasks already due on the main looper without moving time forward, so any screen
        // updates that the notifications posted have been applied.
        Phone.run(0);
        // The empty notification adds no line, and each value goes on top. So A1 followed by B2
        // gives "B2\nA1\n".
        assertEquals("B2\nA1\n", ((TextView) control.findViewById(R.id.rTextView)).getText().toString());
    }

    @Test
    public void startTurnsToStopOnlyWhileConnected() {
        DeviceControlActivity control = open();
        Button start = control.findViewById(R.id.button);
        // Clicked before the link is up, Start stays Start; once the link is up after 300 ms, each
        // click toggles between Stop and Start.
        start.performClick();
        assertEquals("Start", start.getText().toString());
        Phone.run(300);
        start.performClick();
        assertEquals("Stop", start.getText().toString());
        start.performClick();
        assertEquals("Start", start.getText().toString());
    }

    @Test
    public void aRefusedConnectShowsConnectFail() {
        DeviceControlActivity control = open();
        Phone.run(300);
        device.drop();
        // Lets the disconnect be handled so the connect item is showing before the refused
        // attempt.
        Phone.run(0);
        device.refuseNextConnection();
        ((ViewGroup) control.menu_connect.getActionView()).getChildAt(0).performClick();
        // Right after the click, before any time passes, the label shows the initial text. The
        // refusal arrives 100 ms later as a failed state change to disconnected, which turns the
        // label into the retry message.
        assertEquals("Connection Init.", ((TextView) control.findViewById(R.id.connection_state)).getText().toString());
        assertNextState(control, "Connect fail. Retry.", Color.rgb(255, 140, 0));
    }

    @Test
    public void exitFinishesAndTheScanAreaGoesBackToTheScanner() {
        DeviceControlActivity control = open();
        Phone.run(300);
        // button2 finishes the screen without starting another one.
        control.findViewById(R.id.button2).performClick();
        assertTrue(control.isFinishing());

        // A second open() replaces the controller with a new activity for the scan-area check.
        control = open();
        // Tapping the scan area must both start DeviceScanActivity and finish this screen.
        control.findViewById(R.id.layoutScanDiscon).performClick();
        Intent scanner = shadowOf(control).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), scanner.getComponent().getClassName());
        assertTrue(control.isFinishing());
    }
}
