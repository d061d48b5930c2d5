// Stands in for the OCR cloud service's SDK (not served): the listener of an asynchronous SDK call.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
