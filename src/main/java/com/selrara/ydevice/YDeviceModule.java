/*
 * Exposes device details and device actions to React Native JavaScript. Most query methods resolve
 * their promise with a map under the single key "result", and fall back to a fixed default when no
 * React context is available. getDeviceInfo builds a multi-key map instead, and isHaveSim replies
 * through a callback after a permission request. The IP lookup goes through the public
 * getIPAddress(), which picks either an interface scan or a WiFi integer conversion based on the
 * active network type.
 */
package com.selrara.ydevice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.selrara.config.MacManager;
import com.selrara.permission.PermissionCallback;
import com.selrara.permission.PermissionUtils;
import com.selrara.util.SoundCtrol;
import com.selrara.ystorage.YStorage;
import com.selrara.yutil.SimUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class YDeviceModule extends ReactContextBaseJavaModule {

  public static final String MODULE_NAME = "YDeviceModule";

  public YDeviceModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  /**
   * 获取设备信息
   * */
  @ReactMethod
  public void getDeviceInfo(Promise promise) {
    // The four build fields are added before the WiFi lookup, so they are always present even when
    // the lookup below fails.
    WritableMap info = Arguments.createMap();
    info.putString("brand", android.os.Build.BRAND);
    info.putString("deviceOSVersion",android.os.Build.VERSION.RELEASE);
    info.putString("cpuInfo",android.os.Build.CPU_ABI);
    info.putString("deviceOS","Android");
    // The SSID and MAC are read inside a try that swallows every exception, so the promise always
    // resolves, possibly without the "ssid" and "bssid" keys.
    try {
      WifiManager wifiManager = (WifiManager) getReactApplicationContext().getApplicationContext()
              .getSystemService(Context.WIFI_SERVICE);
      WifiInfo localWifiInfo = wifiManager.getConnectionInfo();
      info.putString("ssid", localWifiInfo.getSSID());
      String bssid = MacManager.getMac(getReactApplicationContext());
      info.putString("bssid", bssid);
    } catch (Exception e) {

    }
    promise.resolve(info);
  }

  /**
   * Every path below invokes the callback exactly once with a single boolean: granted,
   * returned-and-rechecked, or cancelled.
   */
  @ReactMethod
  public void isHaveSim(final Callback callback) {
    new PermissionUtils().requestPermission(getCurrentActivity(), "请开启获取设备信息权限", new PermissionCallback() {

      @Override
      public void onSuccess() {
        boolean haveSim = SimUtils.isHaveSim(getCurrentActivity());//需要READ_PHONE_STATE权限
        callback.invoke(haveSim);
      }

      // Instead of assuming the result, this path checks the permission again and reports false
      // while READ_PHONE_STATE is still not granted.
      @Override
      public void onComeback() {
        if (PermissionUtils.hasSelfPermission(getCurrentActivity(), "android.permission.READ_PHONE_STATE")) {
          boolean haveSim = SimUtils.isHaveSim(getCurrentActivity());//需要READ_PHONE_STATE权限
          callback.invoke(haveSim);
        } else {
          callback.invoke(false);
        }
      }

      @Override
      public void onCancel() {
        callback.invoke(false);
      }

    }, Manifest.permission.READ_PHONE_STATE);
  }

  @ReactMethod
  public void getDeviceModel(Promise promise) {
    WritableMap res = Arguments.createMap();
    // Brand and model are joined with no separator.
    res.putString("result", android.os.Build.BRAND + android.os.Build.MODEL);
    promise.resolve(res);
  }

  @ReactMethod
  public void isLessThan7AndVivo(Promise promise) {
    ReactApplicationContext context = getReactApplicationContext();
    boolean result = is7AndVivo();
    WritableMap res = Arguments.createMap();
    res.putBoolean("result", result);
    promise.resolve(res);
  }

  /**
   * Returns true only below API level 24 (N) and only when one of the three Rom checks matches. On
   * API 24 and later the result is always false.
   */
  private boolean is7AndVivo(){
    boolean result = false;
    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      if (Rom.isOppo()||Rom.isEmui()||Rom.isVivo()){
        result = true;
      }
    }
    return result;
  }

  @ReactMethod
    public void restartApp() {
    // When there is no current activity, nothing happens. Otherwise the launch intent is started
    // before the process is killed, so the relaunch request is already issued when the process
    // ends.
    if (getCurrentActivity() != null) {
      Intent intent = getCurrentActivity().getPackageManager().getLaunchIntentForPackage(getCurrentActivity().getPackageName());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      getCurrentActivity().startActivity(intent);
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }

  @ReactMethod
  public void getSystemVersion(Promise promise) {
    WritableMap res = Arguments.createMap();
    res.putString("result", android.os.Build.VERSION.RELEASE);
    promise.resolve(res);
  }

  @ReactMethod
  public void getIPAddress(Promise promise){
    String result = getIPAddress();
    // Both null and empty results become "", so JavaScript always receives a string.
    if (TextUtils.isEmpty(result)){
      result = "";
    }
    WritableMap res = Arguments.createMap();
    res.putString("result", result);
    promise.resolve(res);
  }

  @ReactMethod
  public void getAppVersion(Promise promise) {
    ReactApplicationContext context = getReactApplicationContext();
    // "1.0.0" is returned only when there is no context. The same pattern gives 1 for the version
    // code, "2" for the old device id and "" for the MAC.
    String result = "1.0.0";
    if (context != null) {
      result = YStorage.getLocalVersionName(context);
    }
    WritableMap res = Arguments.createMap();
    res.putString("result", result);
    promise.resolve(res);
  }

  @ReactMethod
  public void getVersionCode(Promise promise) {
    ReactApplicationContext context = getReactApplicationContext();
    int result = 1;
    if (context != null) {
      result = YStorage.getLocalVersion(context);
    }
    WritableMap res = Arguments.createMap();
    res.putInt("result", result);
    promise.resolve(res);
  }

  @ReactMethod
  public void getOldDeviceId(Promise promise){
    ReactApplicationContext context = getReactApplicationContext();
    String result = "2";
    if (context != null) {
      result = YStorage.getDeviceId();
    }
    WritableMap res = Arguments.createMap();
    res.putString("result", result);
    promise.resolve(res);
  }

  @ReactMethod 
  public void getMacAddress(Promise promise){
     ReactApplicationContext context = getReactApplicationContext();
        String result = "";
        if (context != null) {
          result = Rom.macAddress();
        }
        WritableMap res = Arguments.createMap();
        res.putString("result", result);
        promise.resolve(res);
  }

  @ReactMethod
  public void gotoAppSetting() {
    if (getCurrentActivity() == null) return;
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // Opens the system settings page for this app, using the current activity's package name.
    intent.setData(Uri.fromParts("package", getCurrentActivity().getPackageName(), null));
    getCurrentActivity().startActivity(intent);
  }

  @ReactMethod
  public void goToSetting(String setting) {
    try {
      // The argument is appended to the settings action prefix. For example, "WIFI_SETTINGS"
      // becomes "android.settings.WIFI_SETTINGS". Any failure to start the activity shows a short
      // toast.
      String action = "android.settings."+setting;
      Intent it =new Intent(action);
      getCurrentActivity().startActivity(it);
    } catch (Exception e){
      Toast.makeText(getReactApplicationContext(),"跳转失败，请尝试重启应用再试...",Toast.LENGTH_SHORT).show();
    }
  }

  @ReactMethod
  public void getStatusBarHeight(Promise promise) {
    ReactApplicationContext context = getReactApplicationContext();
    // Returns 0 when there is no context.
    int result = 0;
    if (context != null) {
      result = YStorage.getStatusBarHeight(context);
    }
    WritableMap res = Arguments.createMap();
    res.putInt("result", result);
    promise.resolve(res);
  }

  @ReactMethod
  public void hideKeyboard() {
    Activity activity = getCurrentActivity();
    if (activity == null) return;
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden only when a view has focus, because the focused view's window token
    // is needed.
    if (activity.getCurrentFocus() != null) {
      inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

  }

  @ReactMethod
  public void voiceSystem(int streamType){
      // A new SoundCtrol is created on every call, and all playback details are left to it.
      SoundCtrol soundCtrol = new SoundCtrol();
      soundCtrol.playSound(getReactApplicationContext(),streamType);
  }

    @ReactMethod
    public void voicePrompt(boolean isNeedVibrator,String text){
        SoundCtrol soundCtrol = new SoundCtrol();
        soundCtrol.playSound(getReactApplicationContext(),isNeedVibrator,text);
    }

    @ReactMethod
    public void stopSpeak(){
      SoundCtrol soundCtrol = new SoundCtrol();
      soundCtrol.stopSpeak(getReactApplicationContext());
    }

  /**
   * Returns null when there is no active network, when the network is not connected, or when its
   * type is neither mobile nor WiFi. On mobile it returns the first non-loopback IPv4 address
   * found across all interfaces, in enumeration order.
   */
  public String getIPAddress(){
    String result = null;
    try {
      ConnectivityManager conn = (ConnectivityManager) getReactApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
      if (activeNetInfo != null) {
        if(activeNetInfo.isConnected()){
          if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {//如果是GPRS接入
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
              NetworkInterface intf = en.nextElement();
              for (Enumeration<InetAddress> enumIpAddr = intf
                      .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                  return inetAddress.getHostAddress();
                }
              }
            }
          }else if(activeNetInfo.getType()== ConnectivityManager.TYPE_WIFI){ //如果是wifi接入
            WifiManager wifiManager = (WifiManager) getReactApplicationContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo packs the address as an int with the first octet in the lowest byte, so it
            // is converted byte by byte.
            int ipAddr = wifiInfo.getIpAddress();
            result = intIP2StringIP(ipAddr);
          }
        }
      }
    } catch (SocketException ex){
      ex.printStackTrace();
    }
    return result;
  }


  public static String intIP2StringIP(int ip)  {
    return (ip & 0xFF) + "." +
            ((ip >> 8) & 0xFF) + "." +
            ((ip >> 16) & 0xFF) + "." +
            (ip >> 24 & 0xFF);
  }
}
