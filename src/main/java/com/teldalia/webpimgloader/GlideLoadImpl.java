package com.teldalia.webpimgloader;

import com.bumptech.glide.Glide;

/**
 * Glide behind ImageLoader: its memory share follows the options.
 */
public class GlideLoadImpl implements ILoaderProxy {

    @Override
    public void init(LoaderOptions options) {
        Glide.get(options.context).setMemoryCategory(options.memoryCategory);
    }
}
