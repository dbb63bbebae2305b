/*
 * Drives the control tab's screens through real clicks, seek bar changes and touch events with the
 * lamp linked. It then decodes what reached the lamp's socket with Lamp.expect, one frame per
 * action and in order. Each test calls start first, because start sets the activity and lamp
 * fields that view and the asserts use. Screens are found by fragment tag, and their views are
 * found through each fragment's own view field. Two tests hand the camera screen its surface
 * callbacks directly: one feeds it a preview frame, and one uses the NoCamera shadow so that
 * opening fails.
 */
package com.brasanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brasanex.Host;
import com.brasanex.Lamp;
import com.brasanex.app.fragment.CameraPickFragment;
import com.brasanex.app.fragment.LocalFragmentManager;
import com.brasanex.application.R;
import com.brasanex.bt.BtDevice;
import com.brasanex.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The control tab's screens (control, lamp, camera pick, device list): what reaches the lamp. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {

    /** A phone whose camera does not open. */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    /**
     * Set by start and read by view and by the test bodies.
     */
    private Lamp lamp;
    private BTMusicLight activity;

    /**
     * Returns the router so tests can switch screens or look one up by tag.
     */
    private LocalFragmentManager start() {
        activity = Host.launchWithLamp().get();
        lamp = Host.lamp(activity);
        return activity.getLocalFragmentManager();
    }

    /** A view of the screen under tag (screens share ids). */
    private <T extends View> T view(String tag, int id) {
        // Searching from the fragment's own root, not the activity, finds this screen's view when
        // several screens share an id.
        View root = ReflectionHelpers.getField(activity.getLocalFragmentManager().findFragment(tag), "view");
        return root.findViewById(id);
    }

    private static int art(View v) {
        // Gives the resource id the background drawable was loaded from, which tells which art a
        // button shows.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void controlSendsWheelButtonSliderAndSwitch() throws Exception {
        start();
        // Lamp.expect also waits until the link's send status is clear, so the next action's frame
        // is not merged with this one.
        this.<SeekBar>view("tag.control", R.id.seekBar).setProgress(50);
        lamp.expect(11, 49, 0, 180, 0, 0);
        View wheel = view("tag.control", R.id.color_picker_view);
        // The radius is half the wheel's shorter side; a zero radius would mean the wheel was
        // never laid out.
        float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f;
        assertTrue(r > 0);
        // The touch falls half a radius right of centre on the horizontal axis, and the down and
        // up pair yields one frame.
        float x = wheel.getWidth() / 2f + r / 2, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        lamp.expect(8, 128, 64, 64, 0, 0);
        // The red button's frame has the same command and first arg as the wheel touch, with zeros
        // after it.
        view("tag.control", R.id.btn_red).performClick();
        lamp.expect(8, 128, 0, 0, 0, 0);
        View power = view("tag.control", R.id.btn_switch);
        power.performClick();
        lamp.expect(14, 1, 0, 0, 0, 0);
        // After one press the power button shows its pressed art.
        assertEquals(R.drawable.third_icon_switch_pressed, art(power));
        // No frame arrived beyond the four expected.
        assertTrue(lamp.idle());
    }

    @Test
    public void coolWarmModeShowsItsRowAndSendsTheCoolWarmCommand() throws Exception {
        start();
        View row = view("tag.control", R.id.third_control_cool_warm_layout);
        // The cool-warm row stays hidden until the flag is set and the broadcast arrives.
        assertEquals(View.GONE, row.getVisibility());
        AppConfig.coolWarmEnabled = true;
        activity.sendBroadcast(new Intent("COOL_WARM_SEEKBAR_VISIBLE_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.getVisibility());
        // The same progress of 50 that gave 49 without cool-warm now gives 127 as the first arg.
        this.<SeekBar>view("tag.control", R.id.seekBar).setProgress(50);
        lamp.expect(11, 127, 0, 180, 0, 0);
        // Moving the cool-warm bar to 55 changes only the first arg, which becomes 200.
        this.<SeekBar>view("tag.control", R.id.adjust_cool_warm_seekBar).setProgress(55);
        lamp.expect(11, 200, 0, 180, 0, 0);
    }

    @Test
    public void listButtonOpensTheDeviceListOverTheCoverAndAPickSelects() throws Exception {
        start();
        View cover = activity.findViewById(R.id.coverView);
        view("tag.control", R.id.btn_show_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The cover view is shown behind the dialog while it is open.
        assertEquals(View.VISIBLE, cover.getVisibility());
        ListView list = dialog.findViewById(R.id.device_list);
        // Only the linked lamp is listed at first; the found BLUEAUDIO-2 adds a second row.
        assertEquals(1, list.getAdapter().getCount());
        BluetoothDevice found = Host.device("BLUEAUDIO-2", "00:11:22:33:44:66");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // populateItems makes the ListView build the row views that findIndexOfItemContainingText
        // searches.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("BLUEAUDIO-2"));
        shadowOf(Looper.getMainLooper()).idle();
        BtDevice second = activity.getDeviceManager().getDevices().findByDevice(found);
        // Picking the second device starts a connect to it, closes the dialog and hides the cover
        // again.
        assertEquals(BluetoothProfile.STATE_CONNECTING, second.getStatus());
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void lampScreenSendsSwitchAndDimmer() throws Exception {
        // The lamp screen's power press sends 0 as the first arg, where the control screen's press
        // sends 1.
        start().switchTo("tag.control.lamp", 1, false);
        View power = view("tag.control.lamp", R.id.light_swtich);
        power.performClick();
        lamp.expect(14, 0, 0, 0, 0, 0);
        assertEquals(R.drawable.second_light_control_switch_on_selector, art(power));
        this.<SeekBar>view("tag.control.lamp", R.id.seekBar).setProgress(75);
        // Progress 75 gives the args 119, 1, 14, and progress 100 gives 255, 1, 104.
        lamp.expect(11, 119, 1, 14, 0, 0);
        this.<SeekBar>view("tag.control.lamp", R.id.seekBar).setProgress(100);
        lamp.expect(11, 255, 1, 104, 0, 0);
    }

    @Test
    public void cameraPickSendsTheFrameCentreColour() throws Exception {
        LocalFragmentManager router = start();
        view("tag.control", R.id.btn_camera).performClick();
        CameraPickFragment screen = (CameraPickFragment) router.findFragment("tag.camera.pick.color");
        SurfaceView surface = view("tag.camera.pick.color", R.id.CameraView);
        // The surface callbacks are called by hand in the order a real surface gives them, with a
        // size of 640 by 480.
        screen.surfaceCreated(surface.getHolder());
        screen.surfaceChanged(surface.getHolder(), 0, 640, 480);
        View pick = view("tag.camera.pick.color", R.id.pick_color_btn);
        // The pick button is visible once the preview is set up.
        assertEquals(View.VISIBLE, pick.getVisibility());
        // 640x480 NV21, the top half black (Y 16, U and V 128), the bottom half from the centre row
        // Y 81, U 90, V 240: red as the lamp gets it, (254, 0, 0).
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Filling everything with 128 first makes the whole chroma plane neutral; the luma plane
        // is then split at row 240.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, 640 * 240, (byte) 16);
        Arrays.fill(frame, 640 * 240, 640 * 480, (byte) 81);
        // The chroma plane starts at 640*480 and holds one row per two luma rows, so chroma row
        // 120 lines up with luma row 240; NV21 stores V before U in each pair.
        for (int i = 640 * 480 + 640 * 120; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }
        // The frame is fed to the preview callback of the camera that the screen opened itself.
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        pick.performClick();
        lamp.expect(8, 254, 0, 0, 0, 0);
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void aCameraThatFailsToOpenReturnsToControl() {
        LocalFragmentManager router = start();
        view("tag.control", R.id.btn_camera).performClick();
        CameraPickFragment screen = (CameraPickFragment) router.findFragment("tag.camera.pick.color");
        // The camera screen is shown first; surfaceCreated with no camera hides it and brings
        // control back.
        assertFalse(screen.isHidden());
        screen.surfaceCreated(this.<SurfaceView>view("tag.camera.pick.color", R.id.CameraView).getHolder());
        assertTrue(screen.isHidden());
        assertFalse(router.findFragment("tag.control").isHidden());
    }
}
