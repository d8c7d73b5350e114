/*
 * Shows one Word in a sliding panel: its title, phonetic text, explanation and sentence lists, a
 * mnemonic block and a derived-word line, plus audio playback and a feedback dialog. setupViews
 * reads the full-screen flag, creates the presenter and both list adapters, then places the
 * MoveLayout through initLocation. setWord stores the word and refresh copies its parts into those
 * views, so it must come after setupViews and needs a non-null word. playSound and feedback read
 * the stored word and do nothing until one has been set.
 */
package com.weltero.dict.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.adapter.WordHelpRememberItemAdapter;
import com.weltero.dict.adapter.WordSentenceItemAdapter;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.common.Constant;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.WordDetailPresenter;
import com.weltero.dict.utils.MusicUtils;
import com.weltero.dict.widgets.CustomEditDialog;
import com.weltero.dict.widgets.MoveLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WordDetailFragment extends BaseFragment implements IBaseView<Word> {

    @Bind(R.id.tv_word)
    TextView mWordTitleView;
    @Bind(R.id.tv_word_voice)
    TextView mWordVoiceView;
    @Bind(R.id.tv_word_help)
    TextView mWordHelpView;
    @Bind(R.id.tv_word_derive)
    TextView mDeriveView;
    @Bind(R.id.iv_detail_up)
    ImageView mArrowView;
    @Bind(R.id.arrow_layout)
    View mArrowLayout;
    @Bind(R.id.move_layout)
    MoveLayout mMoveLayout;
    @Bind(R.id.recycler_word_explain)
    RecyclerView mExplainRecyclerView;
    @Bind(R.id.recycler_word_sentence)
    RecyclerView mSentenceRecyclerView;
    @Bind(R.id.ll_help_layout)
    View mHelpLayout;
    @Bind(R.id.ll_derive_layout)
    View mDeriveLayout;

    private WordDetailPresenter mPresenter;
    private Word mWord;
    private WordHelpRememberItemAdapter mWordHelpRememberItemAdapter;
    private WordSentenceItemAdapter mWordSentenceItemAdapter;
    /**
     * Set from the "full" argument; it chooses the panel's start location, its hide offset and
     * whether the arrow strip shows.
     */
    private boolean mFull;
    /**
     * Kept in a field so the button listener can read the typed text from the dialog it belongs
     * to.
     */
    private CustomEditDialog mCustomEditDialog;

    /**
     * setupViews reads the flag back under the key "full", so an instance built without this
     * factory has no arguments to read.
     */
    public static WordDetailFragment newInstance(boolean isFullScreen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("full", isFullScreen);
        WordDetailFragment wordDetailFragment = new WordDetailFragment();
        wordDetailFragment.setArguments(bundle);
        return wordDetailFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_word_detail_layout;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View v) {
        super.setupViews(inflater, v);
        mFull = getArguments().getBoolean("full");
        mPresenter = new WordDetailPresenter(this);
        // Both adapters start with null data and are filled later by refresh.
        mWordHelpRememberItemAdapter = new WordHelpRememberItemAdapter(getActivity(), null);
        mWordSentenceItemAdapter = new WordSentenceItemAdapter(getActivity(), null);

        mExplainRecyclerView.setNestedScrollingEnabled(false);
        mExplainRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mExplainRecyclerView.setAdapter(mWordHelpRememberItemAdapter);
        mSentenceRecyclerView.setNestedScrollingEnabled(false);
        mSentenceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSentenceRecyclerView.setAdapter(mWordSentenceItemAdapter);

        // Runs after mFull is read, because initLocation picks the panel height from it.
        initLocation();

        // Full mode hides the arrow strip, turns the arrow upside down and uses a negative hide
        // offset. With a SCALE_Y of 2.0 that gives -60 pixels here, against +60 in the other
        // branch.
        if (mFull) {
            mArrowLayout.setVisibility(View.GONE);
            mMoveLayout.setBackgroundColor(getResources().getColor(R.color.white));
            mArrowView.setRotation(180f);
            mMoveLayout.setHideY((int) (-30 * Constant.SCALE_Y));
        } else {
            mMoveLayout.setHideY((int) (30 * Constant.SCALE_Y));
            mMoveLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    @OnClick(R.id.iv_word_voice)
    void playSound() {
        // Without a word, or when the word's audio URL is empty, nothing is played.
        if (mWord != null) {
            String url = mWord.getAudio();
            if (!TextUtils.isEmpty(url)) {
                MusicUtils.getInstance().startOnLineMusic(url, getContext());
            }
        }
    }

    @OnClick(R.id.iv_feedback)
    public void feedback() {
        if (mWord != null) {
            CustomEditDialog.Builder builder = new CustomEditDialog.Builder(getContext());
            mCustomEditDialog = builder
                    .setTitle(R.string.edit_dialog_word_title)
                    .setMessage(R.string.edit_dialog_word_hint)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Every button press dismisses the dialog first. The submit label sits
                            // on the negative button, so BUTTON_NEGATIVE is the submit case, and
                            // the positive button is the back action that only closes.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                String text = mCustomEditDialog.getContent();
                                // Empty text sends nothing; otherwise the text goes to the
                                // presenter with the word's id.
                                if (!TextUtils.isEmpty(text)) {
                                    mPresenter.feedback(text, mWord.getWord_id());
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_submit)
                    .setPositiveButton(R.string.dialog_back).create();
            // The builder's edit field is held as final so the show listener can direct the
            // keyboard at it.
            final EditText editText = builder.getEditText();
            mCustomEditDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The keyboard is asked for once the dialog is showing, so the field is on
                    // screen.
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            mCustomEditDialog.show();


        }
    }

    @Override
    public void onRequestSuccess(Word word) {

    }

    @Override
    public void onRequestNoData(String message) {

    }

    @Override
    public void onRequestError(String error_message) {

    }

    /**
     * Pins the panel: it hides the arrow, sets location 0 and turns moving off.
     */
    public void setMoveOff() {
        mArrowView.setVisibility(View.GONE);
        mMoveLayout.setLocation(0);
        mMoveLayout.setMove(false);
    }

    public void initLocation() {
        // Non-full panels start at five sixths of the screen height, with integer division done
        // first. A height of 1000 gives 1000 / 6 = 166, and 166 × 5 = 830.
        mMoveLayout.setLocation(mFull ? Constant.SCREEN_HEIGHT : Constant.SCREEN_HEIGHT / 6 * 5);
        mMoveLayout.scrollTo(0, 0);
    }

    public void close() {
        mMoveLayout.scrollTo(0, 0);
        mMoveLayout.close();
    }

    public void open() {
        mMoveLayout.open();
    }

    /**
     * word must not be null, because refresh calls its getters directly.
     */
    public void setWord(Word word) {
        mWord = word;
        refresh();
    }

    private void refresh() {
        // The class list is copied into a new CopyOnWriteArrayList, so the adapter does not hold
        // the word's own list. When the word has no class list, setData is not called and the
        // adapter keeps the list it had before.
        if (mWord.getClassX() != null) {
            List<Word.ClassBean> list = new CopyOnWriteArrayList<>();
            list.addAll(mWord.getClassX());
            mWordHelpRememberItemAdapter.setData(list);
        }
        mExplainRecyclerView.getAdapter().notifyDataSetChanged();

        // The metaphor list is passed without a copy. A null list likewise leaves the earlier
        // sentences in place.
        if (mWord.getMetaphor() != null) {
            mWordSentenceItemAdapter.setData(mWord.getMetaphor());
        }
        mSentenceRecyclerView.getAdapter().notifyDataSetChanged();
        mWordTitleView.setText(mWord.getName());
        mWordVoiceView.setText(mWord.getSoundmark());
        String helpStr = mWord.getMnemonics();
        // The mnemonic block shows only for non-empty text.
        if (!TextUtils.isEmpty(helpStr)) {
            mWordHelpView.setText(mWord.getMnemonics());
            mHelpLayout.setVisibility(View.VISIBLE);
        } else {
            mHelpLayout.setVisibility(View.GONE);
        }

        List<Word.DeriveBean> deriveList = mWord.getDerive();
        // Cleared first because the loop appends; without this, each setWord would add to the
        // previous word's names. Names "a" and "b" give "a  b  ", with two spaces after each name.
        mDeriveView.setText("");
        if (deriveList != null && deriveList.size() > 0) {
            mDeriveLayout.setVisibility(View.VISIBLE);
            for (Word.DeriveBean item : deriveList) {
                mDeriveView.append(item.getName() + "  ");
            }
        } else {
            mDeriveLayout.setVisibility(View.GONE);
        }
    }
}
