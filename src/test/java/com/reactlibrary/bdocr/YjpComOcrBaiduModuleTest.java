/*
 * Robolectric tests that drive the OCR bridge module through the app's React instance manager,
 * with a local MockWebServer answering every SDK request. setUp points the SDK's base URL at the
 * server under "/api" and writes a five-byte image to the cache directory. Each test must call
 * auth() first: it queues a token reply, calls authOcr and waits until the SDK holds that token.
 * Only then does the test queue the recognition reply and check the form the module posted. Bridge
 * calls come back as JSON, and detect() reads "resolve.result" from them.
 */
package com.reactlibrary.bdocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.baidu.ocr.sdk.OCR;
import com.facebook.react.ReactInstanceManager;
import com.reactlibrary.Bridge;
import com.zenderix.ejpscancode.MainApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class YjpComOcrBaiduModuleTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private Application app;
    private ReactInstanceManager bridge;
    private File image;

    @Before
    public void setUp() throws Exception {
        // This is set before anything touches the SDK so that every request goes to the server;
        // the "/api/ocr/idcard" path checked later depends on this prefix.
        System.setProperty(OCR.BASE_URL_PROPERTY, server.url("/api").toString());
        app = RuntimeEnvironment.getApplication();
        bridge = ((MainApplication) app).mReactInstanceManager;
        image = new File(app.getCacheDir(), "card.jpg");
        // Five known bytes let a test compare the posted "image" field with their own Base64.
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5});
    }

    /** authOcr with the key pair; returns once the token is in. */
    private void auth() throws Exception {
        // Releasing the SDK drops the token from an earlier test, so the wait below only ends once
        // this authOcr call has stored "tok1".
        OCR.getInstance(app).release();
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"tok1\",\"expires_in\":2592000}"));
        bridge.call("YjpComOcrBaiduModule", "authOcr", "[\"ak1\",\"sk1\"]");
        // takeRequest blocks until the token request arrives, and the check shows the key pair is
        // sent as form fields.
        HttpUrl form = form(server.takeRequest());
        assertEquals("ak1", form.queryParameter("client_id"));
        assertEquals("sk1", form.queryParameter("client_secret"));
        Bridge.await(() -> "tok1".equals(OCR.getInstance(app).getLicense()));
    }

    private static HttpUrl form(RecordedRequest request) {
        // The form body is glued onto a throwaway URL so HttpUrl's query parser decodes it; for
        // example, the body "client_id=ak1&client_secret=sk1" gives queryParameter("client_id") =
        // "ak1".
        return HttpUrl.get("http://form/?" + request.getBody().readUtf8());
    }

    private String detect(String method, String args) throws Exception {
        // If the call rejects there is no "resolve" object, so getJSONObject throws and the test
        // fails.
        return new JSONObject(Bridge.result(bridge.call("YjpComOcrBaiduModule", method, args)))
                .getJSONObject("resolve").getString("result");
    }

    @Test
    public void idCardFrontSendsTheImageSideAndQualityAndResolvesTheReply() throws Exception {
        auth();
        String reply = "{\"log_id\":1,\"words_result_num\":1,\"words_result\":[{\"words\":\"A123\"}]}";
        server.enqueue(new MockResponse().setBody(reply));

        assertEquals(reply, detect("detectIdCardFrontFromImage",
                "[\"file://" + image.getPath() + "\",{\"imageQuality\":1}]"));
        RecordedRequest request = server.takeRequest();
        // The token from auth() is sent as a query parameter on the recognition path.
        assertEquals("/api/ocr/idcard?access_token=tok1", request.getPath());
        HttpUrl form = form(request);
        assertEquals(Base64.encodeToString(new byte[] {1, 2, 3, 4, 5}, Base64.NO_WRAP), form.queryParameter("image"));
        assertEquals("front", form.queryParameter("id_card_side"));
        assertEquals("1", form.queryParameter("image_quality"));
    }

    @Test
    public void idCardBackWithoutOptionsSendsQualityZero() throws Exception {
        auth();
        server.enqueue(new MockResponse().setBody("{}"));

        // A plain path with null options still posts the request, and the missing imageQuality
        // becomes image_quality "0".
        detect("detectIdCardBackFromImage", "[\"" + image.getPath() + "\",null]");
        HttpUrl form = form(server.takeRequest());
        assertEquals("back", form.queryParameter("id_card_side"));
        assertEquals("0", form.queryParameter("image_quality"));
    }

    @Test
    public void serviceErrorsAndMissingFilesResolveTheirMessage() throws Exception {
        auth();
        server.enqueue(new MockResponse().setBody("{\"error_code\":216201,\"error_msg\":\"image format error\"}"));

        // A service error still resolves, with error_msg as its result rather than a reject.
        assertEquals("image format error", detect("detectBankCardFromImage", "[\"" + image.getPath() + "\",{}]"));
        assertTrue(detect("detectPlateNumberFromImage", "[\"/no/such.jpg\",{}]").contains("/no/such.jpg"));
        // The missing file sends nothing, so the two requests are the token request and the
        // bank-card request.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void afterOnDestroyRecognitionFailsWithoutARequest() throws Exception {
        auth();
        bridge.call("YjpComOcrBaiduModule", "onDestroy", "[]");

        // After onDestroy the call still resolves, with a non-empty message, and the count of 1
        // shows that only the token request was ever made.
        assertTrue(detect("detectTextBasicFromImage", "[\"" + image.getPath() + "\",{}]").length() > 0);
        assertEquals(1, server.getRequestCount());
    }
}
