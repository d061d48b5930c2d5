/*
 * Downloads a url into a folder and file name through one NoHttp DownloadQueue shared by all
 * instances; only the headers and the timeout are taken from the base request.
 */
package com.mirito.network.request;

import android.content.Context;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;

/**
 * 下载 url 的内容到 fileFolder/fileName
 */
public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private static DownloadQueue downloadQueue;
    private String fileFolder;
    private String fileName;

    public DownloadRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public DownloadRequest fileFolder(String fileFolder) {
        this.fileFolder = fileFolder;
        return this;
    }

    public DownloadRequest fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public void execute(DownloadListener listener) {
        com.yanzhenjie.nohttp.download.DownloadRequest request =
                new com.yanzhenjie.nohttp.download.DownloadRequest(url, RequestMethod.GET, fileFolder, fileName);
        for (String key : headers.keySet()) {
            request.setHeader(key, headers.get(key));
        }
        if (timeOut > 0) {
            request.setConnectTimeout(timeOut);
            request.setReadTimeout(timeOut);
        }
        // Created lazily under the class lock, so concurrent first calls still make only one
        // queue, which runs at most three downloads at a time.
        synchronized (DownloadRequest.class) {
            if (downloadQueue == null) {
                downloadQueue = new DownloadQueue(3);
            }
        }
        // Every download uses what = 0, so the listener cannot tell them apart by that value.
        downloadQueue.add(0, request, listener);
    }
}
