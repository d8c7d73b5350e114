/*
 * Base adapter over a list that it holds by reference. Item count comes from that list, and
 * subclasses read mData when binding.
 */
package com.weltero.dict.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * An adapter over a list; setData does not notify, callers do.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected List<T> mData;

    public BaseListAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    public void setData(List<T> data) {
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list may be set before data arrives.
        return mData == null ? 0 : mData.size();
    }
}
