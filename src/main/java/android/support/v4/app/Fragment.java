package android.support.v4.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment: a plain object whose hooks the activity's
 * FragmentManager calls.
 */
public class Fragment {
    /** Hosting activity, set when the fragment is added. */
    FragmentActivity activity;
    /** Tag the fragment was added under. */
    String tag;
    /** View made by onCreateView, or null. */
    View view;
    /** True while hidden. */
    boolean hidden;

    /** Creates the view; null means the fragment has none. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves nothing to put in the container, so hide and show then only call
        // onHiddenChanged.
        return null;
    }

    /** Runs once the view exists and the activity is ready. */
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    /** Start. */
    public void onStart() {
    }

    /** Resume, when added to a resumed activity or when the activity resumes. */
    public void onResume() {
    }

    /** Pause, with the activity or before removal. */
    public void onPause() {
    }

    /** The view is destroyed: on removal and on the activity's destroy. */
    public void onDestroyView() {
    }

    /** Hidden (true) or shown again (false); not called on the first add. */
    public void onHiddenChanged(boolean hidden) {
    }

    /** The hosting activity. */
    public FragmentActivity getActivity() {
        // Null until the fragment manager adds this fragment.
        return activity;
    }

    /** The hosting activity's Resources. */
    public Resources getResources() {
        // Before the fragment is added, activity is still null and this call throws
        // NullPointerException.
        return activity.getResources();
    }

    /** Whether the fragment is hidden. */
    public boolean isHidden() {
        return hidden;
    }
}
