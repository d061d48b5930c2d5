// Stands in for the map SDK's geocoding search (not served): Android's Geocoder, one kept for the
// application (geocoder(Context)), answers; results come on the main looper with 1000, else
// AMapException.CODE_GEOCODER_FAILURE.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "amap";
    static final int MAX_RESULTS = 50;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context geocoderApp;
    private static Geocoder geocoder;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    /** The Geocoder every search of the running application uses. */
    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderApp != app) {
            geocoder = new Geocoder(app);
            geocoderApp = app;
        }
        return geocoder;
    }

    /** Searches places by name in Geocoder's listener form and hands the result to the main looper. */
    public static void findByName(Context context, String name, final Found found) {
        if (!Geocoder.isPresent()) {
            onMain(found, null);
            return;
        }
        geocoder(context).getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                onMain(found, new ArrayList<>(addresses));
            }

            @Override
            public void onError(String errorMessage) {
                onMain(found, null);
            }
        });
    }

    /** Receives the places a name search found, or null when it failed. */
    public interface Found {
        void onFound(List<Address> addresses);
    }

    private static void onMain(final Found found, final List<Address> addresses) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                found.onFound(addresses);
            }
        });
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    if (Geocoder.isPresent()) {
                        // The query's radius and coordinate type are ignored and only one Geocoder
                        // address is asked for, while the SDK uses both in its search.
                        List<Address> found = geocoder(context).getFromLocation(query.getPoint().getLatitude(),
                                query.getPoint().getLongitude(), 1);
                        address = found == null || found.isEmpty() ? null : found.get(0);
                    }
                } catch (Exception e) {
                    address = null;
                }
                final Address result = address;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(new RegeocodeResult(query, result), result != null
                                    ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_GEOCODER_FAILURE);
                        }
                    }
                });
            }
        }).start();
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        String city = query.getCity();
        // The city is appended to the name text instead of limiting the search to that city as the
        // SDK does.
        findByName(context, city == null || city.isEmpty() ? query.getLocationName() : query.getLocationName() + " " + city,
                new Found() {
                    @Override
                    public void onFound(List<Address> addresses) {
                        if (listener != null) {
                            listener.onGeocodeSearched(new GeocodeResult(query, addresses), addresses != null
                                    ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_GEOCODER_FAILURE);
                        }
                    }
                });
    }
}
