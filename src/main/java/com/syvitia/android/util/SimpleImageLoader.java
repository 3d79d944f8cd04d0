package com.syvitia.android.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads images from the network into views (Universal Image Loader, set up on first use).
 */
public class SimpleImageLoader {
    private static final SimpleImageLoader instance = new SimpleImageLoader();

    public static SimpleImageLoader getInstance() {
        return instance;
    }

    public void displayImage(ImageView view, String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Uses the application context, so the loader, which outlives the view, does not keep
            // an activity.
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        loader.displayImage(url, view);
    }
}
