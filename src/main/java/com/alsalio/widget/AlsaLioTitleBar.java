/*
 * Custom title bar view that inflates its own layout in every constructor and then exposes two
 * independent setters. setShow fills the center text and right-button visibility from a
 * MerchantInfo and applies colors and backgrounds from the SDK's current ThemeConfig. setListener
 * routes clicks from the back icon, center text, status icon and right text to one
 * ITitleBarClickListener. Either setter may be called first, and setShow can be called again to
 * refresh the text and theme.
 */
package com.alsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsalio.R;
import com.alsalio.ThemeConfig;
import com.alsalio.AlsaLioSDKManager;
import com.alsalio.callback.ITitleBarClickListener;
import com.alsalio.config.AlsaLioConfigUtil;
import com.alsalio.model.MerchantInfo;

public class AlsaLioTitleBar extends RelativeLayout {
    private RelativeLayout mLayout;
    private ImageView iv_back;
    private TextView tv_center, tv_right;
    private ImageView iv_state;

    private ITitleBarClickListener mListener;

    private MerchantInfo mMerchantInfo;

    public AlsaLioTitleBar(Context context) {
        super(context);
        init(context);
    }


    /**
     * defStyleAttr is dropped; delegating to the two-argument constructor keeps init running
     * exactly once.
     */
    public AlsaLioTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public AlsaLioTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The setters rely on these fields, and their null checks cover a layout that lacks one of
     * these ids.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alsalio_title_bar, this);

        mLayout = findViewById(R.id.alsalio_root);
        iv_back = findViewById(R.id.alsalio_back_img);
        tv_center = findViewById(R.id.alsalio_content);
        iv_state = findViewById(R.id.alsalio_status);
        tv_right = findViewById(R.id.alsalio_titlebar_right);

    }

    public void setShow(MerchantInfo merchantInfo) {
        this.mMerchantInfo = merchantInfo;
        // A null merchant skips the text and visibility updates, but the theme below is still
        // applied.
        if (null != mMerchantInfo) {
            if (tv_center != null) {
                tv_center.setText(merchantInfo.getName());
            }
            if (tv_right != null) {
                // The right-hand text shows only when the merchant has an id.
                if (merchantInfo.getId() != null) {
                    tv_right.setVisibility(VISIBLE);
                } else {
                    tv_right.setVisibility(GONE);
                }
            }
        }
        // The theme is read afresh on each call; without one, the layout's own colors and
        // backgrounds stay.
        ThemeConfig themeConfig = AlsaLioSDKManager.getInstance().getThemeConfig();
        if (themeConfig != null) {
            AlsaLioConfigUtil.setUITextColor(themeConfig.color_res_titlebar_title, tv_center);
            AlsaLioConfigUtil.setUITextColor(themeConfig.color_res_titlebar_right_text, tv_right);
            AlsaLioConfigUtil.setUIbgDrawable(themeConfig.res_titlebar_right_bg, tv_right);
            AlsaLioConfigUtil.setUIbgDrawable(themeConfig.res_titlebar_bg, mLayout);
        }
    }

    public void setListener(ITitleBarClickListener listener) {
        this.mListener = listener;

        if (null != iv_back) {
            // One listener serves all four views, so it has to tell them apart by the clicked
            // view; passing null removes the handlers.
            iv_back.setOnClickListener(this.mListener);
        }
        if (null != tv_center) {
            tv_center.setOnClickListener(this.mListener);
        }
        if (null != tv_right) {
            tv_right.setOnClickListener(this.mListener);
        }

        if (null != iv_state) {
            iv_state.setOnClickListener(this.mListener);
        }
    }
}
