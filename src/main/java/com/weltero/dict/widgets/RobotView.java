/*
 * Draws a robot picture near the bottom of a fixed-size strip, in a left, centre or right pose,
 * with an optional text bubble beside it. setData stores the text and pose, drops the cached text
 * layout and invalidates. onDraw then rebuilds the StaticLayout at a third of the view width,
 * draws the matching robot bitmap, and moves and tilts the canvas to paint the nine-patch bubble
 * with the text over it. Bitmaps are decoded once in init, and onDestroy recycles the robot
 * bitmaps.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.weltero.dict.R;
import com.weltero.dict.config.AppConfig;

public class RobotView extends View {
    // 在左边
    public static final int POS_LEFT = 1;
    // 在中间
    public static final int POS_CENTER = 2;
    // 在右边
    public static final int POS_RIGHT = 3;

    protected TextPaint mTextPaint;
    protected String mData;
    protected Paint mTextBgPaint;

    /**
     * Built lazily in onDraw, once the view width is known, and cleared by setData so that new
     * text gets a new layout.
     */
    private StaticLayout mTextLayout;

    /**
     * Slots are 0 normal, 1 left and 2 right, matching PIC_RES; every pose still centres on the
     * width and height of slot 0.
     */
    private Bitmap[] mRobots = new Bitmap[3];
    private static final int[] PIC_RES = {
            R.mipmap.main_robot_normal,
            R.mipmap.main_robot_left,
            R.mipmap.main_robot_right,
    };
    /**
     * Zero matches no case in onDraw, so nothing is drawn until setData passes one of the POS_
     * constants.
     */
    private int mPosition = 0;

    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    private NinePatch mNinePatch;
    private Path mPath;
    protected Paint mPaint;

    public RobotView(Context context) {
        super(context);
        init();
    }

    public RobotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Adds anti-aliasing and bitmap filtering to every paint drawn through the canvas, which
        // smooths the rotated bubble and text.
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.parseColor("#FF8B8B8B"));
        mTextPaint.setStrokeWidth(3 * AppConfig.density);
        mTextPaint.setTextSize(22 * AppConfig.density);

        mTextBgPaint = new Paint();
        mTextBgPaint.setColor(Color.parseColor("#FF8B8B8B"));
        mTextBgPaint.setStyle(Paint.Style.STROKE);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPath = new Path();

        int i = 0;
        for (int id : PIC_RES) {
            // A failed decode is printed and leaves that slot null; i still advances, so each
            // bitmap stays at its PIC_RES index.
            try {
                mRobots[i] = BitmapFactory.decodeResource(getResources(), id);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            i++;
        }

        Bitmap nine = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_robot_text);
        // The chunk read from the decoded bitmap tells NinePatch which regions stretch when the
        // bubble is drawn into a rect of any size.
        mNinePatch = new NinePatch(nine, nine.getNinePatchChunk(), null);
    }

    /**
     * Recycled bitmaps cannot be drawn, so the view should not draw again after this call.
     */
    public void onDestroy() {
        try {
            for (Bitmap bitmap : mRobots) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mPaintFlagsDrawFilter);

        // 初始化文本的布局
        if (!TextUtils.isEmpty(mData) && mTextLayout == null) {
            // Lines wrap at getWidth() / 3 pixels; a 1080-pixel-wide view wraps the text at 360.
            mTextLayout = new StaticLayout(mData, mTextPaint, getWidth() / 3, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        }

        switch (mPosition) {
            case POS_LEFT:
                // x is the centred left edge of the normal robot moved two left-pose widths
                // further left: a view width of 1080 with bitmap widths 200 and 150 gives 440 -
                // 300 = 140.
                canvas.drawBitmap(mRobots[1],
                        (getWidth() - mRobots[0].getWidth()) / 2 - mRobots[1].getWidth() * 2,
                        getHeight() - mRobots[0].getHeight() + 3 * AppConfig.density,
                        mPaint);
                if (!TextUtils.isEmpty(mData)) {
                    // The bubble origin sits four left-pose widths left of the centred position
                    // and 1.7 robot heights above the bottom; the bubble then tilts 15 degrees
                    // counter-clockwise.
                    canvas.translate((getWidth() - mRobots[0].getWidth()) / 2 - mRobots[1].getWidth() * 4.0f, getHeight() - mRobots[0].getHeight() * 1.7f);
                    canvas.rotate(-15);
                    // Pads the bubble around the text, which is drawn at the origin: 10dp on each
                    // side, 5dp above and 15dp below.
                    RectF rectF = new RectF(-10 * AppConfig.density, -5 * AppConfig.density,
                            mTextLayout.getWidth() + 10 * AppConfig.density,
                            mTextLayout.getHeight() + 15 * AppConfig.density);
                    mNinePatch.draw(canvas, rectF);
                    mTextLayout.draw(canvas);
                    // The rotation is undone before the translation, in reverse order, so the
                    // canvas matrix returns to where it started.
                    canvas.rotate(15);
                    canvas.translate(-((getWidth() - mRobots[0].getWidth()) / 2 - mRobots[1].getWidth() * 4.0f), -(getHeight() - mRobots[0].getHeight() * 1.7f));
                }
                break;
            case POS_CENTER:
                canvas.drawBitmap(mRobots[0],
                        (getWidth() - mRobots[0].getWidth()) / 2,
                        getHeight() - mRobots[0].getHeight() * 2 - 3 * AppConfig.density,
                        mPaint);
                if (!TextUtils.isEmpty(mData)) {
                    mPath.reset();
                    // Centres the text block horizontally and raises it 3.5 robot heights above
                    // the bottom.
                    canvas.translate(getWidth() / 2 - mTextLayout.getWidth() / 2, getHeight() - mRobots[0].getHeight() * 3.5f);
                    RectF rectF = new RectF(-10 * AppConfig.density, -5 * AppConfig.density,
                            mTextLayout.getWidth() + 10 * AppConfig.density,
                            mTextLayout.getHeight() + 15 * AppConfig.density);
                    mNinePatch.draw(canvas, rectF);
                    mTextLayout.draw(canvas);
                    canvas.translate(-(getWidth() / 2 - mTextLayout.getWidth() / 2), -(getHeight() - mRobots[0].getHeight() * 3.5f));
                }
                break;
            case POS_RIGHT:
                canvas.drawBitmap(mRobots[2],
                        (getWidth() - mRobots[0].getWidth()) / 2 + mRobots[2].getWidth() * 2 + 3 * AppConfig.density,
                        getHeight() - mRobots[0].getHeight(),
                        mPaint);
                if (!TextUtils.isEmpty(mData)) {
                    // The origin is one mRobots[1] width right of the centred position and three
                    // robot heights above the bottom; the bubble then tilts 15 degrees clockwise.
                    canvas.translate((getWidth() - mRobots[0].getWidth()) / 2 + mRobots[1].getWidth(), getHeight() - mRobots[0].getHeight() * 3.0f);
                    canvas.rotate(15);
                    RectF rectF = new RectF(-10 * AppConfig.density, -5 * AppConfig.density,
                            mTextLayout.getWidth() + 10 * AppConfig.density,
                            mTextLayout.getHeight() + 15 * AppConfig.density);
                    mNinePatch.draw(canvas, rectF);
                    mTextLayout.draw(canvas);
                    canvas.rotate(-15);
                    canvas.translate(-((getWidth() - mRobots[0].getWidth()) / 2 + mRobots[1].getWidth()), -(getHeight() - mRobots[0].getHeight() * 3.0f));
                }
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always the screen width by a fifth of
        // the screen height, for example 1080 by 384 on a 1920-pixel-tall screen.
        setMeasuredDimension(AppConfig.screenWidth, AppConfig.screenHeight / 5);
    }

    public void setData(String data, int pos) {
        // Dropping the layout makes the next onDraw wrap the new text; invalidate schedules that
        // draw.
        mTextLayout = null;
        mPosition = pos;
        mData = data;
        invalidate();
    }
}
