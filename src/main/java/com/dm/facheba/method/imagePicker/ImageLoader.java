/*
 * Contract for drawing the image at path into an ImageView at a given width and height, and for
 * clearing a memory cache; because it extends Serializable, every implementation is a serializable
 * type.
 */
package com.dm.facheba.method.imagePicker;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 图片加载接口
 */
public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
