/*
 * Keeps the signed-in user in static fields backed by two stores: shared preferences written
 * through Settings (token, id, level, a per-category version and an offline flag) and one row of
 * the user content provider keyed by user_id. saveUserData fills the cache and both stores.
 * getUser serves the cache or rebuilds it from the stored id through getUserInfoFromDb, and
 * userLogout clears them. Every mutable field is static, so the singleton from getInstance has no
 * state of its own and static and instance methods share one cache. The offline keys take their
 * category id from getUser, so they follow whichever user is cached.
 */
package com.weltero.dict.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weltero.dict.App;
import com.weltero.dict.common.Settings;
import com.weltero.dict.model.User;
import com.weltero.dict.provider.ProviderContract;

/**
 * Description: manage the user
 */
public class UserManager {

    /**
     * Cached user. It is null until saveUserData or a database load sets it, and userLogout sets
     * it back to null so the next getUser reloads it.
     */
    private static User sUser;

    /**
     * -1 marks the level as not read yet; getLevel replaces it from preferences on first use.
     */
    private static int sLevel = -1;

    /**
     * Last version written or read, for whichever category was used; getVersion always rereads
     * before returning.
     */
    private static int sVersion = -1;

    /**
     * Copy of the last offline flag read or written; isOffLine recomputes it on each call.
     */
    private static int sOffLine = -1;

    private UserManager() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily, and
     * JVM class initialization makes that single creation thread-safe.
     */
    public static final UserManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * A null user is ignored. The cache and preferences are set before the provider write, so they
     * keep the new values even if the insert below fails.
     */
    public static void saveUserData(User user) {
        if (user != null) {
            sUser = user;
            Settings.setString(App.getInstance(), "prefs_user_token", user.getAccess_token());
            Settings.setString(App.getInstance(), "prefs_user_id", user.getUid());

            ContentValues value = new ContentValues();
            value.put("head_icon", user.getHead());
            value.put("user_name", user.getNickname());
            value.put("token", user.getAccess_token());
            value.put("phone", user.getPhone());
            value.put("user_id", user.getUid());
            value.put("cat_id", user.getCatid());
            value.put("cat_name", user.getCat_name());
            value.put("minor_cat_id", user.getMinor_catid());
            value.put("minor_cat_name", user.getMinor_cat_name());
            // Two option entries travel with the columns, a true flag and the key column name
            // user_id, for the provider behind CONTENT_URI to read.
            value.put("update_on_insert_failure", true);
            value.put("update_on_insert_failure_key",
                    "user_id");
            // A failure is only printed, so callers get no signal that the row was not stored.
            try {
                App.getInstance().getContentResolver().insert(ProviderContract.User.CONTENT_URI,
                        value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty names are ignored. sUser is used directly, so a user must already be cached,
     * for example by getUser or saveUserData.
     */
    public static void updateUserNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            sUser.setNickname(nickname);
            ContentValues value = new ContentValues();
            value.put("user_name", nickname);
            // Only the user_name column of the row matching the cached uid changes; the other
            // columns stay as stored.
            App.getInstance().getContentResolver().update(ProviderContract.User.CONTENT_URI, value,
                    "user_id =?", new String[]{sUser.getUid()});
        }
    }

    /**
     * A cache hit skips preferences and database; a miss caches whatever getUserInfoFromDb builds,
     * even a User with no fields read.
     */
    public User getUser() {
        if (sUser != null) {
            return sUser;
        }
        return getUserInfoFromDb();
    }

    public User getUserInfoFromDb() {
        // Null when no id was ever saved, and an empty string after userLogout.
        String userId = Settings.getString(App.getInstance(), "prefs_user_id", null);
        sUser = getUserInfoFromDb(App.getInstance(), userId);
        return sUser;
    }

    /**
     * Returns null only when ctx is null. Otherwise it always returns a new User whose uid is
     * userId and whose other fields are filled only if a matching row is read; for userId "" the
     * query is skipped and only uid "" is set.
     */
    public User getUserInfoFromDb(Context ctx, String userId) {
        User user = null;
        if (ctx != null) {
            user = new User();
            if (!TextUtils.isEmpty(userId)) {
                Cursor cursor = null;
                try {
                    cursor = ctx.getContentResolver().query(ProviderContract.User.CONTENT_URI,
                            null, "user_id=?", new String[]{userId}, null);
                    // Only the first matching row is read; with no match the User keeps its
                    // defaults.
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            String nick_name = cursor.getString(cursor
                                    .getColumnIndex("user_name"));
                            user.setPhone(cursor.getString(cursor
                                .getColumnIndex("phone")));
                            // fall back to the phone number when no nickname is stored
                            if (TextUtils.isEmpty(nick_name)) {
                                nick_name = user.getPhone();
                            }
                            user.setNickname(nick_name);
                            user.setHead(cursor.getString(cursor
                                .getColumnIndex("head_icon")));
                            user.setAccess_token(cursor.getString(cursor
                                    .getColumnIndex("token")));
                            user.setCatid(cursor.getInt(cursor
                                .getColumnIndex("cat_id")));
                            user.setCat_name(cursor.getString(cursor
                                    .getColumnIndex("cat_name")));
                            user.setMinor_catid(cursor.getInt(cursor
                                .getColumnIndex("minor_cat_id")));
                            user.setMinor_cat_name(cursor.getString(cursor
                                    .getColumnIndex("minor_cat_name")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the cursor after success and after an exception
                    // alike.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Set outside the id check so an empty or unmatched id still ends up on the result.
            user.setUid(userId);
        }
        return user;
    }

    public static int getLevel() {
        // The default is also -1, so when nothing is stored the field stays -1 and preferences are
        // read again on every call.
        if (sLevel == -1) {
            sLevel = Settings.getInt(App.getInstance(), "prefs_user_level", -1);
        }
        return sLevel;
    }

    public static void saveCatId(int catId, int minor_catid, String catName, String minor_catname) {
        // getUser runs first so sUser is loaded before the next lines use it directly. The whole
        // user is then rewritten to preferences and the provider row by saveUserData.
        UserManager.getInstance().getUser().setCatid(catId);
        sUser.setMinor_catid(minor_catid);
        sUser.setCat_name(catName);
        sUser.setMinor_cat_name(minor_catname);
        saveUserData(sUser);
    }

    public static void saveLevel(int level) {
        Settings.setInt(App.getInstance(), "prefs_user_level", level);
        // Setting the field as well lets getLevel answer without reading preferences.
        sLevel = level;
    }

    /**
     * The preference key is per catId; catId 3 gives "prefs_user_version3".
     */
    public static void saveVersion(int ver, int catId) {
        Settings.setInt(App.getInstance(), "prefs_user_version" + catId, ver);
        // One field serves every category, so it holds the last version saved for any of them.
        sVersion = ver;
    }

    /**
     * Returns 0 when nothing is stored.
     */
    public static int getVersion(int catId) {
        sVersion = Settings.getInt(App.getInstance(), "prefs_user_version" + catId, 0);
        return sVersion;
    }

    /**
     * The flag is stored per category of the current user; catid 5 gives
     * "prefs_user_offline_by_cat_id_5". 1 means offline.
     */
    public static boolean isOffLine() {
        sOffLine = Settings.getInt(App.getInstance(),
                "prefs_user_offline_by_cat_id_" + getInstance().getUser().getCatid(), 0);
        return sOffLine == 1;
    }

    /**
     * Marks only the current user's category as offline; no method here sets a flag back to 0.
     */
    public static void saveOffLine() {
        sOffLine = 1;
        Settings.setInt(App.getInstance(),
                "prefs_user_offline_by_cat_id_" + getInstance().getUser().getCatid(),
                sOffLine);
    }

    /**
     * Token and id are set to empty strings, not removed. The deleted row is the signed-in user's
     * uid, looked up before the stored id is cleared, and then the cached user is dropped too.
     */
    public static void userLogout() {
        Settings.setString(App.getInstance(), "prefs_user_token", "");
        App.getInstance().getContentResolver().delete(ProviderContract.User.CONTENT_URI,
                "user_id=?",
                new String[]{getInstance().getUser().getUid()});
        Settings.setString(App.getInstance(), "prefs_user_id", "");
        sUser = null;
    }

    private static class LazyHolder {
        private static final UserManager INSTANCE = new UserManager();
    }
}
