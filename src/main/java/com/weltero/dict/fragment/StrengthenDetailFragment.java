/*
 * Lists the words of one group in a strengthen category, under a title header and with previous
 * and next buttons to step between groups. newInstance packs the ids, name and layout into
 * arguments. The inherited mTagId and mLoadId drive every presenter call, always with mLoadId
 * minus 20 as the category. Stepping asks the presenter for a three-entry group array, and
 * showGroup then swaps the tag id and title, clears the list and reloads it through loadData. The
 * words arrive in onDataLoaded.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.adapter.WordListAdapter;
import com.weltero.dict.activity.WordDetailActivity;
import com.weltero.dict.base.BaseListFragment;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.view.ListRequestView;
import com.weltero.dict.config.AppConfig;
import com.weltero.dict.presenter.StrengthenDetailPresenter;
import com.weltero.dict.util.CommonUtils;
import com.weltero.dict.util.ToastUtils;
import com.weltero.dict.model.Strengthen;
import com.weltero.dict.model.Word;
import com.weltero.dict.widgets.EmptyView;

import java.util.List;

public class StrengthenDetailFragment extends BaseListFragment implements ListRequestView<List<Strengthen>> {

    private TextView titleView;
    private String currentTitle;

    public static StrengthenDetailFragment newInstance(int loadId, String tagId, String name) {
        StrengthenDetailFragment fragment = new StrengthenDetailFragment();
        if (fragment != null) {
            // Capacity 4 matches the four entries put below.
            Bundle bundle = new Bundle(4);
            bundle.putString("tagId", tagId);
            bundle.putInt("load_id", loadId);
            bundle.putString("name", name);
            bundle.putInt("layoutResId", R.layout.fragment_strengthen_detail_layout);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void showGroup(String[] groups) {
        // groups[0] becomes the tag id. The title is groups[1] when mLoadId - 20 is 2 and
        // groups[2] otherwise: loadId 22 takes index 1, while 23 takes index 2.
        mTagId = groups[0];
        currentTitle = mLoadId - 20 == 2 ? groups[1] : groups[2];
        titleView.setText(currentTitle);
        // The list is cleared and refreshed before loading so the old group's words disappear
        // while the new ones load. onDataLoaded appends, so without the clear two groups would
        // mix.
        mDataList.clear();
        refreshList();//清空列表
        mEmptyView.setState(EmptyView.State.LOADING, 0);
        loadData();
    }

    @Override
    public void onPageSelected(int position) {

    }

    protected void openWordDetail(int position, Word word) {
        // For category 3 (loadId 23) a word tap does nothing. Otherwise the detail screen opens
        // with the word id, and any exception from building or starting it is swallowed.
        if (mLoadId - 20 != 3) {
            try {
                startActivity(new Intent(mContext, WordDetailActivity.class)
                        .putExtra("word_id", word.getWord_id()));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onItemClick(int position, Object item) {
        openWordDetail(position, (Word) item);
    }

    @Override
    public void onDataLoaded(List<Word> datas) {
        // Appends rather than replaces; switching groups relies on showGroup having cleared the
        // list first.
        mDataList.addAll(datas);
        refreshList();
    }

    @Override
    protected boolean hasData(Object data) {
        return isEmptyList((List) data);
    }

    protected boolean isEmptyList(List<Strengthen> list) {
        return false;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new WordListAdapter(mContext, mDataList);
    }

    @Override
    protected void onListReady() {

    }

    protected StrengthenDetailPresenter newPresenter() {
        return new StrengthenDetailPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @OnClick(R.id.tv_last)
    void lastGroup() {
        // Only a non-null three-entry array with a non-empty tag id counts as a group; anything
        // else is taken to mean the first group was reached, and a toast says so.
        String[] strings = ((StrengthenDetailPresenter) mPresenter).getLastGroup(mTagId, mLoadId - 20);
        if (strings != null && strings.length == 3 && !TextUtils.isEmpty(strings[0])) {
            showGroup(strings);
        } else
            ToastUtils.show(mContext, "已经是第一个了");
    }

    @OnClick(R.id.tv_next)
    void nextGroup() {
        // When the presenter gives no usable next group, it is asked to load further groups for
        // the category instead of showing a message.
        String[] strings = ((StrengthenDetailPresenter) mPresenter).getNextGroup(mTagId, mLoadId - 20);
        if (strings != null && strings.length == 3 && !TextUtils.isEmpty(strings[0]))
            showGroup(strings);
        else
            ((StrengthenDetailPresenter) mPresenter).loadNextGroups(mLoadId - 20);
    }

    @Override
    protected boolean shouldLoadMore() {
        // No load-more paging: a group's words come only from loadData.
        return false;
    }

    /**
     * mTagId is converted with CommonUtils.parseInt before the words of the category are
     * requested.
     */
    @Override
    protected void loadData() {
        ((StrengthenDetailPresenter) mPresenter).loadWords(mLoadId - 20, CommonUtils.parseInt(mTagId));
    }

    @Override
    public void onRequestNoData(String message) {
        // A no-data answer shows a toast and ends the loading state but leaves the current list as
        // it is.
        Toast.makeText(mContext, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        finishLoading();
    }

    @Override
    protected void showNoData() {
        showEmptyView(EmptyView.State.NO_DATA, false);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // The header starts with the name given to newInstance; showGroup replaces it when the
        // group changes.
        currentTitle = getArguments().getString("name");
        titleView = new TextView(mContext);
        titleView.setTextSize(15f);
        // The left padding is 15dp through dp2px. The vertical padding is 10 times
        // AppConfig.density cut to an int, for example 30px at density 3.
        titleView.setPadding(CommonUtils.dp2px(15, getResources()), (int) (10 * AppConfig.density), 0, (int) (10 * AppConfig.density));
        titleView.setTextColor(Color.parseColor("#787C95"));
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setGravity(Gravity.LEFT);
        titleView.setText(currentTitle);
        mRecyclerView.addHeaderView(titleView);
        i(false);
    }

}
