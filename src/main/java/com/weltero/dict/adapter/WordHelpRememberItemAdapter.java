/*
 * Shows one row for each word class of a word's meanings. The part of speech and Chinese meaning
 * form the first line, and any English explanations follow, one per line. Rows come from the list
 * held by BaseListAdapter.
 */
package com.weltero.dict.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseListAdapter;
import com.weltero.dict.model.Word;

import java.util.List;

/**
 * A word's meanings, one row per word class: "class.meaning", then its English explanations.
 */
public class WordHelpRememberItemAdapter extends BaseListAdapter<Word.ClassBean, WordHelpRememberItemAdapter.ViewHolder> {

    public WordHelpRememberItemAdapter(Context context, List<Word.ClassBean> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_help_remember_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Word.ClassBean bean = mData.get(position);
        // For example, word class "n" with meaning "苹果" and English explanations ["a round fruit"]
        // gives "n.苹果\na round fruit".
        String text = bean.getWord_class() + "." + bean.getCh_explain();
        // A null or empty English list leaves only the first line, with no trailing newline.
        if (bean.getEn_explain() != null && bean.getEn_explain().size() > 0) {
            text += "\n" + TextUtils.join("\n", bean.getEn_explain());
        }
        holder.explain.setText(text);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView explain;

        public ViewHolder(View itemView) {
            super(itemView);
            explain = (TextView) itemView.findViewById(R.id.tv_word_class_explain);
        }
    }
}
