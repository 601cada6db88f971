// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.data;

/** The bar series of a bar chart. */
public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }
}
