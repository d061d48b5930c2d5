// Stands in for the React Native runtime, whose JavaScript engine can't run here: its native-library
// loader, which has no native libraries to load.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
        // The stand-in is plain Java.
    }
}
