/*
 * Shows a QR code for login and polls the server until the code is scanned. setModel creates the
 * disposable container and calls doLoadCode, which asks the generate endpoint for a code, draws it
 * and starts doCheckCode; tapping the image calls doMandatoryLoadCode, which does the same through
 * the refresh endpoint. doCheckCode polls the query endpoint with the current mCode: success
 * reports ok and dismisses, error 400 fetches a new code, and 402 stops polling. mDisposable holds
 * the running poll, and each load or poll start clears it first.
 */
package com.mirito.OAuth2.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mirito.OAuth2.Constants;
import com.mirito.OAuth2.R;
import com.mirito.OAuth2.bean.param.GenQRcodeDTO;
import com.mirito.OAuth2.bean.param.GetQrInfoDTO;
import com.mirito.OAuth2.bean.param.OAuthCodeModel;
import com.mirito.OAuth2.dialog.vh.OAuthCodeVH;
import com.mirito.OAuth2.util.ZXingUtils;
import com.mirito.core.basic.base.BaseDialog;
import com.mirito.core.basic.bean.result.RSBase;
import com.mirito.core.basic.util.DisplayUtils;
import com.mirito.core.basic.util.ToastUtils;
import com.mirito.core.basic.util.Utils;
import com.mirito.network.AbstractResponse;
import com.mirito.network.request.IRequest;
import com.mirito.network.request.PostRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫
 */

public class OAuthCodeDialog extends BaseDialog<OAuthCodeVH, String> {
    /**
     * Created only in setModel; each clear() cancels the running interval, so a new poll replaces
     * the old one.
     */
    protected CompositeDisposable mDisposable;

    /**
     * When null, polling stops at the next tick and both load methods return without sending a
     * request.
     */
    private OAuthCodeModel mModel;

    public OAuthCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.oauth2_dialog_oauth_code;
    }

    @Override
    protected void initDatas() {
        // The back key and outside touches do not close the dialog; the close icon runs the cancel
        // path, which also stops polling.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void initEvents() {
        mVH.iv_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image asks the refresh endpoint for a new code and replaces the one
                // shown.
                doMandatoryLoadCode();
            }
        });
        mVH.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // cancel receives null, and OAuth2Manager ignores it.
                    callback.cancel(null);
                }
                if (mDisposable != null) {
                    mDisposable.clear();
                }
                dismiss();
            }
        });
    }

    /**
     * The code currently drawn, sent with every poll and replaced on each successful load.
     */
    private String mCode;


    private void doLoadCode() {
        // Stops any previous poll before asking for a new code, so the old code is not queried
        // while this request runs.
        mDisposable.clear();
        if (mModel == null) {
            return;
        }

        GenQRcodeDTO dto = new GenQRcodeDTO();
        dto.setAppCode(mModel.getAppCode());
        dto.setDeviceId(mModel.getDeviceId());
        dto.setDeviceType(mModel.getDeviceType());
        dto.setAppVersion(mModel.getAppVersion());
        dto.setDeviceOS(mModel.getDeviceOS());
        // Shows a loading indicator, which the poll requests turn off explicitly.
        PostRequest request = IRequest.post(mActivity, mModel.getUrl() + Constants.API_GENQRCODE, dto).loading(true);
        request.execute(new AbstractResponse<RSBase<String>>() {
            @Override
            public void onSuccess(RSBase<String> response) {
                if (response.isSuccess()) {
                    // An empty code leaves the previous image with no poll running, since polling
                    // was cleared above.
                    if (!Utils.isEmpty(response.getData())) {
                        mCode = response.getData();
                        // Drawn as a 180 dp square in #333333.
                        mVH.iv_qrcode.setImageBitmap(ZXingUtils.createQRImage(mCode,
                                DisplayUtils.dip2px(mActivity, 180),
                                DisplayUtils.dip2px(mActivity, 180),
                                true,
                                Color.parseColor("#333333")));
                        // 轮询查询验证码
                        doCheckCode();
                    } else {
                        ToastUtils.shortToast(mActivity, "二维码为空，请重试");
                    }
                } else {
                    ToastUtils.shortToast(mActivity, response.getDesc());
                }
            }
        });

    }


    private void doMandatoryLoadCode() {
        mDisposable.clear();
        if (mModel == null) {
            return;
        }
        GenQRcodeDTO dto = new GenQRcodeDTO();
        dto.setAppCode(mModel.getAppCode());
        dto.setDeviceId(mModel.getDeviceId());
        dto.setDeviceType(mModel.getDeviceType());
        dto.setAppVersion(mModel.getAppVersion());
        dto.setDeviceOS(mModel.getDeviceOS());
        Log.e("@@@@@@@", dto + "");
        // Same flow as doLoadCode, but against the refresh endpoint and with no loading option
        // set.
        PostRequest request = IRequest.post(mActivity, mModel.getUrl() + Constants.API_REFRESHQRINFO, dto);
        request.execute(new AbstractResponse<RSBase<String>>() {
            @Override
            public void onSuccess(RSBase<String> response) {
                Log.e("@@@@@@@", response + "");
                if (response.isSuccess()) {
                    if (!Utils.isEmpty(response.getData())) {
                        mCode = response.getData();
                        mVH.iv_qrcode.setImageBitmap(ZXingUtils.createQRImage(mCode,
                                DisplayUtils.dip2px(mActivity, 180),
                                DisplayUtils.dip2px(mActivity, 180),
                                true,
                                Color.parseColor("#333333")));
                        // 轮询查询验证码
                        doCheckCode();
                    } else {
                        ToastUtils.shortToast(mActivity, "二维码为空，请重试");
                    }
                } else {
                    ToastUtils.shortToast(mActivity, response.getDesc());
                }
            }
        });
    }

    /**
     * 轮询查询验证码
     */

    private void doCheckCode() {
        // Polls every 2 s on the main thread. A request is sent on each tick even if the previous
        // one has not answered, and polling runs until clear() is called; a new loop ends the last.
        mDisposable.clear();
        // The first tick comes 2 s after subscribing, and the tick value itself is unused.
        Observable.interval(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable.add(d);
            }

            @Override
            public void onNext(Long value) {
                if (mModel == null) {
                    mDisposable.clear();
                    return;
                }

                GetQrInfoDTO dto = new GetQrInfoDTO();
                dto.setAppCode(mModel.getAppCode());
                dto.setDeviceId(mModel.getDeviceId());
                dto.setDeviceType(mModel.getDeviceType());
                // Reads mCode on each tick, so after a reload the new code is the one polled.
                dto.setQrCode(mCode);
                PostRequest request = IRequest.post(mActivity, mModel.getUrl() + Constants.API_GETQRINFO, dto).loading(false);
                request.execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("@@@@@@@", response);
                        // Answers still in flight once the dialog is gone are dropped.
                        if (!isShowing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optBoolean("success")) {
                                // Polling stops before the callback so no further ticks follow
                                // success; this full response text is what OAuth2Manager forwards
                                // as onScanResult.
                                mDisposable.clear();
                                // 扫码成功
                                if (callback != null) {
                                    callback.ok(response);
                                }
                                dismiss();
                            } else {
                                // Any other failure, or a missing errorCode (which optInt reads as
                                // 0), leaves polling running.
                                if (jsonObject.optInt("errorCode") == 400) {
                                    //code无效 需要重新生产
                                    doLoadCode();
                                } else if (jsonObject.optInt("errorCode") == 402) {
                                    //code 已被扫
                                    mDisposable.clear();
                                    ToastUtils.shortToast(mActivity, jsonObject.optString("message"));
                                }


                            }
                        } catch (JSONException e) {
                            // An unparseable answer is logged, and polling continues.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });


    }


    public void setModel(OAuthCodeModel model) {
        this.mModel = model;
        // Must run before the QR image is tapped, because that handler calls clear() on this
        // container without a null check; loading then starts at once.
        mDisposable = new CompositeDisposable();
        doLoadCode();
    }
}
