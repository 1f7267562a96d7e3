/*
 * Base activity that applies locale handling on create and resume and plays a slide animation
 * whenever it finishes. It also wraps add, show and hide calls on the host's fragment transaction
 * manager. setTransition picks the exit animation that finish uses, and other activities can call
 * the static slide helpers too.
 */
package com.belribex.pins;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.cameras.pintucam.R;

public class BaseTransitionActivity extends FragmentHostActivity implements LocaleHelper.LocaleCallback {

    private boolean transitionEnabled = true;
    /**
     * 1 selects the vertical exit slide and 2 the horizontal one; any other value finishes without
     * overriding the transition.
     */
    private int transitionType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.checkLocale(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the transition override applies to this exit. Any exception
        // from it is swallowed, so finishing always completes.
        try {
            if (!transitionEnabled) return;
            switch (transitionType) {
                case 1:
                    slideVertical(this, false);
                    break;
                case 2:
                    slideHorizontal(this, false);
                    break;
            }
        } catch (Exception e) {
        }
    }

    public final void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public final void setTransition(boolean enabled, int type) {
        this.transitionEnabled = enabled;
        this.transitionType = type;
    }

    /**
     * active picks the entering animation pair and false the leaving pair, both applied through
     * overridePendingTransition.
     */
    public static void slideHorizontal(Activity activity, boolean active) {
        if (active) {
            activity.overridePendingTransition(R.anim.push_in_from_left, R.anim.push_in_from_right);
        } else {
            activity.overridePendingTransition(R.anim.push_out_from_left, R.anim.push_out_from_right);
        }
    }

    public static void slideVertical(Activity activity, boolean active) {
        if (active) {
            activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.push_in_from_top);
        } else {
            activity.overridePendingTransition(R.anim.push_out_from_bottom, R.anim.push_out_from_top);
        }
    }

    public final AppFragment findFragment(String tag) {
        return getTxnManager().findFragmentByTag(tag);
    }

    public final void showFragment(AppFragment fragment, int viewId, String tag, boolean enterTrans) {
        FragmentTxnManager fm = getTxnManager();
        if (enterTrans) {
            fm.beginTransaction().setup()
                    .add(viewId, fragment, tag)
                    .commit();
        } else {
            // With enterTrans false the fragment is added and hidden in the same transaction, so
            // it starts invisible.
            fm.beginTransaction().setup()
                    .add(viewId, fragment, tag)
                    .hide(fragment)
                    .commit();
        }
        // Pending transactions run immediately; an IllegalStateException from doing so is ignored
        // rather than passed to the caller.
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Ignore
        }
    }

    public final void hideFragment(final AppFragment fragment, boolean animation) {
        FragmentTxnManager fm = getTxnManager();
        if (fragment.isAdded()) {
            // Three cases: a hidden fragment with animation true is shown, animation false hides
            // it, and a visible fragment with animation true is left as it is. Fragments that are
            // not added are skipped entirely.
            if (fragment.isHidden() && animation) {
                fm.beginTransaction().setup()
                        .show(fragment)
                        .commitAllowingStateLoss();
            } else if (!animation) {
                fm.beginTransaction().setup()
                        .hide(fragment)
                        .commitAllowingStateLoss();
            }
            try {
                fm.executePendingTransactions();
            } catch (IllegalStateException e) {
                // Ignore
            }
        }
    }

}
