package android.a.a.a;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base: a plain object whose hooks the activity's fragment manager i calls.
 */
public class d {
    /** Hosting activity, set when the fragment is added. */
    e f;
    /** Tag the fragment was added under. */
    String j;
    /** View made by a(LayoutInflater, ViewGroup, Bundle), or null. */
    View k;
    /** True while hidden. */
    boolean m;

    /** Creates the view; null means the fragment has none. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Runs once the view exists and the activity is ready. */
    public void d(Bundle savedInstanceState) {
    }

    /** Start. */
    public void g() {
    }

    /** Resume, when added to a resumed activity or when the activity resumes. */
    public void h() {
    }

    /** Pause, with the activity or before removal. */
    public void a_() {
    }

    /** The view is destroyed: on removal and on the activity's destroy. */
    public void l() {
    }

    /** Hidden (true) or shown again (false); not called on the first add. */
    public void a(boolean hidden) {
    }

    /** The hosting activity. */
    public e c() {
        return f;
    }

    /** The hosting activity's Resources. */
    public Resources d() {
        return f.getResources();
    }

    /** Whether the fragment is hidden. */
    public boolean e() {
        return m;
    }
}
