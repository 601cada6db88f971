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

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * A bar chart lying on its side: the categories run from the bottom (x = 0) to the top, and each
 * bar grows to the right from zero to its value.
 */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float catToPixel(float x, RectF c) {
        float range = mXMax - mXMin;
        if (range <= 0) return c.centerY();
        return c.bottom - (x - mXMin) / range * c.height();
    }

    private float valToPixel(float y, RectF c) {
        float range = mYMax - mYMin;
        if (range <= 0) return c.left;
        return c.left + (y - mYMin) / range * c.width();
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        calcMinMax();
        RectF c = new RectF(content);
        // room on the right for the value texts
        c.right -= mValuePaint.getTextSize() * 4;

        mRenderPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = catToPixel(e.getX() + BAR_WIDTH / 2f, c);
                float bottom = catToPixel(e.getX() - BAR_WIDTH / 2f, c);
                float left = valToPixel(Math.min(0, e.getY()), c);
                float right = valToPixel(Math.max(0, e.getY()), c);
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(left, top, right, bottom, mRenderPaint);
                float cy = (top + bottom) / 2f + mValuePaint.getTextSize() / 3f;
                if (mXAxis.isEnabled()) {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(mXAxis.getFormattedLabel(e.getX()), c.left + 2 * mDensity, cy, mTextPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mValuePaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(formatValue(e.getY()), right + 2 * mDensity, cy, mValuePaint);
                    mValuePaint.setTextAlign(Paint.Align.CENTER);
                }
            }
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(Color.GRAY);
        float zero = valToPixel(0, c);
        canvas.drawLine(zero, c.top, zero, c.bottom, mRenderPaint);
    }
}
