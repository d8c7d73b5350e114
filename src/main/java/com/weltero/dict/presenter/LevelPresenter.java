/*
 * Fetches the level list for a category from the server, caches it through the content provider,
 * and answers local questions about levels: word counts per level, the number of learned words per
 * level, and the total word count. Every local query filters by the current user's category id,
 * read from UserManager when the query runs. The cached Level rows come from getLevelList, and the
 * learned counts come from the Learn table. switchLevel stores the new level, clears saved
 * progress, and then calls sendLevel.
 */
package com.weltero.dict.presenter;

import android.content.ContentValues;
import android.database.Cursor;

import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Level;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.utils.Trace;

import java.util.LinkedHashMap;
import java.util.List;

public class LevelPresenter extends BasePresenter<IBaseView<List<Level>>> {

    public LevelPresenter(IBaseView<List<Level>> view) {
        super(view);
    }

    public void getLevelList(final int catId) {
        addSubscription(mApiService.getLevelList(catId), new SubscriberCallBack<List<Level>>(mView.getContext()) {
            @Override
            protected boolean isShowProgress() {
                return false;
            }

            @Override
            protected void onSuccess(List<Level> response) {
                // The context is checked because the view may have been detached by the time the
                // response arrives, and the insert needs a ContentResolver.
                if (mView.getContext() != null) {
                    // 插入level 数据
                    ContentValues[] contentValues = new ContentValues[response.size()];
                    int index = 0;
                    for (Level l : response) {
                        ContentValues cv = new ContentValues();
                        // cat_id comes from the catId argument, not from the response, so every
                        // row is stored under the category that was requested.
                        cv.put("cat_id", catId);
                        cv.put("level", l.getLevel());
                        cv.put("word_number", l.getWord_number());
                        cv.put("word_record_number", l.getWord_record_number());
                        contentValues[index++] = cv;
                    }
                    int ret = mView.getContext().getContentResolver().bulkInsert(ProviderContract.Level.CONTENT_URI, contentValues);
                    // The first-show flag is cleared only when the provider reports at least one
                    // inserted row, so an empty or failed insert leaves it set.
                    if (ret > 0) {
                        // 表示已经获取过level 数据了
                        Settings.setBoolean(mView.getContext(), "prefs_first_show_level_dialog", false);
                    }
                }
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                Trace.i("http", "Get level Failed:" + ex);
            }
        });
    }

    /**
     * 查询每个Level 对应的单词总数
     */
    public int[] getAllLevelWordNumber() {
        int[] ret = null;
        Cursor cursor = null;
        try {
            // No sort order is passed, so the array follows whatever row order the provider
            // returns.
            cursor = mView.getContext().getContentResolver().query(ProviderContract.Level.CONTENT_URI, new String[]{"word_number"},
                    "cat_id=?", new String[]{String.valueOf(UserManager.getInstance().getUser().getCatid())}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The array is sized to the row count and filled by cursor position, so index 0 is
                // the first row returned. If there are no rows, the method returns null rather
                // than an empty array.
                ret = new int[cursor.getCount()];
                do {
                    ret[cursor.getPosition()] = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 查询每个Level 对应的用户学习的总数
     */
    public LinkedHashMap<Integer, Integer> getAllLevelRecordNumber() {
        Cursor cursor = null;
        LinkedHashMap<Integer, Integer> result = null;
        try {
            // Each result row is a (count, level) pair that counts only Learn rows with score
            // above 0.
            cursor = mView.getContext().getContentResolver().query(ProviderContract.Learn.CONTENT_URI,
                    new String[]{"count(*)", "level"},
                    "cat_id=? AND score>? group by level",
                    new String[]{String.valueOf(UserManager.getInstance().getUser().getCatid()), "0"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // LinkedHashMap keeps the cursor's row order. The map goes from level to learned
                // count, for example {1=12, 2=5}. It stays null when no word has a positive score.
                result = new LinkedHashMap<>();
                do {
                    result.put(cursor.getInt(1), cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 计算出所有等级中总的单词数
     */
    public int getAllWordNumber() {
        Cursor cursor = null;
        int ret = 0;
        try {
            cursor = mView.getContext().getContentResolver().query(ProviderContract.Level.CONTENT_URI, new String[]{"sum(word_number)"},
                    "cat_id=?", new String[]{String.valueOf(UserManager.getInstance().getUser().getCatid())}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // sum() yields a single row. Both an empty category and an exception leave the
                // result at 0.
                ret = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 切换级别之后，把之前的学习进度给清空
     */
    public void switchLevel(int level) {
        // The order matters: the level is saved first, progress is cleared, and only then is
        // sendLevel called.
        UserManager.saveLevel(level);
        Settings.clearLearnProgress();
        sendLevel(level);
    }
}
