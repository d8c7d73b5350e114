/*
 * Holds one level entry as plain data: a level label and a word count, both kept as strings, plus
 * an int count of recorded words, each with a getter and a setter.
 */
package com.weltero.dict.model;

public class Level {

    private String level;
    private String word_number;
    private int word_record_number;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getWord_number() {
        return word_number;
    }

    public void setWord_number(String word_number) {
        this.word_number = word_number;
    }

    public int getWord_record_number() {
        return word_record_number;
    }

    public void setWord_record_number(int word_record_number) {
        this.word_record_number = word_record_number;
    }
}
