package com.selrara.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分享类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    /**
     * Values are MIME type strings passed as the share type; SOURCE retention means the annotation
     * only checks callers at compile time and leaves nothing at runtime.
     */
    String TEXT = "text/plain";

    /**
     * Any kind of picture data. The actual used MIME type can be any
     * specific picture MIME type like image/gif.
     */
    String IMAGE = "image/*";

    /**
     * Any kind of video data. The actual used MIME type can be any
     * specific video MIME type like video/mpeg4, video/ogg.
     */
    String VIDEO = "video/*";

    /**
     * Any kind of audio data. The actual used MIME type can be any
     * specific audio MIME type like audio/mpeg4, audio/ogg.
     */
    String AUDIO = "audio/*";

    /**
     * Any kind of data. No constraints on type specified.
     */
    String FILE = "*/*";
}
