/*
 * Shows an app-update prompt sized to the screen, and on confirm downloads the new APK, reports
 * its progress and opens the system package installer. Callers set public static fields before
 * constructing a dialog: they fix the file name, the failure text and link, the banner image, the
 * button color and whether cancelling is allowed. The constructor builds the save path from the
 * static name and the version, then init wires the views and listeners. After that the download
 * listener drives the flow: progress updates the bar and the text through the handler, errors open
 * a fallback dialog, and completion installs unless isStop shows the user already left.
 * OnUpdateListener reports start, cancel and completion to the owner.
 */
package com.selrara.yupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.selrara.util.FileUtil;
import com.selrara.util.SelectorForView;
import com.selrara.yhttp.NetworkValidator;
import com.selrara.ystorage.YStorage;
import com.mirito.network.request.IRequest;

import java.io.File;
import java.io.IOException;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    //下载中
    private final int DOWN_UPDATE = 1;
    //下载完成
    private final int DOWN_OVER = 2;
    //下载失败
    private final int DOWN_FAIL = 3;
    /**
     * Static and shared by all dialogs; it must be set before the constructor runs because
     * saveFileName and removeOldApk build names as saveAppName_version.apk.
     */
    public static String saveAppName = "wine_loan";
    public static String UpdatedFailMsg = "软件更新失败，点击确定将转到示例商城网站手工下载,手工更新，点击取消继续使用软件";
    public static String failUrl = "http://app.example/";
    public static String buttonColor = "";
    public static String imageName = "";
    /**
     * Read when views are built (hides the cancel icon), on key presses, and passed to
     * onCancleUpdate; YUpdate sets it from mustUpgrade before each construction.
     */
    public static boolean isForced = true;
    private TextView tv_versionCode;
    private ProgressBar progressBar;
    private TextView tv_progress;
    private RelativeLayout layout_progress;
    private Button btn_confirm;
    private ImageView btn_cancel;
    private ImageView iv_upload;
    private Activity context;
    private String apkUrl;
    private String apkMsg;
    public String image = "";
    /**
     * Computed once when the class loads, so the download directory is created as a side effect of
     * the class's first use.
     */
    private static String savePath = getDownloadFilePath() + "/";
    /**
     * Static, so the most recently constructed dialog's name wins, e.g. savePath +
     * "wine_loan_5.apk" for version 5.
     */
    private static String saveFileName;
    private Thread downLoadThread;
    /**
     * Set on cancel, on an unforced key press and after a finished download; onFinish skips
     * installing when it is set and the dialog is no longer showing.
     */
    private boolean isStop = false;
    private TextView tv_message;
    private int progress = 0;
    private int newVersion;

    private OnUpdateListener onUpdateListener;

    /**
     * The content view must be set before init, because initViews looks up child views in it;
     * saveFileName is recomputed for each instance from the current static saveAppName.
     */
    public UpdateDialog(Activity context, String apkUrl, String apkMsg, int newVersion, final OnUpdateListener onUpdateListener) {
        super(context, com.selrara.reactlibrary.R.style.UpdateDialogRN);
        setContentView(com.selrara.reactlibrary.R.layout.dialog_updata_rn);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.apkUrl = apkUrl;
        this.apkMsg = apkMsg;
        this.newVersion = newVersion;
        this.onUpdateListener = onUpdateListener;
        saveFileName = savePath + saveAppName + "_" + newVersion + ".apk";
        init();

    }

    /**
     * Falls back to a default prompt when apkMsg is null or empty, and shows the installed version
     * as v<name>-<code> read from YStorage.
     */
    public void init() {
        windows();
        initViews();
        if (apkMsg != null && !apkMsg.equals("")) {
            tv_message.setText(apkMsg);
        } else {
            tv_message.setText("发现新版本,建议立即更新使用.");
        }
        btn_confirm.setOnClickListener(this);
        int versionCode = YStorage.getLocalVersion(context);
        String versionName = YStorage.getLocalVersionName(context);
        tv_versionCode.setText("v" + versionName + "-" + versionCode);
    }

    @SuppressWarnings("static-access")
    @SuppressLint("NewApi")
    private void windows() {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        params.width = dm.widthPixels * 4 / 5;
        params.height = dm.heightPixels * 3 / 5;
        params.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(params);

    }

    @SuppressLint("NewApi")
    private void initViews() {
        tv_message = (TextView) findViewById(com.selrara.reactlibrary.R.id.tv_message_rn);
        btn_cancel = (ImageView) findViewById(com.selrara.reactlibrary.R.id.btn_cancel_rn);
        iv_upload = (ImageView) findViewById(com.selrara.reactlibrary.R.id.iv_upload_rn);
        btn_cancel.setOnClickListener(this);
        if (isForced) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        btn_confirm = (Button) findViewById(com.selrara.reactlibrary.R.id.btn_confirm_rn);
        layout_progress = (RelativeLayout) findViewById(com.selrara.reactlibrary.R.id.layout_progress_rn);
        tv_progress = (TextView) findViewById(com.selrara.reactlibrary.R.id.tv_progress_rn);
        progressBar = (ProgressBar) findViewById(com.selrara.reactlibrary.R.id.progressbar_rn);
        tv_versionCode = (TextView) findViewById(com.selrara.reactlibrary.R.id.tv_versionCode_rn);
        // Lets a long prompt scroll inside its TextView.
        tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());

        setShowImage(imageName);
    }

    /**
     * Skips the banner when the name is null, blank or the text "null" in any case. The banner
     * width is four fifths of the screen and its height is width*30/87, e.g. a width of 864 gives
     * a height of 297 after integer division. Glide loads from FileUtil's image path; if loading
     * fails, the bitmap found by name is scaled instead, and the same fallback runs if building
     * the request throws.
     */
    public void setShowImage(final String name) {
        if (name != null && name.trim().length() > 0 && !name.toUpperCase().equals("NULL")) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            final int imageWidth = dm.widthPixels * 4 / 5;
            try {
                Glide.with(context).asBitmap().load(FileUtil.getCurrentImagePath(context.getPackageName(), name)).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Bitmap bitmap = FileUtil.getBitmapByName(UpdateDialog.this.context, name);
                        setBitmap(FileUtil.getNewBitmap(bitmap, imageWidth, imageWidth * 30 / 87));

                        // Returning false lets Glide continue its normal failure handling after
                        // the fallback is shown.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        setBitmap(resource);
                        return false;
                    }
                }).submit(imageWidth, imageWidth * 30 / 87);
            } catch (Exception e) {
                iv_upload.setImageBitmap(FileUtil.getNewBitmap(FileUtil.getBitmapByName(context, name), imageWidth, imageWidth * 30 / 87));
            }

        }
        // Color.parseColor throws IllegalArgumentException for an unrecognised string; nothing
        // here catches it, so from the constructor it reaches YUpdate.toNext, which rejects the
        // promise.
        if (buttonColor != null && buttonColor.trim().length() > 0 && !UpdateDialog.buttonColor.toUpperCase().equals("NULL")) {

            Drawable drawableFocus = SelectorForView.getDrawable(60, Color.parseColor(UpdateDialog.buttonColor), 0, Color.parseColor(UpdateDialog.buttonColor));
            Drawable drawableNormal = SelectorForView.getDrawable(60, Color.parseColor(UpdateDialog.buttonColor), 0, Color.parseColor(UpdateDialog.buttonColor));
            StateListDrawable drawable = SelectorForView.getSelector(drawableFocus, drawableNormal);
            btn_confirm.setBackground(drawable);

        }
    }

    /**
     * Posts to the image view so the bitmap is set on the thread that owns the view, whichever
     * thread the Glide callback came from.
     */
    private void setBitmap(final Bitmap resource) {
        iv_upload.post(new Runnable() {
            @Override
            public void run() {
                iv_upload.setImageBitmap(resource);
                iv_upload.invalidate();
            }
        });
    }

    /**
     * Deletes saveAppName_oldVersion.apk from the download directory if present; the boolean
     * result of delete is dropped.
     */
    public static void removeOldApk(int oldVersion) {
        String filePath = getDownloadFilePath() + "/";
        String oldApkFilePath = filePath + saveAppName + "_" + oldVersion + ".apk";
        File oldFile = new File(oldApkFilePath);
        if (oldFile.exists()) {
            oldFile.delete();
        }

    }

    //安装路径
    private static String getDownloadFilePath() {
        // mkdir creates only the last directory level, so the parent must already exist for it to
        // succeed; the path is returned whether or not creation worked.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ejprn/" + "ejiupirnproject/";
        FileUtil.createJinXinFile();
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        return path;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.selrara.reactlibrary.R.id.btn_cancel_rn) {
            // Marks the dialog stopped first, so a download that finishes afterward is not
            // installed once the dialog is gone.
            isStop = true;
            File file = new File(saveFileName);
            if (file.exists()) {
                file.delete();
            }
            btn_confirm.setEnabled(true);
            progressBar.setProgress(0);
            // jumpMain dismisses the dialog and then reports the cancel with the current isForced
            // value.
            jumpMain(context);
        } else if (id == com.selrara.reactlibrary.R.id.btn_confirm_rn) {

            //判断网络是否可用
            if (!NetworkValidator.isNetworkConnected(context)) {
                Toast.makeText(context, "网络无连接！", Toast.LENGTH_LONG).show();
                return;
            }

            // Disabling the button keeps a second tap from starting a parallel download; the
            // cancel branch re-enables it.
            btn_confirm.setEnabled(false);
            downloadApk();

            if (onUpdateListener != null) {
                onUpdateListener.startDownLoad();
            }
        }
    }

    /**
     * Dismisses before notifying, so a listener that finishes the activity or exits the process
     * finds the dialog already closed.
     */
    public void jumpMain(Context context) {
        dismiss();
        if (onUpdateListener != null) {
            onUpdateListener.onCancleUpdate(isForced);
        }
    }

    /**
     * Callbacks to the owner: startDownLoad after a confirmed tap, onCancleUpdate on cancel or a
     * declined retry, and onDownLoadOver when a download completes and will be installed.
     */
    public interface OnUpdateListener {
        void startDownLoad();

        void onCancleUpdate(boolean isForced);

        void onDownLoadOver();
    }

    /**
     * Hands the URL to IRequest and saves it as saveAppName.apk in FileUtil.getFilePath; the
     * listener sends errors to downLoadFail, progress to the bar and the handler, and completion
     * to installApk.
     */
    private void downloadApk() {

        IRequest.download(context, apkUrl).fileFolder(FileUtil.getFilePath(context)).fileName(UpdateDialog.saveAppName + ".apk").execute(new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception e) {
                // Any download error shows the fallback dialog; the confirm button stays disabled.
                downLoadFail();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }


            @Override
            public void onProgress(int what, final int progress, long fileCount, long speed) {
                Log.e("@@@", "download config:" + progress + "%");
                progressBar.setProgress(progress);
                // Progress text goes through the handler so tv_progress is updated on the
                // handler's thread; each update starts a short-lived thread only to send the
                // message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("progress", progress + "%");
                        Message msg = Message.obtain();
                        msg.what = DOWN_UPDATE;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }).start();


            }

            @Override
            public void onFinish(int what, String filePath) {
                // 下载中取消或返回关掉了对话框：不再安装
                if (isStop && !isShowing()) {
                    return;
                }
                // The owner hears of completion before installApk dismisses the dialog and
                // finishes the activity.
                if (onUpdateListener != null) {
                    onUpdateListener.onDownLoadOver();
                }
                // Setting isStop here makes a later finish callback, once the dialog is dismissed,
                // return without installing again.
                isStop = true;
                installApk(new File(filePath));
            }


            @Override
            public void onCancel(int what) {

            }
        });
    }

    /**
     * Offers a manual fallback: confirm opens failUrl with ACTION_VIEW and closes both dialogs;
     * cancel closes them and goes through jumpMain, which for a forced update lets the owner end
     * the app.
     */
    public void downLoadFail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //设置对话框消息文本内容
        builder.setMessage(UpdatedFailMsg);
        //设置对话框标题
        builder.setTitle("提示");
        //设置对话框确定按钮监听事件
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    //重写onClick方法，实现监听事件
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(failUrl));
                        UpdateDialog.this.getContext().startActivity(browserIntent);
                        dialog.dismiss();
                        UpdateDialog.this.dismiss();
                    }
                });
        //设置对话框取消按钮监听
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            //重写onClick类，实现监听事件
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UpdateDialog.this.dismiss();
                jumpMain(context);
            }
        });
        //创建对话框并显示
        builder.show();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    tv_progress.setText("" + msg.getData().getString("progress"));
            }
        }
    };

    /**
     * Does nothing if the downloaded file is missing. Otherwise it runs chmod 644 on saveFileName
     * in a separate process without waiting for it, opens the file with the package-archive MIME
     * type, then closes the dialog and the activity.
     */
    private void installApk(File file) {
        if (!file.exists()) return;
        String[] commands = {"chmod", "644", saveFileName};
        ProcessBuilder builder = new ProcessBuilder(commands);
        try {
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // FileProvider 的 authority 使用应用包名
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        this.dismiss();
        // Finishing the activity after startActivity leaves the installer in front.
        context.finish();
    }

    private OnBackKeyClickListener onBackKeyClickListener;

    public void setOnBackKeyClickListener(OnBackKeyClickListener onBackKeyClickListener) {
        this.onBackKeyClickListener = onBackKeyClickListener;
    }

    public interface OnBackKeyClickListener {
        void onBackKeyCLick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode != KeyEvent.KEYCODE_HOME) {
            if (UpdateDialog.isForced) {
                if (onBackKeyClickListener != null) {
                    onBackKeyClickListener.onBackKeyCLick();
                }
                return true;
            }
            isStop = true;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


}
