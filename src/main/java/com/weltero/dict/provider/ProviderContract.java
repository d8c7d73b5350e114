package com.weltero.dict.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ProviderContract {
    public static final String AUTHORITY = "com.weltero.dict";
    /**
     * Prefixing the scheme turns the bare authority into the root URI; every nested CONTENT_URI is
     * this value with one path segment, the table name, appended.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Follows Android's convention that vnd.android.cursor.dir marks a MIME type for a set of
     * rows; each nested CONTENT_TYPE appends its table name to this prefix.
     */
    private static final String TYPE_PREFIX = "vnd.android.cursor.dir/com.wjy.tangtopic.provider.";
    /**
     * The vnd.android.cursor.item counterpart marks a single row; each nested CONTENT_ITEM_TYPE
     * appends its table name here.
     */
    private static final String ITEM_TYPE_PREFIX = "vnd.android.cursor.item/com.wjy.tangtopic.provider.";

    public static final String FIRST_PAGE = "first_page";

    public static final String UPDATE_ON_INSERT_FAILURE = "update_on_insert_failure";
    public static final String UPDATE_ON_INSERT_FAILURE_KEY = "update_on_insert_failure_key";
    
    /**
     * Implementing BaseColumns brings in _ID as "_id", which each CREATE statement here declares
     * as INTEGER PRIMARY KEY, so in SQLite it is an alias for the rowid.
     */
    public static final class Words implements BaseColumns {
        public static final String TABLE_NAME = "words";
        /**
         * For example, this is the authority URI followed by the segment "words".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        /**
         * Stored as TEXT in this table, unlike the INTEGER word_id columns of learn, word_list and
         * the strengthen tables.
         */
        public static final String WORD_ID = "word_id";
        public static final String CAT_ID = "cat_id";
        public static final String BOOK_ID = "book_id";
        public static final String NAME = "name";
        public static final String SOUND_MARK = "soundmark";
        public static final String AUDIO = "audio";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String LEVEL = "level";
        public static final String MNEMONICS = "mnemonics";
        public static final String PREFIX = "prefix";
        public static final String PREFIX_EXPLAIN = "prefix_explain";
        public static final String ETYMA = "etyma";
        public static final String ETYMA_EXPLAIN = "etyma_explain";
        public static final String SUFFIX = "suffix";
        public static final String SUFFIX_EXPLAIN = "suffix_explain";
        public static final String CREATE_TIME = "create_time";
        public static final String UPDATE_TIME = "update_time";
        public static final String CLASSIFY = "classify";
        public static final String TEMP_CLASS = "temp_classify";
        public static final String DERIVE = "derive";
        public static final String METAPHOR = "metaphor";

        /**
         * For example, the dir prefix followed by "words"; the item type below differs only in its
         * prefix.
         */
        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        /**
         * Because of IF NOT EXISTS, calling this on a database that already has a words table
         * leaves that table and its columns as they are, even if they differ from this list. An
         * SQLException from the CREATE TABLE statement is not caught and reaches the caller.
         */
        public static final void createOriginTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + WORD_ID + " TEXT, "
                    + CAT_ID + " INTEGER, "
                    + BOOK_ID + " TEXT, "
                    + NAME + " TEXT, "
                    + SOUND_MARK + " TEXT, "
                    + AUDIO + " TEXT, "
                    + DISPLAY_ORDER + " INTEGER, "
                    + LEVEL + " INTEGER, "
                    + MNEMONICS + " TEXT, "
                    + PREFIX + " TEXT, "
                    + PREFIX_EXPLAIN + " TEXT, "
                    + ETYMA + " TEXT, "
                    + ETYMA_EXPLAIN + " TEXT, "
                    + SUFFIX + " TEXT, "
                    + SUFFIX_EXPLAIN + " TEXT, "
                    + CREATE_TIME + " INTEGER, "
                    + UPDATE_TIME + " INTEGER, "
                    + CLASSIFY + " TEXT, "
                    + TEMP_CLASS + " TEXT, "
                    + DERIVE + " TEXT, "
                    + METAPHOR + " TEXT"
                    + " )";

            db.execSQL(sql);

            // Once the index exists, inserting or updating a row to a word_id another row already
            // holds fails with a constraint error, though SQLite lets several rows hold NULL.
            // Building the index also fails if existing rows already share a word_id.
            String unique = "CREATE UNIQUE INDEX Word_id ON " + TABLE_NAME + " ("+WORD_ID+")";
            // CREATE UNIQUE INDEX has no IF NOT EXISTS here, so a second call on the same database
            // throws; the catch swallows that and any other error, and the method returns normally
            // with or without the index.
            try{
            db.execSQL(unique);
            }catch(Exception e){ 
            //do nothing
                }
        }
    }

    /**
     * One row per learning record, holding a score and an upload flag that the update_score
     * trigger below can roll back.
     */
    public static final class Learn implements BaseColumns {
        public static final String TABLE_NAME = "learn";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        public static final String USER_ID = "user_id";
        public static final String CAT_ID = "cat_id";
        public static final String WORD_ID = "word_id";
        public static final String LEVEL = "level";
        public static final String DISPLAY_ORDER = "display_order";
        /**
         * FLOAT DEFAULT 0 gives a row inserted without a score the value 0, so the trigger's
         * comparison has a number to work with.
         */
        public static final String SCORE = "score";
        public static final String UPDATE_TIME = "update_time";
        public static final String UPLOAD = "upload";


        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        /**
         * The table must be created first, because both the index and the trigger name this table
         * and would fail without it.
         */
        public static final void createOriginTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + USER_ID + " INTEGER, "
                    + CAT_ID + " INTEGER, "
                    + WORD_ID + " INTEGER, "
                    + LEVEL + " INTEGER, "
                    + DISPLAY_ORDER + " INTEGER, "
                    + SCORE + " FLOAT DEFAULT 0, "
                    + UPDATE_TIME + " TEXT, "
                    + UPLOAD + " INTEGER"
                    + " )";
            db.execSQL(sql);

            // With this index a user_id value can appear in at most one non-NULL row of learn; a
            // duplicate insert fails with a constraint error.
            String unique = "CREATE UNIQUE INDEX User_id ON " + TABLE_NAME + " ("+USER_ID+")";
            try{
            db.execSQL(unique);
            }catch(Exception e){ 
            //do nothing
                }
            // keep the higher score (and its time and upload flag) when an update would lower it
            String updateQuery = "CREATE TRIGGER update_score" +
					" AFTER UPDATE OF " + SCORE +
					" ON " + TABLE_NAME +
					" FOR EACH ROW" +
					" BEGIN" +
					" UPDATE " + TABLE_NAME +
					" SET " + SCORE + " = (OLD." + SCORE +"), " +
					UPDATE_TIME + " = (OLD." + UPDATE_TIME +"), " +
					UPLOAD + " = (OLD." + UPLOAD +") " +
					"WHERE OLD." + SCORE + " > " + SCORE + " AND " +
					"OLD." + WORD_ID + " = " + WORD_ID + "; " +
				 	" END " ;
            // After any UPDATE that sets score, the trigger runs once per changed row. For
            // example, a row with word_id 7 going from 80 to 60 matches OLD.score 80 > 60 and gets
            // 80 and its old update_time and upload back. Going from 80 to 90, or from 80 to 80,
            // does not match, so the new values stay. The WHERE clause compares word_id, not _id,
            // so any row with word_id 7 scoring below 80 is raised as well. A NULL new score makes
            // the comparison NULL, so nothing is restored.
            try{
            // SQLite leaves recursive_triggers off by default, so the trigger's own UPDATE does
            // not fire update_score again. CREATE TRIGGER has no IF NOT EXISTS here, so a repeat
            // call throws, and the catch leaves any existing trigger in place.
            db.execSQL(updateQuery);
            }catch(Exception e){
            //do nothing
                }
        }
    }

    /**
     * No index is created on this table, so the same word_id and cat_id pair can be stored any
     * number of times.
     */
    public static final class WordList implements BaseColumns {
        public static final String TABLE_NAME = "word_list";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        public static final String WORD_ID = "word_id";
        public static final String CAT_ID = "cat_id";
        public static final String TYPE = "type";

        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        public static final void createOriginTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + WORD_ID + " INTEGER, "
                    + CAT_ID + " INTEGER, "
                    + TYPE + " TEXT"
                    + " )";

            db.execSQL(sql);
        }
    }

    /**
     * Account details and the chosen category and level, stored alongside the token in one table.
     */
    public static final class User implements BaseColumns {
        public static final String TABLE_NAME = "user";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String PHONE = "phone";
        public static final String HEAD_ICON = "head_icon";
        public static final String LEARN_VERSION = "version";

        public static final String CAT_ID = "cat_id";
        public static final String CAT_NAME = "cat_name";
        public static final String MINOR_CAT_ID = "minor_cat_id";
        public static final String MINOR_CAT_NAME = "minor_cat_name";
        public static final String LEVEL = "level";
        public static final String TOKEN = "token";

        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        public static final void createOriginTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + USER_ID + " TEXT, "
                    + USER_NAME + " TEXT, "
                    + PHONE + " TEXT, "
                    + HEAD_ICON + " TEXT, "
                    + TOKEN + " TEXT, "
                    + CAT_ID + " INTEGER, "
                    + CAT_NAME + " TEXT, "
                    + MINOR_CAT_ID + " INTEGER, "
                    + MINOR_CAT_NAME + " TEXT, "
                    + LEVEL + " INTEGER"
                    + " )";

            db.execSQL(sql);

            // user_id is TEXT here, and this index allows at most one row per non-NULL value;
            // repeat calls and duplicate existing rows make the statement throw, which the catch
            // ignores.
            String unique = "CREATE UNIQUE INDEX User_id ON " + TABLE_NAME + " ("+USER_ID+")";
            try{
            db.execSQL(unique);
            }catch(Exception e){
            //do nothing
                }
        }
    }

    /**
     * Each row carries a word count plus separate IELTS and TOEFL counts; cat_id gets a unique
     * index below.
     */
    public static final class Subject implements BaseColumns {
        public static final String TABLE_NAME = "subject";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        /**
         * The column name is upper case here, but SQLite compares identifiers without regard to
         * case, so queries that use cat_id still match it.
         */
        public static final String CAT_ID = "CAT_ID";
        public static final String NAME = "name";
        public static final String DOMAIN = "domain";
        public static final String WORD_NUM = "word_num";
        public static final String IELTS_WORD_NUM = "ielts_word_num";
        public static final String TOEFL_WORD_NUM = "toefl_word_num";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String TYPE = "type";

        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        public static final void createOriginTable(SQLiteDatabase db) {
            // The column order in this statement differs from the order of the constants above,
            // which does not matter for access by column name.
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + CAT_ID + " INTEGER, "
                    + NAME + " TEXT, "
                    + DOMAIN + " TEXT, "
                    + WORD_NUM + " INTEGER, "
                    + TOEFL_WORD_NUM + " INTEGER, "
                    + IELTS_WORD_NUM + " INTEGER, "
                    + DISPLAY_ORDER + " INTEGER, "
                    + TYPE + " INTEGER"
                    + " )";

            db.execSQL(sql);
            // Gives at most one subject row per non-NULL CAT_ID; errors, including an index that
            // already exists, are caught below.
            String unique = "CREATE UNIQUE INDEX Cat_id ON " + TABLE_NAME + " ("+CAT_ID+")";
            try{
            db.execSQL(unique);
            }catch(Exception e){ 
            //do nothing
                }
        }
    }

    /**
     * No unique index is added, so several rows may share a cat_id and level pair.
     */
    public static final class Level implements BaseColumns {
        public static final String TABLE_NAME = "level";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        public static final String CAT_ID = "cat_id";
        public static final String LEVEL = "level";
        public static final String WORD_NUMBER = "word_number";
        public static final String WORD_RECORD_NUMBER = "word_record_number";

        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        public static final void createOriginTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + CAT_ID + " INTEGER, "
                    + LEVEL + " INTEGER, "
                    + WORD_NUMBER + " INTEGER, "
                    + WORD_RECORD_NUMBER + " INTEGER"
                    + " )";

            db.execSQL(sql);
        }
    }

    /**
     * Rows are keyed by banner_id, with display_order available for ordering.
     */
    public static final class Banner implements BaseColumns {
        public static final String TABLE_NAME = "banner";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        public static final String BANNER_ID = "banner_id";
        public static final String CAT_ID = "cat_id";
        public static final String TITLE = "title";
        public static final String IMAGE = "image";
        public static final String URL = "url";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String TYPE = "type";

        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        public static final void createOriginTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + BANNER_ID + " INTEGER, "
                    + CAT_ID + " INTEGER, "
                    + TITLE + " TEXT, "
                    + IMAGE + " TEXT, "
                    + DISPLAY_ORDER + " INTEGER, "
                    + URL + " TEXT, "
                    + TYPE + " INTEGER"
                    + " )";

            db.execSQL(sql);
            // Makes banner_id unique among non-NULL values; a repeat call or existing duplicates
            // throw, and the catch ignores that.
            String unique = "CREATE UNIQUE INDEX Banner_id ON " + TABLE_NAME + " ("+BANNER_ID+")";
            try{
            db.execSQL(unique);
            }catch(Exception e){ 
            //do nothing
                }
        }
    }
    
    /**
     * The table name is camel case, and it is used as given both in CONTENT_URI and in the CREATE
     * statement.
     */
    public static final class StrengthenTongyiciDanci implements BaseColumns {
        public static final String TABLE_NAME = "strengthenTongyiciDanci";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        public static final String WORD_ID = "word_id";
        public static final String STRENGTHEN_ID = "strengthen_id";
        public static final String CAT_ID = "cat_id";
        public static final String NAME = "name";
        public static final String MNEMONICS = "mnemonics";
        public static final String CLASS = "class";
        public static final String TYPE = "type";

        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        public static final void createOriginTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + WORD_ID + " INTEGER, "
                    + STRENGTHEN_ID + " INTEGER, "
                    + CAT_ID + " INTEGER, "
                    + NAME + " TEXT, "
                    + MNEMONICS + " TEXT, "
                    + CLASS + " TEXT, "
                    + TYPE + " INTEGER"
                    + " )";

            db.execSQL(sql);
            
            // The unique index on word_id allows one row per non-NULL word_id in this table; any
            // failure to create it is swallowed by the catch.
            String unique = "CREATE UNIQUE INDEX Word_id ON " + TABLE_NAME + " ("+WORD_ID+")";
            try{
            db.execSQL(unique);
            }catch(Exception e){ 
            //do nothing
                }
        }
    }
    
     /**
      * The words and word_list columns are TEXT, with word_number kept separately as an INTEGER.
      */
     public static final class Strengthen implements BaseColumns {
        public static final String TABLE_NAME = "strengthen";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, TABLE_NAME);

        public static final String STRENGTHEN_ID = "strengthen_id";
        public static final String CAT_ID = "cat_id";
        public static final String NAME = "name";
        public static final String _EXPLAIN = "_explain";
        public static final String WORDS = "words";
        public static final String WORD_NUMBER = "word_number";
        public static final String WORD_LIST = "word_list";
        public static final String TYPE = "type";

        public static final String CONTENT_TYPE = TYPE_PREFIX + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_PREFIX + TABLE_NAME;
        public static final void createOriginTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE if NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY, "
                    + STRENGTHEN_ID + " INTEGER, "
                    + CAT_ID + " INTEGER, "
                    + NAME + " TEXT, "
                    + _EXPLAIN + " TEXT, "
                    + WORDS + " TEXT, "
                    + WORD_NUMBER + " INTEGER, "
                    + WORD_LIST + " TEXT, "
                    + TYPE + " INTEGER"
                    + " )";

            db.execSQL(sql);
            
            // Makes strengthen_id unique among non-NULL values; as with the other tables, a
            // failure here is ignored and the table itself is still created.
            String unique = "CREATE UNIQUE INDEX Strengthen_id ON " + TABLE_NAME + " ("+STRENGTHEN_ID+")";
            try{
            db.execSQL(unique);
            }catch(Exception e){ 
            //do nothing
                }
        }
    }

}
