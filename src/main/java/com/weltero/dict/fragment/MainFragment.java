/*
 * Main dictionary screen for the current user's subject: it shows level, learning counts and a
 * two-part progress circle, and it runs the word-pack download and unzip dialogs. Clicks bound by
 * the generated binder start activities or presenter calls. The WordPresenter reports back through
 * the IMainView callbacks, and most of those post messages to mHandler, which updates the dialogs.
 * mDialog and mDownloading are state shared between those handler messages and the dialog's button
 * listener. Storage permission is requested on Android M and above before a download or before
 * learning starts, and the result continues the same action by request code.
 */
package com.weltero.dict.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.activity.LevelActivity;
import com.weltero.dict.activity.WordListActivity;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.callback.IMainView;
import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Level;
import com.weltero.dict.model.User;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.WordPresenter;
import com.weltero.dict.utils.StatusBarHeightUtil;
import com.weltero.dict.utils.Utils;
import com.weltero.dict.widgets.CustomDialog;
import com.weltero.dict.widgets.CustomProgressDialog;
import com.weltero.dict.widgets.InformDialog;
import com.weltero.dict.widgets.LearnCircleProgressBar;
import com.weltero.dict.widgets.LevelDialog;

import java.text.NumberFormat;
import java.util.List;

public class MainFragment extends BaseFragment<WordPresenter> implements IMainView<Word> {

    @Bind(R.id.tv_subject_title) TextView mSubjectTitleView;
    @Bind(R.id.pg_circle) LearnCircleProgressBar mProgressBar;
    @Bind(R.id.tv_level) TextView mLevelView;
    @Bind(R.id.iv_level_icon) ImageView mLevelIconView;
    @Bind(R.id.tv_percent) TextView mPercentView;
    @Bind(R.id.tv_learned_num) TextView mLearnedView;
    @Bind(R.id.tv_learning_num) TextView mLearningView;
    @Bind(R.id.tv_learn_num) TextView mLearnView;
    @Bind(R.id.iv_download) ImageView mDownloadView;
    @Bind(R.id.tv_subject_desc) TextView mSubjectHintView;
    @Bind(R.id.ll_head_layout) View mContentView;

    /**
     * Message codes for mHandler's what field; each one picks a branch in handleMessage.
     */
    private static final int HANDLER_REFRESH_DOWNLOAD_PROGRESS = 0x01;
    private static final int HANDLER_REFRESH_DOWNLOAD_DIALOG = 0x02;
    private static final int HANDLER_REFRESH_UNZIP_DIALOG = 0x04;
    private static final int HANDLER_REFRESH_UNZIP_PROGRESS = 0x03;
    private static final int HANDLER_DOWNLOAD_SUCCESS = 0x05;

    /**
     * Holds the download dialog at first and is replaced by the unzip dialog, so later progress
     * messages update whichever dialog is current.
     */
    private CustomProgressDialog mDialog;
    /**
     * Decides whether the positive button pauses or resumes the download; it is set when the
     * dialog opens and flipped by the dialog-state messages.
     */
    private boolean mDownloading;
    /**
     * Total size parsed from the presenter's string, used to show how much has been downloaded.
     */
    private float mDownloadSize;
    private NumberFormat mNumberFormat;
    /**
     * Values carried in arg1 of a HANDLER_REFRESH_DOWNLOAD_DIALOG message. They live in arg1, not
     * what, so sharing numbers with the handler codes causes no clash.
     */
    private static final int DOWNLOAD_START = 0x01;
    private static final int DOWNLOAD_PAUSE = 0x02;
    private static final int DOWNLOAD_CANCEL = 0x03;
    /**
     * Request codes handed to the permission request; onRequestPermissionsResult uses them to tell
     * downloading apart from learning.
     */
    public static final int EXTERNAL_STORAGE_DOWNLOAD = 10;
    public static final int EXTERNAL_STORAGE_LEARN = 20;

    private boolean mIsImmersiveStatusBar;
    /**
     * Forces showLevelDialog to show the dialog once, even when the first-show preference is
     * false.
     */
    private boolean mShowLevelDialog;

    /**
     * This must be called before setupViews runs, because the padding is applied only there.
     */
    public void setImmersiveStatusBar() {
        mIsImmersiveStatusBar = true;
    }

    @OnClick({R.id.ll_word_learn, R.id.ll_word_learning, R.id.ll_word_learned})
    public void showWordList(View view) {
        if (UserManager.getLevel() > 0) {
            int position = 0;
            if (view.getId() == R.id.ll_word_learned) {
                position = 2;
            } else if (view.getId() == R.id.ll_word_learning) {
                position = 1;
            }
            startActivity(new Intent(mContext, WordListActivity.class).putExtra("level", UserManager.getLevel())
                    .putExtra("position", position));
        }
    }

    @OnClick(R.id.bt_start_learn)
    public void startLearn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(EXTERNAL_STORAGE_LEARN);
        } else {
            startActivity(new Intent(getContext(), LearnActivity.class));
        }
    }

    @OnClick(R.id.iv_download)
    public void downloadWords() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(EXTERNAL_STORAGE_DOWNLOAD);
        } else {
            mPresenter.getWordsUrl(true);
        }
    }

    @OnClick(R.id.pg_circle)
    public void requestLevel() {
        mShowLevelDialog = true;
        mPresenter.getLevelList(UserManager.getInstance().getUser().getCatid());
    }

    @OnClick({R.id.tv_percent, R.id.tv_level, R.id.iv_level_icon})
    public void levelDetail() {
        if (UserManager.getLevel() > 0) {
            startActivity(new Intent(mContext, LevelActivity.class));
        }
    }

    @Override
    protected WordPresenter createPresenter() {
        return new WordPresenter(this);
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        if (mIsImmersiveStatusBar) {
            mContentView.setPadding(0, StatusBarHeightUtil.getStatusBarHeight(mContext), 0, 0);
        }
        // The number format must exist before showDownloadDialog or any progress message formats
        // sizes, so it is created before the presenter calls below. With at most one fraction
        // digit, 12.5 prints as "12.5" and 5.0 prints as "5".
        mNumberFormat = NumberFormat.getNumberInstance();
        mNumberFormat.setMaximumFractionDigits(1);
        User user = UserManager.getInstance().getUser();
        // 请求等级列表
        mPresenter.getLevelList(user.getCatid());
        mPresenter.getLearnRecord();
        String minorName = user.getMinor_cat_name();
        // A minor name "A" with category "B" gives the title "A,B"; an empty minor name gives just
        // "B".
        mSubjectTitleView.setText((TextUtils.isEmpty(minorName) ? "" : minorName + ",") + user.getCat_name());
        // 如果是离线状态,不显示下载图标
        if (UserManager.isOffLine()) {
            mDownloadView.setVisibility(View.GONE);
            // Offline users get no download icon, and the word URL is still requested with false;
            // showDownloadIcon can make the icon visible again.
            mPresenter.getWordsUrl(false);
        }
        mPresenter.uploadProgress();
    }

    /**
     * A Handler built without a Looper uses the Looper of the thread that constructs the fragment.
     * Presenter callbacks post here so that every dialog and view change runs on that thread. Once
     * the fragment is destroyed its queue is emptied, and what the unzip thread still posts is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            ProgressBar progressBar;
            switch (msg.what) {
                case HANDLER_REFRESH_DOWNLOAD_PROGRESS:
                    if (mDialog != null) {
                        progressBar = mDialog.getProgressBar();
                        // Progress arrives as a percentage, so with a 12.5 total and 40 in arg1
                        // the text reads 5 of 12.5, and the bar is set to 40.
                        float currentSize = mDownloadSize * msg.arg1 / 100;
                        mDialog.getContentView().setText(getString(R.string.main_download_dict_content,
                                mNumberFormat.format(currentSize), mNumberFormat.format(mDownloadSize)));
                        if (progressBar != null) {
                            progressBar.setProgress(msg.arg1);
                        }
                    }
                    break;
                case HANDLER_REFRESH_DOWNLOAD_DIALOG:
                    if (mDialog != null) {
                        // Start and pause change only the button label and the flag the listener
                        // reads, while cancel closes the dialog.
                        switch (msg.arg1) {
                            case DOWNLOAD_START:
                                mDialog.getPositiveButton().setText(R.string.dialog_pause);
                                mDownloading = true;
                                break;
                            case DOWNLOAD_PAUSE:
                                mDialog.getPositiveButton().setText(R.string.dialog_keep);
                                mDownloading = false;
                                break;
                            case DOWNLOAD_CANCEL:
                                mDialog.dismiss();
                                mDownloading = false;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case HANDLER_REFRESH_UNZIP_DIALOG:
                    // The download dialog is replaced by a non-cancelable unzip dialog, and unzip
                    // progress then updates this new one.
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mDialog = new CustomProgressDialog.Builder(getContext()).setMessage
                            (R.string.main_unzip_content).create();
                    mDialog.setCancelable(false);
                    mDialog.show();
                    break;
                case HANDLER_REFRESH_UNZIP_PROGRESS:
                    if (mDialog != null) {
                        progressBar = mDialog.getProgressBar();
                        if (progressBar != null) {
                            progressBar.setProgress(msg.arg1);
                        }
                    }
                    // Full unzip progress queues the success step 200 ms later, so the bar is
                    // drawn at 100 before the dialog closes.
                    if (msg.arg1 == 100) {
                        mHandler.sendEmptyMessageDelayed(HANDLER_DOWNLOAD_SUCCESS, 200);
                    }
                    break;
                case HANDLER_DOWNLOAD_SUCCESS:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    CustomDialog confirmDialog = new CustomDialog.Builder(getContext())
                            .setMessage(R.string.main_download_ok)
                            .setPositiveButton(R.string.dialog_know)
                            .setOnClickListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Acknowledging success hides the download icon, because the
                                    // pack is now on the device.
                                    mDownloadView.setVisibility(View.GONE);
                                }
                            }).create();
                    confirmDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestSuccess(Word words) {

    }

    @Override
    public void onRequestNoData(String message) {

    }

    @Override
    public void onRequestError(String error_message) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_layout;
    }

    @Override
    public void showDownloadDialog(String size) {
        mDownloading = true;
        mDownloadSize = Utils.parseFloat(size);
        mDialog = new CustomProgressDialog.Builder(getContext()).setMessage
                (getString(R.string.main_download_dict_content, "0", mNumberFormat.format(mDownloadSize)))
                .setPositiveButton("暂停").setNegativeButton("取消")
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {// 暂停/继续
                            if (mDownloading) {
                                mPresenter.stopDownload();
                            } else {
                                mPresenter.resumeDownload();
                            }
                        } else {// 取消
                            // The negative button stops the download and closes the dialog itself,
                            // without waiting for a cancel message.
                            mPresenter.stopDownload();
                            mDialog.dismiss();
                        }
                    }
                }).create();
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    public void refreshDownloadProgress(int progress) {
        // Each of these callbacks only fills a Message, and the arg1 values are read back in
        // handleMessage.
        Message message = Message.obtain();
        message.what = HANDLER_REFRESH_DOWNLOAD_PROGRESS;
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }

    @Override
    public void pause() {
        Message message = Message.obtain();
        message.what = HANDLER_REFRESH_DOWNLOAD_DIALOG;
        message.arg1 = DOWNLOAD_PAUSE;
        mHandler.sendMessage(message);
    }

    @Override
    public void reStart() {
        Message message = Message.obtain();
        message.what = HANDLER_REFRESH_DOWNLOAD_DIALOG;
        message.arg1 = DOWNLOAD_START;
        mHandler.sendMessage(message);
    }

    @Override
    public void cancel() {
        Message message = Message.obtain();
        message.what = HANDLER_REFRESH_DOWNLOAD_DIALOG;
        message.arg1 = DOWNLOAD_CANCEL;
        mHandler.sendMessage(message);
    }

    @Override
    public void showUnzipDialog() {
        Message message = Message.obtain();
        message.what = HANDLER_REFRESH_UNZIP_DIALOG;
        mHandler.sendMessage(message);
    }

    @Override
    public void refreshUnzipProgress(int progress) {
        Message message = Message.obtain();
        message.what = HANDLER_REFRESH_UNZIP_PROGRESS;
        message.arg1 = progress;
        message.obj = "";
        mHandler.sendMessage(message);
    }

    @Override
    public void showLevelDialog(List<Level> list) {
        // When the preference key is absent it defaults to true, so the automatic request from
        // setupViews shows the dialog in that case. The flag is cleared after showing, so only the
        // tap that set it forces the next display.
        if (Settings.getBoolean(getActivity(), "prefs_first_show_level_dialog", true) || mShowLevelDialog) {
            LevelDialog dialog = new LevelDialog.Builder(getActivity()).setSubject(mSubjectTitleView.getText().toString()
                    .trim()).setList(list).create();
            dialog.show();
            mShowLevelDialog = false;
        }
    }

    @Override
    public void refreshLearnProgress() {
        // 当前等级
        int level = UserManager.getLevel();
        // 获取学习科目
        int catId = UserManager.getInstance().getUser().getCatid();
        if (level <= 0) {
            mLevelView.setText(R.string.main_no_level);
            mLevelIconView.setVisibility(View.GONE);
            int w = 0;
            try {
                w = Constant.SUBJECT_WORDS[catId - 1][0];
            } catch (Exception e) {
                // Do nothing
            }
            mSubjectHintView.setText(getString(R.string.main_subject_desc_2, w));
        } else {
            mLevelIconView.setVisibility(View.VISIBLE);
            mLevelView.setText("level " + level);
            int w = 0;
            try {
                w = Constant.SUBJECT_WORDS[catId - 1][level];
            } catch (Exception e) {
                // Do nothing;
            }
            mSubjectHintView.setText(getString(R.string.main_subject_desc_1, w));
        }
        // Read by index from the presenter's array: 0 is the total, and 1, 2 and 3 fill the
        // learned, learning and still-to-learn counts. A total of 0 goes to the first branch,
        // which avoids dividing by zero.
        int[] data = mPresenter.getLearnProgress();
        if (data[0] == 0) {
            mProgressBar.setProgress(0f, 0f);
            mPercentView.setText("0");
        } else {
            float score = mPresenter.getCurrentLearnedScoreByLevel(level);
            // With a total of 200, 50 learned and 30 learning, the circle gets 0.25 and 0.15. A
            // presenter score of 60 then shows as a percent of "30".
            mProgressBar.setProgress(data[1] * 1.0f / data[0], data[2] * 1.0f / data[0]);
            float percent = score * 100 / data[0];
            mPercentView.setText(mNumberFormat.format(percent));
        }
        mLearnedView.setText(String.valueOf(data[1]));
        mLearningView.setText(String.valueOf(data[2]));
        mLearnView.setText(String.valueOf(data[3]));
        // For example 0 left with 50 learned and 30 learning brings up the completion notice,
        // while a level with all counts at 0 does not.
        if (data[3] == 0 && (data[2] + data[1]) > 0) { // 提示已完成当前级别的词库
            showInformDialog();
        }
    }

    private void showInformDialog() {
        // For category 3 at level 2 the key is "3_2", so each subject and level pair has its own
        // once-only flag.
        String key = UserManager.getInstance().getUser().getCatid() + "_" + UserManager.getLevel();
        if (Settings.getBoolean(getActivity(), "prefs_first_show_inform_dialog_" + key, true)) {
            // The flag is cleared before the dialog opens, so refreshing again from onResume or
            // from the click handler does not show it a second time for the same pair.
            Settings.setBoolean(getActivity(), "prefs_first_show_inform_dialog_" + key, false);
            final int maxlevel = mPresenter.getMaxLevel(UserManager.getInstance().getUser().getCatid());
            InformDialog dialog = new InformDialog.Builder(getContext())
                    .setTitle(getString(R.string.learn_congratulation))
                    .setMessage(maxlevel == UserManager.getLevel() ?
                            getString(R.string.main_learn_finish, maxlevel) : getString(R.string.learn_current_finish,
                            UserManager.getLevel(), UserManager.getLevel() + 1))
                    .setPositiveButton(R.string.dialog_know)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Acknowledging advances the level by one, up to the last level, here
                            // and on the server, and redraws. This can bring up the dialog again if
                            // the next level is also already complete.
                            if (UserManager.getLevel() < maxlevel) {
                                UserManager.saveLevel(UserManager.getLevel() + 1);
                                mPresenter.sendLevel(UserManager.getLevel());
                            }
                            refreshLearnProgress();
                        }
                    }).create();
            dialog.show();

        }
    }

    @Override
    public void showDownloadIcon() {
        mDownloadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and level can change in other activities, such as learning, so they are reread
        // each time the fragment comes back.
        refreshLearnProgress();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the handler queue is cleared.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 读写手机
     */
    public void requestPermission(int requestCode) {
        // Only a missing grant triggers the system request, and the outcome arrives later in
        // onRequestPermissionsResult with the same code. An existing grant continues straight to
        // the download or to learning.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            if (requestCode == EXTERNAL_STORAGE_DOWNLOAD) {
                mPresenter.getWordsUrl(true);
            } else {
                startActivity(new Intent(getContext(), LearnActivity.class));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_DOWNLOAD:
            case EXTERNAL_STORAGE_LEARN:
                // An empty result array, as when the request is interrupted, or a denial does
                // nothing, so the user has to tap again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == EXTERNAL_STORAGE_DOWNLOAD) {
                        mPresenter.getWordsUrl(true);
                    } else {
                        startActivity(new Intent(getContext(), LearnActivity.class));
                    }
                }
                break;
            default:
                break;
        }
    }
}
