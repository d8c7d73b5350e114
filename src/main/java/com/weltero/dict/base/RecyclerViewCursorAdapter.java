/*
 * Base adapter over a database cursor. The generic position bind moves the cursor there and hands
 * it to onBindViewHolder(holder, cursor), which subclasses implement. swapCursor replaces the
 * cursor, refreshes the list, and gives the old one back to the caller.
 */
package com.weltero.dict.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.weltero.dict.widgets.MyRecyclerView;

/**
 * An adapter over a cursor that the fragment's loader owns: swapping never closes the old one.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected Cursor mCursor;
    /**
     * Not used within this class; subclasses or callers may read it.
     */
    protected MyRecyclerView mRecyclerView;

    public RecyclerViewCursorAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
    }

    public void setRecyclerView(MyRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public Cursor swapCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        // A refresh is needed here because the row count and contents come from the new cursor.
        notifyDataSetChanged();
        return old;
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A null cursor or a failed move skips binding, leaving the holder with whatever it showed
        // before.
        if (mCursor != null && mCursor.moveToPosition(position)) {
            onBindViewHolder(holder, mCursor);
        }
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);
}
