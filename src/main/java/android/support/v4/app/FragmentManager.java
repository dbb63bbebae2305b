package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the support library's FragmentManager of one activity: adds, hides, shows and
 * removes fragments and passes the activity's resume, pause and destroy on to them.
 */
public class FragmentManager {
    /** The hosting activity. */
    private final FragmentActivity activity;
    /** Added fragments in the order they were added. */
    private final ArrayList<Fragment> added = new ArrayList<Fragment>();
    /** True while the activity is resumed. */
    private boolean resumed;

    /** Manager for activity. */
    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Adds f under tag: its view goes into the container with containerId, then onActivityCreated(null), onStart() and, if resumed, onResume(). */
    public void add(int containerId, Fragment f, String tag) {
        f.activity = activity;
        f.tag = tag;
        f.hidden = false;
        // With no view under containerId the container is null; the view is still made but
        // attached nowhere.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        f.view = f.onCreateView(LayoutInflater.from(activity), container, null);
        if (f.view != null && container != null) {
            container.addView(f.view);
        }
        // Listed before onActivityCreated runs, so findFragmentByTag already finds it from inside
        // its own callbacks.
        added.add(f);
        f.onActivityCreated(null);
        f.onStart();
        // A fragment added while the activity is paused gets its onResume from the next
        // dispatchResumed(true).
        if (resumed) {
            f.onResume();
        }
    }

    /** The live fragment added under tag, or null. */
    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : added) {
            // The first match in add order wins, and a null tag never matches; removed or
            // destroyed fragments are no longer listed, so they are not found.
            if (f.tag != null && f.tag.equals(tag)) {
                return f;
            }
        }
        return null;
    }

    /** Hides f: view GONE, then onHiddenChanged(true); a hidden fragment is left as it is. */
    public void hide(Fragment f) {
        // The early return keeps onHiddenChanged from firing twice for the same state.
        if (f.hidden) {
            return;
        }
        f.hidden = true;
        if (f.view != null) {
            f.view.setVisibility(View.GONE);
        }
        f.onHiddenChanged(true);
    }

    /** Shows f: view VISIBLE, then onHiddenChanged(false); a shown fragment is left as it is. */
    public void show(Fragment f) {
        if (!f.hidden) {
            return;
        }
        f.hidden = false;
        if (f.view != null) {
            f.view.setVisibility(View.VISIBLE);
        }
        f.onHiddenChanged(false);
    }

    /** Removes f: onPause() if resumed, onDestroyView(), then its view leaves its parent. */
    public void remove(Fragment f) {
        // A fragment that is not listed (never added, already removed, or dropped on destroy) is
        // ignored, so its callbacks never run twice.
        if (!added.remove(f)) {
            return;
        }
        // While paused, dispatchResumed(false) has already paused it.
        if (resumed) {
            f.onPause();
        }
        f.onDestroyView();
        if (f.view != null && f.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) f.view.getParent()).removeView(f.view);
        }
        f.view = null;
    }

    /** Activity resumed (onResume() on each fragment) or paused (onPause() on each). */
    void dispatchResumed(boolean resumed) {
        this.resumed = resumed;
        // Iterates over a copy, so a callback that adds or removes fragments cannot break the
        // loop.
        for (Fragment f : new ArrayList<Fragment>(added)) {
            if (resumed) {
                f.onResume();
            } else {
                f.onPause();
            }
        }
    }

    /** Activity destroyed: onDestroyView() on each fragment, which are then dropped. */
    void dispatchDestroy() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>(added);
        // Cleared before the callbacks, so a remove() made during or after them finds nothing;
        // views stay in their parents.
        added.clear();
        for (Fragment f : fragments) {
            f.onDestroyView();
        }
    }
}
