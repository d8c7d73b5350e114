/*
 * Shows a word's example sentences, one row for each sentence pair from the list held by
 * BaseListAdapter. Each row shows the English sentence and its Chinese translation in two text
 * views.
 */
package com.weltero.dict.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseListAdapter;
import com.weltero.dict.model.Word;

import java.util.List;

/**
 * A word's example sentences: the English sentence above its Chinese translation.
 */
public class WordSentenceItemAdapter extends BaseListAdapter<Word.MetaphorBean, WordSentenceItemAdapter.ViewHolder> {

    public WordSentenceItemAdapter(Context context, List<Word.MetaphorBean> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_sentence_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row binds exactly one pair, so the row count equals the number of sentence pairs.
        Word.MetaphorBean bean = mData.get(position);
        holder.en.setText(bean.getEn_metaphor());
        holder.ch.setText(bean.getCh_metaphor());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView en;
        TextView ch;

        /**
         * The two text views are looked up once per holder, so binding only sets text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            en = (TextView) itemView.findViewById(R.id.tv_sentence_en);
            ch = (TextView) itemView.findViewById(R.id.tv_sentence_ch);
        }
    }
}
