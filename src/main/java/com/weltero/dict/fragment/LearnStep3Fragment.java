/*
 * Drives the third learning step: a word is shown with its first metaphor sentence highlighted,
 * and the learner rates it as unknown, blurred or known. A rating saves progress with a weight of
 * 0.1, 0.2 or 0.3, refreshes the score bar and switches to the detail state (Chinese sentence,
 * explanation list, Next button). nextWord calls showNext and restores the question state.
 * refreshWord fills the views and reuses one explanation adapter across words. wordNeverSee may go
 * through the activity's dialog before neverSee records a weight of 3.0 and advances.
 */
package com.weltero.dict.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.adapter.WordExplainItemAdapter;
import com.weltero.dict.model.Explain;
import com.weltero.dict.model.Word;
import com.weltero.dict.widgets.HighLightTextView;
import com.weltero.dict.widgets.LearnScoreProgressBar;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class LearnStep3Fragment extends BaseLearnFragment {
    @Bind(R.id.tv_word_en_sentence)
    HighLightTextView mEnSentenceView;
    @Bind(R.id.tv_word_ch_sentence)
    TextView mChSentenceView;
    @Bind(R.id.rv_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.rl_word_layout)
    View mWordRelativeLayout;
    @Bind(R.id.tv_word_large)
    TextView mWordBigView;
    @Bind(R.id.tv_word_next)
    TextView mNextView;
    @Bind(R.id.pg_score)
    LearnScoreProgressBar mScoreBar;
    private WordExplainItemAdapter mAdapter;
    private Random mRandom;


    @OnClick(R.id.tv_word_next)
    public void nextWord() {
        // showNext runs first, then the visibility changes put the layout back into the question
        // state (word shown, explanation and Next hidden), the reverse of showWordDetail.
        showNext();
        mNextView.setVisibility(View.GONE);
        mChSentenceView.setVisibility(View.GONE);
        mWordRelativeLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_word_unknown)
    public void wordUnknown() {
        // With no current word the tap does nothing, so no progress is saved and the layout does
        // not change.
        if (mWord != null) {
            saveProgress(mWord.getWord_id(), 0.1F);
            // The bar reads the score back from mWord after saveProgress, so it shows whatever
            // score the word holds after saving.
            mScoreBar.setProgress(mWord.getScore());
            // Sound plays for the unknown and blurred ratings but not for known.
            playSound(mWord.getAudio());
            showWordDetail();
        }
    }

    @OnClick(R.id.tv_word_know)
    public void wordKnow() {
        if (mWord != null) {
            saveProgress(mWord.getWord_id(), 0.3F);
            mScoreBar.setProgress(mWord.getScore());
            showWordDetail();
        }
    }

    @OnClick(R.id.tv_word_blur)
    public void wordBlur() {
        if (mWord != null) {
            saveProgress(mWord.getWord_id(), 0.2F);
            mScoreBar.setProgress(mWord.getScore());
            playSound(mWord.getAudio());
            showWordDetail();
        }
    }

    @OnClick(R.id.iv_never_see)
    public void wordNeverSee() {
        if (mContext instanceof LearnActivity) {
            LearnActivity activity = (LearnActivity) mContext;
            // Only when showNeverSeeDialog returns false does the fragment record the choice
            // itself; a context that is not a LearnActivity ignores the tap entirely.
            if (!activity.showNeverSeeDialog()) {
                neverSee();
            }
        }
    }

    @Override
    public void neverSee() {
        if (mWord != null)
        {
            // Weight 3.0 is far above the 0.1 to 0.3 of the rating buttons; nextWord then moves on
            // without showing the details.
            saveProgress(mWord.getWord_id(), 3.0F);
            nextWord();
        }
    }

    public void showWordDetail() {
        mNextView.setVisibility(View.VISIBLE);
        mWordRelativeLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mChSentenceView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        mRandom = new Random();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_learn_step_3_layout;
    }

    @Override
    public void refreshWord(Word word) {
        super.refreshWord(word);
        // A null word leaves the screen as it is.
        if (word == null)
        {
            return;
        }
        mScoreBar.setVisibility(View.VISIBLE);
        mScoreBar.setProgress(word.getScore());

        // Takes the first metaphor entry, so the list must be non-empty or get(0) throws; step 4
        // takes index 1 of the same list.
        Word.MetaphorBean bean = word.getMetaphor().get(0);
        mEnSentenceView.setHighlightText(bean.getEn_metaphor(), mWord.getName());
        mChSentenceView.setText(bean.getCh_metaphor());
        mWordBigView.setText(word.getName());
        // Stays null when the fragment is hosted outside LearnActivity, and that null is what the
        // adapter receives.
        CopyOnWriteArrayList<Explain> list = null;
        if (mContext instanceof  LearnActivity) {
            LearnActivity activity = (LearnActivity) mContext;
            // Passes 0 here, where step 4 passes 1.
            list = activity.getPresenter().getExplainList(word, 0);
        }

        // The layout manager and adapter are created once, on the first word; later words replace
        // the adapter's data and notify, keeping the same adapter on the RecyclerView.
        if (mAdapter == null)
        {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            mRecyclerView.setLayoutManager(layoutManager);
            mAdapter = new WordExplainItemAdapter(mContext, list);
            mRecyclerView.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.setData(list);
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
