/*
 * Carries the outcome of one UFile upload: the local path, a success flag, the request that was
 * sent, the caller's isDelete flag and optionally the file's Base64 text. Path, success and
 * isDelete are fixed by the four-argument constructor; only the request and the Base64 content can
 * change afterwards.
 */
package com.mirito.core.basic.bean.result;

import cn.ucloud.ufilesdk.UFileRequest;

/**
 * @Desc: UFile上传结果
 */
public class RSUFileRequest {
    //本地文件路径
    private String path;
    //是否上传成功
    private boolean success;
    //上传请求信息
    private UFileRequest uFileRequest;
    //调用方传入的标记
    private boolean isDelete;
    //文件base64内容
    private String base64;

    /**
     * Leaves path null and both flags false, with no setter to change them later.
     */
    public RSUFileRequest() {
    }

    public RSUFileRequest(String path, boolean success, UFileRequest uFileRequest, boolean isDelete) {
        this.path = path;
        this.success = success;
        this.uFileRequest = uFileRequest;
        this.isDelete = isDelete;
    }

    public String getPath() {
        return path;
    }

    public boolean isSuccess() {
        return success;
    }

    public UFileRequest getUFileRequest() {
        return uFileRequest;
    }

    public void setUFileRequest(UFileRequest uFileRequest) {
        this.uFileRequest = uFileRequest;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
