/*
 * Reads the current user's words of one level from the words provider, split into four tabs by
 * that user's learn scores in the same cat, and hands them to the view. getWordCharacter builds
 * the first-letter index with a count for each letter, and getWordsByCharacter then pages through
 * the words under one letter. Both methods read the cat and uid from UserManager's current user on
 * every call. Both pick their tab through TYPE_FILTERS with a type from 1 to 4.
 */
package com.weltero.dict.presenter;

import android.database.Cursor;

import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.callback.IWordListView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Character;
import com.weltero.dict.model.Word;
import com.weltero.dict.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of one level in one tab of the word list, from the local words table. The tab is
 * chosen by the learn score: 1 to learn (no score), 2 learning (below 1), 3 mastered (1 up to 3),
 * 4 never show (3).
 */
public class WordListPresenter extends BasePresenter<IWordListView<List<Word>>> {
    // 每个tab的筛选条件，参数为 cat_id, user_id
    private static final String[] TYPE_FILTERS = new String[]{
            "word_id NOT IN (SELECT word_id FROM learn WHERE cat_id=? AND user_id=? AND score>0)",
            "word_id IN (SELECT word_id FROM learn WHERE cat_id=? AND user_id=? AND score>0 AND score<1)",
            "word_id IN (SELECT word_id FROM learn WHERE cat_id=? AND user_id=? AND score>=1 AND score<3)",
            "word_id IN (SELECT word_id FROM learn WHERE cat_id=? AND user_id=? AND score>=3)"};

    public WordListPresenter(IWordListView<List<Word>> view) {
        super(view);
    }

    /**
     * 首字母列表，每个字母带上该tab的单词数
     */
    public void getWordCharacter(int type, int level) {
        String cat = String.valueOf(UserManager.getInstance().getUser().getCatid());
        String uid = UserManager.getInstance().getUser().getUid();
        List<Character> list = new ArrayList<>();
        // Lowercasing the first character merges cases, so names Apple, ant and bee in the tab
        // give the rows (a, 2) and (b, 1). The GROUP BY is appended to the selection text. The
        // arguments follow placeholder order: cat and level first, then the filter's cat and uid.
        // A type outside 1 to 4 throws from the array index.
        Cursor cursor = mView.getContext().getContentResolver().query(ProviderContract.Words.CONTENT_URI,
                new String[]{"lower(substr(name,1,1)) AS first_word", "count(*)"},
                "cat_id=? AND level=? AND " + TYPE_FILTERS[type - 1] + " GROUP BY first_word",
                new String[]{cat, String.valueOf(level), cat, uid},
                "first_word ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Character character = new Character();
                character.setFirstWord(cursor.getString(0));
                character.setNumber(cursor.getInt(1));
                list.add(character);
            }
            cursor.close();
        }
        // An empty result, including a null cursor, goes to onRequestNoData and not to
        // refreshCharacter.
        if (list.size() > 0) {
            mView.refreshCharacter(list);
        } else {
            mView.onRequestNoData("没有数据");
        }
    }

    /**
     * 按首字母分页取单词，页码从1开始
     */
    public void getWordsByCharacter(int type, int level, int pageSize, int pageNo, String character) {
        String cat = String.valueOf(UserManager.getInstance().getUser().getCatid());
        String uid = UserManager.getInstance().getUser().getUid();
        List<Word> words = new ArrayList<>();
        // Placeholders bind in SQL text order: uid for the score subquery in the projection, then
        // cat, level, the letter, and the filter's cat and uid, then LIMIT and OFFSET in the sort
        // clause. With pageSize 20 and pageNo 3 the offset is 40, which gives rows 41 to 60. The
        // letter must be lowercase to match. score is null for a word with no learn row.
        Cursor cursor = mView.getContext().getContentResolver().query(ProviderContract.Words.CONTENT_URI,
                new String[]{"*", "(SELECT score FROM learn B WHERE B.word_id=words.word_id"
                        + " AND B.cat_id=words.cat_id AND B.user_id=?) AS score"},
                "cat_id=? AND level=? AND lower(substr(name,1,1))=? AND " + TYPE_FILTERS[type - 1],
                new String[]{uid, cat, String.valueOf(level), character, cat, uid,
                        String.valueOf(pageSize), String.valueOf((pageNo - 1) * pageSize)},
                "display_order ASC LIMIT ? OFFSET ?");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                words.add(WordDetailPresenter.toWord(cursor));
            }
            cursor.close();
        }
        // This is called even with an empty list, so a page past the end reaches the view as an
        // empty list.
        mView.onRequestSuccess(words);
    }
}
