/*
 * Adds no-op upload lifecycle hooks to the typed response callback, covering start, progress,
 * error, cancel and finish, each keyed by an int. Subclasses override only the hooks they need.
 */
package com.mirito.network;

public abstract class AbstractUploadResponse<T> extends AbstractResponse<T> {

    /**
     * 上传结束。
     */
    public void onFinish(int what) {

    }

    /**
     * 取消上传
     */
    public void onCancel(int what) {

    }

    /**
     * 上传开始。
     *
     * @param what What.
     */
    public void onStart(int what) {

    }

    /**
     * 上传失败。
     */
    public void onError(int what, Exception exception) {

    }

    /**
     * 上传进度。
     */
    public void onProgress(int whate, int progress) {

    }
}
