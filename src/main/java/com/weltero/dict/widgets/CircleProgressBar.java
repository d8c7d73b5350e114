/*
 * Draws a ring-shaped countdown: an outer outline, a track ring, an inner outline, and an arc over
 * the track whose sweep follows mProgress out of 100. start posts mProgressChangeTask. Each run of
 * the task adds 1 to mProgress, tells the listener, redraws and reposts itself after TIME_MILLS /
 * 100 ms, until the value passes 100. setProgress and the task both write mProgress, and stop
 * removes the pending task, so start and reStart call stop first to keep a single run going.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltero.dict.R;
import com.weltero.dict.config.AppConfig;

/**
 * 环形倒计时进度条
 */
public class CircleProgressBar extends View {

    /**
     * A full run is 100 steps; each step waits 5000 / 100 = 50 ms.
     */
    private static final long TIME_MILLS = 5 * 1000L;
    // 画笔
    private Paint mPaint;
    // 最外层大圆
    private float mOutLineWidth;
    private int mOutLineColor;
    // 中间一圆环的宽度
    private float mProgressWidth;
    // 中间一圈的颜色
    private int mProgressColor;
    // 进度环的底色
    private int mInCircleColor;

    private OnCountdownProgressListener mCountdownProgressListener;
    private int mProgress = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);

        init();
    }

    public CircleProgressBar(Context context) {
        super(context);

        init();
    }

    private void init() {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // The widths are 2 and 8 scaled by AppConfig.density; the setters below replace them.
        mOutLineWidth = 2 * AppConfig.density;
        mProgressWidth = 8 * AppConfig.density;
        mProgressColor = Color.parseColor("#FFFA7900");
        mOutLineColor = getResources().getColor(R.color.colorPrimary);
        mInCircleColor = Color.parseColor("#FFE8EFF5");
    }

    private int validateProgress(int progress) {
        // Values above 100 wrap to 0; negative values pass through unchanged.
        if (progress > 100) {
            return 0;
        }
        return progress;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Reused on every draw instead of being allocated in onDraw.
     */
    final Rect mBounds = new Rect();

    /**
     * 按当前进度绘制图形
     */
    @Override
    protected void onDraw(Canvas canvas) {

        this.getDrawingRect(mBounds);
        // The ring fits the shorter side, so a non-square view draws a centred circle.
        float width = mBounds.height() > mBounds.width() ? mBounds.width() : mBounds.height();
        int radius = (int) (width/2);

        // Draw 进度环底色
        mPaint.setColor(mInCircleColor);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(mProgressWidth);

        // The track sits just inside the outer outline. With density 2 (outline 4 px, track 16 px)
        // in a 100 px view the radius is 50: the outer outline at 48 covers 46–50, the track at 38
        // covers 30–46, and the inner outline at 28 covers 26–30.
        canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), radius - mOutLineWidth - mProgressWidth / 2, mPaint);

        // Draw Out LineProgress
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(mOutLineWidth);
        mPaint.setColor(mOutLineColor);
        canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), radius - mOutLineWidth / 2, mPaint);
        canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), radius - mOutLineWidth - mProgressWidth - mOutLineWidth / 2, mPaint);

        // Draw Progress
        mPaint.setColor(mProgressColor);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(mProgressWidth);
        // Square of the track's radius around the centre, so the arc lies over the track.
        float progressPadding = mProgressWidth / 2 + mOutLineWidth;
        mArcRect.set(mBounds.centerX() - radius + progressPadding, mBounds.centerY() - radius + progressPadding, mBounds.centerX() + radius - progressPadding, mBounds.centerY() + radius - progressPadding);
        // Starts at -90 degrees, the top, and sweeps clockwise; the arithmetic is integer, so 50
        // gives 180 degrees and 33 gives 118.
        canvas.drawArc(mArcRect, -90, mProgress * 360 / 100, false, mPaint);
    }

    /**
     * 恢复进度，重新运行
     */
    public void reStart() {
        stop();
        reset();
        // The run begins from 0, so the first callback reports 1.
        post(mProgressChangeTask);
    }

    private RectF mArcRect = new RectF();

    /**
     * 重设
     */
    public void reset() {
        setProgress(0);
    }

    /**
     * 进度监听
     */
    public void setCountdownProgressListener(OnCountdownProgressListener countdownProgressListener) {
        this.mCountdownProgressListener = countdownProgressListener;
    }

    public void setInCircleColor(int color) {
        mInCircleColor = color;
        invalidate();
    }

    public void setOutLineColor(int color) {
        mOutLineColor = color;
        invalidate();
    }

    public void setOutLineWidth(int progressStrokeWidth) {
        mOutLineWidth = progressStrokeWidth;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = validateProgress(progress);
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressWidth(float lineWidth) {
        mProgressWidth = lineWidth;
        invalidate();
    }

    /**
     * 开始进度
     */
    public void start() {
        // Continues from the current progress, unlike reStart.
        stop();
        post(mProgressChangeTask);
    }

    /**
     * 停止
     */
    public void stop() {
        removeCallbacks(mProgressChangeTask);
    }

    private Runnable mProgressChangeTask = new Runnable() {

        @Override
        public void run() {
            // Drops any other pending copy of this task before it posts the next one.
            removeCallbacks(this);
            mProgress++;
            // The step that lifts mProgress to 101 ends the loop with no callback and no redraw.
            if (mProgress >= 0 && mProgress <= 100) {
                if (mCountdownProgressListener != null) {
                    mCountdownProgressListener.onProgress(mProgress);
                }
                invalidate();
                postDelayed(this, TIME_MILLS / 100);
            }
        }
    };

    /**
     * 进度回调接口
     */
    public interface OnCountdownProgressListener {
        /**
         * 进度
         * @param progress 当前进度（0-100）
         */
        public void onProgress(int progress);
    }

}
