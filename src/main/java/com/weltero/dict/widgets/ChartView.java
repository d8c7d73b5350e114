/*
 * Draws a line chart on a fixed 7 by 7 grid. The columns are labelled with the last seven dates
 * and the rows with a Y scale; once setData supplies values, each column gets a dot, its value as
 * text, and a segment to the next column. init builds the paints and default labels, setData
 * stores the values and rescales the Y labels through setLabelY, and onDraw lets setParams fix the
 * geometry once before drawing. The start coordinates and ranges are shared by setParams and
 * onDraw.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.weltero.dict.R;
import com.weltero.dict.common.Constant;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 图表
 */
public class ChartView extends View {

	/** 列数目 */
	public final int COL_NUMBER = 7;
	
	/** 行数目 */
	public final int ROW_NUMBER = COL_NUMBER;
	
	/** X轴的起始坐标 */
	protected float mX_startX;
	
	/** Y轴的起始坐标 */
	protected float mY_startY;
	
	/** X轴的起始坐标 */
	protected float mX_startY;
	
	/** Y轴的起始坐标  */
	protected float mY_startX;
	
	/** X轴显示间距 */
	protected float mX_Range;
	
	/** Y轴显示间距  */
	protected float mY_Range;
	
	/** X轴显示 */
	protected String[] mLabelX;
	
	/** Y轴显示  */
	protected String[] mLabelY;
	
	/** Y轴刻度的最大值 */
	private int mScaleMaxValue;

	/** Y轴刻度间距 */
	private int mScaleRangeValue;
	
	/** 要显示的数据  */
	protected int[] mData;
	
	/** 行线笔 */
	protected Paint mRowLinePaint;
	
	/** 刻度文字画笔 */
	protected Paint mLineTextPaint;
	
	/** 数据点和数据连线的画笔 */
	protected Paint mValuePaint;
	
	/** 所选的数据的index */
	protected int mSelectedIndex = -1;
	
	public ChartView(Context context) {
		super(context);
		init();
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		Resources res = getResources();
		mRowLinePaint = new Paint();
		mRowLinePaint.setColor(res.getColor(R.color.chart_view_line));
		mRowLinePaint.setStyle(Paint.Style.STROKE);
		mLineTextPaint = new Paint();
		mLineTextPaint.setColor(res.getColor(R.color.chart_view_line_scale));
		// Text sizes and stroke widths are multiplied by Constant.SCALE_X, so they follow the same
		// scale as the offsets in setParams.
		mLineTextPaint.setTextSize(22 * Constant.SCALE_X);

		mValuePaint = new Paint();
		mValuePaint.setTextSize(22 * Constant.SCALE_X);
		mValuePaint.setColor(res.getColor(R.color.colorPrimary));
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setAntiAlias(true);
		mValuePaint.setStrokeWidth(3 * Constant.SCALE_X);
		
		//初始化为最近7天
		Calendar calendar = Calendar.getInstance();
		mLabelX = new String[COL_NUMBER];
		// Filling from index 6 down while stepping back one day puts today in the last column and
		// six days ago in the first; MONTH is zero based, hence the +1, giving labels such as
		// 3.15.
		for(int i = COL_NUMBER - 1; i > -1; i--) {
			long time = calendar.getTimeInMillis();
			mLabelX[i] = (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DATE);
			calendar.setTimeInMillis(time - 24 * 60 * 60 * 1000);
		}
		mLabelY = new String[]{"0", "10", "20", "30", "40", "50", "60"};
		mScaleMaxValue = 60;
		mScaleRangeValue = 10;
	}

	private void setParams() {
		// Runs only while mX_startY is 0, so the geometry comes from the view size at the first
		// draw. Example at scale 1 with a 600 by 500 view: mX_startY is 450, mY_Range is (450 -
		// 10) / 6 ≈ 73.3, and mX_Range is (600 - 75) / 6 = 87.5.
		if (mX_startY == 0) {
			mY_startX = 50 * Constant.SCALE_X;
			mY_startY = 10 * Constant.SCALE_Y;
			mX_startX = mY_startX;
			mX_startY = getHeight() - 50 * Constant.SCALE_Y;
			mY_Range = (mX_startY - mY_startY) / (ROW_NUMBER - 1);
			mX_Range = (getWidth() - 75 * Constant.SCALE_X) / (COL_NUMBER - 1);
		}
	}

	/**
	 * onDraw reads mData[0] to mData[6], so a non-null array needs at least COL_NUMBER entries;
	 * with null, only the grid and labels are drawn.
	 */
	public void setData(int[] datas) {
		this.mData = datas;
		if (mData != null && mData.length != 0) {
			setLabelY(mData);
		}
		mSelectedIndex = -1;
		invalidate();
	}
	
	/**
	 * 根据数据设置Y轴显示
	 */
	protected void setLabelY(int[] datas){
		int[] clone = datas.clone();
		Arrays.sort(clone);
		int min = 0;
		// Only the largest value counts and the scale starts at 0. A max of 45 gives 55, 55 / 6 =
		// 9, 9 / 10 + 1 = 1, so the step is 10 and the top is 60; a max of 70 gives 80 / 6 = 13,
		// so the step is 20 and the top is 120.
		int max = clone[clone.length - 1] * 10 / 10 + 10;
		mScaleRangeValue = ((max - min) / (ROW_NUMBER - 1) / 10 + 1) * 10;
		mLabelY = new String[COL_NUMBER];
		mScaleMaxValue = mScaleRangeValue * (ROW_NUMBER - 1);
		for(int i = 0; i < ROW_NUMBER; i++) {
			mLabelY[i] = String.valueOf(min + mScaleRangeValue * i);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		setParams();
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		mLineTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int row = 0; row < ROW_NUMBER; row++) {
			canvas.drawLine(mX_startX, mY_startY + mY_Range * row,
					getWidth() - mX_startX/2, mY_startY + mY_Range * row, mRowLinePaint);
			// Lines go top-down from mY_startY, but labels go bottom-up from mX_startY, so "0"
			// sits on the bottom line; adding half the text size centres each label on its line.
			canvas.drawText(mLabelY[row], mX_startX /2 - 5 * Constant.SCALE_X, mX_startY - mY_Range * row + mLineTextPaint.getTextSize() /2, mLineTextPaint);
		}
		for (int col = 0; col < COL_NUMBER; col++) {
			float x = mX_startX + col * mX_Range;
			canvas.drawLine(x, mX_startY, x, mY_startY, mRowLinePaint);
			canvas.drawText(mLabelX[col], x, mX_startY + 45 * Constant.SCALE_Y, mLineTextPaint);
			if (mData != null) {
				// Linear map where 0 is the bottom axis and mScaleMaxValue is the top line; with a
				// top of 60 and a span of 440, the value 30 lands 220 px above the bottom.
				float y = mX_startY - mData[col] * (mX_startY - mY_startY) / mScaleMaxValue;
				canvas.drawCircle(x, y, 5 * Constant.SCALE_X, mValuePaint);
				// A point lower than its neighbours gets its text 25 below it; any other point
				// gets its text 15 above.
				canvas.drawText(String.valueOf(mData[col]), x, y - (isDown(col) ? -25 : 15) * Constant.SCALE_Y, mValuePaint);
				if (col < COL_NUMBER - 1) {
					float nextY = mX_startY - mData[col + 1] * (mX_startY - mY_startY) / mScaleMaxValue;
					canvas.drawLine(x, y,
							x + mX_Range, nextY, mValuePaint);
				}
			}
		}
	}
	
	/**
	 * True when the value is below every neighbour it has; the end columns compare with one side
	 * only. An index error, as with a one-element array, yields false.
	 */
	public boolean isDown(int index) {
		try {
			if (index == 0){
				return mData[index] < mData[index + 1];
			} else if (index == mData.length - 1) {
				return mData[index] < mData[index - 1];
			} else {
				return mData[index] < mData[index - 1] && mData[index] < mData[index + 1];
			}
		} catch (Exception e) {
			
		}
		return false;
	}

	private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(
			0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	
}
