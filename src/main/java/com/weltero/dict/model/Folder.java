/*
 * Plain holder; loadImages creates one per image directory and appends each image to its list.
 */
package com.weltero.dict.model;

import java.util.List;

/**
 * 图片所在的文件夹，封面为其中最新的一张
 */
public class Folder {
    public String name;
    public String path;
    public Image cover;
    public List<Image> images;
}
