package com.brasanex;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.brasanex.app.BTMusicLight;
import com.brasanex.app.fragment.FragmentFactory;
import com.brasanex.application.R;
import com.brasanex.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Sets the phone up for the app's tests: Robolectric's Bluetooth shadows stand in for the radio,
 * the A2DP profile and the lamp, and BTMusicLight is launched as the program starts it.
 */
public final class Host {

    /**
     * The name given with this address, BLUEAUDIO-1, passes the app's device-name filter, so the
     * lamp is listed.
     */
    public static final String LAMP_ADDRESS = "00:11:22:33:44:55";

    private Host() {
    }

    public static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Bluetooth on, and a bonded device with the given name and address. */
    public static BluetoothDevice device(String name, String address) {
        // Turns the radio on as a side effect; a test wanting it off sets it after calling this.
        shadowOf(adapter()).setEnabled(true);
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    /** The A2DP profile the adapter hands out, with these devices connected. */
    public static BluetoothA2dp a2dp(BluetoothDevice... connected) {
        // BluetoothA2dp has no public constructor, so reflection builds it with the app context
        // and this adapter.
        BluetoothA2dp a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                ClassParameter.from(BluetoothAdapter.class, adapter()));
        for (BluetoothDevice device : connected) {
            shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        }
        // getProfileProxy for A2DP then hands this instance to the app.
        shadowOf(adapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        return a2dp;
    }

    /** Launches BTMusicLight with the app's static settings as a fresh start has them. */
    public static ActivityController<BTMusicLight> launch() {
        // These statics outlive an activity, so each launch resets them; otherwise one test's
        // settings would reach the next.
        FragmentFactory.lastState = -1;
        AppConfig.coolWarmEnabled = false;
        AppConfig.smartBoxMode = false;
        AppConfig.testMode = false;
        // setup drives the activity through create, start, resume and visible, as a real launch
        // does.
        return Robolectric.buildActivity(BTMusicLight.class).setup();
    }

    /** The lamp connected over A2DP and the app launched; returns once the app's SPP link is up. */
    public static ActivityController<BTMusicLight> launchWithLamp() {
        a2dp(device("BLUEAUDIO-1", LAMP_ADDRESS));
        ActivityController<BTMusicLight> controller = launch();
        // Waits for the SPP link before returning, so tests can read frames at once.
        lamp(controller.get());
        return controller;
    }

    /** The lamp's end of the app's SPP link. */
    public static Lamp lamp(BTMusicLight activity) {
        return Lamp.await(activity.getDeviceManager().getCommandManager());
    }

    /** The app's tab bar. */
    public static TabHost tabs(BTMusicLight activity) {
        // Relies on the TabHost being content_layout's first child.
        return (TabHost) ((LinearLayout) activity.findViewById(R.id.content_layout)).getChildAt(0);
    }
}
