package com.weltero.dict.model;

/**
 * One answer option of a learn step: a word and its meanings; other marks a wrong option.
 */
public class Explain {
    private int word_id;
    private String word_name;
    private String explains;
    private boolean other;

    public int getWord_id() {
        return word_id;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }

    public String getWord_name() {
        return word_name;
    }

    public void setWord_name(String word_name) {
        this.word_name = word_name;
    }

    public String getExplains() {
        return explains;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }

    public void setOther(boolean other) {
        this.other = other;
    }
}
