/*
 * Checks the upload library end to end against a local MockWebServer. The upload manager
 * compresses a photo, posts it with the configured headers, and reports the server's file URL, the
 * saved path and the Base64 text. The compress manager reports old and new sizes and paths. The
 * data-analysis upload zips the records into one JSON entry, posts it and removes the zip. The
 * managers start work on build() and report through an RxJava observer, so the tests wait on the
 * stored result.
 */
package com.mirito.core.basic.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.mirito.core.basic.bean.result.RSUFileRequest;
import com.mirito.core.basic.config.BasicAppConfig;
import com.mirito.core.basic.config.UFileConfig;
import com.mirito.core.basic.model.FileCompressModel;
import com.mirito.ufileupload.UFileUploadPresenter;
import com.reactlibrary.Bridge;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadLibraryTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BasicAppConfig.getInstance().init(app);
        // Noise compresses badly, so the PNG is far over the 70 KB limit.
        int[] pixels = new int[300 * 300];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Opaque alpha with random RGB from a seeded Random, so the image is the same on every
            // run.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality argument has no effect and the noise stays large.
            Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Keeps the last onNext value for the test to poll; an error is rethrown as an AssertionError.
     */
    private static <T> Observer<T> into(AtomicReference<T> result) {
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T t) {
                result.set(t);
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    @Test
    public void uploadManagerCompressesUploadsAndEncodesTheFile() throws Exception {
        UFileConfig.getInstance().setToken("tok");
        UFileConfig.getInstance().setAppVersion("1302");
        UFileConfig.getInstance().setUrl(server.url("/ufile").toString());
        server.enqueue(new MockResponse().setBody("{\"fileUrl\":\"http://f/a.jpg\"}"));
        AtomicReference<RSUFileRequest> result = new AtomicReference<>();

        new UFileUploadManager.Builder(photo.getPath(), app).isBase64(true).callback(into(result)).build();
        // build() starts the upload by itself; this waits up to 10 s for the request to reach the
        // server.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        Bridge.await(() -> result.get() != null);

        byte[] sent = request.getBody().readByteArray();
        // The sent body must fit the 70 * 1024-byte limit.
        assertTrue(sent.length <= 70 * 1024);
        assertEquals("tok", request.getHeader("Authorization"));
        assertEquals("1302", request.getHeader("appversion"));
        assertFalse(photo.getPath().equals(result.get().getPath()));
        assertTrue(result.get().isSuccess());
        assertEquals("http://f/a.jpg", result.get().getUFileRequest().getFileUrl());
        // The file at the reported path holds exactly the bytes that were sent, and the Base64
        // text below encodes those same bytes without line breaks.
        assertArrayEquals(sent, Files.readAllBytes(new File(result.get().getPath()).toPath()));
        assertEquals(Base64.encodeToString(sent, Base64.NO_WRAP), result.get().getBase64());
    }

    @Test
    public void compressManagerReportsBothSizesAndPaths() throws Exception {
        AtomicReference<FileCompressModel> result = new AtomicReference<>();

        new CompressManager.Builder(photo.getPath()).compressSize(20).callback(into(result)).build();
        Bridge.await(() -> result.get() != null);

        FileCompressModel model = result.get();
        // Sizes are whole KB by integer division; for example, 150000 bytes gives 146.
        assertEquals(photo.length() / 1024, model.getOldSize());
        assertEquals(photo.getPath(), model.getOldPath());
        assertFalse(photo.getPath().equals(model.getPath()));
        assertEquals(new File(model.getPath()).length() / 1024, model.getSize());
        assertTrue(model.getSize() <= 20);
    }

    @Test
    public void dataAnalysisZipsAHundredRecordsUploadsAndDeletesTheZip() throws Exception {
        UFileUploadPresenter presenter = new UFileUploadPresenter.Builder().mContext(app).mGson(new Gson())
                .mToken("tok").mBucketName("bi").mUFileAuthorizationUrl(server.url("/ufile").toString()).build();
        List<Map> records = new ArrayList<>();
        for (int i = 0; i < 99; i++) {
            records.add(Collections.singletonMap("i", i));
        }
        File zip = new File(app.getFilesDir(), "yjp_shop_data_analysis.zip");

        // With 99 records, nothing is sent and no zip is written.
        presenter.uploadDataAnalysis(records, false);
        // Gives any background work half a second, so the check for no request is meaningful.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());
        assertFalse(zip.exists());

        records.add(Collections.singletonMap("i", 99));
        server.enqueue(new MockResponse().setBody("{\"fileUrl\":\"http://f/z.zip\"}"));
        // The 100th record triggers the upload.
        presenter.uploadDataAnalysis(records, false);
        Bridge.await(() -> server.getRequestCount() == 1);
        RecordedRequest request = server.takeRequest();
        // The path is the authorisation URL, then the bucket name, then a name ending in .zip.
        assertTrue(request.getPath().startsWith("/ufile/bi/") && request.getPath().endsWith(".zip"));
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(request.getBody().readByteArray()))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("yjp_shop_data_analysis.json", entry.getName());
            JSONArray sent = new JSONArray(new String(in.readAllBytes()));
            assertEquals(100, sent.length());
            assertEquals(99, sent.getJSONObject(99).getInt("i"));
        }
        // The zip is removed once the upload has completed.
        Bridge.await(() -> !zip.exists());
    }
}
