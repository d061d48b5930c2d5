/*
 * Robolectric tests of the file-upload bridge module against a MockWebServer. upload() builds the
 * module's single JSON argument: the image location, the server as the upload endpoint, a token,
 * the version and a bucket name. Each upload must arrive as a PUT of the raw bytes to
 * "/ufile/bkt/<md5>.<ext>" with versioncode and platform headers, which assertPut checks. The two
 * bridge methods resolve differently shaped results. The last test builds UFileUploadPresenter
 * directly to upload a content URI.
 */
package com.reactlibrary.ufile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.facebook.react.ReactInstanceManager;
import com.mirito.ufileupload.UFileUploadPresenter;
import com.reactlibrary.Bridge;
import com.zenderix.ejpscancode.MainApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class YjpComUploadUfileModuleTest {
    /**
     * The bytes are fixed so that the expected object key, their MD5, can be computed in the test.
     */
    private static final byte[] BYTES = "photo bytes".getBytes();
    @Rule
    public final MockWebServer server = new MockWebServer();
    private Application app;
    private ReactInstanceManager bridge;
    private File image;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bridge = ((MainApplication) app).mReactInstanceManager;
        image = new File(app.getCacheDir(), "photo.jpg");
        Files.write(image.toPath(), BYTES);
    }

    private String upload(String method, String imgUrl) throws Exception {
        String input = new JSONObject().put("imgUrl", imgUrl).put("ucloudUrl", server.url("/ufile").toString())
                .put("token", "tok").put("version", "1302").put("bucketName", "bkt").toString();
        return Bridge.result(bridge.call("YjpComUploadUfile", method, "[" + input + "]"));
    }

    private static String md5(byte[] bytes) throws Exception {
        // Signum 1 makes the digest a positive number, and %032x pads it to 32 hex digits so that
        // leading zero bytes still appear.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static void assertJson(String expected, String actual) throws Exception {
        // The expected text is reparsed so that its spacing matches JSONObject.toString; key order
        // must still match the actual text.
        assertEquals(new JSONObject(expected).toString(), actual);
    }

    private void assertPut(RecordedRequest request, String ext) throws Exception {
        assertEquals("PUT", request.getMethod());
        assertEquals("/ufile/bkt/" + md5(BYTES) + "." + ext, request.getPath());
        assertArrayEquals(BYTES, request.getBody().readByteArray());
        // The "version" field of the input is sent as the versioncode header, and platform is
        // always "1" here.
        assertEquals("1302", request.getHeader("versioncode"));
        assertEquals("1", request.getHeader("platform"));
    }

    @Test
    public void bothFormsPutTheFileUnderItsMd5AndResolveTheirOwnShape() throws Exception {
        // There is one reply per upload, and the first carries an urlWithSignature that
        // uploadUfile does not pass on.
        server.enqueue(new MockResponse().setBody("{\"fileUrl\":\"http://f/bkt/a.jpg\",\"urlWithSignature\":\"http://f/s\"}"));
        server.enqueue(new MockResponse().setBody("{\"fileUrl\":\"http://f/bkt/a.jpg\"}"));

        assertJson("{\"resolve\":{\"result\":\"http://f/bkt/a.jpg\"}}", upload("uploadUfile", "file://" + image));
        assertPut(server.takeRequest(), "jpg");
        // uploadUfileNew resolves fileUrl under "url" and fills urlWithSignature with fileUrl when
        // the reply has none.
        assertJson("{\"resolve\":{\"url\":\"http://f/bkt/a.jpg\",\"urlWithSignature\":\"http://f/bkt/a.jpg\"}}",
                upload("uploadUfileNew", image.getPath()));
        assertPut(server.takeRequest(), "jpg");
    }

    @Test
    public void aMissingFileOrARefusedUploadRejects() throws Exception {
        // A missing file rejects with a null code and a fixed message, and no request is sent.
        assertEquals("{\"reject\":{\"code\":null,\"message\":\"请求参数异常\"}}", upload("uploadUfile", "/no/such.jpg"));
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"message\":\"token refused\"}"));
        // A 401 rejects with the whole response body as the message.
        assertEquals("{\"reject\":{\"code\":null,\"message\":\"{\\\"message\\\":\\\"token refused\\\"}\"}}",
                upload("uploadUfileNew", image.getPath()));
    }

    @Test
    public void aContentUriIsKeyedByTheMd5OfItsBytes() throws Exception {
        // The bytes come from the content resolver, and the extension "png" is taken from the
        // URI's last path segment.
        Uri uri = Uri.parse("content://com.test.files/doc/photo.png");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(BYTES));
        server.enqueue(new MockResponse().setBody("{\"fileUrl\":\"http://f/x\"}"));
        AtomicReference<String> url = new AtomicReference<>();

        // The presenter is given the same token, bucket and headers that the module sends, so
        // assertPut applies unchanged.
        new UFileUploadPresenter.Builder().mContext(app).mToken("tok").mBucketName("bkt")
                .mUFileAuthorizationUrl(server.url("/ufile").toString())
                .addHeader("versioncode", "1302").addHeader("platform", "1")
                .onUFileUploadCompleteListener((ok, request, msg) -> url.set(request.getFileUrl()))
                .build().uploadFile(uri.toString(), false);
        assertPut(server.takeRequest(), "png");
        // The listener runs after the PUT reply, so the test waits for it to store the fileUrl
        // before comparing.
        Bridge.await(() -> url.get() != null);
        assertEquals("http://f/x", url.get());
    }
}
