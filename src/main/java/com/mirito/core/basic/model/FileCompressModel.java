/*
 * Records one compression: the original file's path and size beside the compressed file's path and
 * size, so callers can compare them; all four fields are plain settable values that start at null
 * or 0.
 */
package com.mirito.core.basic.model;

/**
 * @Desc: 压缩结果 大小单位：KB
 */
public class FileCompressModel {
    private long oldSize;
    private String oldPath;
    private String path;
    private long size;

    public long getOldSize() {
        return oldSize;
    }

    public void setOldSize(long oldSize) {
        this.oldSize = oldSize;
    }

    public String getOldPath() {
        return oldPath;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
