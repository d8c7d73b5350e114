/*
 * Lists word explanations, each row showing a word name and its explanation text, and opens
 * WordDetailActivity for a row when it is tapped. The word id travels from bind to click as the
 * row's view tag.
 */
package com.weltero.dict.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.activity.WordDetailActivity;
import com.weltero.dict.base.BaseListAdapter;
import com.weltero.dict.model.Explain;

import java.util.concurrent.CopyOnWriteArrayList;

public class WordExplainItemAdapter extends BaseListAdapter<Explain, WordExplainItemAdapter.ViewHolder> {
    public WordExplainItemAdapter(Context context, CopyOnWriteArrayList<Explain> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explain_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Explain bean = mData.get(position);
        holder.ch.setText(bean.getWord_name());
        holder.en.setText(bean.getExplains());
        // The extra label shows only on the second row, position 1.
        holder.other.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        // Replaced on every bind, so a recycled row opens the word it currently shows.
        holder.itemView.setTag(bean.getWord_id());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ch;
        TextView en;

        TextView other;

        public ViewHolder(View itemView) {
            super(itemView);
            ch = (TextView) itemView.findViewById(R.id.tv_word);
            en = (TextView) itemView.findViewById(R.id.tv_word_ch_explain);
            other = (TextView) itemView.findViewById(R.id.tv_other);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cast unboxes the tag set in onBindViewHolder, and the id is passed on as the
            // "word_id" extra.
            int word_id = (int) v.getTag();
            mContext.startActivity(new Intent(mContext, WordDetailActivity.class).putExtra("word_id", word_id));
        }
    }
}
