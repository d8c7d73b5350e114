/*
 * Exposes a local SQLite database of nine tables through the Android content-provider interface,
 * with each URI under the authority "com.weltero.dict" mapped to an integer code. Codes 0–8
 * address a whole table and codes 9–17 address one row: the table is found by subtracting the
 * table count, and the row by comparing the last path segment with _id. Queries on learn and
 * word_list are rewritten into joins with words, filtered by the category and id of the user held
 * by UserManager. Writes notify observers of the URI when rows change, and the nested helper
 * creates the tables and, on a version change, drops and recreates them.
 */
package com.weltero.dict.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;

public final class DataProvider extends ContentProvider {
    private static final String TAG = "Lib.db";

    /**
     * The nine collection codes double as indexes into TABLE_NAMES, so their order must match that
     * array. Each single-row code is its table index plus nine; for example URI_LEARN_ID is 15, 15
     * - 9 = 6, which is "learn".
     */
    private static final int URI_USER = 0;
    private static final int URI_WORDS = 1;
    private static final int URI_SUBJECT = 2;
    private static final int URI_BANNER = 3;
    private static final int URI_STRENGTHEN = 4;
    private static final int URI_STRENGTHEN_TONGYICI_DANCI = 5;
    private static final int URI_LEARN = 6;
    private static final int URI_LEVEL = 7;
    private static final int URI_WORD_LIST = 8;
    private static final int URI_USER_ID = 9;
    private static final int URI_WORDS_ID = 10;
    private static final int URI_SUBJECT_ID = 11;
    private static final int URI_BANNER_ID = 12;
    private static final int URI_STRENGTHEN_ID = 13;
    private static final int URI_STRENGTHEN_TONGYICI_DANCI_ID = 14;
    private static final int URI_LEARN_ID = 15;
    private static final int URI_LEVEL_ID = 16;
    private static final int URI_WORD_LIST_ID = 17;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Index equals the collection code, and the length (9) is the boundary every CRUD method uses
     * to tell collection URIs from single-row URIs; clearTable also walks this list.
     */
    private static final String[] TABLE_NAMES = new String[]{
            "user",
            "words",
            "subject",
            "banner",
            "strengthen",
            "strengthenTongyiciDanci",
            "learn",
            "level",
            "word_list",
    };

    static {
        URI_MATCHER.addURI("com.weltero.dict", "user", URI_USER);
        URI_MATCHER.addURI("com.weltero.dict", "words", URI_WORDS);
        URI_MATCHER.addURI("com.weltero.dict", "subject", URI_SUBJECT);
        URI_MATCHER.addURI("com.weltero.dict", "banner", URI_BANNER);
        URI_MATCHER.addURI("com.weltero.dict", "strengthen", URI_STRENGTHEN);
        URI_MATCHER.addURI("com.weltero.dict", "strengthenTongyiciDanci", URI_STRENGTHEN_TONGYICI_DANCI);
        URI_MATCHER.addURI("com.weltero.dict", "learn", URI_LEARN);
        URI_MATCHER.addURI("com.weltero.dict", "level", URI_LEVEL);
        URI_MATCHER.addURI("com.weltero.dict", "word_list", URI_WORD_LIST);

        // "*" matches any one path segment, not only digits, so the segment is bound as text
        // against _id.
        URI_MATCHER.addURI("com.weltero.dict", "user/*", URI_USER_ID);
        URI_MATCHER.addURI("com.weltero.dict", "words/*", URI_WORDS_ID);
        URI_MATCHER.addURI("com.weltero.dict", "subject/*", URI_SUBJECT_ID);
        URI_MATCHER.addURI("com.weltero.dict", "banner/*", URI_BANNER_ID);
        URI_MATCHER.addURI("com.weltero.dict", "strengthen/*", URI_STRENGTHEN_ID);
        URI_MATCHER.addURI("com.weltero.dict", "strengthenTongyiciDanci/*", URI_STRENGTHEN_TONGYICI_DANCI_ID);
        URI_MATCHER.addURI("com.weltero.dict", "learn/*", URI_LEARN_ID);
        URI_MATCHER.addURI("com.weltero.dict", "level/*", URI_LEVEL_ID);
        URI_MATCHER.addURI("com.weltero.dict", "word_list/*", URI_WORD_LIST_ID);
    }

    /**
     * Created in onCreate; each CRUD method asks it for a database, which is opened on first use
     * rather than at creation.
     */
    private OpenDatabaseHelper mOpenHelper;

    public DataProvider() {
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new OpenDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String orderBy) {
        // validateUri yields -1 for unknown URIs, a collection code below 9, or a single-row code
        // from 9 to 17.
        int ui = validateUri(uri);
        Cursor cursor = null;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // An unknown URI or an unavailable database gives an empty cursor instead of null; with no
        // projection it gets a single "_id" column, and the 1 is only an initial capacity, not a
        // row.
        if (db == null || ui < 0) {
            if (columns == null) {
                columns = new String[] { "_id" };
            }
            return new MatrixCursor(columns, 1);
        } else if (ui < TABLE_NAMES.length) {
            try {
                switch (ui) {
                    case URI_WORD_LIST: {
                        // The caller's args are passed to rawQuery, so "?" placeholders in the
                        // selection bind even though joinWordList builds the SQL as text.
                        String sql = joinWordList(columns, selection, args, orderBy);
                        Log.d(TAG, "Query: [" + sql + "]" + args);
                        cursor = db.rawQuery(sql, args);
                        break;
                    }
                    case URI_LEARN: {
                        // A projection whose first column contains "max" gets the highest
                        // display_order of the current user's category; the projection is
                        // otherwise ignored, and args must supply exactly one value for the level
                        // placeholder.
                        if (columns != null && columns[0].contains("max")) {
                            int catid = UserManager.getInstance().getUser().getCatid();
                            String uid = UserManager.getInstance().getUser().getUid();
                            String sql = "SELECT max(display_order) FROM learn" +
                                    " WHERE cat_id = "+ catid +
                                    " AND user_id = " + uid +
                                    " AND level = ?";
                            Log.d(TAG, "Query: [" + sql + "]" + args);
                            cursor = db.rawQuery(sql, args);
                        }else if(columns != null && columns[0].contains("count(*)")){
                            cursor = db.query(TABLE_NAMES[ui], columns, selection, args, null, null, orderBy);
                        }else{
                            String sql = joinLearnList(columns, selection, args, orderBy);
                            Log.d(TAG, "Query: [" + sql + "]" + args);
                            cursor = db.rawQuery(sql, args);
                        }
                        break;
                    }
                    // Every table other than word_list and learn is queried directly with the
                    // caller's arguments.
                    default: {
                        Log.d(TAG, "Query: [" + TABLE_NAMES[ui] + "]");
                        cursor = db.query(TABLE_NAMES[ui], columns, selection, args, null, null, orderBy);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "select from " + TABLE_NAMES[ui] + " where " +
                        selection + " " + args + " failed: ", e);
            }
        } else {
            String table = TABLE_NAMES[ui - TABLE_NAMES.length];
            String where = TextUtils.isEmpty(selection) ?
                    "_id = ?" :
                    selection + " AND _id = ?";
            args = appendArg(args, uri.getLastPathSegment());
            try {
                cursor = db.query(table, columns, where, args, null, null, orderBy);
            } catch (Exception e) {
                Log.d(TAG, "update " + table + " where " + where + " " + args + " failed: " + e);
            }
        }
        if (cursor != null) {
            // Registering the URI lets the notifyChange calls in the write methods refresh cursors
            // returned here.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int ui = validateUri(uri);
        // Only collection URIs are accepted; a single-row URI returns null.
        if (ui < 0 || ui >= TABLE_NAMES.length) return null;

        boolean updateOnFailure = false;
        String updateOnFailureKey = null;
        String updateOnFailureValue = null;
        // Two control keys ask for an update when the insert does not succeed.
        // "update_on_insert_failure" is a boolean, and "update_on_insert_failure_key" names a
        // column whose value in the same values becomes the match value. Both control keys are
        // removed so they are never written as columns.
        if (values.containsKey("update_on_insert_failure")) {
            updateOnFailure = values.getAsBoolean("update_on_insert_failure");
            values.remove("update_on_insert_failure");
            updateOnFailureKey = values.getAsString("update_on_insert_failure_key");
            updateOnFailureValue = values.getAsString(updateOnFailureKey);
            values.remove("update_on_insert_failure_key");
            Log.d(TAG, "Update the row [" + updateOnFailureKey + "=" + updateOnFailureValue + "] if insert fails");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            return null;
        }

        long rowId = 0;
        try {
            ContentResolver cr = getContext().getContentResolver();
            switch (ui) {
                // learn is upserted on (word_id, cat_id, user_id): update first, insert only when
                // no row changed, and skip rows with an empty word_id. This branch breaks instead
                // of returning, so when the control keys are set the fallback update below runs
                // here too.
                case URI_LEARN: {
                    String word_id = values.getAsString("word_id");
                    String cat_id = values.getAsString("cat_id");
                    String user_id = values.getAsString("user_id");
                    if (!TextUtils.isEmpty(word_id)) {
                        if (db.update("learn", values, "word_id=? AND cat_id=? AND user_id=?", new String[]{word_id, cat_id, user_id}) <= 0) {
                            if (( rowId = db.insert("learn", null, values)) > 0) {
                                cr.notifyChange(uri, null);
                            }
                        } else {
                            cr.notifyChange(uri, null);
                        }
                    }
                    break;
                }
                default: {
                    // "_id" is the null-column hack for empty values. SQLiteDatabase.insert
                    // returns -1 on a constraint error, so a failed insert also falls through to
                    // the fallback. On success the new row id is appended, for example .../banner
                    // with row 7 gives .../banner/7.
                    if (( rowId = db.insert(TABLE_NAMES[ui], "_id", values)) > 0) {
                        cr.notifyChange(uri, null);
                        return uri.buildUpon().appendPath(String.valueOf(rowId)).build();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // When a fallback update is requested, the insert failure is expected and not logged
            // as a warning.
            if (!updateOnFailure) {
                Log.w(TAG, "insert into " + TABLE_NAMES[ui] + " failed: " + e);
            }
        }

        // The fallback needs the flag plus a non-empty column name and value; otherwise the result
        // is null.
        if (!updateOnFailure || TextUtils.isEmpty(updateOnFailureKey) || TextUtils.isEmpty(updateOnFailureValue)) {
            return null;
        }

        Log.d(TAG, "Update the row [" + updateOnFailureKey + "=" + updateOnFailureValue + "] as insert failed");
        try {
            // Updates every row whose key column equals the saved value with the remaining values.
            // The returned URI ends in that key value, for example word_id "15" gives
            // .../words/15, which is not necessarily the row's _id.
            if (db.update(TABLE_NAMES[ui], values, updateOnFailureKey + "=?", new String[]{updateOnFailureValue}) > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                return uri.buildUpon().appendPath(updateOnFailureValue).build();
            }
        } catch (Exception e) {
            Log.d(TAG, "update " + TABLE_NAMES[ui] + " failed: " + e);
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesList) {
        // An empty batch returns 0 before the URI is examined.
        if (valuesList.length <= 0) {
            return 0;
        }
        int ui = validateUri(uri);
        if (ui < 0) return 0;
        // Single-row URIs are rejected for batch inserts.
        if (ui >= TABLE_NAMES.length) return 0;

        Log.d(TAG, "bulk insert into " + TABLE_NAMES[ui]);

        int count = 0;
        switch (ui) {
            // words rows are upserted on (word_id, cat_id) in one transaction; in this branch
            // count grows only for inserted rows, not for updated ones.
            case URI_WORDS: {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (ContentValues values : valuesList) {
                        String word_id = values.getAsString("word_id");
                        String cat_id = values.getAsString("cat_id");
                        if (!TextUtils.isEmpty(word_id)) {
                            if (db.update("words", values, "word_id=? AND cat_id=?", new String[] { word_id, cat_id }) <= 0) {
                                if (db.insert("words", null, values) > 0) {
                                    count++;
                                }
                            }
                        }
                        // When another thread is waiting, this commits the rows written so far and
                        // reopens the transaction, so a later exception cannot roll those rows
                        // back.
                        db.yieldIfContendedSafely();
                    }
                    // An exception skips this call, so endTransaction rolls back the uncommitted
                    // rows, while count still reports the rows counted before the failure.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, "bulkInsert " + TABLE_NAMES[ui] + " failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
            // Keyed on word_id alone, and both updated and inserted rows are counted. Turning the
            // int into text means every row passes the emptiness test, and a missing word_id
            // instead throws when the Integer is unboxed, which ends the batch through the catch.
            case URI_STRENGTHEN_TONGYICI_DANCI: {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (ContentValues values : valuesList) {
                        int word_id = values.getAsInteger("word_id");
                        if (!TextUtils.isEmpty("" + word_id)) {
                            if (db.update("strengthenTongyiciDanci", values, "word_id=?", new String[] { String.valueOf(word_id) }) <= 0) {
                                if (db.insert("strengthenTongyiciDanci", null, values) > 0) {
                                    count++;
                                }
                            }else{
                                count++;
                            }
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, "bulkInsert " + TABLE_NAMES[ui] + " failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
            // Same pattern as the previous branch, keyed on strengthen_id, with a missing id
            // likewise ending the batch when unboxed.
            case URI_STRENGTHEN: {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (ContentValues values : valuesList) {
                        int strengthen_id = values.getAsInteger("strengthen_id");
                        if (!TextUtils.isEmpty("" + strengthen_id)) {
                            if (db.update("strengthen", values, "strengthen_id=?", new String[] { String.valueOf(strengthen_id) }) <= 0) {
                                if (db.insert("strengthen", null, values) > 0) {
                                    count++;
                                }
                            }else{
                                count++;
                            }
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, "bulkInsert " + TABLE_NAMES[ui] + " failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
            // Same key as the single insert of learn rows, but here updated rows count as well as
            // inserted ones.
            case URI_LEARN: {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (ContentValues values : valuesList) {
                        String word_id = values.getAsString("word_id");
                        String cat_id = values.getAsString("cat_id");
                        String user_id = values.getAsString("user_id");
                        if (!TextUtils.isEmpty(word_id)) {
                            if (db.update("learn", values, "word_id=? AND cat_id=? AND user_id=?", new String[] { word_id, cat_id, user_id }) <= 0) {
                                if (db.insert("learn", null, values) > 0) {
                                    count++;
                                }
                            }else{
                                count++;
                            }
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, "bulkInsert " + TABLE_NAMES[ui] + " failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
            // subject and banner are replaced wholesale: all rows are deleted, then the inherited
            // bulkInsert calls insert once per row and counts non-null results. The delete runs
            // outside any transaction, so if the inserts fail the table stays empty.
            case URI_SUBJECT:
            case URI_BANNER: {
                try {
                    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    db.delete(TABLE_NAMES[ui], null, null);
                } catch (Exception e) {
                    Log.d(TAG, "delete from " + TABLE_NAMES[ui] + " failed: ", e);
                }
                count = super.bulkInsert(uri, valuesList);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
            // The first row's cat_id and type apply to the whole batch. If that row carries
            // "first_page", the existing word_list rows for that cat_id and type are deleted
            // first, so a first page replaces the stored list while later pages add to it.
            case URI_WORD_LIST: {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    String cat_id = valuesList[0].getAsString("cat_id");
                    String type = valuesList[0].getAsString("type");
                    if(valuesList[0].containsKey("first_page")){
                        valuesList[0].remove("first_page");
                         db.delete("word_list", "cat_id=? AND type=?", new String[]{cat_id, type});
                    }
                    for (ContentValues value : valuesList) {
                        // type is removed before the words write so it is not stored there, and
                        // the local variable keeps it for the word_list row.
                        value.remove("type");

                        String word_id = value.getAsString("word_id");
                        if (!TextUtils.isEmpty(word_id)) {
                            if (db.update("words", value, "word_id=? AND cat_id=? ", new String[] { word_id, cat_id }) <= 0) {
                                if (db.insert("words", null, value) > 0) {
                                }
                            }
                        }
                        db.yieldIfContendedSafely();

                        // The caller's ContentValues is cleared and refilled, so after the call
                        // each holds only word_id, cat_id and type. Only these three are upserted
                        // into word_list, and count tracks those rows, not the words writes.
                        value.clear();
                        value.put("word_id", word_id);
                        value.put("cat_id", cat_id);
                        value.put("type", type);

                        if (db.update("word_list", value, "word_id=? AND cat_id=? AND type=?", new String[] { word_id, cat_id, type }) <= 0){
                            if (db.insert("word_list", null, value) > 0) {
                                count++;
                            }
                        }else{
                            count++;
                        }

                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, "bulkInsert " + TABLE_NAMES[ui] + " failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
            // level rows of the first row's cat_id are deleted, then every row is inserted through
            // the inherited per-row path, so other categories are kept.
            case URI_LEVEL: {
                try {
                    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    String cat_id = valuesList[0].getAsString("cat_id");
                    db.delete(TABLE_NAMES[ui], "cat_id=? ", new String[]{cat_id});
                } catch (Exception e) {
                    Log.d(TAG, "delete from " + TABLE_NAMES[ui] + " failed: ", e);
                }
                count = super.bulkInsert(uri, valuesList);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
        }

        // Tables without their own branch, such as user, use the inherited per-row insert with no
        // prior delete.
        return super.bulkInsert(uri, valuesList);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        int count = 0;
        int ui = validateUri(uri);
        if (ui < 0) {
            return count;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            return count;
        } else if (ui < TABLE_NAMES.length) {
            try {
                count = db.update(TABLE_NAMES[ui], values, where, args);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            } catch (Exception e) {
                Log.d(TAG, "update " + TABLE_NAMES[ui] + " where " + where + " " + args + " failed: " + e);
            }
        } else {
            // A single-row update adds "_id = ?" after the caller's where, binding the last path
            // segment, as in query.
            String table = TABLE_NAMES[ui - TABLE_NAMES.length];
            String key = "_id";
            String finalWhere = TextUtils.isEmpty(where) ?
                    key + " = ?" :
                    where + " AND " + key + " = ?";
            args = appendArg(args, uri.getLastPathSegment());
            try {
                count = db.update(table, values, finalWhere, args);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            } catch (Exception e) {
                Log.d(TAG, "update " + table + " where " + finalWhere + " " + args + " failed: " + e);
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        int ui = validateUri(uri);
        if (ui < 0) {
            return 0;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }
        // A collection delete with a null where removes every row of the table, following
        // SQLiteDatabase.delete.
        if (ui < TABLE_NAMES.length) {
            try {
                int count = db.delete(TABLE_NAMES[ui], where, args);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            } catch (Exception e) {
                Log.d(TAG, "delete from " + TABLE_NAMES[ui] + " where " + where + " " + args + " failed: " + e);
            }
        } else {
            // A single-row delete narrows the caller's where to the _id in the last path segment;
            // failures of either kind end in the final return of 0.
            String table = TABLE_NAMES[ui - TABLE_NAMES.length];
            String key = "_id";
            String finalWhere = TextUtils.isEmpty(where) ?
                    key + " = ?" :
                    where + " AND " + key + " = ?";
            args = appendArg(args, uri.getLastPathSegment());
            try {
                int count = db.delete(table, finalWhere, args);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            } catch (Exception e) {
                Log.d(TAG, "delete from " + table + " where " + finalWhere + " " + args + " failed: " + e);
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Returns a new array with arg added at the end, for example ["a"] and "5" give ["a", "5"]; a
     * null array gives a one-element array.
     */
    private static String[] appendArg(String[] args, String arg) {
        if (args == null) {
            return new String[]{arg};
        }
        String[] result = new String[args.length + 1];
        System.arraycopy(args, 0, result, 0, args.length);
        result[args.length] = arg;
        return result;
    }

    private int validateUri(Uri uri) {
        try {
            int ui = URI_MATCHER.match(uri);
            // UriMatcher returns NO_MATCH (-1) for unknown URIs; the upper bound keeps codes
            // inside the 18 that index TABLE_NAMES directly or after subtracting 9.
            if (ui < 0 || ui >= (TABLE_NAMES.length * 2)) {
                Log.w(TAG, "Unknown URI: " + uri);
                return -1;
            }
            return ui;
        } catch (Throwable e) {
            Log.w(TAG, "validateUrl failed", e);
            return -1;
        }
    }
    /**
     * Builds the SQL that joins learn (alias B) with words (alias A); args are not used here and
     * are bound later by rawQuery.
     */
    private String joinLearnList(String[] columns, String where, String[] args, String orderBy){
        int catid = UserManager.getInstance().getUser().getCatid();
        String uid = UserManager.getInstance().getUser().getUid();
        // With no projection, all words columns plus the learn score and learn _ID as B_ID are
        // returned, limited to the current user's category and id. The caller's where is
        // parenthesised so an OR in it cannot escape the filter. orderBy is prefixed with "A." so
        // it names a words column, and the default order is learn _ID ascending.
        if (columns == null || columns.length == 0) {
            String sql ="SELECT A.*, B.score, B._ID AS B_ID" +
                    " FROM words AS A" +
                    ", learn AS B" +
                    " WHERE B.word_id = A.word_id"
                    + " AND B.cat_id = " + catid
                    + " AND B.user_id = " + uid;
            if (!TextUtils.isEmpty(where)) {
                sql += " AND (" + where + ")";
            }
            if (!TextUtils.isEmpty(orderBy)) {
                orderBy = "A." + orderBy;
                sql += (" ORDER BY " + orderBy);
            } else {
                sql += (" ORDER BY B._ID ASC");
            }
            return sql;
        }

        // The first "LEFT_JOIN" entry in the projection is a marker, not a column: it switches to
        // a left join so learn rows without a matching word still appear. B_ID and B_WORD_ID are
        // always appended, and this path applies no user or category filter.
        boolean leftJoin = false;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        for (String column : columns) {
            if (!leftJoin && column.equals("LEFT_JOIN")) {
                leftJoin = true;
            } else {
                sql.append(column).append(", ");
            }
        }
        sql.append(" B._ID").append(" AS B_ID, ");
        sql.append("B.").append("word_id").append(" AS B_WORD_ID FROM ");
        sql.append("learn");
        if (leftJoin) {
            sql.append(" AS B LEFT JOIN ").append("words");
            sql.append(" AS A ON B.").append("word_id");
            sql.append("=A.").append("word_id");
            if (!TextUtils.isEmpty(where)) {
                sql.append(" WHERE (");
                sql.append(where);
                sql.append(')');
            }
        } else {
            sql.append(" AS B, ").append("words");
            sql.append(" AS A WHERE B.").append("word_id");
            sql.append("=A.").append("word_id");
            if (!TextUtils.isEmpty(where)) {
                sql.append(" AND ").append(where);
            }
        }
        if (!TextUtils.isEmpty(orderBy)) {
            // An orderBy beginning with "limit" or "," is appended after the default order. For
            // example "limit 20" yields " ORDER BY B._ID ASC limit 20", and ", A.word_id" adds a
            // secondary sort key.
            if (orderBy.startsWith("limit") || orderBy.startsWith(",")) {
                sql.append(" ORDER BY B._ID ASC ").append(orderBy);
            } else {
                sql.append(" ORDER BY " + orderBy);
            }
        }
        return sql.toString();
    }

    /**
     * Same construction as joinLearnList with word_list as B, except the default projection
     * carries no score and filters only by the current user's category.
     */
    private String joinWordList(String[] columns, String where, String[] args, String orderBy){
        int catid = UserManager.getInstance().getUser().getCatid();
        if (columns == null || columns.length == 0) {
            String sql = "SELECT A.*, B._ID AS B_ID" +
                    " FROM words AS A" +
                    ", word_list AS B" +
                    " WHERE B.word_id = A.word_id"
                    + " AND B.cat_id = " + catid;
            if (!TextUtils.isEmpty(where)) {
                sql += " AND (" + where + ")";
            }
            if (!TextUtils.isEmpty(orderBy)) {
                orderBy = "A." + orderBy;
                sql += (" ORDER BY " + orderBy);
            } else {
                sql += (" ORDER BY B._ID ASC");
            }
            return sql;
        }

        // The "LEFT_JOIN" marker works as in joinLearnList and keeps word_list rows that have no
        // matching word.
        boolean leftJoin = false;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        for (String column : columns) {
            if (!leftJoin && column.equals("LEFT_JOIN")) {
                leftJoin = true;
            } else {
                sql.append(column).append(", ");
            }
        }
        sql.append(" B._ID").append(" AS B_ID, ");
        sql.append("B.").append("word_id").append(" AS B_WORD_ID FROM ");
        sql.append("word_list");
        if (leftJoin) {
            sql.append(" AS B LEFT JOIN ").append("words");
            sql.append(" AS A ON B.").append("word_id");
            sql.append("=A.").append("word_id");
            if (!TextUtils.isEmpty(where)) {
                sql.append(" WHERE (");
                sql.append(where);
                sql.append(')');
            }
        } else {
            sql.append(" AS B, ").append("words");
            sql.append(" AS A WHERE B.").append("word_id");
            sql.append("=A.").append("word_id");
            if (!TextUtils.isEmpty(where)) {
                sql.append(" AND ").append(where);
            }
        }
        if (!TextUtils.isEmpty(orderBy)) {
            // The "limit" and leading-comma forms of orderBy extend the default B._ID ordering
            // here in the same way.
            if (orderBy.startsWith("limit") || orderBy.startsWith(",")) {
                sql.append(" ORDER BY B._ID ASC ").append(orderBy);
            } else {
                sql.append(" ORDER BY " + orderBy);
            }
        }
        return sql.toString();
    }

    private static final class OpenDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "dict.db";
        /**
         * With version 1, onUpgrade and onDowngrade run only when an installed database carries a
         * different version number.
         */
        private static final int DATABASE_VERSION = 1;

        private Context mContext;

        public OpenDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "Creating database ...");
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            Log.i(TAG, "Upgrading database from version " + oldVer + " to " + newVer + " ...");
            // A stored version below 1 gets the tables created; any other version change drops and
            // rebuilds them through clearTable.
            if (oldVer < 1) {
                createTables(db);
            } else {
                clearTable(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            clearTable(db);
        }

        /**
         * Drops every table except user, so user rows survive a version change, then clears the
         * stored user request time and recreates the tables. A failing DROP, such as for a table
         * that does not exist, is ignored so the remaining tables are still processed.
         */
        public void clearTable(SQLiteDatabase db){
            for (String table : TABLE_NAMES) {
                if(!"user".equals(table)) {
                    try {
                        db.execSQL("DROP TABLE " + table);
                    } catch (Exception ignored) {
                    }
                }
            }
            Settings.clearUserRequestTime(mContext);
            createTables(db);
        }


        /**
         * Calls the ProviderContract creator of each table in the same order as TABLE_NAMES.
         */
        private void createTables(SQLiteDatabase db) {
            ProviderContract.User.createOriginTable(db);
            ProviderContract.Words.createOriginTable(db);
            ProviderContract.Subject.createOriginTable(db);
            ProviderContract.Banner.createOriginTable(db);
            ProviderContract.Strengthen.createOriginTable(db);
            ProviderContract.StrengthenTongyiciDanci.createOriginTable(db);
            ProviderContract.Learn.createOriginTable(db);
            ProviderContract.Level.createOriginTable(db);
            ProviderContract.WordList.createOriginTable(db);
        }
    }
}
