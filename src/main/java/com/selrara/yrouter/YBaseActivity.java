/*
 * Base React activity. On creation it registers with ExitApplication, builds a progress dialog,
 * applies stored status bar color, mode and orientation settings, and takes the pending promise
 * from DataHolder. onDestroy releases the dialog, pending handler messages, the registration and
 * that promise. Subclasses that include the shared top bar call initTitle once their content is
 * set, and the title color, bar color and back-button helpers depend on it. Dialog display goes
 * through a Handler, and an Enter key released outside a text field is routed to onKeyUp.
 */
package com.selrara.yrouter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Promise;
import com.selrara.reactlibrary.R;
import com.selrara.util.Constants;
import com.selrara.util.StringUtil;
import com.selrara.ystorage.YStorage;
import com.selrara.yutil.StatusBarUtil;

public class YBaseActivity extends ReactActivity {
    private LinearLayout layout_top;
    private TextView tv_title;
    private ImageView img_back;
    private String title;
    private ViewGroup titlebar;
    /**
     * Taken from DataHolder in onCreate; DataHolder's copy is set to null in onDestroy.
     */
    public Promise promise;
    public Promise backPressPromise;
    public Promise keyUpPromise;
    public MyProgersssDialog_rn prodressDialog;
    private static final int SHOW_DIALOG = 1192500;
    private static final int HIDE_DIALOG = 1193010;
    private static final int WHAT_EMPTY = 0x1234;
    private String statusBarColor;
    private boolean isDarkMode;
    private boolean isLightMode;
    private boolean isLandscapeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so that the feature is in place before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // The static flag picks the constructor that puts loading_bg_rn on the dialog image and
        // shows its background view.
        if(YApplication.isYJPDialog) {
            prodressDialog = new MyProgersssDialog_rn(this, R.drawable.loading_bg_rn);
        }else {
            prodressDialog = new MyProgersssDialog_rn(this);
        }
        // Settings are read from YStorage on every creation. A stored color that Color.parseColor
        // cannot read throws below, and when both mode flags are set, dark mode is applied first
        // and then light mode.
        statusBarColor = YStorage.getString(this, Constants.KEY_STATUS_BAR_COLOR);
        isDarkMode = YStorage.getBoolean(this, Constants.KEY_IS_DARK_MODE);
        isLightMode = YStorage.getBoolean(this, Constants.KEY_IS_LIGHT_MODE);
        isLandscapeMode = YStorage.getBoolean(this, Constants.KEY_IS_LANDSCAPE_MODE);
        if(!StringUtil.IsNull(statusBarColor)){
            StatusBarUtil.setColor(this, Color.parseColor(statusBarColor));
        }
        if(isDarkMode){
            StatusBarUtil.setDarkMode(this);
        }
        if(isLightMode){
            StatusBarUtil.setLightMode(this);
        }
        // Orientation is always forced: landscape when the stored flag is set, portrait otherwise.
        if(isLandscapeMode){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        promise = DataHolder.getInstance().getPromise();
    }

    public void initTitle(String title) {
        this.title = title;
        // The top bar views must already be in the content view. Without tv_title, a toast asks
        // for the include and no back listener is attached.
        this.layout_top = findViewById(R.id.layout_top_rn);
        this.tv_title = findViewById(R.id.tv_title_rn);
        this.img_back = findViewById(R.id.layout_back_rn);
        // Uses the same id as layout_top, so hideTitleBar hides the bar found here.
        this.titlebar = findViewById(R.id.layout_top_rn);
        if (this.tv_title == null) {
            Toast.makeText(this, "请在布局中include layout_top", Toast.LENGTH_SHORT).show();
        } else {
            this.tv_title.setText(title);
            if (this.img_back != null) {
                this.img_back.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent newIntent = new Intent();
                        newIntent.putExtra("intent_data", "back");
                        // The caller sees the back tap as a successful result.
                        setResult(RESULT_OK, newIntent);
                        onBackPressed();
                    }
                });
            }
        }
    }

    public void setTopTitleColor(String color){
        // Needs initTitle to have found tv_title and img_back first. Short hex is widened by
        // TopBarProps.getColorText. The white back icon is chosen when the color, with '#' removed
        // and upper-cased, is FFF or FFFFFF, so "#fff" qualifies.
        tv_title.setTextColor(Color.parseColor(TopBarProps.getColorText(color)));
        if(color.replace("#", "").toUpperCase().equals("FFF") || color.replace("#", "").toUpperCase().equals("FFFFFF")){
            img_back.setImageResource(R.drawable.ic_back_white);
        }
    }

    public void setTopBackColor(String color){
        // Needs initTitle to have set layout_top. Short hex such as "#333" is widened to "#333333"
        // first.
        layout_top.setBackgroundColor(Color.parseColor(TopBarProps.getColorText(color)));
    }

    public void initTitle(int titleId) {
        this.initTitle(getString(titleId));
    }

    public void hideTitleBar() {
        if (this.titlebar != null) {
            this.titlebar.setVisibility(View.GONE);
        }

    }

    public void showBackBtn(int gone) {
        if (this.img_back != null) {
            // The argument goes straight to setVisibility, so pass View.VISIBLE, View.INVISIBLE or
            // View.GONE.
            this.img_back.setVisibility(gone);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (prodressDialog != null) {
            prodressDialog.dismiss();
            prodressDialog = null;
        }
        // Dropping queued messages keeps show or hide work from running against the destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        ExitApplication.getInstance().removeActiviy(this);
        DataHolder.getInstance().setPromise(null);
    }

    public boolean isDialogShowing() {
        if (this.prodressDialog != null) {
            return this.prodressDialog.isShowing();
        }
        return false;
    }

    public void showDialog() {
        // Removing any queued show request first means several quick calls leave at most one
        // pending show.
        handler.removeMessages(SHOW_DIALOG);
        handler.sendEmptyMessage(SHOW_DIALOG);
    }

    public void hideDialog() {
        // Hiding runs 100 ms later on the handler. A null or already closed dialog is skipped, and
        // exceptions from hide() are logged instead of thrown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (prodressDialog != null && prodressDialog.isShowing()) {
                        prodressDialog.hide();
                    }
                } catch (Exception excep) {
                    Log.d("ModelCallback", "wj call failed " + excep.getMessage());
                }

            }
        }, 100);
    }

    // 焦点不在输入框时，回车键交给 onKeyUp 处理
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When focus is outside an EditText, an Enter release goes to onKeyUp and its result is
        // returned. An Enter press returns false without reaching super, so views never see it.
        if(!(getWindow().getDecorView().findFocus() instanceof EditText)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return onKeyUp(KeyEvent.KEYCODE_ENTER, event);
                }else {
                    return false;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isYJPDialog(){
        return false;
    }

    private Handler handler = new MyHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after onDestroy has set the dialog to null are ignored.
            if (prodressDialog == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case SHOW_DIALOG:
                        // The guard keeps a repeated show request from calling show() again on an
                        // open dialog.
                        if (!prodressDialog.isShowing()) {
                            prodressDialog.show();
                        }
                        break;
                    case HIDE_DIALOG:
                        prodressDialog.dismiss();
                        break;

                }
            } catch (Exception excep) {
                Log.d("ModelCallback", "wj call failed " + excep.getMessage());
            }

        }
    };
}
