package com.teldalia.webpimgloader;

/**
 * The image library ImageLoader hands its settings to.
 */
public interface ILoaderProxy {

    void init(LoaderOptions options);
}
