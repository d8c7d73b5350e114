/*
 * Screen with a back-arrow left button that hosts a LevelFragment built through
 * LevelFragment.newInstance in the shared fragment layout.
 */
package com.weltero.dict.activity;

import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.LevelFragment;

public class LevelActivity extends BaseActivity {
    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.mipmap.ic_back;
    }

    @Override
    protected Fragment createFragment() {
        return LevelFragment.newInstance(3, "3", R.layout.fragment_level_layout, new LevelFragment());
    }


}
