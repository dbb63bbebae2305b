package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity: drives its fragment manager's fragments
 * with its own resume, pause and destroy.
 */
public class FragmentActivity extends Activity {
    /** The fragment manager, made on first use. */
    private FragmentManager fragmentManager;

    /** This activity's fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            // Made once and kept, so every caller sees the same list of added fragments.
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    /** Resumes the added fragments. */
    @Override
    protected void onResume() {
        super.onResume();
        // super runs first, so fragments resume after the activity; a fragment added later gets
        // onResume from add() instead.
        getSupportFragmentManager().dispatchResumed(true);
    }

    /** Pauses the added fragments. */
    @Override
    protected void onPause() {
        super.onPause();
        getSupportFragmentManager().dispatchResumed(false);
    }

    /** Destroys the added fragments' views. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragments' views are torn down after the activity's own destroy has run.
        getSupportFragmentManager().dispatchDestroy();
    }
}
