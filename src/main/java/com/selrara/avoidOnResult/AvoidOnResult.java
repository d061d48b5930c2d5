/*
 * Each instance binds to one activity's AvoidOnResultFragment in its constructor and forwards the
 * four startForResult variants to it, returning either an RxJava Observable of ActivityResultInfo
 * or reporting through a Callback. Because the fragment is found by a fixed tag, several
 * AvoidOnResult objects for one activity share the same fragment. The constructor runs a fragment
 * transaction at once, so it has to be called on the main thread.
 */
package com.selrara.avoidOnResult;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import io.reactivex.Observable;

/**
 * Starts an activity for a result without overriding onActivityResult: the result goes to a
 * headless AvoidOnResultFragment added to the activity once and found again by its tag.
 */
public class AvoidOnResult {
    /**
     * Used both to add and to find the fragment; the two must match for reuse to work.
     */
    private static final String TAG = "AvoidOnResult";
    private AvoidOnResultFragment mAvoidOnResultFragment;

    public AvoidOnResult(Activity activity) {
        mAvoidOnResultFragment = getAvoidOnResultFragment(activity);
    }

    /**
     * Reuses an existing fragment, or adds one and executes the transaction immediately so it is
     * attached before startForResult and visible to the next lookup; commitAllowingStateLoss also
     * works after the activity has saved its state.
     */
    private AvoidOnResultFragment getAvoidOnResultFragment(Activity activity) {
        AvoidOnResultFragment avoidOnResultFragment = findAvoidOnResultFragment(activity);
        if (avoidOnResultFragment == null) {
            avoidOnResultFragment = new AvoidOnResultFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(avoidOnResultFragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return avoidOnResultFragment;
    }

    private AvoidOnResultFragment findAvoidOnResultFragment(Activity activity) {
        return (AvoidOnResultFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    public Observable<ActivityResultInfo> startForResult(Intent intent) {
        return mAvoidOnResultFragment.startForResult(intent);
    }

    /**
     * These variants carry a caller-chosen request code; those without one leave the code to the
     * fragment.
     */
    public Observable<ActivityResultInfo> startForResult(Intent intent, int requestCode) {
        return mAvoidOnResultFragment.startForResult(intent, requestCode);
    }

    public void startForResult(Intent intent, Callback callback) {
        mAvoidOnResultFragment.startForResult(intent, callback);
    }

    public void startForResult(Intent intent, int requestCode, Callback callback) {
        mAvoidOnResultFragment.startForResult(intent, requestCode, callback);
    }

    /**
     * Both methods are called for each result; override the one you need.
     */
    public static class Callback {
        /**
         * Empty default bodies let a subclass override only the overload it needs.
         */
        public void onActivityResult(int resultCode, Intent data) {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
