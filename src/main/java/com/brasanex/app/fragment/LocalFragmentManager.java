package com.brasanex.app.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

    private final FragmentManager fm;
    private final FragmentFactory factory;
    /** Tags of the top-level screens made so far. */
    private final ArrayList<String> screens = new ArrayList<String>();
    /** Tags of the child screens made so far. */
    private final ArrayList<String> children = new ArrayList<String>();
    private String currentTag;
    private String currentChildTag;
    private View coverView;

    public LocalFragmentManager(FragmentManager fm, FragmentFactory factory) {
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
        // Looked up in the activity's manager first, so a screen that was only hidden is reused,
        // not made again.
        Fragment next = fm.findFragmentByTag(tag);
        boolean isNew = next == null;
        if (isNew) {
            next = factory.createFragment(tag);
            if (next == null) {
                // When the factory has nothing for tag, the screen shown stays shown and stays
                // current.
                return shownTag;
            }
        }
        Fragment shown = shownTag == null ? null : fm.findFragmentByTag(shownTag);
        // Choosing the tag already shown skips the hide, and fm.show then does nothing because the
        // screen isn't hidden.
        if (shown != null && shown != next) {
            fm.hide(shown);
        }
        if (isNew) {
            // A tag dropped by release() and made again is listed only once.
            if (!made.contains(tag)) {
                made.add(tag);
            }
            // A new screen starts shown, so its onHiddenChanged does not fire on this first show.
            fm.add(containerId, next, tag);
        } else {
            fm.show(next);
        }
        return tag;
    }

    @Override
    public Fragment findFragment(String tag) {
        return fm.findFragmentByTag(tag);
    }

    /**
     * Makes the content match rebuilt tabs: the current screen shown, every other top-level screen
     * hidden.
     */
    public void refresh() {
        // Only screens made through switchTo are visited, and tags whose screen is gone are
        // skipped.
        for (String tag : screens) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                continue;
            }
            if (tag.equals(currentTag)) {
                fm.show(fragment);
            } else {
                fm.hide(fragment);
            }
        }
    }

    /** Removes the hidden child screens; each is made again, and resends its effect, when next chosen. */
    @Override
    public void release() {
        // The iterator's remove drops tags whose screen is gone or was just removed; the child on
        // show stays.
        for (Iterator<String> it = children.iterator(); it.hasNext(); ) {
            Fragment fragment = fm.findFragmentByTag(it.next());
            if (fragment == null) {
                it.remove();
            } else if (fragment.isHidden()) {
                fm.remove(fragment);
                it.remove();
            }
        }
    }

    @Override
    public void onDialogShow() {
        // The cover view is optional; without one the dialog hooks do nothing.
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
