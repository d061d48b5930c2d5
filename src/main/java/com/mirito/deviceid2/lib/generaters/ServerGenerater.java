/*
 * Gets a device ID from a remote endpoint. On a new thread, it builds a SecurityVerification from
 * the optional AppParam, serializes it to JSON and posts it to the base url plus a fixed path. The
 * parsed deviceId, or null, goes to the IDeviceIDResult callback. The synchronous overload cannot
 * wait for this and always returns null. A static timestamp throttles requests across instances.
 */
package com.mirito.deviceid2.lib.generaters;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.mirito.deviceid2.lib.IDeviceIdGenerater;
import com.mirito.deviceid2.lib.bean.AppParam;
import com.mirito.deviceid2.lib.bean.DeviceId;
import com.mirito.deviceid2.lib.bean.SecurityVerification;
import com.mirito.deviceid2.lib.bean.base.DeviceBean;
import com.mirito.deviceid2.lib.bean.base.RSBaseData;
import com.mirito.deviceid2.lib.tools.GsonTools;
import com.mirito.deviceid2.lib.tools.net.ICallBack;
import com.mirito.deviceid2.lib.tools.net.RequestUtil;

import java.io.IOException;

import okhttp3.Call;

public class ServerGenerater implements IDeviceIdGenerater {

    private static final String API_PATH = "/Device/SecurityVerification";
    private AppParam appParam;
    public String url;

    public ServerGenerater(String url, AppParam appParam) {
        this.url = url;
        this.appParam = appParam;
    }


    @Override
    public DeviceId generateDeviceId(Context context) {
        // Starts a request whose result is ignored, so this overload only triggers the request and
        // still counts toward the throttle.
        generateDeviceId(context, new IDeviceIDResult() {

            @Override
            public void onResult(DeviceId deviceId) {

            }
        });
        return null;
    }


    /**
     * Static, so every instance shares the 3-second window. It is set only when a request actually
     * starts.
     */
    private static long lastTime = 0;
    @Override
    public void generateDeviceId(final Context context, final IDeviceIDResult iDeviceIDResult) {
        // A call within 3000 ms of the last started request gets null at once and sends nothing.
        // For example, calls at t=0 and t=2500 ms produce one request and one immediate null,
        // while a call at t=3000 ms goes through.
        if ((System.currentTimeMillis() - lastTime) < 3000) {
            if (iDeviceIDResult != null) {
                iDeviceIDResult.onResult(null);
            }
            return;
        }
        lastTime = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = Thread.currentThread().getName();
                // Each AppParam value becomes null when no AppParam was supplied.
                SecurityVerification securityVerification = new SecurityVerification(context,
                        appParam != null ? appParam.getOldDeviceId() : null,
                        appParam != null ? appParam.getClientId() : null,
                        appParam != null ? appParam.getAppCode() : null,
                        appParam != null ? appParam.getAppVersion() : null);
                String reqJson = GsonTools.objectToJson(securityVerification);
                RequestUtil.post(url + API_PATH, reqJson, new ICallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String name = Thread.currentThread().getName();
                        if (iDeviceIDResult != null) {
                            iDeviceIDResult.onResult(null);
                        }
                    }

                    @Override
                    public void onResponse(Call call, String json) throws IOException {
                        String name = Thread.currentThread().getName();
                        try {
                            // A non-null data object is the only test of success; the success flag
                            // and errorCode are not read. A parse exception is printed and handled
                            // like a missing payload.
                            RSBaseData<DeviceBean> rsBase = (RSBaseData<DeviceBean>) GsonTools.jsonToBean(json, new TypeToken<RSBaseData<DeviceBean>>() {
                            }.getType());
                            if (rsBase != null && rsBase.data != null) {
                                DeviceId deviceId = new DeviceId();
                                deviceId.setTime(System.currentTimeMillis());
                                deviceId.setDeviceId(rsBase.data.deviceId);
                                deviceId.setType(Type.Server.type);
                                deviceId.setDesc(deviceId.toString());
                                if (iDeviceIDResult != null) {
                                    iDeviceIDResult.onResult(deviceId);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // Reached when the payload is missing or parsing failed, so the listener
                        // still hears null. A delivered ID returns before this point.
                        if (iDeviceIDResult != null) {
                            iDeviceIDResult.onResult(null);
                        }
                    }
                });

            }
        }).start();
    }
}
