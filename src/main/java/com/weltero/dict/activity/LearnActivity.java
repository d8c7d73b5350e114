/*
 * Drives a word-learning session: the presenter supplies words and progress counts, and the
 * activity shows them through whichever BaseLearnFragment is in R.id.fragment_container. The
 * integer mStep records the session phase and picks both the fragment and the title. Each
 * showNextWord call pulls the next word, updates the title and progress bar, and passes the word
 * to the fragment. When the presenter returns no word, the phase ends: progress is saved, then a
 * dialog starts another pass, or the fragment is swapped and the presenter is told to start the
 * matching step. Word loading starts only after a short delay in setupView, and onRequestSuccess
 * then shows the first word.
 */
package com.weltero.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.weltero.dict.fragment.BaseLearnFragment;
import com.weltero.dict.fragment.LearnStep1Fragment;
import com.weltero.dict.fragment.LearnStep2Fragment;
import com.weltero.dict.fragment.LearnStep3Fragment;
import com.weltero.dict.fragment.LearnStep4Fragment;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.LearnPresenter;
import com.weltero.dict.widgets.CustomEditDialog;
import com.weltero.dict.widgets.CustomInformDialog;
import com.weltero.dict.widgets.InformDialog;
import com.weltero.dict.widgets.LearnBarProgressBar;

import java.util.List;

public class LearnActivity extends BaseActivity implements IBaseView<List<Word>> {

    @Bind(R.id.my_progressbar)
    LearnBarProgressBar mProgressBar;

    private Handler mHandler;
    private LearnPresenter mPresenter;
    /**
     * Total word count from the last refreshProgress call; the end dialog reports it.
     */
    private int mAllNumber;

    /**
     * Phase code. Values 5, 6 and 7 go with the Step2, Step3 and Step4 fragments. The code sets 4
     * when the Step1 learning pass restarts, and sets 2 or 3 after startTestStep2 or
     * startTestStep3.
     */
    private int mStep;
    private CustomEditDialog mCustomEditDialog;
    /**
     * Word on screen. It is null before the first word and after the presenter runs out; while it
     * is null the right-button feedback dialog is not offered.
     */
    private Word mWord;

    @Override
    protected void setupView() {
        super.setupView();
        mHandler = new Handler();
        // Loading waits 200 ms. It relies on createFragment having assigned mPresenter before the
        // runnable fires, and its result comes back through onRequestSuccess.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.initWordData();
            }
        }, 200);

    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_learn_layout;
    }

    @Override
    protected Fragment createFragment() {
        // The presenter is created here because the fragment choice below depends on its checkStep
        // result.
        mPresenter = new LearnPresenter(this);
        mStep = mPresenter.checkStep();
        BaseLearnFragment fragment;
        // Any step other than 5, 6 or 7 falls to the default LearnStep1Fragment; for example, 4 or
        // 1 gives Step1.
        switch (mStep) {
            case 5:
                fragment = new LearnStep2Fragment();
                break;
            case 6:
                fragment = new LearnStep3Fragment();
                break;
            case 7:
                fragment = new LearnStep4Fragment();
                break;
            default:
                fragment = new LearnStep1Fragment();
                break;
        }
        return fragment;
    }

    public LearnPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.mipmap.ic_quit;
    }

    @Override
    protected int getRightButtonResId() {
        return R.mipmap.ic_wrong;
    }

    @Override
    protected void clickRightButton() {
        if (mWord != null) {
            CustomEditDialog.Builder builder = new CustomEditDialog.Builder(getContext());
            mCustomEditDialog = builder.setTitle(R.string.edit_dialog_word_title).setMessage(R.string.edit_dialog_word_hint).setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The negative button carries the submit label, so only that button sends
                    // feedback. Blank text is dropped, and the back button just closes the dialog.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        String text = mCustomEditDialog.getContent();
                        if (!TextUtils.isEmpty(text)) {
                            mPresenter.feedback(text, mWord.getWord_id());
                        }
                    }
                }
            }).setNegativeButton(R.string.dialog_submit).setPositiveButton(R.string.dialog_back).create();
            final EditText editText = builder.getEditText();
            // The keyboard is requested on show, once the dialog's views are attached.
            mCustomEditDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            mCustomEditDialog.show();
        }

    }

    public void save(int wordId, float knowledgeDegree) {
        mPresenter.saveProgress(wordId, knowledgeDegree);
    }

    private void refreshProgress(int noNumber, int errorNumber, int unsureNumber, int allNumber) {
        int title = R.string.learn_word_title_1;
        switch (mStep) {
            case 5:
                title = R.string.learn_word_title_2;
                break;
            case 6:
            case 7:
                title = R.string.learn_word_title_3;
                break;
            default:
                break;
        }
        mAllNumber = allNumber;
        // The shown position is done-count plus one, capped at the total. With 10 words and 7+3
        // done it would be 11, so 10 is shown.
        setTitleText(getString(title, noNumber + 1 > allNumber ? allNumber : noNumber + 1, allNumber));
        mProgressBar.setProgress(noNumber + 1 > allNumber ? allNumber : noNumber + 1, unsureNumber, allNumber);
    }

    public void showNextWord() {
        mWord = mPresenter.getNextWord();
        int[] params = mPresenter.getProgressParams();
        // params holds [first count, second count, total]. Their sum is the number done so far,
        // and params[1] is also drawn as the unsure part of the bar.
        refreshProgress(params[0] + params[1], params[0], params[1], params[2]);
        if (mFragment instanceof BaseLearnFragment) {
            if (mWord == null) {
                // An empty next word ends the current pass. Progress is written to the database
                // before the next phase is chosen.
                mPresenter.saveProgressToDb();
                if (mPresenter.isUnknownLevel()) {
                    int level = mPresenter.getTempLevel();
                    // With a known level, the dialog reports how many words that level has. An
                    // index outside Constant.SUBJECT_WORDS is swallowed and leaves word_num at 0.
                    if (UserManager.getLevel() > 0) {
                        int catid = UserManager.getInstance().getUser().getCatid();
                        int word_num = 0;
                        try {
                            word_num = Constant.SUBJECT_WORDS[catid - 1][UserManager.getLevel()];
                        } catch (Exception e) {

                        }
                        InformDialog dialog = new InformDialog.Builder(getContext()).setMessage(getString(R.string.learn_unknown_content_1, word_num, UserManager.getLevel())).setPositiveButton(R.string.dialog_ok).setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mPresenter.startLearnStep1();
                                // Back to the Step1 learning pass. The bar is zeroed before the
                                // presenter's new data arrives.
                                mStep = 4;
                                mProgressBar.setProgress(0, 0, 0);
                            }
                        }).create();
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        // The number shown is raised by one unless mStep is 1. For example,
                        // tempLevel 2 at mStep 3 shows 3.
                        if (mStep != 1) {
                            level = level + 1;
                        }
                        InformDialog dialog = new InformDialog.Builder(getContext()).setMessage(getString(R.string.learn_unknown_content_2, level)).setPositiveButton(R.string.dialog_ok).setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Step 1 moves on to test step 2; any other step moves to test
                                // step 3.
                                if (mStep == 1) {
                                    mPresenter.startTestStep2();
                                    mStep = 2;
                                } else {
                                    mPresenter.startTestStep3();
                                    mStep = 3;
                                }
                                mProgressBar.setProgress(0, 0, 0);
                            }
                        }).create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                } else {
                    // Phase change from 4 to 5 swaps in LearnStep2Fragment.
                    // executePendingTransactions commits it at once, so the presenter's
                    // startLearnStep2 results reach the new fragment and not the old one.
                    if (mStep == 4) {
                        mStep = 5;
                        mFragment = new LearnStep2Fragment();
                        FragmentManager fm = getSupportFragmentManager();
                        fm.beginTransaction().replace(R.id.fragment_container, mFragment).commit();
                        fm.executePendingTransactions();
                        mPresenter.startLearnStep2();
                    } else if (mStep == 7 && mPresenter.hasLearnStep3List()) {
                        mStep = 6;
                        mFragment = new LearnStep3Fragment();
                        FragmentManager fm = getSupportFragmentManager();
                        fm.beginTransaction().replace(R.id.fragment_container, mFragment).commit();
                        fm.executePendingTransactions();
                        mPresenter.startLearnStep3();
                    } else {
                        showEndDialog();
                    }
                }
            } else {
                ((BaseLearnFragment) mFragment).refreshWord(mWord);
            }
        }
    }

    private void showEndDialog() {
        // The message and positive label depend on whether the finished phase was 5. Any other
        // phase gets the message with the mAllNumber count.
        CustomInformDialog dialog = new CustomInformDialog.Builder(getContext()).setTitle("太棒啦").setTitleImage(R.mipmap.dialog_title_finger_bg).setMessage(mStep == 5 ? "来来来，再战一组吧 " : "已经巩固了" + mAllNumber + "单词，再来认识几个新词嘛？").setNegativeButton("下次吧").setPositiveButton(mStep == 5 ? "继续学" : "去认识").setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Continuing restarts at the Step1 learning pass with a fresh fragment. The
                    // negative button closes the activity.
                    mStep = 4;
                    mProgressBar.setProgress(0, 0, 0);
                    mFragment = new LearnStep1Fragment();
                    FragmentManager fm = getSupportFragmentManager();
                    fm.beginTransaction().replace(R.id.fragment_container, mFragment).commit();
                    fm.executePendingTransactions();
                    mPresenter.startLearnStep1();
                } else {
                    getContext().finish();
                }
            }
        }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public boolean showNeverSeeDialog() {
        // The flag is cleared before the dialog appears, so it is shown at most once, whichever
        // button is pressed.
        boolean isFirstShow = Settings.getBoolean(this, "prefs_first_show_never_see_dialog", true);
        if (isFirstShow) {
            Settings.setBoolean(this, "prefs_first_show_never_see_dialog", false);
            CustomInformDialog dialog = new CustomInformDialog.Builder(getContext()).setTitle("不再出现").setMessage("标记不再出现的单词今后将不再学习，可从单词列表-不再出现中撤回。此弹窗以后不会再弹出，这次要标记吗？").setNegativeButton("这次算了").setPositiveButton("标记不再出现").setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE && mFragment instanceof BaseLearnFragment) {
                        ((BaseLearnFragment) mFragment).neverSee();
                    }
                    dialog.dismiss();
                }
            }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
        // Returns true only when the dialog was shown this time. On the positive button the
        // current fragment's neverSee is called.
        return isFirstShow;
    }

    public Word getWordById(int wordId) {
        return mPresenter.getWordFromMap(wordId);
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onRequestSuccess(List datas) {
        int[] params = mPresenter.getProgressParams();
        refreshProgress(params[0] + params[1], params[0], params[1], params[2]);
        showNextWord();
    }

    @Override
    public void onRequestError(String error_message) {

    }

    @Override
    public void onRequestNoData(String message) {

    }
}
