/*
 * Binds rows of a cursor in one of several layouts chosen by the type passed to the constructor.
 * That type decides both which views the ViewHolder looks up and which cursor columns fill them.
 */
package com.weltero.dict.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.base.RecyclerViewCursorAdapter;

public class StrengthenTongyiciAdapter extends RecyclerViewCursorAdapter<StrengthenTongyiciAdapter.ViewHolder> {

    /**
     * Fixed at construction; the ViewHolder constructor reads it, so it is set before any holder
     * exists.
     */
    private int type;

    public StrengthenTongyiciAdapter(Activity context, Cursor cursor, int ptype) {
        super(context, cursor);
        type = ptype;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_strengthen_tongyici_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // Type 1 shows _explain as the main text; every other type shows name.
        if (type == 1) {
            holder.text.setText(cursor.getString(cursor.getColumnIndex("_explain")));
        } else {
            holder.text.setText(cursor.getString(cursor.getColumnIndex("name")));
        }
        // Word counts are filled for types 1 and 2; type 3 hides the count view instead.
        if (type == 1 || type == 2) {
            holder.num.setText("" + cursor.getInt(cursor.getColumnIndex("word_number")));
        }
        if (type == 2) {
            holder.explain.setText("" + cursor.getString(cursor.getColumnIndex("_explain")));
        }
        if (type == 3) {
            holder.explain.setText("" + cursor.getString(cursor.getColumnIndex("words")));

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView num;
        TextView explain;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.ciyi);
            num = (TextView) itemView.findViewById(R.id.num);
            // explain is looked up only for types 2 and 3, which are the only types whose bind
            // writes to it.
            if (type == 2) {
                explain = (TextView) itemView.findViewById(R.id.root_mean);
            }
            if (type == 3) {
                explain = (TextView) itemView.findViewById(R.id.root_mean);
                num.setVisibility(View.GONE);
            }
        }
    }
}
