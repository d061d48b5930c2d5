/*
 * Robolectric tests of the print bridge module, with FakePrinter objects taking the place of
 * printers: they accept a Bluetooth or TCP connection, answer a status query with a given byte and
 * record what they receive. setUp clears the saved printer, turns the shadow adapter on with two
 * bonded printers, grants location permissions and resumes the bridge with a host activity. The
 * routeTo* calls start their screens from that host. Tests either compare the exact bytes a fake
 * received or drive the settings screens and read the settled bridge result. tearDown closes every
 * port so that no connection carries into the next test.
 */
package com.reactlibrary.print;

import static com.gprinter.FakePrinter.ESC_QUERY;
import static com.gprinter.FakePrinter.TSC_QUERY;
import static com.gprinter.FakePrinter.concat;
import static com.gprinter.FakePrinter.device;
import static com.gprinter.FakePrinter.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeCall;
import com.gprinter.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class YjpComPrintModuleTest {
    /**
     * These two addresses are the bonded printers from setUp, and the tests reuse them to find
     * rows and build fakes.
     */
    private static final String MAC_01 = "00:11:22:33:44:01";
    private static final String MAC_02 = "00:11:22:33:44:02";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ReactInstanceManager bridge;
    private Activity host;

    @Before
    public void setUp() {
        // Clearing the preferences removes any printer saved by an earlier test; getPrinterName
        // and print both read that saved printer.
        SharedPreferencesTools.getSPInstance(app).clear();
        bridge = FakePrinter.bridge(app);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device(MAC_01, "Printer_01"), device(MAC_02, "Printer_02"))));
        // Location is granted up front, and the last settings test denies fine location to see the
        // screen ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The module needs a current activity, because the route tests read the host's next
        // started activity to find the screen it opened.
        bridge.onHostResume(host, null);
    }

    @After
    public void tearDown() {
        DeviceConnFactoryManager.closeAllPort();
    }

    private String call(String method, String args) {
        return bridge.call("YjpComPrintModule", method, args).getResult();
    }

    /** Calls "method [args]" lines one by one. */
    private void calls(String... lines) {
        for (String line : lines) {
            // The line is split at the first space only, so arguments that contain spaces stay
            // whole. For example, "addGap [2]" calls addGap with "[2]", and "addCls" calls addCls
            // with null arguments.
            String[] call = line.split(" ", 2);
            call(call[0], call.length > 1 ? call[1] : null);
        }
    }

    private String result(String method, String args) throws Exception {
        // get(...).toString() turns numbers and strings alike into text, so a resolved 2 and a
        // resolved "2" both compare as "2".
        return new JSONObject(call(method, args)).getJSONObject("resolve").get("result").toString();
    }

    /** Runs the main looper (looperMillis a turn) until the call settles. */
    private String await(String method, String args, long looperMillis) throws InterruptedException {
        NativeCall call = bridge.call("YjpComPrintModule", method, args);
        // Each turn advances the main looper by looperMillis of shadow time and then sleeps 10 ms
        // of real time so background threads can move on. After 500 turns it returns whatever the
        // call holds, which may still be unsettled.
        for (int i = 0; i < 500 && !call.isSettled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(looperMillis));
            Thread.sleep(10);
        }
        return call.getResult();
    }

    /** Whether a print's one-shot send timer is still alive two seconds on (its thread ends after the send). */
    private static boolean sendTimerLeft() throws InterruptedException {
        // The loop checks every 10 ms for up to 200 checks (about 2 s) and returns false as soon
        // as no live thread's name starts with the timer prefix.
        for (int i = 0; i < 200; i++, Thread.sleep(10)) {
            if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("MainActivity_sendContinuity_Timer"))) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void receiptIsSentToTheSavedPrinterAfterTheProbe() throws Exception {
        // Saving MAC_01 is all that routes the print to that printer; the test never calls
        // openDevice.
        Utils.setBluetoothId(app, MAC_01);
        // The fake answers ESC_QUERY with 0x12, and checkPrinterState reports on the strength of
        // that reply.
        FakePrinter fake = FakePrinter.bluetooth(device(MAC_01, "Printer_01"), ESC_QUERY, 0x12);

        // the next receipt is begun before this one goes out a second later
        calls("initPrinrter", "addText [\"测试\"]", "addPrintAndLineFeed", "print", "initPrinrter", "addText [\"下一张\"]");
        // The expected stream is the probe, the two bytes initPrinrter writes, the text, the byte
        // addPrintAndLineFeed adds, and then a second probe. Matching this prefix shows the first
        // receipt arrives whole even though the next receipt's initPrinrter and addText ran before
        // the send.
        byte[] expected = concat(ESC_QUERY, new byte[]{0x1B, 0x40}, "测试", new byte[]{0x0A}, ESC_QUERY);
        assertArrayEquals(expected, fake.await(expected.length));
        assertFalse(sendTimerLeft());
        assertEquals("打印机正常", result("checkPrinterState", null));
    }

    @Test
    public void labelIsSentOnceTheOpenedPrinterIsConnected() throws Exception {
        // This fake answers TSC_QUERY with 0, and nothing is saved beforehand, so only openDevice
        // can connect it.
        FakePrinter fake = FakePrinter.bluetooth(device(MAC_02, "Printer_02"), TSC_QUERY, 0);
        call("openDevice", "[\"" + MAC_02 + "\"]");
        String type = null;
        // The loop polls getConnectType up to 30 times, 100 ms apart, and stops when the module
        // reports type 2 for the open Bluetooth printer.
        for (int i = 0; i < 30 && !"{\"resolve\":{\"result\":2}}".equals(type); i++) {
            Thread.sleep(100);
            type = await("getConnectType", null, 150);
        }
        assertEquals("{\"resolve\":{\"result\":2}}", type);

        calls("initPrinrterTSC", "addSize [60,40]", "addGap [2]", "addCls", "addText7 [10,10,\"TSS24.BF2\",0,1,1,\"标签\"]",
                "add1DBarcode7 [10,60,\"128\",50,1,0,\"12345\"]", "addQRCode [10,150,\"M\",4,0,\"qr\"]",
                "addCutterPieces [2]", "addQueryPrinterStatus1 [\"BATCH\"]", "addPrint2 [1,2]", "printTSC");
        // Each label command becomes one CRLF-ended line. For example, addGap [2] becomes "GAP 2
        // mm,0 mm", the seven barcode arguments gain "2,2" before the content, and the QR line
        // gains "A" between 4 and 0. The ESC and TSC probes come before the commands, and a final
        // TSC probe follows them.
        byte[] expected = concat(ESC_QUERY, TSC_QUERY, "SIZE 60 mm,40 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n"
                + "TEXT 10,10,\"TSS24.BF2\",0,1,1,\"标签\"\r\nBARCODE 10,60,\"128\",50,1,0,2,2,\"12345\"\r\n"
                + "QRCODE 10,150,M,4,A,0,\"qr\"\r\nSET CUTTER 2\r\nSET RESPONSE BATCH\r\nPRINT 1,2\r\n", TSC_QUERY);
        assertArrayEquals(expected, fake.await(expected.length));
        assertFalse(sendTimerLeft());
    }

    /** Calls getDeviceList and waits until its search has begun. */
    private NativeCall scan() throws InterruptedException {
        // The module's search has begun once it has registered a receiver for
        // ACTION_DISCOVERY_FINISHED; the loop waits for that for up to 500 idles.
        NativeCall scan = bridge.call("YjpComPrintModule", "getDeviceList", null);
        Intent finished = new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        for (int i = 0; i < 500 && shadowOf(app).getReceiversForIntent(finished).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return scan;
    }

    /** The search ends as a phone's does: the adapter stops, then tells it. */
    private void finish() {
        // Cancelling first means the adapter is no longer discovering when the broadcast arrives,
        // and idle() delivers the broadcast on the main looper.
        adapter.cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void discoveryResolvesFoundPrintersAndPairedListsRepeat() throws Exception {
        // The headset among the bonded devices checks that the paired list leaves out devices that
        // are not printers.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device(MAC_01, "Printer_01"), device("00:11:22:33:44:09", "Headset"))));

        adapter.startDiscovery(); // a search already running: the scan cancels it and is told it finished
        NativeCall scan = scan();
        // This FINISHED belongs to the cancelled search. The scan must not settle on it, or the
        // result below would be an empty list.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Of the two devices found, only Printer_03 is resolved; Phone and the bonded Printer_01
        // are absent.
        for (BluetoothDevice found : Arrays.asList(device("00:11:22:33:44:03", "Printer_03"), device("00:11:22:33:44:08", "Phone"))) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        finish();
        assertEquals("{\"resolve\":[{\"name\":\"Printer_03\",\"address\":\"00:11:22:33:44:03\"}]}", scan.getResult());
        // A second scan that finds nothing resolves an empty array rather than the earlier result.
        NativeCall none = scan();
        finish();
        assertEquals("{\"resolve\":[]}", none.getResult());
        shadowOf(adapter).setEnabled(false);
        // With the adapter off, getDeviceList rejects.
        assertTrue(await("getDeviceList", null, 0).startsWith("{\"reject\""));

        String paired = "{\"resolve\":[{\"name\":\"Printer_01\",\"address\":\"00:11:22:33:44:01\"}]}";
        assertEquals(paired, call("getPairedDevices", null));
        // A second call returns the same single printer, which shows the list is not duplicated
        // when it is asked for again.
        assertEquals(paired, call("getPairedDevices", null));
    }

    @Test
    public void infoTellsTheSavedPrinterAndBluetoothState() throws Exception {
        // With nothing saved, the name is the module's no-printer text, the state is empty and the
        // connect type is 0.
        assertEquals("无打印机", result("getPrinterName", null));
        assertEquals("", result("checkPrinterState", null));
        assertEquals("{\"resolve\":{\"result\":0}}", await("getConnectType", null, 150));
        Utils.setBluetoothId(app, MAC_01);
        Utils.setBluetoothName(app, "Printer_01");
        assertEquals("Printer_01", result("getPrinterName", null));
        JSONObject info = new JSONObject(result("getPrinterInfo", null));
        // getPrinterInfo returns the saved address and name, and connectType "0" because no port
        // is open.
        assertEquals("00:11:22:33:44:01 Printer_01 0", info.getString("macAddress") + " " + info.getString("macName")
                + " " + info.getString("connectType"));

        shadowOf(adapter).setEnabled(false);
        assertEquals("false", result("checkBlueToothState", null));
        // openBlueTooth with true resolves "true", and the adapter then reports itself enabled.
        assertEquals("true", result("openBlueTooth", "[true]"));
        assertEquals("true", result("checkBlueToothState", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boldTextAndDownloadedImagesAreDrawnAsBitmaps() throws Exception {
        // A fake with no Bluetooth device listens on a local TCP port and answers TSC_QUERY with
        // 0.
        FakePrinter fake = new FakePrinter(null, null, TSC_QUERY, 0);
        // Printer id 0 opened over WiFi to the fake's port is the printer the module's printTSC
        // writes to here.
        DeviceConnFactoryManager printer = new DeviceConnFactoryManager.Build().setId(0).setIp("127.0.0.1")
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI).setPort(fake.port()).build();
        printer.openPort();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 20×10 PNG is the image that addHtml downloads from the server below.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        calls("initPrinrterTSC", "addTextBold [0,0,0,100,40,\"加粗的文字\"]");
        assertEquals("{\"resolve\":\"1\"}", await("addHtml", "[8,8,64,0,\"" + server.url("/logo.png") + "\"]", 0));
        // The server is shut down once addHtml has resolved "1", because the image has already
        // been downloaded by then.
        server.shutdown();
        for (int i = 0; i < 300 && !printer.getConnState(); i++) Thread.sleep(10);
        call("printTSC", null);
        // The 19 and 18 are the lengths of the two BITMAP headers, each 2 is a line end, and each
        // product is bytes per row times rows. The bold text is 100 dots wide, so it takes 13
        // bytes (100/8 rounded up) by 40 rows. The 20×10 image drawn 64 wide keeps its 2:1 shape,
        // so it takes 8 bytes by 32 rows.
        String sent = new String(fake.await(6 + 19 + 13 * 40 + 2 + 18 + 8 * 32 + 2 + 3), StandardCharsets.ISO_8859_1);
        assertTrue(sent, sent.contains("BITMAP 0,0,13,40,0,") && sent.contains("BITMAP 8,8,8,32,0,"));
    }

    /** Taps the row of mac and waits for the port's open; returns the row as it is then. */
    private static View tap(ListView list, String mac) throws InterruptedException {
        // The row is found by the device's address, not by its position, because the list's order
        // is not fixed by the test.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (((BluetoothDevice) list.getAdapter().getItem(row)).getAddress().equals(mac)) {
                View view = list.getAdapter().getView(row, null, list);
                list.performItemClick(view, row, row);
                settle();
                // The row is rebuilt after settle() so the returned view shows the state left by
                // the connect or disconnect.
                return list.getAdapter().getView(row, null, list);
            }
        }
        throw new AssertionError(mac + " is not listed");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsScreenConnectsSwitchesDisconnectsAndResolvesOnClose() throws Exception {
        // The settings screen route stays unsettled until the screen is destroyed; it is read at
        // the end of the test.
        NativeCall route = bridge.call("YjpComPrintModule", "routeToPrinterSetting",
                "[{\"titleBgColor\":\"#abc\",\"titleTextColor\":\"#fff\"}]");
        ActivityController<GPPrinterConnActivity> controller =
                Robolectric.buildActivity(GPPrinterConnActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        GPPrinterConnActivity screen = controller.get();
        // The three-digit colour "#abc" is expanded to "#aabbcc" for the title bar.
        assertEquals(Color.parseColor("#aabbcc"), ((ColorDrawable) screen.findViewById(R.id.rl_top_view).getBackground()).getColor());
        ListView list = screen.findViewById(R.id.lv_devices);

        FakePrinter first = FakePrinter.bluetooth(device(MAC_01, "Printer_01"), ESC_QUERY, 0x12);
        View row = tap(list, MAC_01);
        // Connecting shows the printer as the default and makes the row's state label visible.
        assertEquals("Printer_01", text(screen, R.id.tv_default_printer));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_device_state).getVisibility());

        // the receipt test prints on this ESC printer; the label test asks for the other language
        screen.findViewById(R.id.tv_esc).performClick();
        // Tapping ESC sends the probe and then the ESC test page from PrintSplitUtil.
        byte[] expected = concat(ESC_QUERY, PrintSplitUtil.getPrintESC());
        assertArrayEquals(expected, first.await(expected.length));
        // Asking for TSC on a printer that answered as ESC makes the screen toast the
        // choose-command message; the loop idles until a toast appears.
        screen.findViewById(R.id.tv_tsc).performClick();
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.str_choice_printer_command), ShadowToast.getTextOfLatestToast());
        assertFalse(sendTimerLeft());

        ShadowBluetoothDevice.reset();
        FakePrinter.bluetooth(device(MAC_02, "Printer_02"), ESC_QUERY, 0x12);
        tap(list, MAC_02);
        assertEquals("Printer_02", text(screen, R.id.tv_default_printer));
        // Connecting Printer_02 sets the app's connectType to 已连接.
        assertEquals(Constant.ConnectType.已连接.connectType, App.getInstance(null).connectType);
        // Tapping the connected row again disconnects it: the state label is hidden and
        // connectType becomes 未连接.
        assertEquals(View.GONE, tap(list, MAC_02).findViewById(R.id.tv_device_state).getVisibility());
        assertEquals(Constant.ConnectType.未连接.connectType, App.getInstance(null).connectType);

        screen.findViewById(R.id.layout_back).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Closing the screen resolves the route with the last printer chosen, Printer_02.
        assertEquals("{\"resolve\":{\"address\":\"" + MAC_02 + "\",\"name\":\"Printer_02\"}}", route.getResult());
    }

    @Test
    public void settingsScreenTellsNoBluetoothAndAsksForLocationOnceBluetoothIsTurnedOn() {
        // Without Bluetooth support the screen only toasts; support is restored so the second
        // screen below can be built.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(GPPrinterConnActivity.class).setup();
        assertEquals("Bluetooth is not supported by the device", ShadowToast.getTextOfLatestToast());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        shadowOf(adapter).setEnabled(false);
        // With the adapter off and fine location denied, the screen first shows a dialog whose
        // positive button starts the enable request.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPPrinterConnActivity screen = Robolectric.buildActivity(GPPrinterConnActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(adapter).setEnabled(true); // the user allows it
        // The adapter is turned on before RESULT_OK is delivered. Only then does the screen
        // request ACCESS_FINE_LOCATION, and it asks for that permission alone.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deviceListPickIsSavedAndResolvedBackRejectsAndForAResultItIsReturned() throws Exception {
        NativeCall route = bridge.call("YjpComPrintModule", "routeToDialogPrinterSetting", "[{\"buttonTextColor\":\"#abc\"}]");
        BluetoothDeviceList dialog = Robolectric.buildActivity(BluetoothDeviceList.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(Color.parseColor("#aabbcc"), ((TextView) dialog.findViewById(R.id.btn_bluetooth_scan)).getCurrentTextColor());
        // Picking a row saves the printer, resolves the route with its address and name, and
        // finishes the dialog.
        tap(dialog.findViewById(R.id.lv_bluetooth_devices), MAC_02);
        assertTrue(dialog.isFinishing());
        assertEquals("{\"resolve\":{\"address\":\"" + MAC_02 + "\",\"name\":\"Printer_02\"}}", route.getResult());
        assertEquals("Printer_02", Utils.getBluetoothName(app));

        NativeCall back = bridge.call("YjpComPrintModule", "routeToDialogPrinterSetting", "[{}]");
        Robolectric.buildActivity(BluetoothDeviceList.class, shadowOf(host).getNextStartedActivity()).setup().get()
                .onBackPressed();
        // Leaving with back rejects the route instead of resolving it.
        assertTrue(back.getResult(), back.getResult().startsWith("{\"reject\""));

        // a printer screen opens it for a result when it has no printer to print on (PrinterActivity.btnBluetoothConn)
        ActivityController<BluetoothDeviceList> forResult = Robolectric.buildActivity(BluetoothDeviceList.class);
        // The calling activity must be set before setup so the dialog knows from the start that it
        // was opened for a result.
        shadowOf(forResult.get()).setCallingActivity(host.getComponentName());
        dialog = forResult.setup().get();
        tap(dialog.findViewById(R.id.lv_bluetooth_devices), MAC_01);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(MAC_01 + " Printer_01", shadowOf(dialog).getResultIntent().getStringExtra("address") + " "
                + shadowOf(dialog).getResultIntent().getStringExtra("name"));
        // A pick made for a result is returned in the intent but not saved, so the saved name is
        // still Printer_02.
        assertEquals("Printer_02", Utils.getBluetoothName(app));
    }
}
