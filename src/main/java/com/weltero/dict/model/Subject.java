/*
 * Only catid and name have setters, and those are all that getTitleSubjects fills when rebuilding
 * subjects from the local table. A Subject read back that way keeps null or 0 for domain, counts,
 * order and type.
 */
package com.weltero.dict.model;

/**
 * A subject (word book category), as the server lists it and as the subject table holds it.
 */
public class Subject {
    private int catid;
    private String name;
    private String domain;
    private int word_num;
    private int toefl_word_num;
    private int ielts_word_num;
    private int display_order;
    private int type;

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public int getWord_num() {
        return word_num;
    }

    public int getToefl_word_num() {
        return toefl_word_num;
    }

    public int getIelts_word_num() {
        return ielts_word_num;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public int getType() {
        return type;
    }
}
