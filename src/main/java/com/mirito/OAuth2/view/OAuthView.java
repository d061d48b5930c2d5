/*
 * Custom layout that shows an app's logo and name and branches on whether the authorizing app
 * (package Constants.OAUTH2_APP_PACKAGE) is installed. If it is, a button that starts OAuth is
 * shown; if not, a section offering a QR code and an install link is shown. Logo and name come
 * from XML attributes in initAttributeSet, initDatas fills the views and picks the visible branch,
 * and initEvents wires the clicks. Starting OAuth and showing the QR code are delegated to an
 * OAuth2Manager supplied through setConfig; until one is set, those taps do nothing.
 */
package com.mirito.OAuth2.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.mirito.OAuth2.Constants;
import com.mirito.OAuth2.OAuth2Manager;
import com.mirito.OAuth2.R;
import com.mirito.OAuth2.view.vh.OAuthVH;
import com.mirito.core.basic.base.BaseLinearLayout;
import com.mirito.core.basic.util.Utils;

/**
 * oauth弹窗
 *
 */
public class OAuthView extends BaseLinearLayout<OAuthVH> {

    /**
     * Drawable resource id for the logo. It defaults to oauth2_ic_default when the attribute is
     * absent and stays 0 when no attributes were given at all.
     */
    private int mLogoImage;
    private String mAppName;
    private OAuth2Manager mOAuth2Manager;

    public OAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttributeSet(AttributeSet attrs) {
        super.initAttributeSet(attrs);

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.YJGJ_OAuthView);

            // getResourceId returns the fallback drawable when the XML omits image_logo.
            mLogoImage = array.getResourceId(R.styleable.YJGJ_OAuthView_image_logo, R.drawable.oauth2_ic_default);
            mAppName = array.getString(R.styleable.YJGJ_OAuthView_app_name);

            array.recycle();
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.oauth2_view_oauth;
    }

    @Override
    protected void initDatas() {

        // A zero id leaves whatever image the layout itself defines.
        if (mLogoImage > 0) {
            mVH.iv_logo.setImageResource(mLogoImage);
        }

        mVH.tv_name.setText(Utils.noNull(mAppName));

        //判断授权应用是否安装，已安装变更oauth
        boolean isInstall = checkPackInfo(mContext, Constants.OAUTH2_APP_PACKAGE);

        // When the app is installed, only the direct OAuth button shows. Otherwise only the
        // QR-code and install section shows.
        if (isInstall) {
            mVH.tv_has_yjgj.setVisibility(View.VISIBLE);
            mVH.ll_no_yjgj.setVisibility(View.GONE);
        } else {
            mVH.tv_has_yjgj.setVisibility(View.GONE);
            mVH.ll_no_yjgj.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvents() {

        /*
         * 去oauth
         */
        mVH.tv_has_yjgj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no manager set via setConfig, the tap is ignored.
                if (mOAuth2Manager == null) {
                    return;
                }

                mOAuth2Manager.startOAuth();
            }
        });

        /*
         * 展示二维码
         */
        mVH.tv_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same null guard applies here; the field is read at tap time, so a later
                // setConfig still takes effect.
                if (mOAuth2Manager == null) {
                    return;
                }

                mOAuth2Manager.showQRcode();
            }
        });

        /*
         * 安装授权应用
         */
        mVH.tv_install.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens the install page in whichever app handles web links.
                Uri content_url = Uri.parse("https://app.example");
                intent.setData(content_url);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 检测程序是否安装
     */
    private boolean checkPackInfo(Context mContext, String packname) {

        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which leaves
            // packageInfo null and makes the result false.
            packageInfo = mContext.getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    /**
     * The field is read only inside the click listeners, so this can be called before or after the
     * view is shown.
     */
    public void setConfig(OAuth2Manager oAuth2Manager){
        mOAuth2Manager = oAuth2Manager;
    }
}
