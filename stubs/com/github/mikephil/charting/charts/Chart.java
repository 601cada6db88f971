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
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

/**
 * Base of the charts: holds the data, the legend and the description, and draws them; each kind
 * of chart draws its data into the content area that is left.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected final Legend mLegend = new Legend();
    protected String mDescription = "";
    protected String mNoDataText = "No chart data available.";
    protected boolean mTouchEnabled = true;
    protected float mOffsetLeft = -1, mOffsetTop = -1, mOffsetRight = -1, mOffsetBottom = -1;

    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(12 * mDensity);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    /** The text shown while the chart has no data. */
    public void setNoDataTextDescription(String text) {
        mNoDataText = text == null ? "" : text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Fixed margins (px) around the drawing area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
    }

    /** The chart is drawn whole at once; the duration is not used. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** The chart is drawn whole at once; the duration is not used. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Whether there is anything to draw. */
    protected abstract boolean hasEntries();

    /** Label and colour of each legend item. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** Draws the data inside the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    protected void prepareValuePaint() {
        mValuePaint.setTextSize(mData.getValueTextSize() * mDensity);
        mValuePaint.setColor(mData.getValueTextColor());
        if (mData.getValueTypeface() != null) {
            mValuePaint.setTypeface(mData.getValueTypeface());
        }
    }

    protected String formatValue(float value) {
        if (mData.getValueFormatter() != null) {
            return mData.getValueFormatter().getFormattedValue(value);
        }
        return new java.text.DecimalFormat("#,##0.00").format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mData == null || !hasEntries()) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        prepareValuePaint();

        float pad = 10 * mDensity;
        RectF content = new RectF(
                mOffsetLeft >= 0 ? mOffsetLeft : pad,
                mOffsetTop >= 0 ? mOffsetTop : pad,
                getWidth() - (mOffsetRight >= 0 ? mOffsetRight : pad),
                getHeight() - (mOffsetBottom >= 0 ? mOffsetBottom : pad));

        if (mLegend.isEnabled()) {
            java.util.ArrayList<String> labels = new java.util.ArrayList<String>();
            java.util.ArrayList<Integer> colors = new java.util.ArrayList<Integer>();
            collectLegend(labels, colors);
            float lineHeight = mTextPaint.getTextSize() * 1.5f;
            boolean above = mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_LEFT
                    || mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_RIGHT;
            boolean right = mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_RIGHT
                    || mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_RIGHT;
            float y = above ? content.top + lineHeight : content.bottom - lineHeight * (labels.size() - 1) - mTextPaint.descent();
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float box = mTextPaint.getTextSize() * 0.8f;
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i) == null ? "" : labels.get(i);
                float w = box * 1.5f + mTextPaint.measureText(label);
                float x = right ? content.right - w : content.left;
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(colors.get(i));
                canvas.drawRect(x, y - box, x + box, y, mRenderPaint);
                canvas.drawText(label, x + box * 1.5f, y, mTextPaint);
                y += lineHeight;
            }
            if (above) {
                content.top += lineHeight * labels.size() + pad / 2;
            } else {
                content.bottom -= lineHeight * labels.size() + pad / 2;
            }
        }

        if (mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - pad, getHeight() - pad, mTextPaint);
        }

        if (content.width() > 0 && content.height() > 0) {
            drawData(canvas, content);
        }
    }
}
