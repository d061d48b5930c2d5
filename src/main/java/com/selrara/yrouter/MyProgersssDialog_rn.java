/*
 * A modal loading dialog. Each constructor inflates the same layout, sizes its container to two
 * thirds of the screen width, loads the loading animation and hides the message text, and the
 * second constructor also puts a caller-given image on the dialog and reveals a background image
 * view. show() attaches the animation just before showing, while displayTextShow() shows a
 * drawable background and the message with no animation. dismiss() clears the animation after
 * closing, and hide() and any key press both end up in dismiss().
 */
package com.selrara.yrouter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.reactlibrary.R;

/**
 * 进度条对话框
 */
public class MyProgersssDialog_rn extends Dialog {

    private RelativeLayout layoutContainer;// 容器
    private ImageView img;// 进度条图片
    private TextView txt;// 提示文字
    private Animation loadingAnim;// 加载动画
    private AnimationDrawable animationDrawable;
    private Context context;
    private ImageView progress_dialog_bg;


    public MyProgersssDialog_rn(Context context) {
        super(context, R.style.progress_dialog_rn);
        this.context = context;
        // Must run before setContentView below, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_dialog_rn, null);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        layoutContainer = (RelativeLayout) view.findViewById(R.id.home_loading_layout_rn);
        //设置宽度
        ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
        // Integer arithmetic, multiplying before dividing: a 1080-pixel-wide display gives 1080 *
        // 2 / 3 = 720 pixels.
        layoutParams.width = outMetrics.widthPixels * 2 / 3;

        img = (ImageView) view.findViewById(R.id.progress_dialog_img_rn);

        // 动画加载
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_dialog_progressbar);

        txt = (TextView) view.findViewById(R.id.progress_dialog_txt_rn);

        layoutContainer.setBackgroundColor(Color.argb(00, 00, 00, 00));// 背景透明
        txt.setVisibility(View.GONE);// 默认不显示文字
        setCanceledOnTouchOutside(false);// 点击屏幕不取消对话框
        setContentView(view);
    }

    /**
     * Same setup as the one-argument constructor, except that sourceId must be a drawable resource
     * id. It replaces the layout's default image, and the background image view is made visible.
     */
    public MyProgersssDialog_rn(Context context, int sourceId) {
        super(context, R.style.progress_dialog_rn);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_dialog_rn, null);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        layoutContainer = (RelativeLayout) view.findViewById(R.id.home_loading_layout_rn);

        img = (ImageView) view.findViewById(R.id.progress_dialog_img_rn);
        img.setImageResource(sourceId);

        //设置宽度
        ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
        layoutParams.width = outMetrics.widthPixels * 2 / 3;

        progress_dialog_bg = (ImageView) view.findViewById(R.id.progress_dialog_bg_rn);
        progress_dialog_bg.setVisibility(View.VISIBLE);

        // 动画加载
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_dialog_progressbar);

        txt = (TextView) view.findViewById(R.id.progress_dialog_txt_rn);

        layoutContainer.setBackgroundColor(Color.argb(00, 00, 00, 00));// 背景透明
        txt.setVisibility(View.GONE);// 默认不显示文字
        setCanceledOnTouchOutside(false);// 点击屏幕不取消对话框
        setContentView(view);
    }

    /**
     * 设置progress提示语
     *
     * @param msg
     */
    public void setMsg(String msg) {
        // The text view is GONE after construction, so a message set here is only seen once
        // displayTextShow() makes it visible.
        txt.setText(msg);
    }

    public void setMsg(int srcId) {
        // srcId is a string resource id, which TextView.setText(int) resolves.
        txt.setText(srcId);
    }

    /**
     * 显示progress
     */
    @Override
    public void show() {
        // Setting the animation right before showing makes it start with the dialog; dismiss()
        // clears it again.
        if (loadingAnim != null) {
            img.setAnimation(loadingAnim);
        }

        super.show();
    }

    public void displayTextShow() {
        // The drawable background and visible text stay in place for later show() calls, since
        // nothing resets them. Calling the base show() directly means no loading animation is
        // attached.
        layoutContainer.setBackgroundResource(R.drawable.shape_default_dialog_rn);
        txt.setVisibility(View.VISIBLE);
        super.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed while the dialog is up closes it through hide(), and the event still
        // goes on to the base handler.
        if (isShowing()) {
            hide();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 取消progress
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // The dialog is closed first, then the animation attached in show() is stopped.
        if (loadingAnim != null) {
            img.clearAnimation();
        }
    }

    @Override
    public void hide() {
        // This calls this class's dismiss(), so the animation is cleared. Then on Android 7.0 (API
        // 24) and later it calls the base dismiss(), and on earlier versions the base hide().
        dismiss();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.dismiss();
        }else {
            super.hide();
        }
    }
}
