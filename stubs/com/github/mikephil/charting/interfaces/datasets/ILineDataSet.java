// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What a line chart reads from a line series. */
public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    String getLabel();
    int getColor();
    boolean isDrawValuesEnabled();
    float getLineWidth();
    float getCircleRadius();
    float getCircleHoleRadius();
    int getCircleColor();
    int getCircleHoleColor();
    boolean isDrawCirclesEnabled();
    boolean isDrawCircleHoleEnabled();
}
