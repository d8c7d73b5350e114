/*
 * Shows a stack of cards. There are at most two SwipeLayout children: the top one at full size and
 * the one beneath scaled, faded and pushed down, with rounded strips painted behind them as
 * further layers. setAdapter binds the first two list items and removes each one from the
 * adapter's list, so getSize counts only items not yet shown. Dragging the top card past
 * mTranslateRange, or calling showNext, flies it off. The card is then rebound with the next item
 * and moved behind the other card in the resting lower pose, or removed once the list is empty.
 * refreshFloor grows the lower card toward full size in step with the top card's horizontal
 * offset.
 */
package com.weltero.dict.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weltero.dict.config.AppConfig;

import java.util.List;

public class SwipeCardLayout extends RelativeLayout {
    public static final int TYPE_LEFT = 1;
    public static final int TYPE_RIGHT = 2;

    private CardAdapter mAdapter;
    /**
     * Used as the lower card's scale and alpha, and as the width factor of the background strips;
     * 1 - mScale is how much the lower card grows as it moves up.
     */
    private float mScale = 0.7f;
    private int mWidth, mHeight;
    private int mTranslate;
    private OnSwipeListener mSwipeListener;
    private Paint mPaint;
    private RectF mRect;
    private float mRound;
    // 缩小scale而产生的偏移修正量
    private float mDy;

    // 滑动超过该距离时，表示滑动距离足够，会加载下一个view
    private float mTranslateRange = 0;
    private float mDensity;

    public SwipeCardLayout(Context context) {
        super(context);

        init();
    }

    public SwipeCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SwipeCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // 120dp is the release offset that triggers a fly-out, the offset at which the drag tilt
        // reaches 15 degrees, and the offset at which the lower card reaches full size.
        mTranslateRange = 120 * AppConfig.density;
        // A ViewGroup skips onDraw unless this is cleared, and then the strips would not be
        // painted; onDraw runs before the children draw, so the cards cover the strips.
        setWillNotDraw(false);
        setClipToPadding(false);

        mDensity = getResources().getDisplayMetrics().density;
        // Cards are 80% of the screen width at a 9:12 ratio: 1080 pixels give 864 by 1152. At
        // density 3, mTranslate is (1152 - 806.4) / 2 + 30, truncated to 202, and mDy is 202 -
        // 172.8 = 29.2. Scaling pivots on the centre, so the lower card's bottom edge sits about
        // 10dp below the top card's.
        mWidth = AppConfig.screenWidth * 8 / 10;
        mHeight = mWidth * 12 / 9;

        // 原来偏移的位置等于  高度 - 高度 * 缩放比例 除于 2。10是修改位置的，这里偏移的长度只是cell的高度
        mTranslate = (int) ((mHeight - mHeight * mScale) / 2 + mDensity * 10);

        // 因为上面去除的距离让偏移更偏移了一半(mHeight * (1 - mScale) / 2)，所以需要减去这部分，因为最终还是要移动中间，这里的话就得矫正
        mDy = mTranslate - mHeight * (1 - mScale) / 2;
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FFE8EFF5"));
        mPaint.setAntiAlias(true);
        mRect = new RectF();
        mRound = mDensity * 6;
    }

    public CardAdapter getAdapter() {
        return mAdapter;
    }

    public View getCurrentView() {
        // With two children the top card is index 1, because it was added last; with one child it
        // is index 0.
        return getChildAt(getChildCount() <= 1 ? 0 : 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制下一个滑出卡片的背景
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // Child 0 is the lower card when two are present; both strips are placed against its
        // bottom edge.
        View view = getChildAt(0);
        // Needs at least two unshown items. It computes, into mRect, the strip for a lower card
        // resting at scale mScale and offset mTranslate; that strip is drawn further down only
        // when it no longer matches the live one.
        if (mAdapter != null && mAdapter.getSize() > 1) {
            float width = view.getWidth() * mScale;
            float height = view.getHeight() * mScale;
            // Insets each side so the strip is mScale times the scaled card width: an 864-wide
            // card at 0.7 gives 604.8, and a strip of about 423.
            float offsetX = (width - width * mScale) / 2;
            float offsetY = height / 2;
            float d = centerY + offsetY + mTranslate;
            float newTop = d + mDy;

            mRect.left = centerX - width / 2 + offsetX;
            mRect.top = d - mDensity * 30;
            mRect.right = centerX + width / 2 - offsetX;
            mRect.bottom = newTop;

            // 255 * 0.7 truncates to an alpha of 178.
            mPaint.setAlpha((int) (255 * mScale));
        }

        // 绘制当前卡片背景
        if (mAdapter != null && mAdapter.getSize() > 0) {
            // Uses child 0's live scale and translationY, so this strip follows the lower card as
            // refreshFloor moves it up.
            float bgScale = view.getScaleX();
            float width = view.getWidth() * bgScale;
            float height = view.getHeight() * bgScale;
            float offsetX = (width - width * mScale) / 2;
            float offsetY = height / 2;
            float left = centerX - width / 2 + offsetX;
            float top = centerY + offsetY + view.getTranslationY();
            float right = centerX + width / 2 - offsetX;
            // top is the scaled card's bottom edge, because the card is centred; the strip runs
            // from 30dp above that edge to mDy below it, so only its lower margin shows beneath
            // the card.
            float bottom = top + mDy;

            Log.i("dbg", "old : " + mRect.left + ", " + mRect.top + "," + mRect.right + "," + mRect.bottom);
            Log.i("dbg", "new : " + left + ", " + (top - mDensity * 30) + "," + right + "," + bottom);
            // 数据中，还有数据才需要绘制
            if (mAdapter != null && mAdapter.getSize() > 1 && !(
                    Math.abs(mRect.left - left) < 5 * AppConfig.density &&
                    Math.abs(mRect.top - top + mDensity * 30) < 5 * AppConfig.density &&
                    Math.abs(mRect.right - right) < 5 * AppConfig.density &&
                    Math.abs(mRect.bottom - bottom) < 5 * AppConfig.density)) {
                // The resting strip is drawn only when some edge differs from the live strip by
                // 5dp or more. While the lower card moves up, a layer stays where it rested; at
                // rest the two coincide and only one is drawn.
                canvas.drawRoundRect(mRect, mRound, mRound, mPaint);
            }

            // mRect is reused for the live strip, overwriting the resting one computed above.
            mRect.left = left;
            mRect.top = top - mDensity * 30;
            mRect.right = right;
            mRect.bottom = bottom;
            mPaint.setAlpha((int) (255 * (mScale)));
            canvas.drawRoundRect(mRect, mRound, mRound, mPaint);
        }
    }

    public void setAdapter(final CardAdapter adapter) {
        // Old cards are dropped; the adapter works on the caller's list object and removes each
        // item as it is bound.
        removeAllViews();
        mAdapter = adapter;
        SwipeLayout newTopView = new SwipeLayout(getContext());
        // The first item goes to the top card, which is added last so it draws above the other
        // card and gets touches first.
        if (adapter.list.size() > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
            params.addRule(CENTER_IN_PARENT, TRUE);
            newTopView.setLayoutParams(params);
            View child = adapter.bindLayout();
            newTopView.addView(child);
            adapter.bindData(adapter.list.get(0), child);
            adapter.list.remove(0);
        }

        if (adapter.list.size() > 0) {
            // 第一个View
            SwipeLayout newBottomView = new SwipeLayout(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
            params.addRule(CENTER_IN_PARENT, TRUE);
            newBottomView.setLayoutParams(params);
            View child = adapter.bindLayout();
            newBottomView.addView(child);
            // The second item's card starts in the resting lower pose and is added first, which
            // puts it at index 0.
            newBottomView.setScaleX(mScale);
            newBottomView.setScaleY(mScale);
            newBottomView.setAlpha(mScale);
            newBottomView.setTranslationY(mTranslate);
            adapter.bindData(adapter.list.get(0), child);
            adapter.list.remove(0);
            addView(newBottomView);
        }

        addView(newTopView);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    /**
     * Picks the same card as getCurrentView and lets it animate off in the direction given by
     * type.
     */
    public void showNext(int type) {
        SwipeLayout layout = (SwipeLayout) getChildAt(getChildCount() <= 1 ? 0 : 1);
        layout.showNext(this, type);
    }

    public interface OnSwipeListener {
        /**
         * Receives TYPE_RIGHT or TYPE_LEFT when a card leaves, before the next item is bound to
         * it.
         */
        void onSwipe(int type);
    }

    public abstract static class CardAdapter<T> {
        // 记录加入的数据
        List<T> list;

        /**
         * Keeps the given list object itself, and cards remove items from its front as they bind
         * them.
         */
        public CardAdapter(List<T> list) {
            this.list = list;
        }

        /**
         * Replaces the items not yet shown; cards already on screen keep what they display.
         */
        public void addData(List<T> list) {
            this.list.clear();
            this.list.addAll(list);
        }

        // 获取数据条数
        public int getSize() {
            // Counts only unbound items, because binding removes them; a null list counts as 0.
            return list == null ? 0 : list.size();
        }

        // 刷新数据
        public void refresh(T data, View v) {

        }

        // 绑定数据
        public abstract void bindData(T data, View convertView);

        // 实例化view
        public abstract View bindLayout();
    }

    /**
     * Each card holds the single child made by bindLayout, reuses it for every later item, and
     * handles its own drag, tilt and fly-out.
     */
    class SwipeLayout extends FrameLayout {

        private float mEventRawX;
        private float mEventRawY;
        /**
         * Set while a fly-out or snap-back animator runs on this card; touch events and showNext
         * are ignored meanwhile.
         */
        private boolean mIsAnimation;

        public SwipeLayout(Context context) {
            super(context);
        }

        public SwipeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        // 切换到下一个
        private void switchNext(int type, RelativeLayout parent, boolean isNotify) {
            // The listener is told first, before the card is rebound to the next item.
            if (mSwipeListener != null && isNotify) {
                mSwipeListener.onSwipe(type);
            }
            if (mAdapter.getSize() > 0) {
                // 更换数据
                mAdapter.bindData(mAdapter.list.get(0), getChildAt(0));
                mAdapter.list.remove(0);

                // Child 0 is the other card; bringing it to the front makes it the top card and
                // leaves this one at index 0 behind it.
                parent.getChildAt(0).bringToFront(); // 把上一个页面放到最前面
                // 把下一个放置到第一个位置
                setRotation(0);
                setTranslationX(0);
                setTranslationY(mTranslate);
                setScaleX(mScale);
                setScaleY(mScale);
                setAlpha(mScale);
                mIsAnimation = false;
            } else {
                // 没数据了就不显示了
                parent.removeView(this);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Events are still consumed, because true is returned below, but they are ignored
            // while an animation runs.
            if (!mIsAnimation) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the card itself moves, and
                        // view-relative x would shift with each translation.
                        mEventRawX = event.getRawX();
                        mEventRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 根据translationx值确定消失还是复原
                        float translationX = getTranslationX();
                        final RelativeLayout parent = (RelativeLayout) getParent();

                        // 消失动画
                        if (translationX > mTranslateRange || translationX < -mTranslateRange) {
                            // Either end value moves the card fully outside the parent: right past
                            // the parent's right edge, or left by half the parent width plus the
                            // card width.
                            PropertyValuesHolder x = PropertyValuesHolder.ofFloat("translationX", translationX,
                                    translationX > mTranslateRange ? parent.getWidth() + getWidth() : -parent.getWidth() / 2 - getWidth());
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, x);
                            animator.setDuration(100);
                            animator.addListener(new ValueAnimator.AnimatorListener() {
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    mIsAnimation = false;
                                    // On cancel the flag is cleared and the lower card is resynced
                                    // to whatever offset the card was left at.
                                    refreshFloor();
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // 移除掉最上面的卡片，然后，刷新文字
                                    int type = translationX > mTranslateRange ? TYPE_RIGHT : TYPE_LEFT;
                                    // The direction comes from the offset captured at release;
                                    // past +range it is TYPE_RIGHT, otherwise TYPE_LEFT.
                                    switchNext(type, parent, true);
                                    refreshFloor();
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    mIsAnimation = true;
                                }
                            });
                            animator.start();
                        } else {
                            // 复原动画
                            PropertyValuesHolder x = PropertyValuesHolder.ofFloat("translationX", translationX, 0);
                            // Snap-back returns the offset, the vertical drift and the tilt to
                            // zero; the overshoot interpolator lets them pass zero slightly before
                            // settling.
                            PropertyValuesHolder y = PropertyValuesHolder.ofFloat("translationY", getTranslationY(), 0);
                            PropertyValuesHolder r = PropertyValuesHolder.ofFloat("rotation", getRotation(), 0);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, x, y, r);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // Each frame shrinks the lower card back as the offset falls
                                    // toward zero.
                                    refreshFloor();
                                }
                            });
                            animator.addListener(new ValueAnimator.AnimatorListener() {
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    mIsAnimation = false;
                                    refreshFloor();
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mIsAnimation = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    mIsAnimation = true;
                                }
                            });
                            animator.setInterpolator(new OvershootInterpolator());
                            animator.setDuration(150);
                            animator.start();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        // Deltas since the previous event are added to the current translation, so
                        // the card follows the finger from wherever it was grabbed.
                        float xx = rawX - mEventRawX;
                        float yy = rawY - mEventRawY;
                        float oldRawTranslationX = getTranslationX();
                        setTranslationX(xx + oldRawTranslationX);
                        setTranslationY(getTranslationY() + yy);

                        // 	该变rotation
                        if (Math.abs(oldRawTranslationX) <= mTranslateRange) {
                            // Tilt is proportional to the offset, so 60dp of a 120dp range gives
                            // 7.5 degrees; once the previous offset is past the range, the tilt
                            // stops updating and holds its last value.
                            setRotation((getTranslationX() / mTranslateRange) * 15);
                        }

                        refreshFloor();
                        mEventRawX = rawX;
                        mEventRawY = rawY;
                        break;
                }
            }
            return true;
        }

        void refreshFloor() {
            // 根据当前卡片的偏移，让下面的卡片向上一个位置过渡
            float translationX = getTranslationX();
            float ratio = Math.abs(translationX);
            final RelativeLayout parent = (RelativeLayout) getParent();
            try {
                View childAt = parent.getChildAt(0);

                if (ratio <= mTranslateRange) {
                    // At an offset of 60dp of 120dp the ratio is 0.5, so the lower card gets scale
                    // and alpha 0.85 and keeps half of mTranslate.
                    ratio = ratio / mTranslateRange;
                    // With one card left, child 0 is this card, and it must not be reshaped as the
                    // lower card.
                    if (childAt != this) {
                        childAt.setScaleX(mScale + (1 - mScale) * ratio);
                        childAt.setScaleY(mScale + (1 - mScale) * ratio);
                        childAt.setTranslationY(mTranslate - mTranslate * ratio);
                        childAt.setAlpha(mScale + (1 - mScale) * ratio);
                        parent.invalidate();
                    }
                } else {
                    // 改变下面的view的位置 因为最上面的view已经滑出
                    if (childAt != this) {
                        // Past the range the lower card gets full size and zero offset, the same
                        // pose the top card rests in.
                        childAt.setScaleX(1);
                        childAt.setScaleY(1);
                        childAt.setAlpha(1);
                        childAt.setTranslationY(0);
                        parent.invalidate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Always animates from translation 0, whatever the current drag; type above 1 flies right,
         * otherwise left. Ignored while this card is already animating.
         */
        public void showNext(final RelativeLayout parent, final int type) {
            if (mIsAnimation) {
                return;
            }
            // Flying right ends at the parent width; flying left uses the same end value as a
            // fly-out after a drag.
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat("translationX", 0,
                    type > 1 ? parent.getWidth() : -parent.getWidth() / 2 - getWidth());
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, x);
            // Runs for 300ms, slower than the 100ms fly-out after a drag, and each frame moves the
            // lower card up through refreshFloor.
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    refreshFloor();
                }
            });
            animator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    mIsAnimation = false;
                    refreshFloor();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Always notifies the listener, as a fly-out after a drag does.
                    switchNext(type > 1 ? TYPE_RIGHT : TYPE_LEFT, parent, true);
                    refreshFloor();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mIsAnimation = true;
                }
            });
            animator.start();
        }
    }

}
