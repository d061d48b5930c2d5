/*
 * Shrinks one image file with Luban and reports the outcome as a FileCompressModel. The Builder
 * collects the path, the target size in KB, the limit on passes, an optional path-rewriting
 * listener and the observer. build passes the builder to the constructor, which wraps the work in
 * an Observable and hands it, with the observer, to RxManager.add. The Observable emits one model
 * holding the old and new paths and sizes, then completes.
 */
package com.mirito.core.basic.manager;

import com.mirito.core.basic.config.BasicAppConfig;
import com.mirito.core.basic.model.FileCompressModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;

import top.zibin.luban.Luban;

/**
 * @Desc: 拍照压缩处理
 */
public class CompressManager {
    /**
     * 压缩前处理文件路径
     */
    public interface onActionFileListener {
        /**
         * 返回新的path
         *
         * @param filePath 原路径
         * @return 新路径
         */
        String onPath(String filePath);
    }

    public static final class Builder {
        //照片路径
        private String filePath;
        //每张照片压缩大小  单位：KB
        private int compressSize = 70;
        //压缩次数
        private int count = 10;
        //压缩监听回调
        private Observer<FileCompressModel> observer;
        //压缩前处理文件路径
        private onActionFileListener listener;

        public Builder(String filePath) {
            this.filePath = filePath;
        }

        /**
         * 照片处理次数 默认10次
         *
         * @param count 次数
         */
        public Builder count(int count) {
            this.count = count;
            return this;
        }

        /**
         * 每张照片处理尺寸 默认70KB
         *
         * @param size 单位 KB
         */
        public Builder compressSize(int size) {
            this.compressSize = size;
            return this;
        }

        public Builder callback(Observer<FileCompressModel> observer) {
            this.observer = observer;
            return this;
        }

        /**
         * 处理压缩文件 如指定路径等处理
         */
        public Builder actionFile(onActionFileListener listener) {
            this.listener = listener;
            return this;
        }

        public CompressManager build() {
            return new CompressManager(this);
        }
    }

    public CompressManager(Builder builder) {
        // The work inside subscribe runs only when this Observable is subscribed, which this class
        // leaves to RxManager.add together with builder.observer.
        RxManager.add(Observable.create(new ObservableOnSubscribe<FileCompressModel>() {
            @Override
            public void subscribe(ObservableEmitter<FileCompressModel> e) throws Exception {
                FileCompressModel fileCompressModel = new FileCompressModel();
                // The old size is taken from the original path before the listener can swap it. It
                // is in whole KB by integer division, so a 1500-byte file reports 1.
                fileCompressModel.setOldSize(new File(builder.filePath).length() / 1024);
                fileCompressModel.setOldPath(builder.filePath);
                if (builder.listener != null) {
                    // The rewritten path is stored back into the builder, so a second subscription
                    // would hand the already rewritten path to the listener again.
                    builder.filePath = builder.listener.onPath(builder.filePath);
                }
                File destfile = new File(builder.filePath);
                int i = 0;
                // With compressSize 70 the limit is 71680 bytes. A 300 KB file is recompressed
                // until it is at most that size or count passes have run, and a count of 0 or less
                // skips compression entirely.
                while (destfile.length() > builder.compressSize * 1024 && i < builder.count) {//压缩，直到小于 compressSize 或者循环次数等于count
                    // Luban returns the compressed file for the given path. That file is then
                    // measured by the loop test and fed into the next pass.
                    destfile = Luban.with(BasicAppConfig.getInstance().getContext())
                            .ignoreBy(builder.compressSize)
                            .load(destfile)
                            .get(destfile.getAbsolutePath());
                    i++;
                }
                String newPath = destfile.getAbsolutePath();
                fileCompressModel.setPath(newPath);
                // The new size is read from the final file, again in whole KB.
                fileCompressModel.setSize(new File(newPath).length() / 1024);
                e.onNext(fileCompressModel);
                e.onComplete();
            }
        }), builder.observer);
    }
}
