package com.reactlibrary.yjp.udesk.Floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.reactlibrary.yjp.udesk.R;
import com.reactlibrary.yjp.udesk.WebViewActivity;
import com.alsalio.AlsaLioSDKManager;
import com.alsalio.model.MerchantInfo;
import com.alsalio.muchat.bean.RQConfig;
import com.mirito.core.basic.util.ToastUtils;

/**
 * @title 悬浮窗管理器
 */
public class FloatingManager {

  private static final String TAG = "FloatingManager";
  private static FloatingManager instance;
  private CFloatingManager.FloatingImp floatingImp;
  private MerchantInfo merchantInfo;
  private Context context;
  private String merchantId;
  private RQConfig rqConfig;

  private ImageView iv_customer_service;
  private TextView tv_msg_count;
  //悬浮球的颜色
  private String circleBgColor;
  //悬浮球图标
  private String customerServiceImg;
  //悬浮球是否显示帮助中心
  private boolean showHelpCenter = false;
  //帮助中心地址
  private String helpCenterUrl = "https://support.example/#/helpcenter?code=";


  public Context getContext() {
    return context;
  }

  public FloatingManager setContext(Context context) {
    this.context = context;
    return this;
  }

  public FloatingManager setShowHelpCenter(boolean showHelpCenter) {
    this.showHelpCenter = showHelpCenter;
    return this;
  }

  public FloatingManager setHelpCenterUrl(String helpCenterUrl) {
    this.helpCenterUrl = helpCenterUrl;
    return this;
  }

  public String getMerchantId() {
    return merchantId == null ? "" : merchantId;
  }

  public FloatingManager (){
    if(floatingImp == null){
      floatingImp = CFloatingManager.build()
              .setLayout(R.layout.udesk_base_floating_view)
              .setInitViews(new CFloatingView.IFloatingViews() {
                @Override
                public void onInitViews(CFloatingView floatingView) {
                  //初始化布局中的控件
                  iv_customer_service = (ImageView) floatingView.view.findViewById(R.id.iv_customer_service);
                  tv_msg_count = (TextView) floatingView.view.findViewById(R.id.tv_msg_count);
                  setCircleBgColor(circleBgColor);
                  setCustomerServiceImg(customerServiceImg);
                }
              })
              .setListener(new CFloatingView.MagnetViewListener() {
                @Override
                public void onRemove(CFloatingView floatingView) {//悬浮窗被删除于Window时，回调此方法
                  Log.d(TAG, "onRemove: ");
                }

                @Override
                public void onClick(CFloatingView floatingView) {//悬浮窗点击了
                  if(TextUtils.isEmpty(merchantId)){
                    merchantId = "helpdesks";
                  }
                  if(showHelpCenter){
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("helpCenterUrl", helpCenterUrl);
                    if (!(getContext() instanceof Activity)) {
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getContext().startActivity(intent);
                  }else {
                    /*
                          进入客服系统
                           */
                    skipUdesk();
                  }
                }

                @Override
                public void onEndAppear(CFloatingView floatingView) {//悬浮窗已显示完成
                  Log.d(TAG, "onEndAppear: ");

                }


                @Override
                public void onEndHide(CFloatingView floatingView) {//悬浮窗已隐藏完成
                  Log.d(TAG, "onEndHide: ");

                }
              })
              .setIsMovable(true)
              .setIsHideEdge(false)
              .create();
    }
  }

  public FloatingManager setConfig(RQConfig rqConfig) {
    this.rqConfig = rqConfig;
    return this;
  }

  public FloatingManager setMerchantInfo(MerchantInfo merchantInfo) {
    this.merchantInfo = merchantInfo;
    return this;
  }

  public FloatingManager setMerchantId(String merchantId) {
    this.merchantId = merchantId;
    return this;
  }

  public String getCircleBgColor() {
    return circleBgColor == null ? "" : circleBgColor;
  }

  //悬浮球的颜色
  public FloatingManager setCircleBgColor(String circleBgColor) {
    this.circleBgColor = circleBgColor;
    if (!TextUtils.isEmpty(circleBgColor)) {
      if (tv_msg_count != null) {
        GradientDrawable drawable = (GradientDrawable) tv_msg_count
                .getBackground();
        drawable.setColor(Color.parseColor(circleBgColor));
      }
    }
    return this;
  }

  public String getCustomerServiceImg() {
    return customerServiceImg == null ? "" : customerServiceImg;
  }


  //悬浮球图标
  public FloatingManager setCustomerServiceImg(String customerServiceImg) {
    this.customerServiceImg = customerServiceImg;
    if (!TextUtils.isEmpty(customerServiceImg) && iv_customer_service != null) {
      Bitmap bitmapByName = getBitmapByName(customerServiceImg);
      if(bitmapByName != null){
        iv_customer_service.setImageBitmap(bitmapByName);
        Log.d(TAG, "setCustomerServiceImg: " + bitmapByName);
      }
    }
    return this;
  }


  //根据 drawable 资源名获取 Bitmap
  public Bitmap getBitmapByName(String name) {
    int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    return BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
  }

  /**
   * 单例获取 FloatingManager
   */
  public static FloatingManager getInstance() {
    if (instance == null) {
      synchronized (FloatingManager.class) {
        instance = new FloatingManager();
      }
    }
    return instance;
  }


  /**
   * 进入客服系统
   */
  public void skipUdesk(){
    if(rqConfig == null){
      ToastUtils.shortToast(context, "客服初始化失败，请稍后重试或者重新启动app");
      return;
    }
    AlsaLioSDKManager.getInstance().doEntryChat(context,merchantInfo,rqConfig);
  }

  /**
   * 更新未读消息数量
   */
  public void setCount(long count) {
    if (tv_msg_count == null)
      return;
    if (count > 99) {
      tv_msg_count.setText("99");
    } else {
      tv_msg_count.setText(count + "");
    }
    tv_msg_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * 把悬浮窗挂到 Activity 上
   */
  public void attach(Activity activity){
    if(floatingImp != null){
      floatingImp.attach(activity);
    }
  }

  /**
   * 把悬浮窗从 Activity 上移除
   */
  public void detach(Activity activity){
    if(floatingImp != null) {
      floatingImp.detach(activity);
    }
  }

}
