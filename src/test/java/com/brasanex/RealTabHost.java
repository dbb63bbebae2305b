package com.brasanex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's TabHost shadow, which keeps its own tab list and never selects the first
 * tab, so that the app's tab bar runs on the real TabHost code (robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The same for the tab specs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
