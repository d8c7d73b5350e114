/*
 * Lists the words of one strengthen group and lets the user step to the next or previous group.
 * setupViews reads the group's id, neighbour ids, position, titles and comma-separated word list
 * from the host activity's intent, and the loader then queries the Words provider for those word
 * ids. The next and prev buttons shift the ids, restart the loader and ask the presenter for the
 * new group. Its answers return through the view callbacks, which update titles, neighbour ids,
 * page and word list. Subclasses fix mType in setType, and mType changes how taps and title
 * updates behave.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.WordDetailActivity;
import com.weltero.dict.adapter.StrengthenTongciDetailAdapter;
import com.weltero.dict.base.BaseCursorListFragment;
import com.weltero.dict.base.RecyclerViewCursorAdapter;
import com.weltero.dict.callback.IStrengthenDetailListView;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.StrengthenTongyiciDetailPresenter;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.widgets.EmptyView;

import java.util.List;

/**
 * 强化详情列表基类Fragment
 */
public abstract class StrengthenDetailBaseFragment extends BaseCursorListFragment<List<Word>, StrengthenTongyiciDetailPresenter> implements
        IStrengthenDetailListView<List<Word>> {

    @Bind(R.id.empty_view)
    EmptyView mEmptyView;
    @Bind(R.id.tong_yi_ci_group)
    TextView mTextView;
    @Bind(R.id.tong_yi_ci_ex_group)
    TextView mTextChView;
    @Bind(R.id.action_next)
    TextView mActionNext;
    @Bind(R.id.action_prev)
    TextView mActionPrev;

    private Intent mIntent;
    private String mStrengthenName, mStrengthenCh, mStrengthenWordlist;
    /**
     * A negative mStrengthenidnext or mStrengthenidprev blocks that direction; mStrengthenPosition
     * changes only in the two success callbacks.
     */
    private int mStrengthenId, mOrderType = 1, mStrengthenPosition, mStrengthenidnext, mStrengthenidprev, mCatId;

    /**
     * Fallback word list for when the intent has none; it turns the query into word_id in (-1).
     */
    private static final String NOLIST = "-1";
    /**
     * Type code set by subclasses: 3 stops taps from opening word details, and 1 keeps the Chinese
     * title unchanged when moving between groups.
     */
    public int mType = 1;

    /**
     * 由子类设置mType
     */
    protected abstract void setType();

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);

        // setType must run before mType is read, including by the presenter call at the end of
        // this method.
        setType();
        mCatId = mPresenter.getCatId();
        mIntent = getActivity().getIntent();
        mOrderType = mIntent.getIntExtra("mOrderType", 1);
        mStrengthenId = mIntent.getIntExtra("strengthenid", 0);
        mStrengthenName = mIntent.getStringExtra("strengthenname");
        mStrengthenCh = mIntent.getStringExtra("strengthenCh");
        mStrengthenidprev = mIntent.getIntExtra("strengthenidprev", 0);
        mStrengthenidnext = mIntent.getIntExtra("strengthenidnext", 0);
        mStrengthenPosition = mIntent.getIntExtra("strengthenposition", 0);
        mStrengthenWordlist = mIntent.getStringExtra("strengthenwordlist") != null ? mIntent.getStringExtra("strengthenwordlist") : NOLIST;

        mTextView.setText(mStrengthenName);
        mTextChView.setText(mStrengthenCh);
        // The intent gave no next group, so the presenter is asked to look one up right away.
        if (mStrengthenidnext < 0) {
            mPresenter.getStrengthenForNext(mCatId, mType, mOrderType);
        }
    }

    @Override
    public void onRequestNoData(String message) {
        Toast.makeText(mContext, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        closeRefresh();
    }

    @Override
    protected boolean canLoadMoreItems() {
        // Load-more is off; the loader query has no limit, so one load returns the whole group.
        return false;
    }

    @Override
    protected StrengthenTongyiciDetailPresenter createPresenter() {
        return new StrengthenTongyiciDetailPresenter(this);
    }

    @Override
    protected RecyclerViewCursorAdapter createCursorAdapter() {
        mCursorAdapter = new StrengthenTongciDetailAdapter(mContext, mCursor);
        return mCursorAdapter;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Selects words whose word_id is in the cleaned id list, in _id order; restartLoader
        // re-runs it after a group change or a new word list.
        return new CursorLoader(getActivity(), ProviderContract.Words.CONTENT_URI, null,
                "word_id in " + "(" + toIdList(mStrengthenWordlist) + ")",
                null, "_id ASC ");
    }

    /**
     * 将逗号分隔的wordlist转换为只含数字id的列表
     */
    private static String toIdList(String wordlist) {
        // Keeps only the parts that parse as a long and joins them again with commas: " 12, ab,,7
        // " gives "12,7", "007" becomes 7, and null gives an empty string.
        StringBuilder ids = new StringBuilder();
        if (wordlist == null) {
            return ids.toString();
        }
        for (String part : wordlist.split(",")) {
            String id = part.trim();
            if (id.isEmpty()) {
                continue;
            }
            try {
                long value = Long.parseLong(id);
                // The separator goes only between kept values, so skipped leading parts leave no
                // stray comma.
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(value);
            } catch (NumberFormatException e) {
                // 忽略非数字项
            }
        }
        return ids.toString();
    }

    @Override
    protected void itemClicked(Cursor cursor) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // Type 3 lists ignore taps. Otherwise the cursor moves to the tapped row, allowing for the
        // list's header count, and that row's word_id opens the word detail screen.
        if (mType != 3 && moveCursorIndex(mCursor, position, mListView.getHeaderSize())) {
            Integer word_id = mCursor.getInt(mCursor.getColumnIndex("word_id"));
            startActivity(new Intent(mContext, WordDetailActivity.class).putExtra("word_id", word_id));
        }
    }

    @Override
    protected void createView(LayoutInflater inflater, View contentView) {
    }

    @Override
    protected void requestData() {
        Log.v("mStrengthenWordlist", mStrengthenWordlist);
        // Sends the current group and page to the presenter; the list rows come from the loader
        // query, not from this call.
        mPresenter.getStrengthenDetailItemList(mCatId, mStrengthenId, mType, mPageNo,
                mStrengthenWordlist, -1, "", "");
    }

    @Override
    protected void setEmptyDataView() {
        setEmptyView(EmptyView.State.NO_DATA, false);
    }

    @Override
    protected boolean resolveData(List<Word> strengthenDetailItems) {
        return false;
    }


    @OnClick(R.id.action_next)
    public void nextGroup() {
        Log.v("nextGroup监控1", "" + mStrengthenId);
        Log.v("nextGroup监控2", "" + mStrengthenidnext);
        if (mStrengthenidnext < 0) {
            Toast.makeText(mContext, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        } else {
            // Order matters: the page resets to 1 and the current id becomes prev before next
            // replaces it. With prev 4, current 5 and next 6 this gives prev 5 and current 6, and
            // next stays 6 until onGetNextDataSuccess supplies the new neighbour.
            mPageNo = 1;
            mStrengthenidprev = mStrengthenId;
            mStrengthenId = mStrengthenidnext;
            restartLoader(mLoaderId);
            mPresenter.getStrengthenDetailItemListForNext(mStrengthenId, mStrengthenPosition,
                    mCatId, mType, mPageNo, mStrengthenWordlist, mOrderType);
        }
    }

    @OnClick(R.id.action_prev)
    public void prevGroup() {
        Log.v("prevGroup监控1", "" + mStrengthenId);
        Log.v("prevGroup监控2", "" + mStrengthenidprev);
        // Going back is refused at position 0 or below, even when a prev id is known.
        if (mStrengthenidprev < 0 || mStrengthenPosition <= 0) {
            Toast.makeText(mContext, R.string.no_more_prev_data, Toast.LENGTH_SHORT).show();
        } else {
            // Mirror of nextGroup: prev 4, current 5 and next 6 becomes current 4 and next 5, with
            // prev still 4 until onGetPrevDataSuccess replaces it.
            mPageNo = 1;
            mStrengthenidnext = mStrengthenId;
            mStrengthenId = mStrengthenidprev;
            restartLoader(mLoaderId);
            mPresenter.getStrengthenDetailItemListForPrev(mStrengthenId, mStrengthenPosition,
                    mCatId, mType, mPageNo, mStrengthenWordlist);
        }
    }

    @Override
    protected void loadFinish(Cursor cursor) {
        super.loadFinish(cursor);
        if (cursor != null) {
            cursor.getCount();
        }
    }

    @Override
    public void onGetNextDataSuccess(String nextStrengthenName, int nextStrengthenId, String nextStrengthenCh) {
        // The position moves here, when the presenter answers, not when the button is tapped.
        mStrengthenPosition++;
        Log.v("nextStrengthenId", nextStrengthenId + "");
        mStrengthenidnext = nextStrengthenId;
        // No group after this one is known yet, so the presenter is asked to find one.
        if (mStrengthenidnext < 0) {
            mPresenter.getStrengthenForNext(mCatId, mType, mOrderType);
        }
        mTextView.setText(nextStrengthenName);
        // Type 1 keeps the Chinese title line as set from the intent.
        if (mType != 1) {
            mTextChView.setText(nextStrengthenCh);
        }
    }

    @Override
    public void onGetPrevDataSuccess(String prevStrengthenName, int prevStrengthenId, String prevStrengthenCh) {
        // Going back lowers the position; at 0, prevGroup refuses further steps.
        mStrengthenPosition--;
        Log.v("prevStrengthenId", prevStrengthenId + "");
        mStrengthenidprev = prevStrengthenId;
        mTextView.setText(prevStrengthenName);
        if (mType != 1) {
            mTextChView.setText(prevStrengthenCh);
        }
    }

    @Override
    public void onGetNextStrengthenDataSuccess(int nextStrengthenId) {
        mStrengthenidnext = nextStrengthenId;
    }

    @Override
    public void onUpdatePage(int page) {
        mPageNo = page;
    }

    /*
        刷新wordlist
     */
    @Override
    public void onUpdateWordlist(String wordlist) {
        Log.v("wordlist", wordlist);
        Log.v("mStrengthenWordlist", wordlist);
        if (mStrengthenWordlist != wordlist) {
            // The new list takes effect by restarting the loader, whose query reads
            // mStrengthenWordlist.
            mStrengthenWordlist = wordlist;
            restartLoader(mLoaderId);
        }
    }
}
