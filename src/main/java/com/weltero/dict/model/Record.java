/*
 * Carries one scored entry for a word, with a double score, an int word id and an int creation
 * time, through plain setters and getters.
 */
package com.weltero.dict.model;

public class Record {

    private double score;
    private int word_id;
    private int create_time;

    public void setScore(double score) {
        this.score = score;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public double getScore() {
        return score;
    }

    public int getWord_id() {
        return word_id;
    }

    public int getCreate_time() {
        return create_time;
    }
}
