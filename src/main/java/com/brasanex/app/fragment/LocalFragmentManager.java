package com.brasanex.app.fragment;

import android.a.a.a.d;
import android.a.a.a.i;
import android.view.View;

import com.brasanex.application.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows one top-level screen at a time in R.id.id_content and one child screen at a time in the
 * effect screen's R.id.child_content. Screens are made by the factory on first use; a screen that
 * is switched away from is only hidden, so coming back shows the same object. The mode and stack
 * arguments are accepted as the callers pass them; every screen is shown the same way.
 */
public class LocalFragmentManager implements FragmentRouter, FragmentListener {

    private final i fm;
    private final FragmentFactory factory;
    /** Tags of the top-level screens made so far. */
    private final ArrayList<String> screens = new ArrayList<String>();
    /** Tags of the child screens made so far. */
    private final ArrayList<String> children = new ArrayList<String>();
    private String currentTag;
    private String currentChildTag;
    private View coverView;

    public LocalFragmentManager(i fm, FragmentFactory factory) {
        this.fm = fm;
        this.factory = factory;
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    @Override
    public void switchTo(String tag, int mode, boolean stack) {
        currentTag = show(tag, currentTag, screens, R.id.id_content);
    }

    /**
     * The child goes into the child_content of the effect screen, the one screen holding it, even
     * while that screen is hidden.
     */
    @Override
    public void navigateChild(String tag, int mode, boolean stack) {
        currentChildTag = show(tag, currentChildTag, children, R.id.child_content);
    }

    /**
     * Hides the screen under shownTag and shows the one for tag, adding it to containerId when it
     * is new. Returns the tag now shown; an unknown tag changes nothing.
     */
    private String show(String tag, String shownTag, ArrayList<String> made, int containerId) {
        d next = fm.a(tag);
        boolean isNew = next == null;
        if (isNew) {
            next = factory.createFragment(tag);
            if (next == null) {
                return shownTag;
            }
        }
        d shown = shownTag == null ? null : fm.a(shownTag);
        if (shown != null && shown != next) {
            fm.b(shown);
        }
        if (isNew) {
            if (!made.contains(tag)) {
                made.add(tag);
            }
            fm.a(containerId, next, tag);
        } else {
            fm.c(next);
        }
        return tag;
    }

    @Override
    public d findFragment(String tag) {
        return fm.a(tag);
    }

    /**
     * Makes the content match rebuilt tabs: the current screen shown, every other top-level screen
     * hidden.
     */
    public void refresh() {
        for (String tag : screens) {
            d fragment = fm.a(tag);
            if (fragment == null) {
                continue;
            }
            if (tag.equals(currentTag)) {
                fm.c(fragment);
            } else {
                fm.b(fragment);
            }
        }
    }

    /** Removes the hidden child screens; each is made again, and resends its effect, when next chosen. */
    @Override
    public void release() {
        for (Iterator<String> it = children.iterator(); it.hasNext(); ) {
            d fragment = fm.a(it.next());
            if (fragment == null) {
                it.remove();
            } else if (fragment.e()) {
                fm.d(fragment);
                it.remove();
            }
        }
    }

    @Override
    public void onDialogShow() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDialogCancel() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }
}
