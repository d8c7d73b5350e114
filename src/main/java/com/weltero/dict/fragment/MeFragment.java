/*
 * Shows the user's profile tab: recent learning counts on a chart, nickname and avatar, cache
 * size, app-version status, and entry points to settings, subject choice, feedback, about and
 * sharing. UI events go to the MePresenter built in createPresenter, and its results come back
 * through the IBaseView callbacks, where onRequestSuccess reads its argument as a version-check
 * reply. Changing the avatar and sharing the chart image both pass through requestPermission on
 * API 23 and later, keyed by EXTERNAL_STORAGE_GET or EXTERNAL_STORAGE_IMAGE.
 * onRequestPermissionsResult resumes the same action once storage write access is granted, and
 * share outcomes arrive as toasts through the PlatformActionListener methods.
 */
package com.weltero.dict.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.weltero.dict.R;
import com.weltero.dict.activity.AboutActivity;
import com.weltero.dict.activity.AccountSettingActivity;
import com.weltero.dict.activity.DownloadApkService;
import com.weltero.dict.activity.MultiImageSelectorActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.presenter.MePresenter;
import com.weltero.dict.utils.DataCacheUtils;
import com.weltero.dict.utils.StatusBarHeightUtil;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.utils.Utils;
import com.weltero.dict.widgets.ChartView;
import com.weltero.dict.widgets.CustomDialog;
import com.weltero.dict.widgets.CustomEditDialog;
import com.weltero.dict.widgets.RoundedImageView;
import com.weltero.dict.widgets.ShareDialog;
import com.weltero.dict.widgets.ShareImageDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class MeFragment extends BaseFragment<MePresenter> implements IBaseView<Object>, PlatformActionListener {

    @Bind(R.id.tv_recent_num)
    TextView mLearnNumberText;
    @Bind(R.id.tv_new_version)
    TextView mNewVersionText;
    @Bind(R.id.iv_new_version)
    View mNewIcon;
    @Bind(R.id.tv_cache_size)
    TextView mCacheText;
    @Bind(R.id.cv_me_learn_num)
    ChartView mChartView;
    @Bind(R.id.setting)
    ImageView setting;
    @Bind(R.id.tv_name)
    TextView mUserNameView;
    @Bind(R.id.iv_head)
    RoundedImageView mHeadView;
    @Bind(R.id.rl_top_layout)
    View mTopView;

    /**
     * Download link from the latest readable version reply. A non-empty value is what makes a
     * manual check offer the update dialog, and it keeps its previous value when a later reply
     * cannot be read.
     */
    private String mDownUrl;
    private CustomEditDialog mCustomEditDialog;
    /**
     * Read only in setupViews, so setImmersiveStatusBar must be called before the views are set up
     * for the top padding to apply.
     */
    private boolean mIsImmersiveStatusBar;
    /**
     * Stays false for the silent check in setupViews, so that reply only updates labels.
     * checkVersion sets it so the reply also shows the update dialog or the up-to-date toast, and
     * no code in this class sets it back to false.
     */
    private boolean mShowUpdate = false;

    /**
     * Key read from the image picker's result intent in onActivityResult to get the chosen paths.
     */
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_GET_IMAGE = 200;

    /**
     * Request codes handed to requestPermission and matched again in onRequestPermissionsResult:
     * 10 leads to the avatar picker, 20 to sharing the chart image.
     */
    public static final int EXTERNAL_STORAGE_GET = 10;
    public static final int EXTERNAL_STORAGE_IMAGE = 20;

    public void setImmersiveStatusBar() {
        mIsImmersiveStatusBar = true;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        mCacheText.setText(DataCacheUtils.getTotalCacheSize(getActivity()));

        // Runs with mShowUpdate still false unless a tap came first, so on a fresh tab the reply
        // only refreshes the version label and icon.
        mPresenter.checkVersion();
        if (mIsImmersiveStatusBar) {
            // Pads the header 10dp on each side and by the status bar's height on top, so its
            // content starts below a status bar drawn over the layout.
            mTopView.setPadding(Utils.dpToPx(10, getResources()), StatusBarHeightUtil.getStatusBarHeight(mContext), Utils.dpToPx(10, getResources()), 0);
        }
    }

    public void refresh() {
        // Reads fresh numbers from the presenter on every call: the whole array goes to the chart,
        // and only the maximum goes into the title string.
        int number[] = mPresenter.getRecentLearnNumber();
        int maxNum = mPresenter.getMaxNum();
        mChartView.setData(number);
        mLearnNumberText.setText(getString(R.string.me_recent_title, maxNum));

        mUserNameView.setText(UserManager.getInstance().getUser().getNickname());
        String path = UserManager.getInstance().getUser().getHead();
        // With no head path, the avatar keeps whatever image it already shows. dontAnimate skips
        // Glide's fade when the image is set.
        if (!TextUtils.isEmpty(path)) {
            Glide.with(this)
                    .load(path)
                    .dontAnimate()
                    .into(mHeadView);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from account settings or the word-book choice while this tab is shown.
        if (getUserVisibleHint()) {
            refresh();
        }
    }

    @OnClick(R.id.ll_change_test)
    public void changeTest() {
        startActivity(new Intent(getActivity(), SubjectChooseActivity.class).putExtra("first", false));
    }

    @Override
    protected MePresenter createPresenter() {
        return new MePresenter(this);
    }

    @OnClick(R.id.ll_clear_storage)
    public void clearStorage() {
        DataCacheUtils.clearAllCache(getActivity());
        // Recomputed after clearing so the label shows what is left rather than the old size.
        mCacheText.setText(DataCacheUtils.getTotalCacheSize(getActivity()));
    }

    @OnClick(R.id.ll_version_update)
    public void checkVersion() {
        mShowUpdate = true;
        mPresenter.checkVersion();
    }

    @OnClick(R.id.ll_about_us)
    public void about() {
        startActivity(new Intent(mContext, AboutActivity.class));
    }

    @OnClick(R.id.iv_head)
    public void selectHeaderView() {
        // Before API 23, storage permission is granted at install, so the picker opens without a
        // runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(EXTERNAL_STORAGE_GET);
        } else {
            getImage();
        }
    }

    @OnClick(R.id.ll_feedback)
    public void feedback() {
        CustomEditDialog.Builder builder = new CustomEditDialog.Builder(getContext());
        // The negative button carries the submit label and the positive one the back label, so
        // BUTTON_NEGATIVE is the case that sends the text. Blank input is dropped without a
        // request.
        mCustomEditDialog = builder.setTitle(R.string.me_feedback).setMessage(R.string.eidt_dialog_feedback_hint)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                String content = mCustomEditDialog.getContent();
                                if (!TextUtils.isEmpty(content)) {
                                    mPresenter.feedback(content);
                                }
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_submit).setPositiveButton(R.string.dialog_back)
                .create();


        // Taken from the builder into a final local so the anonymous show listener can aim the
        // keyboard at this field.
        final EditText editText = builder.getEditText();

        mCustomEditDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard as a hint rather than forcing it.
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            }
        });


        mCustomEditDialog.show();
    }

    @OnClick(R.id.ll_share_friend)
    public void shareFriend() {
        ShareDialog share = new ShareDialog(getActivity());
        share.setPlatformListener(MeFragment.this);
        share.initShareParams("分享", "me_ic_about", "http://www.dict-app.example/app", "");
        share.show();
    }

    @OnClick(R.id.tv_share)
    public void share() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(EXTERNAL_STORAGE_IMAGE);
        } else {
            shareImage();
        }
    }

    private void shareImage() {
        mPresenter.copyImage(mChartView);
        ShareImageDialog share = new ShareImageDialog(getActivity());
        share.setPlatformListener(MeFragment.this);
        share.initShareParams("分享", "me_ic_about", "http://www.baidu.com", "");
        share.show();
    }

    @OnClick(R.id.setting)
    public void setting() {
        startActivity(new Intent(getActivity(), AccountSettingActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_me_layout;
    }

    @Override
    public void onRequestSuccess(Object object) {
        // The label is reset to the current-version text first. If the reply cannot be read, the
        // empty catch leaves it there and leaves the new-version icon as it was.
        mNewVersionText.setText(getString(R.string.me_current_version));
        String content = "当前有新版本，赶快更新吧～";
        try {
            // The cast is unchecked: a non-map object fails here, while a non-String value fails
            // only at the assignments below, and both land in the catch. A key missing from the
            // map gives null, so a missing "url" counts as no update and a missing "content"
            // leaves the dialog without a message.
            LinkedTreeMap<String, String> version = (LinkedTreeMap<String, String>) object;
            mDownUrl = version.get("url");
            content = version.get("content");
            String newVersion = version.get("version");

            mNewVersionText.setText(getString(R.string.me_new_version, newVersion));
            mNewIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }

        if (mShowUpdate) {


            // Example: a tapped check whose reply has a non-empty url opens the dialog. Its
            // positive button starts DownloadApkService with the link under "apk_url", and its
            // negative button only closes it; an empty url shows the up-to-date toast instead.
            if (!TextUtils.isEmpty(mDownUrl)) {
                CustomDialog dialog = new CustomDialog.Builder(getContext()).setTitle("发现新版本").setMessage(content)
                        .setNegativeButton("下次再说").setPositiveButton("去更新").setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Intent intent = new Intent(getActivity(), DownloadApkService.class);
                                        intent.putExtra("apk_url", mDownUrl);
                                        getActivity().startService(intent);
                                        break;

                                }
                            }
                        }).create();
                dialog.show();
            } else {
                ToastUtils.showToast(mContext, "当前已是最新版本");
            }
        }
    }

    @Override
    public void onRequestNoData(String message) {

    }

    @Override
    public void onRequestError(String error_message) {
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Each share outcome ends in a fixed toast; the platform, action and result map are not
        // used.
        ToastUtils.showToast(getActivity(), "分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        ToastUtils.showToast(getActivity(), "分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtils.showToast(getActivity(), "分享被取消");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both codes share one grant check. A denial, or an empty grantResults from an interrupted
        // request, ends the flow with nothing shown.
        switch (requestCode) {
            case EXTERNAL_STORAGE_GET:
            case EXTERNAL_STORAGE_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == EXTERNAL_STORAGE_IMAGE) {
                        shareImage();
                    } else {
                        getImage();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored. In single mode the first path is
        // the chosen image; it is uploaded through the presenter and shown locally at once,
        // without waiting for the upload.
        if (requestCode == REQUEST_GET_IMAGE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra(EXTRA_RESULT);
            String localPath = list.get(0);
            mPresenter.uploadImage(localPath);
            Glide.with(this)
                    .load(localPath)
                    .dontAnimate()
                    .into(mHeadView);

        }
    }

    private void getImage() {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // 单选
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        // The result comes back to onActivityResult under REQUEST_GET_IMAGE.
        startActivityForResult(intent, REQUEST_GET_IMAGE);
    }

    /**
     * When storage write access is already held, the action runs at once: code 20 shares the chart
     * image, and any other code, including 10, opens the picker. Otherwise the system is asked and
     * onRequestPermissionsResult continues the flow.
     */
    public void requestPermission(int code) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
        } else {
            if (code == EXTERNAL_STORAGE_IMAGE) {
                shareImage();
            } else {
                getImage();
            }
        }
    }
}
