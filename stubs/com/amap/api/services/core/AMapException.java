// Stands in for the map SDK's search result codes (not served): 1000 is success; the failure code is
// this stand-in's own, for an absent or failing Geocoder and a point with no address.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_GEOCODER_FAILURE = 1900;
}
