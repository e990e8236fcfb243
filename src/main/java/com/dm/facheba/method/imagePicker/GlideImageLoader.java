package com.dm.facheba.method.imagePicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;

import java.io.File;

/**
 * ImageLoader that loads local image files with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .override(width, height)
                .centerCrop()
                .error(R.mipmap.default_icon)
                .placeholder(R.mipmap.default_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /** Glide manages and trims its own memory cache; there is nothing held here to clear. */
    @Override
    public void clearMemoryCache() {
    }
}
