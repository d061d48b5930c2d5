/*
 * Singleton for development tools: InitializationConfig stores the config and installs a crash
 * handler once, addLog keeps a bounded list of recent requests, and setUpDevelopMode shows them
 * either as an overlay panel with address-switch rows or as a notification. Crashes are appended
 * to error.log in the app's files directory, whose path comes from the config's context, so the
 * config must be set first. The log list is guarded by this object's lock, and display code works
 * on a copied snapshot.
 */
package com.mirito.component.developmode.config;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirito.component.developmode.config.model.LogModel;
import com.mirito.component.developmode.config.model.SystemApiModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 开发模式：请求记录面板、系统服务地址切换与崩溃记录
 */
public class DevelopMode {
    private static final DevelopMode instance = new DevelopMode();
    /**
     * Cap for logs; addLog drops the oldest entries beyond it.
     */
    private static final int MAX_LOG = 100;
    /**
     * Fixed notification id, so each showNotice replaces the previous notification instead of
     * adding another.
     */
    private static final int NOTICE_ID = 0x4445;
    /**
     * Tag that lets showWindow find and remove a panel it added earlier.
     */
    private static final String PANEL_TAG = "DevelopModePanel";
    /**
     * 崩溃记录之间的分隔
     */
    public static final String ERROR_SEPARATOR = "#111111";

    private DevelopConfig mConfig;
    private final LinkedList<LogModel> logs = new LinkedList<>();
    /**
     * Set once the crash handler is installed; read and written only under this object's lock.
     */
    private boolean isCrashRecorded;

    public static DevelopMode getInstance() {
        return instance;
    }

    public void InitializationConfig(DevelopConfig config) {
        // The config is replaced on every call, even when the handler already exists.
        mConfig = config;
        // Checking and setting the flag under the lock means repeated or concurrent calls install
        // the handler only once, so handlers never wrap each other.
        synchronized (this) {
            if (isCrashRecorded) {
                return;
            }
            isCrashRecorded = true;
        }
        // The handler present before this one is kept and called after recording, so earlier crash
        // handling still runs.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                recordError(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private void recordError(Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Opened in append mode, so each crash adds an entry: a timestamp line, the stack trace,
        // then ERROR_SEPARATOR on its own line.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(getErrorFile(), true), StandardCharsets.UTF_8)) {
            out.write(time + "\n" + trace + ERROR_SEPARATOR + "\n");
        } catch (Exception ignored) {
            // 记录失败时交给原来的处理
        }
    }

    /**
     * 崩溃记录文件
     */
    public File getErrorFile() {
        // Uses mConfig, so calling this before InitializationConfig throws a NullPointerException.
        return new File(mConfig.getContext().getFilesDir(), "error.log");
    }

    /**
     * 保留最近 100 条
     */
    public synchronized void addLog(LogModel logModel) {
        // Newest first; adding a 101st entry puts it at the head and removes the oldest from the
        // tail, leaving 100.
        logs.addFirst(logModel);
        while (logs.size() > MAX_LOG) {
            logs.removeLast();
        }
    }

    private synchronized List<LogModel> getLogs() {
        // Copy taken under the lock so callers can iterate while addLog runs on other threads.
        return new ArrayList<>(logs);
    }

    public void setUpDevelopMode(final Activity activity, final OnSystemApiSwitchListener listener) {
        if (activity == null) {
            return;
        }
        // Views are built and notifications posted on the UI thread whatever thread calls this; a
        // null config falls through to the panel.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mConfig != null && mConfig.getMode() == DevelopConfig.Mode.NOTICE) {
                    showNotice(activity);
                } else {
                    showWindow(activity, listener);
                }
            }
        });
    }

    private void showWindow(Activity activity, final OnSystemApiSwitchListener listener) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Removing an existing panel first keeps repeated calls from stacking overlays.
        View old = content.findViewWithTag(PANEL_TAG);
        if (old != null) {
            content.removeView(old);
        }
        final ScrollView panel = new ScrollView(activity);
        panel.setTag(PANEL_TAG);
        panel.setBackgroundColor(Color.parseColor("#F2FFFFFF"));
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        panel.addView(list);
        list.addView(row(activity, "关闭开发模式", Color.parseColor("#D32F2F"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(panel);
            }
        }));
        // With no config there are no switch rows; each row hands its address to the listener, and
        // nothing happens when listener is null.
        List<String> systemApi = mConfig == null ? new ArrayList<String>() : mConfig.getSystemApi();
        for (final String api : systemApi) {
            list.addView(row(activity, "切换系统服务: " + api, Color.parseColor("#1565C0"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSwitch(new SystemApiModel(api));
                    }
                }
            }));
        }
        for (LogModel log : getLogs()) {
            list.addView(row(activity, log.toString(), Color.parseColor("#212121"), null));
        }
        content.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView row(Context context, String text, int color, View.OnClickListener onClick) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setPadding(24, 16, 24, 16);
        row.setOnClickListener(onClick);
        return row;
    }

    private void showNotice(Activity activity) {
        Notification.InboxStyle style = new Notification.InboxStyle();
        List<LogModel> list = getLogs();
        for (LogModel log : list) {
            // One inbox line per log, newest first as addLog stores them.
            style.addLine(log.toString());
        }
        Notification notification = new Notification.Builder(activity)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("开发模式")
                .setContentText(list.size() + " 条请求记录")
                .setStyle(style)
                .build();
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTICE_ID, notification);
    }
}
