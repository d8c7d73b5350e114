/*
 * Keeps a word-learning category in step with the server and the local content provider for one
 * main view. It fetches level lists, learning records and the word-pack address, stores the
 * results through bulk inserts, and uploads local scores not yet sent. Local queries on the Level
 * and Learn tables give progress counts for the current level. getWordsUrl must run before any
 * download, because it sets the address, size and version that startDownload, resumeDownload and
 * the success handler read. A finished download is unzipped on a new thread, and each text file's
 * JSON array is imported into the Words table while unzip progress is reported.
 */
package com.weltero.dict.presenter;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.callback.IMainView;
import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.weltero.dict.download.DownLoadListener;
import com.weltero.dict.download.DownLoadManager;
import com.weltero.dict.download.dbcontrol.bean.SQLDownLoadInfo;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Learn;
import com.weltero.dict.model.Level;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.Word;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.utils.NetUtils;
import com.weltero.dict.utils.Trace;
import com.weltero.dict.utils.Utils;
import com.weltero.dict.utils.ZipUtils;
import com.weltero.dict.widgets.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as presenter for the view and as the listener that DownLoadManager calls back for every
 * task it runs.
 */
public class WordPresenter extends BasePresenter<IMainView<Word>> implements DownLoadListener {
    /**
     * Address, size text and version of the word pack, all set by getWordsUrl and read when a
     * download is started, confirmed or completed.
     */
    private String mDownloadUrl;
    private String mDownloadSize;
    /**
     * Number of .txt files found after unzipping; it is the divisor that splits the 90-point
     * import range across files.
     */
    private int mTextNumber;
    private int mDownloadVersion;
    /**
     * Category id taken from the current user once, at construction; every query and download key
     * in this presenter uses this value.
     */
    private int mCatId;
    private DownLoadManager mDownLoadManager;
    /**
     * Download folder for this category, which is also where the pack is unzipped and where the
     * text files are read from.
     */
    private String mPath = null;

    public WordPresenter(IMainView<Word> iMainView) {
        super(iMainView);
        mCatId = UserManager.getInstance().getUser().getCatid();
        // Example: for category 7 the path is Constant.SD_DOWNLOAD followed by "7/"; the trailing
        // slash lets file names be appended directly.
        mPath = Constant.SD_DOWNLOAD + mCatId + "/";
    }

    /**
     * Fetches the levels of catId, shows them in a dialog and caches them in the Level table that
     * the count queries below read.
     */
    public void getLevelList(final int catId) {
        addSubscription(mApiService.getLevelList(catId), new SubscriberCallBack<List<Level>>(mView.getContext()) {
            @Override
            protected boolean isShowProgress() {
                return true;
            }

            @Override
            protected void onSuccess(List<Level> level) {
                // A null context means the view is gone, so neither the dialog nor the insert is
                // attempted.
                if (mView.getContext() == null) {
                    return;
                }
                mView.showLevelDialog(level);

                // Array slots match list positions one to one, so every slot is filled before
                // bulkInsert.
                ContentValues[] values = new ContentValues[level.size()];
                int i = 0;
                for (Level temp : level) {
                    ContentValues value = new ContentValues();
                    value.put("cat_id", catId);
                    value.put("level", temp.getLevel());
                    value.put("word_number", temp.getWord_number());
                    value.put("word_record_number", temp.getWord_record_number());
                    values[i++] = value;
                }
                int number = mView.getContext().getContentResolver().bulkInsert(ProviderContract.Level.CONTENT_URI, values);
                // The first-show flag is cleared only when at least one row was stored, so an
                // empty or failed insert lets the dialog appear again.
                if (number > 0) {
                    Settings.setBoolean(mView.getContext(), "prefs_first_show_level_dialog", false);
                    mView.refreshLearnProgress();
                }

            }

            @Override
            protected void onFailure(ResultResponse response) {
                Trace.i("http", "Get level Failed:" + response);
            }
        });
    }

    /**
     * Returns {all, learned, learning, none} for the user's current level; none is the remainder,
     * e.g. 100 words with 30 learned and 20 learning gives 50.
     */
    public int[] getLearnProgress() {
        int currentLevel = UserManager.getInstance().getLevel();
        int all_number = getNumberByLevel(mCatId, currentLevel);
        int learned_number = getCurrentLearnByLevel(currentLevel, true);
        int learning_number = getCurrentLearnByLevel(currentLevel, false);
        int none_number = all_number - learned_number - learning_number;

        return new int[]{all_number, learned_number, learning_number, none_number};
    }

    /**
     * Reads word_number of the first Level row matching catId and level; the result stays 0 when
     * there is no row or the query throws.
     */
    private int getNumberByLevel(int catId, int level) {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Level.CONTENT_URI,
                    new String[]{"word_number"},
                    "cat_id=? AND level=?",
                    new String[]{
                            String.valueOf(catId),
                            String.valueOf(level)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Sums word_number over all levels below level in this category, e.g. levels 1 to 3 holding
     * 50, 60 and 70 words give 110 for level 3.
     */
    public int getLevelBeforeNumber(int level) {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Level.CONTENT_URI,
                    new String[]{"sum(word_number)"},
                    "cat_id=? AND level < ? ",
                    new String[]{
                            String.valueOf(mCatId),
                            String.valueOf(level)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Highest level cached for catId, or 0 when the query throws or returns no row.
     */
    public int getMaxLevel(int catId) {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Level.CONTENT_URI,
                    new String[]{"max(level)"},
                    "cat_id=? ",
                    new String[]{
                            String.valueOf(catId)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    // A score of at least 1 counts as learned, a score between 0 and 1 as still learning.
    private int getCurrentLearnByLevel(int level, boolean hasLearned) {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI, new String[]{"count(*)"},
                    "level=? AND cat_id=? AND "
                            + "score" + (hasLearned ? " >=? " : "<?") + " AND " + "score" + " >?",
                    new String[]{String.valueOf(level), String.valueOf(mCatId), "1", "0"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Each score is capped at 1 before summing, so partial scores add fractional progress: scores
     * 0.5, 1 and 2 give 2.5.
     */
    public float getCurrentLearnedScoreByLevel(int level) {
        float result = 0;
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI, new String[]{"count(*),sum(min(1,score))"},
                    "level=? AND cat_id=? ",
                    new String[]{String.valueOf(level), String.valueOf(mCatId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 holds count(*) and is not read; only the capped sum at index 1 is
                // returned.
                result = cursor.getFloat(1);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Asks the server for the category's word-pack address and acts only if its version is newer
     * than the version stored for this category.
     */
    public void getWordsUrl(final boolean download_now) {
        addSubscription(mApiService.getWordsUrl(mCatId), new SubscriberCallBack<Object>(mView.getContext()) {
            @Override
            protected boolean isShowProgress() {
                return true;
            }

            @Override
            protected void onSuccess(Object result) {
                try {
                    // With Object as the target type, Gson delivers a JSON object as a
                    // LinkedTreeMap; any cast or parse error is caught below and nothing is
                    // started.
                    LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) result;
                    mDownloadUrl = map.get("url");
                    mDownloadSize = map.get("size");
                    mDownloadVersion = Utils.parseInt(map.get("version"));
                    if (mDownloadVersion > Settings.getInt(mView.getContext(), "prefs_user_word_version_by_cat_id_" + mCatId, 0)) {
                        // download_now chooses between starting at once and only showing the
                        // download icon so the user can start it later.
                        if (download_now) {
                            startDownload();
                        } else {
                            mView.showDownloadIcon();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onFailure(ResultResponse response) {
                Trace.i("http", "Get word Failed");
            }
        });
    }

    /**
     * Pulls learning records from the server, passing the version last saved for this category,
     * and merges them into the Learn table.
     */
    public void getLearnRecord() {
        String url = ApiRetrofit.BASE_URL + "word/record?catid=" + mCatId + "&version=" + UserManager.getVersion(mCatId);
        addSubscription(mApiService.getRecord(url), new SubscriberCallBack<Learn>(mView.getContext()) {
            @Override
            protected boolean isShowProgress() {
                return false;
            }

            @Override
            protected void onSuccess(Learn learn) {
                // The returned version is stored first, so the next request sends it back.
                UserManager.saveVersion(learn.getCurrent_version(), mCatId);
                List<Learn.RecordBean> recordBeans = learn.getRecord();
                // A level of 0 or below from the server leaves the saved level unchanged.
                if (learn.getCurrent_level() > 0) {
                    UserManager.saveLevel(learn.getCurrent_level());
                }
                String userId = UserManager.getInstance().getUser().getUid();
                if (recordBeans != null && recordBeans.size() > 0) {
                    ContentValues[] values = new ContentValues[recordBeans.size()];
                    int i = 0;
                    for (Learn.RecordBean recordBean : recordBeans) {
                        ContentValues v = new ContentValues(8);
                        v.put("word_id", recordBean.getWord_id());

                        v.put("cat_id", mCatId);
                        v.put("user_id", userId);
                        v.put("level", recordBean.getLevel());
                        v.put("display_order", recordBean.getDisplay_order());
                        v.put("score", recordBean.getScore());
                        // Rows that came from the server are marked as uploaded, so uploadProgress
                        // does not send them back.
                        v.put("upload", 1);
                        // The server time is in seconds and is stored in milliseconds; the long
                        // literal makes the product long before it could overflow an int.
                        v.put("update_time", recordBean.getCreate_time() * 1000L);
                        values[i++] = v;
                    }
                    App.getInstance().getContentResolver().bulkInsert(ProviderContract.Learn.CONTENT_URI, values);
                }
                if (mView != null) {
                    mView.refreshLearnProgress();
                }
            }

            @Override
            protected void onFailure(ResultResponse response) {
                Trace.i("http", "Get word Failed");
            }
        });
    }

    /**
     * Collects every Learn row with upload 0, sends them as one JSON array with the category and
     * level, and on success flags them as uploaded.
     */
    public void uploadProgress() {
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI, null, "upload=?", new String[]{"0"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                List<Learn.RecordBean> list = new ArrayList<>();
                do {
                    Learn.RecordBean learn = new Learn.RecordBean();
                    learn.setWord_id(cursor.getInt(cursor.getColumnIndex("word_id")));
                    // The time sent is the moment of upload, in seconds, not the time stored in
                    // the row.
                    learn.setCreate_time(System.currentTimeMillis() / 1000);
                    learn.setScore(cursor.getString(cursor.getColumnIndex("score")));
                    learn.setDisplay_order(cursor.getInt(cursor.getColumnIndex("display_order")));
                    learn.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                    list.add(learn);
                } while (cursor.moveToNext());
                if (list.size() > 0) {
                    Gson gson = new Gson();
                    String result = gson.toJson(list);
                    // The request is asynchronous; the list was already built, so closing the
                    // cursor in finally does not affect it.
                    addSubscription(mApiService.sendRecord(UserManager.getInstance().getUser().getCatid(), UserManager.getLevel(), result), new SubscriberCallBack<Learn>(mView.getContext()) {
                        @Override
                        protected boolean isShowProgress() {
                            return false;
                        }

                        @Override
                        protected void onSuccess(Learn learn) {
                            UserManager.saveVersion(learn.getCurrent_version(), mCatId);
                            ContentValues v = new ContentValues(1);
                            v.put("upload", 1);
                            // The update selects rows by upload flag and category, not by the ids
                            // that were sent.
                            App.getInstance().getContentResolver().update(ProviderContract.Learn.CONTENT_URI, v, "upload =? AND cat_id=?", new String[]{
                                    "0", String.valueOf(UserManager.getInstance().getUser().getCatid())});

                        }

                        @Override
                        protected void onFailure(ResultResponse response) {
                            Trace.i("http", "Get word Failed");
                        }
                    });
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Detaches this presenter from the download manager and stops every running task; this does
     * nothing if no download was ever started.
     */
    public void onDestroy() {
        if (mDownLoadManager != null) {
            mDownLoadManager.removeAllDownLoadListener();
            mDownLoadManager.stopAllTask();
        }
    }

    /**
     * Creates the manager on first use with resumable transfers, then starts only after a network
     * check: no network shows a notice, mobile data asks for confirmation with the pack size,
     * Wi-Fi starts directly.
     */
    public void startDownload() {
        if (mDownLoadManager == null) {
            mDownLoadManager = new DownLoadManager(mView.getContext());
            mDownLoadManager.setAllTaskListener(this);
            mDownLoadManager.setSupportBreakpoint(true);
        }
        if (!NetUtils.isConnected(mView.getContext())) {
            CustomDialog customDialog = new CustomDialog.Builder(mView.getContext()).setMessage(R.string.main_download_no_network)
                    .setPositiveButton(R.string.dialog_know).setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            customDialog.show();
        } else if (!NetUtils.isWifi(mView.getContext())) {
            CustomDialog customDialog = new CustomDialog.Builder(mView.getContext()).setMessage(mView.getContext().getString(R.string.main_download_3g, mDownloadSize))
                    .setPositiveButton(R.string.dialog_download).setNegativeButton(R.string.dialog_suanle).setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button starts the download; the negative button
                            // just closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                mView.showDownloadDialog(mDownloadSize);
                                resumeDownload();
                            }
                        }
                    }).create();
            customDialog.show();
        } else {
            mView.showDownloadDialog(mDownloadSize);
            resumeDownload();
        }
    }

    /**
     * Needs the manager that startDownload creates. The task is keyed by category id, so an
     * existing task resumes; otherwise a new one is added, e.g. category 7 at version 3 is saved
     * as "7_3" under the category folder.
     */
    public void resumeDownload() {
        if (mDownLoadManager.getTaskInfo(String.valueOf(mCatId)) != null) {
            mDownLoadManager.startTask(String.valueOf(mCatId));
        } else {
            mDownLoadManager.addTask(String.valueOf(mCatId), mDownloadUrl, String.valueOf(mCatId) + "_" + mDownloadVersion, mPath);
        }
    }

    /**
     * Like resumeDownload, this needs startDownload to have created the manager first.
     */
    public void stopDownload() {
        mDownLoadManager.stopTask(String.valueOf(mCatId));
    }

    @Override
    public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
        mView.reStart();
    }

    @Override
    public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
        // Percent done, e.g. 512 of 2048 bytes gives 25.
        mView.refreshDownloadProgress(((int) (sqlDownLoadInfo.getDownloadSize() * 100.0f / sqlDownLoadInfo.getFileSize())));
    }

    @Override
    public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
        mView.pause();
    }

    @Override
    public void onError(SQLDownLoadInfo sqlDownLoadInfo) {

    }

    @Override
    public void onSuccess(final SQLDownLoadInfo sqlDownLoadInfo) {
        // Unzipping and importing run on a new thread, so these steps do not block the thread that
        // delivers the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mView.showUnzipDialog();
                    // The archive is extracted into the folder it was downloaded to, so saveWord
                    // then finds the extracted .txt files there.
                    ZipUtils.unZipFolder(sqlDownLoadInfo.getFilePath() + "/" + sqlDownLoadInfo.getFileName(), sqlDownLoadInfo.getFilePath());
                    mView.refreshUnzipProgress(8);
                    File file = new File(sqlDownLoadInfo.getFilePath());
                    // The new version is recorded only when every file imported, so after a
                    // failure getWordsUrl still sees a newer version and offers the download
                    // again.
                    if (saveWord(file)) {
                        Settings.setInt(mView.getContext(), "prefs_user_word_version_by_cat_id_" + mCatId, mDownloadVersion);
                        UserManager.saveOffLine();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Imports every .txt file in the folder, numbering them 1 to n in the order listFiles returns
     * them.
     */
    private boolean saveWord(final File file) {
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".txt");
            }
        });
        // mTextNumber must be set before saveWordToDb runs, because its progress formula divides
        // by it.
        mTextNumber = files.length;
        mView.refreshUnzipProgress(8);
        boolean saved = true;
        for (int i = 0; i < mTextNumber; i++) {
            // The non-short-circuit &= keeps importing the remaining files after one fails, while
            // the result still turns false.
            saved &= saveWordToDb(i + 1, files[i]);
        }
        return saved;
    }

    /**
     * Reads one file, parses it and bulk-inserts its words, returning false on any exception.
     */
    public boolean saveWordToDb(int textNumber, File file) {
        BufferedReader br = null;
        try {
            // Each file owns a 90/n slice after a base of 10; with 3 files, file 2 spans 40 to 70,
            // and 10 percent into its slice gives 10 + 30 + 3 = 43.
            mView.refreshUnzipProgress(10 + (int) ((textNumber - 1) * 90.0f / mTextNumber) + (int) (90.0f / mTextNumber * 0.1f));
            br = new BufferedReader(new FileReader(file));
            String readline = "";
            StringBuilder input = new StringBuilder();
            while ((readline = br.readLine()) != null) {
                System.out.println("readline:" + readline);
                // Lines are joined without separators, because the whole file is parsed as one
                // JSON array.
                input.append(readline);
            }
            mView.refreshUnzipProgress(10 + (int) ((textNumber - 1) * 90.0f / mTextNumber) + (int) (90.0f / mTextNumber * 0.3f));
            List<ContentValues> rows = changeToList(textNumber, input.toString());
            mView.refreshUnzipProgress(10 + (int) ((textNumber - 1) * 90.0f / mTextNumber) + (int) (90.0f / mTextNumber * 0.8f));
            if (rows.size() > 0) {
                ContentValues[] values = new ContentValues[rows.size()];
                rows.toArray(values);
                mView.getContext().getContentResolver().bulkInsert(ProviderContract.Words.CONTENT_URI, values);
            }
            // The end of file k is 10 + k*90/n, so the last file reaches 100.
            mView.refreshUnzipProgress(10 + (int) (textNumber * 90.0f / mTextNumber));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Turns a JSON array string into one ContentValues per element; on a parse error the rows
     * gathered so far are returned.
     */
    public List<ContentValues> changeToList(int textNumber, String source) {
        List<ContentValues> rows = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(source);
            mView.refreshUnzipProgress(10 + (int) ((textNumber - 1) * 90.0f / mTextNumber) + (int) (90.0f / mTextNumber * 0.4f));
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // optJSONObject gives null for an element that is not an object, and
                // changeToContentValue then returns null.
                ContentValues bean = changeToContentValue(array.optJSONObject(i));
                rows.add(bean);
            }
            mView.refreshUnzipProgress(10 + (int) ((textNumber - 1) * 90.0f / mTextNumber) + (int) (90.0f / mTextNumber * 0.6f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Maps the server's JSON keys to table columns; catid, displayorder and class become cat_id,
     * display_order and classify. Missing keys become 0 or an empty string through optInt and
     * optString.
     */
    private ContentValues changeToContentValue(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ContentValues value = new ContentValues();
        value.put("word_id", jsonObject.optInt("word_id"));
        value.put("cat_id", jsonObject.optInt("catid"));
        value.put("book_id", jsonObject.optInt("book_id"));
        value.put("name", jsonObject.optString("name"));
        value.put("soundmark", jsonObject.optString("soundmark"));
        value.put("audio", jsonObject.optString("audio"));
        value.put("display_order", jsonObject.optInt("displayorder"));
        value.put("level", jsonObject.optInt("level"));
        value.put("mnemonics", jsonObject.optString("mnemonics"));
        value.put("prefix", jsonObject.optString("prefix"));
        value.put("prefix_explain", jsonObject.optString("prefix_explain"));
        value.put("etyma", jsonObject.optString("etyma"));
        value.put("etyma_explain", jsonObject.optString("etyma_explain"));
        value.put("suffix", jsonObject.optString("suffix"));
        value.put("suffix_explain", jsonObject.optString("suffix_explain"));
        // Both timestamps are set to the import time in milliseconds, not to any time from the
        // server.
        value.put("create_time", System.currentTimeMillis());
        value.put("update_time", System.currentTimeMillis());
        value.put("classify", jsonObject.optString("class"));
        value.put("derive", jsonObject.optString("derive"));
        value.put("metaphor", jsonObject.optString("metaphor"));
        return value;
    }

}
