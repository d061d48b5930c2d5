/*
 * Exercises PdaJsModule's list storage and utility methods through the Screens harness, checking
 * the stored text straight from YStorage. Each list is saved as JSON text of the form
 * {"data":[...]}, and a key that has no list starts as an empty one. saveListAdd appends an array,
 * setStorageListInsert and setStorageListModify take an index-to-value object,
 * setStorageListRemove takes an array of index strings, and getStorageList reads back a range.
 */
package com.rn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.selrara.ystorage.YStorage;
import com.zenderix.ejpscancode.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PdaJsModuleTest {
    private final Screens screens = new Screens();

    private void list(String method, String key, String value) {
        // The value is JSON-quoted, so the list or map reaches the module as a string field rather
        // than as nested JSON.
        screens.call("PdaJsModule", method, "[{\"key\":\"" + key + "\",\"value\":" + org.json.JSONObject.quote(value) + "}]");
    }

    private String stored(String key) {
        return YStorage.getString(RuntimeEnvironment.getApplication(), key);
    }

    private String range(String key, int start, int end) {
        // Sends key, start and end as a three-element array and returns the raw reply text.
        return screens.call("PdaJsModule", "getStorageList", "[\"" + key + "\"," + start + "," + end + "]").getResult();
    }

    @Test
    public void listsAreMadeFromAnEmptyKeyAndEditedByIndex() {
        list("saveListAdd", "scans", "[\"a\",\"b\"]");
        list("saveListAdd", "scans", "[\"c\",\"a\"]");
        assertEquals("{\"data\":[\"a\",\"b\",\"c\",\"a\"]}", stored("scans"));
        list("setStorageListInsert", "picked", "{\"0\":\"z\"}");
        assertEquals("{\"data\":[\"z\"]}", stored("picked"));
        // At an existing index, insert overwrites rather than shifts: [a,b,c,a] with 1:y becomes
        // [a,y,c,a]. Index 9 is past the end and is skipped, and modify skips it the same way.
        list("setStorageListInsert", "scans", "{\"1\":\"y\",\"9\":\"q\"}");
        list("setStorageListModify", "scans", "{\"0\":\"m\",\"9\":\"q\"}");
        assertEquals("{\"data\":[\"m\",\"y\",\"c\",\"a\"]}", stored("scans"));
        list("setStorageListRemove", "scans", "[\"1\"]");
        assertEquals("{\"data\":[\"m\",\"c\",\"a\"]}", stored("scans"));
        // Indexes refer to positions before any removal: removing 0 and 2 from [m,c,a] drops m and
        // a and leaves [c].
        list("setStorageListRemove", "scans", "[\"0\",\"2\"]");
        assertEquals("{\"data\":[\"c\"]}", stored("scans"));
        list("setStorageListModify", "fresh", "{\"0\":\"m\"}");
        // Modifying a missing key stores an empty list, because index 0 does not exist in it.
        assertEquals("{\"data\":[]}", stored("fresh"));
    }

    @Test
    public void getStorageListGivesTheInclusiveRangeTheWholeTextOrNull() {
        list("saveListAdd", "scans", "[\"a\",\"b\",\"c\",\"d\"]");
        // Both ends are inclusive: 1 to 2 of [a,b,c,d] gives [b,c], returned as a JSON string
        // inside result.
        assertEquals("{\"resolve\":{\"result\":\"{\\\"data\\\":[\\\"b\\\",\\\"c\\\"]}\"}}", range("scans", 1, 2));
        String whole = "{\"resolve\":{\"result\":" + org.json.JSONObject.quote(stored("scans")) + "}}";
        // An end of -1 returns the whole stored text whatever the start, and so does an end past
        // the last index, as with 0 to 4.
        assertEquals(whole, range("scans", 2, -1));
        assertEquals(whole, range("scans", 0, 4));
        // A start past the end, a missing key and an empty list all give null.
        assertEquals("{\"resolve\":{\"result\":null}}", range("scans", 4, 5));
        assertEquals("{\"resolve\":{\"result\":null}}", range("none", 0, -1));
        list("saveListAdd", "empty", "[]");
        assertEquals("{\"resolve\":{\"result\":null}}", range("empty", 0, -1));
    }

    @Test
    public void isInstallAnswersBothWaysAndGoToOpensTheUrl() {
        assertEquals("{\"resolve\":{\"isInstall\":true}}",
                screens.call("PdaJsModule", "isInstall", "[\"com.zenderix.ejpscancode\"]").getResult());
        assertEquals("{\"resolve\":{\"isInstall\":false}}",
                screens.call("PdaJsModule", "isInstall", "[\"com.example.absent\"]").getResult());

        // Launching first gives hideKeyboard and goTo a screen to act on. takeOutside returns the
        // intents that left the app as toUri(0) strings.
        screens.launch();
        screens.call("PdaJsModule", "hideKeyboard", "[]");
        screens.call("PdaJsModule", "goTo", "[\"http://127.0.0.1:9/app.apk\"]");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/app.apk"));
        assertEquals(Collections.singletonList(view.toUri(0)), screens.takeOutside());
    }
}
