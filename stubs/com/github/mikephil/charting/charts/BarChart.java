// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** One vertical bar per entry, from zero to its value, with the value written over it. */
public class BarChart extends BarLineChartBase<BarData> {

    /** Bar width in x units (the categories are 1 apart). */
    protected static final float BAR_WIDTH = 0.85f;
    protected boolean mFitBars = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range by half a bar on each side, so the outer bars are shown whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        invalidate();
    }

    @Override
    protected boolean hasEntries() {
        for (BarDataSet set : mData.getDataSets())
            if (set.getEntryCount() > 0) return true;
        return false;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (BarDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    @Override
    protected void calcMinMax() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = 0;
        mYMax = 0;
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        // without fitting, the outer bars are cut at their middle
        float half = mFitBars ? BAR_WIDTH / 2f : 0f;
        mXMin -= half;
        mXMax += half;
    }

    @Override
    protected void drawValuesArea(Canvas canvas, RectF c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = xToPixel(e.getX() - BAR_WIDTH / 2f, c);
                float right = xToPixel(e.getX() + BAR_WIDTH / 2f, c);
                float top = yToPixel(Math.max(0, e.getY()), c);
                float bottom = yToPixel(Math.min(0, e.getY()), c);
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(left, top, right, bottom, mRenderPaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(formatValue(e.getY()), (left + right) / 2f, top - 2 * mDensity, mValuePaint);
                }
            }
        }
    }
}
