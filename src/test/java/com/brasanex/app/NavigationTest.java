/*
 * Checks how BTMusicLight moves between screens: tab clicks, the camera button and its back
 * button, and the effect screen's child tabs. Each of these hides the current fragment and shows
 * or adds the next one. A hidden screen keeps its fragment instance and view, so going back
 * returns the same object. The tab set is read from the real TabHost's private spec list and
 * checked against FragmentFactory.lastState as the lamp's A2DP and SPP links come and go.
 */
package com.brasanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.brasanex.Host;
import com.brasanex.Lamp;
import com.brasanex.app.fragment.CameraPickFragment;
import com.brasanex.app.fragment.FragmentFactory;
import com.brasanex.app.fragment.MusicFragment;
import com.brasanex.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Screens and navigation: tab bar, router switches, the effect screen's children, tab sets by state. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Fails unless the TabHost is the bar's only child, which the cast relies on.
     */
    private static TabHost tabs(BTMusicLight activity) {
        LinearLayout bar = activity.findViewById(R.id.content_layout);
        assertEquals(1, bar.getChildCount());
        return (TabHost) bar.getChildAt(0);
    }

    /**
     * mTabSpecs is the real TabHost's own list, filled because RealTabHost lets the real TabHost
     * code run.
     */
    private static List<String> tags(BTMusicLight activity) {
        List<String> tags = new ArrayList<>();
        for (TabHost.TabSpec spec : ReflectionHelpers.<List<TabHost.TabSpec>>getField(tabs(activity), "mTabSpecs")) {
            tags.add(spec.getTag());
        }
        return tags;
    }

    private static Fragment screen(BTMusicLight activity, String tag) {
        return activity.getLocalFragmentManager().findFragment(tag);
    }

    private static View view(Fragment screen) {
        return ReflectionHelpers.getField(screen, "view");
    }

    /**
     * A hidden screen must have its fragment hidden and its view GONE, so both are checked.
     */
    private static void assertShown(Fragment shown, Fragment hidden) {
        assertFalse(shown.isHidden());
        assertEquals(View.VISIBLE, view(shown).getVisibility());
        assertTrue(hidden.isHidden());
        assertEquals(View.GONE, view(hidden).getVisibility());
    }

    @Test
    public void tabsSwitchScreensAndAHiddenScreenComesBack() {
        BTMusicLight activity = Host.launch().get();
        TabHost tabs = tabs(activity);
        Fragment control = screen(activity, "tag.control");
        // Tab index 2 is music in the four-tab set present at launch.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        Fragment music = screen(activity, "tag.music");
        assertTrue(music instanceof MusicFragment);
        assertShown(music, control);
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        assertSame(control, screen(activity, "tag.control"));
        assertShown(control, music);
        // Both screens stay in the container, because switching hides control instead of removing
        // it.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.id_content)).getChildCount());
    }

    @Test
    public void controlGoesToTheCameraPickAndBack() {
        BTMusicLight activity = Host.launch().get();
        Fragment control = screen(activity, "tag.control");
        activity.findViewById(R.id.btn_camera).performClick();
        Fragment camera = screen(activity, "tag.camera.pick.color");
        assertTrue(camera instanceof CameraPickFragment);
        // The camera screen is added to the same content container as the tabs' screens.
        assertSame(activity.findViewById(R.id.id_content), view(camera).getParent());
        assertShown(camera, control);
        view(camera).findViewById(R.id.back).performClick();
        assertSame(control, screen(activity, "tag.control"));
        assertShown(control, camera);
    }

    @Test
    public void theEffectScreenSwapsItsChildren() {
        BTMusicLight activity = Host.launch().get();
        tabs(activity).getTabWidget().getChildTabViewAt(1).performClick();
        View effect = view(screen(activity, "tag.effect"));
        ViewGroup children = effect.findViewById(R.id.child_content);
        Fragment flicker = screen(activity, "tag.effect.flicker");
        // Effect child screens go into the effect screen's child_content, not into id_content.
        assertSame(children, view(flicker).getParent());
        assertFalse(flicker.isHidden());
        effect.findViewById(R.id.layout_pulsation).performClick();
        Fragment pulsation = screen(activity, "tag.effect.pulsation");
        assertSame(children, view(pulsation).getParent());
        assertShown(pulsation, flicker);
        effect.findViewById(R.id.layout_flicker).performClick();
        assertSame(flicker, screen(activity, "tag.effect.flicker"));
        assertShown(flicker, pulsation);
    }

    @Test
    public void aLampWithoutSppGetsTheTabsWithoutEffectsUntilSppIsUp() {
        BluetoothDevice lamp = Host.device("BLUEAUDIO-1", Host.LAMP_ADDRESS);
        // The A2DP proxy has no connected devices, so the lamp only joins through the broadcast
        // below.
        Host.a2dp();
        BTMusicLight activity = Host.launch().get();
        assertEquals(4, tags(activity).size());
        activity.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, lamp)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // With A2DP up but SPP not yet connected, lastState is 0 and the tab set has no effect
        // tab.
        assertEquals(0, FragmentFactory.lastState);
        assertEquals(Arrays.asList("tag.control", "tag.music", "tag.setting.list"), tags(activity));
        // Waits for SPP, then up to 100 pauses, about two seconds, for lastState to become 1 and
        // the effect tab to return.
        Lamp.await(activity.getDeviceManager().getCommandManager());
        for (int i = 0; i < 100 && FragmentFactory.lastState != 1; i++) {
            Lamp.pause();
        }
        assertEquals(Arrays.asList("tag.control", "tag.effect", "tag.music", "tag.setting.list"), tags(activity));
        assertFalse(screen(activity, "tag.control").isHidden());

        // The lamp's audio drops and returns while its SPP link stays up: the four tabs come back.
        for (int state : new int[] {BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED}) {
            // Each state is delivered and handled before the next one is sent.
            activity.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, lamp)
                    .putExtra(BluetoothProfile.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // SPP is awaited again after the audio returns, followed by the same wait for lastState 1.
        Lamp.await(activity.getDeviceManager().getCommandManager());
        for (int i = 0; i < 100 && FragmentFactory.lastState != 1; i++) {
            Lamp.pause();
        }
        assertEquals(Arrays.asList("tag.control", "tag.effect", "tag.music", "tag.setting.list"), tags(activity));
    }
}
