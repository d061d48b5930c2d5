/*
 * Drives the location service under Robolectric and compares what it reports with the expected
 * sequence. The shared callback writes each success, error and cancel as a string into one list.
 * The helpers switch the GPS provider and the permission, push simulated fixes and start a
 * service, and each of them idles the main looper so that posted callbacks run before the next
 * step. The tests cover a single fix with its reverse-geocoded address, delivery at an interval
 * with stop and destroy, a missing grant and a refused mock fix, and the prompt shown when GPS is
 * off.
 */
package com.mirito.core.GDmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.mirito.core.GDmap.call.LocationCallback;
import com.mirito.core.GDmap.util.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowLocationManager locationManager =
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    private final List<String> calls = new ArrayList<>();
    /**
     * Formats each outcome so that one list string shows both order and content. A success prints
     * its error code, latitude,longitude and address, and the address prints as null when none was
     * resolved.
     */
    private final LocationCallback callback = new LocationCallback() {
        public void onSuccess(AMapLocation location) {
            calls.add(location.getErrorCode() + " " + location.getLatitude() + "," + location.getLongitude()
                    + " " + location.getAddress());
        }

        public void onError(AMapLocation location) {
            calls.add("error " + location.getErrorCode());
        }

        public void onCancel() {
            calls.add("cancel");
        }
    };

    private void gps(boolean on, boolean granted) {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        if (granted) {
            // Permission is only ever granted here, never revoked, so once a test grants it the
            // grant holds for the rest of that test.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void fix(double lat, boolean mock) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(114.3);
        // Stamps the fix with the present elapsed-realtime clock rather than leaving it at zero.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setMock(mock);
        locationManager.simulateLocation(fix);
        // Idling lets the service's listener run before the next step or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationService start(boolean once, boolean mockEnable) {
        // The 1000 ms interval matches the amount the interval test advances the looper by.
        LocationService service = new LocationService.Builder(activity, callback).onceLocation(once).interval(1000)
                .mockEnable(mockEnable).build();
        service.startLocation();
        // Runs anything startLocation posted, such as a permission error or the GPS prompt, before
        // the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void onceLocationGivesOneFixWithItsAddress() {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "武汉市洪山区");
        shadowOf(GeocodeSearch.geocoder(activity)).setFromLocation(Collections.singletonList(address));
        gps(true, true);
        start(true, true);
        fix(30.5, false);
        // Ignored, because the service was started for a single fix.
        fix(30.6, false);
        assertEquals("[0 30.5,114.3 武汉市洪山区]", calls.toString());
    }

    @Test
    public void intervalLocationGivesAFixEachIntervalUntilStoppedOrDestroyed() {
        gps(true, true);
        LocationService service = start(false, true);
        fix(30.1, false);
        // Arrives before the 1000 ms interval has passed, so it is not reported. After the looper
        // advances 1000 ms, the next fix (30.3) is reported.
        fix(30.2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        fix(30.3, false);
        service.stopLocation();
        // Dropped after stopLocation. Restarting and then destroying at once leaves the 30.5 fix
        // dropped as well.
        fix(30.4, false);
        service.startLocation();
        service.destroyLocation();
        fix(30.5, false);
        assertEquals("[0 30.1,114.3 null, 0 30.3,114.3 null]", calls.toString());
    }

    @Test
    public void missingGrantAndRefusedMockFixComeAsErrors() {
        gps(true, false);
        // Without the fine-location grant, start reports error code 1 at once, with no fix needed.
        start(true, true);
        gps(true, true);
        start(true, false);
        // With mockEnable false, a fix flagged as mock is reported as error code 3 instead of as a
        // location.
        fix(30.5, true);
        assertEquals("[error 1, error 3]", calls.toString());
    }

    @Test
    public void gpsOffAsksToOpenSettingsAndChecksAgainOnReturn() {
        gps(false, true);
        start(true, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        // Declining the prompt reports onCancel and shows a refusal toast.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", calls.toString());
        assertEquals("您拒绝了GPS功能开启，无法正常使用该功能！", ShadowToast.getTextOfLatestToast());

        start(true, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(LocationService.REQUEST_LOCATION, settings.requestCode);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // Returning from settings with GPS still off shows a fresh prompt. The result code is
        // RESULT_CANCELED here and in the last step, so the service checks the provider again
        // rather than going by the code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(asked, again);
        assertTrue(again.isShowing());

        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings = shadowOf(activity).getNextStartedActivityForResult();
        gps(true, true);
        // With GPS now enabled, the same kind of return starts locating, and the next fix arrives
        // as a success.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        fix(30.5, false);
        assertEquals("[cancel, 0 30.5,114.3 null]", calls.toString());
    }
}
