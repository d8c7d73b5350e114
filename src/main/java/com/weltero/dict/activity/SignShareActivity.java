/*
 * Shows a shareable check-in card. setupViews fills in the counts from the intent extras, the
 * user's name and avatar, a random Chinese/English sentence pair, and a background chosen by the
 * shared AppConfig.shareBgIndex, which onDestroy advances. Tapping share goes through a
 * storage-permission check on API 23 and later and then opens a ShareDialog with this activity as
 * its PlatformActionListener, so the share result comes back to onComplete, onCancel or onError as
 * a toast. start and finish pair the open and close animations.
 */
package com.weltero.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltero.dict.R;
import com.weltero.dict.account.AccountManager;
import com.weltero.dict.base.SingleFragmentActivity;
import com.weltero.dict.config.AppConfig;
import com.weltero.dict.util.ToastUtils;
import com.weltero.dict.widgets.GlideCircleTransform;
import com.weltero.dict.widgets.ShareDialog;

import java.util.HashMap;
import java.util.Random;

public class SignShareActivity extends SingleFragmentActivity implements PlatformActionListener {

    /**
     * There are eight backgrounds, so AppConfig.shareBgIndex must stay within 0..7 to index this
     * array; onDestroy keeps that true.
     */
    private static final int[] shareBackgrounds = new int[]{
            R.mipmap.share_bg_1, R.mipmap.share_bg_2, R.mipmap.share_bg_3, R.mipmap.share_bg_4,
            R.mipmap.share_bg_5, R.mipmap.share_bg_6, R.mipmap.share_bg_7, R.mipmap.share_bg_8};

    /**
     * All three values travel as string extras, and setupViews substitutes defaults for any that
     * are null or empty.
     */
    public static void start(Activity activity, String words, String days, String times) {
        activity.startActivity(new Intent(activity, SignShareActivity.class)
                .putExtra("words", words)
                .putExtra("days", days)
                .putExtra("times", times));
        activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_bottom_silent);
    }

    @Bind(R.id.rl_share)
    View mShareView;
    @Bind(R.id.tv_days)
    TextView mDaysView;
    @Bind(R.id.tv_words)
    TextView mWordsView;
    @Bind(R.id.tv_percent)
    TextView mPercentView;
    @Bind(R.id.tv_name)
    TextView mNameView;
    @Bind(R.id.iv_head)
    ImageView mHeadView;
    @Bind(R.id.iv_share_bg)
    ImageView mBgView;
    @Bind(R.id.tv_word_en_sentence)
    TextView mEnSentence;
    @Bind(R.id.tv_word_ch_sentence)
    TextView mChSentence;

    private String currentChSentence;
    private String currentEnSentence;

    @OnClick(R.id.iv_back)
    public void back() {
        finish();
    }


    @OnClick(R.id.iv_share)
    public void share() {
        // Before API 23 the storage permission is granted at install time, so the dialog opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission(20);
        } else {
            showShareDialog();
        }
    }

    /**
     * Request code 20 from share is the value onRequestPermissionsResult checks; a result for any
     * other code reaches no case there.
     */
    public void requestStoragePermission(int requestCode) {
        //检测是否有写的权限
        int permission = ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    requestCode);
        } else {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        // This activity is registered so that share results come back to the three callbacks
        // below, and the rl_share view is handed to the dialog.
        shareDialog.setPlatformListener(this);
        shareDialog.setShareView(mShareView);
        shareDialog.initShareParams("分享", "me_ic_about", "http://www.wordapp.example/app", "", 2);
        shareDialog.show();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_bottom_silent, R.anim.activity_close);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Empty or missing extras fall back to defaults, and times also gets a percent sign: "35"
        // shows "35%", and a missing value shows "18%".
        String days = getIntent().getStringExtra("days");
        if (TextUtils.isEmpty(days)) days = "0";
        String words = getIntent().getStringExtra("words");
        if (TextUtils.isEmpty(words)) words = "0";
        String times = getIntent().getStringExtra("times");
        if (TextUtils.isEmpty(times)) times = "18";
        times = times + "%";
        mDaysView.setText(days);
        mWordsView.setText(words);
        mPercentView.setText(times);
        mNameView.setText(AccountManager.getInstance().getUser().getNickname());
        String url = AccountManager.getInstance().getUser().getHead();
        // No avatar request is made when the head URL is empty, so mHeadView keeps whatever the
        // layout gave it.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).a()
                    .transform(new GlideCircleTransform(this, 1, getResources().getColor(R.color.white)))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mHeadView);
        }
        String[] chSentence = getResources().getStringArray(R.array.ch_sentence);
        String[] enSentence = getResources().getStringArray(R.array.en_sentence);
        // One index picks both sentences, so en_sentence needs at least as many entries as
        // ch_sentence. ch_sentence must not be empty, because Random.nextInt rejects a bound of 0.
        int index = new Random().nextInt(chSentence.length);
        currentChSentence = chSentence[index];
        currentEnSentence = enSentence[index];
        mChSentence.setText(currentChSentence);
        mEnSentence.setText(currentEnSentence);
        // Reads the shared index that onDestroy advances, so each new share screen shows the next
        // background in turn.
        mBgView.setImageResource(shareBackgrounds[AppConfig.shareBgIndex]);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_share_layout;
    }


    @Override
    public void onCancel(Platform p, int i) {
        ToastUtils.show(this, "分享被取消");
    }

    @Override
    public void onComplete(Platform p, int i, HashMap<String, Object> res) {
        ToastUtils.show(this, "分享成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each closed screen moves the next one to the following background; after the last (7) it
        // wraps to 0, so the index stays within the array.
        AppConfig.shareBgIndex++;
        if (AppConfig.shareBgIndex >= shareBackgrounds.length) AppConfig.shareBgIndex = 0;
    }

    @Override
    public void onError(Platform p, int i, Throwable throwable) {
        ToastUtils.show(this, "分享失败");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 20:
                // Only a granted first result opens the dialog; a denial or an empty result array
                // from a cancelled request leaves the screen unchanged and shows no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showShareDialog();
                }
        }
    }
}
