/*
 * Shows a list of Character entries, each as one text row with a selection mark, where the item's
 * selected flag picks the text colour and whether the mark is visible. Click handling is shared:
 * one listener supplied from outside is attached to every row. The row's adapter position is
 * stored as the view tag so that listener can tell which row was tapped.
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
import com.weltero.dict.model.Character;

import java.util.concurrent.CopyOnWriteArrayList;

public class CharacterItemAdapter extends BaseListAdapter<Character, CharacterItemAdapter.ViewHolder> {
    private View.OnClickListener mListener;
    private int mSelectedColor, mNormalColor;

    /**
     * The listener is read on every bind, so it must be set before rows are bound; rows bound
     * earlier keep whatever listener they had then.
     */
    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public CharacterItemAdapter(Context context, CopyOnWriteArrayList<Character> data) {
        super(context, data);
        mSelectedColor = context.getResources().getColor(R.color.colorPrimary);
        mNormalColor = context.getResources().getColor(R.color.strengthen_tip);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_character_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Character bean = mData.get(position);
        if (bean.isSelect()) {
            holder.character.setTextColor(mSelectedColor);
            holder.select.setVisibility(View.VISIBLE);
        } else {
            holder.character.setTextColor(mNormalColor);
            holder.select.setVisibility(View.INVISIBLE);
        }
        // A one-character first word gets its count appended, e.g. firstWord "b" with number 37
        // gives "b- 37单词"; longer values are shown as they are.
        if (bean.getFirstWord().length() == 1) {
            holder.character.setText(bean.getFirstWord() + "- " + bean.getNumber() + "单词");
        } else {
            holder.character.setText(bean.getFirstWord());
        }
        holder.itemView.setOnClickListener(mListener);
        holder.itemView.setTag(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView character;
        ImageView select;

        public ViewHolder(View itemView) {
            super(itemView);
            character = (TextView) itemView.findViewById(R.id.tv_character);
            select = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
