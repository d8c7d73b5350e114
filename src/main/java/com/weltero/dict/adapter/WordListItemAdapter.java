/*
 * Binds word list rows: the word name, its meanings joined on one line, and a never-show icon.
 * Each word's show state chooses whether the name or the meanings are masked, by painting text and
 * background in the same color. setType picks which score counts as marked for the icon. The name,
 * meaning and icon views all carry the row position as a tag and share the one listener from
 * setListener.
 */
package com.weltero.dict.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseListAdapter;
import com.weltero.dict.fragment.WordListFragment;
import com.weltero.dict.model.Word;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Word list rows: the word, its Chinese meanings, and the never-show icon. The side hidden by the
 * word's show state is covered by a mask; the icon is selected when the word carries the mark of
 * its tab (3 on the to-learn tab, 0 on the others).
 */
public class WordListItemAdapter extends BaseListAdapter<Word, WordListItemAdapter.ViewHolder> {
    private View.OnClickListener mListener;
    /**
     * 1 selects the to-learn rule in onBindViewHolder (score 3); every other value uses score 0.
     */
    private int mType;
    private int mTextColor, mMaskColor;

    public WordListItemAdapter(Context context, CopyOnWriteArrayList<Word> data) {
        super(context, data);
        // Both colors are resolved once here rather than on every bind.
        mTextColor = context.getResources().getColor(R.color.word_text);
        mMaskColor = context.getResources().getColor(R.color.word_mask);
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Does not notify; the caller must refresh the list for bound rows to use the new type.
     */
    public void setType(int type) {
        mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Word word = mData.get(position);
        holder.name.setText(word.getName());
        StringBuilder explain = new StringBuilder();
        List<Word.ClassBean> classBeans = word.getClassX();
        // A word with no classes gets an empty meaning line, not an error.
        if (classBeans != null) {
            for (Word.ClassBean classBean : classBeans) {
                // Puts a space between entries only, so n./v. classes give "n.书 v.预订" with no
                // leading or trailing space.
                if (explain.length() != 0) {
                    explain.append(" ");
                }
                explain.append(classBean.getWord_class() + "." + classBean.getCh_explain());
            }
        }
        holder.explain.setText(explain.toString());
        // A show state of SHOW_MODE_NOT_SHOW_EN masks the name, and SHOW_MODE_NOT_SHOW_CH masks
        // the meanings; any other state leaves both visible.
        mask(holder.name, word.getShowState() == WordListFragment.SHOW_MODE_NOT_SHOW_EN);
        mask(holder.explain, word.getShowState() == WordListFragment.SHOW_MODE_NOT_SHOW_CH);
        // For example, with mType 1 a word scored 3 shows the icon selected; with mType 2 only
        // score 0 does.
        holder.neverSee.setSelected(word.getScore() == (mType == 1 ? 3 : 0));
        // The listener reads the position from the tag and tells name, meaning and icon taps apart
        // by the view it receives.
        for (View view : new View[]{holder.name, holder.explain, holder.neverSee}) {
            view.setTag(position);
            view.setOnClickListener(mListener);
        }
    }

    /**
     * Masking keeps the text in place, so the row keeps its size; it only paints the text in the
     * mask color on a mask-colored background. Unmasking sets background 0, which is transparent.
     */
    private void mask(TextView view, boolean hide) {
        view.setTextColor(hide ? mMaskColor : mTextColor);
        view.setBackgroundColor(hide ? mMaskColor : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView explain;
        ImageView neverSee;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_word_name);
            explain = (TextView) itemView.findViewById(R.id.tv_word_explain);
            neverSee = (ImageView) itemView.findViewById(R.id.iv_never_see);
        }
    }
}
