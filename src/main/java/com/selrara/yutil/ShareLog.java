/*
 * A Builder collects the activity, MIME type, file Uri and chooser title, and build copies them
 * into a ShareLog whose fields are final. shareBySystem sends one ACTION_SEND intent with the Uri
 * as EXTRA_STREAM through a system chooser. The Uri should be a content Uri, such as one from
 * FileUtil.getFileUri, so the read grant can apply.
 */
package com.selrara.yutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 通过系统分享发送一个文件
 */
public class ShareLog {
    private final Activity activity;
    private final String contentType;
    private final Uri shareFileUri;
    private final String title;

    private ShareLog(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        shareFileUri = builder.shareFileUri;
        title = builder.title;
    }

    public void shareBySystem() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(contentType);
        share.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        // Lets the chosen app open the content Uri without holding storage permission itself.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser shows the app picker on every call, with title as its heading.
        activity.startActivity(Intent.createChooser(share, title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private Uri shareFileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareLog build() {
            return new ShareLog(this);
        }
    }
}
