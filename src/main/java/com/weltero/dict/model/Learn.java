/*
 * Exposes the version, level and record list through getters only, while each RecordBean is a
 * mutable per-word entry with setters.
 */
package com.weltero.dict.model;

import java.util.List;

/**
 * The user's learn record on the server: its version, level and the learnt words.
 */
public class Learn {
    private int current_version;
    private int current_level;
    private List<RecordBean> record;

    public int getCurrent_version() {
        return current_version;
    }

    public int getCurrent_level() {
        return current_level;
    }

    public List<RecordBean> getRecord() {
        return record;
    }

    /**
     * One word's entry: its id, level, display order, a score kept as text and its creation time.
     */
    public static class RecordBean {
        private int word_id;
        private int level;
        private int display_order;
        /**
         * Stored as a String, so any numeric use requires the caller to parse it.
         */
        private String score;
        // Seconds.
        private long create_time;

        public int getWord_id() {
            return word_id;
        }

        public void setWord_id(int word_id) {
            this.word_id = word_id;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getDisplay_order() {
            return display_order;
        }

        public void setDisplay_order(int display_order) {
            this.display_order = display_order;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }
    }
}
