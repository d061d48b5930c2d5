/*
 * Exercises geocoding and nearby POI search against Robolectric's geocoder shadow, whose canned
 * addresses serve as the results of both. The listeners append short strings to one list. Results
 * arrive asynchronously, so awaitCalls keeps idling the main looper until enough entries are
 * present. The geocoder tests check the progress dialog, success and failure reporting, and the
 * toasts. The search tests check range filtering, distance ordering, paging, marker placement, a
 * superseded search and the error codes.
 */
package com.mirito.core.GDmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Address;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.mirito.core.GDmap.call.RegeocodeListener;
import com.mirito.core.GDmap.call.SearchPoiCallback;
import com.mirito.core.GDmap.controller.DefaultSearchPoiController;
import com.mirito.core.GDmap.controller.GeocoderAbstract;
import com.mirito.core.GDmap.tools.GeocoderTools;
import com.mirito.core.GDmap.tools.SearchPoiTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /**
     * The search controller draws its markers on this same map, so the tests read markers and
     * camera back from it.
     */
    private final AMap map = new MapView(activity).getMap();

    /**
     * The feature name becomes the POI title, and the first address line, which is the name with a
     * fixed prefix, becomes the marker snippet.
     */
    private static Address place(String name, double lat, double lon) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, "武汉市" + name);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    private void places(Address... addresses) {
        shadowOf(GeocodeSearch.geocoder(activity)).setFromLocation(Arrays.asList(addresses));
    }

    /**
     * Polls up to 300 rounds of 10 ms, about 3 s in all, idling the main looper each round so
     * delivered results run. On timeout it returns without failing, and the assertions that follow
     * catch a short count. The final idle flushes anything posted after the last check.
     */
    private void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 300 && calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GeocoderAbstract geocoder() {
        GeocoderAbstract geocoder = new GeocoderAbstract() {
        };
        // Only an initialised geocoder has a context and a listener; the uninitialised one in the
        // first test shows no dialog.
        geocoder.initialization(activity, new GeocoderTools.Builder(geocoder).regeocodeListener(new RegeocodeListener() {
            public void onRegeocodeSearched(RegeocodeResult result, boolean isSuccess) {
                Address found = result.getRegeocodeAddress();
                // A null address prints as null, which is how failures show in the list.
                calls.add("regeo " + isSuccess + " " + (found == null ? null : found.getAddressLine(0)));
            }

            public void onGeocodeSearched(GeocodeResult result, boolean isSuccess) {
                List<Address> found = result.getGeocodeAddressList();
                calls.add("geo " + isSuccess + " " + (found == null ? null : found.size()));
            }
        }).build());
        return geocoder;
    }

    @Test
    public void geocodingFindsTheAddressOfAPointAndThePointsOfAnAddress() throws Exception {
        places(place("洪山广场", 30.54, 114.33));
        // Never initialised, so the query raises no progress dialog.
        new GeocoderAbstract() {
        }.startAddressRegeocodeQuery(new LatLonPoint(30.54, 114.33));
        assertNull(ShadowDialog.getLatestDialog());

        GeocoderAbstract geocoder = geocoder();
        geocoder.startAddressRegeocodeQuery(new LatLonPoint(30.54, 114.33));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在获取地址", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        awaitCalls(1);
        // The progress dialog is dismissed once the result has been delivered.
        assertFalse(dialog.isShowing());

        geocoder.startAddressQuery(new GeocodeQuery("洪山广场", "武汉"));
        awaitCalls(2);
        assertEquals("[regeo true 武汉市洪山广场, geo true 1]", calls.toString());
    }

    @Test
    public void geocodingFailuresToastAndReportFalse() throws Exception {
        GeocoderAbstract geocoder = geocoder();
        // No canned addresses were set, so reverse geocoding reports false and shows a toast.
        geocoder.startAddressRegeocodeQuery(new LatLonPoint(30.54, 114.33));
        awaitCalls(1);
        assertEquals("逆编码获取失败", ShadowToast.getTextOfLatestToast());

        // With no geocoder present, the forward query fails too.
        ShadowGeocoder.setIsPresent(false);
        geocoder.startAddressQuery(new GeocodeQuery("洪山广场", "武汉"));
        awaitCalls(2);
        assertEquals("地理编码获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[regeo false null, geo false null]", calls.toString());
    }

    private DefaultSearchPoiController searchController(int pageSize, int pageNum) {
        DefaultSearchPoiController controller = new DefaultSearchPoiController(new SearchPoiCallback() {
            public void onPoiSearchedSuccess(PoiResult result, int rcode, List<PoiItem> poiItems) {
                // Records the response code, the item count and the first title, for example 1000
                // 1B for a single item titled B.
                calls.add(rcode + " " + poiItems.size() + poiItems.get(0).getTitle());
            }

            public void onError(PoiResult result, int rcode, String errMsg) {
                calls.add(rcode + " " + errMsg);
            }
        });
        // An empty POI type, a 1000 m range and markers switched on; page size and page number
        // come from each test.
        controller.initialization(activity, new SearchPoiTools.Builder(controller).keyword("超市").poiType("")
                .range(1000).pageSize(pageSize).pageNum(pageNum).showPoiMarker(true).build(), map, new MapView(activity));
        return controller;
    }

    @Test
    public void nearbySearchPagesThePlacesWithinRangeNearestFirstAndMarksThem() throws Exception {
        // about 560 m, 5.5 km and 110 m from (30.5, 114.3)
        places(place("B", 30.505, 114.3), place("far", 30.55, 114.3), place("A", 30.501, 114.3));
        // A marker placed before the search. Only one marker remains afterwards, which shows that
        // the search clears earlier markers.
        map.addMarker(new com.amap.api.maps.model.MarkerOptions());
        // Page size 1, page 2. Within 1000 m the candidates are A (110 m) and then B (560 m), and
        // far is excluded, so the second page holds only B.
        DefaultSearchPoiController controller = searchController(1, 2);
        controller.setPoiLocation(30.5, 114.3);
        controller.startSearchPoi();
        assertEquals("正在搜索...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // a newer search replaces the first one, whose reply is dropped
        controller.startSearchPoi();
        // Waits for two entries but only one ever arrives, so this wait runs its full length.
        awaitCalls(2);

        assertEquals("[1000 1B]", calls.toString());
        List<Marker> markers = map.getMarkers();
        assertEquals("1 B 武汉市B", markers.size() + " " + markers.get(0).getTitle() + " " + markers.get(0).getSnippet());
        // The camera ends centred on the result marker.
        assertEquals(markers.get(0).getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void nearbySearchReportsNothingFoundAFailureAndAMissingLocation() throws Exception {
        places(place("far", 30.55, 114.3));
        DefaultSearchPoiController controller = searchController(10, 1);
        // No location is set yet, so the search is refused with a toast and no callback.
        controller.startSearchPoi();
        assertEquals("当前位置经纬度为空，无法获取数据", ShadowToast.getTextOfLatestToast());

        controller.setPoiLocation(30.5, 114.3);
        // The only place lies 5.5 km away, outside the range, so the reply comes through onError
        // with code 1000 and a nothing-found message.
        controller.startSearchPoi();
        awaitCalls(1);

        ShadowGeocoder.setIsPresent(false);
        // Without a geocoder the search fails with code 1900, which is both reported and toasted.
        controller.startSearchPoi();
        awaitCalls(2);
        assertEquals("[1000 对不起，没有搜索到相关数据！, 1900 poi搜索异常码1900]", calls.toString());
        assertEquals("poi搜索异常码1900", ShadowToast.getTextOfLatestToast());
    }
}
