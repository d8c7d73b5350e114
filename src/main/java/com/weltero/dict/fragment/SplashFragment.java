/*
 * Splash screen that waits SHOW_TIME milliseconds and then sends the user on. onCreate picks one
 * destination from the first-run preference and the stored user, then posts a delayed message
 * carrying that destination's code. The Handler either swaps in the guide fragment, or starts the
 * login, subject-choice or main activity and finishes the host.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weltero.dict.R;
import com.weltero.dict.activity.LoginActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.activity.SplashActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;

/**
 * 启动页Fragment
 */
public class SplashFragment extends BaseFragment {
    /**
     * Delay in milliseconds, used by every branch of onCreate.
     */
    public static final int SHOW_TIME = 1000;

    private static final int HANDLER_ACTION_SHOW_GUIDE = 1;
    private static final int HANDLER_ACTION_SHOW_LOGIN = 2;
    private static final int HANDLER_ACTION_SHOW_CHOOSE = 3;
    private static final int HANDLER_ACTION_SHOW_MAIN = 4;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_splash_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 选择跳转
        if (Settings.getBoolean(getContext(), "prefs_first_run", true)) {
            // A missing prefs_first_run value counts as true, so a fresh install goes to the
            // guide.
            mHandler.sendEmptyMessageDelayed(HANDLER_ACTION_SHOW_GUIDE, SHOW_TIME);
        } else {
            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getAccess_token())) {
                // Logged in: a catid of -1 means no subject has been chosen yet, so catid 5 leads
                // to MAIN while -1 leads to CHOOSE.
                mHandler.sendEmptyMessageDelayed(UserManager.getInstance().getUser().getCatid() != -1 ? HANDLER_ACTION_SHOW_MAIN : HANDLER_ACTION_SHOW_CHOOSE, SHOW_TIME);
            } else {
                mHandler.sendEmptyMessageDelayed(HANDLER_ACTION_SHOW_LOGIN, SHOW_TIME);
            }
        }


    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The message can arrive after the fragment has left its activity; without an activity
            // there is nothing to start or finish.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_ACTION_SHOW_GUIDE:
                    new SplashActivity.ReplaceFragmentRunnable(mContext, GuideFragment.class, SplashFragment.this).run();
                    break;
                case HANDLER_ACTION_SHOW_LOGIN:
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    // Finishing the host keeps the splash off the back stack, so Back from the
                    // next screen does not return here.
                    getActivity().finish();
                    break;
                case HANDLER_ACTION_SHOW_CHOOSE:
                    startActivity(new Intent(getActivity(), SubjectChooseActivity.class));
                    getActivity().finish();
                    break;
                case HANDLER_ACTION_SHOW_MAIN:
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                    break;
            }
        }
    };
}
