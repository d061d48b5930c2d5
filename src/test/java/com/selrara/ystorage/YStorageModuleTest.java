/*
 * Checks the storage module through a bridge call on the application's React instance manager.
 * save and get keep typed values under a key, while saveConfig and getConfig use a separate store
 * that takes only strings. Each result comes back as JSON with the promise outcome under resolve
 * and the stored value, as a string or null, under result.
 */
package com.selrara.ystorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.zenderix.ejpscancode.MainApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YStorageModuleTest {
    private ReactInstanceManager bridge;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        bridge = ((MainApplication) app).mReactInstanceManager;
    }

    private String get(String method, String key) {
        // Passes the key as the single string argument of the named module method and returns the
        // raw JSON result.
        return bridge.call(YStorageModule.MODULE_NAME, method, "[\"" + key + "\"]").getResult();
    }

    @Test
    public void savesAndReadsStringNumberBooleanAndMapValues() throws Exception {
        bridge.call("YStorageModule", "save", "[{\"key\":\"name\",\"value\":\"scanner\"}]");
        bridge.call("YStorageModule", "save", "[{\"key\":\"count\",\"value\":12.7}]");
        bridge.call("YStorageModule", "save", "[{\"key\":\"online\",\"value\":true}]");
        bridge.call("YStorageModule", "save", "[{\"key\":\"user\",\"value\":{\"id\":\"u1\",\"tags\":[\"a\"]}}]");

        assertEquals("{\"resolve\":{\"result\":\"scanner\"}}", get("get", "name"));
        // 12.7 reads back as "12", so a number is returned without its fractional part.
        assertEquals("{\"resolve\":{\"result\":\"12\"}}", get("get", "count"));
        assertEquals("{\"resolve\":{\"result\":\"true\"}}", get("get", "online"));
        // A saved map reads back as a JSON string that parses into the original object, nested
        // array included.
        String user = new JSONObject(get("get", "user")).getJSONObject("resolve").getString("result");
        assertEquals("u1", new JSONObject(user).getString("id"));
        assertEquals("a", new JSONObject(user).getJSONArray("tags").getString(0));
        // A key that was never saved resolves with result null.
        assertEquals("{\"resolve\":{\"result\":null}}", get("get", "missing"));
    }

    @Test
    public void configKeepsStringsInItsOwnFileAndRefusesOtherTypes() {
        bridge.call("YStorageModule", "saveConfig", "[{\"key\":\"env\",\"value\":\"test\"}]");

        assertEquals("{\"resolve\":{\"result\":\"test\"}}", get("getConfig", "env"));
        // A config value is not visible to the plain get.
        assertEquals("{\"resolve\":{\"result\":null}}", get("get", "env"));
        // A non-string config value makes the call throw instead of rejecting the promise.
        UnsupportedOperationException refused = assertThrows(UnsupportedOperationException.class,
                () -> bridge.call("YStorageModule", "saveConfig", "[{\"key\":\"n\",\"value\":1}]"));
        assertEquals("暂时不支持存储此种数据类型", refused.getMessage());
    }
}
