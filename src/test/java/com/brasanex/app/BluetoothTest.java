/*
 * Drives BTMusicLight's Bluetooth handling with broadcasts sent through the activity. It reads the
 * outcome from the device manager, Robolectric's adapter shadow, and the started or broadcast
 * intents. Each test prepares the adapter, bonded devices and A2DP proxy through Host before
 * launching. The checks cover SPP coming up behind a connected lamp, the enable request while the
 * radio is off, A2DP being closed after a failed SPP connect, and which found devices enter the
 * list.
 */
package com.brasanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.brasanex.Host;
import com.brasanex.Lamp;
import com.brasanex.app.fragment.FragmentFactory;
import com.brasanex.bt.DeviceList;
import com.brasanex.bt.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The Bluetooth side as BTMusicLight joins it: adapter, A2DP, SPP and the device records. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Idling the main looper runs the receivers now, so the caller's asserts see their effects.
     */
    private static void send(BTMusicLight activity, Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void adapterState(BTMusicLight activity, int state) {
        send(activity, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /**
     * The name is set before the broadcast so the receiver already sees it when it handles
     * ACTION_FOUND.
     */
    private static BluetoothDevice found(BTMusicLight activity, String name, String address) {
        BluetoothDevice device = Host.adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        send(activity, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return device;
    }

    @Test
    public void a2dpServiceWithAConnectedLampOpensSppAndUpdatesTheTabs() throws Exception {
        BTMusicLight activity = Host.launchWithLamp().get();
        assertNotNull(Host.lamp(activity).socket);
        // Ten pauses, about 200 ms of sleep plus looper runs, let the tab update that follows the
        // SPP link reach FragmentFactory.lastState. NavigationTest sees state 1 with the effect
        // tab present.
        for (int i = 0; i < 10; i++) {
            Lamp.pause();
        }
        assertEquals(1, FragmentFactory.lastState);
    }

    @Test
    public void bluetoothOffAsksOnceToEnableAndOnLoadsTheBondedDevices() {
        BluetoothDevice lamp = Host.device("BLUEAUDIO-1", Host.LAMP_ADDRESS);
        shadowOf(Host.adapter()).setBondedDevices(Collections.singleton(lamp));
        Host.a2dp();
        shadowOf(Host.adapter()).setEnabled(false);
        ActivityController<BTMusicLight> controller = Host.launch();
        BTMusicLight activity = controller.get();
        // With the radio off at launch, the activity asks for it with ACTION_REQUEST_ENABLE.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A pause and resume must not ask a second time, and the bonded lamp stays unloaded while
        // the radio is off.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(activity.getDeviceManager().getDevices().findByDevice(lamp));

        shadowOf(Host.adapter()).setEnabled(true);
        // STATE_ON loads the bonded devices, so the lamp now has a record; the STATE_OFF that
        // follows brings a new enable request.
        adapterState(activity, BluetoothAdapter.STATE_ON);
        assertNotNull(activity.getDeviceManager().getDevices().findByDevice(lamp));
        shadowOf(Host.adapter()).setEnabled(false);
        adapterState(activity, BluetoothAdapter.STATE_OFF);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedSppConnectClosesA2dp() {
        BluetoothDevice lamp = Host.device("BLUEAUDIO-1", Host.LAMP_ADDRESS);
        Host.a2dp();
        BTMusicLight activity = Host.launch().get();
        DeviceManager manager = activity.getDeviceManager();
        // With the radio off, the lamp's RFCOMM sockets cannot be made, so the SPP connect fails.
        shadowOf(Host.adapter()).setEnabled(false);
        send(activity, new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, lamp)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // The A2DP broadcast alone makes the lamp the current device, before SPP has failed.
        assertSame(lamp, manager.getCurrentDevice().getDevice());
        // Up to 250 pauses, roughly five seconds, wait for the background connect to fail and the
        // A2DP proxy to be closed.
        for (int i = 0; i < 250 && shadowOf(Host.adapter()).hasActiveProfileProxy(BluetoothProfile.A2DP); i++) {
            Lamp.pause();
        }
        // The failure shows as an "action.close.a2dp" broadcast, a released A2DP proxy and a
        // cleared current device.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "action.close.a2dp".equals(intent.getAction())));
        assertFalse(shadowOf(Host.adapter()).hasActiveProfileProxy(BluetoothProfile.A2DP));
        assertNull(manager.getCurrentDevice());
    }

    @Test
    public void aFoundDeviceJoinsTheListOnlyWithASupportedName() {
        BTMusicLight activity = Host.launch().get();
        // Both devices go through the same ACTION_FOUND path, but only the BLUEAUDIO-7 one gets a
        // record.
        BluetoothDevice lamp = found(activity, "BLUEAUDIO-7", "00:11:22:33:44:66");
        BluetoothDevice speaker = found(activity, "Speaker", "00:11:22:33:44:77");
        DeviceList devices = activity.getDeviceManager().getDevices();
        assertNotNull(devices.findByDevice(lamp));
        assertNull(devices.findByDevice(speaker));
    }
}
