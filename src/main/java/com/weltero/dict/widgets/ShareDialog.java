/*
 * Shows a dialog pinned to the bottom of the screen with a three-column grid of share targets, and
 * sends a tapped target's content through ShareSDK. Callers should set the listener and call
 * initShareParams before the user taps a target. A tap reaches onClick, which reads the item's tag
 * as a position; share maps that position to one platform method. Each platform method builds its
 * own ShareParams from the stored mParams plus fixed texts. When no image URL was given, the QQ,
 * Moments and WeChat paths first write the launcher icon to external storage and share that file
 * path.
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
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog extends Dialog implements View.OnClickListener{
    protected Context mContext;
    /**
     * Each platform method attaches this listener just before it shares; it stays null unless
     * setPlatformListener was called first.
     */
    private PlatformActionListener mPlatformListener;
    private RecyclerView mRecyclerView;
    /**
     * Holds the caller's content from initShareParams. The platform methods read only its share
     * type, URL and image URL, and zone also reads its title.
     */
    private Platform.ShareParams mParams;

    public PlatformActionListener getPlatformListener() {
        return mPlatformListener;
    }

    public void setPlatformListener(PlatformActionListener platformListener) {
        mPlatformListener = platformListener;
    }

    public ShareDialog(Context context) {
        // Uses the Theme_Dialog_From_Bottom style; a touch outside the dialog or the back key
        // cancels it.
        super(context, R.style.Theme_Dialog_From_Bottom);
        mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_layout);
        // Sizes and positions the window once the content view is set; see initLayoutParams.
        initLayoutParams();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_share_list);
        // Three items per row, so a five-entry title array fills one row of three and a second row
        // of two.
        GridLayoutManager gm = new GridLayoutManager(mContext,3);
        mRecyclerView.setLayoutManager(gm);
        // onClick passes a clicked item's int tag to share, which maps 0 to 4 onto Moments, Weibo,
        // QZone, WeChat and QQ in that order, so this array's order decides which title opens
        // which platform.
        String[] dataset = mContext.getResources().getStringArray(R.array.share_title);
        CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>();
        for (String tmp : dataset){
            list.add(tmp);
        }
        ShareItemAdapter adapter = new ShareItemAdapter(mContext,list);
        // Registers this dialog as the adapter's click listener, so item taps come back to onClick
        // below.
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 设置dialog的布局参数
     */

    private void initLayoutParams(){
        // Stretches the window to the full screen width in pixels, fixes its height at 170 dp
        // converted by Utils.dpToPx, and pins it to the bottom edge; on a 1080-pixel-wide screen
        // the window is 1080 pixels wide.
        Window window = getWindow();
        WindowManager.LayoutParams  wl = window.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        wl.width = dm.widthPixels;
        wl.height = Utils.dpToPx(170,mContext.getResources());
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    /**
     * 配置分享的内容
     * @param title 分享的标题
     * @param text 分享的文本
     * @param shareUrl 分享的链接
     * @param picurl 分享的图片链接
     */
    public void initShareParams(String title,String text,String shareUrl,String picurl){
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // A non-empty shareUrl makes this a web-page share, otherwise a text share. A null or
        // empty title or text is stored as an empty string, while the URL and image URL are stored
        // as given, null included.
        boolean isWeb = !TextUtils.isEmpty(shareUrl);
        shareParams.setShareType(isWeb ? Platform.SHARE_WEBPAGE : Platform.SHARE_TEXT);
        title = TextUtils.isEmpty(title) ? "" : title;
        shareParams.setTitle(title);
        text = TextUtils.isEmpty(text) ? "" : text;
        shareParams.setText(text);
        shareParams.setUrl(shareUrl);
        shareParams.setImageUrl(picurl);

        // Set this before a share option is picked. Every branch shows a toast instead of sharing
        // when mParams is null.
        this.mParams = shareParams;
    }

    private void share(int position) {
        // Positions outside 0 to 4 match no case, so nothing is shared, but the dialog is still
        // dismissed.
        switch (position){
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
        dismiss();
    }

    /**
     * qq好友
     */
    private void qq(){
        // Only the share type, URL and image URL come from mParams; the title, text and comment
        // are fixed strings, and the URL serves as both title link and site link.
        if(packageExists(mContext,"com.tencent.mobileqq") && mParams != null){
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(mParams.getShareType());
            shareParams.setTitle("帮你单词记更久-嗨词");
            shareParams.setTitleUrl(mParams.getUrl());  //网友点击链接后，可以看到分享的详情
            //发送一段文字消息
            shareParams.setText("个性定级，智能路径，临界点自动安排学习，帮你长久记单词，快点试试吧");
            String image = mParams.getImageUrl();
            if (TextUtils.isEmpty(image)){
                // With no image URL, the launcher icon is written to Constant.SD_SHARE_IMAGE1 if
                // that file is absent, and the share uses that local path instead.
                copyShareImage();
                shareParams.setImagePath(Constant.SD_SHARE_IMAGE1);
            }else {
                shareParams.setImageUrl(mParams.getImageUrl());
            }
            shareParams.setComment("我对此分享内容的评论");
            shareParams.setSiteUrl(mParams.getUrl());
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(mPlatformListener);
            qq.share(shareParams);
        }else {
            ToastUtils.showToast(mContext,"找不到对应的app");
        }
    }

    /**
     * 朋友圈
     */
    private void moment(){
        // Checks the same com.tencent.mm package as wechat; here the URL goes into setUrl rather
        // than into a title link.
        if(packageExists(mContext,"com.tencent.mm") && mParams != null){
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(mParams.getShareType());
            String title = "帮你单词记更久-嗨词";
            // A title over 33 characters is cut to its first 30 plus three dots, so a 40-character
            // title would become 33 characters.
            if (title.length() > 33){
                title = title.substring(0,30) +"...";
            }
            shareParams.setTitle(title);
            shareParams.setText("个性定级，智能路径，临界点自动安排学习，帮你长久记单词，快点试试吧");
            shareParams.setUrl(mParams.getUrl());
            String imageurl = mParams.getImageUrl();
            if (TextUtils.isEmpty(imageurl)){
                copyShareImage();
                shareParams.setImagePath(Constant.SD_SHARE_IMAGE1);
            }else {
                shareParams.setImageUrl(imageurl);
            }
            Platform moment = ShareSDK.getPlatform(WechatMoments.NAME);
            moment.setPlatformActionListener(mPlatformListener);
            moment.share(shareParams);
        }else {
            ToastUtils.showToast(mContext,"找不到对应的app");
        }
    }

    /**
     * 微信好友
     */
    private void wechat(){
        // Carries the same content as the QQ path, but the URL is set both as the title link and
        // as the main URL.
        if(packageExists(mContext,"com.tencent.mm") && mParams != null) {
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(mParams.getShareType());
            shareParams.setTitle("帮你单词记更久-嗨词");
            shareParams.setTitleUrl(mParams.getUrl());  //网友点击链接后，可以看到分享的详情
            //给您的微信好友发送一段文字消息
            shareParams.setText("个性定级，智能路径，临界点自动安排学习，帮你长久记单词，快点试试吧");
            String image = mParams.getImageUrl();
            if (TextUtils.isEmpty(image)){
                copyShareImage();
                shareParams.setImagePath(Constant.SD_SHARE_IMAGE1);
            }else {
                shareParams.setImageUrl(image);
            }
            shareParams.setComment("我对此分享内容的评论");
            shareParams.setUrl(mParams.getUrl());
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(mPlatformListener);
            wechat.share(shareParams);
        }else {
            ToastUtils.showToast(mContext,"找不到对应的app");
        }
    }

    /**
     * 微博
     */
    private void weibo(){
        // Only the share type and image URL come from mParams; the link sits inside the fixed
        // text, and no title, URL or local image path is set.
        if(packageExists(mContext,"com.sina.weibo") && mParams != null){
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(mParams.getShareType());
            String text = "嗨词-带你长效记单词 \n智能定级，个性路径，记忆临界点自动安排学习。嗨词app（链接：www.dict-app.example/app）";
            shareParams.setText(text);
            shareParams.setImageUrl(mParams.getImageUrl());
            shareParams.setComment("我对此分享内容的评论");
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.setPlatformActionListener(mPlatformListener);
            weibo.share(shareParams);
        }else {
            ToastUtils.showToast(mContext,"找不到对应的app");
        }
    }

    /**
     * 空间
     */
    private void zone(){
        // QZone is gated only on mParams being set, not on an installed app; the toast reuses the
        // missing-app message.
        if (mParams == null){
            ToastUtils.showToast(mContext,"找不到对应的app");
            return;
        }
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(mParams.getShareType());
        // The caller's own title is kept for setSite, while the title that is shown is fixed.
        String title = mParams.getTitle();
        shareParams.setTitle("帮你单词记更久-嗨词");
        shareParams.setTitleUrl(mParams.getUrl());  //网友点击链接后，可以看到分享的详情
        //这是一段文本消息
        String text = "智能定级，个性路径，记忆临界点自动安排学习，帮你牢固掌握单词，快点试试吧";
        // The text is capped at 100 characters before the URL is appended, so a 120-character text
        // keeps its first 100 characters plus the URL, if there is one.
        if (text.length() > 100){
            // If mParams has no URL, an empty string is appended instead of the text "null".
            shareParams.setText(text.substring(0,100) + (mParams.getUrl() == null ? "" : mParams.getUrl()));
        }else {
            shareParams.setText(text + (mParams.getUrl() == null ? "" : mParams.getUrl()));
        }
        shareParams.setImageUrl(mParams.getImageUrl());
        shareParams.setComment("我对此分享内容的评论");
        shareParams.setSite(title);
        shareParams.setSiteUrl(mParams.getUrl());
        Platform zone = ShareSDK.getPlatform(QZone.NAME);
        zone.setPlatformActionListener(mPlatformListener);
        zone.share(shareParams);
    }

    /**
     * 分享时的图标，把应用图标保存到SD卡上
     */
    private void copyShareImage() {
        // An existing file is reused as it is, so the icon is written only when the file is
        // missing.
        File file = new File(Constant.SD_SHARE_IMAGE1);
        if (file.exists()){
            return;
        }
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            // Decodes the launcher icon, creates Constant.SD_IMAGE and any missing parent
            // directories, then writes the bitmap as a PNG.
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
            File directory = new File(Constant.SD_IMAGE);
            directory.mkdirs();
            fos = new FileOutputStream(file.getAbsolutePath());
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        } finally {
            // The stream is closed whenever it was opened, and an error while closing is ignored.
            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * 判断包是否存在
     *
     * @param context context
     * @param name    包名
     * @return 存在返回true
     */
    public static boolean packageExists(Context context, String name) {
        // Returns true when the package manager returns info for the package name.
        return getPackageInfo(context, name) != null;
    }

    /**
     * 获取包信息
     *
     * @param context context
     * @param name    包名
     * @return 存在返回PackageInfo ，不存在返回null
     */
    public static PackageInfo getPackageInfo(Context context, String name) {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks only for basic package info. A package that is not installed makes the
            // call throw, and the empty catch turns that into a null return.
            packageInfo = context.getPackageManager().getPackageInfo(name, 0);
        } catch (Exception e) {
        }
        return packageInfo;
    }

    @Override
    public void onClick(View view) {
        // The cancel button also has its own listener, set in onCreate; any view other than
        // btn_cancel is treated as a share item.
        if (view.getId() == R.id.btn_cancel){
            dismiss();
        }else {
            // Each item view's tag must be an Integer position; it is unboxed here and passed to
            // share.
            int pos = (int) view.getTag();
            share(pos);
        }
    }
}
