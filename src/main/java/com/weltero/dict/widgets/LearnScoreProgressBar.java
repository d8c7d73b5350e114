/*
 * Draws a vertical meter filled with green from the bottom up to the progress fraction, with gray
 * above it, cut into stripes by white bands. setProgress stores the fraction and invalidates.
 * onDraw picks a plain color or a gradient for the center line, draws that line, then paints nine
 * white rectangles across it.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.weltero.dict.R;
import com.weltero.dict.common.Constant;

public class LearnScoreProgressBar extends View {

    private int mGreenColor;
    private int mWhiteColor;
    private int mGrayColor;

    private RectF mBgRect;

    private LinearGradient mLinearGradient = null;

    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    private Paint mPaintBg;
    private Paint mPaint;

    /**
     * Fraction of the height shown as green, counted from the bottom; values above 1 show the
     * whole bar green.
     */
    private float mProgress = 0.20f;

    public LearnScoreProgressBar(Context context) {
        super(context);
        init();
    }

    public LearnScoreProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Resources resources = getResources();
        mGrayColor = Color.parseColor("#fff3f3f3");
        mGreenColor = resources.getColor(R.color.green);
        mWhiteColor = resources.getColor(R.color.white);
        mPaintBg = new Paint();
        mPaintBg.setStyle(Paint.Style.STROKE);
        mPaintBg.setStrokeCap(Paint.Cap.ROUND);
        mPaintBg.setColor(mGrayColor);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mWhiteColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBgRect == null) {
            mBgRect = new RectF(0, 0, getWidth(), getHeight());
        }
        // The stroke is half the view width, so the center line fills the middle half.
        mPaintBg.setStrokeWidth(getWidth() / 2);
        if (mProgress > 1f) {
            // The shader must be cleared here, since a shader left from an earlier gradient pass
            // would override the plain color.
            mPaintBg.setShader(null);
            mPaintBg.setColor(mGreenColor);
        } else if (mProgress == 0) {
            mPaintBg.setShader(null);
            mPaintBg.setColor(mGrayColor);
        } else {
            // The gradient runs over a short span ending at height * (1 - progress), and CLAMP
            // keeps gray above it and green below. Example: height 180 and progress 0.25 give
            // green below y = 135.
            float greenProgress = 1f - mProgress;
            mLinearGradient = new LinearGradient(getWidth() / 2, getHeight() * greenProgress - 2 * Constant.SCALE_Y, getWidth() / 2, getHeight() * greenProgress, new int[]{mGrayColor, mGreenColor}, null, Shader.TileMode.CLAMP);
            canvas.setDrawFilter(mPaintFlagsDrawFilter);
            mPaintBg.setShader(mLinearGradient);
        }
        canvas.drawLine(getWidth() / 2, 10 * Constant.SCALE_Y, getWidth() / 2, getHeight() - 10 * Constant.SCALE_Y, mPaintBg);
        // Splits the height into eighteen equal slices and paints the even ones (0, 2, ..., 16)
        // white, leaving nine visible pieces of the line; the bounds use integer division.
        for (int i = 0; i < 18; i++) {
            if (i % 2 == 0) {
                canvas.drawRect(0, getHeight() * i / 18, getWidth(), getHeight() * (i + 1) / 18, mPaint);
            }
        }
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }
}
