package com.dm.facheba.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap compression before upload.
 */
public class ImageFactory {

    /** Largest JPEG kept, in bytes. */
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * Re-encodes image as a JPEG, lowering the quality in steps of 10 until it fits in 100 KB (or
     * the quality reaches 10), and returns the decoded result.
     */
    public static Bitmap compressBmpFromBmp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
