/*
 * Binds grid cells of exam subjects from a cursor of the subject table, showing each subject's
 * name. The cell whose CAT_ID equals the id given to setSelectedCatId is put in the selected
 * state, which the layout can style. The selection is only read during binding.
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
import com.weltero.dict.provider.ProviderContract;

/**
 * Grid cells of the exam subjects; the selected subject's cell is shown selected.
 */
public class SubjectChooseAdapter extends RecyclerViewCursorAdapter<SubjectChooseAdapter.ViewHolder> {
    /**
     * -1 means nothing selected, so no cell matches until a real category id is set.
     */
    private int mSelectedCatId = -1;

    public SubjectChooseAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list for the change to show on
     * cells already bound.
     */
    public void setSelectedCatId(int catId) {
        mSelectedCatId = catId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_subject_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        holder.subject.setText(cursor.getString(cursor.getColumnIndex(ProviderContract.Subject.NAME)));
        // setSelected drives the view's selected drawable state; each cell is set true or false on
        // every bind, so a recycled cell never keeps an old highlight.
        holder.subject.setSelected(cursor.getInt(cursor.getColumnIndex(ProviderContract.Subject.CAT_ID)) == mSelectedCatId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subject;

        public ViewHolder(View itemView) {
            super(itemView);
            subject = (TextView) itemView.findViewById(R.id.tv_subject);
        }
    }
}
