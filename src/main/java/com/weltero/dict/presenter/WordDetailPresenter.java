/*
 * getWord answers from the local words table when a row for the id has a classify value; otherwise
 * it asks the server once by id. It reports to the view through onRequestSuccess, onRequestNoData
 * or onRequestError. toWord maps one words-table row to a Word, parsing the classify, derive and
 * metaphor columns from JSON, and is package-visible so other classes in this package can reuse
 * it.
 */
package com.weltero.dict.presenter;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.Word;
import com.weltero.dict.provider.ProviderContract;

import java.util.List;

/**
 * One word's detail: from the local words table, or from the server when it is not stored.
 */
public class WordDetailPresenter extends BasePresenter<IBaseView<Word>> {
    /**
     * Shared by every toWord call; Gson instances are thread-safe, so one is enough.
     */
    private static final Gson GSON = new Gson();

    public WordDetailPresenter(IBaseView<Word> view) {
        super(view);
    }

    /**
     * 本地单词表中有完整的单词（带释义）就直接显示，没有再从服务器获取；强化词群只存了单词名和助记
     */
    public void getWord(int wordId) {
        // The id is bound as a string argument; if several rows match, only the first is used.
        Cursor cursor = mView.getContext().getContentResolver().query(ProviderContract.Words.CONTENT_URI,
                null,
                "word_id=? AND classify IS NOT NULL",
                new String[]{String.valueOf(wordId)},
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    mView.onRequestSuccess(toWord(cursor));
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // on the local path too.
                    return;
                }
            } finally {
                cursor.close();
            }
        }
        addSubscription(mApiService.getWordsByIds(String.valueOf(wordId)),
                new SubscriberCallBack<List<Word>>(mView.getContext()) {
                    @Override
                    protected void onSuccess(List<Word> result) {
                        // A null or empty result is reported as no data; only the first word is
                        // used.
                        if (result != null && result.size() > 0) {
                            mView.onRequestSuccess(result.get(0));
                        } else {
                            mView.onRequestNoData("没有数据");
                        }
                    }

                    @Override
                    protected void onFailure(ResultResponse result) {
                        mView.onRequestError(result.getMessage());
                    }
                });
    }

    /**
     * 把words表的一行转换为单词；有score列时带上学习分数
     */
    static Word toWord(Cursor cursor) {
        Word word = new Word();
        word.setWord_id(cursor.getInt(cursor.getColumnIndex("word_id")));
        word.setCatid(cursor.getInt(cursor.getColumnIndex("cat_id")));
        word.setBook_id(cursor.getInt(cursor.getColumnIndex("book_id")));
        word.setName(cursor.getString(cursor.getColumnIndex("name")));
        word.setSoundmark(cursor.getString(cursor.getColumnIndex("soundmark")));
        word.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
        word.setDisplayorder(cursor.getInt(cursor.getColumnIndex("display_order")));
        word.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        word.setMnemonics(cursor.getString(cursor.getColumnIndex("mnemonics")));
        // score is the only optional column. It is read only when the cursor has it, so cursors
        // without it still map and leave the Word's score unset.
        int scoreIndex = cursor.getColumnIndex("score");
        if (scoreIndex >= 0) {
            word.setScore(cursor.getFloat(scoreIndex));
        }
        // Gson returns null for a null JSON string, so a NULL column yields a null list rather
        // than an empty one.
        word.setClassX(GSON.<List<Word.ClassBean>>fromJson(cursor.getString(cursor.getColumnIndex("classify")),
                new TypeToken<List<Word.ClassBean>>() {
                }.getType()));
        word.setDerive(GSON.<List<Word.DeriveBean>>fromJson(cursor.getString(cursor.getColumnIndex("derive")),
                new TypeToken<List<Word.DeriveBean>>() {
                }.getType()));
        word.setMetaphor(GSON.<List<Word.MetaphorBean>>fromJson(cursor.getString(cursor.getColumnIndex("metaphor")),
                new TypeToken<List<Word.MetaphorBean>>() {
                }.getType()));
        return word;
    }
}
