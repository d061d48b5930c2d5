/*
 * Uploads one local file to UCloud UFile and reports the result through an RxJava Observer. The
 * Builder gathers the file, the compression settings, the content type, flags for base64 and for
 * local deletion, and the observer. The constructor wraps optional Luban compression plus a
 * UFileUploadPresenter upload in an Observable. It adds a step that may attach base64 text and
 * passes the result, with the observer, to RxManager.add. Each finished upload records its path in
 * mFileList, and getClearFile later deletes those files from disk.
 */
package com.mirito.core.basic.manager;

import android.content.Context;

import cn.ucloud.ufilesdk.UFileRequest;

import com.google.gson.GsonBuilder;
import com.mirito.core.basic.bean.result.RSUFileRequest;
import com.mirito.core.basic.config.BasicAppConfig;
import com.mirito.core.basic.config.UFileConfig;
import com.mirito.core.basic.util.Base64Utils;
import com.mirito.core.basic.util.ToastUtils;
import com.mirito.core.basic.util.Utils;
import com.mirito.ufileupload.UFileUploadPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

/**
 * @Desc: UFile上传处理
 */
public class UFileUploadManager {
    /**
     * 压缩前处理待上传文件
     */
    public interface onActionFileListener {
        /**
         * 返回新的file对象
         *
         * @param file 原文件
         * @return 新文件
         */
        File onPath(File file);
    }

    /**
     * Defaults: compress to 70 KB within 10 passes, content type image/png, file type 0, no
     * base64, and keep the local file.
     */
    public static final class Builder {

        //上传文件
        private File uploadFile;
        //每张照片压缩大小  单位：KB
        private int compressSize = 70;
        //压缩次数
        private int count = 10;
        //文件类型
        private int mFileType = 0;
        //是否压缩
        private boolean isCompress = true;
        //上传后是否删除本地文件 默认不删除
        private boolean deleteFile = false;
        //照片上传结束
        private Observer<RSUFileRequest> observer;
        //压缩前处理待上传文件
        private onActionFileListener listener;
        //上下文对象
        private Context mContext;
        //文件的类型 默认是图片png
        private String contentType = "image/png";
        //图片是否转为base64字段
        private boolean isBase64;

        /**
         * Only the path and context are needed to start. The File is created without checking that
         * it exists; that check happens in the UFileUploadManager constructor.
         */
        public Builder(String filePath, Context mContext) {
            this.mContext = mContext;
            this.uploadFile = new File(filePath);
        }

        /**
         * 文件的类型，如 image/jpeg、image/png、audio/amr、video/mp4、text/plain 等
         *
         * @return 默认图片png
         */
        public Builder contentType(String contentType) {
            // Input that Utils.isEmpty rejects keeps the previous value, so the default image/png
            // survives it.
            if (!Utils.isEmpty(contentType)) {
                this.contentType = contentType;
            }
            return this;
        }

        /**
         * When false, both the listener and Luban are skipped and the file is uploaded as given.
         */
        public Builder isCompress(boolean isCompress) {
            this.isCompress = isCompress;
            return this;
        }

        /**
         * 是否转base64的字段 默认false
         */
        public Builder isBase64(boolean isBase64) {
            this.isBase64 = isBase64;
            return this;
        }

        /**
         * 上传成功后是否删除本地缓存文件
         *
         * @param isDeleteFile boolean
         */
        public Builder setDeleteFile(boolean isDeleteFile) {
            // Passed straight to UFileUploadPresenter.uploadFile as its second argument.
            this.deleteFile = isDeleteFile;
            return this;
        }

        private Builder setContext(Context mContext) {
            this.mContext = mContext;
            return this;
        }

        private Builder setFile(String uploadFilePath) {
            this.uploadFile = new File(uploadFilePath);
            return this;
        }

        public Builder callback(Observer<RSUFileRequest> observer) {
            this.observer = observer;
            return this;
        }

        public Builder compressSize(int size) {
            this.compressSize = size;
            return this;
        }

        /**
         * 处理压缩文件 如指定路径等处理
         */
        public Builder actionFile(onActionFileListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 自定义的类型 默认给0
         */
        public Builder setFileType(int type) {
            // Forwarded to the presenter as mFileType.
            this.mFileType = type;
            return this;
        }

        public UFileUploadManager build() {
            return new UFileUploadManager(this);
        }
    }

    public UFileUploadManager(Builder builder) {
        // A missing or empty file only shows a short toast; construction carries on and the
        // Observable is still created.
        if (builder.uploadFile == null || !builder.uploadFile.exists() || builder.uploadFile.length() <= 0) {
            ToastUtils.shortToast(builder.mContext, "拍摄图片失败");
        }
        RxManager.add(Observable.create(new ObservableOnSubscribe<RSUFileRequest>() {
            @Override
            public void subscribe(final ObservableEmitter<RSUFileRequest> e) throws Exception {
                long newSize = builder.uploadFile.length() / 1024;
                if (builder.isCompress) {
                    if (builder.listener != null) {
                        // The listener runs only when compression is on. Its returned File
                        // replaces uploadFile for everything after, including the upload and the
                        // recorded path.
                        builder.uploadFile = builder.listener.onPath(builder
                                .uploadFile);
                    }
                    File destfile = builder.uploadFile;
                    int i = 0;
                    // count has no setter in this Builder, so at most 10 passes run. With
                    // compressSize 70, passes continue while the file exceeds 71680 bytes.
                    while (destfile.length() > builder.compressSize * 1024 && i < builder.count) {//压缩，直到小于 compressSize 或者循环次数等于count
                        destfile = Luban.with(BasicAppConfig.getInstance().getContext())
                                .ignoreBy(builder.compressSize)
                                .load(destfile)
                                .get(destfile.getAbsolutePath());
                        i++;
                    }
                    // The compressed file replaces uploadFile, so the upload, the success result
                    // and mFileList all use it.
                    builder.uploadFile = destfile;
                }
                // The token, app version and authorization URL are read from the UFileConfig
                // singleton when this runs, and Gson is built with HTML escaping turned off.
                new UFileUploadPresenter.Builder().mContext(builder.mContext)
                        .mGson(new GsonBuilder().disableHtmlEscaping().create())
                        .mToken(UFileConfig.getInstance().getToken())
                        .mAppVersion(UFileConfig.getInstance()
                                .getAppVersion())
                        .mUFileAuthorizationUrl(UFileConfig.getInstance().getUrl())
                        .mFileType(builder.mFileType)
                        .contentType(builder.contentType)
                        .onUFileUploadCompleteListener(
                                new UFileUploadPresenter.OnUFileUploadCompleteListener() {
                                    @Override
                                    public void onUFileUploadComplete(boolean isSuccess, UFileRequest uFileRequest, String message) {
                                        // On success the result is built from the uploaded path,
                                        // true, the request and false. On failure only the request
                                        // is set on a default result, so failure also arrives
                                        // through onNext, not onError.
                                        if (isSuccess) {
                                            e.onNext(new RSUFileRequest(builder
                                                    .uploadFile.getPath(), true,
                                                    uFileRequest, false));
                                        } else {
                                            RSUFileRequest rsUFileRequest = new RSUFileRequest();
                                            rsUFileRequest.setUFileRequest(uFileRequest);
                                            e.onNext(rsUFileRequest);
                                        }
                                        // The path is recorded whether or not the upload
                                        // succeeded, so getClearFile also removes files whose
                                        // upload failed.
                                        if (builder.uploadFile != null) {
                                            mFileList.add(builder.uploadFile.getPath());
                                        }
                                        // onComplete follows the single onNext, so the flatMap
                                        // below sees exactly one item per upload callback.
                                        e.onComplete();
                                    }
                                })
                        .build().uploadFile(builder.uploadFile, builder.deleteFile);//是否删除本地缓存
            }
        }).flatMap(new Function<RSUFileRequest, ObservableSource<RSUFileRequest>>() {
            @Override
            public ObservableSource<RSUFileRequest> apply(RSUFileRequest rsUFileRequest) throws Exception {
                // Reads the file at the result's path into base64 before passing the result on.
                // Observable.just wraps that same object, so this flatMap acts as a map.
                if (builder.isBase64) {
                    rsUFileRequest.setBase64(Base64Utils.fileToBase64(new
                            File(rsUFileRequest.getPath())));
                }
                return Observable.just(rsUFileRequest);
            }
        }), builder.observer);
    }

    /**
     * 上传的图片集合
     */
    private List<String> mFileList = new ArrayList<>();

    /**
     * Deletes every recorded file that still exists, then empties the list. A failed delete is
     * ignored, and its path is still dropped from the list.
     */
    public void getClearFile() {
        if (mFileList != null && mFileList.size() > 0) {
            File file;
            for (String filePath : mFileList) {
                file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            mFileList.clear();
        }
    }
}
