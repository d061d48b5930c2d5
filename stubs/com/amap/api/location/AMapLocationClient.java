// Stands in for the map SDK's location client (not served): fixes come from Android's LocationManager
// (GPS, else network) of the given context, addresses from Android's Geocoder; results on the main looper.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.List;

public class AMapLocationClient {
    /**
     * Codes 1, 2 and 3 are this stub's own; the SDK reports these cases with its own AMapLocation
     * error constants, such as 12 for a missing location permission.
     */
    static final int ERROR_NO_PERMISSION = 1;
    static final int ERROR_NO_PROVIDER = 2;
    static final int ERROR_MOCK = 3;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener updates;
    private long lastDelivered;

    public AMapLocationClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            post(new AMapLocation(ERROR_NO_PERMISSION, "no location permission"));
            return;
        }
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            post(new AMapLocation(ERROR_NO_PROVIDER, "no location provider enabled"));
            return;
        }
        final boolean once = option.isOnceLocation();
        // With onceLocationLatest, any last known fix is returned at once, unlike the SDK, which
        // waits a few seconds and returns the most accurate fresh fix.
        if (once && option.isOnceLocationLatest()) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                post(toResult(last));
                return;
            }
        }
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                long now = SystemClock.elapsedRealtime();
                // Fixes that arrive within the interval of the last delivered one are dropped,
                // while the SDK locates on its own timer.
                if (lastDelivered != 0 && now - lastDelivered < option.getInterval()) {
                    return;
                }
                lastDelivered = now;
                if (once) {
                    stopLocation();
                }
                deliver(toResult(fix));
            }
        };
        lastDelivered = 0;
        manager.requestLocationUpdates(provider, once ? 0 : option.getInterval(), 0, updates, Looper.getMainLooper());
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private AMapLocation toResult(Location fix) {
        if (fix.isFromMockProvider() && !option.isMockEnable()) {
            return new AMapLocation(ERROR_MOCK, "mock location refused");
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress()) {
            try {
                List<Address> found = GeocodeSearch.geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.setAddress(found.get(0).getAddressLine(0));
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        return location;
    }

    private void post(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
