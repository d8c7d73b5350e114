/*
 * Wraps a cursor adapter and shows its items as a grid. Each list row is a horizontal LinearLayout
 * holding `columns` cells created and bound by the wrapped adapter. The row count is the item
 * count divided by the column count, rounded up. Cells past the last item stay in place but
 * invisible, and taps on real cells go to MyRecyclerView's item click listener with the item's
 * overall index.
 */
package com.weltero.dict.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltero.dict.widgets.MyRecyclerView;

/**
 * Lays the items of a cursor adapter out as a grid in a vertical list: each row holds
 * `columns` cells. A tap on a cell reports the cell's item index to the list's item listener.
 */
public class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.RowHolder> {
    private final Context mContext;
    private final int mColumns;
    private final RecyclerViewCursorAdapter mAdapter;
    private MyRecyclerView mRecyclerView;

    private int mItemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mLeft, mRight, mTop, mBottom, mMiddle;

    public RecyclerViewGridAdapter(Context context, int columns, RecyclerViewCursorAdapter adapter) {
        mContext = context;
        mColumns = columns;
        mAdapter = adapter;
        // The cells follow the inner adapter's data.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Read only when rows are created, so call this before the grid is attached; rows that already
     * exist keep their old size.
     */
    public void setItemSize(int width, int height) {
        mItemWidth = width;
        mItemHeight = height;
    }

    /**
     * left/right pad each row, top/bottom the first and last rows, middle lies between cells and
     * between rows.
     */
    public void setMargin(int left, int right, int top, int bottom, int middle) {
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = bottom;
        mMiddle = middle;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // With any other RecyclerView the field stays null and cell taps do nothing.
        if (recyclerView instanceof MyRecyclerView) {
            mRecyclerView = (MyRecyclerView) recyclerView;
        }
    }

    @Override
    public int getItemCount() {
        // Rounds up: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, the last holding one item; 0
        // items gives 0 rows.
        return (mAdapter.getItemCount() + mColumns - 1) / mColumns;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView.ViewHolder[] cells = new RecyclerView.ViewHolder[mColumns];
        for (int i = 0; i < mColumns; i++) {
            // All cells use the view type of item 0, so the wrapped adapter is assumed to have one
            // view type. The row is passed as parent so inflation gets suitable layout parameters.
            cells[i] = mAdapter.onCreateViewHolder(row, mAdapter.getItemViewType(0));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
            // Only cells after the first get the gap, so `columns` cells have `columns - 1` gaps.
            lp.leftMargin = i == 0 ? 0 : mMiddle;
            row.addView(cells[i].itemView, lp);
        }
        return new RowHolder(row, cells);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The first row gets mTop above it and later rows get mMiddle as the gap; only the last
        // row gets mBottom below. A single row gets both mTop and mBottom.
        holder.itemView.setPadding(mLeft, position == 0 ? mTop : mMiddle, mRight,
                position == getItemCount() - 1 ? mBottom : 0);
        for (int i = 0; i < mColumns; i++) {
            // Row 2 of 3 columns covers items 6, 7 and 8; with 7 items, cells 7 and 8 fall in the
            // next branch.
            final int index = position * mColumns + i;
            View cell = holder.cells[i].itemView;
            if (index >= mAdapter.getItemCount()) {
                // INVISIBLE rather than GONE keeps the empty cell's width, so cells in a short
                // last row line up with the rows above. The listener is cleared so a recycled cell
                // cannot report an old index.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            // Goes through RecyclerViewCursorAdapter's position bind, which moves the cursor to
            // index first.
            mAdapter.onBindViewHolder(holder.cells[i], index);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getOnItemClickListener() != null) {
                        // Reports the item index, not the row position, so the listener sees the
                        // same numbering as the wrapped adapter.
                        mRecyclerView.getOnItemClickListener().onItemClick(v, index);
                    }
                }
            });
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final RecyclerView.ViewHolder[] cells;

        RowHolder(View itemView, RecyclerView.ViewHolder[] cells) {
            super(itemView);
            this.cells = cells;
        }
    }
}
