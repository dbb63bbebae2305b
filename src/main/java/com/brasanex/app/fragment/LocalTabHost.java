package com.brasanex.app.fragment;

import android.support.v4.app.FragmentManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Tab bar built in code; choosing a tab has the local fragment manager show the screen whose
 * factory tag is the tab's tag. The tabs' own content views are empty.
 */
public class LocalTabHost extends TabHost {

    private LocalFragmentManager localFragmentManager;

    public LocalTabHost(Context context) {
        super(context);
        // TabHost.setup() looks up android.R.id.tabs and android.R.id.tabcontent, so both must
        // exist before setup runs.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        layout.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        // Zero height gives the tab content no room, because the screens appear in the container
        // the local fragment manager fills.
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the tab host up and listens for tab changes. The screens go into containerId through
     * the local fragment manager, which holds fm and the container itself.
     */
    public void setup(Activity activity, FragmentManager fm, int containerId) {
        setup();
        setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                // Tab changes before setLocalFragmentManager are dropped, including the first tab
                // that addTab selects. The manager must be set before tabs are added.
                if (localFragmentManager != null) {
                    localFragmentManager.switchTo(tag, 1, false);
                }
            }
        });
    }

    public void setLocalFragmentManager(LocalFragmentManager localFragmentManager) {
        this.localFragmentManager = localFragmentManager;
    }

    /**
     * Adds the tab with an empty content view; its screen comes from the factory by the spec's tag.
     * The first tab added is selected, which shows its screen.
     */
    public void addTab(TabSpec spec, Class cls, Bundle args) {
        spec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // Each tab gets a fresh empty view, so TabHost's own content frame shows nothing.
                return new View(getContext());
            }
        });
        addTab(spec);
    }
}
