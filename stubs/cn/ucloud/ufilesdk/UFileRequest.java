// Stands in for the object storage service's upload SDK (not served): what one upload sends, and the URLs
// the service gives back.
package cn.ucloud.ufilesdk;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class UFileRequest {
    String httpMethod = "PUT";
    String contentMD5 = "";
    String contentType = "";
    String date = "";
    String keyName = "";
    int fileType;
    String appversion = "";
    String bucketName = "";
    String token = "";
    Map<String, String> headers = new HashMap<>();
    SSLSocketFactory socketFactory;
    String error;
    String fileUrl;
    String urlWithSignature;

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setSocketFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUrlWithSignature() {
        return urlWithSignature;
    }
}
