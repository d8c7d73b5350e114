/*
 * Keeps app preferences in two private SharedPreferences files: one holds typed values and the
 * learn-round snapshot, and the other holds only request times. The typed getters and setters open
 * the main file through getPrefs and write with apply(). The learn snapshot is written as Gson
 * JSON in one edit and read back one value at a time. clearTempLearnProgress removes it, and
 * clearLearnProgress removes it together with the placement keys. The snapshot methods take their
 * context from App.getInstance() instead of a parameter, so they work without a caller's Context.
 */
package com.weltero.dict.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltero.dict.App;
import com.weltero.dict.model.Word;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app's preferences. List request times live in a file of their own, so they can be cleared
 * together.
 */
public class Settings {
    private static final String PREFS_NAME = "dict_settings";
    private static final String PREFS_TIME_NAME = "dict_request_time";

    /**
     * The four snapshot keys are always written together in saveLearnProgress and removed together
     * in clearTempLearnProgress.
     */
    private static final String KEY_LEARN_WORDS = "prefs_user_learn_words";
    private static final String KEY_LEARN_TEMP_WORDS = "prefs_user_learn_temp_words";
    private static final String KEY_LEARN_LIST = "prefs_user_learn_list";
    private static final String KEY_LEARN_STEP = "prefs_user_learn_step";

    /**
     * One Gson instance serves every snapshot read and write.
     */
    private static Gson sGson = new Gson();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static SharedPreferences getTimeSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_TIME_NAME, Context.MODE_PRIVATE);
    }

    public static long getLongTime(Context context, String key, long def) {
        return getTimeSharedPreferences(context).getLong(key, def);
    }

    public static void clearUserRequestTime(Context context) {
        // clear() empties only the request-time file; keys in the main preferences stay.
        getTimeSharedPreferences(context).edit().clear().apply();
    }

    /**
     * Saves the learn queue so an unfinished round resumes: the words, the parked words, the
     * queue of ids and the step.
     */
    public static void saveLearnProgress(LinkedHashMap<Integer, Word> words, LinkedHashMap<Integer, Word> temp,
                                         List<Integer> ids, int step) {
        // The four values go through one editor, so they are applied as a single batch. Gson
        // writes Integer map keys as JSON strings, e.g. a word with id 5 becomes {"5":{...}}, and
        // getWordMap turns them back into Integer.
        getPrefs(App.getInstance()).edit()
                .putString(KEY_LEARN_WORDS, sGson.toJson(words))
                .putString(KEY_LEARN_TEMP_WORDS, sGson.toJson(temp))
                .putString(KEY_LEARN_LIST, sGson.toJson(ids))
                .putInt(KEY_LEARN_STEP, step)
                .apply();
    }

    public static LinkedHashMap<Integer, Word> getLearnProgressWords() {
        return getWordMap(KEY_LEARN_WORDS);
    }

    public static LinkedHashMap<Integer, Word> getTempLearnProgressList() {
        return getWordMap(KEY_LEARN_TEMP_WORDS);
    }

    public static List<Integer> getLearnProgressList() {
        // The null default separates "never saved" from a saved list.
        String json = getPrefs(App.getInstance()).getString(KEY_LEARN_LIST, null);
        List<Integer> list = json == null ? null
                : sGson.<List<Integer>>fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType());
        // A missing list, or stored JSON that parses to null, gives an empty list, so callers can
        // iterate without a null check; the word-map getters return null in the same case.
        return list == null ? new ArrayList<Integer>() : list;
    }

    private static LinkedHashMap<Integer, Word> getWordMap(String key) {
        String json = getPrefs(App.getInstance()).getString(key, null);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic types, so Gson builds a LinkedHashMap
        // with Integer keys and the saved insertion order comes back unchanged.
        return sGson.fromJson(json, new TypeToken<LinkedHashMap<Integer, Word>>() {}.getType());
    }

    /**
     * The round is finished: its snapshot is dropped.
     */
    public static void clearTempLearnProgress() {
        getPrefs(App.getInstance()).edit()
                .remove(KEY_LEARN_WORDS)
                .remove(KEY_LEARN_TEMP_WORDS)
                .remove(KEY_LEARN_LIST)
                .remove(KEY_LEARN_STEP)
                .apply();
    }

    /**
     * The records or the level changed: the snapshot and the placement state are dropped.
     */
    public static void clearLearnProgress() {
        // The snapshot is removed by its own edit first, then a second edit drops the three
        // placement keys; the two are applied separately.
        clearTempLearnProgress();
        // These placement keys are string literals here, not constants of this class.
        getPrefs(App.getInstance()).edit()
                .remove("prefs_user_unknown_step")
                .remove("prefs_user_unknown_step_level")
                .remove("prefs_user_unknown_learn_words")
                .apply();
    }
}
