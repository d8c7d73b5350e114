/*
 * Binds rows of a cursor of words, each showing the ciyi and zhujifa text from the name and
 * mnemonics columns plus an explanation built from a JSON list of word classes. Returning the
 * position as the view type gives every row its own type. That lets onCreateViewHolder shade rows
 * by position parity at creation time.
 */
package com.weltero.dict.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltero.dict.R;
import com.weltero.dict.base.RecyclerViewCursorAdapter;
import com.weltero.dict.model.Word;

import java.util.List;

public class StrengthenTongciDetailAdapter extends RecyclerViewCursorAdapter<StrengthenTongciDetailAdapter.ViewHolder> {
    Gson mGson = new Gson();

    public StrengthenTongciDetailAdapter(Activity context, Cursor cursor) {
        super(context, cursor);

    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_strengthen_tongyici_detail_layout, parent, false);
        // Even positions 0, 2, 4 get the grey background; odd ones keep the layout's background.
        if (viewType % 2 == 0) {
            view.findViewById(R.id.root).setBackgroundColor(mContext.getResources().getColor(R.color.greyf9f9f9));
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        holder.ciyi.setText(cursor.getString(cursor.getColumnIndex("name")));
        // Concatenating with "" turns a null column into the text "null".
        holder.zhujifa.setText("" + cursor.getString(cursor.getColumnIndex("mnemonics")));
        String classlist = cursor.getString(cursor.getColumnIndex("classify"));
        // Falls back to temp_classify when classify is null or empty.
        if (TextUtils.isEmpty(classlist)) {
            classlist = cursor.getString(cursor.getColumnIndex("temp_classify"));
        }
        if (!TextUtils.isEmpty(classlist)) {
            // Each element adds "class.explain;", e.g. two entries give "n.X;v.Y;"; when both
            // columns are empty the explain text is left untouched.
            List<Word.ClassBean> classBeanList = mGson.fromJson(classlist, new TypeToken<List<Word.ClassBean>>() {
            }.getType());
            String explainText = "";
            for (int i = 0; i < classBeanList.size(); i++) {
                explainText += (classBeanList.get(i).getWord_class() + "." + classBeanList.get(i).getCh_explain() + ";");
            }
            holder.explain.setText(explainText);

        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView ciyi;
        TextView zhujifa;
        TextView explain;
        View root;

        public ViewHolder(View itemView) {
            super(itemView);
            ciyi = (TextView) itemView.findViewById(R.id.ciyi);
            zhujifa = (TextView) itemView.findViewById(R.id.zhujifa);
            explain = (TextView) itemView.findViewById(R.id.explain);
            root = itemView;
        }
    }
}
