/*
 * Implements a Glide transformation that crops the centre square of a bitmap and paints it into a
 * circle, optionally ringed by a stroked border. The border constructor sets the width and the
 * paint that circleCrop reads. The plain constructor leaves the width at 0 and the paint null, so
 * the crop uses the full shorter side and no border is drawn.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideCircleTransform extends BitmapTransformation {

    private float mBorderWidth;
    private Paint mBorderPaint;

    public GlideCircleTransform(Context context) {
        super(context);
    }


    public GlideCircleTransform(Context context, int width, int color) {
        super(context);
        // Scaled by the system display density; width 2 at density 2 gives a 4 px stroke.
        mBorderWidth = width * Resources.getSystem().getDisplayMetrics().density;
        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(color);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                               int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Shrinks the square by half the border: a 200×300 source with a 4 px border gives size
        // 198, taken from x 1, y 51.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - mBorderWidth / 2);
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

        // Reuses a pooled bitmap of that size when one is free, otherwise allocates a new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        // The clamped shader maps the square onto a circle that fills the bitmap.
        canvas.drawCircle(r, r, r, paint);

        // Inset by half the stroke so the border stays inside the bitmap.
        if (mBorderPaint != null)
            canvas.drawCircle(r, r, r - mBorderWidth / 2, mBorderPaint);

        return result;
    }

    @Override
    public String getId() {
        // The id is the class name, so it is the same for every instance, whatever its border.
        return getClass().getName();
    }
}
