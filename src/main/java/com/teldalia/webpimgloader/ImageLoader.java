/*
 * Process-wide holder for the chosen image library proxy and its options. setILoadProxyInterface
 * must run before setLoadConfig, because setLoadConfig calls init on the proxy at once.
 */
package com.teldalia.webpimgloader;

/**
 * 图片加载配置：图片库与其默认选项
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    private ILoaderProxy loaderProxy;
    private LoaderOptions loaderOptions;

    public static ImageLoader getInstance() {
        return instance;
    }

    public ImageLoader setILoadProxyInterface(ILoaderProxy loaderProxy) {
        this.loaderProxy = loaderProxy;
        return this;
    }

    public ImageLoader setLoadConfig(LoaderOptions loaderOptions) {
        this.loaderOptions = loaderOptions;
        loaderProxy.init(loaderOptions);
        return this;
    }
}
