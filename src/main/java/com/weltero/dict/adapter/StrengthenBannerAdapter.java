/*
 * Binds rows of the strengthen page's banner list from a cursor, each row showing a title and an
 * image. The base class moves the cursor to the row's position before calling
 * onBindViewHolder(holder, cursor). Image loading is handed to Glide, tied to the Activity passed
 * in.
 */
package com.weltero.dict.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltero.dict.R;
import com.weltero.dict.base.RecyclerViewCursorAdapter;

/**
 * 强化页banner列表，一行一张图片和标题
 */
public class StrengthenBannerAdapter extends RecyclerViewCursorAdapter<StrengthenBannerAdapter.ViewHolder> {

    public StrengthenBannerAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_strengthen_banner_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // The cursor must have columns named "title" and "image"; getColumnIndex returns -1 for a
        // missing column, and reading that column fails.
        holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
        // Glide loads the image URL off the main thread, and a new request on a recycled ImageView
        // replaces the old one, so a scrolled row does not show a stale banner.
        Glide.with(mContext)
                .load(cursor.getString(cursor.getColumnIndex("image")))
                .into(holder.image);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
