/*
 * Process-wide singleton that holds the application context, debug flag and an AbstractConfig, and
 * builds the NoHttp, logging, develop-mode and NetworkConfig setup handed to NetworkManager.
 * initialization must run first: HybridInitialization stores the fields, then initDevelop and
 * initNohttp read mContext and isDebug from them. The config getters throw until a context is
 * stored, and the network callbacks defined in initNohttp call back into getAppCode and
 * getElkAppType at request time. Gateway addresses received from the network layer are persisted
 * in YStorage under fixed keys.
 */
package com.selrara.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.rest.Request;
import com.selrara.util.StringUtil;
import com.selrara.ystorage.YStorage;
import com.selrara.yutil.ErrorUploadManager;
import com.selrara.yutil.JsonUtils;
import com.mirito.base.component.log.YLog;
import com.mirito.base.component.log.adapters.LogcatAdapter;
import com.mirito.component.developmode.config.DevelopConfig;
import com.mirito.component.developmode.config.DevelopMode;
import com.mirito.component.developmode.config.model.LogModel;
import com.mirito.network.IBatchApiUrl;
import com.mirito.network.IDevelopMode;
import com.mirito.network.IDisasterUrl;
import com.mirito.network.IDnsLog;
import com.mirito.network.IFromJson;
import com.mirito.network.IGatewayAddress;
import com.mirito.network.IHeader;
import com.mirito.network.INetDialog;
import com.mirito.network.IPrintLog;
import com.mirito.network.IProduction;
import com.mirito.network.IToastFailed;
import com.mirito.network.NetworkConfig;
import com.mirito.network.error.ResultError;
import com.mirito.network.impl.ElkUploadImpl;
import com.mirito.network.intercept.NetworkAuthenticationIntercept;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.AppInfoDTO;
import com.mirito.network.model.BatchApiUrlDTO;
import com.mirito.network.model.RecordModel;
import com.mirito.network.model.SystemBasicModel;
import com.mirito.network.okhttp.OkHttpNetworkExecutor;
import com.mirito.networkauthentication.NetworkAuthenticationManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNConfigBaseManager {
    /**
     * Set externally and returned as an empty string while unset.
     */
    private String elkUserInfo;
    private static volatile RNConfigBaseManager instance;
    /**
     * These static fields are shared by every instance and are overwritten on each
     * HybridInitialization call.
     */
    private static Context mContext;
    private static AbstractConfig mAbstractConfig;
    private static boolean isDebug;

    /**
     * Lazily parsed from storage by getNotUploadElkUrlList and cached once non-null.
     */
    private List<String> notUploadElkUrlList;

    public String getElkUserInfo() {
        return elkUserInfo == null ? "" : elkUserInfo;
    }

    public void setElkUserInfo(String elkUserInfo) {
        this.elkUserInfo = elkUserInfo;
    }

    /**
     * Reads the "NotUploadElkUrlList" string from YStorage and expects a JSON object whose "data"
     * member is a list, e.g. {"data":["a","b"]} yields [a, b]. An empty value or a parse failure
     * returns a new empty list without caching, so the next call reads storage again. A successful
     * parse is cached for the object's lifetime, so later storage changes are not seen; a missing
     * "data" member leaves the field null and null is returned.
     */
    public List<String> getNotUploadElkUrlList() {
        if (null == notUploadElkUrlList) {
            String value = YStorage.getString(mContext, "NotUploadElkUrlList");
            if (TextUtils.isEmpty(value)) {
                return new ArrayList<>();
            } else {
                try {
                    Map<String, Object> maps = (Map<String, Object>) JsonUtils.object(value, HashMap.class);
                    notUploadElkUrlList = (List<String>) maps.get("data");
                } catch (Exception e) {
                    return new ArrayList<>();
                }
            }
        }
        return notUploadElkUrlList;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Double-checked locking; the volatile instance field keeps another thread from seeing a
     * partly built object.
     */
    public static RNConfigBaseManager getInstance() {
        if (null == instance) {
            synchronized (RNConfigBaseManager.class) {
                if (null == instance) {
                    instance = new RNConfigBaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param context         上下文
     * @param isDebug         true 调试模式
     * @param abstractConfig 配置http url信息
     */
    public void initialization(Context context,
                               boolean isDebug, AbstractConfig abstractConfig) {
        // Order matters: the fields must be stored before initDevelop and initNohttp, which build
        // their configs from mContext and isDebug.
        HybridInitialization(context, isDebug, abstractConfig);
        initDevelop();
        initNohttp();
    }

    /**
     * @param context         上下文
     * @param isDebug         true 调试模式
     * @param abstractConfig 配置http url信息
     */
    public void HybridInitialization(Context context,
                                     boolean isDebug, AbstractConfig abstractConfig) {
        // Writes static fields through this, so calling it again on any instance replaces the
        // shared context, config and debug flag.
        this.mContext = context;
        this.mAbstractConfig = abstractConfig;
        this.isDebug = isDebug;
    }

    public String getBusinessUrl() {
        // Throws ExceptionInInitializerError when no context is stored; with a context but a null
        // config the getter falls back to an empty string.
        checkInitialization();
        if (null != mAbstractConfig) {
            return mAbstractConfig.getBusinessUrl();
        }
        return "";
    }

    public String getUAUrl() {
        checkInitialization();
        if (null != mAbstractConfig) {
            return mAbstractConfig.getUAUrl();
        }
        return "";
    }

    /**
     * May return null either from the fallback or from AbstractConfig's default, so callers check
     * for null.
     */
    public List<String> getAppCode() {
        checkInitialization();
        if (null != mAbstractConfig) {
            return mAbstractConfig.getAppCode();
        }
        return null;
    }

    public String getElkAppType() {
        checkInitialization();
        if (null != mAbstractConfig) {
            return mAbstractConfig.getElkAppType();
        }
        return "";
    }


    /**
     * Only the context is checked; the config may still be null, which is why each getter guards
     * it separately.
     */
    private void checkInitialization() {
        if (mContext == null) {
            throw new ExceptionInInitializerError("Please RNConfigBaseManager  initialization~");
        }
    }


    public void initDevelop() {
        DevelopConfig.Mode mode = DevelopConfig.Mode.WINDOW;
        // NOTICE mode is chosen only for API levels from N up to but not including O; every other
        // level uses WINDOW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mode = DevelopConfig.Mode.NOTICE;
        }
        // Develop-mode debug is fixed to false regardless of isDebug.
        DevelopConfig developConfig = new DevelopConfig.Builder(mContext)
                .debug(false)
                .mode(mode)
                .systemApi(new ArrayList<String>())
                .build();

        DevelopMode.getInstance().InitializationConfig(developConfig);
    }

    private void initNohttp() {
        // 30-second connection and read timeouts, cache and cookie stores disabled, and zero
        // retries.
        InitializationConfig noHttpConfig = InitializationConfig.newBuilder(mContext)
                .connectionTimeout(30 * 1000)
                .readTimeout(30 * 1000)
                .cacheStore(new DBCacheStore(mContext).setEnable(false))
                .interceptor(new NetworkAuthenticationIntercept())
                .cookieStore(new DBCookieStore(mContext).setEnable(false))
                .interceptor(new NetworkAuthenticationIntercept())
                .networkExecutor(new OkHttpNetworkExecutor())
                .retry(0)
                .build();
        Logger.setDebug(isDebug);
        /**
         * 打印log模块
         */
        YLog.addLogAdapter(new LogcatAdapter() {
            @Override
            public boolean isLogable(int priority, String tag, String msg) {
                // Logcat output through YLog appears only when initialization was called with
                // isDebug true.
                return isDebug;
            }
        });
        NetworkConfig networkConfig = new NetworkConfig.Builder()
                /**
                 * 配置打印日志信息，通过Logger 打印，只在debug时有用
                 */
                .printLog(new IPrintLog() {
                    @Override
                    public void onPrintParam(Object param) {
                        Logger.i(param.toString());
                    }

                    @Override
                    public void onPrintResult(Object result) {
                        Logger.i(result.toString());
                    }

                    @Override
                    public void onPrintException(Exception e) {
                        Logger.i(e.getMessage());
                    }
                })
                /**
                 * 是否为生产环境
                 */
                .production(new IProduction() {
                    @Override
                    public boolean isProduction() {
                        // Always reports a production environment.
                        return true;
                    }
                })
                /**
                 * 对象和json互转
                 */
                .fromJson(new IFromJson() {
                    @Override
                    public <T> T onFromJson(String json, Type type) {
                        return JsonUtils.object(json, type);
                    }

                    @Override
                    public String onToJson(Object value) {
                        return JsonUtils.string(value);
                    }

                    @Override
                    public Map<String, Object> onJsonToMap(Object object) {
                        // Map conversion round-trips through a JSON string using the same
                        // JsonUtils serializer.
                        return JsonUtils.object(onToJson(object), HashMap.class);
                    }
                })

                /**
                 * 决定是否显示LOADING框
                 */
                .dialog(new INetDialog() {

                    // Every dialog hook is empty and isShowing returns false, so no loading dialog
                    // is ever shown.
                    @Override
                    public void init(Context context) {

                    }

                    @Override
                    public void show() {
                    }

                    @Override
                    public void dismiss() {
                    }


                    @Override
                    public void setCancelable(boolean cancelable) {

                    }

                    @Override
                    public boolean isShowing() {
                        return false;
                    }

                    @Override
                    public void setMessage(String... message) {

                    }

                })
                /**
                 * 记录请求日志到开发模式
                 */
                .developMode(new IDevelopMode() {
                    @Override
                    public void onRecord(RecordModel recordModel) {
                        // Copies the recorded request fields into a LogModel for the develop-mode
                        // log.
                        DevelopMode.getInstance().addLog(new LogModel(recordModel.getUrl(),
                                recordModel.getParam(),
                                recordModel.getResult(),
                                recordModel.getRequestTime(),
                                recordModel.getConnectionQuality(),
                                recordModel.getKBitsPerSecond(),
                                recordModel.getHeaders()));
                    }
                })
                /**
                 * header的配置
                 */
                .header(new IHeader() {
                    @Override
                    public <T> void onHeaderAuthentication(Request<T> request, String body) {

                        // The lowercase "token" header is tried first and "Token" second; e.g.
                        // only Token=abc yields token "abc". If both are absent or empty, both
                        // headers are removed before signing.
                        String token = request.getHeaders().toRequestHeaders().get("token");

                        if (token == null || token.length() == 0) {
                            String upperToken = request.getHeaders().toRequestHeaders().get("Token");
                            if (upperToken != null && upperToken.length() != 0) {
                                token = upperToken;
                            } else {
                                request.getHeaders().remove("token");
                                request.getHeaders().remove("Token");
                            }
                        }

                        Map<String, String> tempHeader = new HashMap<>();
                        try {
                            // If building the authentication headers throws, tempHeader stays an
                            // empty map, so no headers are added and the request continues as it
                            // was.
                            tempHeader = NetworkAuthenticationManager.getAuthenticationHeader(request.getRequestMethod().getValue(), request.url(), body, token);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("@@", "getHeader1: " + e.getMessage());
                        }
                        for (String key : tempHeader.keySet()
                                ) {
                            Log.d("@@", "getHeader: " + key);
                            // Each returned authentication header is written onto the request.
                            request.setHeader(key, tempHeader.get(key));
                        }
                    }

                    @Override
                    public <T> void onHeader(Request<T> request, String body) {

                    }
                })
                .elkUpload(new ElkUploadImpl() {
                               @Override
                               public void onUploadElk(RecordModel model) {
                                   // Interface logs are uploaded with the configured ELK app type
                                   // at level "INFO".
                                   ErrorUploadManager.uploadInterfaceLog(model, getElkAppType(), "INFO");
                               }

                               @Override
                               public void onNetworkAuthenticationUploadElk(RecordModel recordModel, Map<String, String> otherInfo) {
                                   // Authentication upload keeps the default ElkUploadImpl
                                   // behaviour.
                                   super.onNetworkAuthenticationUploadElk(recordModel, otherInfo);
                               }
                           }, new SystemBasicModel("",
                                YStorage.getLocalVersionName(getContext()),
                                "",
                                getElkAppType(),
                                YStorage.getString(RNConfigBaseManager.getInstance().getContext(), "patchVersion"),
                                "https://logcollection.example/himalaya-ApiService-LogCollection/"))
                .noHttpConfig(noHttpConfig)
                .toastFailed(new IToastFailed() {
                    @Override
                    public void onFailed(Exception e) {
                        // ResultError messages are shown to the user as they are; every other
                        // exception shows one fixed generic network message.
                        if (e instanceof ResultError) {
                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "网络不给力...", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .batchApiUrl(new IBatchApiUrl() {
                    @Override
                    public BatchApiUrlDTO getBatchApiUrl() {
                        // Builds the batch request parameters from the current app codes, skipping
                        // any code StringUtil.IsNull flags; a null or empty code list yields empty
                        // params.
                        BatchApiUrlDTO batchApiUrlDTO = new BatchApiUrlDTO();
                        List<AppInfoDTO> appInfoDTOList = new ArrayList<>();
                        List<String> appCodeList = getAppCode();
                        if (null != appCodeList && appCodeList.size() > 0) {
                            for (String code : appCodeList
                                    ) {
                                if (!StringUtil.IsNull(code)) {
                                    appInfoDTOList.add(new AppInfoDTO(code));
                                }
                            }
                        }
                        batchApiUrlDTO.setParams(appInfoDTOList);
                        return batchApiUrlDTO;
                    }
                })
                .gatewayAddress(new IGatewayAddress() {
                    @Override
                    public void onGatewayAddress(String uaAddressStr, Map<String, List<String>> map) {
                        Log.d("@@", "onGatewayAddress: uaAddressStr=" + uaAddressStr);
                        // For each key equal to an app code with a non-empty address list, the
                        // first address is stored as "businessUrls_" plus the code, and if that
                        // code is the first in the list it is also stored as "ApiUrl". E.g. codes
                        // [A, B] and map {B: [u1, u2]} store businessUrls_B = u1 and leave ApiUrl
                        // unchanged; keys matching no code are ignored.
                        for (String key :
                                map.keySet()) {
                            List<String> appCodeList = getAppCode();
                            if (null != appCodeList && appCodeList.size() > 0) {
                                for (int i = 0; i < appCodeList.size(); i++) {
                                    String code = appCodeList.get(i);
                                    if (key.equals(code)) {
                                        if (null != map.get(key) && map.get(key).size() > 0) {
                                            if (i == 0) {
                                                YStorage.saveString(mContext, "ApiUrl", map.get(key).get(0));
                                            }
                                            YStorage.saveString(mContext, "businessUrls_" + code, map.get(key).get(0));
                                        }
                                    }
                                }
                            }
                        }
                        // The UA address is stored under "AuthUrl" only when StringUtil.IsNull
                        // does not flag it.
                        if (!StringUtil.IsNull(uaAddressStr)) {
                            YStorage.saveString(mContext, "AuthUrl", uaAddressStr);
                        }
                    }
                })
                .disasterUrl(new IDisasterUrl() {
                    @Override
                    public String[] getDisasterUrl() {
                        // Fallback URLs come from NetworkAuthenticationManager.BASE_URL_ONLINE.
                        return NetworkAuthenticationManager.BASE_URL_ONLINE;
                    }
                })
                .dnsLog(new IDnsLog() {
                    @Override
                    public void onMsg(final String hostName, String ip, String error) {
                        // Goes through YLog, so the Logcat adapter added above prints it only in
                        // debug mode.
                        YLog.d("@@", "onMsg: hostName==" + hostName + "------ip==" + ip + "------error==" + error);
                    }
                })
                .debug(isDebug)
                .build();

        // Hands the finished config to NetworkManager; this must be the last step, after NoHttp
        // and every callback are built.
        NetworkManager.getInstance().InitializationConfig(networkConfig);
    }


}
