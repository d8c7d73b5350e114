/*
 * Base screen that builds a toolbar, an optional fragment and up to two right-hand menu buttons
 * from subclass hooks. onCreate runs in a fixed order: portrait lock and translucent status bar,
 * content view, view binding, toolbar setup, fragment placement, then setupView.
 * onCreateOptionsMenu later fills two menu items from the getRightButton* and getRightButton2*
 * hooks, hiding an item when its three hooks all return defaults. onOptionsItemSelected routes
 * clicks back to the matching click* hooks. Settings that onCreate reads, such as the immersive
 * flag and the title alignment, must be set before super.onCreate.
 */
package com.weltero.dict.base;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.weltero.dict.R;
import com.weltero.dict.utils.StatusBarHeightUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
    protected enum Title_Align {
        CENTER, LEFT
    }


    /**
     * FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19) on, so immersive mode stays off on
     * older devices whatever mOpenImmersiveBar says.
     */
    private static final boolean IS_IMMERSIVE_STATUS_BAR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    protected Menu mMenu;
    protected Toolbar mToolbar;
    protected TextView mCenterTitleView;
    protected Fragment mFragment;

    /**
     * Defaults to false; setOpenImmersiveBar only affects the window and toolbar when called
     * before super.onCreate, because onCreate is the only place that reads it.
     */
    private boolean mOpenImmersiveBar = false;
    private Title_Align mTitleAlign = Title_Align.CENTER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (IS_IMMERSIVE_STATUS_BAR && mOpenImmersiveBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        int layoutResId = getLayoutResource();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }

        ButterKnife.bind(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (mToolbar != null) {
            if (IS_IMMERSIVE_STATUS_BAR && mOpenImmersiveBar) {
                int statusHeight = StatusBarHeightUtil.getStatusBarHeight(getBaseContext());
                // Pushes toolbar content below the translucent status bar by the bar's height;
                // this also sets left, right and bottom padding to 0.
                mToolbar.setPadding(0, statusHeight, 0, 0);
            }
            mCenterTitleView = (TextView) findViewById(R.id.toolbar_title);
            // Uses mTitleAlign, so setTitleAlign must also be called before super.onCreate to
            // affect this first title.
            setTitleText(getTitle());

            // Set as the support action bar so the menu items appear in this toolbar and its
            // navigation icon reports android.R.id.home to onOptionsItemSelected.
            setSupportActionBar(mToolbar);

            if (getLeftButtonResId() != 0) {
                mToolbar.setNavigationIcon(getLeftButtonResId());
            }

        }

        mFragment = createFragment();
        if (mFragment != null) {
            // Uses replace, so the layout must contain R.id.fragment_container; commit is
            // asynchronous, so the fragment's views may not exist yet when setupView runs.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
        }

        setupView();
    }

    public boolean isImmersiveStatusBar() {
        return IS_IMMERSIVE_STATUS_BAR && mOpenImmersiveBar;
    }

    /**设置是否启用沉浸式模式*/
    public void setOpenImmersiveBar(boolean openImmersive) {
        this.mOpenImmersiveBar = openImmersive;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);

        int rightResId = getRightButtonResId();
        CharSequence rightText = getRightButtonText();
        Drawable rightButtonDrawable = getRightButtonDrawable();

        // Item 1 takes the getRightButton* hooks and item 0 takes the getRightButton2* hooks. Text
        // and icon can both apply; when a resource id and a Drawable are both given, the Drawable
        // wins because it is set last.
        MenuItem rightMenu = menu.getItem(1);

        if (rightText == null && rightResId == 0 && rightButtonDrawable == null) {
            rightMenu.setVisible(false);
        } else {

            if (rightText != null) {
                rightMenu.setTitle(rightText);
            }
            if (rightResId != 0) {
                rightMenu.setIcon(rightResId);
            }

            if (rightButtonDrawable != null) {
                rightMenu.setIcon(rightButtonDrawable);
            }

        }

        rightResId = getRightButton2ResId();
        rightText = getRightButton2Text();
        rightButtonDrawable = getRightButton2Drawable();
        rightMenu = menu.getItem(0);
        if (rightText == null && rightResId == 0 && rightButtonDrawable == null) {
            rightMenu.setVisible(false);
        } else {

            if (rightText != null) {
                rightMenu.setTitle(rightText);
            }
            if (rightResId != 0) {
                rightMenu.setIcon(rightResId);
            }

            if (rightButtonDrawable != null) {
                rightMenu.setIcon(rightButtonDrawable);
            }

        }

        // Runs after the defaults above, so a subclass can still change the visibility or content
        // of any item; returning true shows the menu.
        setupToolBarRight();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean handle = true;
        // Home comes from the toolbar's navigation icon; unmatched ids fall back to the
        // framework's handling and result.
        if (android.R.id.home == id) {
            clickLeftButton();
        } else if (R.id.action_right == id) {
            clickRightButton();
        } else if (R.id.action_right2 == id) {
            clickRight2Button();
        } else {
            handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }


    /**
     * In CENTER mode with a toolbar_title view, the text goes there and the toolbar's own title is
     * blanked so it isn't drawn twice; otherwise the toolbar shows it, which needs mToolbar to be
     * non-null.
     */
    protected void setTitleText(CharSequence title) {
        if (mTitleAlign == Title_Align.CENTER && mCenterTitleView != null) {
            mCenterTitleView.setText(title);
            mToolbar.setTitle("");
        } else {
            mToolbar.setTitle(title);
        }
    }

    protected void setTitleAlign(Title_Align align) {
        this.mTitleAlign = align;
    }

    /**
     * 0 means no navigation icon; any non-zero drawable id is set on the toolbar in onCreate.
     */
    protected int getLeftButtonResId() {
        return 0;
    }

    protected int getRightButtonResId() {
        return 0;
    }

    protected int getRightButton2ResId() {
        return 0;
    }

    protected CharSequence getRightButtonText() {
        return null;
    }

    protected CharSequence getRightButton2Text() {
        return null;
    }

    protected Drawable getRightButtonDrawable() {
        return null;
    }

    protected Drawable getRightButton2Drawable() {
        return null;
    }

    /**
     * Default action for the navigation icon: close this activity.
     */
    protected void clickLeftButton() {
        finish();
    }

    protected void clickRightButton() {

    }

    protected void clickRight2Button() {

    }

    public abstract int getLayoutResource();

    protected void setupView() {

    }

    protected Fragment createFragment() {
        return null;
    }

    /**在show menu之前,调用setupToolBarRight,更新menu的显示状态*/
    protected void setupToolBarRight() {

    }

}
