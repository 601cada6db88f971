// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.formatter;

/** Writes a data value as the text shown on the chart. */
public interface IValueFormatter {
    String getFormattedValue(float value);
}
