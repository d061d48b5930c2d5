/*
 * Receives POI search outcomes: the non-empty item list on success, or a message describing an
 * empty result or a failure code.
 */
package com.mirito.core.GDmap.call;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import java.util.List;

public interface SearchPoiCallback {
    void onPoiSearchedSuccess(PoiResult result, int rcode, List<PoiItem> poiItems);

    //搜索异常回调
    void onError(PoiResult result, int rcode, String errMsg);
}
