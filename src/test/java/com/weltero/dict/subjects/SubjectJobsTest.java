/*
 * Runs whole user flows through real activities and fragments under Robolectric against the local
 * test server: choosing a subject, the home learn tab's numbers and level dialog, two-way sync of
 * learn records, downloading and unzipping the word book, and switching or finishing levels. Each
 * test signs in a fresh user through Jobs.signIn and seeds server records with Jobs.sendRecord or
 * local rows through the content provider. It then builds an activity and polls with Jobs.waitFor,
 * which advances the main looper until the network replies show up in views, preferences or
 * provider tables. main returns the MainFragment of a newly set-up MainActivity. tapDownload holds
 * the main message queue so a pause lands before the download thread's first post.
 */
package com.weltero.dict.subjects;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.activity.LevelActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.activity.WordListActivity;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.common.Settings;
import com.weltero.dict.fragment.MainFragment;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Learn;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.widgets.CustomDialog;
import com.weltero.dict.widgets.CustomProgressDialog;
import com.weltero.dict.widgets.InformDialog;
import com.weltero.dict.widgets.LevelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.weltero.dict.subjects.Jobs.api;
import static com.weltero.dict.subjects.Jobs.count;
import static com.weltero.dict.subjects.Jobs.sendRecord;
import static com.weltero.dict.subjects.Jobs.showing;
import static com.weltero.dict.subjects.Jobs.signIn;
import static com.weltero.dict.subjects.Jobs.text;
import static com.weltero.dict.subjects.Jobs.waitFor;
import static com.weltero.dict.subjects.Jobs.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the subject choice, the home learn tab, the levels, the learn-record sync and the word
 * book download, as a user runs them against the test server.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobsTest {

    @Test
    public void chooseSubject() throws Exception {
        // Starts in subject 3, with local state of that subject (version, offline flag, level 2,
        // unknown step 2) that switching subject must reset.
        signIn(3);
        // One level-1 record in subject 4, which should reach this device only after the switch.
        sendRecord(4, 1, 4001, 1, "1");
        // Saves record version 5 for subject 3.
        UserManager.saveVersion(5, 3);
        UserManager.saveOffLine();          // the word book of the old subject is downloaded
        UserManager.saveLevel(2);
        Settings.setInt(App.getInstance(), "prefs_user_unknown_step", 2);
        final SubjectChooseActivity a = Robolectric.buildActivity(SubjectChooseActivity.class,
                new Intent().putExtra("first", false)).setup().get();
        final View root = a.findViewById(R.id.fragment_container);
        // Waits until the server's subject list is drawn both in the list and in the title layout.
        waitFor(() -> withText(root, "考研") != null && withText(root.findViewById(R.id.ll_subject_title_layout), "托福") != null);
        assertEquals(5, count(ProviderContract.Subject.CONTENT_URI, null));
        // The current subject, 3, shown as "四级", comes preselected.
        assertTrue(withText(root, "四级").isSelected());

        withText(root, "六级").performClick();
        // The selection is single: the clicked subject takes it from the old one.
        waitFor(() -> withText(root, "六级").isSelected() && !withText(root, "四级").isSelected());
        withText(root.findViewById(R.id.ll_subject_title_layout), "托福").performClick();
        // Choosing "托福" shows that exam's word count in the hint.
        assertEquals("该考试约需掌握100个单词", text(root, R.id.tv_subject_hint));
        root.findViewById(R.id.bt_start).performClick();
        waitFor(a::isFinishing);

        // Subject 4 is saved here and, by a fresh login, on the server too.
        assertEquals(4, UserManager.getInstance().getUser().getCatid());
        assertEquals("托福", UserManager.getInstance().getUser().getMinor_cat_name());
        assertFalse(UserManager.isOffLine());   // the new subject's word book is not downloaded
        assertEquals(4, api().login(UserManager.getInstance().getUser().getPhone(), "123456").execute().body().getData().getCatid());
        // The level is reset to -1; the unknown step reads 1, so the stored 2 was removed or
        // replaced.
        assertEquals(-1, UserManager.getLevel());
        assertEquals(1, Settings.getInt(App.getInstance(), "prefs_user_unknown_step", 1));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity starts with NEW_TASK | CLEAR_TASK, so it replaces the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // the home tab of the new subject brings its records
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The new home tab fetches subject 4's records, which is the one record sent earlier.
        waitFor(() -> count(ProviderContract.Learn.CONTENT_URI, "cat_id=?", "4") == 1);
    }

    @Test
    public void homeLearnTab() throws Exception {
        signIn(3);
        // Three level-2 records scoring 1, 0.5 and 0.3: one learned and two learning.
        sendRecord(3, 2, 3026, 2, "1", 3027, 2, "0.5", 3028, 2, "0.3");
        View home = main().getView();
        // Waits for the five levels of subject 3 and the learned count drawn on the tab.
        waitFor(() -> count(ProviderContract.Level.CONTENT_URI, "cat_id=?", "3") == 5
                && "1".equals(text(home, R.id.tv_learned_num)));
        assertEquals("四级", text(home, R.id.tv_subject_title));
        assertEquals("level 2", text(home, R.id.tv_level));
        assertEquals("2", text(home, R.id.tv_learning_num));
        // 25 level words minus 1 learned minus 2 learning leaves 22 to learn.
        assertEquals("22", text(home, R.id.tv_learn_num));
        // Equals the level's score sum, 1 + 0.5 + 0.3 = 1.8, over its 25 words: 1.8 / 25 = 7.2
        // percent.
        assertEquals("7.2", text(home, R.id.tv_percent));
        assertEquals("本等级共25个单词", text(home, R.id.tv_subject_desc));
        LevelDialog levels = showing(LevelDialog.class);
        // 125 words in all, five levels of 25.
        assertEquals("四级 共125个单词", text(levels.getWindow().getDecorView(), R.id.dialog_title));

        levels.dismiss();
        main();
        // A second home tab waits for the first-show flag to be cleared and then shows no level
        // dialog.
        waitFor(() -> !Settings.getBoolean(App.getInstance(), "prefs_first_show_level_dialog", true));
        assertNull(showing(LevelDialog.class));
    }

    @Test
    public void syncLearnRecords() throws Exception {
        String uid = signIn(3).getUid();
        // Two records for subject 3, sent one after the other.
        sendRecord(3, 1, 3002, 1, "1");
        sendRecord(3, 1, 3003, 1, "0.5");
        // From local version 1, the fetch should bring the second record, 3003, but not the first,
        // 3002.
        UserManager.saveVersion(1, 3);
        ContentValues word = new ContentValues();
        word.put("word_id", 3001);
        word.put("cat_id", 3);
        word.put("name", "abandon");
        word.put("level", 1);
        word.put("display_order", 1);
        App.getInstance().getContentResolver().insert(ProviderContract.Words.CONTENT_URI, word);
        ContentValues learned = new ContentValues();
        learned.put("word_id", 3001);
        learned.put("cat_id", 3);
        learned.put("user_id", uid);
        learned.put("level", 1);
        learned.put("display_order", 1);
        learned.put("score", 0.3f);
        learned.put("upload", 0);
        // A local learn row with upload 0, which the sync must send to the server.
        App.getInstance().getContentResolver().insert(ProviderContract.Learn.CONTENT_URI, learned);

        main();
        // The sync is done once no unsent row is left and 3003 has arrived.
        waitFor(() -> count(ProviderContract.Learn.CONTENT_URI, "upload=?", "0") == 0
                && count(ProviderContract.Learn.CONTENT_URI, "word_id=?", "3003") == 1);
        assertEquals(0, count(ProviderContract.Learn.CONTENT_URI, "word_id=?", "3002"));
        // the record's create_time (seconds) is stored as update_time in milliseconds
        assertEquals(1, count(ProviderContract.Learn.CONTENT_URI, "word_id=? AND update_time=?", "3003", "1700000000000"));
        // Since version 2, the server holds the uploaded 3001 with its score of 0.3.
        Learn server = api().getRecord(ApiRetrofit.BASE_URL + "word/record?catid=3&version=2")
                .execute().body().getData();
        assertEquals(3001, server.getRecord().get(0).getWord_id());
        assertEquals(0.3, Double.parseDouble(server.getRecord().get(0).getScore()), 1e-6);
        // the record fetch and the upload run side by side, each keeping its reply's version (the
        // fetch's may come last): the next sync, with nothing to send, ends at the server's version
        main();
        waitFor(() -> UserManager.getVersion(3) == server.getCurrent_version());
    }

    @Test
    public void downloadWordBook() throws Exception {
        signIn(3);
        // Grants the storage permission before any download is tapped.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // leaving the home tab while downloading stops the download and its callbacks
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        tapDownload(main(first).getView(), false);
        // The first home screen is destroyed while its download is still running.
        first.pause().stop().destroy();

        View home = main().getView();
        // A fresh home tab still offers the download, so the destroyed one did not complete the
        // book.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_download).getVisibility());
        CustomProgressDialog progress = tapDownload(home, true);
        // The button's label changes to "继续" once the pause has taken effect, and clicking it
        // resumes the download.
        waitFor(() -> "继续".equals(progress.getPositiveButton().getText().toString()));
        progress.getPositiveButton().performClick();
        waitFor(() -> showing(CustomDialog.class) != null);
        // The end of the download and the unzip shows the success dialog; closing it hides the
        // download icon.
        assertEquals(getString(R.string.main_download_ok), text(showing(CustomDialog.class).getWindow().getDecorView(), R.id.dialog_message));
        showing(CustomDialog.class).getWindow().getDecorView().findViewById(R.id.dialog_solo_button).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.iv_download).getVisibility());
        // All 125 words of subject 3 are stored and the offline flag is set.
        assertEquals(125, count(ProviderContract.Words.CONTENT_URI, "cat_id=?", "3"));
        assertTrue(UserManager.isOffLine());

        View again = main().getView();
        // A new home tab is given time to settle its level dialog or level rows before its icon is
        // checked.
        waitFor(() -> showing(LevelDialog.class) == null || count(ProviderContract.Level.CONTENT_URI, null) == 5);
        assertEquals(View.GONE, again.findViewById(R.id.iv_download).getVisibility());
    }

    /** Leaving the home screen while the book unzips: what was queued for the home tab is dropped; the words are kept. */
    @Test
    public void leaveWhileUnzipping() throws Exception {
        signIn(3);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        tapDownload(main(home).getView(), false);
        String unzip = getString(R.string.main_unzip_content);
        // Waits until the progress dialog has switched to the unzip text.
        waitFor(() -> showing(CustomProgressDialog.class) != null
                && unzip.equals(showing(CustomProgressDialog.class).getContentView().getText().toString()));
        // Sleeps without running the looper for up to 10 s, so the unzip thread's posts pile up in
        // the main queue.
        for (int i = 0; i < 1000 && !UserManager.isOffLine(); i++) {
            Thread.sleep(10);                               // the unzip ends, its posts left queued
        }
        shadowOf(Looper.getMainLooper()).idle();            // the last progress: success comes 200 ms later
        // The activity is destroyed with the delayed success post still pending.
        home.pause().stop().destroy();
        // One second of looper time is enough for a 200 ms delayed post to run had it been kept.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // The imported words survive the activity's destruction.
        assertEquals(125, count(ProviderContract.Words.CONTENT_URI, "cat_id=?", "3"));
    }

    @Test
    public void levels() throws Exception {
        signIn(3);
        // Words 3026 and 3027 at level 2, scores 1 and 0.5; word 3001 at level 1, score 3.
        sendRecord(3, 2, 3026, 2, "1", 3027, 2, "0.5", 3001, 1, "3");
        final View home = main().getView();
        // Waits for the level from the server's records, 2, and for the five level rows.
        waitFor(() -> UserManager.getLevel() == 2 && count(ProviderContract.Level.CONTENT_URI, null) == 5);
        home.findViewById(R.id.tv_level).performClick();
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());

        LevelActivity a = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        final View root = a.findViewById(R.id.fragment_container);
        waitFor(() -> withText(root, "Level 2") != null);
        assertEquals("四级，共5个等级，125个单词", text(root, R.id.tv_level_title));
        // The level label sits three parents down inside its row.
        View level2 = (View) withText(root, "Level 2").getParent().getParent().getParent();
        // "2/25" counts both level-2 words with a score, the learned 3026 and the learning 3027.
        assertEquals("2/25", text(level2, R.id.tv_number));
        // The learning marker shows on the current level only.
        assertEquals(View.VISIBLE, level2.findViewById(R.id.tv_learning).getVisibility());
        View level1 = (View) withText(root, "Level 1").getParent().getParent().getParent();
        assertEquals("1/25", text(level1, R.id.tv_number));

        level1.performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WordListActivity.class.getName(), intent.getComponent().getClassName());
        // Clicking a row lists that level's words.
        assertEquals(1, intent.getIntExtra("level", 0));
        level1.findViewById(R.id.tv_switch).performClick();
        // The switch button makes level 1 current at once.
        assertEquals(1, UserManager.getLevel());
        waitFor(() -> level1.findViewById(R.id.tv_learning).getVisibility() == View.VISIBLE);

        // the home tab built anew keeps the switched level
        waitFor(() -> api().getRecord(ApiRetrofit.BASE_URL + "word/record?catid=3&version=0").execute().body().getData().getCurrent_level() == 1);
        main();
        waitFor(() -> count(ProviderContract.Learn.CONTENT_URI, "word_id=?", "3001") == 1);
        assertEquals(1, UserManager.getLevel());
    }

    @Test
    public void finishedLevel() throws Exception {
        signIn(3);
        // Records for 50 words, 3076 to 3125: the first 25 at level 4 and the next 25 at level 5
        // (4 + i / 25), all scoring 1.
        Object[] records = new Object[150];
        for (int i = 0; i < 50; i++) {
            records[i * 3] = 3076 + i;
            records[i * 3 + 1] = 4 + i / 25;
            records[i * 3 + 2] = "1";
        }
        sendRecord(3, 4, records);
        main();
        // With every level-4 word learned, the home tab reports that level done.
        waitFor(() -> showing(InformDialog.class) != null);
        InformDialog done = showing(InformDialog.class);
        assertEquals("你已学完level 4的单词，进入level 5吧", text(done.getWindow().getDecorView(), R.id.dialog_message));
        done.getWindow().getDecorView().findViewById(R.id.dialog_solo_button).performClick();
        assertEquals(5, UserManager.getLevel());
        // the next level reaches the server too, so the next start's record sync keeps it
        waitFor(() -> api().getRecord(ApiRetrofit.BASE_URL + "word/record?catid=3&version=0").execute().body().getData().getCurrent_level() == 5);
        // Level 5 is also fully learned, so the next dialog reports all five levels done.
        InformDialog last = showing(InformDialog.class);
        assertEquals("你已学完全部5个等级的单词", text(last.getWindow().getDecorView(), R.id.dialog_message));
        last.getWindow().getDecorView().findViewById(R.id.dialog_solo_button).performClick();
        // The level stays at 5, the last one.
        assertEquals(5, UserManager.getLevel());
    }

    private static MainFragment main() {
        return main(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private static MainFragment main(ActivityController<MainActivity> controller) {
        // Scans the activity's fragments for the home learn tab and fails the test if there is
        // none.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        throw new AssertionError("no home learn tab");
    }

    /**
     * The download icon, then the size dialog of mobile data (Robolectric's network), whose confirm shows the
     * progress dialog and starts the download; then its pause, if asked. The download thread's first post to
     * the main thread (onStart) waits while this thread holds the main message queue, so the pause comes
     * before any byte of the small book, however quick the server or slow this thread.
     */
    private static CustomProgressDialog tapDownload(View home, boolean pause) throws Exception {
        home.findViewById(R.id.iv_download).performClick();
        waitFor(() -> showing(CustomDialog.class) != null);
        // The click runs on this thread while the queue is held, so the confirm, the dialog switch
        // and the pause all happen before any post from the download thread.
        synchronized (Looper.getMainLooper().getQueue()) {
            showing(CustomDialog.class).getWindow().getDecorView().findViewById(R.id.dialog_positive_button).performClick();
            CustomProgressDialog progress = showing(CustomProgressDialog.class);
            assertNotNull(progress);
            if (pause) {
                progress.getPositiveButton().performClick();
            }
            return progress;
        }
    }

    private static String getString(int id) {
        return App.getInstance().getString(id);
    }
}
