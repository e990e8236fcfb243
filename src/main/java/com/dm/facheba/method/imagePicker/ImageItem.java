/*
 * Serializable record of one image's name, path, size, dimensions, MIME type and add time, plus an
 * imagePath field with accessors.
 */
package com.dm.facheba.method.imagePicker;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class ImageItem implements Serializable {

    public String name;         //图片的名字
    public String path;         //图片的路径
    public long size;           //图片的大小
    public int width;           //图片的宽度
    public int height;          //图片的高度
    public String mimeType;     //图片的类型
    public long addTime;        //图片的创建时间
    public String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Items match on a case-insensitive path and an identical addTime, so /a/B.jpg and /a/b.JPG
     * with the same addTime count as one; any other class falls through to identity.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageItem other = (ImageItem) o;
            return this.path.equalsIgnoreCase(other.path) && this.addTime == other.addTime;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

}
