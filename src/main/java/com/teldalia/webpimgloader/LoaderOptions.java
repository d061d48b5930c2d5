/*
 * Immutable bundle of image-loading defaults, made only through Builder. Each setter records one
 * value and returns the builder for chaining, and build copies everything into final public
 * fields. Unset resource ids and sizes stay 0; the disk strategy defaults to AUTOMATIC and the
 * memory category to NORMAL.
 */
package com.teldalia.webpimgloader;

import android.content.Context;

import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 图片加载的默认选项
 */
public class LoaderOptions {
    public final Context context;
    public final int placeHolderResId;
    public final int fallbackResId;
    public final int errorResId;
    public final int cacheSizeInM;
    public final int asImternalcd;
    public final DiskCacheStrategy diskCacheStrategy;
    /**
     * Read by GlideLoadImpl.init to set Glide's memory category.
     */
    public final MemoryCategory memoryCategory;

    /**
     * Private, so every instance goes through Builder. Values are copied, so later setter calls on
     * the same builder leave an already built object unchanged.
     */
    private LoaderOptions(Builder builder) {
        context = builder.context;
        placeHolderResId = builder.placeHolderResId;
        fallbackResId = builder.fallbackResId;
        errorResId = builder.errorResId;
        cacheSizeInM = builder.cacheSizeInM;
        asImternalcd = builder.asImternalcd;
        diskCacheStrategy = builder.diskCacheStrategy;
        memoryCategory = builder.memoryCategory;
    }

    public static class Builder {
        private final Context context;
        private int placeHolderResId;
        private int fallbackResId;
        private int errorResId;
        private int cacheSizeInM;
        private int asImternalcd;
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
        private MemoryCategory memoryCategory = MemoryCategory.NORMAL;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so options held by the
            // ImageLoader singleton do not pin an Activity. A null context throws here.
            this.context = context.getApplicationContext();
        }

        public Builder setPlaceHolderResId(int placeHolderResId) {
            this.placeHolderResId = placeHolderResId;
            return this;
        }

        public Builder setFallbackResId(int fallbackResId) {
            this.fallbackResId = fallbackResId;
            return this;
        }

        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public Builder setCacheSizeInM(int cacheSizeInM) {
            this.cacheSizeInM = cacheSizeInM;
            return this;
        }

        public Builder setAsImternalcd(int asImternalcd) {
            this.asImternalcd = asImternalcd;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public Builder setMemoryCategory(MemoryCategory memoryCategory) {
            this.memoryCategory = memoryCategory;
            return this;
        }

        public LoaderOptions build() {
            return new LoaderOptions(this);
        }
    }
}
