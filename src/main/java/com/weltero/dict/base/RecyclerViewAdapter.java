package com.weltero.dict.base;

import android.view.View;

/**
 * Holder of the list item click listener that MyRecyclerView reports to.
 */
public abstract class RecyclerViewAdapter {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
