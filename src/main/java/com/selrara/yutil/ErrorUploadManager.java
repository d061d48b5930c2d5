/*
 * Reports failed or unsuccessful HTTP calls and stored error entries to a remote log collection
 * service. uploadInterfaceLog turns one RecordModel into an ErrorUploadModel, skipping calls the
 * server marked successful and blanking parameters for excluded URLs and password fields, then
 * queues it asynchronously. uploadERROR reads the DevelopMode error file on a new thread, splits
 * it into entries through errorInit and posts them as one list synchronously, deleting the file on
 * success. Both paths call getParameter to fill the remark with user, city, warehouse and version
 * details from RNConfigBaseManager or local storage.
 */
package com.selrara.yutil;

import android.text.TextUtils;
import android.util.Log;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;
import com.selrara.config.RNConfigBaseManager;
import com.selrara.util.StringUtil;
import com.selrara.util.Utils;
import com.selrara.yhttp.BaseResponse;
import com.selrara.ystorage.YStorage;
import com.mirito.component.developmode.config.DevelopMode;
import com.mirito.network.model.ErrorUploadModel;
import com.mirito.network.model.RecordModel;
import com.mirito.network.request.RequestManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 描述：ELK、ERROR日志存储上传
 */
public class ErrorUploadManager {

    /**
     * SimpleDateFormat is not thread-safe; this shared instance is used only inside
     * uploadInterfaceLog, which is synchronized on the class, so formats never overlap.
     */
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * @param recordModel 请求记录内容
     * @param appType     业务线
     * @param level       日志等级：Error or Warn
     */
    public synchronized static void uploadInterfaceLog(RecordModel recordModel, String appType, String level) {
        // Any exception while building or queueing the report is caught at the end and only
        // logged, so a bad record never reaches the caller.
        try {
            String reason = "";
            String event = "";
            //result为空说明网络请求失败
            if (TextUtils.isEmpty(recordModel.getResult())) {
                // An empty result means no body arrived, which is treated as a transport failure;
                // a record with no exception keeps an empty reason.
                if (recordModel.getException() != null) {
                    Exception exception = recordModel.getException();
                    if (exception instanceof NetworkError) {
                        reason = "网络不可用，请检查网络";
                    } else if (exception instanceof TimeoutError) {
                        reason = "连接服务器超时";
                    } else if (exception instanceof UnKnownHostError) {
                        reason = "无法解析服务器";
                    } else if (exception instanceof URLError) {
                        reason = "Url格式错误啦";
                    }
                    // The exception message comes first and the label for the four known error
                    // types follows; other types leave only the message, and a null message
                    // appears as the text null.
                    reason = exception.getMessage() + reason.replace("@", "");
                }
                // Only this branch sets event; failures reported by the server leave it empty, so
                // their event ends in a bare underscore.
                event = "http失败";
            } else {
                // A non-empty result is parsed as BaseResponse, and the report is dropped when
                // either success flag is set.
                BaseResponse response = JsonUtils.object(recordModel.getResult(), BaseResponse.class);
                if (response.isResultSuccess() || response.success) {
                    return;
                }
            }

            //在不收集范围内的url，不上传参数
            if (isContains(recordModel.getUrl())) {
                //不上传时直接干掉param
                recordModel.setParam("");
            }

            // For URLs on the exclusion list the parameters were just cleared, so such calls are
            // still reported, only without them.
            String param = recordModel.getParam();
            //参数不为空时处理
            if (!Utils.isEmpty(param)) {
                try {
                    // Uses the Gson from getGson so numbers keep their written form when
                    // re-serialized instead of becoming doubles.
                    HashMap params = JsonUtils.getGson().fromJson(param, HashMap.class);
                    // A request opts out entirely by sending notRecordAndUploadLog as boolean true
                    // or the string true, since both print as true.
                    if (params != null) {
                        //如果配置了“不收集和记录”则不记录，处理掉
                        if (params.containsKey("notRecordAndUploadLog") && "true".equals(params.get("notRecordAndUploadLog").toString())) {
                            return;
                        }
                        //密码不收集
                        Set<String> keys = params.keySet();
                        for (String key : keys) {
                            if (key.toLowerCase().contains("password")) {
                                // Overwriting a key that is already present is not a structural
                                // change, so writing while iterating keySet does not throw
                                // ConcurrentModificationException. The match is a case-insensitive
                                // substring: {"userPassword":"x","id":5} becomes
                                // {"userPassword":"","id":5}.
                                params.put(key, "");
                            }
                        }
                        param = JsonUtils.string(params);
                    }

                } catch (Exception e) {
                    Log.d("@@", "uploadInterfaceLog: " + e.getMessage());
                    //无法解析时含密码的参数不上传
                    if (param.toLowerCase().contains("password")) {
                        // Text that is not a JSON object is kept raw unless it mentions password
                        // in any letter case, in which case it is dropped whole.
                        param = "";
                    }
                }
            }
            Log.d("@@", "uploadInterfaceLog3: ");
            ErrorUploadModel errorUploadModel = new ErrorUploadModel();
            errorUploadModel.setAppType(appType);
            errorUploadModel.setEvent("接口请求异常日志_" + event);
            // A null or empty level falls back to WARN.
            level = TextUtils.isEmpty(level) ? "WARN" : level;

            String traceId = "";
            // A null header set or a missing X-Request-Trace-Id header leaves the trace id empty.
            if (recordModel.getResponseHeaders() != null) {
                if (recordModel.getResponseHeaders().toRequestHeaders().containsKey("X-Request-Trace-Id")) {
                    traceId = recordModel.getResponseHeaders().toRequestHeaders().get("X-Request-Trace-Id");
                }
            }
            errorUploadModel.setLevel(level);
            // Packs url, duration, cleaned params, request headers and trace id into one
            // newline-separated text field.
            errorUploadModel.setParameter("url:" + recordModel.getUrl() + "\n请求耗时：" + recordModel.getRequestTime() + "ms" +
                    "\nparams:" + param + "\nheaders:" + recordModel.getHeaders() + "\ntraceId:" + traceId);
            errorUploadModel.setReason(reason);
            errorUploadModel.setResponse(recordModel.getResult());
            errorUploadModel.setTime(formatter.format(new Date()));

            getParameter(errorUploadModel);
            StringRequest request = new StringRequest("https://logcollection.example/himalaya-ApiService-LogCollection/log/collectSingle", RequestMethod.POST);
            request.setDefineRequestBodyForJson(JsonUtils.string(errorUploadModel));
            // Queued with what 0 on the shared request queue and sent asynchronously; the listener
            // only logs the outcome, so a failed upload is neither retried nor stored.
            RequestManager.getInstance().getRequestQueue().add(0, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    Log.d("@@", "ELK onSucceed: ");
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    Log.d("@@", "ELK onFailed: ");
                }

                @Override
                public void onFinish(int what) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("@@", "uploadInterfaceLog: " + e.getMessage());
        }
    }

    /**
     * Substring match against each configured entry: an entry such as /login excludes every URL
     * containing it, while a null or empty url or list matches nothing.
     */
    private static boolean isContains(String url) {
        List<String> notUploadElkUrlList = RNConfigBaseManager.getInstance().getNotUploadElkUrlList();
        if (!Utils.isEmpty(notUploadElkUrlList)) {
            for (String notUploadUrl : notUploadElkUrlList) {
                if (!Utils.isEmpty(url) && url.contains(notUploadUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mutates and returns the same model. With no ELK user info configured, the remark is built
     * from the UserDetailInfo JSON in YStorage, where fields missing or empty under data stay
     * blank and patchVersion falls back to 0; any exception, such as data not being a JSON object,
     * is printed and leaves the remark unset.
     */
    public static ErrorUploadModel getParameter(ErrorUploadModel errorUploadModel) {
        if (StringUtil.IsNull(RNConfigBaseManager.getInstance().getElkUserInfo())) {
            try {
                String userDetailInfo = YStorage.getString(RNConfigBaseManager.getInstance().getContext(), "UserDetailInfo");
                String version = YStorage.getLocalVersionName(RNConfigBaseManager.getInstance().getContext());
                String patchVersion = YStorage.getString(RNConfigBaseManager.getInstance().getContext(), "patchVersion");
                patchVersion = TextUtils.isEmpty(patchVersion) ? "0" : patchVersion;

                String userName = "";
                String cityId = "";
                String warehouseName = "";
                if (!TextUtils.isEmpty(userDetailInfo)) {
                    JSONObject jsonObject = new JSONObject(userDetailInfo);
                    JSONObject data = null;
                    if (jsonObject.has("data")) {
                        data = (JSONObject) jsonObject.get("data");
                    }
                    if (data != null) {
                        if (data.has("cityId") && !TextUtils.isEmpty(data.getString("cityId"))) {
                            cityId = data.getString("cityId");
                        }
                        if (data.has("trueName") && !TextUtils.isEmpty(data.getString("trueName"))) {
                            userName = data.getString("trueName");
                        }
                        if (data.has("warehouseName") && !TextUtils.isEmpty(data.getString("warehouseName"))) {
                            warehouseName = data.getString("warehouseName");
                        }
                    }
                }


                errorUploadModel.setRemark(" 用户名:" + userName + " 城市id:" + cityId + " 仓库名称:" + warehouseName + " 版本:" + version+" 补丁版本:" + patchVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            errorUploadModel.setRemark(RNConfigBaseManager.getInstance().getElkUserInfo());
        }
        return errorUploadModel;
    }

    /**
     * 上传线上ERROR日志
     */
    public synchronized static void uploadERROR() {
        //在线程中处理所有耗时操作，避免主线程卡顿
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The class lock taken by uploadERROR covers only starting this thread; the file
                // read and the blocking upload run outside it.
                String errorLog = getStringFromFile(DevelopMode.getInstance().getErrorFile());
                Log.d("uploadInterfaceERROR", "run: " + errorLog + "----" + DevelopMode.getInstance().getErrorFile());
                if (TextUtils.isEmpty(errorLog)) {
                    return;
                }
                // Entries are separated by the marker #111111. Because getStringFromFile ends
                // every line with a newline, a file with the lines a and #111111 splits into "a"
                // plus newline and a lone newline, and the check below skips the lone newline.
                String[] errorSplit = errorLog.split("#111111");
                if (errorSplit.length > 0) {
                    List<String> strings = new ArrayList<>();
                    for (String error : errorSplit) {
                        if (!TextUtils.isEmpty(error) && !"\n".equals(error) && !"\r".equals(error)) {
                            strings.add(error);
                        }
                    }
                    // If every chunk was filtered out, an empty list is still posted.
                    List<ErrorUploadModel> errorUploadModels = errorInit(strings);

                    StringRequest request = new StringRequest("https://logcollection.example/himalaya-ApiService-LogCollection/log/collectList", RequestMethod.POST);
                    request.setDefineRequestBodyForJson(JsonUtils.string(errorUploadModels));

                    // Blocks this worker thread until the server answers; on success the file is
                    // deleted so its entries are not sent again, otherwise it stays for the next
                    // call.
                    Response<String> response = SyncRequestExecutor.INSTANCE.execute(request);
                    if (response.isSucceed()) {
                        // 成功。
                        if (DevelopMode.getInstance().getErrorFile().exists()) {
                            DevelopMode.getInstance().getErrorFile().delete();
                        }

                    } else {
                        // 失败。
                        Exception exception = response.getException();
                    }

                }

            }
        }).start();
    }

    /**
     * Builds one ERROR-level model per chunk, with the configured app type, the chunk text as
     * reason and the remark from getParameter.
     */
    public static List<ErrorUploadModel> errorInit(List<String> reasons) {
        List<ErrorUploadModel> errorUploadModels = new ArrayList<>();
        for (String reason : reasons) {
            ErrorUploadModel errorUploadModel = new ErrorUploadModel();
            errorUploadModel.setAppType(RNConfigBaseManager.getInstance().getElkAppType());
            errorUploadModel.setEvent("线上错误日志");
            errorUploadModel.setLevel("ERROR");
            errorUploadModel.setReason(reason);
            errorUploadModel = getParameter(errorUploadModel);
            errorUploadModels.add(errorUploadModel);

        }
        return errorUploadModels;
    }

    /**
     * Returns an empty string for a null or missing file. readLine strips \r and \r\n endings and
     * every line is written back ending in \n; on an I/O error the trace is printed and whatever
     * was read so far is returned.
     */
    private static String getStringFromFile(File file) {
        if (file == null || !file.exists()) {
            return "";
        } else {
            StringBuffer fileContent = new StringBuffer();
            try {
                InputStream instream = new BufferedInputStream(
                        new FileInputStream(file));
                BufferedReader buffreader = new BufferedReader(
                        new InputStreamReader(instream, "UTF-8"));
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    fileContent.append(line + "\n");
                }
                buffreader.close();
                instream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fileContent.toString();
        }
    }
}
