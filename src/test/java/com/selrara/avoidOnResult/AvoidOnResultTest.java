/*
 * Checks that AvoidOnResult hands a started activity's result to its caller exactly once, even
 * when the same result is delivered twice. One test uses the callback form, whose two
 * onActivityResult overloads each fire once. The other uses the Observable form, which emits one
 * item and completes. The second test also shows that a later AvoidOnResult on the same activity
 * reuses its fragment.
 */
package com.selrara.avoidOnResult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvoidOnResultTest {
    /**
     * Built per test instance, so each test starts with a fresh activity and no fragments.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);
    private final List<String> results = new ArrayList<>();

    /**
     * Delivers the same result twice to prove that the second delivery is ignored.
     */
    private void returnTwice(int resultCode, String value) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent data = new Intent().putExtra("v", value);
        shadow.receiveResult(started.intent, resultCode, data);
        shadow.receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void callbackGetsOneResultWithItsRequestCode() {
        new com.mirito.core.basic.AvoidOnResult.AvoidOnResult(activity).startForResult(new Intent("next"), 7,
                new AvoidOnResult.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        results.add(resultCode + ":" + data.getStringExtra("v"));
                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        results.add(requestCode + "/" + resultCode);
                    }
                });
        // The activity was started with the request code passed in, 7.
        assertEquals(7, shadow.peekNextStartedActivityForResult().requestCode);
        returnTwice(Activity.RESULT_OK, "a");
        // With RESULT_OK (-1) and extra "a", the short overload records "-1:a" and the long one
        // records "7/-1", once each.
        assertEquals("[-1:a, 7/-1]", results.toString());
    }

    @Test
    public void observableEmitsOnceAndCompletes() {
        AvoidOnResult avoidOnResult = new AvoidOnResult(activity);
        avoidOnResult.startForResult(new Intent("next")).subscribe(
                info -> results.add(info.getResultCode() + ":" + info.getData().getStringExtra("v")),
                error -> results.add("error"),
                () -> results.add("done"));
        returnTwice(Activity.RESULT_CANCELED, "b");
        // RESULT_CANCELED (0) is still emitted as an item, then the stream completes; no error is
        // recorded.
        assertEquals("[0:b, done]", results.toString());
        // the same fragment is found again by its tag
        new AvoidOnResult(activity);
        assertEquals(1, activity.getFragmentManager().getFragments().size());
    }
}
