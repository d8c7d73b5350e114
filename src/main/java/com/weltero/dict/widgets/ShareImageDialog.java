/*
 * Shows a bottom dialog with a preview of the image at Constant.SD_SHARE_IMAGE2 and a three-column
 * grid of share targets taken from R.array.share_title. Tapping an item passes the view's tag as a
 * position to share(). share() maps positions 0 to 4 onto moment, weibo, zone, wechat and qq, then
 * dismisses the dialog. Each platform method needs mParams to be set by initShareParams, and all
 * but zone also need the target app installed. The methods send only the share type and the local
 * image path, filling that file with the launcher icon when it is missing. Share results go to the
 * listener set through setPlatformListener.
 */
package com.weltero.dict.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltero.dict.R;
import com.weltero.dict.adapter.ShareItemAdapter;
import com.weltero.dict.common.Constant;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareImageDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    private RecyclerView mRecyclerView;
    private ImageView mImageView;

    /**
     * Only its share type is read when sharing. The title, text, URL and image URL set by
     * initShareParams are not copied into the outgoing params.
     */
    private Platform.ShareParams mParams;
    /**
     * Null until setPlatformListener is called; it is attached as is to each Platform.
     */
    private PlatformActionListener mPlatformListener;

    public PlatformActionListener getPlatformListener() {
        return mPlatformListener;
    }

    public void setPlatformListener(PlatformActionListener platformListener) {
        this.mPlatformListener = platformListener;
    }

    public ShareImageDialog(Context context) {
        super(context, R.style.Theme_Dialog_From_Bottom);
        this.mContext = context;
        // Tapping outside the dialog or pressing back closes it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_image_layout);
        initLayoutParams();

        mImageView = (ImageView) findViewById(R.id.iv_pic);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_share_list);
        // Three columns; five titles, for example, lay out as rows of three and two.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        // The order of these titles must match the cases in share(), because the position read
        // back in onClick selects the platform.
        String[] titles = mContext.getResources().getStringArray(R.array.share_title);
        CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>();
        for (String str : titles) {
            list.add(str);
        }
        ShareItemAdapter adapter = new ShareItemAdapter(mContext, list);

        adapter.setListener(this);
        File file = new File(Constant.SD_SHARE_IMAGE2);
        ToastUtils.showToast(mContext, "图片是否存在：" + file.exists());
        // DiskCacheStrategy.NONE keeps Glide from serving a disk-cached copy, so a changed file at
        // the same path is read again.
        Glide.with(mContext).load(Constant.SD_SHARE_IMAGE2).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageView);

        mRecyclerView.setAdapter(adapter);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initLayoutParams() {
        Window window = this.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
        localLayoutParams.width = dm.widthPixels;
        // 570 dp converted to pixels is taller than the error dialog's 160 dp, leaving room for
        // the image preview; the width is the full screen width in pixels.
        localLayoutParams.height = Utils.dpToPx(570, this.mContext.getResources());
        localLayoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(localLayoutParams);
    }

    /**
     * A null or empty title or description becomes an empty string. The target URL and image URL
     * are stored exactly as given, and the share type is set to 2.
     */
    public void initShareParams(String title, String desc, String targetUrl, String imageUrl) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(2);
        sp.setTitle(TextUtils.isEmpty(title) ? "" : title);
        sp.setText(TextUtils.isEmpty(desc) ? "" : desc);
        sp.setUrl(targetUrl);
        sp.setImageUrl(imageUrl);
        mParams = sp;
    }

    private void share(int position) {

        // A position outside 0 to 4 matches no case, so nothing is shared but the dialog is still
        // dismissed.
        switch (position) {
            case 0:
                moment();
                break;
            case 1:
                weibo();
                break;
            case 2:
                zone();
                break;
            case 3:
                wechat();

                break;
            case 4:
                qq();
                break;
        }
        // Runs after every attempt, including ones that only showed the missing-app toast.
        dismiss();
    }

    private void qq() {

        if (packageExists(mContext, "com.tencent.mobileqq") && mParams != null) {  //判断是否安装
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(mParams.getShareType());
            // copyShareImage runs before the path is set, so the file exists or has at least been
            // attempted when the platform reads it.
            copyShareImage();
            sp.setImagePath(Constant.SD_SHARE_IMAGE2);
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(mPlatformListener);
            qq.share(sp);
        } else {
            ToastUtils.showToast(mContext, "找不到对应的app");
        }
    }

    private void moment() {
        if (packageExists(mContext, "com.tencent.mm") && mParams != null) {  //判断是否安装
            Platform.ShareParams sp = new Platform.ShareParams();
            // Same steps as qq(): only the share type and the local image path are sent.
            sp.setShareType(mParams.getShareType());
            copyShareImage();
            sp.setImagePath(Constant.SD_SHARE_IMAGE2);
            Platform moment = ShareSDK.getPlatform(WechatMoments.NAME);
            moment.setPlatformActionListener(mPlatformListener);
            moment.share(sp);
        } else {
            ToastUtils.showToast(mContext, "找不到对应的app");
        }
    }

    private void wechat() {
        if (packageExists(mContext, "com.tencent.mm") && mParams != null) {  //判断是否安装
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(mParams.getShareType());
            copyShareImage();
            sp.setImagePath(Constant.SD_SHARE_IMAGE2);
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(mPlatformListener);
            wechat.share(sp);
        } else {
            ToastUtils.showToast(mContext, "找不到对应的app");
        }
    }

    private void weibo() {
        if (packageExists(mContext, "com.sina.weibo") && mParams != null) {  //判断是否安装
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(mParams.getShareType());
            copyShareImage();
            sp.setImagePath(Constant.SD_SHARE_IMAGE2);
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.setPlatformActionListener(mPlatformListener);
            weibo.share(sp);
        } else {
            ToastUtils.showToast(mContext, "找不到对应的app");
        }
    }

    private void zone() {
        // Checks only the template. No installed-package check is made before sharing to QZone.
        if (mParams == null) {
            ToastUtils.showToast(mContext, "找不到对应的app");
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(mParams.getShareType());
        copyShareImage();
        sp.setImagePath(Constant.SD_SHARE_IMAGE2);
        Platform zone = ShareSDK.getPlatform(QZone.NAME);
        zone.setPlatformActionListener(mPlatformListener);
        zone.share(sp);
    }

    /**
     * True when the package manager resolves the name, meaning that app is installed.
     */
    public static boolean packageExists(Context context, String pkName) {
        return getPackageInfo(context, pkName) != null;
    }

    /**
     * Any lookup exception, such as the one for an uninstalled package, is swallowed and gives
     * null.
     */
    public static PackageInfo getPackageInfo(Context context, String pkName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().
                    getPackageInfo(pkName, 0);
        } catch (Exception e) {
        }
        return info;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else {
            // Every item view must carry an Integer tag; a null tag fails when it is unboxed, and
            // a tag of another type fails when it is cast.
            int position = (Integer) v.getTag();
            share(position);
        }
    }

    /**
     * 复制图片
     */
    private void copyShareImage() {
        File imageFile = new File(Constant.SD_SHARE_IMAGE2);
        // Writes only when the file is missing, so an existing image at that path is shared
        // unchanged instead of the icon.
        if (!imageFile.exists()) {

            FileOutputStream fos = null;
            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeResource(mContext.getResources(),
                        R.mipmap.ic_launcher);

                File dir = new File(Constant.SD_IMAGE);
                // The result of mkdirs is ignored. If the directory still cannot be made, opening
                // the stream throws and the exception is caught below.
                dir.mkdirs();
                fos = new FileOutputStream(imageFile.getAbsolutePath());
                // PNG is lossless, so the quality value of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                // Closes the stream on every path. Errors from close are ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
