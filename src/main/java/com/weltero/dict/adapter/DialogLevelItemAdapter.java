/*
 * Lists Level entries as rows with a progress bar, a word count and an "lv" label. The constructor
 * finds the largest word count in the list it is given. Each bind scales its own count against
 * that maximum, so the largest level fills its bar.
 */
package com.weltero.dict.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseListAdapter;
import com.weltero.dict.model.Level;
import com.weltero.dict.utils.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class DialogLevelItemAdapter extends BaseListAdapter<Level, DialogLevelItemAdapter.ViewHolder> {
    /**
     * Computed once in the constructor from the list passed in; items added to the list later do
     * not change it.
     */
    private int mMaxValue = 0;

    public DialogLevelItemAdapter(Context context, CopyOnWriteArrayList<Level> data) {
        super(context, data);
        for (Level level : data) {
            mMaxValue = Math.max(mMaxValue, Utils.parseInt(level.getWord_number()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level_dialog_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Level bean = mData.get(position);
        // Integer percentage of the maximum, e.g. 150 words against a maximum of 600 gives
        // 150*100/600 = 25.
        holder.bar.setProgress(Utils.parseInt(bean.getWord_number()) * 100 / mMaxValue);
        holder.number.setText(bean.getWord_number());
        // Level 3 is shown as "lv3".
        holder.level.setText("lv" + bean.getLevel());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView number, level;
        ProgressBar bar;

        public ViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.tv_number);
            level = (TextView) itemView.findViewById(R.id.tv_level);
            bar = (ProgressBar) itemView.findViewById(R.id.pb_bar);
        }
    }
}
