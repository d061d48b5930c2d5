/*
 * Uploads a file to UFile storage through UFileSDK and reports the outcome to an optional
 * listener, and can first turn a list of records into a zip via DataAnalysisUtils. Builder
 * settings are copied into the presenter when it is built. uploadDataAnalysis passes the records
 * and the main-looper Handler to DataAnalysisUtils, whose MSG_SUCCESS message brings the zip File
 * back to that Handler, which then uploads it with deletion on. uploadFile measures the file and
 * builds an MD5-keyed UFileRequest via getUFileRequest. It then calls putFile, whose callbacks can
 * delete the local file and always notify the listener if one is set.
 */
package com.mirito.ufileupload;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.ucloud.ufilesdk.Callback;
import cn.ucloud.ufilesdk.UFileRequest;
import cn.ucloud.ufilesdk.UFileSDK;
import cn.ucloud.ufilesdk.UFileUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * 文件上传Presenter
 */
public class UFileUploadPresenter {

    /**
     * MSG_FAIL and MSG_SUCCESS are posted by DataAnalysisUtils, and MSG_FILE_DELETE by deleteFile,
     * with a Boolean obj telling whether the file was deleted.
     */
    public static final int MSG_FAIL = 1;
    public static final int MSG_SUCCESS = 2;
    public static final int MSG_FILE_DELETE = 3;

    private Context mContext;

    /**
     * 上传文件类型
     */
    private int mFileType;

    /**
     * 上传文件回调
     */
    private OnUFileUploadCompleteListener onUFileUploadCompleteListener;

    private String mUFileAuthorizationUrl;

    /**
     * 存放目标文件的空间名称
     */
    private String mBucketName;

    private String mToken;

    private String mAppVersion;

    private SSLSocketFactory mSocketFactory;

    /**
     * Used only for the start and end upload time logs.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss", Locale.CHINA);
    /**
     * These empty values are replaced in the constructor by the builder's, which default to
     * "text/plain" and "PUT".
     */
    private String mContentType = "";
    private String mHttpMethod = "";
    private Map<String, String> mHeaders = new HashMap<>();

    /**
     * Bound to the main looper, so messages sent from worker threads are handled on the UI thread;
     * only MSG_SUCCESS triggers anything, and MSG_FAIL and MSG_FILE_DELETE are received and
     * dropped.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SUCCESS) {
                File zipFile = (File) msg.obj;
                uploadFile(zipFile, true);
            }
        }
    };

    private Gson mGson;

    private UFileUploadPresenter(Builder builder) {
        mContext = builder.mContext;
        mGson = builder.mGson;
        mToken = builder.mToken;
        mAppVersion = builder.mAppVersion;
        mUFileAuthorizationUrl = builder.mUFileAuthorizationUrl;
        mFileType = builder.mFileType;
        onUFileUploadCompleteListener = builder.onUFileUploadCompleteListener;
        mSocketFactory = builder.mSocketFactory;
        mContentType = builder.contentType;
        mHttpMethod = builder.httpMethod;
        mBucketName = builder.bucketName;
        // The headers are copied into the presenter's own map, so later addHeader calls on the
        // same builder don't reach an already built presenter.
        mHeaders.clear();
        mHeaders.putAll(builder.mHeaders);
    }

    public static final class Builder {

        private Context mContext;

        /**
         * 上传文件类型
         */
        private int mFileType;

        /**
         * 上传文件回调
         */
        private OnUFileUploadCompleteListener onUFileUploadCompleteListener;

        private String mUFileAuthorizationUrl;

        /**
         * 存放目标文件的空间名称
         */
        private String bucketName;

        private String mToken;

        private String mAppVersion;

        /**
         * Defaults used when contentType or httpMethod is never called.
         */
        private String contentType = "text/plain";
        private String httpMethod = "PUT";

        private SSLSocketFactory mSocketFactory;

        private Map<String, String> mHeaders = new HashMap<>();

        private Gson mGson;

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder httpMethod(String httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public Builder SSLSocketFactory(SSLSocketFactory mSocketFactory) {
            this.mSocketFactory = mSocketFactory;
            return this;
        }

        public Builder mContext(Context mContext) {
            this.mContext = mContext;
            return this;
        }

        public Builder mGson(Gson gson) {
            this.mGson = gson;
            return this;
        }

        public Builder mToken(String mToken) {
            this.mToken = mToken;
            return this;
        }

        public Builder mAppVersion(String mAppVersion) {
            this.mAppVersion = mAppVersion;
            return this;
        }

        public Builder mUFileAuthorizationUrl(String mUFileAuthorizationUrl) {
            this.mUFileAuthorizationUrl = mUFileAuthorizationUrl;
            return this;
        }

        public Builder mBucketName(String bucketName) {
            this.bucketName = bucketName;
            return this;
        }

        public Builder mFileType(int mFileType) {
            this.mFileType = mFileType;
            return this;
        }

        public Builder onUFileUploadCompleteListener(OnUFileUploadCompleteListener onUFileUploadCompleteListener) {
            this.onUFileUploadCompleteListener = onUFileUploadCompleteListener;
            return this;
        }

        /**
         * Pairs with a null or empty key or value are dropped, and a repeated key replaces the
         * earlier value.
         */
        public Builder addHeader(String key, String value) {
            if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                mHeaders.put(key, value);
            }
            return this;
        }

        public UFileUploadPresenter build() {
            return new UFileUploadPresenter(this);
        }

    }

    /**
     * Returns at once; the upload starts only when DataAnalysisUtils posts MSG_SUCCESS, and on
     * MSG_FAIL the listener is not called.
     */
    public void uploadDataAnalysis(List<Map> datas, boolean isUpload) {
        new DataAnalysisUtils.Builder()
                .mContext(mContext)
                .mHandler(mHandler)
                .isUpload(isUpload)
                .mDatas(datas)
                .mGson(mGson)
                .build()
                .requestDataAnalysisZipFile();
    }

    /**
     * 上传文件
     *
     * @param tempFile
     */
    public void uploadFile(final File tempFile, boolean deleteFile) {
        // tempFile must be non-null, since getPath runs before the null check in the String
        // overload.
        uploadFile(tempFile.getPath(), deleteFile);
    }

    /**
     * 上传文件
     *
     * @param uploadFilePath 文件路径
     * @param deleteFile     上传后是否删除
     */
    public void uploadFile(String uploadFilePath, final boolean deleteFile) {
        if (uploadFilePath == null) return;
        final String finalUploadFilePath = uploadFilePath;

        float zipFileSize = 0;
        // Paths starting with "content" are taken as content URIs and sized in bytes through the
        // ContentResolver; other paths are sized as files in whole kilobytes, so 5000 bytes gives
        // 4.0.
        if (uploadFilePath.startsWith("content")) {
            try {
                AssetFileDescriptor fileDescriptor = mContext.getContentResolver()
                        .openAssetFileDescriptor(Uri.parse(uploadFilePath), "r");
                if (fileDescriptor != null) {
                    zipFileSize = fileDescriptor.getLength();
                    fileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File zipFile = new File(uploadFilePath);
            long zipFileLength = zipFile.length();
            zipFileSize = Long.valueOf(zipFileLength / 1024).floatValue();
        }
        Log.d("upload", "zip_file_size=" + zipFileSize + "kb");


        // A null request means the MD5 could not be computed; the listener then gets false with a
        // null request, and nothing is uploaded.
        final UFileRequest fileRequest = getUFileRequest(mContext, uploadFilePath);

        if (fileRequest == null) {
            if (onUFileUploadCompleteListener != null) {
                onUFileUploadCompleteListener.onUFileUploadComplete(false, null, "请求参数异常");
            }
            return;
        }

        fileRequest.setSocketFactory(mSocketFactory);
        String updateUrl = mUFileAuthorizationUrl;

        Log.d("upload", "update_url=" + updateUrl);

        // Each call creates a new SDK instance bound to the authorization URL.
        UFileSDK sdk = new UFileSDK(updateUrl);

        Log.d("upload", "start_upload_time=" + dateFormat.format(new Date()));

        // Copied into a final local so the anonymous callback can read it.
        final float finalZipFileSize = zipFileSize;

        // The object key is the MD5-based name from getUFileRequest; the callbacks run on whatever
        // thread the SDK uses.
        sdk.putFile(mContext, fileRequest, uploadFilePath, fileRequest.getKeyName(), new Callback() {

            @Override
            public void onSuccess(JSONObject response) {
                //删除本地文件
                if (deleteFile) {
                    deleteFile(finalUploadFilePath);
                }
                Log.d("upload", "success");
                Log.d("upload", "end_upload_time=" + dateFormat.format(new Date()));
                Log.d("upload", "file_url=" + fileRequest.getFileUrl());
                if (onUFileUploadCompleteListener != null) {
                    onUFileUploadCompleteListener.onUFileUploadComplete(true, fileRequest, null);
                }
            }

            @Override
            public void onProcess(long process) {
                // Progress is the reported value over the measured size, or 100% when the size is
                // zero; process 512 with size 1024 logs 50.0%.
                float progress = 1;
                if (finalZipFileSize != 0){
                    progress = process / finalZipFileSize;
                }
                Log.d("upload", "progress=" + (progress * 100) + "%");
            }

            @Override
            public void onFail(JSONObject response) {
                //删除本地文件
                if (deleteFile) {
                    deleteFile(finalUploadFilePath);
                }

                // Any exception while reading the message is ignored so the listener is still
                // called, with the raw response text or an empty string if the response is null.
                try {
                    fileRequest.setError(response.optString("message"));
                } catch (Exception ignored) {
                }

                Log.d("upload", "fail");
                if (onUFileUploadCompleteListener != null) {
                    onUFileUploadCompleteListener.onUFileUploadComplete(false, fileRequest, response != null ? response.toString() : "");
                }

            }

        });

    }

    /**
     * Runs on a new single-thread executor; content URIs are never deleted, and for them no
     * MSG_FILE_DELETE is sent.
     */
    private void deleteFile(final String finalUploadFilePath) {

        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                if (!finalUploadFilePath.startsWith("content")) {
                    boolean isDeleted = new File(finalUploadFilePath).delete();
                    Message deleteMessage = mHandler.obtainMessage();
                    deleteMessage.what = MSG_FILE_DELETE;
                    deleteMessage.obj = isDeleted;
                    mHandler.sendMessage(deleteMessage);
                }
            }
        });

    }

    /**
     * The MD5 from UFileUtils serves as both the content MD5 and the key's base name, with the
     * text after the last dot of the path as its extension; /x/data.zip with MD5 abc gives key
     * abc.zip. With no dot, lastIndexOf returns -1 and the whole path becomes the extension.
     */
    private UFileRequest getUFileRequest(Context context, String uploadFilePath) {
        String fileName;
        try {
            fileName = UFileUtils.getFileMD5(context, uploadFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String method = mHttpMethod;
        String contentType = mContentType;
        String fileType = uploadFilePath.substring(uploadFilePath.lastIndexOf(".") + 1);
        String saveFileName = fileName + "." + fileType;

        Log.d("upload", "fileName=" + fileName);

        UFileRequest request = new UFileRequest();
        request.setHttpMethod(method);
        request.setContentMD5(fileName);
        request.setContentType(contentType);
        request.setDate("");
        request.setKeyName(saveFileName);
        request.setFileType(mFileType);
        request.setAppversion(mAppVersion);
        request.setBucketName(mBucketName);
        // setToken is called only for a non-empty token.
        if (!TextUtils.isEmpty(mToken)) {
            request.setToken(mToken);
        }
        request.setHeaders(mHeaders);

        return request;
    }

    /**
     * 上传文件回调
     */
    public interface OnUFileUploadCompleteListener {

        /**
         * @param isSuccess    是否上传成功
         * @param fileRequest  文件信息
         * @param errorMessage 失败信息
         */
        void onUFileUploadComplete(boolean isSuccess, UFileRequest fileRequest, String errorMessage);

    }

}
