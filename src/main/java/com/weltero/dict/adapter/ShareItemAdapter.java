/*
 * Shows a list of share targets, each row an icon and a title from the given titles. The icon for
 * a title comes from that title's position in the full R.array.share_title, so the caller may pass
 * any subset of those titles in any order. Each row carries its position as its view tag, and taps
 * go to the listener set by setListener.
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

import java.util.Arrays;
import java.util.List;

/**
 * 分享平台列表：图标 + 名称，图标按名称取（与 R.array.share_title 同序）；
 * 条目的 tag 为其位置，点击交给 setListener 设置的监听
 */
public class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.ViewHolder> {

    /**
     * Parallel to R.array.share_title: the icon at index i belongs to the title at index i of that
     * array, so adding a share target means adding to both in the same order.
     */
    private static final int[] ICONS = {R.mipmap.share_moments, R.mipmap.share_weibo, R.mipmap.share_qzone,
            R.mipmap.share_wechat, R.mipmap.share_qq};

    private Context mContext;
    private List<String> mTitles;
    private List<String> mAllTitles;
    private View.OnClickListener mListener;

    public ShareItemAdapter(Context context, List<String> titles) {
        mContext = context;
        mTitles = titles;
        // The full title array is kept so onBindViewHolder can map a displayed title back to its
        // icon index, even when mTitles skips or reorders targets.
        mAllTitles = Arrays.asList(context.getResources().getStringArray(R.array.share_title));
    }

    /**
     * Rows bound before this call keep the old listener until they are bound again, so set it
     * before the list is shown.
     */
    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_share_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String title = mTitles.get(position);
        holder.title.setText(title);
        // Each title must appear in share_title at an index below ICONS.length; for example, the
        // fourth array entry gets share_wechat.
        holder.icon.setImageResource(ICONS[mAllTitles.indexOf(title)]);
        // The listener reads this position back from the tag to tell which target was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mListener);
    }

    @Override
    public int getItemCount() {
        return mTitles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
