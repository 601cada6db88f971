// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * A chart with a category axis (x) and a value axis (y): maps values to the content area and
 * draws the category labels and the zero line.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected final XAxis mXAxis = new XAxis();
    protected boolean mDrawGridBackground = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoom = false;

    /** Value and category range of the data, set by calcMinMax before drawing. */
    protected float mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Sets mXMin/mXMax/mYMin/mYMax from the data; the value range always holds zero. */
    protected abstract void calcMinMax();

    protected float xToPixel(float x, RectF c) {
        float range = mXMax - mXMin;
        if (range <= 0) return c.centerX();
        return c.left + (x - mXMin) / range * c.width();
    }

    protected float yToPixel(float y, RectF c) {
        float range = mYMax - mYMin;
        if (range <= 0) return c.bottom;
        return c.bottom - (y - mYMin) / range * c.height();
    }

    /** Room kept under the data for the category labels. */
    protected float labelHeight() {
        return mXAxis.isEnabled() ? mTextPaint.getTextSize() * 1.6f : 0;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        calcMinMax();
        RectF c = new RectF(content);
        boolean inside = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE
                || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        if (!inside) c.bottom -= labelHeight();
        c.top += mValuePaint.getTextSize() * 1.5f;

        if (mDrawGridBackground) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mRenderPaint);
        }
        drawValuesArea(canvas, c);

        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(1);
        mRenderPaint.setColor(Color.GRAY);
        float zero = yToPixel(0, c);
        canvas.drawLine(c.left, zero, c.right, zero, mRenderPaint);

        if (mXAxis.isEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(1f, mXAxis.getGranularity());
            float labelY = inside ? c.bottom - mTextPaint.descent() : c.bottom + mTextPaint.getTextSize() * 1.2f;
            for (float x = (float) Math.ceil(mXMin); x <= mXMax; x += step) {
                float px = xToPixel(x, c);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px, c.top, px, c.bottom, mRenderPaint);
                }
                canvas.drawText(mXAxis.getFormattedLabel(x), px, labelY, mTextPaint);
            }
        }
    }

    /** Draws the series inside the value area. */
    protected abstract void drawValuesArea(Canvas canvas, RectF c);
}
