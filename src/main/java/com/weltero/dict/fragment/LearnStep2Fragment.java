/*
 * Second learning step: a four-way choice of explanations for the shown word. refreshWord fills
 * the options from the word's choose items, keeping each item as its view's tag, and resets all
 * state. choose compares the tapped item's word id with the current word's. A right answer saves
 * progress, paints green and calls showNext through mHandler after 500 ms. A wrong answer paints
 * red and reveals the option's own word, and a second tap on that option opens the
 * WordDetailFragment for it.
 */
package com.weltero.dict.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.common.Constant;
import com.weltero.dict.model.Word;
import com.weltero.dict.widgets.LearnScoreProgressBar;

import java.util.List;

public class LearnStep2Fragment extends BaseLearnFragment{

    @Bind(R.id.tv_word)
    TextView mWordView;

    @Bind(R.id.pg_score)
    LearnScoreProgressBar mScoreBar;

    @Bind(R.id.tv_word_voice)
    TextView mWordVoiceView;

    @Bind(R.id.tv_learn_ch_explain_1)
    TextView mItem1View;

    @Bind(R.id.tv_learn_ch_explain_2)
    TextView mItem2View;

    @Bind(R.id.tv_learn_ch_explain_3)
    TextView mItem3View;

    @Bind(R.id.tv_learn_ch_explain_4)
    TextView mItem4View;

    @BindColor(R.color.learn_word_right_choose)
    int mGreenColor;

    @BindColor(R.color.white)
    int mWhiteColor;

    @BindColor(R.color.learn_word_wrong_choose)
    int mRedColor;

    /**
     * Options 1 to 4 in fixed order; refreshWord pairs index i with choose item i.
     */
    private TextView[] mChooseItemViews;

    /**
     * Any wrong tap on the current word sets this, which cuts a later right answer's save from
     * 0.2f to 0.05f.
     */
    private boolean mHasFault;

    /**
     * Set on a right answer and cleared only by refreshWord, so taps are ignored from then until
     * the next word is shown.
     */
    private boolean mHasLearned;

    WordDetailFragment mFragment;

    /**
     * Any message advances to the next word, whatever its what value.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNext();
        }
    };

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);

        // Copies the references of the four bound option views, so this must run after those
        // fields are assigned.
        mChooseItemViews = new TextView[4];
        mChooseItemViews[0] = mItem1View;
        mChooseItemViews[1] = mItem2View;
        mChooseItemViews[2] = mItem3View;
        mChooseItemViews[3] = mItem4View;

        mFragment = WordDetailFragment.newInstance(true);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_slide_container, mFragment).commit();

    }

    @OnClick(R.id.ll_word_voice_layout)
    public void playMusic(){
        if (mWord != null) {
            playSound(mWord.getAudio());
        }
    }

    @OnClick({R.id.tv_learn_ch_explain_1, R.id.tv_learn_ch_explain_2, R.id.tv_learn_ch_explain_3, R.id.tv_learn_ch_explain_4})
    public void choose(View view){
        if (mWord == null || mHasLearned){ //进度条等待时，屏蔽
            return;
        }
        // The tag is the ChooseItem set by refreshWord. The loop repaints every option, so only
        // the tapped one stays coloured and selected.
        Word.ChooseItem item = (Word.ChooseItem) view.getTag();
        for (TextView chooseItemView : mChooseItemViews) {
            if (view == chooseItemView){
                if (item.getWord_id() == mWord.getWord_id()){
                    saveProgress(mWord.getWord_id(), mHasFault ? 0.05f : 0.2f);
                    mScoreBar.setProgress(mWord.getScore());
                    chooseItemView.setBackgroundColor(mGreenColor);
                    mHasLearned = true;
                    mHandler.sendEmptyMessageDelayed(1,500); //Android的消息机制 延时500下一个单词
                }else{
                    mHasFault = true;
                    // The item's flag marks an earlier tap on this option for the current word.
                    // The first wrong tap only reveals the option's text; the second loads its
                    // word into the detail panel.
                    if (item.isSelected()){
                        if (mContext instanceof LearnActivity){
                            Word word = ((LearnActivity) mContext).getWordById(item.getWord_id());
                            if (word != null) { // the fallback option belongs to no word
                                mFragment.setWord(word);
                                mFragment.open();
                            }
                        }
                    }
                    chooseItemView.setBackgroundColor(mRedColor);
                    // Appends the option's own word, so the user sees which word that meaning
                    // belongs to.
                    chooseItemView.setText(item.getExplain() + " " + item.getName());
                    item.setSelected(true);
                }
            }else{
                chooseItemView.setBackgroundColor(mWhiteColor);
            }
            chooseItemView.setSelected(view == chooseItemView);
        }
    }

    @OnClick(R.id.iv_never_see)
    public void wordNeverSee(){
        if (mContext instanceof LearnActivity) {
            if (!((LearnActivity) mContext).showNeverSeeDialog()){
                neverSee();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_learn_step_2_layout;
    }

    @Override
    public void refreshWord(Word word) {
        super.refreshWord(word);
        mHasLearned = false;
        mHasFault = false;
        mWordView.setText(word.getName());
        if (word != null) {
            mScoreBar.setVisibility(View.VISIBLE);
            mScoreBar.setProgress(word.getScore());
        }
        mWordVoiceView.setText(word.getSoundmark());
        // The word must have at least four choose items. With Constant.TRACE set, each option also
        // shows the item's name before its explanation.
        List<Word.ChooseItem> chooseItems = word.getChooseItems();
        for (int i=0; i<mChooseItemViews.length; i++){
            if (Constant.TRACE)
                mChooseItemViews[i].setText(chooseItems.get(i).getName() + chooseItems.get(i).getExplain());
            else
                mChooseItemViews[i].setText(chooseItems.get(i).getExplain());
            mChooseItemViews[i].setTag(chooseItems.get(i));
            mChooseItemViews[i].setBackgroundColor(mWhiteColor);
            mChooseItemViews[i].setSelected(false);
            // Clearing each item's flag restarts the two-tap rule in choose for the new word.
            chooseItems.get(i).setSelected(false);
        }
        mFragment.setWord(word);
    }
}
