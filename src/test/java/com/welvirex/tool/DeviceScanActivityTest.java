/*
 * Checks DeviceScanActivity when it is started as the launcher starts it, with WelvirexDevice
 * objects advertising every 100 ms to each LE scan the app runs. One test covers the device list
 * and the hand-off to the control screen. The other covers the menu's stop and scan items and the
 * scan ending by itself.
 */
package com.welvirex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.welvirex.stubs.Phone;
import com.welvirex.stubs.WelvirexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    WelvirexDevice device;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        device = new WelvirexDevice("Welvirex_0", "C4:4F:33:00:00:10");
    }

    @Test
    public void fromTheLauncherItListsEachDeviceOnceAndATapOpensTheControlScreen() {
        // A second device with no name advertises an empty name, so the list must show the
        // unknown-device string in its row.
        new WelvirexDevice(null, "C4:4F:33:00:00:12");
        DeviceScanActivity scanner = Phone.launch(DeviceScanActivity.class).get();
        // In one second each device advertises about ten times, so a count of 2 shows that
        // repeated reports from the same device are merged.
        Phone.run(1000);
        ListView list = scanner.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Welvirex_0", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name)).getText().toString());
        assertEquals(scanner.getString(R.string.unknown_device),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.device_name)).getText().toString());

        // Tapping the first row must start the control screen with that device's name and address
        // as extras.
        shadowOf(list).performItemClick(0);
        Intent control = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("Welvirex_0", control.getStringExtra(DeviceControlActivity.EXTRAS_DEVICE_NAME));
        assertEquals(device.address, control.getStringExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS));
    }

    @Test
    public void theMenuStopsAndStartsTheScanWhichEndsByItself() {
        DeviceScanActivity scanner = Phone.launch(DeviceScanActivity.class).get();
        Menu menu = shadowOf(scanner).getOptionsMenu();
        // Right after launch a scan is running, so only the stop item shows.
        assertTrue(menu.findItem(R.id.menu_stop).isVisible());
        assertFalse(menu.findItem(R.id.menu_scan).isVisible());

        shadowOf(scanner).clickMenuItem(R.id.menu_stop);
        Phone.run(0);
        // Stopping removes every LE scan callback the app registered on the adapter.
        assertTrue(shadowOf(Phone.adapter()).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(scanner).getOptionsMenu().findItem(R.id.menu_scan).isVisible());

        shadowOf(scanner).clickMenuItem(R.id.menu_scan);
        Phone.run(0);
        assertFalse(shadowOf(Phone.adapter()).getLeScanCallbacks().isEmpty());
        // Ten seconds later the scan has ended without a click, and the menu offers scan again.
        Phone.run(10000);
        assertTrue(shadowOf(Phone.adapter()).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(scanner).getOptionsMenu().findItem(R.id.menu_scan).isVisible());
    }
}
