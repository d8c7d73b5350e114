/*
 * Holds one word of a category as data that Gson fills from JSON: its ids, type, name, mnemonics
 * and a list of entries, each pairing a class string with a ch_explain string. getWordsAsString
 * flattens that list into one line of text.
 */
package com.weltero.dict.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StrengthenDetailItem {

    private int cat_id;
    private int word_id;
    private int type;
    private String name;
    private String mnemonics;
    /**
     * Mapped from the JSON key "class", because class is a reserved word and cannot name a Java
     * field.
     */
    @SerializedName("class")
    private List<ClassEntity> classX;

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMnemonics(String mnemonics) {
        this.mnemonics = mnemonics;
    }

    public void setClassX(List<ClassEntity> classX) {
        this.classX = classX;
    }

    public int getWord_id() {
        return word_id;
    }

    public String getName() {
        return name;
    }

    public String getMnemonics() {
        return mnemonics;
    }

    public List<ClassEntity> getClassX() {
        return classX;
    }

    /**
     * Appends class, a dot, ch_explain and a semicolon for each entry. The entries ("n", "book")
     * and ("v", "reserve") give "n.book;v.reserve;", and an empty list gives "". A null field is
     * written as the text null by string concatenation.
     */
    public String getWordsAsString() {
        List<ClassEntity> words = getClassX();
        String wordsStr = "";
        for (int i = 0; i < words.size(); i++) {
            wordsStr = wordsStr + words.get(i).getClassX() + "." + words.get(i).getCh_explain() + ";";
        }
        return wordsStr;
    }

    /**
     * One entry of the class list; its "class" key maps to classX for the same reserved-word
     * reason.
     */
    public static class ClassEntity {

        @SerializedName("class")
        private String classX;
        private String ch_explain;

        public void setClassX(String classX) {
            this.classX = classX;
        }

        public void setCh_explain(String ch_explain) {
            this.ch_explain = ch_explain;
        }

        public String getClassX() {
            return classX;
        }

        public String getCh_explain() {
            return ch_explain;
        }
    }
}
