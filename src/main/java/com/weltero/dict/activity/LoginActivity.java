/*
 * Hosts a LoginFragment with a register right button that opens RegisterActivity.
 */
package com.weltero.dict.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected CharSequence getRightButtonText() {
        return getString(R.string.title_activity_register);
    }

    @Override
    protected void clickRightButton() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        // When the launching intent has the "register" extra set to true, RegisterActivity opens
        // at once. LoginFragment is still returned, so login is underneath when registration is
        // closed.
        boolean isRegister = getIntent().getBooleanExtra("register", false);
        if (isRegister) {
            clickRightButton();
        }
        return new LoginFragment();
    }
}
