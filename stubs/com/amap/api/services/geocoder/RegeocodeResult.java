// Stands in for the map SDK's reverse geocoding result (not served): its query and the address found.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeResult {
    private final RegeocodeQuery query;
    private final Address address;

    RegeocodeResult(RegeocodeQuery query, Address address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }

    public Address getRegeocodeAddress() {
        return address;
    }
}
