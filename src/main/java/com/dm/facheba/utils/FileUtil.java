package com.dm.facheba.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps to files in the app's cache folder, ready for upload.
 */
public class FileUtil {

    /**
     * Saves bitmap as a JPEG under a unique name built from fileName (e.g. "fache123.jpg"), so that
     * several images saved one after another keep their own files. Returns the file's path, or ""
     * when there is no bitmap or the file cannot be written.
     */
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        String prefix = dot > 0 ? fileName.substring(0, dot) : fileName;
        String suffix = dot > 0 ? fileName.substring(dot) : ".jpg";
        try {
            File file = File.createTempFile(prefix + "_", suffix, context.getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
