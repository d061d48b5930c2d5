package com.reactlibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeCall;

import java.util.function.BooleanSupplier;

/** Waiting for what runs off the main thread. */
public final class Bridge {
    private Bridge() {
    }

    /** Runs the main looper until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    public static String result(NativeCall call) throws InterruptedException {
        await(call::isSettled);
        return call.getResult();
    }
}
