package com.brasanex.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Moves between the app's screens by their factory tags.
 */
public interface FragmentRouter {
    /** Shows the top-level screen for tag in the content area, hiding the one shown. */
    void switchTo(String tag, int mode, boolean stack);

    /** Shows the child screen for tag inside the effect screen, hiding the child shown. */
    void navigateChild(String tag, int mode, boolean stack);

    /** The live screen for tag, or null. */
    Fragment findFragment(String tag);

    /** Drops screens that are not needed while hidden. */
    void release();

    /** The device-list dialog is about to show. */
    void onDialogShow();

    /** The device-list dialog was cancelled. */
    void onDialogCancel();
}
