/*
 * Checks the marker helpers by reading back a map's marker options and camera. Adding a marker
 * places a centred, fixed, 24-pixel icon and animates the camera to it over 1000 ms. setCenter
 * moves and tilts the camera and ignores a null point or a null map.
 */
package com.mirito.core.GDmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.mirito.core.GDmap.util.MarkerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkerUtilsTest {
    private final AMap map = new MapView(Robolectric.buildActivity(Activity.class).setup().get()).getMap();
    private final LatLng point = new LatLng(30.5, 114.3);

    /**
     * Compares floats with a delta of 0, since the expected zoom and tilt are whole values.
     */
    private void assertCamera(LatLng target, float zoom, float tilt) {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(target, camera.target);
        assertEquals(zoom, camera.zoom, 0);
        assertEquals(tilt, camera.tilt, 0);
    }

    @Test
    public void addedMarkerSitsAtThePointAndTheCameraFliesThere() {
        Marker marker = MarkerUtils.getAddMarker(point, map);
        assertEquals(point, marker.getPosition());
        assertEquals(24, marker.getOptions().getIcon().getBitmap().getWidth());
        assertEquals(0.5f, marker.getOptions().getAnchorU(), 0);
        assertEquals(0.5f, marker.getOptions().getAnchorV(), 0);
        assertFalse(marker.getOptions().isDraggable());
        assertCamera(point, 15, 0);
        assertEquals(1000, map.getAnimationDuration());
    }

    @Test
    public void setCenterTiltsTheCameraAndIgnoresAMissingPoint() {
        LatLng other = new LatLng(31, 121);
        MarkerUtils.setCenter(other, map);
        // With no zoom given, setCenter uses zoom 19 and tilt 30.
        assertCamera(other, 19, 30);
        // A null point, even with an explicit zoom, and a null map both leave the camera where the
        // previous call put it.
        MarkerUtils.setCenter(null, map, 10);
        MarkerUtils.setCenter(point, null);
        assertCamera(other, 19, 30);
    }
}
