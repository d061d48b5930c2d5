/*
 * Abstract application base that supplies React Native's host and sets up the shared image loader.
 * Its ReactNativeHost passes bundle file, developer support and package queries to overridable
 * getm methods, and takes the main module name from a field. Each is read when the host asks, so a
 * subclass changes them by overriding the getters or by assigning the fields before the host reads
 * them. onCreate configures ImageLoader with a Glide-backed implementation and one default
 * drawable as placeholder, fallback and error image.
 */
package com.selrara.yrouter;

import android.app.Application;

import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.selrara.reactlibrary.R;
import com.teldalia.webpimgloader.GlideLoadImpl;
import com.teldalia.webpimgloader.ImageLoader;
import com.teldalia.webpimgloader.LoaderOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class YApplication extends Application implements ReactApplication {
    public ReactInstanceManager mReactInstanceManager;
    public String bundleAssetName = "assets://index.bundlejs";
    /**
     * Static switch that YBaseActivity.onCreate reads to choose the dialog constructor that takes
     * a background image.
     */
    public static boolean isYJPDialog = false;
    public String jSMainModulePath = "index";

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected String getJSBundleFile() {
            return getmJSBundleFile();
        }

        @Override
        public boolean getUseDeveloperSupport() {
            return getmUseDeveloperSupport();
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return getmPackages();
        }

        @Override
        protected String getJSMainModuleName() {
            return jSMainModulePath;
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // DiskCacheStrategy.NONE means loaded images are not written to Glide's disk cache.
        ImageLoader.getInstance()
                .setILoadProxyInterface(new GlideLoadImpl())
                .setLoadConfig(
                        new LoaderOptions.Builder(this)
                                .setPlaceHolderResId(R.drawable.base_ic_default)
                                .setFallbackResId(R.drawable.base_ic_default)
                                .setCacheSizeInM(20)
                                .setErrorResId(R.drawable.base_ic_default)
                                .setDiskCacheStrategy(DiskCacheStrategy.NONE)
                                .setAsImternalcd(2)
                                .setMemoryCategory(MemoryCategory.NORMAL)
                                .build());
    }


    public ReactInstanceManager getmReactInstanceManager() {
        return mReactInstanceManager;
    }

    public String getmJSBundleFile() {
        return bundleAssetName;
    }

    public List<ReactPackage> getmPackages() {
        // Returns a new empty list on each call; a subclass override supplies the packages the
        // host loads.
        return new ArrayList<>();
    }

    public boolean getmUseDeveloperSupport() {
        // Developer support stays off unless a subclass overrides this.
        return false;
    }
}
