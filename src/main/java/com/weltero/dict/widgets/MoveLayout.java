/*
 * Lets a scrolling container be dragged vertically like a sheet, between a resting translation and
 * a raised one at -mHideY. Touch handling moves the view through translationY while its content is
 * at the top or until it is fully raised, and hands the gesture to normal scrolling otherwise. On
 * release it animates to whichever end the finger moved toward. onInterceptTouchEvent records the
 * down position too, so drags work when a child took the down event. setMove(false) turns all of
 * this off and leaves plain scrolling.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MoveLayout extends NestedScrollView {
    private float mDownY;
    private float mLastY;
    private float mStartY;
    /**
     * Resting translation: taken from the view on attach, replaced by setLocation.
     */
    private int mRawLocation;
    private boolean mMove = true;

    /**
     * Distance the view rises when open; the raised translation is -mHideY.
     */
    private int mHideY;

    public MoveLayout(Context context) {
        super(context);
    }

    public MoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRawLocation = (int) getTranslationY();
    }

    public void setMove(boolean move) {
        mMove = move;
    }

    public void setLocation(int y) {
        setTranslationY(y);
        mRawLocation = y;
    }

    public void setHideY(int hideY) {
        this.mHideY = hideY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mMove) {
            return super.onTouchEvent(ev);
        }
        boolean consumed = true;
        // Raw screen coordinates are used because the view itself moves with its translation,
        // which would shift local coordinates.
        final float transY = getTranslationY();
        float scrollY = getScrollY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录手指按下的位置
                mDownY = ev.getRawY();
                mStartY = ev.getRawY() - getTranslationY();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // mStartY holds the down position minus the translation at that moment, so offset
                // is the starting translation plus the finger movement: translation 0, down at 800
                // and now at 700 gives -100.
                float offset = ev.getRawY() - mStartY;
                boolean isUp = mLastY > ev.getRawY();
                mLastY = ev.getRawY();
                if (isUp) {
                    // Compares the translation from before this event, so one move can carry the
                    // view past -mHideY; the next upward move pins it there and scrolls the
                    // content instead.
                    if (transY > -mHideY) {
                        setTranslationY(offset);
                    } else {
                        setTranslationY(-mHideY);
                        consumed = super.onTouchEvent(ev);
                    }
                } else {
                    // Downward drags scroll the content back to the top first, and only then pull
                    // the sheet down.
                    if (scrollY > 0) {
                        consumed = super.onTouchEvent(ev);
                    } else {
                        setTranslationY(offset);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Snaps only when the content is at the top: a net downward drag goes back to
                // rest, and any other drag, including none, opens the sheet.
                if (scrollY <= 0) {
                    float dis = ev.getRawY() - mDownY;
                    if (dis > 0) {
                        animate().translationY(mRawLocation);
                    } else {
                        animate().translationY(-mHideY);
                    }
                } else {
                    consumed = super.onTouchEvent(ev);
                }
                break;
        }
        return consumed;
    }

    /**
     * Cancels any running animation first so it cannot override the jump to rest.
     */
    public void close() {
        animate().cancel();
        setTranslationY(mRawLocation);
    }


    public void open() {
        animate().translationY(-mHideY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mMove) {
            return super.onInterceptTouchEvent(ev);
        }
        // Recording the down position here is needed because a child that consumes ACTION_DOWN
        // keeps it from onTouchEvent, yet later moves can reach onTouchEvent once this view
        // intercepts.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录手指按下的位置
                mDownY = ev.getRawY();
                mStartY = ev.getRawY() - getTranslationY();
                mLastY = ev.getRawY();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
