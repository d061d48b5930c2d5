/*
 * Tests the device-id module through the React Native bridge. getDeviceId creates and persists a
 * client id, and a stored server id takes precedence over it. refreshDeviceId posts a masked,
 * signed security snapshot to the auth URL and stores the returned id. newProcess clears the id
 * held in memory so that later calls reload it from the shared preferences. refresh spaces its
 * calls so that the module's time windows behave predictably. The remaining tests cover the
 * snapshot's input-method list, the native id generators and the content provider.
 */
package com.mirito.deviceid2.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.ReactInstanceManager;
import com.zenderix.ejpscancode.MainApplication;

import com.facebook.react.bridge.NativeCall;
import com.mirito.deviceid2.lib.bean.AppParam;
import com.mirito.deviceid2.lib.bean.DeviceId;
import com.mirito.deviceid2.lib.bean.SecurityVerification;
import com.mirito.deviceid2.lib.provider.ProviderUtil;
import com.selrara.ystorage.YStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    /**
     * A lowercase hyphenated UUID; ids from the UUID generator append a two-character suffix to
     * it.
     */
    private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
    // the refresh windows (2 s in DeviceIdUtil, 3 s in ServerGenerater) are static: refreshes are spaced
    private static long lastRefresh;

    /**
     * Started only by the tests that need it, and shut down after every test.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private ReactInstanceManager bridge;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        bridge = ((MainApplication) app).mReactInstanceManager;
        prefs = app.getSharedPreferences("mirito_devices_id", 0);
        // Each test begins with no id held in memory.
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A new process holds no id in memory and finds only what the prefs kept. */
    private static void newProcess() throws Exception {
        Field held = DeviceIdManager.class.getDeclaredField("sDeviceID");
        held.setAccessible(true);
        held.set(null, null);
    }

    private static String result(NativeCall call) throws Exception {
        // A resolved bridge call carries its value under resolve.result.
        return new JSONObject(call.getResult()).getJSONObject("resolve").getString("result");
    }

    private String getDeviceId() throws Exception {
        return result(bridge.call("YjpComDeviceid", "getDeviceId", "[]"));
    }

    private NativeCall refresh(long afterLast) throws Exception {
        // Sleeps until afterLast ms have passed since the previous refresh. For example, with the
        // last refresh at 1000 and now at 2000, afterLast 3100 sleeps 2100 ms; a negative wait
        // becomes 0.
        Thread.sleep(Math.max(0, lastRefresh + afterLast - System.currentTimeMillis()));
        lastRefresh = System.currentTimeMillis();
        return bridge.call("YjpComDeviceid", "refreshDeviceId", "[{}]");
    }

    private String settled(NativeCall call) throws Exception {
        // Polls for up to 20 s, idling the main looper so that posted replies can settle the call.
        long end = System.currentTimeMillis() + 20000;
        while (!call.isSettled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result(call);
    }

    private void withActivity() {
        // Resumes the bridge with an activity; a refresh without one answers 2 at once.
        bridge.onHostResume(Robolectric.buildActivity(Activity.class).setup().get(), null);
    }

    private void authUrl(String url) {
        YStorage.saveString(app, "AuthUrl", url);
    }

    @Test
    public void getDeviceIdStoresANewClientIdAndKeepsIt() throws Exception {
        String id = getDeviceId();
        // A fresh id is a UUID followed by 01, and the stored client record begins with that UUID
        // and a colon.
        assertTrue(id, id.matches(UUID + "01"));
        assertTrue(prefs.getString("key_devices_bean_client", "").startsWith(id.substring(0, 36) + ":"));
        assertEquals(id, getDeviceId());
        // After memory is cleared, the id is read back from the prefs unchanged.
        newProcess();
        assertEquals(id, getDeviceId());

        // A colon-separated client record written directly is picked up after a new process, and
        // its UUID followed by 01 becomes the id.
        prefs.edit().putString("key_devices_bean_client", "0f1e2d3c-aaaa-bbbb-cccc-123456789abc:1:1.2.9:01:0:1:p").commit();
        newProcess();
        assertEquals("0f1e2d3c-aaaa-bbbb-cccc-123456789abc01", getDeviceId());
    }

    @Test
    public void storedServerIdComesFirstWithIllegalCharactersRewritten() throws Exception {
        prefs.edit().putString("key_devices_bean_client", "0f1e2d3c-aaaa-bbbb-cccc-123456789abc:1:1.2.9:01:0:1:p")
                .putString("key_devices_bean", "srv_7.abcdefgh:1:1.2.9:04:0:1:p").commit();
        String id = getDeviceId();
        // The server record wins over the client one, and its underscore and dot are each
        // rewritten as one of X, Y or Z.
        assertTrue(id, id.matches("srv[XYZ]7[XYZ]abcdefgh"));
        // The two rewritten characters differ.
        assertNotEquals(id.charAt(3), id.charAt(5));
    }

    @Test
    public void refreshPostsTheMaskedSignedSnapshotAndKeepsTheServerId() throws Exception {
        String serverId = "5c0ffee0-1234-4abc-8def-0123456789ab";
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"message\":\"\",\"data\":{\"deviceId\":\"" + serverId + "\"}}"));
        server.start();
        authUrl(server.url("/ua/").toString());
        String clientId = getDeviceId();
        withActivity();

        // Waiting 3100 ms clears both refresh windows, so the request goes out and resolves to the
        // server's id.
        assertEquals(serverId, settled(refresh(3100)));

        RecordedRequest request = server.takeRequest();
        assertEquals("/ua/Device/SecurityVerification", request.getPath());
        assertEquals("application/json; encryptSpec=v1; charset=utf-8", request.getHeader("Content-Type"));
        byte[] masked = request.getBody().readByteArray();
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // The sign header is hex SHA-256 over the method, the path, the unixTime header and a
        // blank line, followed by the raw masked body.
        sha.update(("POST\n/ua/Device/SecurityVerification\n" + request.getHeader("unixTime") + "\n\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : sha.digest(masked)) {
            sign.append(String.format("%02x", b));
        }
        assertEquals(sign.toString(), request.getHeader("sign"));
        byte[] plain = masked.clone();
        for (int i = 0; i < plain.length; i++) {
            // Each body byte is XORed with 0xA8, and applying the same XOR again restores the
            // JSON.
            plain[i] ^= 0xA8;
        }
        JSONObject body = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        assertEquals(clientId, body.getString("clientId"));
        assertEquals("PDA", body.getString("appCode"));
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                body.getString("appVersion"));
        assertEquals("Android", body.getString("deviceOS"));

        // The refreshed server id replaces the client id and survives a new process.
        assertEquals(serverId, getDeviceId());
        newProcess();
        assertEquals(serverId, getDeviceId());
    }

    @Test
    public void refreshAnswers2OnFailuresAndInsideItsWindows() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"message\":\"down\"}"));
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"message\":\"no\"}"));
        server.start();
        authUrl(server.url("/").toString());

        // No activity yet, so the call answers 2 without contacting the server.
        NativeCall noActivity = refresh(3100);
        assertEquals("2", result(noActivity));
        withActivity();
        // 2.1 s later and with an activity, the request reaches the server and gets the 500.
        NativeCall failed = refresh(2100);
        // Right after that, inside the 2 s window, the call answers 2 at once.
        assertEquals("2", result(refresh(0)));
        // 2.1 s on clears the 2 s window but is still within 3 s of the previous request, so no
        // second request is made and the count stays at 1.
        NativeCall insideGeneratorWindow = refresh(2100);
        assertEquals("2", settled(failed));
        assertEquals("2", settled(insideGeneratorWindow));
        assertEquals(1, server.getRequestCount());
        // After 3.1 s, a second request gets the success:false reply, which is also answered with
        // 2.
        assertEquals("2", settled(refresh(3100)));
        assertEquals(2, server.getRequestCount());

        MockWebServer closed = new MockWebServer();
        closed.start();
        authUrl(closed.url("/").toString());
        // Shut down before the refresh so the connection fails; no server id is stored.
        closed.shutdown();
        assertEquals("2", settled(refresh(3100)));
        assertEquals(null, prefs.getString("key_devices_bean", null));
    }

    @Test
    public void snapshotListsTheInputMethodsAndIsBuiltWithoutBluetooth() {
        shadowOf(app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(Arrays.asList(
                new InputMethodInfo("com.a", "A", "Gboard", null), new InputMethodInfo("com.b", "B", "拼音", null)));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Input-method labels are joined with commas, and building the snapshot does not fail when
        // Bluetooth is unsupported.
        assertEquals("Gboard,拼音", new SecurityVerification(app, null, "c1", "PDA", 1).input);
    }

    @Test
    public void nativeIdsByMethod() throws Throwable {
        AppParam param = new AppParam("PDA", 1);
        DeviceId uuid = DeviceIdUtil.nativeDeviceId(app, param, IDeviceIdGenerater.Type.UUID);
        assertTrue(uuid.getId().matches(UUID + "01"));
        // The UUID generator gives a different id on every call.
        assertNotEquals(uuid.getId(), DeviceIdUtil.nativeDeviceId(app, param, IDeviceIdGenerater.Type.UUID).getId());

        DeviceId utdid = DeviceIdUtil.nativeDeviceId(app, param, IDeviceIdGenerater.Type.Utdid);
        assertTrue(utdid.getDeviceId(), utdid.getDeviceId().matches(".{5}dev-.{3}i-.{3}c-.{3}e-.{10}id"));
        assertTrue(utdid.getId().matches("[0-9a-zA-Z-]+00"));
        // The Utdid id ends in 00 and is the same on each call.
        assertEquals(utdid.getId(), DeviceIdUtil.nativeDeviceId(app, param, IDeviceIdGenerater.Type.Utdid).getId());

        DeviceId build = DeviceIdUtil.nativeDeviceId(app, param, IDeviceIdGenerater.Type.BuildID);
        // The BuildID id is 38 characters long, ends in 02 and is the same on each call.
        assertEquals(38, build.getId().length());
        assertTrue(build.getId().endsWith("02"));
        assertEquals(build.getId(), DeviceIdUtil.nativeDeviceId(app, param, IDeviceIdGenerater.Type.BuildID).getId());
    }

    @Test
    public void providerAnswersInsertQueryUpdateAndDelete() {
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse("content://com.zenderix.ejpscancode.device.providers/device");
        ContentValues values = new ContentValues();
        values.put("deviceId", "first");
        // Insert returns the row URI with the new id 1.
        assertEquals(uri + "/1", resolver.insert(uri, values).toString());
        values.put("deviceId", "second");
        // The update by _id changes exactly one row.
        assertEquals(1, resolver.update(uri, values, "_id = ?", new String[] {"1"}));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("second", cursor.getString(cursor.getColumnIndex("deviceId")));
        }
        // Deleting by package name empties the table.
        ProviderUtil.delete(app, app.getPackageName());
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
