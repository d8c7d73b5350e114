/*
 * Describes one word as data that Gson fills from JSON. It holds ids, name, soundmark, audio,
 * display order and level, mnemonics, prefix, etyma and suffix with their explanations, and nested
 * lists of class entries, derived words, metaphor entries and choice items. Besides these fields
 * it holds a float score and a showState that starts at 2. The nested static classes mirror the
 * nested JSON objects and are reached only through list fields of Word or of their enclosing
 * class. Every member is a plain getter or setter with no checks, so a list missing from the JSON
 * stays null.
 */
package com.weltero.dict.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Word {

    /**
     * word_id is an int here and in ChooseItem, while SignBean keeps its word_id as a String.
     */
    private int word_id;
    private int catid;
    private int book_id;
    private String name;
    private String soundmark;
    private String audio;
    private int displayorder;
    private int level;
    private String mnemonics;
    private String prefix;
    private String prefix_explain;
    private String etyma;
    private String etyma_explain;
    private String suffix;
    private String suffix_explain;
    /**
     * Mapped from the JSON key "class", since class cannot be used as a Java field name.
     */
    @SerializedName("class")
    private List<ClassBean> classX;
    private List<DeriveBean> derive;
    private List<MetaphorBean> metaphor;
    /**
     * This field has no annotation, so Gson reads it from a key named chooseItems; the setter can
     * also fill it after parsing.
     */
    private List<ChooseItem> chooseItems;

    /**
     * score is a float here, while Record stores its score as a double, so copying from Record to
     * Word narrows the value.
     */
    private float score;
    /**
     * The initializer runs in the implicit no-argument constructor, which Gson uses when one
     * exists, so parsed words also start at 2 unless the JSON has a showState key.
     */
    private int showState = 2;

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public List<ChooseItem> getChooseItems() {
        return chooseItems;
    }

    public void setChooseItems(List<ChooseItem> chooseItems) {
        this.chooseItems = chooseItems;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getWord_id() {
        return word_id;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSoundmark() {
        return soundmark;
    }

    public void setSoundmark(String soundmark) {
        this.soundmark = soundmark;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(int displayorder) {
        this.displayorder = displayorder;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMnemonics() {
        return mnemonics;
    }

    public void setMnemonics(String mnemonics) {
        this.mnemonics = mnemonics;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix_explain() {
        return prefix_explain;
    }

    public void setPrefix_explain(String prefix_explain) {
        this.prefix_explain = prefix_explain;
    }

    public String getEtyma() {
        return etyma;
    }

    public void setEtyma(String etyma) {
        this.etyma = etyma;
    }

    public String getEtyma_explain() {
        return etyma_explain;
    }

    public void setEtyma_explain(String etyma_explain) {
        this.etyma_explain = etyma_explain;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix_explain() {
        return suffix_explain;
    }

    public void setSuffix_explain(String suffix_explain) {
        this.suffix_explain = suffix_explain;
    }

    public List<ClassBean> getClassX() {
        return classX;
    }

    public void setClassX(List<ClassBean> classX) {
        this.classX = classX;
    }

    public List<DeriveBean> getDerive() {
        return derive;
    }

    public void setDerive(List<DeriveBean> derive) {
        this.derive = derive;
    }

    public List<MetaphorBean> getMetaphor() {
        return metaphor;
    }

    public void setMetaphor(List<MetaphorBean> metaphor) {
        this.metaphor = metaphor;
    }

    /**
     * One entry of the class list. The JSON keys "1" and "2" map to extraList1 and extraList2,
     * because a Java identifier cannot start with a digit.
     */
    public static class ClassBean {

        private String word_class;
        private String ch_explain;
        /**
         * en_explain is a list of strings, while ch_explain is a single string.
         */
        private List<String> en_explain;
        @SerializedName("1")
        private List<String> extraList1;
        @SerializedName("2")
        private List<String> extraList2;

        public String getWord_class() {
            return word_class;
        }

        public void setWord_class(String word_class) {
            this.word_class = word_class;
        }

        public String getCh_explain() {
            return ch_explain;
        }

        public void setCh_explain(String ch_explain) {
            this.ch_explain = ch_explain;
        }

        public List<String> getEn_explain() {
            return en_explain;
        }

        public void setEn_explain(List<String> en_explain) {
            this.en_explain = en_explain;
        }

        public List<String> getExtraList1() {
            return extraList1;
        }

        public void setExtraList1(List<String> extraList1) {
            this.extraList1 = extraList1;
        }

        public List<String> getExtraList2() {
            return extraList2;
        }

        public void setExtraList2(List<String> extraList2) {
            this.extraList2 = extraList2;
        }
    }

    /**
     * A derived word with its own int id. Its "class" key maps to classX, and class_explain is a
     * separate plain field.
     */
    public static class DeriveBean {

        private int id;
        private String name;
        @SerializedName("class")
        private String classX;
        private String class_explain;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getClassX() {
            return classX;
        }

        public void setClassX(String classX) {
            this.classX = classX;
        }

        public String getClass_explain() {
            return class_explain;
        }

        public void setClass_explain(String class_explain) {
            this.class_explain = class_explain;
        }
    }

    /**
     * One metaphor entry with en_metaphor and ch_metaphor texts, twelve numbered level fields and
     * two lists of related words.
     */
    public static class MetaphorBean {

        private int id;
        private String en_metaphor;
        private String ch_metaphor;
        /**
         * level_1 through level_12 are separate int fields, each matched by its own JSON key and
         * left at 0 when that key is absent. There is no array or index-based accessor, so code
         * that reads a level by number must choose the getter itself.
         */
        private int level_1;
        private int level_2;
        private int level_3;
        private int level_4;
        private int level_5;
        private int level_6;
        private int level_7;
        private int level_8;
        private int level_9;
        private int level_10;
        private int level_11;
        private int level_12;
        /**
         * sign_word holds structured SignBean objects, while nothing_word holds plain strings.
         */
        private List<SignBean> sign_word;
        private List<String> nothing_word;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getEn_metaphor() {
            return en_metaphor;
        }

        public void setEn_metaphor(String en_metaphor) {
            this.en_metaphor = en_metaphor;
        }

        public String getCh_metaphor() {
            return ch_metaphor;
        }

        public void setCh_metaphor(String ch_metaphor) {
            this.ch_metaphor = ch_metaphor;
        }

        public int getLevel_1() {
            return level_1;
        }

        public void setLevel_1(int level_1) {
            this.level_1 = level_1;
        }

        public int getLevel_2() {
            return level_2;
        }

        public void setLevel_2(int level_2) {
            this.level_2 = level_2;
        }

        public int getLevel_3() {
            return level_3;
        }

        public void setLevel_3(int level_3) {
            this.level_3 = level_3;
        }

        public int getLevel_4() {
            return level_4;
        }

        public void setLevel_4(int level_4) {
            this.level_4 = level_4;
        }

        public int getLevel_5() {
            return level_5;
        }

        public void setLevel_5(int level_5) {
            this.level_5 = level_5;
        }

        public int getLevel_6() {
            return level_6;
        }

        public void setLevel_6(int level_6) {
            this.level_6 = level_6;
        }

        public int getLevel_7() {
            return level_7;
        }

        public void setLevel_7(int level_7) {
            this.level_7 = level_7;
        }

        public int getLevel_8() {
            return level_8;
        }

        public void setLevel_8(int level_8) {
            this.level_8 = level_8;
        }

        public int getLevel_9() {
            return level_9;
        }

        public void setLevel_9(int level_9) {
            this.level_9 = level_9;
        }

        public int getLevel_10() {
            return level_10;
        }

        public void setLevel_10(int level_10) {
            this.level_10 = level_10;
        }

        public int getLevel_11() {
            return level_11;
        }

        public void setLevel_11(int level_11) {
            this.level_11 = level_11;
        }

        public int getLevel_12() {
            return level_12;
        }

        public void setLevel_12(int level_12) {
            this.level_12 = level_12;
        }

        public List<SignBean> getSign_word() {
            return sign_word;
        }

        public void setSign_word(List<SignBean> sign_word) {
            this.sign_word = sign_word;
        }

        public List<String> getNothing_word() {
            return nothing_word;
        }

        public void setNothing_word(List<String> nothing_word) {
            this.nothing_word = nothing_word;
        }

        /**
         * A word linked from a metaphor entry, with a name, mnemonics and a class list like
         * StrengthenDetailItem, but with word_id typed as a String.
         */
        public static class SignBean {

            private String name;
            private String mnemonics;
            @SerializedName("class")
            private List<SignClassBean> classX;
            /**
             * Kept as a String, unlike the int word_id in Word and ChooseItem, so comparing the
             * two needs a conversion.
             */
            private String word_id;

            public List<SignClassBean> getClassX() {
                return classX;
            }

            public void setClassX(List<SignClassBean> classX) {
                this.classX = classX;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setMnemonics(String mnemonics) {
                this.mnemonics = mnemonics;
            }

            public String getName() {
                return name;
            }

            public String getMnemonics() {
                return mnemonics;
            }

            public String getWord_id() {
                return word_id;
            }

            public void setWord_id(String word_id) {
                this.word_id = word_id;
            }

            /**
             * Has the same two fields as StrengthenDetailItem.ClassEntity, with "class" mapped to
             * classX.
             */
            public static class SignClassBean {

                @SerializedName("class")
                private String classX;
                private String ch_explain;

                public String getClassX() {
                    return classX;
                }

                public void setClassX(String classX) {
                    this.classX = classX;
                }

                public String getCh_explain() {
                    return ch_explain;
                }

                public void setCh_explain(String ch_explain) {
                    this.ch_explain = ch_explain;
                }
            }
        }
    }

    /**
     * One choice with a word id, an explain text and a name. selected starts false and changes
     * only through setSelected.
     */
    public static class ChooseItem {
        private int word_id;
        private String explain;
        private String name;
        /**
         * Has no SerializedName, so Gson fills it only from a JSON key named selected and
         * otherwise leaves it false.
         */
        private boolean selected;

        public int getWord_id() {
            return word_id;
        }

        public void setWord_id(int word_id) {
            this.word_id = word_id;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
