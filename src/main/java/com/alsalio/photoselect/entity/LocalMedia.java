/*
 * Immutable pair of a file path and a MIME type that can cross activity boundaries as a
 * Parcelable. writeToParcel writes the path and then the type, and CREATOR reads them back in that
 * same order, so the two must change together.
 */
package com.alsalio.photoselect.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image or video: its file path and MIME type.
 */
public class LocalMedia implements Parcelable {
    /**
     * No equals override: two instances with the same path are different objects to list lookups.
     */
    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getPictureType() {
        return pictureType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(pictureType);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel source) {
            return new LocalMedia(source.readString(), source.readString());
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
