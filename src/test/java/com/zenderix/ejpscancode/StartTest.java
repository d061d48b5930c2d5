/*
 * Runs the app as a whole under Robolectric. It covers the start-up wiring of libraries, the
 * welcome shell that mounts the React root and closes on back, and the choice between the packaged
 * and a downloaded JS bundle. It also covers network hooks that sign requests and store gateway
 * addresses, and a scripted run of example calls. Screens launches activities, finds views by id
 * name and presses back, while the temporary folder holds downloaded files and screenshots. Native
 * graphics are on for the whole class, so drawables and screenshots hold real pixels.
 */
package com.zenderix.ejpscancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.network.AbstractResponse;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.request.IRequest;
import com.selrara.config.RNConfigBaseManager;
import com.selrara.util.FileUtil;
import com.selrara.ymainpage.MainPageTest;
import com.selrara.ystorage.YStorage;
import com.teldalia.webpimgloader.ImageLoader;
import com.teldalia.webpimgloader.LoaderOptions;
import com.zenderix.ejpscancode.common.widgets.MyLifecycleHandler;
import com.zenderix.ejpscancode.start.Screens;
import com.zenderix.ejpscancode.start.StartApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Screens screens = new Screens();
    /**
     * Robolectric creates the manifest's application before each test, so the cast holds only
     * while MainApplication is that class.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void appStartSetsUpTheLibrariesAndTheShellMountsTheAppAndClosesOnBack() {
        assertSame(app, MainApplication.getContextInstance());
        assertEquals(Arrays.asList("PDA", "ERPInventory"), RNConfigBaseManager.getInstance().getAppCode());
        assertEquals("android-pda", RNConfigBaseManager.getInstance().getElkAppType());
        // The image loader's options are private, so they are read by reflection to check the
        // default placeholder.
        LoaderOptions options = ReflectionHelpers.getField(ImageLoader.getInstance(), "loaderOptions");
        assertEquals(com.selrara.reactlibrary.R.drawable.base_ic_default, options.placeHolderResId);
        YStorage.saveString(app, "launch_image_name", "launch_image");
        // The foreground counter is reset so the foreground assertions reflect only the launch
        // below.
        ReflectionHelpers.setStaticField(MyLifecycleHandler.class, "started", 0);

        YWelcomeActivity welcome = (YWelcomeActivity) screens.launch();
        assertTrue(MyLifecycleHandler.isApplicationInForeground());
        // The name saved under "launch_image_name" selects the drawable set as the welcome
        // background.
        assertEquals(R.drawable.launch_image, shadowOf(screens.find("ll_welcome").getBackground()).getCreatedFromResId());
        // The first broadcast resets the launcher badge to 0 for the welcome class.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(YWelcomeActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        // The React root's first child is a TextView naming the component and its props. The props
        // hold intentData as an escaped JSON string, which is why the expected text carries
        // backslashes.
        String placeholder = ((TextView) ((ViewGroup) screens.find("react_view")).getChildAt(0)).getText().toString();
        assertTrue(placeholder.startsWith("React component YJPPdaProject\nprops {\"intentData\":\"{\\\"componentName\\\":\\\"YJPPdaProject\\\""));
        assertTrue(placeholder.contains("\\\"hideTopBar\\\":true,\\\"hideBottomBar\\\":false,\\\"hideBack\\\":true"));

        assertEquals(1, MainPageTest.backPresses(welcome, 0));
        // Back on the welcome screen destroys it and leaves no activity. The app then reports that
        // it is no longer in the foreground.
        screens.back();
        assertTrue(welcome.isDestroyed());
        assertEquals(0, screens.activities().size());
        assertFalse(MyLifecycleHandler.isApplicationInForeground());
    }

    @Test
    public void bundleAndImagesComeFromADownloadedBundleOnlyWhileItsFileExists() throws Exception {
        // With no "bundleUrl" stored, the packaged assets bundle is used and images resolve to
        // android.resource URIs.
        assertEquals("assets://index.bundlejs", app.getmJSBundleFile());
        assertEquals("android.resource://p/drawable/tab", FileUtil.getCurrentImagePath("p", "tab"));
        File bundle = folder.newFile("index.bundlejs");
        File image = new File(folder.newFolder("drawable-mdpi"), "tab.png");
        assertTrue(image.createNewFile());
        // This writes the preferences read by UpdateContext, where the hot-update library records
        // its downloaded bundle.
        app.getSharedPreferences("update", 0).edit().putString("bundleUrl", bundle.getPath()).commit();
        assertEquals(bundle.getPath(), app.getmJSBundleFile());
        // An image is found only in a drawable-mdpi folder beside the bundle file, and a name
        // missing there still falls back to the resource URI.
        assertEquals(image.getPath(), FileUtil.getCurrentImagePath("p", "tab"));
        assertEquals("android.resource://p/drawable/other", FileUtil.getCurrentImagePath("p", "other"));

        assertTrue(bundle.delete());
        // Once the bundle file is deleted, the app returns to the assets bundle and "patchVersion"
        // reads "0".
        assertEquals("assets://index.bundlejs", app.getmJSBundleFile());
        assertEquals("0", YStorage.getString(app, "patchVersion"));
    }

    @Test
    public void networkHooksSignWithTheTokenAndStoreTheGatewayAnswerAndGettersNeedInitialization() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        Map<String, String> body = Collections.singletonMap("code", "A1");
        // The hooks must keep the caller's token and add the sign and unixTime headers. Header
        // lookup in RecordedRequest ignores case, so "token" matches "Token".
        IRequest.post(app, server.url("/stock").toString(), body).headerParam("Token", "T9").execute(new AbstractResponse<String>() {
            public void onSuccess(String data) {
            }
        });
        RecordedRequest sent = server.takeRequest(10, TimeUnit.SECONDS);
        server.shutdown();
        assertEquals("T9", sent.getHeader("token"));
        assertNotNull(sent.getHeader("sign"));
        assertNotNull(sent.getHeader("unixTime"));

        Map<String, List<String>> gateway = new HashMap<>();
        gateway.put("ERPInventory", Collections.singletonList("http://127.0.0.1:9/erp/"));
        gateway.put("PDA", Collections.singletonList("http://127.0.0.1:9/pda/"));
        gateway.put("Other", Collections.singletonList("http://127.0.0.1:9/other/"));
        // Only the app codes PDA and ERPInventory are stored. ApiUrl takes PDA's address, AuthUrl
        // takes the first argument, and "Other" is dropped.
        NetworkManager.getInstance().getInitializeConfig().getIGatewayAddress().onGatewayAddress("http://127.0.0.1:9/ua/", gateway);
        assertEquals("http://127.0.0.1:9/pda/", YStorage.getString(app, "businessUrls_PDA"));
        assertEquals("http://127.0.0.1:9/erp/", YStorage.getString(app, "businessUrls_ERPInventory"));
        assertEquals("http://127.0.0.1:9/pda/", YStorage.getString(app, "ApiUrl"));
        assertEquals("http://127.0.0.1:9/ua/", YStorage.getString(app, "AuthUrl"));
        assertEquals(null, YStorage.getString(app, "businessUrls_Other"));

        // Clearing the stored context makes getInstance fail with ExceptionInInitializerError,
        // showing the config getters need the app to have initialized it.
        ReflectionHelpers.setStaticField(RNConfigBaseManager.class, "mContext", null);
        assertThrows(ExceptionInInitializerError.class, () -> RNConfigBaseManager.getInstance().getAppCode());
    }

    @Test
    public void startCommandRunsTheExampleCalls() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The call script is read from start-calls.txt in the working directory. Output goes to a
        // UTF-8 stream, and screenshots go into the temporary folder.
        StartApp.run(Files.readAllLines(Paths.get("start-calls.txt")), new PrintStream(out, true, "UTF-8"), folder.getRoot());
        String printed = out.toString(StandardCharsets.UTF_8.name());

        // The whole printed run is each assertion's message, so a failure shows the full output.
        // No line may contain the "  ! " marker.
        assertFalse(printed, printed.contains("  ! "));
        assertTrue(printed, printed.contains("== screen com.zenderix.ejpscancode.YWelcomeActivity"));
        assertTrue(printed, printed.contains("== screen com.selrara.yrouter.YReactNativeActivity"));
        assertTrue(printed, printed.contains("AppCompatTextView #tv_title_rn \"扫码入库\""));
        assertTrue(printed, printed.contains("settled YRouterModule.routeTo("));
        assertTrue(printed, printed.contains("-> {\"resolve\":\"{\\\"back\\\":\\\"back\\\"}\"}"));
        assertTrue(printed, printed.contains("React component HomeTab"));
        assertTrue(printed, printed.contains("React component MineTab"));
        assertTrue(printed, printed.contains("= {\"resolve\":{\"isInstall\":true}}"));
        // The second screen's screenshot is named by its index and activity, and it must not be
        // empty.
        assertTrue(new File(folder.getRoot(), "02-YReactNativeActivity.png").length() > 0);
    }
}
