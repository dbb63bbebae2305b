/*
 * Opens the effect tab with the lamp linked, then checks the frames each effect screen sends when
 * its tab is chosen or its bars move. Seek bars are read from fragment fields by tag, and tabs are
 * chosen by clicking their layouts. openEffects must run first: it sets the activity and lamp
 * fields and consumes the frame sent on opening, so every later expect starts from a known point.
 * The last test checks tab icons, title colours, the smart-box variant and the back button.
 */
package com.brasanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasanex.Host;
import com.brasanex.Lamp;
import com.brasanex.application.R;
import com.brasanex.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** The effect tab: each effect's frames on the lamp's socket, and the tab bar's looks and ways out. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * TABS and ICONS run in the same order, so ICONS[i] is the default art of TABS[i].
     */
    private static final int[] TABS = {R.id.layout_flicker, R.id.layout_pulsation, R.id.layout_rainbow,
            R.id.layout_spectrum, R.id.layout_bougie};
    private static final int[] ICONS = {R.drawable.third_icon_flicker_default, R.drawable.third_icon_pulsation_default,
            R.drawable.third_icon_rainbow_default, R.drawable.third_icon_gradient_default,
            R.drawable.third_icon_bougie_default};

    private BTMusicLight activity;
    private Lamp lamp;

    /** Launches with the lamp linked, opens the effect tab and takes flicker's first frame. */
    private void openEffects() throws IOException {
        activity = Host.launchWithLamp().get();
        lamp = Host.lamp(activity);
        Host.tabs(activity).setCurrentTabByTag("tag.effect");
        // Opening the tab selects flicker and sends its frame with speed 50 and the args 255, 0,
        // 0.
        lamp.expect(17, 1, 50, 255, 0, 0);
    }

    private void choose(int tab) {
        activity.findViewById(tab).performClick();
    }

    private SeekBar bar(String tag, String field) {
        return ReflectionHelpers.getField(activity.getLocalFragmentManager().findFragment(tag), field);
    }

    private void assertSelected(int selected, int icon) {
        for (int i = 0; i < TABS.length; i++) {
            LinearLayout tab = activity.findViewById(TABS[i]);
            // Each tab's first child holds the icon and its second child the title; only the
            // selected tab gets the given icon and the selected colour.
            assertEquals(i == selected ? icon : ICONS[i], shadowOf(tab.getChildAt(0).getBackground()).getCreatedFromResId());
            assertEquals(activity.getColor(i == selected ? R.color.color_tab_title_selected : R.color.color_tab_title_defalut),
                    ((TextView) tab.getChildAt(1)).getCurrentTextColor());
        }
    }

    @Test
    public void flickerSendsMode1WithSpeedAndColourButNoWhiteWhileDragging() throws Exception {
        openEffects();
        bar("tag.effect.flicker", "speedBar").setProgress(30);
        // The speed bar's progress becomes the second arg unchanged.
        lamp.expect(17, 1, 30, 255, 0, 0);
        bar("tag.effect.flicker", "colorBar").setProgress(50);
        // Colour progress 50 turns the last three args from 255, 0, 0 into 0, 255, 255.
        lamp.expect(17, 1, 30, 0, 255, 255);
        bar("tag.effect.flicker", "colorBar").setProgress(100);
        // Progress 100 sends nothing while dragging, but the value is kept: it shows up as 255,
        // 255, 255 when flicker is chosen again below.
        assertTrue(lamp.idle());
        choose(R.id.layout_pulsation);
        // Pulsation starts at speed 50 with the starting colour, not with flicker's changed
        // values.
        lamp.expect(17, 2, 50, 255, 0, 0);
        choose(R.id.layout_flicker);
        lamp.expect(17, 1, 30, 255, 255, 255);
    }

    @Test
    public void pulsationSendsMode2WithSpeedAndColour() throws Exception {
        openEffects();
        choose(R.id.layout_pulsation);
        lamp.expect(17, 2, 50, 255, 0, 0);
        bar("tag.effect.pulsation", "speedBar").setProgress(70);
        lamp.expect(17, 2, 70, 255, 0, 0);
        bar("tag.effect.pulsation", "colorBar").setProgress(50);
        lamp.expect(17, 2, 70, 0, 255, 255);
        bar("tag.effect.pulsation", "colorBar").setProgress(100);
        // As with flicker, colour progress 100 sends no frame.
        assertTrue(lamp.idle());
    }

    @Test
    public void rainbowSendsMode3WithSpeed() throws Exception {
        openEffects();
        choose(R.id.layout_rainbow);
        lamp.expect(17, 3, 50, 255, 0, 0);
        bar("tag.effect.rainbow", "speedBar").setProgress(20);
        lamp.expect(17, 3, 20, 255, 0, 0);
    }

    @Test
    public void gradientSendsValue12ThenMode4WithSpeed() throws Exception {
        openEffects();
        choose(R.id.layout_spectrum);
        // Gradient sends a command 12 frame before each command 17 frame, both when chosen and
        // when its speed changes.
        lamp.expect(12, 1, 0, 0, 0, 0);
        lamp.expect(17, 4, 50, 255, 0, 0);
        bar("tag.effect.gradient", "speedBar").setProgress(80);
        lamp.expect(12, 1, 0, 0, 0, 0);
        lamp.expect(17, 4, 80, 255, 0, 0);
    }

    @Test
    public void bougieSendsMode5AtSpeed50WithColourButNoWhiteWhileDragging() throws Exception {
        openEffects();
        choose(R.id.layout_bougie);
        // No speed bar is moved in this test, and the speed arg stays at 50.
        lamp.expect(17, 5, 50, 255, 0, 0);
        bar("tag.effect.bougie", "colorBar").setProgress(50);
        lamp.expect(17, 5, 50, 0, 255, 255);
        bar("tag.effect.bougie", "colorBar").setProgress(100);
        assertTrue(lamp.idle());
    }

    @Test
    public void tabsShowTheChoiceColourBlockGoesBackToFlickerInSmartBoxModeAndBackGoesToControl() throws Exception {
        openEffects();
        assertSelected(0, R.drawable.third_icon_flicker_pressed);
        choose(R.id.layout_bougie);
        lamp.expect(17, 5, 50, 255, 0, 0);
        assertSelected(4, R.drawable.third_icon_bougie_pressed);

        // The smart-box flag takes effect on the broadcast: flicker is chosen again and sends its
        // opening frame, its tab gets the smart-box icon and the fantasy title, and the colour bar
        // row turns invisible.
        AppConfig.smartBoxMode = true;
        activity.sendBroadcast(new Intent("COLOR_BLOCK_VISIBLE_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        lamp.expect(17, 1, 50, 255, 0, 0);
        assertSelected(0, R.drawable.third_icon_flicker_default_smart_box3);
        assertEquals(activity.getString(R.string.text_title_fantasy),
                ((TextView) activity.findViewById(R.id.text_flicker)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color_seek_bar_layout).getVisibility());

        android.support.v4.app.Fragment effect = activity.getLocalFragmentManager().findFragment("tag.effect");
        ((View) ReflectionHelpers.getField(effect, "backButton")).performClick();
        assertTrue(effect.isHidden());
        assertFalse(activity.getLocalFragmentManager().findFragment("tag.control").isHidden());
    }
}
