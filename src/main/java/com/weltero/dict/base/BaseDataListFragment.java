/*
 * List fragment backed by an in-memory CopyOnWriteArrayList, mData. onCreate reads the tag and
 * creates an empty mData, onActivityCreated calls the subclass's initData and then refreshes the
 * adapter, and clicks are turned from list positions into mData indexes by getDataIndex before
 * itemClicked or itemLongClicked runs. CopyOnWriteArrayList copies its array on every write, so
 * readers can iterate while another thread adds items.
 */
package com.weltero.dict.base;

import android.os.Bundle;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据列表类
 *
 * @param <T> adapter中使用的数据类型
 * @param <V> presenter类型
 */
public abstract class BaseDataListFragment<T, V extends BasePresenter, TH> extends BaseListFragment<T, V> {
    protected static final String ARG_TAG_ID = "tagId";


    protected String mTag;

    protected CopyOnWriteArrayList<TH> mData;


    public static BaseDataListFragment newInstance(int mediaType, String tag, int layoutResId, BaseDataListFragment instance) {
        if (instance != null) {
            Bundle args = new Bundle(3);
            args.putString(ARG_TAG_ID, tag);
            args.putInt(ARG_LOAD_ID, mediaType);
            args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
            instance.setArguments(args);
        }

        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = getArguments().getString(ARG_TAG_ID);
        mData = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        try {
            // Any failure here, e.g. a list with no adapter yet, is silently ignored.
            mListView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    protected boolean hasData() {
        return mData != null && mData.size() > 0;
    }

    @Override
    public void onItemClick(View v, int position) {
        position = getDataIndex(position, mListView.getHeaderSize());
        if (position != -1) {
            itemClicked(position, mData.get(position));
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
        position = getDataIndex(position, mListView.getHeaderSize());
        if (position != -1) {
            itemLongClicked(position, mData.get(position));
        }
    }

    protected void itemLongClicked(int position, TH data) {

    }

    protected void showListView() {

        // An empty list shows the empty data view without changing the list's own visibility.
        if (mData.size() != 0) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mListView.getAdapter().notifyDataSetChanged();
        } else {
            setEmptyDataView();
        }

    }

    /**
     * 查询用户点击或者长期点击的index
     * <p>
     * 由于ListView存在header,点击的position和展示的数据index不相同.
     *
     * @param position   ListView的position
     * @param headerSize header的数量
     * @return 将position转化为数据的index
     */
    protected int getDataIndex(int position, int headerSize) {
        // E.g. with 1 header and 3 items: position 0 is the header and gives -1, position 3 gives
        // index 2, and position 4 gives 3, past the end, so -1.
        int index = position - headerSize;
        return mData != null && index >= 0 && index <= mData.size() - 1 ? index : -1;
    }


    protected abstract void initData();

    protected abstract void itemClicked(int position, TH data);


}
