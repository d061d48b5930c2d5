// Replaces NoHttp (not served): a request whose body is saved as a file.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest extends BasicRequest {
    private final String fileFolder;
    private final String fileName;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName) {
        super(url, method);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
    }

    public String getFileFolder() {
        return fileFolder;
    }

    public String getFileName() {
        return fileName;
    }
}
