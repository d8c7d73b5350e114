/*
 * A vertical scrolling picker. `setItems` pads the list with `mOffset` empty strings at each end
 * and adds one centred `TextView` per entry to an inner `LinearLayout`. It then sizes the wheel to
 * show 2·`mOffset`+1 rows of one measured row height. While the wheel scrolls, the row nearest the
 * middle is recoloured. When the finger lifts, a task polls `scrollY` every `CHECK_TIME`
 * milliseconds until it stops changing, then snaps to the nearest row boundary and reports the
 * selection to `OnWheelViewListener`. A drawn background puts two lines around the middle row.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.config.AppConfig;
import com.weltero.dict.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {
	public static final String TAG = WheelView.class.getSimpleName();

	/**
	 * Number of empty padding rows added above and below the items, so the first and last real
	 * items can reach the middle row.
	 */
	public static final int OFF_SET_DEFAULT = 1;
	/**
	 * Polling interval, in milliseconds, used to detect that scrolling has stopped.
	 */
	public static final int CHECK_TIME = 50;

	private static final int SCROLL_DIRECTION_UP = 0;
	private static final int SCROLL_DIRECTION_DOWN = 1;

	private Paint mPaint;

	private int mOffset = OFF_SET_DEFAULT;
	/**
	 * Index into the padded list, so the first real item is `mOffset`, not 0.
	 */
	private int mSelectedIndex = mOffset;

	private int mDisplayItemCount;
	private int mScrollDirection = -1;

	private Runnable mScrollerTask;
	private OnWheelViewListener mWheelViewListener;

	private List<String> mItems;

	private LinearLayout mLinearLayout;
	/**
	 * Height of one row in pixels. It is 0 until `setItems` has created a row, and it is used as a
	 * divisor, so items must be set before any scroll.
	 */
	private int mItemHeight;
	private int mInitialY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		int padding = CommonUtils.dipToPx(15.0F, getResources());
		tv.setPadding(padding, padding, padding, padding);
		// Only the first row is measured; every row is assumed to be that tall. For example, a 60
		// px row with three visible rows makes both the inner layout and the wheel 180 px tall.
		// The cast requires the wheel to already have `LinearLayout` params from its parent.
		if (0 == mItemHeight) {
			mItemHeight = getViewMeasuredHeight(tv);
			mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, mItemHeight * mDisplayItemCount));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this
					.getLayoutParams();
			this.setLayoutParams(new LinearLayout.LayoutParams(lp.width,
					mItemHeight * mDisplayItemCount));
		}
		return tv;
	}

	private int getViewMeasuredHeight(View view) {
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// A `MeasureSpec` keeps its mode in the top two bits, so the largest size it can hold is
		// `Integer.MAX_VALUE >> 2`. `AT_MOST` with that size lets the text take its natural height
		// plus padding.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		view.measure(width, expandSpec);
		return view.getMeasuredHeight();
	}

	private void init(Context context) {
		this.setVerticalScrollBarEnabled(false);

		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// A `ScrollView` holds one child, so all rows go into this vertical layout.
		this.addView(mLinearLayout);

		mScrollerTask = new Runnable() {

			@Override
			public void run() {
				int newY = WheelView.this.getScrollY();
				// An unchanged `scrollY` since the last poll means scrolling has stopped.
				if (mInitialY - newY == 0) {
					// Snaps to the nearer row. With 60 px rows, a stop at 130 gives a remainder of
					// 10 and a quotient of 2, so it scrolls back to 120 and selects 2+1 = 3. A
					// stop at 170 gives a remainder of 50, which is over 30, so it scrolls on to
					// 180 and selects 4.
					final int remainder = mInitialY % mItemHeight;
					final int divided = mInitialY / mItemHeight;
					if (remainder == 0) {
						mSelectedIndex = divided + mOffset;

						onSelectedCallBack();
					} else {
						if (remainder > mItemHeight / 2) {
							WheelView.this
									.post(new Runnable() {
										@Override
										public void run() {
											WheelView.this
													.smoothScrollTo(
															0,
															mInitialY
																	- remainder
																	+ mItemHeight);
											mSelectedIndex = divided + mOffset
													+ 1;
											onSelectedCallBack();
										}
									});
						} else {
							WheelView.this.post(new Runnable() {
								@Override
								public void run() {
									WheelView.this.smoothScrollTo(0, mInitialY
											- remainder);
									mSelectedIndex = divided + mOffset;

									onSelectedCallBack();
								}
							});
						}
					}
				} else {
					// Still moving, so it records the new position and checks again after
					// `CHECK_TIME`.
					mInitialY = WheelView.this.getScrollY();
					WheelView.this.postDelayed(mScrollerTask, CHECK_TIME);
				}
			}
		};
	}

	private void initData() {
		// Must be set before `createView`, which uses it to size the wheel.
		mDisplayItemCount = mOffset * 2 + 1;

		mLinearLayout.removeAllViews();
		for (String item : mItems) {
			mLinearLayout.addView(createView(item));
		}

		// Selects the first real item (index `mOffset`) and scrolls to the top; no listener is
		// called here.
		setSelection(0);
		
		refreshItemView(0);
	}

	private void onSelectedCallBack() {
		if (null != mWheelViewListener) {
			// Indices at or above size − 2·`mOffset` are capped there. With three real items and
			// `mOffset` 1, the padded size is 5, so the cap is 3, the last real item.
			if (mSelectedIndex >= mItems.size() - mOffset * 2) {
				mSelectedIndex = mItems.size() - mOffset * 2;
			}
			mWheelViewListener.onSelected(mSelectedIndex,
					mItems.get(mSelectedIndex));
		}
	}

	private void refreshItemView(int y) {
		// Finds the padded index at the middle row, using the same half-row rounding as the snap.
		// With 60 px rows and y = 130, position is 3 and the remainder 10 keeps it at 3, so child
		// 3 gets the highlight colour and all others get grey.
		int position = y / mItemHeight + mOffset;
		int remainder = y % mItemHeight;

		int childSize = mLinearLayout.getChildCount();
		int itemIndex = position;
		if (remainder == 0) {
			itemIndex = position;
		} else {
			if (remainder > mItemHeight / 2) {
				itemIndex = position + 1;
			}
		}
		for (int i = 0; i < childSize; i++) {
			TextView itemView = (TextView) mLinearLayout.getChildAt(i);
			if (null == itemView) {
				return;
			}

			if (itemIndex == i) {
				itemView.setTextColor(Color.parseColor("#737BB9"));
			} else {
				itemView.setTextColor(Color.parseColor("#bbbbbb"));
			}
		}
	}

	private void setBackGround() {
		// A new drawable is built on every measure and size change; the `Paint` is created once
		// and kept.
		Drawable drawable = new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {

			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
				if (mPaint == null) {
					mPaint = new Paint();
					mPaint.setColor(getResources().getColor(
							R.color.colorPrimary));
					mPaint.setStrokeWidth(2.0F * AppConfig.density);
				}

				// The lines sit at height/2 ∓ height/6. With three rows of height h, that is h and
				// 2h, the top and bottom of the middle row, spanning the middle two-thirds of the
				// width.
				canvas.drawLine(getWidth() * 1 / 6, getHeight() / 2
						- getHeight() / 6, getWidth() * 5 / 6, getHeight() / 2
						- getHeight() / 6, mPaint);
				canvas.drawLine(getWidth() * 1 / 6, getHeight() / 2
						+ getHeight() / 6, getWidth() * 5 / 6, getHeight() / 2
						+ getHeight() / 6, mPaint);
			}
		};

		this.setBackground(drawable);
	}

	@Override
	public void fling(int velocityY) {
		// Passes a third of the velocity, so a fling travels a shorter distance before the snap
		// logic runs.
		super.fling(velocityY / 3);
	}

	public OnWheelViewListener getOnWheelViewListener() {
		return mWheelViewListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setBackGround();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		refreshItemView(t);

		if (t > oldt) {
			mScrollDirection = SCROLL_DIRECTION_DOWN;
		} else {
			mScrollDirection = SCROLL_DIRECTION_UP;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setBackGround();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only finger lift starts the stop detection; the event is still passed to
			// `ScrollView` for normal scrolling and flinging.
			startScrollerTask();
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Replaces any earlier items. A null list throws from `addAll`. For example, `[a, b, c]` with
	 * `mOffset` 1 becomes `["", a, b, c, ""]`.
	 */
	public void setItems(List<String> list) {
		if (null == mItems) {
			mItems = new ArrayList<String>();
		}
		mItems.clear();
		mItems.addAll(list);

		// 前面和后面补全
		for (int i = 0; i < mOffset; i++) {
			mItems.add(0, "");
			mItems.add("");
		}

		initData();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		mWheelViewListener = onWheelViewListener;
	}

	/**
	 * `position` counts real items from 0. The wheel scrolls `position` rows down, which puts
	 * padded row `position`+`mOffset` in the middle. The scroll is posted so it runs after layout,
	 * and the cap here changes the stored index but not the scroll target.
	 */
	public void setSelection(int position) {
		mSelectedIndex = position + mOffset;
		if (mSelectedIndex >= mItems.size() - mOffset * 2) {
			mSelectedIndex = mItems.size() - mOffset * 2;
		}
		this.post(new Runnable() {
			@Override
			public void run() {
				WheelView.this.smoothScrollTo(0, position * mItemHeight);
			}
		});
	}

	public void startScrollerTask() {
		mInitialY = this.getScrollY();
		this.postDelayed(mScrollerTask, CHECK_TIME);
	}

	/**
	 * `selectedIndex` counts the padding rows, and `item` is read from the padded list.
	 */
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}
}
