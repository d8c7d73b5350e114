/*
 * Each forwarding call first checks that mContext is a LearnActivity and otherwise does nothing,
 * so a step fragment can sit in another host without a cast failure. The word is set from outside
 * through refreshWord.
 */
package com.weltero.dict.fragment;

import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.model.Word;
import com.weltero.dict.utils.MusicUtils;

/**
 * Base of the learn step fragments. Holds the current word and passes answers and "next" to the
 * hosting LearnActivity.
 */
public class BaseLearnFragment extends BaseFragment {

    protected Word mWord;

    public void refreshWord(Word word) {
        mWord = word;
    }

    protected void saveProgress(int wordId, float score) {
        if (mContext instanceof LearnActivity) {
            ((LearnActivity) mContext).save(wordId, score);
        }
    }

    protected void showNext() {
        if (mContext instanceof LearnActivity) {
            ((LearnActivity) mContext).showNextWord();
        }
    }

    protected void playSound(String audioUrl) {
        MusicUtils.getInstance().startOnLineMusic(audioUrl, mContext);
    }

    /**
     * 不再出现：分数记为3，直接下一个单词
     */
    public void neverSee() {
        // Until refreshWord has set a word, neverSee saves nothing and does not advance.
        if (mWord != null) {
            saveProgress(mWord.getWord_id(), 3f);
            showNext();
        }
    }
}
