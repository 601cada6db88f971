// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: its labels (through a formatter), their spacing and its grid lines. */
public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mFormatter;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;
    protected boolean mDrawGridLines = true;

    public void setValueFormatter(IAxisValueFormatter f) {
        mFormatter = f;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mFormatter;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** The label for an axis position: the formatter's, or the number itself. */
    public String getFormattedLabel(float value) {
        if (mFormatter != null) {
            return mFormatter.getFormattedValue(value, this);
        }
        return String.valueOf(value);
    }
}
