// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Writes an axis position (here the category index) as its label. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
    int getDecimalDigits();
}
