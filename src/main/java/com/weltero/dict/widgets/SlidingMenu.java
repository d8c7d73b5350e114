/*
 * Holds one LinearLayout whose first child is a menu and whose second is the main content. It
 * sizes the menu to 82.5% of the screen width and the content to the full width, and starts
 * scrolled so only the content shows. On release it snaps open or closed. As it scrolls,
 * onScrollChanged slides, shrinks and fades the menu according to how far it is hidden.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.weltero.dict.config.AppConfig;

public class SlidingMenu extends HorizontalScrollView {
    private int mScreenWidth;
    /**
     * Stays true until the first changed layout; onMeasure resizes the two children only while it
     * is set, and that measure pass runs before the layout.
     */
    private boolean isInit = true;
    private float mDownX;

    private ViewGroup mMenu;
    private ViewGroup mMain;
    private int mMenuWidth;

    public SlidingMenu(Context context, AttributeSet set) {
        super(context, set);
        mScreenWidth = AppConfig.screenWidth;
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here as well, because once the scroll view intercepts a drag,
                // onTouchEvent may never see the down event.
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            isInit = false;
            // Posted with a short delay so the scroll runs after this layout pass, leaving the
            // menu hidden off the left edge.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTo(mMenuWidth, 0);
                }
            }, 10);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInit) {
            LinearLayout wrap = (LinearLayout) getChildAt(0);
            mMenu = (ViewGroup) wrap.getChildAt(0);
            mMain = (ViewGroup) wrap.getChildAt(1);

            // 3.3 / 4 is 0.825 of the screen; a 1080-pixel screen gives 891.
            mMenuWidth = (int) (mScreenWidth * 3.3f / 4f);

            mMenu.getLayoutParams().width = mMenuWidth;
            mMain.getLayoutParams().width = mScreenWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // scale is 0 with the menu fully open and 1 when it is fully hidden; at scrollX 445 of 891
        // (about 0.5), the menu shifts 267 pixels right and is drawn at 80% size and half alpha.
        float scale = l / (float) mMenuWidth;
        mMenu.setTranslationX(mMenuWidth * scale * 0.6f);
        float rightScale = 1 - 0.4f * scale;
        mMenu.setScaleX(rightScale);
        mMenu.setScaleY(rightScale);
        mMenu.setAlpha(1 - scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                float nowX = ev.getX();
                // A rightward move of more than a tenth of the screen (108 pixels on 1080) opens
                // the menu; any other release closes it. Returning true skips super's own release
                // handling, such as flinging.
                if ((nowX - mDownX) > mScreenWidth / 10) {
                    smoothScrollTo(0, 0);
                } else {
                    smoothScrollTo(mMenuWidth, 0);
                }

                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void toggle() {
        Log.i("dbg", "toggle");
        // Past half the menu width the menu is mostly hidden, so it opens; otherwise it closes.
        if (getScrollX() > mMenuWidth / 2) {
            smoothScrollTo(0, 0);
        } else {
            smoothScrollTo(mMenuWidth, 0);
        }
    }
}
