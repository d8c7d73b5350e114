/*
 * Extends RecyclerView so that taps and long presses on its rows reach one OnItemClickListener
 * with the tapped view and its adapter position. The handlers are fitted to each child as it
 * attaches to the window, not in the adapter, and they look up the position only when tapped.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.weltero.dict.base.RecyclerViewAdapter;
import com.weltero.dict.base.RecyclerViewGridAdapter;

/**
 * A RecyclerView that reports taps on its rows (with the row view and its adapter position) to
 * an OnItemClickListener. Rows are left alone while no listener is set; a grid adapter reports
 * its cells itself.
 */
public class MyRecyclerView extends RecyclerView {
    /**
     * Read both when a child attaches and when a row is tapped; it may be null.
     */
    private RecyclerViewAdapter.OnItemClickListener mOnItemClickListener;

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Children attached while no listener is set get no handlers until they detach and attach
        // again, so the listener should be set before the adapter lays out rows.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View child) {
                // With a grid adapter the rows get no handlers, because its cells report their own
                // item index.
                if (mOnItemClickListener == null || getAdapter() instanceof RecyclerViewGridAdapter) {
                    return;
                }
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at tap time so a recycled view reports its
                        // present position. A view being removed or laid out again gives
                        // NO_POSITION, and such taps are dropped.
                        int position = getChildAdapterPosition(v);
                        // Checked again because the listener may have been cleared after this
                        // handler was fitted.
                        if (mOnItemClickListener != null && position != NO_POSITION) {
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }
                });
                child.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = getChildAdapterPosition(v);
                        if (mOnItemClickListener != null && position != NO_POSITION) {
                            mOnItemClickListener.onItemLongClick(v, position);
                        }
                        // Returns true even without a listener, so a long press never also fires
                        // the click.
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    public void setOnItemClickListener(RecyclerViewAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public RecyclerViewAdapter.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * This list has no header rows.
     */
    public int getHeaderSize() {
        // Always 0, so adapter positions are used as list positions.
        return 0;
    }
}
