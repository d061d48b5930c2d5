// Stands in for the map SDK's icon factory (not served): decodes a drawable of the running application.
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(ActivityThread.currentApplication().getResources(), resId);
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
