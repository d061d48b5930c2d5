/*
 * Requests Android runtime permissions with a callback. requestPermissions filters out the
 * permissions already granted; if none remain it calls the listener at once, and otherwise it
 * parks the listener in a static map keyed by request code and asks the system for the rest. The
 * activity must forward onRequestPermissionsResult, which removes the parked listener and answers
 * it. destory empties the map.
 */
package com.alsalio.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: granted ones answer at once, the rest are asked for and answered when the
 * activity forwards onRequestPermissionsResult with the same request code.
 */
public class XPermissionUtils {
    private static final SparseArray<OnPermissionListener> sListeners = new SparseArray<>();

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        List<String> denied = denied(activity, permissions, null);
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // Stored statically by request code: a second request with the same code, made before the
        // answer arrives, replaces the first listener, and the first is then never called.
        sListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        OnPermissionListener listener = sListeners.get(requestCode);
        // A code with no parked listener, whether unknown or already answered, is ignored.
        if (listener == null) {
            return;
        }
        // Removed before the callback runs, so each listener fires at most once per request.
        sListeners.remove(requestCode);
        List<String> denied = denied(activity, permissions, grantResults);
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // OR over the denied set: true as soon as one denied permission returns false from
        // shouldShowRequestPermissionRationale.
        boolean alwaysDenied = false;
        for (String permission : denied) {
            alwaysDenied |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        listener.onPermissionDenied(denied.toArray(new String[0]), alwaysDenied);
    }

    /**
     * The permissions not granted, from the results when given; from Android 13 on storage writes
     * need no permission (the platform no longer grants it).
     */
    private static List<String> denied(Activity activity, String[] permissions, int[] results) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                continue;
            }
            // Uses the grant result at the same index when one exists and otherwise checks the
            // current state. Example: permissions {A, B} with results {GRANTED} decide A from the
            // result and B by a live checkSelfPermission.
            boolean granted = results != null && i < results.length
                    ? results[i] == PackageManager.PERMISSION_GRANTED
                    : ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }

    /**
     * Drops all parked listeners; any result forwarded afterwards finds none and is ignored.
     */
    public static void destory() {
        sListeners.clear();
    }

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }
}
