/*
 * Hosts an exam page in an AgentWeb web view. initIntentExtras styles the status bar and takes a
 * WebDataVO from the extras. initDatas then writes its token and proxyToken as cookies on its
 * webUrl and exposes an ExamineJS bridge to page scripts. The web view sits in the holder's
 * ll_container and opens webUrl.
 */
package com.mirito.business.examinationmanagement.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWebConfig;
import com.mirito.business.examinationmanagement.ExamineJS;
import com.mirito.business.examinationmanagement.R;
import com.mirito.business.examinationmanagement.bean.vo.WebDataVO;
import com.mirito.core.basic.delegate.BaseActivityDelegate;

public class ExaminationManagementWebActivity extends
        BaseAgentWebActivity<DefaultWebViewVH> {

    /**
     * Key under which the WebDataVO is expected in the launching intent's extras.
     */
    public static final String RESULT_WEB_DATA = "web_data";

    protected WebDataVO query_param;

    @Override
    protected BaseActivityDelegate initDelegate() {
        return null;
    }

    @Override
    protected void initIntentExtras(Bundle extras) {
        super.initIntentExtras(extras);
        // The status bar takes the primary colour with dark icons, content fits the system
        // windows, and keyboardEnable lets the layout adjust when the soft keyboard shows.
        ImmersionBar.with(this)
                .statusBarColor(R.color.examinationmanagement_colorPrimary)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // Reads the data from the intent's extras; a null bundle throws here, and a missing key
        // leaves query_param null, so later calls then throw.
        query_param = (WebDataVO) extras.getSerializable(RESULT_WEB_DATA);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.examinationmanagement_activity_webview;
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Each cookie is set as a name=value pair on webUrl, and a null token is written as the
        // text null. Page scripts then reach ExamineJS through the global name android.
        AgentWebConfig.syncCookie(query_param.getWebUrl(), "token=" + query_param.getToken());
        AgentWebConfig.syncCookie(query_param.getWebUrl(), "proxyToken=" + query_param.getProxyToken());
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new ExamineJS(this, mAgentWeb));
    }

    @Override
    protected ViewGroup getAgentWebParent() {
        return mVH.ll_container;
    }

    @Override
    protected String getUrl() {
        return query_param.getWebUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the page cannot be left this way
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
