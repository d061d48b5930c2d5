/*
 * Resolves and persists the device id, keeping each id both in SharedPreferences and in a file
 * located through FileUtil.getDevicesDir, in separate server and client slots. Reads try the
 * server slot before the client slot and, within a slot, the preference entry before the file;
 * whichever copy passes RegularUtil.isLegal is written back to the other, so both copies get
 * refilled. When nothing is found, a UUID-based id is generated and stored as the client id.
 * generateDeviceId asks the server asynchronously, passing the client id and any earlier server id
 * in the AppParam, and stores the answer in the server slot. sDeviceID caches the last resolved id
 * for the process.
 */
package com.mirito.deviceid2.lib;

import android.content.Context;
import android.text.TextUtils;

import com.mirito.deviceid2.lib.bean.AppParam;
import com.mirito.deviceid2.lib.bean.DeviceId;
import com.mirito.deviceid2.lib.provider.ProviderUtil;
import com.mirito.deviceid2.lib.tools.Constants;
import com.mirito.deviceid2.lib.tools.ElkPresenter;
import com.mirito.deviceid2.lib.tools.FileUtil;
import com.mirito.deviceid2.lib.tools.RegularUtil;
import com.mirito.deviceid2.lib.tools.SPUtil;

import java.io.File;

class DeviceIdManager {

    private final static String KEY_SERVER_URL = "key_server_url";

    private final static String CACHE_DEVICES_DIR = ".mirito";
    private final static String DEVICES_FILE_NAME_BEAN = "deviceIdbean";

    private final static String DEVICES_FILE_NAME_BEAN_CLIENT = "clientIdbean";

    private final static String SHARED_NAME = "mirito_devices_id";
    private final static String KEY_DEVICES_BEAN = "key_devices_bean";
    private final static String KEY_DEVICES_BEAN_CLIENT = "key_devices_bean_client";


    /**
     * Process-wide cache shared by getDeviceId and the server callback; it is reused only while
     * RegularUtil.isLegal accepts it.
     */
    private static String sDeviceID;

    static String getDeviceId(Context context) {
        if (RegularUtil.isLegal(sDeviceID)) {
            return sDeviceID;
        }
        // 先读取服务端下发的deviceId
        String deviceId = readDeviceId(context, true);
        if (!TextUtils.isEmpty(deviceId)) {
            sDeviceID = deviceId;
            return sDeviceID;
        }
        // 再读取客户端生成的deviceId
        deviceId = readDeviceId(context, false);
        if (!TextUtils.isEmpty(deviceId)) {
            sDeviceID = deviceId;
            return sDeviceID;
        }

        // 生成新的devicesId
        deviceId = createNewDeviceId(context);
        sDeviceID = deviceId;
        return sDeviceID;
    }

    /**
     * 生成新的deviceId
     */
    private static String createNewDeviceId(Context context) {
        DeviceId deviceId = DeviceIdGenerater.generateDeviceId(context, Constants.sAppParam, IDeviceIdGenerater.Type.UUID);
        // Stored as a client id, so the next getDeviceId finds it in the client slot instead of
        // generating another.
        saveDeviceIdBean(context, deviceId, false);
        return deviceId.getId();
    }

    public static void saveDeviceIdBean(Context context, DeviceId deviceId, boolean isServer) {
        if (!RegularUtil.isLegal(deviceId)) {
            return;
        }
        // Both saves stamp the same object before serializing it, so the preference copy is
        // written with storeType 1 and the file copy, written second, with storeType 2; the bean
        // is also handed to ProviderUtil.
        saveSPDeviceIdBean(context, deviceId, isServer);
        saveSDCardDeviceIdBean(context, deviceId, isServer);
        ProviderUtil.insert(context, deviceId);
        // Reported through ElkPresenter.exp even on success, carrying the serialized bean.
        ElkPresenter.exp(new Exception("UpdateSuccess  isServer_"+isServer+" "+deviceId.toString()));
    }

    private static void saveSPDeviceIdBean(Context context, DeviceId deviceId, boolean isServer) {
        if (deviceId == null) {
            return;
        }
        deviceId.setStoreType(1);
        deviceId.setStoreTime(System.currentTimeMillis());
        deviceId.setStorePackName(context.getPackageName());
        SPUtil.set(context, deviceId.toString(), SHARED_NAME, isServer ? KEY_DEVICES_BEAN : KEY_DEVICES_BEAN_CLIENT);
    }

    /**
     * Returns the id from the chosen slot. A valid preference entry is also copied to the file;
     * otherwise the file is tried, and a valid file entry refills the preference. Answers null
     * when neither holds a valid bean.
     */
    private static String readDeviceId(Context context, boolean isServer) {
        String deviceIdBeanStr = SPUtil.get(context, SHARED_NAME, isServer ? KEY_DEVICES_BEAN : KEY_DEVICES_BEAN_CLIENT);
        if (!TextUtils.isEmpty(deviceIdBeanStr)) {
            DeviceId deviceId = new DeviceId(deviceIdBeanStr);
            if (RegularUtil.isLegal(deviceId)) {
                saveSDCardDeviceIdBean(context, deviceId, isServer);
                return deviceId.getId();
            }
        }
        // SP 中的deviceId 无效，则尝试从文件中读取
        return getDeviceIdFromFile(context, isServer);
    }

    private static String getDeviceIdFromFile(Context context, boolean isServer) {
        String deviceIdBeanStr = FileUtil.get(getDevicesDir(context, isServer));
        if (!TextUtils.isEmpty(deviceIdBeanStr)) {
            DeviceId deviceId = new DeviceId(deviceIdBeanStr);
            if (RegularUtil.isLegal(deviceId)) {
                saveSPDeviceIdBean(context, deviceId, isServer);
                return deviceId.getId();
            }
        }
        return null;
    }

    private static void saveSDCardDeviceIdBean(Context context, DeviceId deviceId, boolean isServer) {
        if (deviceId == null) {
            return;
        }
        deviceId.setStoreTime(System.currentTimeMillis());
        deviceId.setStoreType(2);
        deviceId.setStorePackName(context.getPackageName());
        FileUtil.set(getDevicesDir(context, isServer), deviceId.toString(), true);
    }

    /**
     * 缓存文件路径
     */
    private static File getDevicesDir(Context context, boolean isServer) {
        return FileUtil.getDevicesDir(context, CACHE_DEVICES_DIR, isServer ? DEVICES_FILE_NAME_BEAN : DEVICES_FILE_NAME_BEAN_CLIENT);
    }


    /**
     * Makes sure the AppParam carries a client id, read from the client slot or created and saved
     * as a fresh UUID-based one, and the previous server id if one is stored, then asks the
     * server. A null appParam returns without calling iDeviceIDResult.
     */
    public static void generateDeviceId(final Context context, AppParam appParam, final IDeviceIdGenerater.IDeviceIDResult iDeviceIDResult) {
        if (appParam == null) {
            return;
        }

        if (appParam.getClientId() == null) {
            String deviceId = readDeviceId(context, false);
            if (deviceId == null) {
                DeviceId clientId = DeviceIdGenerater.generateDeviceId(context, appParam, IDeviceIdGenerater.Type.UUID);
                saveDeviceIdBean(context, clientId, false);
                appParam.setClientId(clientId.getId());
            } else {
                appParam.setClientId(deviceId);
            }
        }

        if (appParam.getOldDeviceId() == null) {
            String oldDeviceId = readDeviceId(context, true);
            if (oldDeviceId != null) {
                appParam.setOldDeviceId(oldDeviceId);
            }
        }

        DeviceIdGenerater.generateDeviceId(context, IDeviceIdGenerater.Type.Server, appParam, new IDeviceIdGenerater.IDeviceIDResult() {
            @Override
            public void onResult(DeviceId deviceId) {
                // A non-null answer replaces the cached id and becomes the old device id in the
                // global AppParam for the next request.
                if (deviceId != null) {
                    sDeviceID = deviceId.getId();
                    if (Constants.sAppParam != null) {
                        Constants.sAppParam.setOldDeviceId(sDeviceID);
                    }
                }
                // Called even for a null answer; saveDeviceIdBean drops anything
                // RegularUtil.isLegal rejects, so the server slot is overwritten only with an
                // accepted id.
                saveDeviceIdBean(context, deviceId, true);
                if (iDeviceIDResult != null) {
                    iDeviceIDResult.onResult(deviceId);
                }
            }
        });
    }

    public static void setUaUrl(Context context, String url) {
        SPUtil.set(context, url, SHARED_NAME, KEY_SERVER_URL);
    }

    public static String getUaUrl(Context context) {
        String url = SPUtil.get(context, SHARED_NAME, KEY_SERVER_URL);
        // Without a URL stored through setUaUrl, a built-in default gateway is used.
        if (url == null) {
            url = "https://gateway.example/ua-service";
        }
        return url;
    }

}
