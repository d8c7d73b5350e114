/*
 * Adapter over a List that leaves item layout and binding to subclasses. getView asks
 * getConvertView for a new view only when no recycled one is passed in, then always calls
 * bindViewData, so bindViewData must reset every field a recycled row may still show. The list is
 * held by reference, so callers that change it must call notifyDataSetChanged.
 */
package com.weltero.dict.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 快速开发的通用 adapter
 *
 * @param <T>
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected Context mContext;
    protected final LayoutInflater mInflater;
    protected List<T> mList;
    /**
     * ListView或者GridView或者ListView的宽度,高度
     */
    public int mWidth;
    public int mHeight;
    /**
     * 需要展示的图片的宽度,高度
     */
    protected int mImageWidth;
    protected int mImageHeight;
    protected int mItemLayoutId;
    protected int mLoadingBitmapResId;


    public BaseCommonAdapter(Context context, List<T> list, int itemLayoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        mItemLayoutId = itemLayoutId;

    }

    public final int getWidth() {
        return mWidth;
    }

    public final int getHeight() {
        return mHeight;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, e.g. -1 or size(), return null instead of throwing.
        return (mList != null && position < mList.size() && position > -1) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * 没有可复用的View时,创建新的View对象
         */
        if (convertView == null) {
            convertView = getConvertView(position);
        }
        /**
         * 更新View对象展示的值
         */
        bindViewData(convertView, position);
        return convertView;
    }

    protected abstract void bindViewData(View mConvertView, int position);

    /**
     * 根据不同的值,获得convertView对象,如果存在不同的type,获得不同的布局文件
     *
     * @param position
     * @return
     */
    protected abstract View getConvertView(int position);


}
