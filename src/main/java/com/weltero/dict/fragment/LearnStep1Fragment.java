/*
 * First learning step for one word: refreshWord fills in the word, score bar, phonetic, mnemonic
 * and a per-class explanation, and the user rates the word. Know saves 0.3 and moves on. Blur
 * (0.2) and unknown (0.1) save, play the audio and switch to the detail state through
 * showWordDetail. From that state, Next runs nextWord, which restores the rating state and
 * advances. The child WordDetailFragment created in onCreate receives each word in refreshWord and
 * is closed by nextWord.
 */
package com.weltero.dict.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.model.Word;
import com.weltero.dict.widgets.LearnScoreProgressBar;

public class LearnStep1Fragment extends BaseLearnFragment{

    @Bind(R.id.tv_word)
    TextView mWordView;

    @Bind(R.id.pg_score)
    LearnScoreProgressBar mScoreBar;

    @Bind(R.id.tv_word_voice)
    TextView mWordVoiceView;

    @Bind(R.id.tv_word_help)
    TextView mWordHelpView;

    @Bind(R.id.tv_word_ch_explain)
    TextView mWordExplainView;

    @Bind(R.id.ll_word_explain_layout)
    View mExplainLayout;

    @Bind(R.id.ll_word_know_layout)
    LinearLayout mKnowLayout;

    @Bind(R.id.tv_word_next)
    TextView mNextView;

    @Bind(R.id.fragment_slide_container)
    View mWordDetailLayout;

    /**
     * Created in onCreate, so refreshWord and nextWord must not run before onCreate.
     */
    WordDetailFragment mFragment;

    @OnClick(R.id.ll_word_voice_layout)
    public void playMusic(){
        if (mWord != null) {
            playSound(mWord.getAudio());
        }
    }

    @OnClick(R.id.tv_word_unknown)
    public void wordUnknown(){
        if (mWord != null) {
            saveProgress(mWord.getWord_id(), 0.1f);
            // The score is read back after saveProgress, so the bar shows the word's score as it
            // stands after the save.
            mScoreBar.setProgress(mWord.getScore());
            playMusic();
            showWordDetail();
        }
    }

    @OnClick(R.id.tv_word_know)
    public void wordKnow(){
        if (mWord != null) {
            saveProgress(mWord.getWord_id(), 0.3f);
            mScoreBar.setProgress(mWord.getScore());
            showNext();
        }
    }

    /**
     * 显示模糊
     */
    @OnClick(R.id.tv_word_blur)
    public void wordBlur(){
        if (mWord != null) {
            saveProgress(mWord.getWord_id(), 0.2f);
            mScoreBar.setProgress(mWord.getScore());
            playMusic();
            showWordDetail();
        }
    }

    @OnClick(R.id.iv_never_see)
    public void wordNeverSee(){
        // Does nothing unless the host is LearnActivity. When showNeverSeeDialog returns false,
        // the word is marked at once through neverSee; when it returns true, nothing more happens
        // here.
        if (mContext instanceof LearnActivity) {
            if (!((LearnActivity) mContext).showNeverSeeDialog()){
                neverSee();
            }
        }
    }

    @Override
    public void neverSee(){
        if (mWord != null) {
            // Saves 3f, the largest value any handler here passes, then goes through nextWord so
            // the layout is reset too.
            saveProgress(mWord.getWord_id(), 3f);
            nextWord();
        }
    }

    @OnClick(R.id.tv_word_next)
    public void nextWord(){
        showNext();
        mKnowLayout.setVisibility(View.VISIBLE);
        mNextView.setVisibility(View.GONE);
        mWordDetailLayout.setVisibility(View.GONE);
        // INVISIBLE hides the explanation row but keeps its space in the layout, unlike the views
        // set to GONE.
        mExplainLayout.setVisibility(View.INVISIBLE);
        mFragment.close();
    }

    /**
     * The inverse of the states nextWord sets: the rating buttons go, and Next, the detail panel
     * and the explanation appear.
     */
    public void showWordDetail(){
        mKnowLayout.setVisibility(View.GONE);
        mNextView.setVisibility(View.VISIBLE);
        mWordDetailLayout.setVisibility(View.VISIBLE);
        mExplainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = WordDetailFragment.newInstance(false);

        getChildFragmentManager().beginTransaction().replace(R.id.fragment_slide_container, mFragment).commit();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_learn_step_1_layout;
    }

    @Override
    public void refreshWord(Word word) {
        super.refreshWord(word);
        // A null word leaves the screen as it is.
        if (word == null) {
            return;
        }
        mWordView.setText(word.getName());
        mScoreBar.setVisibility(View.VISIBLE);
        mScoreBar.setProgress(word.getScore());
        mWordVoiceView.setText(word.getSoundmark());
        mWordHelpView.setText(word.getMnemonics());

        mWordExplainView.setText("");
        try {
            // Any exception while building is swallowed and the text stays partial; the detail
            // panel still gets this word.
            for (Word.ClassBean classBean : word.getClassX()) {
                // The text was cleared just above, so a newline only ever separates entries:
                // classes n/apple and v/eat give "n. apple" and "v. eat" on two lines.
                if (mWordExplainView.length() != 0){
                    mWordExplainView.append("\n");
                }
                mWordExplainView.append(classBean.getWord_class());
                mWordExplainView.append(". ");
                mWordExplainView.append(classBean.getCh_explain());
            }
        } catch (Exception e) {
        }
        mFragment.setWord(word);
    }
}
