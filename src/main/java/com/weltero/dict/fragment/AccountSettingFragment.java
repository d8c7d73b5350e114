/*
 * Shows and edits the signed-in user's profile. setupViews fills the name, level and avatar from
 * UserManager, and the click handlers open a name dialog, an image picker, the level screen or a
 * logout confirmation. A picked image comes back through onActivityResult and is re-encoded as a
 * JPEG in the cache directory by compressAndSave. It is then uploaded through a separate
 * MePresenter and shown at once. An edited name stays in the nickname field until save() compares
 * it with the stored user and asks RegisterLoginPresenter to send it.
 */
package com.weltero.dict.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.weltero.dict.R;
import com.weltero.dict.activity.LevelActivity;
import com.weltero.dict.activity.LoginActivity;
import com.weltero.dict.activity.MultiImageSelectorActivity;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.callback.IRegisterLoginView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.presenter.MePresenter;
import com.weltero.dict.presenter.RegisterLoginPresenter;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.model.User;
import com.weltero.dict.widgets.CustomDialog;
import com.weltero.dict.widgets.CustomEditNameDialog;
import com.weltero.dict.widgets.RoundedImageView;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Account settings showing the signed-in user's nickname, level and avatar from UserManager.
 * Tapping rows edits the name (sent by save(), the activity's "保存"), avatar or level, and the
 * button logs out. Presenter results arrive through the IRegisterLoginView callbacks.
 */
public class AccountSettingFragment extends BaseFragment<RegisterLoginPresenter> implements IRegisterLoginView<User> {

    @Bind(R.id.tv_name)
    TextView mNameView;
    @Bind(R.id.tv_level)
    TextView mLevelView;
    @Bind(R.id.iv_head)
    RoundedImageView mHeadView;

    /**
     * Working copy of the nickname. It starts as the stored name, the name dialog changes it, and
     * save() reads it to decide whether an update is sent.
     */
    private String nickname;
    /**
     * Kept in a field so the dialog's own click listener can read the typed text back from it.
     */
    private CustomEditNameDialog nameDialog;

    protected RegisterLoginPresenter newPresenter() {
        return new RegisterLoginPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_accountsetting_layout;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        // getUser() is dereferenced directly, so a user must be present in UserManager when the
        // views are set up.
        nickname = UserManager.getInstance().getUser().getNickname();
        mNameView.setText(nickname);
        int level = UserManager.getLevel();
        // A level of 0 or below shows the pending-assessment text; otherwise a level of 3, for
        // example, shows "LEVEL3".
        mLevelView.setText(level <= 0 ? "等级待评估" : "LEVEL" + level);
        String head = UserManager.getInstance().getUser().getHead();
        // With no avatar URL the view keeps its layout default; dontAnimate makes Glide load the
        // image without a transition.
        if (!TextUtils.isEmpty(head)) {
            Glide.with(this).load(head).dontAnimate().into(mHeadView);
        }
    }

    @OnClick(R.id.iv_head)
    void updateHead() {
        openImagePicker();
    }

    /**
     * Single-select mode, so the result handler reads only the first returned path.
     */
    private void openImagePicker() {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, 10);
    }

    @OnClick(R.id.rl_name_layout)
    void updateName() {
        // The dialog is prefilled with the working nickname, which may already differ from the
        // stored one if an earlier edit was not yet saved.
        CustomEditNameDialog.Builder builder = new CustomEditNameDialog.Builder(getContext());
        nameDialog = builder.setTitle("修改昵称").setMessage(nickname).setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String content = nameDialog.getContent();
                    // An unchanged or empty name is ignored. The label and field change here; save()
                    // sends the name, and onRequestError only toasts and does not restore the old name.
                    if (!TextUtils.equals(nickname, content) && !TextUtils.isEmpty(content)) {
                        mNameView.setText(content);
                        nickname = content;
                    }
                }
            }
        }).setNegativeButton(R.string.dialog_cancel).setPositiveButton(R.string.dialog_update).create();
        // The edit field is taken from the builder so the show listener can point the soft
        // keyboard at it.
        final EditText input = builder.getEditText();
        // The keyboard is requested in onShow, once the dialog and its field are on screen.
        nameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        nameDialog.show();
    }

    @OnClick(R.id.rl_level_layout)
    void changeLevel() {
        startActivity(new Intent(mContext, LevelActivity.class));
    }

    /**
     * Asks for storage first and camera second, one permission per call, and opens the picker only
     * when both are already granted. A grant returns through onRequestPermissionsResult, which
     * calls this again, so granting storage leads to the camera request and then to the picker.
     */
    public void checkPermissionsAndPick(int requestCode) {
        boolean needRequestPermission = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    requestCode);
        } else {
            needRequestPermission = false;
        }
        if (!needRequestPermission) {
            openImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 10, a grant re-runs the check so the next missing permission is asked
        // for; a denial or an empty result ends the flow with no message.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionsAndPick(10);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or other non-OK result leaves the avatar unchanged; from an OK result only
        // the first selected path is used.
        if (resultCode == Activity.RESULT_OK) {
            List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            String fileName = compressAndSave(path.get(0));
            // A picture that cannot be decoded or saved is neither uploaded nor shown.
            if (fileName == null) {
                return;
            }
            // The upload is started through a new MePresenter, not mPresenter. The local file is
            // displayed straight away, without waiting for the upload's result.
            new MePresenter((IBaseView) this).uploadImage(fileName);
            Glide.with(this).load(fileName).dontAnimate().into(mHeadView);
        }
    }

    /**
     * 压缩本地图片,并保存到新的文件
     */
    private String compressAndSave(String imgPath) {
        String fileName = null;
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a file it cannot read as an image. The full-size picture
            // is decoded, and an OutOfMemoryError this throws is caught below as a Throwable and
            // turned into null.
            bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap != null && !bitmap.isRecycled()) {
                // The name is the cache directory plus the current milliseconds, as
                // <cacheDir>/<millis>.jpg, and the image is written as a JPEG at quality 80.
                fileName = mContext.getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                FileOutputStream out = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } else {
                ToastUtils.showToast(mContext, "获取图片失败!");
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled on every path, because once written the file holds the pixels
            // and the bitmap is no longer needed.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return fileName;
    }

    @Override
    public void onRequestSuccess(User data) {
        // onUserLoaded has no body, so a success result leaves the screen as it is.
        onUserLoaded(data);
    }

    public void onUserLoaded(User user) {
    }

    @Override
    public void onRequestError(String error) {
        ToastUtils.showToast(mContext, error);
    }

    @Override
    public void onRequestNoData(String message) {
    }

    @Override
    public void onGetCodeSuccess() {
    }

    @Override
    public void onGetCodeFailed(String reason) {
    }

    /**
     * AccountSettingActivity's "保存": sends a changed nickname.
     */
    public void save() {
        // The comparison is against the stored user, so a name edited and then set back to the
        // original sends nothing. This method does not change the stored user.
        if (!TextUtils.equals(nickname, UserManager.getInstance().getUser().getNickname())) {
            mPresenter.updateNickName(nickname);
        }
    }

    @OnClick(R.id.bt_logout)
    public void logout() {
        // The positive button is labelled "No" and the negative one "Yes", which is why logout
        // runs on BUTTON_NEGATIVE.
        new CustomDialog.Builder(getContext())
                .setMessage("是否退出登录？")
                .setPositiveButton("否")
                .setNegativeButton("是")
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            mPresenter.logout();
                            // NEW_TASK together with CLEAR_TASK drops the existing task's back
                            // stack before the login screen starts, and the host activity is also
                            // finished.
                            startActivity(new Intent(mContext, LoginActivity.class).
                                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            getActivity().finish();
                        }
                    }
                }).create().show();
    }

    @Override
    protected RegisterLoginPresenter createPresenter() {
        return newPresenter();
    }

}
