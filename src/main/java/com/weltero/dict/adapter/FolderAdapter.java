/*
 * Backs a folder picker list whose first row is an "all" entry placed before the real folders, so
 * each real folder sits at its list index plus one. Rows are built by getConvertView, which stores
 * a ViewHolder as the view tag, and filled by bindViewData, which reads that tag back. The
 * selected row index is kept in mLastSelect and drawn as an indicator; callers change it through
 * setSelectIndex.
 */
package com.weltero.dict.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltero.dict.R;
import com.weltero.dict.base.BaseCommonAdapter;
import com.weltero.dict.model.Folder;

import java.util.List;

public class FolderAdapter extends BaseCommonAdapter<Folder> {
    /**
     * Starts at 0, which is the "all" row.
     */
    int mLastSelect = 0;

    public FolderAdapter(Context context, List<Folder> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    /**
     * A non-empty list replaces the held reference; null or empty clears whatever list is
     * currently held instead.
     */
    public void setData(List<Folder> folders) {
        if (folders != null && folders.size() > 0) {
            mList = folders;
        } else {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the "all" entry; with three folders the count is 4.
        return mList.size() + 1;
    }

    @Override
    public Folder getItem(int i) {
        // Position 0 is the "all" row and has no Folder of its own.
        if (i == 0) return null;
        return mList.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    protected View getConvertView(int position) {
        ViewHolder mHolder = new ViewHolder();
        View convertView = mInflater.inflate(mItemLayoutId, null);
        mHolder.cover = (ImageView) convertView.findViewById(R.id.cover);
        mHolder.name = (TextView) convertView.findViewById(R.id.name);
        mHolder.size = (TextView) convertView.findViewById(R.id.size);
        mHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
        convertView.setTag(mHolder);
        return convertView;
    }

    @Override
    protected void bindViewData(View convertView, int position) {
        ViewHolder mHolder = (ViewHolder) convertView.getTag();
        Folder folder = null;
        // The "all" row borrows the first folder's cover and shows the summed image count, e.g.
        // folders with 3 and 5 images give 8.
        if (position == 0) {
            if (mList.size() > 0) {
                folder = mList.get(0);
            }
            mHolder.name.setText(mContext.getString(R.string.folder_all));
            mHolder.size.setText(getTotalImageSize() + mContext.getString(R.string.zhang));
        } else if (position <= mList.size()) {
            folder = mList.get(position - 1);
            mHolder.name.setText(folder.name);
            mHolder.size.setText(folder.images.size() + mContext.getString(R.string.zhang));
        }
        if (mLastSelect == position) {
            mHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            mHolder.indicator.setVisibility(View.INVISIBLE);
        }
        if (folder != null) {
            Glide.with(mContext)
                    .load(folder.cover.path)
                    .into(mHolder.cover);
        }
    }

    private int getTotalImageSize() {
        int result = 0;
        if (mList != null && mList.size() > 0) {
            for (Folder f : mList) {
                result += f.images.size();
            }
        }
        return result;
    }

    public void setSelectIndex(int i) {
        // Skips the refresh when the index is unchanged.
        if (mLastSelect == i) return;
        mLastSelect = i;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return mLastSelect;
    }

    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView size;
        ImageView indicator;
    }
}
