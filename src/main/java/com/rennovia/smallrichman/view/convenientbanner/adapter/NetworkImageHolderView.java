/*
 * Fills a banner page with an image fetched from a URL through the shared ImageLoader, stretched
 * to the page.
 */
package com.rennovia.smallrichman.view.convenientbanner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovia.smallrichman.MyApplication;
import com.rennovia.smallrichman.view.convenientbanner.holder.Holder;

/**
 * Banner page showing the image at a URL, loaded with the app's image options.
 */
public class NetworkImageHolderView implements Holder<String> {
    /**
     * Set by createView and read by updateUI, so createView must run first; each holder serves one
     * page.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // Stretches the image to the page's bounds, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, String data) {
        ImageLoader.getInstance().displayImage(data, imageView, MyApplication.options);
    }
}
