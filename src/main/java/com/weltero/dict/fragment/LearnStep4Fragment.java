/*
 * Runs the fourth learning step as a four-choice quiz: refreshWord shows the second metaphor
 * sentence and fills the four answer views from the word's choose items, tagging each view with
 * its item. choose compares the tapped item's word id with the current word. A right answer saves
 * progress, weighted by whether a wrong tap came first, colors the view green and, through
 * mHandler half a second later, switches to the detail state. A wrong answer turns red and shows
 * the word it belongs to. A child WordDetailFragment attached in setupViews follows the current
 * word and opens on a repeated wrong tap.
 */
package com.weltero.dict.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.adapter.WordExplainItemAdapter;
import com.weltero.dict.common.Constant;
import com.weltero.dict.model.Explain;
import com.weltero.dict.model.Word;
import com.weltero.dict.widgets.HighLightTextView;
import com.weltero.dict.widgets.LearnScoreProgressBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LearnStep4Fragment extends BaseLearnFragment {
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
    @Bind(R.id.tv_learn_ch_explain_1)
     TextView mItem1View;
    @Bind(R.id.tv_learn_ch_explain_2)
    TextView mItem2View;
    @Bind(R.id.tv_learn_ch_explain_3)
    TextView mItem3View;
    @Bind(R.id.tv_learn_ch_explain_4)
    TextView mItem4View;
    @Bind(R.id.ll_choose_layout)
    View mChooseLayout;
    @Bind(R.id.pg_score)
    LearnScoreProgressBar mScoreBar;
    @BindColor(R.color.white)
    int mWhiteColor;
    @BindColor(R.color.learn_word_right_choose)
    int mGreenColor;
    @BindColor(R.color.learn_word_wrong_choose)
    int mRedColor;
    private WordExplainItemAdapter mAdapter;
    /**
     * Set after a right answer, and from then on choose ignores taps until refreshWord clears it.
     */
    private boolean mHasLearned;
    /**
     * Set by any wrong tap on the current word; it lowers the reward for the eventual right answer
     * from 0.2 to 0.05.
     */
    private boolean mHasFault;
    private TextView[] mChooseItemViews;
    /**
     * Any message shows the details, because the what value 1 sent by choose is never checked; the
     * no-argument Handler uses the looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showWordDetail();
        }
    };
    /**
     * Child detail pane created in setupViews, so refreshWord and choose rely on setupViews having
     * run first.
     */
    WordDetailFragment mFragment;
    @OnClick(R.id.tv_word_next)
    public void nextWord(){
        showNext();
        mNextView.setVisibility(View.GONE);
        mChSentenceView.setVisibility(View.GONE);
        mWordRelativeLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        // Unlike step 3, the choice row must also be shown again, since showWordDetail hides it.
        mChooseLayout.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.tv_learn_ch_explain_1, R.id.tv_learn_ch_explain_2, R.id.tv_learn_ch_explain_3, R.id.tv_learn_ch_explain_4})
    public void choose(View view) {
        // Returns early once answered, so a late tap cannot save progress twice or recolor the
        // views.
        if (mWord == null || mHasLearned)
            return;
        // The tag is the ChooseItem that refreshWord stored on this view.
        Word.ChooseItem item = (Word.ChooseItem) view.getTag();
        // Walks all four views: the tapped one is judged, every other one goes back to white, and
        // only the tapped one ends selected. Example: a wrong tap on option two after a wrong tap
        // on option one turns option one white and option two red.
        for (TextView textView: mChooseItemViews){
            if (view == textView)
            {
                if (item.getWord_id() == mWord.getWord_id()) {
                    // Example: right on the first try saves 0.2; after one or more wrong taps it
                    // saves only 0.05.
                    saveProgress(mWord.getWord_id(), mHasFault ? 0.05F : 0.2F);
                    mScoreBar.setProgress(mWord.getScore());
                    textView.setBackgroundColor(mGreenColor);
                    mHasLearned = true;
                    // The 500 ms delay lets the green highlight show before showWordDetail hides
                    // the choice row.
                    mHandler.sendEmptyMessageDelayed(1 , 500);
                } else {
                    mHasFault = true;
                    // A second tap on the same wrong answer opens that word's details
                    if (item.isSelected()) {
                        if (mContext instanceof LearnActivity) {
                            LearnActivity activity = (LearnActivity) mContext;
                            // Looks up the word the wrong option belongs to, in the batch or the
                            // words table. The fallback option belongs to no word: no detail.
                            Word word = activity.getWordById(item.getWord_id());
                            if (word != null) {
                                mFragment.setWord(word);
                                mFragment.open();
                            }
                        }
                    }
                    textView.setBackgroundColor(mRedColor);
                    // Adds the option's word name after its explanation. Repeated taps set the
                    // same text, since the text is built from the item rather than from the
                    // current label.
                    textView.setText(item.getExplain() + " " + item.getName());
                    // Marks the item so that the next tap on it takes the detail branch above;
                    // refreshWord clears this flag for every item.
                    item.setSelected(true);
                }
            }
            else
                textView.setBackgroundColor(mWhiteColor);
            // The view's selected state follows only the last tap, while the item flag set above
            // stays on when other options are tapped.
            textView.setSelected(view == textView);
        }
    }

    @OnClick(R.id.iv_never_see)
    public void wordNeverSee() {
        if (mContext instanceof LearnActivity) {
            LearnActivity activity = (LearnActivity) mContext;
            if (!activity.showNeverSeeDialog()) {
                neverSee();
            }
        }
    }

    public void showWordDetail() {
        mNextView.setVisibility(View.VISIBLE);
        mWordRelativeLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mChSentenceView.setVisibility(View.VISIBLE);
        mChooseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        // This fixed order matches items.get(i) in refreshWord, so view 0 always shows the first
        // choose item.
        mChooseItemViews = new TextView[4];
        mChooseItemViews[0] = mItem1View;
        mChooseItemViews[1] = mItem2View;
        mChooseItemViews[2] = mItem3View;
        mChooseItemViews[3] = mItem4View;
        // The child goes into fragment_slide_container; commit is asynchronous, so mFragment
        // exists at once but may not be attached yet when refreshWord first calls setWord.
        mFragment = WordDetailFragment.newInstance(true);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_slide_container, mFragment).commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_learn_step_4_layout;
    }

    @Override
    public void refreshWord(Word word) {
        super.refreshWord(word);
        // The flags are reset before the null check, so even a null word clears the answered
        // state.
        mHasLearned = false;
        mHasFault = false;
        // A null word leaves the screen as it is.
        if(word == null)
        {
            return;
        }
        mScoreBar.setVisibility(View.VISIBLE);
        mScoreBar.setProgress(word.getScore());
        // Second metaphor entry, so the word needs at least two or get(1) throws.
        Word.MetaphorBean bean = word.getMetaphor().get(1);
        mEnSentenceView.setHighlightText(bean.getEn_metaphor(), mWord.getName());
        mChSentenceView.setText(bean.getCh_metaphor());
        mWordBigView.setText(word.getName());
        List<Word.ChooseItem> items = word.getChooseItems();
        // Expects at least four choose items; with fewer, items.get(i) throws.
        for (int i = 0; i < mChooseItemViews.length; i++)
        {
            // With Constant.TRACE the word name is shown beside each explanation, and the right
            // option shows the current word's name.
            if (Constant.TRACE)
                mChooseItemViews[i].setText(items.get(i).getName() + items.get(i).getExplain());
            else
                mChooseItemViews[i].setText(items.get(i).getExplain());
            mChooseItemViews[i].setTag(items.get(i));
            mChooseItemViews[i].setBackgroundColor(mWhiteColor);
            mChooseItemViews[i].setSelected(false);
            // Clears the item flags so that the first wrong tap of this round only marks the
            // option and does not open the details.
            items.get(i).setSelected(false);
        }

        CopyOnWriteArrayList<Explain> list = null;
        if (mContext instanceof  LearnActivity) {
            LearnActivity activity = (LearnActivity) mContext;
            list = activity.getPresenter().getExplainList(word, 1);
        }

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
        // Points the detail pane back at the current word, since a repeated wrong tap in choose
        // may have set it to another word.
        mFragment.setWord(word);
    }
}
