/*
 * Checks the learn rules through LearnPresenter, against the in-process test server started once
 * for the class. Each test first signs in through the statically imported Learn helpers. It then
 * seeds stored state through Settings or UserManager, builds a LearnActivity with Robolectric and
 * reads results back from its presenter. That state is static and shared, so each step of setup
 * has to come before the activity or presenter that reads it is created.
 */
package com.weltero.dict.learn;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.TestWord;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.LearnPresenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import static com.weltero.dict.learn.Learn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the learn jobs rest on: the score limits per step and the requeueing, the placement
 * thresholds, the choice of the step at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnRulesTest {

    @BeforeClass
    public static void server() {
        // Started once, before any test; login, api and learned all talk to this server.
        TestServer.start();
    }

    /** Scores add up to 3 at most and stop at the step's limit; a word below it goes 6 back. */
    @Test
    public void scoreLimitsAndRequeue() throws Exception {
        login(1, 1);
        // step, old score, answer -> new score, requeued
        Object[][] cases = {
                {4, 0f, 0.1f, 0.1f, true}, {4, 0.2f, 0.3f, 0.3f, false}, {4, 0f, 3f, 3f, false},
                {5, 0.3f, 0.05f, 0.35f, true}, {5, 0.3f, 0.2f, 0.5f, false},
                {6, 0.6f, 0.1f, 0.7f, true}, {6, 0.6f, 0.3f, 0.8f, false},
                {7, 0.8f, 0.05f, 0.85f, true}, {7, 0.9f, 0.2f, 1.0f, false}, {7, 0.9f, 3f, 3f, false},
        };
        // Worked case {5, 0.3f, 0.05f, 0.35f, true}: 0.3 + 0.05 = 0.35 stays under step 5's limit
        // of 0.5, so word 1 goes back in after six words, giving 2..7, 1, 8, 9. In {6, 0.6f, 0.3f,
        // 0.8f, false}, 0.9 is held at 0.8. In {7, 0.9f, 3f, 3f, false}, the answer 3 ends at 3,
        // past step 7's limit.
        for (Object[] c : cases) {
            LearnPresenter presenter = at((Integer) c[0], 9, (Float) c[1]);
            presenter.saveProgress(1, (Float) c[2]);
            // Arrays.toString(c) names the failing row in the message.
            assertEquals(Arrays.toString(c), (Float) c[3], presenter.getWordFromMap(1).getScore(), 0.001f);
            assertEquals(Arrays.toString(c), (Boolean) c[4]
                    ? Arrays.asList(2, 3, 4, 5, 6, 7, 1, 8, 9) : Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9),
                    Settings.getLearnProgressList());
            // The first progress parameter is expected to be 0 after a requeue and 1 otherwise.
            assertEquals((Boolean) c[4] ? 0 : 1, presenter.getProgressParams()[0]);
        }
        // With only three words there are fewer than six to pass, so word 1 lands at the end: 2,
        // 3, 1.
        LearnPresenter presenter = at(4, 3, 0f);
        presenter.saveProgress(1, 0.2f);
        assertEquals(Arrays.asList(2, 3, 1), Settings.getLearnProgressList());
    }

    /** A learn screen resumed at the step with words 1..n (the first at score, the others 0). */
    private static LearnPresenter at(int step, int n, float score) {
        // LinkedHashMap keeps insertion order, so the map's order matches the queue 1..n.
        LinkedHashMap<Integer, Word> words = new LinkedHashMap<>();
        List<Integer> queue = new ArrayList<>();
        for (int id = 1; id <= n; id++) {
            Word w = new Word();
            w.setWord_id(id);
            w.setScore(id == 1 ? score : 0);
            words.put(id, w);
            queue.add(id);
        }
        // The progress is stored before the activity is built, because the activity's create reads
        // it to resume at this step.
        Settings.saveLearnProgress(words, null, queue, step);
        return Robolectric.buildActivity(LearnActivity.class).create().get().getPresenter();
    }

    /**
     * Stage 1: 2 misses at a level under the estimate lower it; stage 2: 3 misses in a level save
     * the level, fewer move the test up; stage 3 needs 6.
     */
    @Test
    public void placementThresholds() throws Exception {
        login(1, -1);
        List<List<Integer>> ids = new ArrayList<>();
        // Builds ids so that ids.get(level - 1).get(i) is the i-th word of that level in the
        // server's placement words.
        for (TestWord t : api().getTestWords(1).execute().body().getData()) {
            List<Integer> level = new ArrayList<>();
            for (Word w : t.getList()) {
                level.add(w.getWord_id());
            }
            ids.add(level);
        }
        LearnActivity activity = start();
        LearnPresenter presenter = activity.getPresenter();
        // Each row is {level, index in level, expected temp level}. Row 1: one miss at level 3
        // leaves 4. Row 2: a second miss at level 3 lowers it to 3. Rows 5 and 6 miss the same
        // level-1 word twice and it stays 3. Row 7 is a second distinct level-1 word, which lowers
        // it to 1.
        int[][] misses = {{3, 0, 4}, {3, 1, 3}, {4, 0, 3}, {4, 1, 3}, {1, 0, 3}, {1, 0, 3}, {1, 1, 1}};
        for (int[] m : misses) {
            // A save with 0.1 counts as a miss for the word.
            activity.save(ids.get(m[0] - 1).get(m[1]), 0.1f);
            assertEquals(m[2], presenter.getTempLevel());
        }

        // The placement is restarted in stage 2 at level 2 before a new activity is started.
        Settings.clearTempLearnProgress();
        Settings.setInt(App.getInstance(), "prefs_user_unknown_step", 2);
        Settings.setInt(App.getInstance(), "prefs_user_unknown_step_level", 2);
        activity = start();
        activity.save(ids.get(1).get(5), 0.1f);
        activity.save(ids.get(2).get(5), 0.1f);
        activity.save(ids.get(2).get(6), 0.1f);
        assertEquals(-1, UserManager.getLevel());
        // Answers "know" until the one-button dialog appears, which ends the stage-2 group.
        while (dialog(R.id.dialog_solo_button) == null) {
            tap(activity, R.id.tv_word_know);
        }
        // Three misses in level 3 are expected to give this message, which names level 3.
        assertEquals("你的水平大约在第3级，再测一组确认一下吧", dialogText(R.id.dialog_solo_button));
        click(R.id.dialog_solo_button);
        // Five misses in the fourth list (ids.get(3)) still leave no saved level; the sixth saves
        // level 3.
        for (int i = 15; i < 20; i++) {
            activity.save(ids.get(3).get(i), 0.1f);
        }
        assertEquals(-1, UserManager.getLevel());
        activity.save(ids.get(3).get(20), 0.1f);
        assertEquals(3, UserManager.getLevel());
    }

    /** A saved queue first, then placement without a level, then the due reviews 7, 6, 5, else 4. */
    @Test
    public void checkStep() throws Exception {
        login(1, 1);
        LearnActivity activity = Robolectric.buildActivity(LearnActivity.class).create().get();
        // Each row is {word id, score, third learned() argument, expected step}; id 0 adds no
        // record. Records pile up from row to row, so each expected step reflects every record
        // added so far.
        Object[][] rows = {{0, 0f, 0, 4}, {1002, 0.6f, 0, 4}, {1003, 0.4f, 0, 5}, {1004, 0.6f, 2, 6},
                {1005, 0.9f, 1, 6}, {1006, 0.9f, 3, 7}};
        for (Object[] r : rows) {
            if ((Integer) r[0] > 0) {
                learned((Integer) r[0], 1, 1, (Float) r[1], (Integer) r[2]);
            }
            // A new presenter per row, so each checkStep reads the stored records afresh.
            assertEquals(Arrays.toString(r), r[3], new LearnPresenter(activity).checkStep());
        }
        LearnPresenter presenter = new LearnPresenter(activity);
        presenter.checkStep();
        // After the last row, checkStep is also expected to leave a step-3 list on the presenter.
        assertTrue(presenter.hasLearnStep3List());

        UserManager.saveLevel(-1);
        // Without a level the placement step 1 is chosen.
        assertEquals(1, new LearnPresenter(activity).checkStep());
        Settings.setInt(activity, "prefs_user_unknown_step", 3);
        // A stored placement step replaces 1.
        assertEquals(3, new LearnPresenter(activity).checkStep());
        at(6, 2, 0.6f);
        // A saved queue at step 6 wins over the placement step stored just before.
        assertEquals(6, new LearnPresenter(activity).checkStep());
    }
}
