/*
 * Checks, as soon as it is constructed, whether the user has an exam to take, and opens it in a
 * web activity. The constructor posts the Builder's parameters with token headers. The response
 * goes either to an optional CheckExaminationCallBack, which can later call startExamination, or
 * straight into startExamination. The web activity reports back through result extras set by
 * ExamineJS, and startExamination maps these onto CallBack.
 */
package com.mirito.business.examinationmanagement;

import android.app.Activity;
import android.content.Intent;

import com.mirito.business.examinationmanagement.bean.result.RSExamPagerCount;
import com.mirito.business.examinationmanagement.bean.vo.WebDataVO;
import com.mirito.business.examinationmanagement.ui.ExaminationManagementWebActivity;
import com.mirito.core.basic.AvoidOnResult.AvoidOnResult;
import com.mirito.core.basic.bean.result.RSBase;
import com.mirito.network.AbstractResponse;
import com.mirito.network.request.IRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 考试管理对外接口
 */
public class ExaminationManagement {

    public static final String RESULT_BACKLOGINPAGE = "backLoginPage";
    public static final String RESULT_KIPTHEEXAM = "kipTheExam";

    private Builder mBuilder;
    private RSExamPagerCount mExamPagerCount;

    /**
     * Building the object fires the request at once; the API path is appended to requestUrl by
     * plain concatenation, so requestUrl must already end where that path can follow.
     */
    public ExaminationManagement(Builder builder) {
        mBuilder = builder;
        IRequest
                .post(mBuilder.activity, mBuilder.requestUrl + "yjgj/ExamPagerMobileApi/getExamPagerCount", mBuilder.requestParam)
                .headerParam("token", mBuilder.token)
                .headerParam("proxyToken", mBuilder.proxyToken)
                .execute(new AbstractResponse<RSBase<RSExamPagerCount>>() {

                    @Override
                    public void onSuccess(RSBase<RSExamPagerCount> base) {
                        // A successful response with data that needs an answer goes on; any other
                        // result or failure reaches a CheckExaminationCallBack as no exam due.
                        if (base.isSuccess() && base.getData() != null && base.getData().isNeedAnswer()) {
                            // The count is stored only on this path, and startExamination reads
                            // its redistribute URL from it.
                            mExamPagerCount = base.getData();
                            if (builder.checkExaminationCallBack != null) {
                                builder.checkExaminationCallBack.checkExamination(ExaminationManagement.this, base.getData());
                            } else {
                                // Without a check callback the exam starts immediately.
                                startExamination();
                            }
                        } else if (builder.checkExaminationCallBack != null) {
                            // A successful response with data is passed on as received; otherwise
                            // a fresh empty RSExamPagerCount is passed, so the callback never gets
                            // null.
                            builder.checkExaminationCallBack.checkExamination(ExaminationManagement.this,
                                    base.isSuccess() && base.getData() != null ? base.getData() : new RSExamPagerCount());
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (builder.checkExaminationCallBack != null) {
                            builder.checkExaminationCallBack.checkExamination(ExaminationManagement.this, new RSExamPagerCount());
                        }
                    }
                });
    }

    /**
     * Only call this after the count query has found an exam to answer, because mExamPagerCount is
     * set only then and is null otherwise. The tokens and the URL reach the web activity in a
     * WebDataVO extra.
     */
    public void startExamination() {
        // 考试URL
        Intent intent = new Intent(mBuilder.activity, ExaminationManagementWebActivity.class);
        WebDataVO webDataVO = new WebDataVO();
        webDataVO.setProxyToken(mBuilder.proxyToken);
        webDataVO.setToken(mBuilder.token);

        webDataVO.setWebUrl(mExamPagerCount.getRedistributeUrl());
        intent.putExtra(ExaminationManagementWebActivity.RESULT_WEB_DATA, webDataVO);
        // AvoidOnResult delivers the launched activity's result to this callback.
        new AvoidOnResult(mBuilder.activity).startForResult(intent, new AvoidOnResult.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // The result code is not checked, and a missing data Intent means neither action
                // runs. Both flags can be true, in which case backLoginPage runs before
                // kipTheExam.
                if (mBuilder.callBack != null && data != null) {
                    boolean backLoginPage = data.getBooleanExtra(RESULT_BACKLOGINPAGE, false);
                    boolean kipTheExam = data.getBooleanExtra(RESULT_KIPTHEEXAM, false);
                    if (backLoginPage) {
                        mBuilder.callBack.backLoginPage();
                    }
                    if (kipTheExam) {
                        mBuilder.callBack.kipTheExam();
                    }
                }
            }
        });
    }

    /**
     * Lets the caller decide, with the fetched count, whether and when to call startExamination.
     */
    public interface CheckExaminationCallBack {
        void checkExamination(ExaminationManagement examinationManagement, RSExamPagerCount examPagerCount);
    }

    public interface CallBack {
        void backLoginPage();

        void kipTheExam();
    }

    public static final class Builder {
        private String proxyToken;
        private String token;
        private CallBack callBack;
        private CheckExaminationCallBack checkExaminationCallBack;
        private Activity activity;
        private String requestUrl;
        /**
         * Sent as the request's body parameters; it stays empty unless requestParam is called.
         */
        private Map<String, String> requestParam = new HashMap<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder proxyToken(String proxyToken) {
            this.proxyToken = proxyToken;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder callBack(CallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder callBack(CheckExaminationCallBack checkExaminationCallBack) {
            this.checkExaminationCallBack = checkExaminationCallBack;
            return this;
        }

        public Builder requestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        /**
         * Calling this again overwrites the same three keys.
         */
        public Builder requestParam(String stationId, String employeeId, String skinStyle) {
            requestParam.put("mobile", stationId);
            requestParam.put("password", employeeId);
            requestParam.put("skinStyle", skinStyle);
            return this;
        }

        /**
         * Building also sends the count request, through the constructor.
         */
        public ExaminationManagement build() {
            return new ExaminationManagement(this);
        }
    }
}
