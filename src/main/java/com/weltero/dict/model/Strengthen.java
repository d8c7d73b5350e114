package com.weltero.dict.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A strengthen group (synonyms, same root or derived words) with the meanings of its words.
 */
public class Strengthen {
    private int id;
    private String name;
    private String explain;
    private int word_number;
    private List<WordsBean> words;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExplain() {
        return explain;
    }

    public int getWord_number() {
        return word_number;
    }

    /**
     * The meanings as class + "." + ch_explain + ";" each, e.g. "n.apple;v.run;".
     */
    public String getWordsAsString() {
        String wordsStr = "";
        if (words != null) {
            for (WordsBean bean : words) {
                wordsStr = wordsStr + bean.classX + "." + bean.ch_explain + ";";
            }
        }
        return wordsStr;
    }

    public static class WordsBean {
        @SerializedName("class")
        private String classX;
        private String ch_explain;
    }
}
