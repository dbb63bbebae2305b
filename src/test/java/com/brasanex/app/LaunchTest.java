/*
 * Launches BTMusicLight with no Bluetooth devices set up and checks the first screen. There should
 * be four tabs with the control tag current, and the content area should hold one child:
 * BulbControlFragment's view with the colour wheel.
 */
package com.brasanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TabHost;

import com.brasanex.app.fragment.BulbControlFragment;
import com.brasanex.Host;
import com.brasanex.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: BTMusicLight launched shows its four tabs and the control screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsFourTabsAndTheControlScreen() {
        BTMusicLight activity = Host.launch().get();

        TabHost tabs = Host.tabs(activity);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("tag.control", tabs.getCurrentTabTag());
        ViewGroup content = activity.findViewById(R.id.id_content);
        // Only the control screen is in the container at launch; NavigationTest sees a second one
        // after a tab switch.
        assertEquals(1, content.getChildCount());
        assertTrue(activity.getLocalFragmentManager().findFragment("tag.control") instanceof BulbControlFragment);
        assertNotNull(content.getChildAt(0).findViewById(R.id.color_picker_view));
    }
}
