/*
 * Lists the levels of the logged-in user's category from a content-provider cursor, under a header
 * giving the category name, level count and total words. createView gets the per-level word counts
 * and a record map from the presenter, and the adapter is handed that map. Tapping a row opens its
 * word list, while tapping a control inside a row switches level through the presenter and redraws
 * the list.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.weltero.dict.R;
import com.weltero.dict.activity.WordListActivity;
import com.weltero.dict.adapter.LevelItemAdapter;
import com.weltero.dict.base.BaseCursorListFragment;
import com.weltero.dict.base.RecyclerViewCursorAdapter;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Level;
import com.weltero.dict.presenter.LevelPresenter;
import com.weltero.dict.provider.ProviderContract;

import java.util.LinkedHashMap;
import java.util.List;

public class LevelFragment extends BaseCursorListFragment<List<Level>, LevelPresenter> {
    @Override
    protected LevelPresenter createPresenter() {
        return new LevelPresenter(this);
    }

    @Override
    public void onRequestSuccess(List<Level> levels) {

    }

    @Override
    protected boolean resolveData(List<Level> result) {
        return true;
    }

    @Override
    public void onRequestNoData(String message) {
        setEmptyDataView();
    }

    @Override
    protected void setEmptyDataView() {
        setEmptyView("没有数据");
    }

    @Override
    protected RecyclerViewCursorAdapter createCursorAdapter() {
        LevelItemAdapter adapter = new LevelItemAdapter(mContext, mCursor);
        adapter.setOnClickListener(this);
        adapter.setRecordMap(mRecordMap);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The view's tag must hold an Integer level value, because it is unboxed directly and any
        // other tag type would throw. notifyDataSetChanged then redraws every row so the switched
        // level shows.
        mPresenter.switchLevel((int)v.getTag());
        mListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {

        // Only rows whose cat_id matches the current user's category are loaded, with all columns
        // and default order.
        return new CursorLoader(getActivity(), ProviderContract.Level.CONTENT_URI, null,
                "cat_id=? ", new String[]{String.valueOf(UserManager.getInstance().getUser().getCatid())}, null);
    }

    @Override
    protected void itemClicked(Cursor cursor) {
        // Reads the clicked row's "level" column and passes it to WordListActivity as the "level"
        // extra.
        int level = cursor.getInt(cursor.getColumnIndex("level"));
        startActivity(new Intent(mContext, WordListActivity.class).putExtra("level", level));
    }

    @Bind(R.id.tv_level_title)
    TextView mTitleView;

    private LinkedHashMap<Integer, Integer> mRecordMap;

    @Override
    protected void createView(LayoutInflater inflater, View root) {
        // Example: word counts {100, 200, 150} give a level count of 3 and a sumWord of 450 for
        // the title.
        int[] levelWordArrays = mPresenter.getAllLevelWordNumber();
        int sumWord = 0;
        for (int i : levelWordArrays) {
            sumWord += i;
        }
        mRecordMap = mPresenter.getAllLevelRecordNumber();

        String minor = UserManager.getInstance().getUser().getMinor_cat_name();
        // With minor name "A" and category "B" the label is "A,B", and an empty or null minor name
        // leaves just "B".
        String catName = (TextUtils.isEmpty(minor) ? "" : (minor + ",")) + UserManager.getInstance().getUser().getCat_name();
        mTitleView.setText(getString(R.string.level_title, catName, levelWordArrays.length, sumWord));
    }

    @Override
    protected boolean canLoadMoreItems() {
        // Returning false means the level list is loaded in one pass, with no paging.
        return false;
    }

    @Override
    protected void requestData() {
        mPresenter.getLevelList(UserManager.getInstance().getUser().getCatid());
    }


}
