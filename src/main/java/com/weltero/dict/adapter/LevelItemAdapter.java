/*
 * Binds rows of a cursor of levels, each row showing how many of the level's words have a record
 * against the level's total. Record counts come from a map keyed by level that callers pass in.
 * The level currently held by UserManager gets a "learning" label. Every other row instead gets a
 * switch control tagged with its level number for the shared click listener.
 */
package com.weltero.dict.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.base.RecyclerViewCursorAdapter;
import com.weltero.dict.manager.UserManager;

import java.util.LinkedHashMap;

public class LevelItemAdapter extends RecyclerViewCursorAdapter<LevelItemAdapter.ViewHolder> {
    private LinkedHashMap<Integer, Integer> mRecordMap;
    private View.OnClickListener mOnClickListener;


    /**
     * Does not refresh the list; rows pick up the map on their next bind.
     */
    public void setRecordMap(LinkedHashMap<Integer, Integer> recordMap) {
        mRecordMap = recordMap;
    }

    /**
     * The listener is attached in the ViewHolder constructor, so it must be set before holders are
     * created; existing holders keep the earlier listener.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public LevelItemAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        int level = cursor.getInt(cursor.getColumnIndex("level"));
        holder.level.setText("Level " + level);
        int record = 0;
        if (mRecordMap != null) {
            // A level missing from the map, or no map at all, counts as 0 records.
            record = mRecordMap.get(level) == null ? 0 : mRecordMap.get(level);
        }
        int all = cursor.getInt(cursor.getColumnIndex("word_number"));
        holder.number.setText(record + "/" + all);
        // Integer percentage, e.g. 30 of 120 words gives 25.
        holder.bar.setProgress(record * 100 / all);
        if (UserManager.getLevel() == level) {
            holder.learning.setVisibility(View.VISIBLE);
            holder.switchLevel.setVisibility(View.GONE);
        } else {
            holder.learning.setVisibility(View.GONE);
            holder.switchLevel.setVisibility(View.VISIBLE);
            // The tag carries the level so the shared click listener can tell which level was
            // chosen.
            holder.switchLevel.setTag(level);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView level, number, learning, switchLevel;
        ProgressBar bar;

        public ViewHolder(View itemView) {
            super(itemView);
            level = (TextView) itemView.findViewById(R.id.tv_level);
            number = (TextView) itemView.findViewById(R.id.tv_number);
            learning = (TextView) itemView.findViewById(R.id.tv_learning);
            switchLevel = (TextView) itemView.findViewById(R.id.tv_switch);
            switchLevel.setOnClickListener(mOnClickListener);
            bar = (ProgressBar) itemView.findViewById(R.id.pb_bar);
        }
    }
}
