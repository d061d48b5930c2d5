// Replaces NoHttp (not served): progress of a multipart upload.
package com.yanzhenjie.nohttp;

public interface OnUploadListener {
    void onStart(int what);

    void onCancel(int what);

    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
