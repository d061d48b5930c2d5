/*
 * Exposes methods to the exam page's JavaScript that close the web activity with a result flag.
 * ExaminationManagement.startExamination reads that flag and turns it into a CallBack call.
 */
package com.mirito.business.examinationmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.mirito.business.examinationmanagement.ui.ExaminationManagementWebActivity;

import java.io.Serializable;

/**
 * JS回调接口
 */
public class ExamineJS implements Serializable {

    /**
     * JavaScript interface methods are called off the main thread, so the activity work is posted
     * to this main-looper handler.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public ExaminationManagementWebActivity mActivity;
    public AgentWeb mAgentWeb;


    public ExamineJS(ExaminationManagementWebActivity activity, AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
        mActivity = activity;
    }


    /**
     * 关闭考试退出webview
     */
    @JavascriptInterface
    public void skipTheExam() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The page calls skipTheExam, and this flag ends in CallBack.kipTheExam once
                // startExamination reads the RESULT_OK result.
                intent.putExtra(ExaminationManagement.RESULT_KIPTHEEXAM, true);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });
    }

    /**
     * 返回登录页面
     */
    @JavascriptInterface
    public void backLoginPage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // Works the same way as skipTheExam, but this flag leads to
                // CallBack.backLoginPage.
                intent.putExtra(ExaminationManagement.RESULT_BACKLOGINPAGE, true);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });
    }
}
