package com.reactlibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeCall;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's packages (PackageList) behind the React Native host, and waiting for what runs off the main thread. */
public final class Bridge {
    private Bridge() {
    }

    public static ReactInstanceManager start(Application app) {
        return new ReactNativeHost(app) {
            @Override
            protected List<ReactPackage> getPackages() {
                return new PackageList(app).getPackages();
            }

            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }
        }.getReactInstanceManager();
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
