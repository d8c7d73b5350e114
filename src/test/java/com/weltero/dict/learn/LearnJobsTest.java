/*
 * Runs LearnActivity and its step fragments end to end against the in-JVM server, through the
 * Learn helpers. Each test makes a fresh account with subject 1 through login(), opens the screen,
 * taps views, and reads titles, cards and dialogs. The cases cover the placement test reached from
 * the home tab, a batch of new words, reviews of learn rows written straight into the provider,
 * the end of a batch with its upload, quitting and resuming, audio, never-see and feedback.
 * Waiting is done by idling the main looper, or by waitFor where a reply comes from a network
 * thread.
 */
package com.weltero.dict.learn;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.common.Constant;
import com.weltero.dict.fragment.LearnStep1Fragment;
import com.weltero.dict.fragment.LearnStep2Fragment;
import com.weltero.dict.fragment.LearnStep3Fragment;
import com.weltero.dict.fragment.LearnStep4Fragment;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.TestWord;
import com.weltero.dict.model.Word;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;

import static com.weltero.dict.learn.Learn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learn jobs as a user runs them: LearnActivity and its step fragments against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnJobsTest {

    /**
     * Runs once per class. The server is shared across the JVM, so accounts from earlier tests
     * remain, but each login() makes a new phone number.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void player() {
        // Gives every data source an empty MediaInfo so that ShadowMediaPlayer accepts the players
        // the screens create. playAudio replaces this provider to record the sources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** From the home tab: stage 1 finds level 2 weak (2 misses), stage 2 confirms it (3 misses), then new words. */
    @Test
    public void placementTest() throws Exception {
        // Level -1 means no level yet, which leads to the placement test.
        login(1, -1);
        Map<String, Integer> levels = new HashMap<>();
        // Maps each test word's name to its level so that answerPlacement can pick level-2 words
        // to miss.
        for (TestWord t : api().getTestWords(1).execute().body().getData()) {
            for (Word w : t.getList()) {
                levels.put(w.getName(), Integer.parseInt(t.getLevel()));
            }
        }
        // home learn tab (its level list shown and closed) -> start learning
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home learn tab opens a level list dialog. The test waits for it and dismisses it
        // before tapping the start button.
        waitFor(() -> dialog(R.id.dialog_list) != null);
        dialog(R.id.dialog_list).dismiss();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(home.findViewById(R.id.bt_start_learn));
        // Builds LearnActivity from the intent the home screen started, so its extras are kept.
        LearnActivity activity = start(shadowOf(home).getNextStartedActivity());
        assertEquals("认识新词(1/20)", title(activity));
        answerPlacement(activity, levels, 2);
        // Two misses at level 2 end stage 1 with a dialog that names level 2 and asks for a second
        // round.
        assertEquals("你的水平大约在第2级，再测一组确认一下吧", dialogText(R.id.dialog_solo_button));
        click(R.id.dialog_solo_button);
        assertEquals("认识新词(1/20)", title(activity));
        answerPlacement(activity, levels, 3);
        // Three misses confirm it, and the level saved for the user is 2.
        assertEquals(2, UserManager.getLevel());
        assertEquals("测试完成，你的词汇量大约为25，从第2级开始学习吧", dialogText(R.id.dialog_solo_button));
        click(R.id.dialog_solo_button);
        // After the dialog, a new batch of level-2 words starts, back at 1/20.
        waitFor(() -> levels.get(word(activity)) == 2 && title(activity).equals("认识新词(1/20)"));
    }

    /** Misses (unknown) the first `misses` words of level 2 once, knows every other. */
    private static void answerPlacement(LearnActivity activity, Map<String, Integer> levels, int misses) {
        Set<String> missed = new HashSet<>();
        while (dialog(R.id.dialog_solo_button) == null) {
            String word = word(activity);
            // A level-2 word is missed only while fewer than misses have been taken. missed.add
            // returns false for a word met again, so that word is then marked known. Unknown
            // reveals the explanation, which needs tv_word_next to move on.
            if (levels.get(word) == 2 && missed.size() < misses && missed.add(word)) {
                tap(activity, R.id.tv_word_unknown);
                tap(activity, R.id.tv_word_next);
            } else {
                tap(activity, R.id.tv_word_know);
            }
        }
    }

    /**
     * Step 4 self-rating, then step 5 on the same words: wrong is red and opens its word, also a word
     * that was marked never-see in step 4 and so left the batch.
     */
    @Test
    public void newWords() throws Exception {
        login(1, 1);
        LearnActivity activity = start();
        assertEquals("认识新词(1/20)", title(activity));
        String first = word(activity);
        String left = null;
        for (Word.ChooseItem item : activity.getPresenter().getNextWord().getChooseItems()) {
            // Keeps the last choice item whose name differs from the first word. This word is
            // marked never-see later, yet it must still appear as a wrong option in the second
            // stage.
            left = item.getName().equals(first) ? left : item.getName();
        }
        tap(activity, R.id.tv_word_unknown);
        // Unknown shows the explanation and the slide panel, and hides the know/unknown buttons.
        assertEquals(View.VISIBLE, view(activity, R.id.ll_word_explain_layout).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.fragment_slide_container).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.ll_word_know_layout).getVisibility());
        tap(activity, R.id.tv_word_next);
        // The missed word returns after six others, at 7/20. If left comes up on the way, it is
        // marked never-see.
        for (int i = 0; i < 6; i++) {
            assertFalse(first.equals(word(activity)));
            knowOrNeverSee(activity, left);
        }
        assertEquals(first, word(activity));
        assertEquals("认识新词(7/20)", title(activity));
        while (step(activity) instanceof LearnStep1Fragment) {
            knowOrNeverSee(activity, left);
        }

        assertTrue(step(activity) instanceof LearnStep2Fragment);
        // The count is 19, not 20, because the never-see word left the batch.
        assertEquals("巩固(1/19)", title(activity));
        int done = 0;
        // done counts the words answered before the missed first word comes up.
        for (; !first.equals(word(activity)); done++) {
            chooseRight(activity);
        }
        View wrong = null;
        for (View other : options(activity)) {
            wrong = ((Word.ChooseItem) other.getTag()).getName().equals(left) ? other : wrong;
        }
        String meaning = ((TextView) wrong).getText().toString();
        tap(wrong);
        // The first tap on a wrong option turns it red and appends the option's word to its
        // meaning.
        assertEquals(activity.getResources().getColor(R.color.learn_word_wrong_choose), background(wrong));
        Word.ChooseItem item = (Word.ChooseItem) wrong.getTag();
        assertEquals(meaning + " " + item.getName(), ((TextView) wrong).getText().toString());
        // A second tap opens that word in the card of move_layout.
        tap(wrong);
        assertEquals(item.getName(), ((TextView) view(activity, R.id.move_layout).findViewById(R.id.tv_word)).getText().toString());
        View right = option(activity, true);
        tap(right);
        assertEquals(activity.getResources().getColor(R.color.learn_word_right_choose), background(right));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // 500 ms after the right answer, the title still shows the missed word's position.
        assertEquals("巩固(" + (done + 1) + "/19)", title(activity));
        chooseRight(activity);
        // The shown position stops at the word count when the missed word came last.
        assertEquals("巩固(" + Math.min(done + 2, 19) + "/19)", title(activity));
    }

    /** Step 4: the word `left` is marked never-see (the first time with its dialog), any other known. */
    private static void knowOrNeverSee(LearnActivity activity, String left) {
        if (word(activity).equals(left)) {
            // Only left is marked never-see, and it then leaves the batch, so its dialog comes up
            // once.
            tap(activity, R.id.iv_never_see);
            click(R.id.dialog_positive_button);
        } else {
            tap(activity, R.id.tv_word_know);
        }
    }

    /** Due words: step 7 (2 days idle), then the parked step 6 words; details fetched by id. */
    @Test
    public void reviews() throws Exception {
        login(1, 1);
        stored(api().getWordsByIds("1001").execute().body().getData().get(0));
        // Writes rows for 1001 and 1003, answered three days ago with score 0.9, and for 1002 and
        // 1008, answered two days ago with 0.6. Only 1001 was put in the words table first.
        learned(1001, 1, 1, 0.9f, 3);
        learned(1003, 3, 1, 0.9f, 3);
        learned(1002, 2, 1, 0.6f, 2);
        learned(1008, 8, 1, 0.6f, 2);
        LearnActivity activity = start();
        assertTrue(step(activity) instanceof LearnStep4Fragment);
        // The four due rows give 复习(1/4), and the first part asks by choice.
        assertEquals("复习(1/4)", title(activity));
        assertEquals("abandon", word(activity));
        // the wrong options are drawn from the words table (two are parked step 6 words): red, the
        // second tap opens the option's word
        for (View other : options(activity)) {
            String name = ((Word.ChooseItem) other.getTag()).getName();
            if (!name.equals("abandon")) {
                tap(other);
                tap(other);
                assertEquals(activity.getResources().getColor(R.color.learn_word_wrong_choose), background(other));
                assertEquals(name, ((TextView) view(activity, R.id.move_layout).findViewById(R.id.tv_word)).getText().toString());
            }
        }
        chooseRight(activity);
        assertEquals("absorb", word(activity));
        chooseRight(activity);
        // abandon comes back after absorb because it was answered wrong the first time.
        assertEquals("abandon", word(activity));
        chooseRight(activity);
        // The right answer leaves the row of 1001 with score 1.0.
        assertTrue(row(1001).startsWith("1.0/"));

        // The two 0.6 rows follow as sentence cards, starting at 3/4.
        assertTrue(step(activity) instanceof LearnStep3Fragment);
        assertEquals("复习(3/4)", title(activity));
        while (!word(activity).equals("ability")) {
            tap(activity, R.id.tv_word_know);
            tap(activity, R.id.tv_word_next);
        }
        // The English sentence shows before know is tapped, and the Chinese one after it, together
        // with one item in rv_list.
        assertEquals("She has the ability to learn fast.", ((TextView) view(activity, R.id.tv_word_en_sentence)).getText().toString());
        tap(activity, R.id.tv_word_know);
        assertEquals("她有快速学习的能力。", ((TextView) view(activity, R.id.tv_word_ch_sentence)).getText().toString());
        assertEquals(1, ((RecyclerView) view(activity, R.id.rv_list)).getAdapter().getItemCount());
        // Taps next, then taps know unless the end dialog has already opened after that next.
        while (dialog(R.id.dialog_negative_button) == null) {
            tap(activity, R.id.tv_word_next);
            if (dialog(R.id.dialog_negative_button) == null) {
                tap(activity, R.id.tv_word_know);
            }
        }
        assertEquals("已经巩固了4单词，再来认识几个新词嘛？", dialogText(R.id.dialog_negative_button));
        // The reviewed 0.6 row of 1002 now has score 0.8.
        assertTrue(row(1002).startsWith("0.8/"));
        click(R.id.dialog_negative_button);
        // The negative button closes the learn screen.
        assertTrue(activity.isFinishing());
    }

    /** The batch goes into the learn table and up to the server; "继续学" starts the next batch. */
    @Test
    public void endOfBatch() throws Exception {
        login(1, 1);
        final LearnActivity activity = start();
        // Answers the whole batch until the dialog with a positive button opens.
        learnAll(activity);
        assertEquals("来来来，再战一组吧", dialogText(R.id.dialog_positive_button).trim());
        // The row of 1020 must reach score 0.5 with upload 1. waitFor polls because it may come
        // later.
        waitFor(() -> "0.5/1".equals(row(1020)));
        // The server's record for subject 1 at version 0 must hold all 20 words of the batch.
        assertEquals(20, api().getRecord(ApiRetrofit.BASE_URL + "word/record?catid=1&version=0").execute()
                .body().getData().getRecord().size());
        click(R.id.dialog_positive_button);
        // The next batch starts at 1/5 with bold as its first word.
        waitFor(() -> "认识新词(1/5)".equals(title(activity)));
        assertTrue(step(activity) instanceof LearnStep1Fragment);
        assertEquals("bold", word(activity));
    }

    /** Quitting mid-batch keeps the queue and the step; the next start goes on from there. */
    @Test
    public void quitAndResume() throws Exception {
        login(1, 1);
        LearnActivity activity = start();
        while (step(activity) instanceof LearnStep1Fragment) {
            tap(activity, R.id.tv_word_know);
        }
        // One right answer in stage 2 moves the queue on by one word.
        chooseRight(activity);
        String next = word(activity);
        // The toolbar's home item finishes the screen mid-batch.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        activity = start();
        assertTrue(step(activity) instanceof LearnStep2Fragment);
        // The new screen resumes in stage 2 at position 2 with the same word.
        assertEquals("巩固(2/20)", title(activity));
        assertEquals(next, word(activity));
    }

    /** The voice area fetches the word's audio once into the cache folder and plays it from there. */
    @Test
    public void playAudio() throws Exception {
        final List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        login(1, 1);
        LearnActivity activity = start();
        // The audio is cached as the word's name plus .wav in Constant.SD_VOICE.
        final File voice = new File(Constant.SD_VOICE, word(activity) + ".wav");
        tap(activity, R.id.ll_word_voice_layout);
        // The first tap needs waitFor, because the file is fetched before it plays.
        waitFor(() -> played.size() == 1);
        assertTrue(voice.length() > 200);
        assertEquals(DataSource.toDataSource(voice.getPath()), played.get(0));
        tap(activity, R.id.ll_word_voice_layout);
        // The second tap plays at once from the cached file, without any wait.
        assertEquals(2, played.size());
    }

    /** Never-see: a confirming dialog the first time only; the word scores 3 and leaves the queue. */
    @Test
    public void neverSee() throws Exception {
        login(1, 1);
        LearnActivity activity = start();
        String first = word(activity);
        tap(activity, R.id.iv_never_see);
        click(R.id.dialog_positive_button);
        assertEquals("认识新词(2/20)", title(activity));
        assertFalse(first.equals(word(activity)));
        tap(activity, R.id.iv_never_see);
        // The second never-see shows no dialog and moves straight on to 3/20.
        assertNull(dialog(R.id.dialog_positive_button));
        assertEquals("认识新词(3/20)", title(activity));
        while (step(activity) instanceof LearnStep1Fragment) {
            tap(activity, R.id.tv_word_know);
        }
        // Two words left the batch, so stage 2 counts 18.
        assertEquals("巩固(1/18)", title(activity));
        // never-see on the word just answered, while its green shows: the next word stays queued
        Set<String> seen = new HashSet<>();
        seen.add(word(activity));
        tap(option(activity, true));
        tap(activity, R.id.iv_never_see);
        while (dialog(R.id.dialog_positive_button) == null) {
            seen.add(word(activity));
            chooseRight(activity);
        }
        // All 18 words came up, so the never-see during the green skipped none.
        assertEquals(18, seen.size());
        // The row of 1001 must hold score 3.
        assertTrue(row(1001).startsWith("3.0/"));
    }

    /** The toolbar's right button, then the detail panel's icon: a text about the word goes to the server. */
    @Test
    public void reportMistake() throws Exception {
        login(1, 1);
        LearnActivity activity = start();
        // The toolbar's right button opens the feedback dialog for the shown word.
        shadowOf(activity).clickMenuItem(R.id.action_right);
        send("音标有误");
        tap(activity, R.id.tv_word_unknown);
        // The iv_feedback icon, in the detail panel that unknown reveals, opens the same dialog.
        tap(activity, R.id.iv_feedback);
        send("释义有误");
    }

    private static void send(String text) throws Exception {
        // Clears earlier toasts so that only this send's toast can satisfy the wait.
        ShadowToast.reset();
        ((EditText) dialog(R.id.dialog_negative_button).findViewById(R.id.dialog_message)).setText(text);
        // The dialog's negative button sends the text. Success is the toast whose ToastText view
        // reads 反馈成功.
        click(R.id.dialog_negative_button);
        waitFor(() -> ShadowToast.getLatestToast() != null && "反馈成功".equals(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.ToastText)).getText().toString()));
    }

    private static int background(View v) {
        // Only a ColorDrawable background can be read here. Any other drawable throws
        // ClassCastException.
        return ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
    }
}
