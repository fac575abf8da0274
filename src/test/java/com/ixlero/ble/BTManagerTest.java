/*
 * Robolectric tests of BTManager against a simulated peripheral. Before each test the phone stub
 * is booted, a listener that records every state and every received value is registered, and the
 * device is connected by name. The tests check the state sequence of a connection by name, loss of
 * the link, splitting of writes by the negotiated MTU, and delivery of notified and read values to
 * onReceive.
 */
package com.ixlero.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.welvirex.stubs.Phone;
import com.welvirex.stubs.WelvirexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTManagerTest {
    WelvirexDevice device;
    BTManager manager;
    /**
     * Every onBTState in arrival order, so first and last entries can be checked.
     */
    final List<EnumBTState> states = new ArrayList<>();
    /**
     * Decoded as ISO-8859-1, which maps each byte to one char, so lengths and contents compare
     * byte for byte.
     */
    final List<String> received = new ArrayList<>();

    /** Connected by name, as the WorkMate and BodyHealder screens connect. */
    @Before
    public void connect() throws Exception {
        Phone.boot();
        device = new WelvirexDevice("Welvirex_0", "C4:4F:33:00:00:10");
        manager = BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler());
        manager.setBtListener(new BTListener() {
            @Override
            public void onBTState(EnumBTState enumBTState) {
                states.add(enumBTState);
            }

            @Override
            public void onReceive(byte[] buf) {
                received.add(new String(buf, StandardCharsets.ISO_8859_1));
            }

            @Override
            public void onChanged(byte[] buf) {
            }

            @Override
            public void setBleMtu(int mtu) {
            }
        });
        // A name is given instead of an address, which is why scanning is expected as the first
        // state.
        manager.connect("Welvirex_0", false);
        // Each test starts after this run, with the link expected to be fully up.
        Phone.run(500);
    }

    @Test
    public void connectingByNameReachesServiceConnectedAndSendData2Writes() {
        assertEquals(EnumBTState.scanning, states.get(0));
        assertEquals(EnumBTState.service_connected, states.get(states.size() - 1));
        assertEquals(device.address, manager.getDeviceAddress());
        // sendData2 adds nothing: the device receives exactly the three bytes, with no trailing
        // zero.
        assertTrue(manager.sendData2("*U#".getBytes()));
        assertEquals(Arrays.asList("*U#"), device.received());
    }

    @Test
    public void aDroppedLinkIsDisconnected() {
        device.drop();
        assertEquals(EnumBTState.disconnected, manager.getEnumBTState());
        assertFalse(manager.isBtConnected());
        // Once the link is dropped, sendData refuses to write and returns false.
        assertFalse(manager.sendData("*U#".getBytes()));
    }

    @Test
    public void sendDataSplitsTheBufferAndItsZeroIntoWritesOfTheMtu() {
        // 45 bytes plus the zero that sendData appends make 46, so at the 20-byte default they go
        // out as 20, 20 and 6.
        byte[] buf = new byte[45];
        Arrays.fill(buf, (byte) 'a');
        assertTrue(manager.sendData(buf));
        // The MTU request needs run time before the device's answer reaches the manager.
        manager.setMtu();
        Phone.run(600);
        // 500 bytes plus their zero make 501; at 243 a write that is 243 + 243 + 15.
        byte[] large = new byte[500];
        Arrays.fill(large, (byte) 'b');
        assertTrue(manager.sendData(large));

        List<Integer> sizes = new ArrayList<>();
        StringBuilder all = new StringBuilder();
        for (String value : device.received()) {
            sizes.add(value.length());
            all.append(value);
        }
        // 20 bytes a write until the device reports the MTU of 246 asked for, then 243
        assertEquals(Arrays.asList(20, 20, 6, 243, 243, 15), sizes);
        // The joined writes must equal both buffers in order, each followed by exactly one zero
        // byte.
        assertArrayEquals((new String(buf) + "\0" + new String(large) + "\0").getBytes(StandardCharsets.ISO_8859_1),
                all.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void aNotificationReachesTheListenersOnReceive() {
        device.notify("OK".getBytes());
        // The notified value arrives as one onReceive call.
        assertEquals(Arrays.asList("OK"), received);
    }

    @Test
    public void readDataReadsTheValueThatReachesOnReceive() {
        device.notify("OK".getBytes());
        // The read returns the value last notified, so OK reaches onReceive a second time.
        manager.readData();
        assertEquals(Arrays.asList("OK", "OK"), received);
    }
}
