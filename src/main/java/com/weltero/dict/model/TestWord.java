package com.weltero.dict.model;

import java.util.List;

/**
 * Placement test words of one level.
 */
public class TestWord {
    private String level;
    private List<Word> list;

    public String getLevel() {
        return level;
    }

    public List<Word> getList() {
        return list;
    }
}
