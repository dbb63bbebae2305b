package android.a.a.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Fragment manager of one activity: adds, hides, shows and removes fragments and passes the
 * activity's resume, pause and destroy on to them.
 */
public class i {
    /** The hosting activity. */
    private final e a;
    /** Added fragments in the order they were added. */
    private final ArrayList<d> b = new ArrayList<d>();
    /** True while the activity is resumed. */
    private boolean c;

    /** Manager for activity. */
    i(e activity) {
        this.a = activity;
    }

    /** Adds f under tag: its view goes into the container with containerId, then d(null), g() and, if resumed, h(). */
    public void a(int containerId, d f, String tag) {
        f.f = a;
        f.j = tag;
        f.m = false;
        ViewGroup container = (ViewGroup) a.findViewById(containerId);
        f.k = f.a(LayoutInflater.from(a), container, null);
        if (f.k != null && container != null) {
            container.addView(f.k);
        }
        b.add(f);
        f.d(null);
        f.g();
        if (c) {
            f.h();
        }
    }

    /** The live fragment added under tag, or null. */
    public d a(String tag) {
        for (d f : b) {
            if (f.j != null && f.j.equals(tag)) {
                return f;
            }
        }
        return null;
    }

    /** Hides f: view GONE, then a(true); a hidden fragment is left as it is. */
    public void b(d f) {
        if (f.m) {
            return;
        }
        f.m = true;
        if (f.k != null) {
            f.k.setVisibility(View.GONE);
        }
        f.a(true);
    }

    /** Shows f: view VISIBLE, then a(false); a shown fragment is left as it is. */
    public void c(d f) {
        if (!f.m) {
            return;
        }
        f.m = false;
        if (f.k != null) {
            f.k.setVisibility(View.VISIBLE);
        }
        f.a(false);
    }

    /** Removes f: a_() if resumed, l(), then its view leaves its parent. */
    public void d(d f) {
        if (!b.remove(f)) {
            return;
        }
        if (c) {
            f.a_();
        }
        f.l();
        if (f.k != null && f.k.getParent() instanceof ViewGroup) {
            ((ViewGroup) f.k.getParent()).removeView(f.k);
        }
        f.k = null;
    }

    /** Activity resumed (h() on each fragment) or paused (a_() on each). */
    void a(boolean resumed) {
        c = resumed;
        for (d f : new ArrayList<d>(b)) {
            if (resumed) {
                f.h();
            } else {
                f.a_();
            }
        }
    }

    /** Activity destroyed: l() on each fragment, which are then dropped. */
    void a() {
        ArrayList<d> added = new ArrayList<d>(b);
        b.clear();
        for (d f : added) {
            f.l();
        }
    }
}
