// Stands in for the map SDK's nearby place search (not served): a Geocoder name search for
// "keyword [city]", kept within the bound's radius (nearest first when asked), paged from 1; the result
// comes on the main looper with 1000, else AMapException.CODE_GEOCODER_FAILURE.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        // The query's type is ignored, so unlike the SDK no place category narrows the results,
        // which come from a name search.
        String name = query.city == null || query.city.isEmpty() ? query.keyword : query.keyword + " " + query.city;
        GeocodeSearch.findByName(context, name, new GeocodeSearch.Found() {
            @Override
            public void onFound(List<Address> addresses) {
                if (listener == null) {
                    return;
                }
                if (addresses == null) {
                    listener.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>()),
                            AMapException.CODE_GEOCODER_FAILURE);
                } else {
                    listener.onPoiSearched(new PoiResult(query, page(addresses)), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> page(List<Address> addresses) {
        final Map<Address, Float> distances = new IdentityHashMap<>();
        List<Address> kept = new ArrayList<>();
        for (Address address : addresses) {
            float[] distance = new float[1];
            if (bound != null) {
                Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                        address.getLatitude(), address.getLongitude(), distance);
                if (distance[0] > bound.radius) {
                    continue;
                }
            }
            kept.add(address);
            distances.put(address, distance[0]);
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(kept, (a, b) -> Float.compare(distances.get(a), distances.get(b)));
        }
        ArrayList<PoiItem> pois = new ArrayList<>();
        // Pages are cut locally from one capped Geocoder answer, unlike the SDK, which fetches
        // each page from its service.
        int from = Math.max(query.pageNum - 1, 0) * query.pageSize;
        for (Address address : kept.subList(Math.min(from, kept.size()), Math.min(from + query.pageSize, kept.size()))) {
            String line = address.getAddressLine(0);
            pois.add(new PoiItem(new LatLonPoint(address.getLatitude(), address.getLongitude()),
                    address.getFeatureName() != null ? address.getFeatureName() : line, line));
        }
        return pois;
    }
}
