package android.a.a.a;

import android.app.Activity;

/**
 * Activity base that drives its fragment manager's fragments with its own resume, pause and
 * destroy.
 */
public class e extends Activity {
    /** The fragment manager, made on first use. */
    private i a;

    /** This activity's fragment manager. */
    public i e() {
        if (a == null) {
            a = new i(this);
        }
        return a;
    }

    /** Resumes the added fragments. */
    @Override
    protected void onResume() {
        super.onResume();
        e().a(true);
    }

    /** Pauses the added fragments. */
    @Override
    protected void onPause() {
        super.onPause();
        e().a(false);
    }

    /** Destroys the added fragments' views. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        e().a();
    }
}
