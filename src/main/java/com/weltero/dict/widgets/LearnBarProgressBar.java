/*
 * Draws a horizontal rounded bar split into two adjacent colored segments, each labeled with its
 * count. setProgress turns two counts and a total into width fractions and requests a redraw.
 * onDraw then paints the white filled background and its outline, then the first segment from the
 * left edge, then the second segment starting where the first ends. The rectangles are allocated
 * on the first draw, and the background rectangle keeps the size the view had at that moment.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltero.dict.R;
import com.weltero.dict.common.Constant;

public class LearnBarProgressBar extends View {

    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    /**
     * White fill paint that also carries the centered text size, so it serves both for the
     * background and for the count labels.
     */
    private Paint mPaintBg;
    private Paint mPaintBgStroke;
    private RectF mRect;
    private RectF mFirstRect;
    private RectF mSecondRect;

    /**
     * Fractions of the total width; first and second added together give the right edge of the
     * second segment.
     */
    private float mFirstProgress;
    private float mSecondProgress;

    private int mFirstNum;
    private int mSecondNum;

    private Paint mPaintFirst;
    private Paint mPaintSecond;

    //圆角
    private float mRoundCorner;

    public LearnBarProgressBar(Context context) {
        super(context);
        init();
    }

    public LearnBarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Resources resources = getResources();

        mPaintBg = new Paint();
        mPaintBg.setColor(resources.getColor(R.color.white));
        mPaintBg.setStyle(Paint.Style.FILL);
        mPaintBg.setStrokeCap(Paint.Cap.ROUND);
        mPaintBg.setTextSize(11 * Constant.SCALE_X);
        mPaintBg.setTextAlign(Paint.Align.CENTER);

        mPaintBgStroke = new Paint();
        mPaintBgStroke.setColor(resources.getColor(R.color.default_line_color));
        mPaintBgStroke.setStyle(Paint.Style.STROKE);
        mPaintBgStroke.setStrokeCap(Paint.Cap.ROUND);
        mPaintBgStroke.setStrokeWidth(2 * Constant.SCALE_X);

        mPaintFirst = new Paint();
        mPaintFirst.setStyle(Paint.Style.FILL);
        mPaintFirst.setColor(Color.parseColor("#FFA437"));
        mPaintFirst.setStrokeCap(Paint.Cap.ROUND);
        mPaintSecond = new Paint();
        mPaintSecond.setStyle(Paint.Style.FILL);
        mPaintSecond.setColor(Color.parseColor("#FF8F3D"));
        mPaintSecond.setStrokeCap(Paint.Cap.ROUND);

        mRoundCorner = 10 * Constant.SCALE_X;

        mPaintBg.setAntiAlias(true);
        mPaintBgStroke.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initRect();
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        canvas.drawRoundRect(mRect, mRoundCorner, mRoundCorner, mPaintBg);
        canvas.drawRoundRect(mRect, mRoundCorner, mRoundCorner, mPaintBgStroke);
        //第一条
        if (mFirstProgress != 0) {
            // Example: width 300 and progress 0.3 give a first segment from 0 to 90.
            mFirstRect.set(0, 0, getWidth() * mFirstProgress, getHeight());
            canvas.drawRoundRect(mFirstRect, mRoundCorner, mRoundCorner, mPaintFirst);
            // A partial first segment gets its right end squared off by overlaying a plain
            // rectangle from one corner radius in, so it meets the second segment flush; a full
            // bar keeps both rounded ends.
            if (mFirstProgress != 1) {
                canvas.drawRect(mFirstRect.left + mRoundCorner, mFirstRect.top, mFirstRect.right, mFirstRect.bottom, mPaintFirst);
            }
            // The baseline uses integer division on the height: height 30 gives 30 / 5 * 4 = 24.
            canvas.drawText(String.valueOf(mFirstNum), mFirstRect.centerX(), getHeight() / 5 * 4, mPaintBg);
        }
        if (mSecondProgress != 0) {
            mSecondRect.set(getWidth() * mFirstProgress, 0, getWidth() * (mFirstProgress + mSecondProgress), getHeight());
            canvas.drawRoundRect(mSecondRect, mRoundCorner, mRoundCorner, mPaintSecond);
            // When a first segment exists, the left end of the second is squared to join it, while
            // the part within one corner radius of its right edge stays rounded.
            if (mFirstProgress != 0) {
                canvas.drawRect(mSecondRect.left, mSecondRect.top, mSecondRect.right - mRoundCorner, mSecondRect.bottom, mPaintSecond);
            }
            canvas.drawText(String.valueOf(mSecondNum), mSecondRect.centerX(), getHeight() / 5 * 4, mPaintBg);
        }
    }

    /**
     * Creates the rectangles only once, so mRect is not updated if the view size changes later.
     */
    private void initRect() {
        if (mRect == null) {
            mRect = new RectF(0, 0, getWidth(), getHeight());
            mFirstRect = new RectF();
            mSecondRect = new RectF();
        }
    }

    /**
     * Example: setProgress(3, 5, 10) gives 0.3 and 0.5, so the second segment covers 30% to 80% of
     * the width.
     */
    public void setProgress(int first, int second, int allNum) {
        mFirstNum = first;
        mSecondNum = second;
        mFirstProgress = mFirstNum * 1.0f / allNum;
        mSecondProgress = mSecondNum * 1.0f / allNum;
        invalidate();
    }
}
