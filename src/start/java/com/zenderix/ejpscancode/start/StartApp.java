/*
 * Drives the whole app from a script of lines inside Robolectric and prints what a user would see
 * after each line. run starts a LocalServer, points the OCR and SensorsData base-URL system
 * properties at it, hands the lines to a Run and stops the server in a finally block, even when a
 * line throws. Run launches the app through Screens, then for each line dispatches one command and
 * calls report, which prints settled native calls, starts outside the app, new toasts, printer
 * bytes and the view tree. report saves a PNG only when the screen or one of its dialogs changed
 * since the previous report.
 */
package com.zenderix.ejpscancode.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.facebook.react.bridge.NativeCall;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localserver.LocalServer;

/**
 * The start command: the app as a user starts it, then the calls file (-Dcalls, default start-calls.txt),
 * one line each: "Module.method [JSON args]", "click <id or shown text>", "hold <id or shown text> <ms>",
 * "type <id> <text>", "wait <ms>", "answer [file]" (the app outside asked for a result answers), "back",
 * "key <KEYCODE_ name>", "power" (the screen off or on) or "screenshot" (a PNG of the screen in the media store);
 * "${server}" is the local server's base URL. Each screen and dialog shown is printed and saved as a PNG in -Dshots
 * (default target/start), and what the paired printer received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PairedPrinter.class, PairedPrinter.Search.class, FixedHostRoute.class})
public class StartApp {

    // Reads the script from the file named by -Dcalls and writes PNGs under -Dshots, falling back
    // to start-calls.txt and target/start.
    @Test
    public void start() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "start-calls.txt")));
        run(lines, System.out, new File(System.getProperty("shots", "target/start")));
    }

    // Static so other callers can pass their own lines, output stream and shot folder; the server
    // lives only for the length of this call.
    public static void run(List<String> lines, PrintStream out, File shots) throws Exception {
        LocalServer server = new LocalServer();
        String base = server.start();
        out.println("local server " + base);
        // Both properties get the base URL without its last character; an empty base would make
        // substring throw before the app starts.
        System.setProperty(OCR.BASE_URL_PROPERTY, base.substring(0, base.length() - 1));
        System.setProperty(SensorsDataAPI.BASE_URL_PROPERTY, base.substring(0, base.length() - 1));
        try {
            new StartApp.Run(out, shots).run(lines, base);
        } finally {
            server.stop();
        }
    }

    // One script run; its fields carry state from one report to the next, so a single instance
    // must handle the lines in order.
    private static final class Run {
        private final PrintStream out;
        private final File shots;
        private final Screens screens = new Screens();
        /**
         * Native calls that returned unsettled; report prints and drops each one once it settles.
         */
        private final List<NativeCall> pending = new ArrayList<>();
        /**
         * Text of the last reported screen. It starts empty, and a real screen string is never
         * empty, so the first report always counts as a new screen.
         */
        private String shown = "";
        private Map<View, String> shownDialogs = new HashMap<>();
        /**
         * shot numbers screen PNGs across the run; dialogShot numbers the dialogs over the current
         * screen and goes back to 0 on each new screen.
         */
        private int shot;
        private int dialogShot;
        /**
         * How many toasts have been printed. Only the latest text is printed, even when several
         * toasts appeared since the last report.
         */
        private int toasts;

        Run(PrintStream out, File shots) {
            this.out = out;
            this.shots = shots;
        }

        /**
         * phone() runs before launch, so the app starts with its permissions granted and the
         * gallery and printer in place; the first report shows the launch screen.
         */
        void run(List<String> lines, String base) throws Exception {
            phone();
            screens.launch();
            FixedHostRoute.to(screens.top(), base);
            report();
            for (String line : lines) {
                // Every ${server} is replaced after trimming; blank lines and lines starting with
                // # are skipped and get no report.
                line = line.trim().replace("${server}", base);
                if (line.isEmpty() || line.startsWith("#")) continue;
                out.println("> " + line);
                // At most three words, so the third keeps its spaces: "type note a b" gives
                // ["type", "note", "a b"].
                String[] words = line.split("\\s+", 3);
                try {
                    if (words[0].equals("back")) {
                        screens.back();
                    } else if (words[0].equals("key")) {
                        // The key name is looked up by reflection: "key BACK" reads
                        // KeyEvent.KEYCODE_BACK. An unknown name throws NoSuchFieldException,
                        // which the catch below prints.
                        screens.key(KeyEvent.class.getField("KEYCODE_" + words[1]).getInt(null));
                    } else if (words[0].equals("power")) {
                        screens.power();
                    } else if (words[0].equals("screenshot")) {
                        // The name carries the current time to the millisecond, in Pictures. The
                        // file goes to the front of PhoneMedia.FILES, and observers of the image
                        // store are notified.
                        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                new SimpleDateFormat("'Screenshot_'yyyyMMdd-HHmmss-SSS'.png'", Locale.ROOT).format(new Date()));
                        save(screens.top().getWindow().getDecorView(), png);
                        PhoneMedia.FILES.add(0, png);
                        RuntimeEnvironment.getApplication().getContentResolver()
                                .notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
                        screens.settle();
                    } else if (words[0].equals("click")) {
                        // substring(6) skips "click" and one space, and trim drops any extra
                        // spaces. A bare "click" throws StringIndexOutOfBoundsException, which is
                        // printed.
                        screens.click(line.substring(6).trim());
                    } else if (words[0].equals("wait")) {
                        pass(Long.parseLong(words[1]));
                    } else if (words[0].equals("hold")) {
                        // The last space separates the target from the duration, so targets may
                        // contain spaces: "hold Scan now 800" holds "Scan now" for 800 ms. The
                        // time passes through pass() between ACTION_DOWN and ACTION_UP, so changes
                        // during the hold are reported.
                        int cut = line.lastIndexOf(' ');
                        View view = screens.find(line.substring(5, cut).trim());
                        if (view == null) throw new IllegalArgumentException("No view " + line.substring(5, cut) + " on the screen");
                        screens.touch(view, MotionEvent.ACTION_DOWN);
                        pass(Long.parseLong(line.substring(cut + 1)));
                        screens.touch(view, MotionEvent.ACTION_UP);
                    } else if (words[0].equals("answer")) {
                        // A file argument is optional; without one, null is handed to the waiting
                        // request.
                        screens.answer(words.length > 1 ? new File(line.substring(7).trim()) : null);
                    } else if (words[0].equals("type")) {
                        ((EditText) screens.find(words[1])).setText(words.length > 2 ? words[2] : "");
                        screens.settle();
                    } else {
                        // Anything else is "Module.method args". Only the first dot splits, and a
                        // word without a dot fails on call[1] and is printed. The args are the
                        // rest of the line after the first word, leading spaces included.
                        String[] call = words[0].split("\\.", 2);
                        NativeCall result = screens.call(call[0], call[1], line.substring(words[0].length()));
                        if (!result.isSettled()) pending.add(result);
                        out.println("  = " + (result.isSettled() ? result.getResult() : "(pending)"));
                    }
                } catch (Exception e) {
                    // A failing line is printed with "!" and does not stop the script. The screens
                    // are settled so the following report sees a quiet state.
                    out.println("  ! " + e);
                    screens.settle();
                }
                report();
            }
            // Calls that never settled by the end are listed once, in the order they were added.
            for (NativeCall call : pending) out.println("still pending: " + call);
        }

        /** Lets ms pass in steps of 50, printing what changes. */
        private void pass(long ms) throws Exception {
            // Time advances in slices of at most 50 ms, with a report after each: 120 ms runs as
            // 50, 50 and 20.
            for (; ms > 0; ms -= 50) {
                screens.pass(Math.min(ms, 50));
                report();
            }
        }

        /** Prints what settled, the outside starts, new toasts, and the screen when it changed. */
        private void report() throws Exception {
            // Walks a copy because settled calls are removed from pending during the loop.
            for (NativeCall call : new ArrayList<>(pending)) {
                if (call.isSettled()) {
                    out.println("  settled " + call);
                    pending.remove(call);
                }
            }
            for (String intent : screens.takeOutside()) out.println("  started outside the app: " + intent);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            byte[] printed = PairedPrinter.take();
            if (printed.length > 0) {
                StringBuilder hex = new StringBuilder();
                // Each byte is printed as a space and two hex digits. A negative byte prints
                // unsigned, so -1 appears as " FF".
                for (byte b : printed) hex.append(String.format(" %02X", b));
                out.println("  printer received" + hex + "\n    text \""
                        + new String(printed, "GB18030").replaceAll("\\p{Cntrl}", ".") + '"');
            }
            Activity top = screens.top();
            StringBuilder tree = new StringBuilder();
            if (top != null) print(top.findViewById(android.R.id.content), "  ", tree);
            // The identity hash makes a fresh instance of the same activity class count as a new
            // screen, and so does any change in the printed tree.
            String screen = top == null ? "no screen: the app is closed" : top.getClass().getName() + "@"
                    + Integer.toHexString(System.identityHashCode(top)) + "\n" + tree;
            Map<View, String> dialogs = new LinkedHashMap<>();
            // Each extra window is printed from its content view when it has one, otherwise from
            // the window itself.
            for (View window : screens.windows()) {
                View content = window.findViewById(android.R.id.content);
                StringBuilder lines = new StringBuilder();
                print(content == null ? window : content, "  ", lines);
                dialogs.put(window, lines.toString());
            }
            for (View window : shownDialogs.keySet()) {
                // A window seen in the previous report but no longer attached is announced as a
                // closed dialog.
                if (!window.isAttachedToWindow()) out.println("== a dialog closed");
            }
            boolean newScreen = !screen.equals(shown);
            // On a new screen, before is empty, so every dialog is shot again over it; otherwise
            // only new dialogs or dialogs whose text changed are saved.
            Map<View, String> before = newScreen ? new HashMap<>() : shownDialogs;
            shown = screen;
            shownDialogs = dialogs;
            // With no activity left, only the change into the closed state is printed, once.
            if (top == null) {
                if (newScreen) out.println("== " + screen);
                return;
            }
            String name = top.getClass().getSimpleName();
            if (newScreen) {
                // A third screen of class MainActivity is saved as 03-MainActivity.png, and its
                // dialogs as 03-MainActivity-dialog1.png and onward.
                File png = new File(shots, String.format("%02d-%s.png", ++shot, name));
                save(top.getWindow().getDecorView(), png);
                out.print("== screen " + top.getClass().getName() + " (" + png + ")\n" + tree);
                dialogShot = 0;
            }
            for (Map.Entry<View, String> dialog : dialogs.entrySet()) {
                if (dialog.getValue().equals(before.get(dialog.getKey()))) continue;
                File png = new File(shots, String.format("%02d-%s-dialog%d.png", shot, name, ++dialogShot));
                save(dialog.getKey(), png);
                out.print("== dialog over " + name + " (" + png + ")\n" + dialog.getValue());
            }
        }

        /** The phone: the manifest's permissions granted (as a user allows them), sounds, a gallery, a paired printer. */
        private void phone() throws Exception {
            // Grants every permission the manifest requests and gives each media source a 1000 ms
            // duration.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            PhoneMedia.FILES.clear();
            // Files from the -Dmedia folder fill the gallery, sorted by path so their order is
            // stable. A folder that can't be listed gives null and leaves the gallery empty.
            File[] media = new File(System.getProperty("media", "")).listFiles();
            if (media != null) {
                Arrays.sort(media);
                PhoneMedia.FILES.addAll(Arrays.asList(media));
            }
            // Registers PhoneMedia under the "media" authority, which MediaStore URIs use.
            Robolectric.setupContentProvider(PhoneMedia.class, "media");
            PairedPrinter.pair();
        }

        private static void print(View view, String indent, StringBuilder tree) {
            // A view that is not visible or has no on-screen area is skipped together with all its
            // children.
            if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            // Ids are printed as resource entry names; the content frame's own id is left out
            // because every tree starts with it.
            if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            }
            // Non-empty text is printed with newlines escaped so each view stays on one line;
            // without text, the content description is shown instead.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
            } else if (view.getContentDescription() != null) {
                line.append(" (").append(view.getContentDescription()).append(')');
            }
            tree.append(line).append('\n');
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ", tree);
                }
            }
        }

        /**
         * Creates parent folders as needed. The bitmap is at least 1×1 because createBitmap
         * rejects a zero width or height, so an unlaid-out view still gives a file. PNG ignores
         * the quality value of 100.
         */
        private static void save(View view, File png) throws Exception {
            png.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (OutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
        }
    }
}
