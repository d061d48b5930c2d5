package com.alsalio.callback;

import android.content.Context;

import com.alsalio.model.FunctionMode;
import com.alsalio.presenter.ChatActivityPresenter;

// im 具备的功能
public interface IFunctionItemClickCallBack {
    /**
     * @param context   context
     * @param presenter im会话回调
     * @param model     被点击的功能
     */
    void callBack(Context context, ChatActivityPresenter presenter, FunctionMode model);
}
