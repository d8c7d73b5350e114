/*
 * Backs a three-column image picker grid that can put a camera cell in front of the images. While
 * mShowCamera is on, position 0 is the camera cell and every image sits one position later, so
 * getCount, getItem, getItemViewType and bindViewData all apply the same one-step shift. Selection
 * is kept in mSelectedImages: select toggles it, setDefaultSelected seeds it, setData empties it,
 * and bindViewData marks each cell from it. Cells are built square by getConvertView and filled by
 * bindViewData through the ViewHolder stored as the view tag.
 */
package com.weltero.dict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.weltero.dict.R;
import com.weltero.dict.base.BaseCommonAdapter;
import com.weltero.dict.common.Constant;
import com.weltero.dict.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseCommonAdapter<Image> {
    private boolean mShowCamera = true;
    private boolean mShowSelected = true;
    private List<Image> mSelectedImages = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;

    public ImageGridAdapter(Context context, List<Image> list, boolean showCamera) {
        // Passes 0 as the item layout; getConvertView inflates its own fixed layout instead.
        super(context, list, 0);
        mContext = context;
        // Three equal columns with four gaps, e.g. a 1080-pixel screen with 12-pixel spacing gives
        // (1080 - 48) / 3 = 344 pixels per side.
        mImageWidth = (Constant.SCREEN_WIDTH - context.getResources().getDimensionPixelOffset(R.dimen.space_size) * 4) / 3;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mShowCamera = showCamera;
    }
    /**
     * Does not refresh the grid; the new setting shows on the next bind.
     */
    public void showSelectIndicator(boolean show) {
        mShowSelected = show;
    }

    public void setShowCamera(boolean show) {
        if (mShowCamera == show) return;

        mShowCamera = show;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return mShowCamera;
    }

    public void select(Image image) {
        // Toggles membership, so a second call with the same image removes it again.
        if (mSelectedImages.contains(image)) {
            mSelectedImages.remove(image);
        } else {
            mSelectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths are matched against the current list ignoring case; unmatched paths are skipped, and
     * earlier selections are kept. An image already selected is not added again.
     */
    public void setDefaultSelected(ArrayList<String> resultList) {
        for (String path : resultList) {
            Image image = getImageByPath(path);
            if (image != null && !mSelectedImages.contains(image)) {
                mSelectedImages.add(image);
            }
        }
        // Refreshes only if the selection is non-empty after the loop.
        if (mSelectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    private Image getImageByPath(String path) {
        if (mList != null && mList.size() > 0) {
            for (Image image : mList) {
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    public void setData(List<Image> images) {
        // Selections refer to the previous list and are dropped before it is swapped; a null or
        // empty argument clears the held list.
        mSelectedImages.clear();

        if (images != null && images.size() > 0) {
            mList = images;
        } else {
            mList.clear();
        }
        notifyDataSetChanged();

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while the camera cell is shown, has the camera type.
        return mShowCamera && position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // E.g. 20 images give 21 cells with the camera shown.
        return mShowCamera ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public Image getItem(int i) {
        if (mShowCamera) {
            if (i == 0) return null;
            return mList.get(i - 1);
        } else {
            return mList.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    protected View getConvertView(int position) {
        int type = getItemViewType(position);
        // A new view is inflated on every call; the image and, when it has layout params, the root
        // are resized to mImageWidth on both sides.
        View convertView = mInflater.inflate(R.layout.fragment_choose_image_item_layout, null);
        ViewHolder mHolder = new ViewHolder();
        mHolder.image = (ImageView) convertView.findViewById(R.id.choose_image);
        ViewGroup.LayoutParams layoutParams = mHolder.image.getLayoutParams();
        if (layoutParams != null && layoutParams.height != mImageWidth) {
            layoutParams.width = mImageWidth;
            layoutParams.height = mImageWidth;
            mHolder.image.setLayoutParams(layoutParams);
        }
        mHolder.indicator = (ImageView) convertView.findViewById(R.id.choose_image_mark);
        convertView.setTag(mHolder);
        // The camera cell hides the picture and mark and shows the camera views instead;
        // bindViewData leaves it alone because it fills only the normal type.
        if (type == TYPE_CAMERA) {
            mHolder.image.setVisibility(View.GONE);
            mHolder.indicator.setVisibility(View.GONE);
            convertView.findViewById(R.id.choose_camera).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.camera_text).setVisibility(View.VISIBLE);
        }
        layoutParams = convertView.getLayoutParams();
        if (layoutParams != null && layoutParams.height != mImageWidth) {
            layoutParams.width = mImageWidth;
            layoutParams.height = mImageWidth;
            convertView.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    @Override
    protected void bindViewData(View convertView, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_NORMAL) {
            // Undoes the camera shift, e.g. grid position 5 becomes list index 4.
            if (mShowCamera) {
                position = position - 1;
            }
            if (mList != null && position < mList.size() && position >= 0) {
                Image data = mList.get(position);
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder != null && data != null) {
                    if (mShowSelected) {
                        holder.indicator.setVisibility(View.VISIBLE);
                        // The mark reflects membership in mSelectedImages, so select and
                        // setDefaultSelected show up through their notifyDataSetChanged calls.
                        holder.indicator.setImageResource(mSelectedImages.contains(data) ? R.mipmap.choose_image_selected : R.mipmap.choose_image_unselect);
                    } else {
                        holder.indicator.setVisibility(View.GONE);
                    }
                    Glide.with(mContext)
                            .load(data.path)
                            .into(holder.image);
                }
            }
        }
    }

    class ViewHolder {
        ImageView image;
        ImageView indicator;
    }
}
