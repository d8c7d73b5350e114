/*
 * Builds a dialog anchored to the bottom of the screen that offers one share target and sends a
 * log file through ShareSDK. A caller sets the share template with initShareParams, for example
 * with the path returned by getLogPath, before an item is tapped. Each platform method copies
 * fields from that stored template and shows a toast instead of sharing when the template is null
 * or the target package is not installed. onCreate fills a five-column grid with a single item.
 * The grid reports clicks to onClick, which sends every view except the cancel button to wechat().
 * Share results go to whatever listener was last passed to setPlatformListener.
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.weltero.dict.R;
import com.weltero.dict.adapter.ShareItemAdapter;
import com.weltero.dict.common.Constant;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareErrorDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for resources, toasts, package-manager lookups and window sizing.
     */
    protected Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Template set by initShareParams and null until then; the platform methods build a fresh
     * ShareParams from it instead of passing it on directly.
     */
    private Platform.ShareParams mParams;
    /**
     * Stays null until setPlatformListener is called, and is attached as is to each Platform
     * before it shares.
     */
    private PlatformActionListener mPlatformListener;

    public PlatformActionListener getPlatformListener() {
        return mPlatformListener;
    }

    public void setPlatformListener(PlatformActionListener platformListener) {
        this.mPlatformListener = platformListener;
    }

    public ShareErrorDialog(Context context) {
        super(context, R.style.Theme_Dialog_From_Bottom);
        this.mContext = context;
        // Tapping outside the dialog or pressing back closes it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_layout);
        // Makes the window full screen width and a fixed height, pinned to the bottom; see
        // initLayoutParams.
        initLayoutParams();

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_share_list);
        // Five columns, so the single entry sits in the first cell of one row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5);
        mRecyclerView.setLayoutManager(layoutManager);
        CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>();
        list.add("微信好友");
        ShareItemAdapter adapter = new ShareItemAdapter(mContext, list);

        // Item clicks come back to this dialog's onClick, which routes them to wechat().
        adapter.setListener(this);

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
        // 160 dp is converted to pixels with the current display resources, while the width is the
        // raw screen width in pixels.
        localLayoutParams.height = Utils.dpToPx(160, this.mContext.getResources());
        localLayoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(localLayoutParams);
    }

    /**
     * Stores a file-share template with fixed title and text; no image URL or site URL is set
     * here, which is why wechat() falls back to a local image.
     */
    public void initShareParams(String filePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_FILE);
        sp.setTitle("错误日志");
        sp.setFilePath(filePath);
        sp.setText("内容");

        mParams = sp;
    }

    /**
     * Returns the absolute path of the most recently modified entry in Constant.LOG_DIR. Returns
     * null when the directory is missing, when listFiles fails and gives null, or when it is
     * empty. Entries are not filtered, so a subdirectory can be returned. Example: entries last
     * modified at 100 and 200 are sorted as 200, 100, and the first one is returned.
     */
    public String getLogPath() {
        File file = new File(Constant.LOG_DIR);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return null;
            }
            List<File> fileList = new ArrayList<>();
            for (File f : files) {
                fileList.add(f);
            }
            // FileComparator sorts newest first, so index 0 is the latest entry.
            Collections.sort(fileList, new FileComparator());
            return fileList.get(0).getAbsolutePath();
        }
        return null;
    }

    private void qq() {

        // Shares only when the package is installed and a template exists. It copies the share
        // type, title, file path and URL from the template.
        if (packageExists(mContext, "com.tencent.mobileqq") && mParams != null) {  // 判断是否安装
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(mParams.getShareType());
            sp.setTitle(mParams.getTitle());
            sp.setFilePath(mParams.getFilePath());
            sp.setComment("我对此分享内容的评论");
            sp.setSiteUrl(mParams.getUrl());
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(mPlatformListener);
            qq.share(sp);
        } else {
            ToastUtils.showToast(mContext, "找不到对应的app");
        }
    }

    private void moment() {
        // Copies only the share type, title and file path, with no comment or URL.
        if (packageExists(mContext, "com.tencent.mm") && mParams != null) {  // 判断是否安装
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(mParams.getShareType());
            sp.setTitle(mParams.getTitle());
            sp.setFilePath(mParams.getFilePath());
            Platform moment = ShareSDK.getPlatform(WechatMoments.NAME);
            moment.setPlatformActionListener(mPlatformListener);
            moment.share(sp);
        } else {
            ToastUtils.showToast(mContext, "找不到对应的app");
        }
    }

    private void wechat() {
        if (packageExists(mContext, "com.tencent.mm") && mParams != null) {  // 判断是否安装
            Platform.ShareParams sp = new Platform.ShareParams();
            // Forces SHARE_FILE whatever type the template holds.
            sp.setShareType(Platform.SHARE_FILE);
            sp.setTitle(mParams.getTitle());
            sp.setFilePath(mParams.getFilePath());
            String imageurl = mParams.getImageUrl();
            // When the template has no image URL, copyShareImage makes sure an image exists at
            // Constant.SD_SHARE_IMAGE1, and that local path is sent instead.
            if (TextUtils.isEmpty(imageurl)) {
                copyShareImage();
                sp.setImagePath(Constant.SD_SHARE_IMAGE1);
            } else {
                sp.setImageUrl(imageurl);
            }
            sp.setComment("我对此分享内容的评论");
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(mPlatformListener);
            wechat.share(sp);
        } else {
            ToastUtils.showToast(mContext, "找不到对应的app");
        }
    }

    private void weibo() {
        if (packageExists(mContext, "com.sina.weibo") && mParams != null) {  // 判断是否安装
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(mParams.getShareType());
            sp.setTitle(mParams.getTitle());
            sp.setFilePath(mParams.getFilePath());
            sp.setComment("我对此分享内容的评论");
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.setPlatformActionListener(mPlatformListener);
            weibo.share(sp);
        } else {
            ToastUtils.showToast(mContext, "找不到对应的app");
        }
    }

    /**
     * Shares to QZone without the installed-package check the other platform methods make.
     */
    private void zone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(mParams.getShareType());
        sp.setTitle(mParams.getTitle());
        sp.setFilePath(mParams.getFilePath());
        sp.setComment("我对此分享内容的评论");
        sp.setSiteUrl(mParams.getUrl());
        Platform zone = ShareSDK.getPlatform(QZone.NAME);
        zone.setPlatformActionListener(mPlatformListener);
        zone.share(sp);
    }

    /**
     * True when the package manager can resolve the name, so it reports whether that app is
     * installed.
     */
    public static boolean packageExists(Context context, String pkName) {
        return getPackageInfo(context, pkName) != null;
    }

    /**
     * Flags 0 request no extra detail. Any exception, such as the not-found error for an
     * uninstalled package, is swallowed and leaves null.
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
        // The cancel id dismisses; every other view that reports here shares through Wechat.
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else {
            wechat();
        }
    }

    /**
     * Orders files by lastModified in descending order: comparing rhs before lhs reverses the
     * natural order. Long.compare avoids the overflow that subtracting two longs could cause.
     */
    class FileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    }

    /**
     * 复制图片
     */
    private void copyShareImage() {
        File imageFile = new File(Constant.SD_SHARE_IMAGE1);
        // Writes only when the file is missing, so any file already at that path is reused
        // unchanged.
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
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                // Closes the stream on every path. Errors from close are ignored, so a failed
                // write leaves at most a partial file.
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
