/*
 * Declares a contract for a map holder that mirrors the Android activity lifecycle and activity
 * results. It adds location reset, GPS opening and a GPS check, and exposes the map view (texture
 * or plain), the AMap instance and the POI search settings.
 */
package com.mirito.core.GDmap.call;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.mirito.core.GDmap.tools.SearchPoiTools;

public interface IMapDelegate {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    void onLowMemory();

    void onResetLocation();

    void onOpenGPS();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isGPS();

    TextureMapView getTextureMapView();

    MapView getMapView();

    AMap getAMap();

    SearchPoiTools getSearchPoiTools();
}
