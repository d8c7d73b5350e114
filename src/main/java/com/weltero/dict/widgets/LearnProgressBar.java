/*
 * Draws the same gauge as LearnCircleProgressBar: a 260 degree white background arc, a learned arc
 * and a learning arc placed after it, then 70 white tick marks. setProgress stores the two sweep
 * fractions and invalidates. onDraw builds the padded arc bounds on the first draw only, and here
 * draws both colored arcs on every pass, even at zero progress.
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

public class LearnProgressBar extends View {

    private static final int LINE_WIDTH = 20;
    private static final int PADDING = 30;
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

    public LearnProgressBar(Context context) {
        super(context);
        init();
    }

    public LearnProgressBar(Context context, AttributeSet attrs) {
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
        canvas.drawArc(mCircleRect, 140, 260, false, mPaintBg);
        // mPaint is shared by both arcs, so its color is set right before each one.
        mPaint.setColor(mLearnedColor);
        // The sweep is a fraction of 260 degrees: 0.25 gives 65 degrees.
        canvas.drawArc(mCircleRect, 140, 260 * mFirstProgress, false, mPaint);

        mPaint.setColor(mLearningColor);
        // Starts where the learned arc ends: first 0.25 and second 0.5 give an arc from 205 to 335
        // degrees.
        canvas.drawArc(mCircleRect, 140 + mFirstProgress * 260, 260 * mSecondProgress, false, mPaint);
        drawScaleLine(canvas);
    }

    private void drawScaleLine(Canvas canvas) {
        float radius = getWidth() / 2;
        canvas.save();
        // Moves the origin to (width/2, width/2), which is the arc center only for a square view.
        canvas.translate(radius, radius);
        // Tick lines point along positive y, which is 90 degrees; 50 more brings them to the 140
        // degree start of the arc.
        canvas.rotate(50);
        // About 3.71 degrees between ticks, so 70 steps cover the full 260 degree sweep.
        float rotateAngle = (float) 260 / SCALE_TIME;
        canvas.rotate(rotateAngle / 2);
        for (int i = 0; i < SCALE_TIME; i++) {
            float topY = radius - PADDING * Constant.SCALE_X - LINE_WIDTH * Constant.SCALE_X / 2;
            // Runs from radius - PADDING - LINE_WIDTH/4 to radius - PADDING + LINE_WIDTH/4
            // (scaled), the band that the 10-wide colored stroke occupies.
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
