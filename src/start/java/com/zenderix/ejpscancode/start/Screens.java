package com.zenderix.ejpscancode.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeCall;
import com.reactlibrary.print.SharedPreferencesTools;
import com.selrara.config.RNConfigBaseManager;
import com.selrara.yrouter.DataHolder;
import com.selrara.yrouter.ExitApplication;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's task as Android keeps it: opens what a screen starts, closes what finishes (pause, the opener's
 * onActivityResult, the opener resumed, then destroy), brings an open singleTask screen to the front with
 * onNewIntent, clears the task for FLAG_ACTIVITY_CLEAR_TASK.
 */
public class Screens {
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final List<String> outside = new ArrayList<>();
    private Screen asker;
    private Intent asked;
    private boolean screenOff;

    /** A new task: the singletons an earlier test left (screen list, route holder, preferences) are dropped. */
    public Screens() {
        ReflectionHelpers.setStaticField(ExitApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferencesTools.class, "spTools", null);
        ReflectionHelpers.setStaticField(com.selrara.ystorage.SharedPreferencesTools.class, "spTools", null);
        ReflectionHelpers.setStaticField(RNConfigBaseManager.class, "instance", null);
        // file providers keep the roots of the first test's folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        DataHolder.getInstance().setPromise(null);
        DataHolder.getInstance().setIntentData(null);
    }

    /** JavaScript's NativeModules.module.method(...jsonArgs) through the app's bridge; then the screens settle. */
    public NativeCall call(String module, String method, String jsonArgs) {
        NativeCall call = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .call(module, method, jsonArgs);
        settle();
        return call;
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        open(main.setClassName(app, launcher.activityInfo.name), -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Screen screen : stack) list.add(screen.controller.get());
        return list;
    }

    /** Intents started that no activity of the app takes (a browser, the settings), oldest first. */
    public List<String> takeOutside() {
        List<String> list = new ArrayList<>(outside);
        outside.clear();
        return list;
    }

    /** Runs the main looper's due tasks and follows what was started and finished until nothing changes. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!closeFinished() && !openStarted()) return;
        }
    }

    /** A key pressed on the top screen (down and up through its window). */
    public void key(int keyCode) {
        View decor = top().getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /**
     * The power button: the screen goes off (the top screen paused and stopped) or comes on; the phone has no lock,
     * so the user is present at once and the top screen restarts and resumes.
     */
    public void power() {
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        screenOff = !screenOff;
        if (screenOff) {
            pauseTop();
            if (top != null) top.controller.stop();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        } else {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            if (top != null) {
                top.controller.restart().resume();
                top.resumed = true;
            }
        }
        settle();
    }

    /** Lets ms pass: the main looper's clock moves on as the run sleeps, so replies and timers come in. */
    public void pass(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** The windows shown over the top screen (dialogs, popups), lowest first. */
    public List<View> windows() {
        List<View> over = new ArrayList<>();
        View screen = top() == null ? null : top().getWindow().getDecorView();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window == screen) over.clear();
            else if (window.getVisibility() == View.VISIBLE) over.add(window);
        }
        return over;
    }

    /** The view of that id name, or else showing that text, in the top window first; or null. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> windows = windows();
        if (top() != null) windows.add(0, top().getWindow().getDecorView());
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id == 0 ? null : windows.get(i).findViewById(id);
            if (view == null) view = shown(windows.get(i), idName);
            if (view != null) return view;
        }
        return null;
    }

    private static View shown(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A tap on the view: it or its nearest clickable parent is clicked, a list or grid row is item-clicked; else a
     * touch down and up at its centre goes to the view that takes it.
     */
    public void click(String idName) {
        View view = find(idName);
        if (view == null) throw new IllegalArgumentException("No view " + idName + " on the screen");
        View tapped = null;
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable() || at.hasOnClickListeners()) {
                tapped = at;
                break;
            }
            if (at.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        if (tapped != null) {
            tapped.performClick();
        } else {
            touch(view, MotionEvent.ACTION_DOWN);
            touch(view, MotionEvent.ACTION_UP);
        }
        settle();
    }

    /** A finger's touch (down, up) at the view's centre, dispatched from its window's root. */
    public void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    /**
     * The app outside that the newest start for a result went to answers, as for a user who picked the file (null: a
     * user who backed out): a camera writes it to EXTRA_OUTPUT (a video with a first frame), a content pick hands over
     * its Uri. The result reaches the opener as it comes back to the front.
     */
    public void answer(File picked) throws IOException {
        if (asked == null) throw new IllegalStateException("No app outside was asked for a result");
        Intent request = Intent.ACTION_CHOOSER.equals(asked.getAction()) ? asked.getParcelableExtra(Intent.EXTRA_INTENT) : asked;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (picked != null && Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
            data = new Intent().setData(Uri.fromFile(picked));
        } else if (picked != null && output != null) {
            Object paths = ReflectionHelpers.callStaticMethod(FileProvider.class, "getPathStrategy",
                    ClassParameter.from(Context.class, app), ClassParameter.from(String.class, output.getAuthority()));
            File file = ReflectionHelpers.callInstanceMethod(paths, "getFileForUri", ClassParameter.from(Uri.class, output));
            Files.copy(picked.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction())) {
                ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
            }
        } else if (picked != null) {
            throw new IllegalStateException("No file is asked for by " + request);
        }
        Screen opener = asker;
        Intent intent = asked;
        asked = null;
        opener.controller.restart();
        shadowOf(opener.controller.get()).receiveResult(intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        opener.controller.resume();
        opener.resumed = true;
        settle();
    }

    private boolean openStarted() {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next; (next = ReflectionHelpers.callInstanceMethod(instrumentation,
                "getNextStartedActivityForResult")) != null; ) {
            started.add(0, next);
        }
        ReflectionHelpers.callInstanceMethod(instrumentation, "clearNextStartedActivities");
        for (IntentForResult next : started) open(next.intent, next.requestCode);
        return !started.isEmpty();
    }

    private void open(Intent intent, int requestCode) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        ActivityInfo info = resolved == null ? null : resolved.activityInfo;
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            outside.add(intent.toUri(0));
            if (requestCode >= 0 && !stack.isEmpty()) { // the other app's screen comes over the opener
                asker = stack.get(stack.size() - 1);
                asked = intent;
                pauseTop();
                asker.controller.stop();
            }
            return;
        }
        pauseTop();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) remove(stack.size() - 1);
        }
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int at = 0; at < stack.size(); at++) {
                if (stack.get(at).controller.get().getClass().getName().equals(info.name)) {
                    while (stack.size() > at + 1) remove(stack.size() - 1);
                    Screen screen = stack.get(at);
                    screen.controller.restart().newIntent(intent).resume();
                    screen.resumed = true;
                    return;
                }
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        try {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) below.controller.stop();
    }

    /** Closes finished screens from the top; a finished top screen's result goes to the one below. */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.controller.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            if (wasTop) pauseTop();
            stack.remove(i);
            Screen opener = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (wasTop && opener != null && !opener.controller.get().isFinishing()) {
                opener.controller.restart();
                if (screen.requestCode >= 0) {
                    Activity closing = screen.controller.get();
                    shadowOf(opener.controller.get()).receiveResult(screen.intent,
                            shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
                }
                opener.controller.resume();
                opener.resumed = true;
            }
            screen.controller.stop().destroy();
            closed = true;
        }
        return closed;
    }

    private void pauseTop() {
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
    }

    private void remove(int at) {
        Screen screen = stack.remove(at);
        if (screen.resumed) screen.controller.pause();
        screen.controller.stop().destroy();
    }
}
