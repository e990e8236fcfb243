/*
 * Serializable record of one image folder: its name, its path, a cover item and the list of items
 * inside it.
 */
package com.dm.facheba.method.imagePicker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片文件夹数据结构
 */
public class ImageFolder implements Serializable {

    public String name;              //当前文件夹的名字
    public String path;              //当前文件夹的路径
    public ImageItem cover;          //文件夹的封面图片
    public ArrayList<ImageItem> images;//当前文件夹下所有图片的集合

    /**
     * Folders match when both path and name are equal ignoring case; a non-folder argument raises
     * ClassCastException, which is logged, and identity comparison then decides.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
