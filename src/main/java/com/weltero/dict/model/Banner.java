/*
 * Holds one banner's id, category id, type, title, image, url and display order, exposed only
 * through getters, with no setters or logic of its own.
 */
package com.weltero.dict.model;

/**
 * A banner of the strengthen tab.
 */
public class Banner {
    private int bannerid;
    private int catid;
    private int type;
    private String title;
    private String image;
    private String url;
    private int display_order;

    public int getBannerid() {
        return bannerid;
    }

    public int getCatid() {
        return catid;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public int getDisplay_order() {
        return display_order;
    }
}
