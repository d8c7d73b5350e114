package com.weltero.dict.model;

/**
 * A first letter of the word list with the number of its words.
 */
public class Character {
    private String firstWord;
    private int number;
    private boolean select;

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
