/*
 * setupViews reads the limit, mode, camera flag and earlier choices from the arguments, loads
 * every image once into mImages and mFolders, and builds the grid and folder adapters over those
 * lists. A grid tap either launches the camera or toggles a path in mResultList, and each outcome
 * goes to the host through Callback. The folder popup only changes which list the grid shows and
 * whether the camera cell appears. A camera shot is written to a temp file, which onActivityResult
 * either hands over or deletes.
 */
package com.weltero.dict.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.MultiImageSelectorActivity;
import com.weltero.dict.adapter.FolderAdapter;
import com.weltero.dict.adapter.ImageGridAdapter;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.common.Constant;
import com.weltero.dict.model.Folder;
import com.weltero.dict.model.Image;
import com.weltero.dict.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：设备上的图片（MediaStore，新的在前）按文件夹分组，网格显示，第一格可拍照；
 * 结果通过 Callback 交给宿主 Activity
 */
public class MultiImageSelectorFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Implemented by the host activity. onAttach casts the activity to this interface, so a host
     * that does not implement it fails with ClassCastException when the fragment attaches.
     */
    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    /**
     * Any other mode value means single selection, since onItemClick only checks for this one.
     */
    private static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    @Bind(R.id.grid)
    GridView mGridView;
    @Bind(R.id.category_btn)
    TextView mCategoryText;

    private Callback mCallback;
    private ImageGridAdapter mImageAdapter;
    private FolderAdapter mFolderAdapter;
    private ListPopupWindow mFolderPopup;
    private List<Image> mImages = new ArrayList<>();
    private List<Folder> mFolders = new ArrayList<>();
    /**
     * Paths chosen so far, seeded from the default_result argument. The grid's checks are synced
     * from this list via setDefaultSelected.
     */
    private ArrayList<String> mResultList;
    private int mMaxCount;
    private int mMode;
    private boolean mShowCamera;
    /**
     * Target file of the latest camera launch, kept so that onActivityResult can report or delete
     * it.
     */
    private File mTmpFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) getActivity();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_multi_image_selector_layout;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        Bundle args = getArguments();
        // The arguments bundle must be set. Missing keys fall back to nine images, multi mode and
        // a visible camera cell.
        mMaxCount = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
        mMode = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MODE_MULTI);
        mShowCamera = args.getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        mResultList = args.getStringArrayList("default_result");
        if (mResultList == null) {
            mResultList = new ArrayList<>();
        }
        loadImages();
        mImageAdapter = new ImageGridAdapter(mContext, mImages, mShowCamera);
        mImageAdapter.showSelectIndicator(mMode == MODE_MULTI);
        mImageAdapter.setDefaultSelected(mResultList);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(this);
        mFolderAdapter = new FolderAdapter(mContext, mFolders, R.layout.item_folder_layout);
        mCategoryText.setText(R.string.folder_all);
    }

    /**
     * 查询设备上的图片，并按所在目录分组
     */
    private void loadImages() {
        // The projection order fixes the indexes read below (0 path, 1 name, 2 time). The
        // descending date order makes the first image met in each folder its newest.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Without a cursor, both lists stay empty and the grid gets no images.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                Image image = new Image(path, cursor.getString(1), cursor.getLong(2));
                mImages.add(image);
                File dir = new File(path).getParentFile();
                Folder folder = null;
                // Folders are matched by absolute directory path with a linear scan per image. For
                // example, /a/x.jpg and /a/y.jpg land in one folder named a that holds both.
                for (Folder f : mFolders) {
                    if (f.path.equals(dir.getAbsolutePath())) {
                        folder = f;
                    }
                }
                if (folder == null) {
                    folder = new Folder();
                    folder.name = dir.getName();
                    folder.path = dir.getAbsolutePath();
                    folder.cover = image;
                    folder.images = new ArrayList<>();
                    mFolders.add(folder);
                }
                folder.images.add(image);
            }
        } finally {
            cursor.close();
        }
    }

    @OnClick(R.id.category_btn)
    void showFolders() {
        // Built lazily on the first tap and reused afterwards, so later taps only show it again.
        if (mFolderPopup == null) {
            mFolderPopup = new ListPopupWindow(mContext);
            mFolderPopup.setAdapter(mFolderAdapter);
            mFolderPopup.setAnchorView(mCategoryText);
            mFolderPopup.setModal(true);
            mFolderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mFolderAdapter.setSelectIndex(position);
                    // 第0行为所有图片（可拍照），其余为各文件夹
                    if (position == 0) {
                        mImageAdapter.setData(mImages);
                        mImageAdapter.setShowCamera(mShowCamera);
                        mCategoryText.setText(R.string.folder_all);
                    } else {
                        Folder folder = mFolderAdapter.getItem(position);
                        mImageAdapter.setData(folder.images);
                        // The camera cell appears only in the all-images view, so inside a folder
                        // every cell is an image.
                        mImageAdapter.setShowCamera(false);
                        mCategoryText.setText(folder.name);
                    }
                    // Re-applied after setData so that the checks follow mResultList on the newly
                    // shown list.
                    mImageAdapter.setDefaultSelected(mResultList);
                    mGridView.setSelection(0);
                    mFolderPopup.dismiss();
                }
            });
        }
        mFolderPopup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mImageAdapter.isShowCamera() && position == 0) {
            showCamera();
            return;
        }
        Image image = mImageAdapter.getItem(position);
        // Single mode reports the tap at once and leaves mResultList untouched.
        if (mMode != MODE_MULTI) {
            mCallback.onSingleImageSelected(image.path);
        } else if (mResultList.contains(image.path)) {
            mResultList.remove(image.path);
            mImageAdapter.select(image);
            mCallback.onImageUnselected(image.path);
        } else if (mResultList.size() >= mMaxCount) {
            ToastUtils.showToast(mContext, "最多选择" + mMaxCount + "张");
        } else {
            mResultList.add(image.path);
            mImageAdapter.select(image);
            mCallback.onImageSelected(image.path);
        }
    }

    private void showCamera() {
        try {
            File dir = new File(Constant.SD_IMAGE);
            // If the directory still does not exist afterwards, createTempFile throws IOException
            // and the catch below shows the toast.
            dir.mkdirs();
            mTmpFile = File.createTempFile("IMG_", ".jpg", dir);
        } catch (IOException e) {
            ToastUtils.showToast(mContext, "无法创建图片文件");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mTmpFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && mTmpFile != null) {
            if (resultCode == Activity.RESULT_OK) {
                mCallback.onCameraShot(mTmpFile);
            } else {
                // A cancelled or failed capture deletes the temp file, so no empty file is left in
                // the image folder.
                mTmpFile.delete();
            }
        }
    }
}
