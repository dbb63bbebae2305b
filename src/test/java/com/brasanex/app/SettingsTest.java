/*
 * Robolectric tests drive the settings tab of BTMusicLight by tapping entries in its list, which
 * hides the list and shows one sub-screen at a time. They then check what each screen stores in
 * the "wakeup" preferences, what it shows, and which frames reach a simulated lamp. launch() or
 * openTesting() fills the controller, activity and lamp fields, and every helper reads those
 * fields. tap() therefore works only after the settings tab has been made current. Lamp frames are
 * consumed in send order through lamp.next() or lamp.expect(), and lamp.idle() confirms that no
 * further frame arrived.
 */
package com.brasanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brasanex.Host;
import com.brasanex.Lamp;
import com.brasanex.application.R;
import com.brasanex.bt.BtDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;


/** The settings tab: its list to the wake-up, testing and plain setting screens, and their jobs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so the teardown can take the activity through pause, stop and destroy.
     */
    private ActivityController<BTMusicLight> controller;
    private BTMusicLight activity;
    /**
     * Set by launch(); openTesting() leaves it unset, and the ageing test fetches it only after a
     * lamp connects.
     */
    private Lamp lamp;

    /** Launches with the lamp linked and opens the settings tab. */
    private void launch() {
        controller = Host.launchWithLamp();
        activity = controller.get();
        lamp = Host.lamp(activity);
        Host.tabs(activity).setCurrentTabByTag("tag.setting.list");
    }

    /** Ends the wake-up screen's clock and closes the link, so no timer outlives the test. */
    @After
    public void close() {
        // closingTheAppMidTestConnectsNoLamp calls close() itself, so this check stops a second
        // teardown of an activity that is already destroyed.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Clicks the list entry at position entry (view null, position and id both entry), then
     * asserts that the screen with the given tag is showing and the list is hidden. It returns the
     * screen so tests can read its private fields.
     */
    private Fragment tap(int entry, String tag) {
        ((ListView) activity.findViewById(R.id.setting_list)).performItemClick(null, entry, entry);
        // The screen swap triggered by the click is queued on the main looper, and it runs here,
        // before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = activity.getLocalFragmentManager().findFragment(tag);
        assertFalse(screen.isHidden());
        assertTrue(activity.getLocalFragmentManager().findFragment("tag.setting.list").isHidden());
        return screen;
    }

    /**
     * Opens the duration dialog and picks row index from the latest dialog's list; the tests show
     * that index 0 stores 10 and index 3 stores 60 under "time".
     */
    private void chooseDuration(int index) {
        activity.findViewById(R.id.layout_down_time).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.duration_list)).performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers the broadcast that discovery would send, carrying a device built by Host.device
     * with this name and address.
     */
    private void found(String name, String address) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, Host.device(name, address)));
    }

    /** Reads the next frame as the wake-up command with the screen's own clock reading. */
    private void expectWakeUp(Fragment screen, int duration, int wakeHour) throws Exception {
        // The screen's own clock fields are read by reflection, so the expected frame matches what
        // the screen sent whatever the test clock says; the last argument is 30 in every wake-up
        // frame checked here.
        int hour = ReflectionHelpers.getField(screen, "currentHour");
        int minute = ReflectionHelpers.getField(screen, "currentMinute");
        lamp.expect(21, duration, hour, minute, wakeHour, 30);
    }

    /** Launches with no lamp linked and opens the testing screen, with two lamps found. */
    private Fragment openTesting() {
        // Unlike launch(), this enables the shadow adapter and prepares A2DP before launching
        // without a linked lamp, so the testing screen starts with nothing connected.
        shadowOf(Host.adapter()).setEnabled(true);
        Host.a2dp();
        controller = Host.launch();
        activity = controller.get();
        Host.tabs(activity).setCurrentTabByTag("tag.setting.list");
        Fragment screen = tap(5, "tag.testing.view");
        // The first found lamp uses Host.LAMP_ADDRESS, which closingTheAppMidTestConnectsNoLamp
        // later looks up.
        found("BLUEAUDIO-1", Host.LAMP_ADDRESS);
        found("BLUEAUDIO-2", "00:11:22:33:44:77");
        return screen;
    }

    @Test
    public void wakeUpDurationIsSavedShownAndSentWhileTheSwitchIsOn() throws Exception {
        launch();
        tap(2, "tag.wake.up.view");
        SharedPreferences wakeup = activity.getSharedPreferences("wakeup", 0);
        chooseDuration(0);
        assertEquals(10, wakeup.getInt("time", -1));
        assertEquals("Fade-in 10 minutes", ((TextView) activity.findViewById(R.id.text_down_time)).getText().toString());
        // The wake-up switch is still off, so changing the duration sends nothing.
        assertTrue(lamp.idle());

        activity.findViewById(R.id.turn).performClick();
        // Switching on sends a command 21 frame; next() consumes it so that the following expect
        // sees the frame caused by the new duration.
        assertEquals(21, lamp.next().command);
        chooseDuration(3);
        assertEquals(60, wakeup.getInt("time", -1));
        // While the switch is on, a new duration sends a command 20 frame carrying 60 instead of
        // another 21 frame.
        lamp.expect(20, 1, 60, 0, 0, 0);
    }

    @Test
    public void wakeUpSwitchSendsTuning21OnAndOffAndATimeChangeSwitchesItOff() throws Exception {
        launch();
        Fragment screen = tap(2, "tag.wake.up.view");
        CompoundButton turn = activity.findViewById(R.id.turn);
        // Each click toggles the switch: on sends duration 30, off sends duration 0, both with
        // wake hour 7.
        turn.performClick();
        expectWakeUp(screen, 30, 7);
        turn.performClick();
        expectWakeUp(screen, 0, 7);
        turn.performClick();
        expectWakeUp(screen, 30, 7);

        ((TimePicker) activity.findViewById(R.id.wake_up_timepicker)).setHour(8);
        assertFalse(turn.isChecked());
        assertEquals(8, activity.getSharedPreferences("wakeup", 0).getInt("wakeUpHour", -1));
        expectWakeUp(screen, 0, 8);
        assertTrue(lamp.idle());
    }

    @Test
    public void testingListsAFoundSupportedDeviceAndATapConnectsIt() throws Exception {
        launch();
        tap(5, "tag.testing.view");
        found("Headset", "00:11:22:33:44:66");
        found("BLUEAUDIO-2", "00:11:22:33:44:77");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.bond_device_list);
        // Robolectric does no layout pass, so the rows must be built explicitly before getChildAt
        // can return them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        // Each row carries its BtDevice as its tag; row 1 holds the found BLUEAUDIO-2.
        BtDevice device = (BtDevice) row.getTag();
        assertEquals("BLUEAUDIO-2", device.getName());

        // A tap moves the device to STATE_CONNECTING, and its row label gains the "(1)" suffix.
        list.performItemClick(row, 1, 1);
        assertEquals(BluetoothProfile.STATE_CONNECTING, device.getStatus());
        assertEquals("BLUEAUDIO-2(1)", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void ageingTestSendsTheAgeingFramesOnceTheNextLampConnects() throws Exception {
        Fragment screen = openTesting();
        ((CompoundButton) activity.findViewById(R.id.turn_ageing_test)).setChecked(true);
        activity.findViewById(R.id.bt_start_test).performClick();
        // Four seconds let the started test pick the lamp it will connect next, and that lamp is
        // then read from nextDevice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        BtDevice next = ReflectionHelpers.getField(screen, "nextDevice");
        // Reports that this lamp connected over A2DP, as the system broadcast would.
        activity.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, next.getDevice())
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // The link to the newly connected lamp is new, so the simulated lamp is fetched again.
        lamp = Host.lamp(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With ageing on, two identical command 17 frames arrive within the five seconds.
        lamp.expect(17, 4, 50, 255, 0, 0);
        lamp.expect(17, 4, 50, 255, 0, 0);
    }

    @Test
    public void closingTheAppMidTestConnectsNoLamp() throws Exception {
        openTesting();
        activity.findViewById(R.id.bt_start_test).performClick();
        // The activity is destroyed while the test is running; the 40 seconds that follow run
        // every delayed step that is still queued.
        close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        BtDevice first = activity.getDeviceManager().getDevices()
                .findByDevice(Host.adapter().getRemoteDevice(Host.LAMP_ADDRESS));
        // The first found lamp must still be disconnected, showing that no connect step ran after
        // the close.
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, first.getStatus());
    }

    @Test
    public void eachPlainSettingScreenOpensFromTheListAndGoesBack() {
        // The three arrays run in parallel by index; entries 2 and 5 are left out because the
        // wake-up and testing screens are covered above.
        int[] entries = {0, 1, 3, 4, 6};
        String[] tags = {"tag.setting", "tag.setting.sleepmode", "tag.saving.power.view", "tag.setting.sound.tone",
                "tag.specification.view"};
        int[] titles = {R.string.title_setting, R.string.title_sleep_mode, R.string.title_saving_power,
                R.string.title_sound_tone, R.string.title_specification};
        launch();
        for (int i = 0; i < tags.length; i++) {
            Fragment screen = tap(entries[i], tags[i]);
            assertEquals(activity.getString(titles[i]),
                    ((TextView) ReflectionHelpers.getField(screen, "titleView")).getText().toString());
            ((View) ReflectionHelpers.getField(screen, "backButton")).performClick();
            assertTrue(screen.isHidden());
            assertFalse(activity.getLocalFragmentManager().findFragment("tag.setting.list").isHidden());
        }
    }
}
