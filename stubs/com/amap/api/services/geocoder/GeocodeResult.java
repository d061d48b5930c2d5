// Stands in for the map SDK's geocoding result (not served): its query and the places found.
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.List;

public class GeocodeResult {
    private final GeocodeQuery query;
    private final List<Address> addresses;

    GeocodeResult(GeocodeQuery query, List<Address> addresses) {
        this.query = query;
        this.addresses = addresses;
    }

    public GeocodeQuery getGeocodeQuery() {
        return query;
    }

    public List<Address> getGeocodeAddressList() {
        return addresses;
    }
}
