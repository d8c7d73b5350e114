/*
 * Lists words of one type and level, one leading character at a time, with a drop-down for
 * switching characters. Loading runs in two steps: refreshTitle asks the presenter for the
 * character list, and refreshCharacter picks the first entry and loads page one. requestData then
 * fetches words for mCurrentCharacter and sends nothing until that is set. onRequestSuccess stamps
 * each word with the current show mode before adding it. onClick serves three sources: the
 * never-see icon, taps on a word's name or meaning, and items in the character popup.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.WordDetailActivity;
import com.weltero.dict.activity.WordListActivity;
import com.weltero.dict.adapter.CharacterItemAdapter;
import com.weltero.dict.adapter.WordListItemAdapter;
import com.weltero.dict.base.BaseDataListFragment;
import com.weltero.dict.callback.IWordListView;
import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.WordListPresenter;
import com.weltero.dict.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WordListFragment extends BaseDataListFragment<List<Word>, WordListPresenter, Word> implements IWordListView<List<Word>> {
    private static final String ARG_LEVEL = "level";
    /**
     * These values are also stored per word as its show state.
     */
    public static final int SHOW_MODE_NOT_SHOW_CH = 0;
    public static final int SHOW_MODE_NOT_SHOW_EN = 1;
    public static final int SHOW_MODE_SHOW_ALL = 2;

    /**
     * Replaced on each refreshCharacter call; popup item positions index into it.
     */
    private CopyOnWriteArrayList<com.weltero.dict.model.Character> mCharacterList;
    /**
     * Null until refreshCharacter runs. While it is empty, requestData sends nothing and
     * refreshTitle may fetch characters.
     */
    private String mCurrentCharacter = null;

    @Bind(R.id.tv_drop_title)
    TextView mTitleView;
    @Bind(R.id.black_view)
    View mBlackView;
    private CharacterItemAdapter mAdapter;

    private PopupWindow mPopupWindow;
    private WordListItemAdapter mWordAdapter;
    private int mShowMode = SHOW_MODE_SHOW_ALL;
    private int mLevel;
    /**
     * Set by setRequestDelay so that the character fetch waits for the next onResume.
     */
    private boolean mRequestDelay = false;

    /**
     * type is stored twice: as text under ARG_TAG_ID and, plus ten, under ARG_LOAD_ID. Type 1
     * gives "1" and 11.
     */
    public static WordListFragment newInstance(int type, int level) {
        WordListFragment fragment = new WordListFragment();
        Bundle args = new Bundle(3);
        args.putString(ARG_TAG_ID, String.valueOf(type));
        args.putInt(ARG_LOAD_ID, type + 10);
        args.putInt(ARG_LEVEL, level);
        args.putInt(ARG_LAYOUT_RES_ID, R.layout.fragment_word_list_item_layout);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.tv_drop_title)
    public void dropList() {
        initPopupWindow();
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View v) {
        super.setupViews(inflater, v);
    }

    @Override
    public void onRequestNoData(String message) {
        setEmptyView(message);
    }

    @Override
    protected WordListPresenter createPresenter() {
        return new WordListPresenter(this);
    }

    @Override
    protected void createView(LayoutInflater inflater, View v) {
        mLevel = getArguments().getInt(ARG_LEVEL);
        mRequestAuto = false;
        // Replaces the field's initial SHOW_MODE_SHOW_ALL with the value kept in Settings under
        // this key, passing SHOW_MODE_NOT_SHOW_CH as the default.
        mShowMode = Settings.getInt(mContext, "prefs_show_never_see_mode", SHOW_MODE_NOT_SHOW_CH);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mWordAdapter = new WordListItemAdapter(mContext, mData);
        mWordAdapter.setListener(this);
        mWordAdapter.setType(Utils.parseInt(mTag));
        return mWordAdapter;
    }


    /**
     * Overwrites the state of every loaded word, so any per-word toggles made in onClick are lost.
     */
    public void setShowMode(int showMode) {
        mShowMode = showMode;
        for (Word word : mData) {
            word.setShowState(showMode);
        }
        mListView.getAdapter().notifyDataSetChanged();
    }

    public int getShowMode() {
        return mShowMode;
    }

    public void setRequestDelay() {
        mRequestDelay = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after one use, so only the next resume triggers the fetch.
        if (mRequestDelay) {
            refreshTitle();
            mRequestDelay = false;
        }
    }


    public void refreshTitle() {
        // Fetches only while no character is chosen; once refreshCharacter has set one, later
        // calls do nothing.
        if (TextUtils.isEmpty(mCurrentCharacter)) {
            mPresenter.getWordCharacter(Utils.parseInt(mTag), mLevel);
        }
    }

    @Override
    protected void requestData() {
        // mPageNo selects the page. refreshCharacter and character clicks reset it to 1 before
        // loading.
        if (!TextUtils.isEmpty(mCurrentCharacter)) {
            mPresenter.getWordsByCharacter(Utils.parseInt(mTag), mLevel, ITEMS_NUM_PER_PAGE, mPageNo, mCurrentCharacter);
        }
    }

    @Override
    protected void setEmptyDataView() {
        setEmptyView("没有数据");
    }

    private void initPopupWindow() {
        // The popup is built on the first open, and later opens reuse the same window and adapter.
        if (mPopupWindow == null) {
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_list, null);
            RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new CharacterItemAdapter(getActivity(), mCharacterList);
            mAdapter.setListener(this);
            recyclerView.setAdapter(mAdapter);

            // Full screen width and a third of the height, so a 1920-pixel-high screen gives a
            // 640-pixel popup.
            mPopupWindow = new PopupWindow(popupView, Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT / 3);
            mPopupWindow.setContentView(popupView);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // mBlackView is shown while the popup is open and hidden again however the
                    // popup is dismissed.
                    mBlackView.setVisibility(View.GONE);
                }
            });
        }
        mBlackView.setVisibility(View.VISIBLE);
        mPopupWindow.showAsDropDown(mTitleView);
    }

    @Override
    public void onRequestSuccess(List<Word> words) {
        super.onRequestSuccess(words);
        // Page 1 or lower replaces the list; later pages append to it.
        if (mPageNo <= 1) {
            mData.clear();
        }
        // New words take the fragment-wide mode, whatever toggles earlier words had.
        for (Word word : words) {
            word.setShowState(mShowMode);
        }

        mData.addAll(words);
        showListView();
    }

    @Override
    protected void itemClicked(int position, Word data) {

    }

    @Override
    protected boolean resolveData(List<Word> words) {


        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int position;
        switch (view.getId()) {
            case R.id.iv_never_see:
                // Acts only when hosted by WordListActivity. The icon's tag holds the row
                // position.
                if (mContext instanceof WordListActivity) {
                    position = (int) view.getTag();
                    Word word = mData.get(position);

                    // The score toggles between 3 and 0, with the target set by type. For type 1,
                    // a word at 3 drops to 0 and any other score becomes 3. For other types, a
                    // word at 0 becomes 3 and any other score becomes 0. The word is then passed
                    // to the activity.
                    float score = Utils.parseInt(mTag) == 1 ? 3 : 0;
                    if (word.getScore() == score) {
                        score = Utils.parseInt(mTag) == 1 ? 0 : 3;
                    }
                    word.setScore(score);
                    ((WordListActivity) mContext).addList(word);
                    mListView.getAdapter().notifyDataSetChanged();
                }

                break;
            case R.id.tv_word_explain:
            case R.id.tv_word_name:
                position = (int) view.getTag();
                Word word = mData.get(position);
                // In SHOW_MODE_NOT_SHOW_CH, a name tap opens details and a meaning tap flips that
                // word between this mode and SHOW_MODE_SHOW_ALL. SHOW_MODE_NOT_SHOW_EN swaps those
                // roles, and SHOW_MODE_SHOW_ALL opens details on either tap.
                switch (mShowMode) {
                    case SHOW_MODE_NOT_SHOW_CH:
                        if (view.getId() == R.id.tv_word_name) {
                            showDetail(word);
                        } else {
                            word.setShowState(word.getShowState() == SHOW_MODE_NOT_SHOW_CH ? SHOW_MODE_SHOW_ALL : SHOW_MODE_NOT_SHOW_CH);
                        }
                        break;
                    case SHOW_MODE_NOT_SHOW_EN:
                        if (view.getId() == R.id.tv_word_explain) {
                            showDetail(word);
                        } else {
                            word.setShowState(word.getShowState() == SHOW_MODE_NOT_SHOW_EN ? SHOW_MODE_SHOW_ALL : SHOW_MODE_NOT_SHOW_EN);
                        }
                        break;
                    case SHOW_MODE_SHOW_ALL:
                        showDetail(word);
                        break;
                    default:
                        break;

                }

                mListView.getAdapter().notifyDataSetChanged();
                break;
            default:
                // Any other id is taken as a popup item whose tag is its position in
                // mCharacterList, so this branch needs the popup to exist.
                mPopupWindow.dismiss();
                position = (int) view.getTag();
                String character = mCharacterList.get(position).getFirstWord();
                // Choosing the current character again only closes the popup. A new choice moves
                // the selection mark, sets the title to the character, its count and a fixed
                // suffix, and reloads from page 1.
                if (!TextUtils.equals(character, mCurrentCharacter)) {
                    int index = 0;
                    for (com.weltero.dict.model.Character characterItem : mCharacterList) {
                        characterItem.setSelect(index == position);
                        index++;
                    }
                    mAdapter.notifyDataSetChanged();
                    mCurrentCharacter = character;
                    mTitleView.setText(mCurrentCharacter + "-" + mCharacterList.get(position).getNumber() + "单词");
                    mPageNo = 1;
                    loadData(false, false);
                }
                break;
        }
    }

    private void showDetail(Word word) {
        // Details open by id, passed in an extra named "word_id".
        startActivity(new Intent(getContext(), WordDetailActivity.class).putExtra("word_id", word.getWord_id()));
    }

    @Override
    public void refreshCharacter(List<com.weltero.dict.model.Character>list) {
        // list must be non-empty, since entry 0 is read directly. The copy holds the same
        // Character objects, so marking entry 0 of list also marks it in mCharacterList.
        mCharacterList = new CopyOnWriteArrayList<>();
        mCharacterList.addAll(list);
        list.get(0).setSelect(true);
        mCurrentCharacter = list.get(0).getFirstWord();
        mTitleView.setText(list.get(0).getFirstWord() + "-" + list.get(0).getNumber() + "单词");
        mTitleView.setVisibility(View.VISIBLE);
        mPageNo = 1;
        loadData(false, false);
    }
}
