/*
 * Starts activities for result on behalf of a caller and routes each result back to the caller
 * through a request-code lookup, either as an RxJava PublishSubject or as an
 * AvoidOnResult.Callback. Two maps hold the pending requests, and onActivityResult removes the
 * entry for the arriving code before delivering to it. The Observable variants register and launch
 * only when subscribed, while the callback variants launch immediately. Instance retention keeps
 * the pending maps alive across configuration changes.
 */
package com.selrara.avoidOnResult;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AvoidOnResultFragment extends Fragment {
    /**
     * Pending Rx requests keyed by request code; an entry lives only from launch until its result
     * arrives.
     */
    private Map<Integer, PublishSubject<ActivityResultInfo>> mSubjects = new HashMap<>();
    private Map<Integer, AvoidOnResult.Callback> mCallbacks;

    public AvoidOnResultFragment() {
        mCallbacks = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps both maps across activity recreation, so a result that
        // arrives after rotation still finds its subject or callback.
        setRetainInstance(true);
    }

    public Observable<ActivityResultInfo> startForResult(final Intent intent) {
        final PublishSubject<ActivityResultInfo> subject = PublishSubject.create();
        // Registration and launch run in doOnSubscribe because a PublishSubject drops items
        // emitted before anyone subscribes; deferring them guarantees a subscriber exists when the
        // result is pushed, and each new subscription launches again.
        return subject.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                int requestCode = generateRequestCode();
                mSubjects.put(requestCode, subject);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    public Observable<ActivityResultInfo> startForResult(final Intent intent, final int requestCode) {
        final PublishSubject<ActivityResultInfo> subject = PublishSubject.create();
        return subject.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // A caller-chosen code replaces any pending subject already stored under the same
                // code.
                mSubjects.put(requestCode, subject);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    public void startForResult(Intent intent, AvoidOnResult.Callback callback) {
        final int requestCode = generateRequestCode();
        mCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    public void startForResult(Intent intent, int requestCode, AvoidOnResult.Callback callback) {
        mCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Removing rather than getting ensures each request is delivered once; a code present in
        // both maps notifies both the subject and the callback.
        PublishSubject<ActivityResultInfo> subject = mSubjects.remove(requestCode);
        if (subject != null) {
            subject.onNext(new ActivityResultInfo(resultCode, intent));
            subject.onComplete();
        }

        AvoidOnResult.Callback callback = mCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, intent);
            // The callback receives both overloads, the second also carrying the request code.
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private int generateRequestCode() {
        Random random = new Random();
        int requestCode;
        do {
            // 1 << 16 is 65536, so codes fall in 0..65535; the loop redraws until the code
            // collides with no pending subject or callback.
            requestCode = random.nextInt(1 << 16);
        } while (mSubjects.containsKey(requestCode)
                || mCallbacks.containsKey(requestCode));
        return requestCode;
    }
}
