/*
 * Draws a gauge ring: a thick white arc over 260 degrees, a learned arc and a following learning
 * arc in narrower colored strokes, then evenly spaced white tick marks over them. setProgress
 * stores both fractions of the sweep and invalidates. onDraw builds the arc bounds, inset by the
 * padding, on the first draw and reuses them afterward.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltero.dict.R;
import com.weltero.dict.common.Constant;

public class LearnCircleProgressBar extends View {

    /**
     * Background stroke width before scaling; the colored stroke is half of it.
     */
    private static final int LINE_WIDTH = 20;
    private static final int PADDING = 30;
    /**
     * Number of tick marks along the sweep.
     */
    private static final int SCALE_TIME = 70;

    private int mLearnedColor;
    private int mLearningColor;
    private int mWhiteColor;

    private RectF mCircleRect;

    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    private Paint mPaint;
    private Paint mPaintBg;
    private Paint mPaintScale;

    private float mFirstProgress;
    private float mSecondProgress;

    public LearnCircleProgressBar(Context context) {
        super(context);
        init();
    }

    public LearnCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Resources resources = getResources();

        mLearnedColor = resources.getColor(R.color.green);
        mLearningColor = resources.getColor(R.color.colorPrimaryDark);
        mWhiteColor = resources.getColor(R.color.white);

        mPaintBg = new Paint();
        mPaintBg.setColor(mWhiteColor);
        mPaintBg.setStyle(Paint.Style.STROKE);
        mPaintBg.setStrokeWidth(LINE_WIDTH * Constant.SCALE_X);
        mPaintBg.setStrokeCap(Paint.Cap.ROUND);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10 * Constant.SCALE_X);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaintScale = new Paint();
        mPaintScale.setColor(mWhiteColor);
        mPaintScale.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCircleRect == null) {
            mCircleRect = new RectF(PADDING * Constant.SCALE_X, PADDING * Constant.SCALE_X, getWidth() - PADDING * Constant.SCALE_X, getHeight() - PADDING * Constant.SCALE_X);
        }
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        // Canvas angles run clockwise from three o'clock, so starting at 140 and sweeping 260 ends
        // at 40 degrees, leaving a 100 degree gap at the bottom.
        canvas.drawArc(mCircleRect, 140, 260, false, mPaintBg);
        if (mFirstProgress != 0f) {
            mPaint.setColor(mLearnedColor);
            canvas.drawArc(mCircleRect, 140, 260 * mFirstProgress, false, mPaint);
        }
        // The learning arc starts where the learned arc ends: a first progress of 0.5 starts it at
        // 140 + 130 = 270 degrees.
        if (mFirstProgress + mSecondProgress != 0f) {
            mPaint.setColor(mLearningColor);
            canvas.drawArc(mCircleRect, 140 + mFirstProgress * 260, 260 * mSecondProgress, false, mPaint);
        }
        drawScaleLine(canvas);
    }

    /**
     * Ticks are drawn along the positive y axis after moving the origin to the center. That axis
     * points at 90 degrees, so rotating by 50 lines the first tick up with the 140 degree arc
     * start. The extra half step (260 / 70 / 2, about 1.86 degrees) centers each tick in its slot.
     */
    private void drawScaleLine(Canvas canvas) {
        // The center uses the width for both coordinates, so the ticks match the arc only when the
        // view is square.
        float radius = getWidth() / 2;
        canvas.save();
        canvas.translate(radius, radius);
        canvas.rotate(50);
        float rotateAngle = (float) 260 / SCALE_TIME;
        canvas.rotate(rotateAngle / 2);
        for (int i = 0; i < SCALE_TIME; i++) {
            float topY = radius - PADDING * Constant.SCALE_X - LINE_WIDTH * Constant.SCALE_X / 2;
            // Each tick spans a quarter of the background width on either side of the arc radius.
            // That equals the colored stroke width, so the ticks cut the colored arcs into
            // segments.
            canvas.drawLine(0, topY + LINE_WIDTH * Constant.SCALE_X / 4, 0, radius - PADDING * Constant.SCALE_X + LINE_WIDTH * Constant.SCALE_X / 4, mPaintScale);
            canvas.rotate(rotateAngle);
        }
        canvas.restore();
    }

    public void setProgress(float firstPercent, float secondPercent) {
        mFirstProgress = firstPercent;
        mSecondProgress = secondPercent;
        invalidate();
    }
}
