// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The line series of a line chart. */
public class LineData extends ChartData<ILineDataSet> {

    public LineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }

    public LineData(ILineDataSet... dataSets) {
        super(dataSets);
    }
}
