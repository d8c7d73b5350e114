/*
 * Checks WordPresenter's rules one at a time, through a stub IMainView whose callbacks only record
 * what the presenter reports: refresh counts, the download icon flag and each unzip percent. setUp
 * starts the test server, builds a plain Activity as the context and saves a user of subject 3, so
 * the presenter reads that subject's rows. Each test seeds the provider or the server, calls a
 * presenter method, then checks its return values, the saved settings or the recorded callbacks.
 * Unzip percents go into a CopyOnWriteArrayList and the icon flag is volatile, so the test thread
 * sees values that the presenter's work sets while it polls.
 */
package com.weltero.dict.subjects;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.weltero.dict.TestServer;
import com.weltero.dict.callback.IMainView;
import com.weltero.dict.common.Settings;
import com.weltero.dict.download.dbcontrol.bean.SQLDownLoadInfo;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Level;
import com.weltero.dict.model.User;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.WordPresenter;
import com.weltero.dict.provider.ProviderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the home learn tab's presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class WordPresenterRulesTest {
    private Activity mActivity;
    private final List<Integer> mUnzip = new CopyOnWriteArrayList<>();
    private volatile boolean mIcon;
    /**
     * How many times the presenter asked for the learn progress to be redrawn.
     */
    private int mRefreshed;

    @Before
    public void setUp() {
        TestServer.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        User user = new User();
        user.setUid("7");
        user.setAccess_token("t");
        user.setCatid(3);
        // User "7" of subject 3; the learn rows below carry the same user id.
        UserManager.saveUserData(user);
    }

    /** Learned is a score of 1 or more, learning above 0 and below 1; only the current level and subject count. */
    @Test
    public void countsByScore() {
        UserManager.saveLevel(2);
        // Two levels of 25 words for subject 3, with level 2 current.
        for (int level = 1; level <= 2; level++) {
            ContentValues v = new ContentValues();
            v.put("cat_id", 3);
            v.put("level", level);
            v.put("word_number", 25);
            mActivity.getContentResolver().insert(ProviderContract.Level.CONTENT_URI, v);
        }
        // the levels of another subject count for none of this one's numbers
        ContentValues other = new ContentValues();
        other.put("cat_id", 4);
        other.put("level", 1);
        other.put("word_number", 100);
        mActivity.getContentResolver().insert(ProviderContract.Level.CONTENT_URI, other);
        // Each row is {cat_id, level, score}. For subject 3, level 2 the scores are 0, 0.3, 0.99,
        // 1 and 3: two learned (1 and 3), two learning (0.3 and 0.99), and 0 counted as neither.
        float[][] rows = {{3, 2, 0}, {3, 2, 0.3f}, {3, 2, 0.99f}, {3, 2, 1}, {3, 2, 3}, {3, 1, 1}, {4, 2, 1}};
        for (int i = 0; i < rows.length; i++) {
            ContentValues v = new ContentValues();
            v.put("word_id", i + 1);
            v.put("cat_id", (int) rows[i][0]);
            v.put("user_id", "7");
            v.put("level", (int) rows[i][1]);
            v.put("score", rows[i][2]);
            mActivity.getContentResolver().insert(ProviderContract.Learn.CONTENT_URI, v);
        }
        WordPresenter presenter = new WordPresenter(new MainView());
        // 25 words in the level, 2 learned, 2 learning and 25 - 2 - 2 = 21 left; the level-1 row
        // and the subject-4 row count for none of these.
        assertArrayEquals(new int[]{25, 2, 2, 21}, presenter.getLearnProgress());
        // The score of 3 adds only 1, so the sum is 0.3 + 0.99 + 1 + 1 = 3.29.
        assertEquals(0.3f + 0.99f + 1 + 1, presenter.getCurrentLearnedScoreByLevel(2), 1e-4);
        assertEquals(2, presenter.getMaxLevel(3));
        // The words of the levels before level 2, which is level 1's 25.
        assertEquals(25, presenter.getLevelBeforeNumber(2));
    }

    /** The word book zip: every .txt imported into words (fields renamed), progress 8 then up to 100, then offline. */
    @Test
    public void zipImport() throws Exception {
        String server = TestServer.start();
        WordPresenter presenter = new WordPresenter(new MainView());
        // Asks the server for the book; the presenter should react by showing the download icon.
        presenter.getWordsUrl(false);
        long end = System.currentTimeMillis() + 10000;
        while (!mIcon && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(mIcon);
        // Places the server's zip where a finished download of task "3" would leave it, under the
        // name 3_1.
        File dir = new File(mActivity.getFilesDir(), "3");
        dir.mkdirs();
        try (InputStream in = new URL(server + "dict/files/book/3_1.zip").openStream()) {
            Files.copy(in, new File(dir, "3_1").toPath());
        }
        // Reports that download as successful, which starts the import.
        presenter.onSuccess(new SQLDownLoadInfo("3", null, "3_1", dir.getPath()));
        while (!UserManager.isOffLine() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The import saves word version 1 for subject 3.
        assertEquals(1, Settings.getInt(mActivity, "prefs_user_word_version_by_cat_id_3", 0));
        assertEquals(8, (int) mUnzip.get(0));
        assertEquals(100, (int) mUnzip.get(mUnzip.size() - 1));
        for (int i = 1; i < mUnzip.size(); i++) {
            assertTrue(mUnzip.toString(), mUnzip.get(i) >= mUnzip.get(i - 1));
        }
        // Ordered by word_id, so the first row is the book's first word, 3001.
        try (Cursor c = mActivity.getContentResolver().query(ProviderContract.Words.CONTENT_URI, null, "cat_id=?", new String[]{"3"}, "word_id")) {
            assertEquals(125, c.getCount());
            c.moveToFirst();
            assertEquals("abandon", c.getString(c.getColumnIndex("name")));
            assertEquals(3001, c.getInt(c.getColumnIndex("word_id")));
            assertEquals(1, c.getInt(c.getColumnIndex("level")));
            assertEquals(1, c.getInt(c.getColumnIndex("display_order")));
            assertTrue(c.getString(c.getColumnIndex("classify")).contains("放弃"));
        }

        // a word file that can't be read (here a folder of that name) keeps the old version, so the book is offered again
        Settings.setInt(mActivity, "prefs_user_word_version_by_cat_id_3", 0);
        // The rerun is expected to report one more percent than the first run did.
        int calls = mUnzip.size() + 1;
        mUnzip.clear();
        assertTrue(new File(dir, "broken.txt").mkdir());
        presenter.onSuccess(new SQLDownLoadInfo("3", null, "3_1", dir.getPath()));
        end = System.currentTimeMillis() + 10000;
        while (mUnzip.size() < calls && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The extra wait shows that no further percents follow.
        Thread.sleep(500);
        assertEquals(calls, mUnzip.size());
        // The word version stays 0 after the failed import.
        assertEquals(0, Settings.getInt(mActivity, "prefs_user_word_version_by_cat_id_3", 0));
    }

    /** The server's level replaces the one here, unless the server has none yet (e.g. just after the placement test). */
    @Test
    public void levelFromRecords() throws Exception {
        Jobs.signIn(3);
        // The server has no level for this new user yet, so the level saved here, 3, should stay.
        UserManager.saveLevel(3);
        WordPresenter presenter = new WordPresenter(new MainView());
        presenter.getLearnRecord();
        Jobs.waitFor(() -> mRefreshed > 0);
        assertEquals(3, UserManager.getLevel());
        // A level-2 record gives the server a level, which then replaces the local 3.
        Jobs.sendRecord(3, 2, 3026, 2, "1");
        presenter.getLearnRecord();
        Jobs.waitFor(() -> mRefreshed > 1);
        assertEquals(2, UserManager.getLevel());
    }

    private class MainView implements IMainView<Word> {
        @Override public void showLevelDialog(List<Level> list) { }
        @Override public void refreshLearnProgress() { mRefreshed++; }
        @Override public void showDownloadIcon() { mIcon = true; }
        @Override public void showDownloadDialog(String size) { }
        @Override public void refreshDownloadProgress(int progress) { }
        @Override public void pause() { }
        @Override public void reStart() { }
        @Override public void cancel() { }
        @Override public void showUnzipDialog() { }
        @Override public void refreshUnzipProgress(int progress) { mUnzip.add(progress); }
        @Override public void onRequestSuccess(Word data) { }
        @Override public void onRequestError(String msg) { }
        @Override public void onRequestNoData(String errorMsg) { }
        /**
         * The presenter uses this plain activity as its context.
         */
        @Override public Activity getContext() { return mActivity; }
    }
}
