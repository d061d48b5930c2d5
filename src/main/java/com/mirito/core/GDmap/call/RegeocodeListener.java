/*
 * Receives asynchronous address lookups in both directions, with a flag that is true only when the
 * AMap status code means success.
 */
package com.mirito.core.GDmap.call;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;

public interface RegeocodeListener {
    /**
     * 逆地理编码回调
     */

    void onRegeocodeSearched(RegeocodeResult result, boolean isSuccess);

    void onGeocodeSearched(GeocodeResult result, boolean isSuccess);
}
