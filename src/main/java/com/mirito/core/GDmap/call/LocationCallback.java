/*
 * Base listener for location results: only onSuccess must be implemented, while error and cancel
 * do nothing by default.
 */
package com.mirito.core.GDmap.call;

import com.amap.api.location.AMapLocation;

public abstract class LocationCallback {
    public void onError(AMapLocation aMapLocation) {

    }

    public void onCancel() {

    }

    public abstract void onSuccess(AMapLocation aMapLocation);
}
