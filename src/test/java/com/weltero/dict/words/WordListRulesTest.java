/*
 * Drives WordListPresenter directly, with the test itself as its view. Every callback writes one
 * string into mResult, and each assertion reads it right after the presenter call, so results must
 * arrive before the call returns. The first two tests store a user and words of book 3, then check
 * which words each tab takes, the letter counts and paging. The last test reads the word-list
 * provider through a joined query.
 */
package com.weltero.dict.words;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.weltero.dict.TestServer;
import com.weltero.dict.callback.IWordListView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Character;
import com.weltero.dict.model.User;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.WordListPresenter;
import com.weltero.dict.provider.ProviderContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules the word list rests on: each tab's words by learn score, the letter counts, the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WordListRulesTest implements IWordListView<List<Word>> {
    /**
     * Built but not created; it only supplies a Context and its content resolver.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).get();
    /**
     * Holds only the latest callback's result; each presenter call overwrites it.
     */
    private String mResult;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** No score or 0 to learn, below 1 learning, 1 up to 3 mastered, 3 never show; of this user, book and level only. */
    @Test
    public void tabsByScoreAndLetterCounts() {
        User user = new User();
        user.setUid("7");
        user.setCatid(3);
        UserManager.saveUserData(user);
        Words.word(1, 3, 1, 1, "apple");
        Words.word(2, 3, 1, 2, "Ant");
        Words.word(3, 3, 1, 3, "axe");
        Words.word(4, 3, 1, 4, "bee");
        Words.word(5, 3, 1, 5, "cat");
        Words.word(6, 3, 1, 6, "crow");
        Words.word(7, 3, 2, 1, "dog");        // another level
        Words.word(8, 4, 1, 1, "egg");        // another book
        // Outcome for user 7: apple (no score), Ant (0) and crow (scored only for user 8) are to
        // learn; axe (0.5) is learning; bee (1) is mastered; cat (3) is never shown; dog and egg
        // are excluded by level and book.
        Words.score("7", 2, 3, 0f);
        Words.score("7", 3, 3, 0.5f);
        Words.score("7", 4, 3, 1f);
        Words.score("7", 5, 3, 3f);
        Words.score("8", 6, 3, 3f);           // another user's score
        WordListPresenter presenter = new WordListPresenter(this);
        // Letters are grouped regardless of case, so apple and Ant make a-2, and crow makes c-1.
        String[] expected = {"[a-2, c-1]", "[a-1]", "[b-1]", "[c-1]"};
        for (int type = 1; type <= 4; type++) {
            presenter.getWordCharacter(type, 1);
            assertEquals(expected[type - 1], mResult);
        }
        // Level 2 holds only dog, which has no score, so the learning tab is empty and
        // onRequestNoData is called.
        presenter.getWordCharacter(2, 2);
        assertEquals("no:没有数据", mResult);
        // Arguments as used here: tab, level, page size, page and first letter.
        presenter.getWordsByCharacter(1, 1, 20, 1, "a");
        // A word with no score reads 0.0 like a score of 0, and the words come in display order.
        assertEquals("[apple 0.0, Ant 0.0]", mResult);
        presenter.getWordsByCharacter(4, 1, 20, 1, "c");
        assertEquals("[cat 3.0]", mResult);
    }

    /** Pages of 20 in display order; a page past the end is empty. */
    @Test
    public void pages() {
        User user = new User();
        user.setUid("7");
        user.setCatid(3);
        UserManager.saveUserData(user);
        // Inserted from 45 down to 1, so the pages prove sorting by display_order rather than by
        // insertion order.
        for (int i = 45; i >= 1; i--) {
            Words.word(100 + i, 3, 1, i, "w" + i);
        }
        WordListPresenter presenter = new WordListPresenter(this);
        presenter.getWordsByCharacter(1, 1, 20, 2, "w");
        assertEquals(20, mResult.split(",").length);
        assertEquals("[w21 0.0", mResult.split(",")[0]);
        presenter.getWordsByCharacter(1, 1, 20, 3, "w");
        // Page 3 of 45 words holds the remaining five.
        assertEquals("[w41 0.0, w42 0.0, w43 0.0, w44 0.0, w45 0.0]", mResult);
        presenter.getWordsByCharacter(1, 1, 20, 4, "w");
        assertEquals("[]", mResult);
    }

    /** A stored word list read with a column list gives that list's words. */
    @Test
    public void storedListByColumns() {
        ContentValues[] page = new ContentValues[2];
        for (int i = 0; i < 2; i++) {
            page[i] = new ContentValues();
            page[i].put("word_id", 201 + i);
            page[i].put("cat_id", 3);
            page[i].put("type", "2");
            page[i].put("name", i == 0 ? "fig" : "gum");
        }
        // The projection and selection use the A. and B. aliases of the provider's joined query,
        // and type is stored and matched as text.
        page[0].put("first_page", true);
        mActivity.getContentResolver().bulkInsert(ProviderContract.WordList.CONTENT_URI, page);
        Cursor c = mActivity.getContentResolver().query(ProviderContract.WordList.CONTENT_URI,
                new String[]{"A.name"}, "B.type=?", new String[]{"2"}, "A.name");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("fig", c.getString(0));
        c.close();
    }

    @Override
    public void refreshCharacter(List<Character> list) {
        List<String> letters = new ArrayList<>();
        for (Character c : list) {
            letters.add(c.getFirstWord() + "-" + c.getNumber());
        }
        mResult = letters.toString();
    }

    @Override
    public void onRequestSuccess(List<Word> words) {
        List<String> names = new ArrayList<>();
        for (Word w : words) {
            // getScore is a float, so a word with no score is written as 0.0.
            names.add(w.getName() + " " + w.getScore());
        }
        mResult = names.toString();
    }

    @Override
    public void onRequestError(String msg) {
        mResult = "error:" + msg;
    }

    @Override
    public void onRequestNoData(String msg) {
        mResult = "no:" + msg;
    }

    @Override
    public Activity getContext() {
        return mActivity;
    }
}
