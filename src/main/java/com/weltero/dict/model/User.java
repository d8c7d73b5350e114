/*
 * Mutable bean with a getter and setter for each field: login identity (uid, access_token),
 * profile (nickname, head, phone) and the main and minor exam categories, each as an id and a
 * name. SubjectPresenter.saveCatId hands all four category values to UserManager.saveCatId
 * together.
 */
package com.weltero.dict.model;

/**
 * The signed-in user, as the server sends it and as UserManager stores it.
 */
public class User {
    private String uid;
    private String access_token;
    private String nickname;
    private String head;
    private String phone;
    /**
     * Main exam category. SubjectPresenter compares the stored value with a newly chosen id to
     * decide whether the level and learning progress are reset.
     */
    private int catid;
    private String cat_name;
    private int minor_catid;
    private String minor_cat_name;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getMinor_catid() {
        return minor_catid;
    }

    public void setMinor_catid(int minor_catid) {
        this.minor_catid = minor_catid;
    }

    public String getMinor_cat_name() {
        return minor_cat_name;
    }

    public void setMinor_cat_name(String minor_cat_name) {
        this.minor_cat_name = minor_cat_name;
    }
}
