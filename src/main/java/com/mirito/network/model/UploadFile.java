/*
 * Immutable pair; RequestManager adds the file as a multipart part under key, so key is the field
 * name it is sent with.
 */
package com.mirito.network.model;

import java.io.File;

/**
 * 上传的文件及其字段名
 */
public class UploadFile {
    private final String key;
    private final File file;

    public UploadFile(String key, File file) {
        this.key = key;
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
