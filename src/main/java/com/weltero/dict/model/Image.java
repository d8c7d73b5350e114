/*
 * equals and hashCode both ignore the letter case of path, so paths that differ only in case
 * match. Name and time never affect equality.
 */
package com.weltero.dict.model;

/**
 * 设备上的一张图片（MediaStore），路径相同即为同一张
 */
public class Image {
    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && path.equalsIgnoreCase(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path.toLowerCase().hashCode();
    }
}
