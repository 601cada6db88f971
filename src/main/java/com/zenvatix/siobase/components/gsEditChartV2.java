/*
 * Draws the rows of a data cursor as one of five charts inside the control's inner layout: a line,
 * a two-series line, a vertical bar, a horizontal bar or a pie chart. DoNow copies the series
 * titles and field names from the editor, clears the layout and calls the Generate method for the
 * chosen chart type. Each Generate method builds entries from the cursor through a data builder,
 * then styles the new view through a matching Setup method. The data builders and the axis label
 * formatters share the labels1 list, so each entry's x position is also its label index. Cursor
 * refresh events redraw the chart only while the control is unfrozen, and the initial frozen state
 * can come from the editor in CreateVisualComponent.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.psCommon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart control built on gsEditBaseControl; it keeps the chart settings copied from the editor
 * and the label lists the axis formatters read.
 */
public class gsEditChartV2 extends gsEditBaseControl {

    /**
     * Most recent chart of each kind; every Generate call replaces the matching field with a new
     * view.
     */
    protected LineChart LCH;
    protected BarChart BCH;
    protected HorizontalBarChart HBCH;
    protected PieChart PCH;

    /**
     * Category labels by row position, rebuilt by every data builder; the formatters read this
     * field on each call rather than a copy, so a later rebuild changes what an already configured
     * axis shows.
     */
    ArrayList<String> labels1 = new ArrayList<String>();
    /**
     * Second-series labels, filled only by the two-series line builder and only while a second
     * value field is set.
     */
    ArrayList<String> labels2 = new ArrayList<String>();

    /**
     * Chart settings copied from the editor at the start of DoNow; without an editor they keep
     * whatever an earlier call loaded, or null.
     */
    private String seriesTitle;
    private String categoryField;
    private String valueField;
    private String series2Title;
    private String category2Field;
    private String value2Field;

    /**
     * Animation length in milliseconds, passed to animateX and animateY.
     */
    int ANIMATION = 1500;
    /**
     * Starts frozen, so cursor refreshes don't rebuild the chart until Unfreeze runs or the
     * editor's initial setting clears the flag.
     */
    private boolean freezed = true;

    public gsEditChartV2(Context context) {
        super(context);

        // Alpha 0 makes the control transparent; each Generate method also gives its chart a
        // transparent background.
        setBackgroundColor(0x00000000);
    }

    @Override
    public void SetValue(Object Valor) {

    }

    @Override
    public Object GetValue() {
        return null;
    }

    /**
     * Builds one line series from the cursor with one entry per row, where x is the row's position
     * counted from zero, and refills labels1 in the same order so that label index equals x; only
     * valueField is plotted.
     */
    private LineData GenerateLineDataOneAxis() {

        int xx = 0;

        // Rewinds the shared cursor so the build starts at the first row wherever earlier code
        // left it; the loop leaves it past the last row.
        getDataCursor().moveToFirst();

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        labels1 = new ArrayList<String>();

        while (!getDataCursor().getCursor().isAfterLast()) {

            String siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(valueField));
            Float Value = getDataCursor().getFloat(valueField);
            String AxisLabel = getDataCursor().getString(categoryField);

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(value2Field));
                Float Value2 = getDataCursor().getFloat(value2Field);
                AxisLabel = getDataCursor().getString(categoryField);
            }

            // Example: three rows give entries at x 0, 1 and 2, and labels1 ends up with three
            // labels.
            yVals.add(new Entry(xx, Value));
            labels1.add(AxisLabel);

            xx++;
            getDataCursor().moveToNext();
        }

        LineDataSet set1 = new LineDataSet(yVals, seriesTitle);
        // Blue line with white-holed circles on the left Y axis; a lighter blue marks highlighted
        // values.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setLineWidth(2.25f);
        set1.setCircleRadius(7f);
        set1.setCircleHoleRadius(5f);
        set1.setColor(0xFF2196F3);
        set1.setCircleColor(0xFF2196F3);
        set1.setCircleColorHole(0xFFFFFFFF);
        set1.setHighLightColor(0xFF90CAF9);
        set1.setDrawValues(true);
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(true);

        LineData data = new LineData(set1);
        return data;
    }

    /**
     * Sets up interaction, legend and X axis for a single-series line chart and starts its
     * animation; the color argument becomes the chart background.
     */
    private void SetupLineChartOneAxis(LineChart chart, LineData data, int color) {

        chart.setDescription("");
        chart.setNoDataTextDescription(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setDrawGridBackground(false);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        chart.setPinchZoom(false);

        chart.setBackgroundColor(color);

        // Fixed offsets of 30 px on the left and right and none on the top and bottom replace the
        // library's automatic offset calculation.
        chart.setViewPortOffsets(30f, 0, 30f, 0);

        // Data is attached only when the first series has entries, so an empty cursor leaves the
        // chart in its no-data state with the localized description.
        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);

        l.setEnabled(true);

        chart.getXAxis().setEnabled(true);

        // Turns an axis position back into the category label of the row at that index.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Positions outside the label range give an empty label; for example, with three
                // labels the value 2.0 gives labels1[2] while 3.0 gives an empty label.
                return value >= 0 && labels1.size() > value ? labels1.get((int) value) : "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        };

        XAxis xAxis = chart.getXAxis();
        // Granularity 1 keeps axis labels on whole positions, so each label lines up with one
        // entry.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);

        chart.animateX(ANIMATION);
    }

    /**
     * Creates a fresh line chart that fills its parent, fills and styles it, and stores it in LCH
     * before returning it for DoNow to add.
     */
    protected LineChart GenerateChartLineOneAxis() {
        LCH = new LineChart(theContext);

        LCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        LineData data = GenerateLineDataOneAxis();
        data.setValueTypeface(psCommon.tf_Normal);

        SetupLineChartOneAxis(LCH, data, 0x00000000);

        return LCH;
    }

    /**
     * Builds two line series over the same x positions: the first from valueField and the second
     * from value2Field, with category labels in labels1 for the axis.
     */
    private LineData GenerateLineDataTwoAxis() {

        int xx = 0;

        getDataCursor().moveToFirst();

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        labels1 = new ArrayList<String>();
        labels2 = new ArrayList<String>();

        while (!getDataCursor().getCursor().isAfterLast()) {

            String siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(valueField));
            Float Value = getDataCursor().getFloat(valueField);
            String AxisLabel = getDataCursor().getString(categoryField);

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(value2Field));
                Float Value2 = getDataCursor().getFloat(value2Field);
                AxisLabel = getDataCursor().getString(categoryField);
                // The second series gets an entry at the same x only while value2Field is set;
                // otherwise set2 stays empty and only set1 shows points.
                yVals2.add(new Entry(xx, Value2));
                labels2.add(AxisLabel);
            }

            yVals1.add(new Entry(xx, Value));
            labels1.add(AxisLabel);

            xx++;
            getDataCursor().moveToNext();
        }

        LineDataSet set1 = new LineDataSet(yVals1, seriesTitle);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setLineWidth(2.25f);
        set1.setCircleRadius(7f);
        set1.setCircleHoleRadius(5f);
        set1.setColor(0xFF2196F3);
        set1.setCircleColor(0xFF2196F3);
        set1.setCircleColorHole(0xFFFFFFFF);
        set1.setHighLightColor(0xFF90CAF9);
        set1.setDrawValues(true);
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(true);

        LineDataSet set2 = new LineDataSet(yVals2, series2Title);
        // Both series depend on the left Y axis, so they share one scale; red sets the second
        // series apart from the blue first one.
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setLineWidth(2.25f);
        set2.setCircleRadius(7f);
        set2.setCircleHoleRadius(5f);
        set2.setColor(0xFFF44336);
        set2.setCircleColor(0xFFF44336);
        set2.setCircleColorHole(0xFFFFFFFF);
        set2.setHighLightColor(0xFFEF9A9A);
        set2.setDrawValues(true);
        set2.setDrawCircles(true);
        set2.setDrawCircleHole(true);

        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);

        LineData data = new LineData(dataSets);
        return data;
    }

    /**
     * Applies the same settings as the single-series setup; the emptiness check looks only at the
     * first series, and the X labels come from labels1.
     */
    private void SetupLineChartTwoAxis(LineChart chart, LineData data, int color) {

        chart.setDescription("");
        chart.setNoDataTextDescription(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setDrawGridBackground(false);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        chart.setPinchZoom(false);

        chart.setBackgroundColor(color);

        chart.setViewPortOffsets(30f, 0, 30f, 0);

        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);

        l.setEnabled(true);

        chart.getXAxis().setEnabled(true);

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return value >= 0 && labels1.size() > value ? labels1.get((int) value) : "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);

        chart.animateX(ANIMATION);
    }

    /**
     * Creates a fresh line chart for the two-series data, stores it in LCH and returns it for
     * DoNow to add.
     */
    protected LineChart GenerateChartLineTwoAxis() {
        LCH = new LineChart(theContext);

        LCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        LineData data = GenerateLineDataTwoAxis();
        data.setValueTypeface(psCommon.tf_Normal);

        SetupLineChartTwoAxis(LCH, data, 0x00000000);

        return LCH;
    }

    /**
     * Builds one bar per row from valueField at x equal to the row position, then colors each bar
     * along a two-color scale by where its value falls between the smallest and largest value.
     */
    private BarData GenerateBarDataOneAxis() {

        int xx = 0;

        getDataCursor().moveToFirst();

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        ArrayList<Integer> colors = new ArrayList<Integer>();
        labels1 = new ArrayList<String>();

        // The range starts at zero, so the color scale always includes zero: values 5 and 10 give
        // min 0 and max 10, while -4 and 6 give min -4 and max 6.
        Float minvalue = 0f;
        Float maxvalue = 0f;

        while (!getDataCursor().getCursor().isAfterLast()) {

            String siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(valueField));
            Float Value = getDataCursor().getFloat(valueField);
            String AxisLabel = getDataCursor().getString(categoryField);

            if (Value < minvalue) minvalue = Value;
            if (Value > maxvalue) maxvalue = Value;

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(value2Field));
                Float Value2 = getDataCursor().getFloat(value2Field);
                AxisLabel = getDataCursor().getString(categoryField);
            }

            yVals.add(new BarEntry(xx, Value));
            labels1.add(AxisLabel);

            xx++;
            getDataCursor().moveToNext();
        }

        BarDataSet set1 = new BarDataSet(yVals, seriesTitle);

        // Colors are computed after the loop because each one needs the final minimum and maximum;
        // the list holds one color per bar, in entry order.
        for (BarEntry be : yVals) {
            colors.add((Integer) getColorPondered(0xFF90CAF9, 0xFF1565C0, minvalue, maxvalue, be.getY()));
        }
        set1.setColors(colors);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setHighLightColor(0xFF90CAF9);
        set1.setDrawValues(true);

        BarData data = new BarData(set1);

        return data;
    }

    /**
     * Sets up a vertical bar chart with the legend hidden and row labels on the X axis, then
     * animates the bars along Y.
     */
    private void SetupBarChartOneAxis(BarChart chart, BarData data, int color) {

        chart.setDescription("");
        chart.setNoDataTextDescription(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setDrawGridBackground(false);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately

        chart.setPinchZoom(false);

        chart.setBackgroundColor(color);

        chart.setViewPortOffsets(30f, 0, 30f, 0);

        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        // Pads the X range by half a bar width on each side so the edge bars are not cut off.
        chart.setFitBars(true);

        Legend l = chart.getLegend();

        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        // The legend is disabled; the position set just above only takes effect if it is enabled
        // again later.
        l.setEnabled(false);

        chart.getXAxis().setEnabled(true);

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the axis position to an int and uses it as the labels1 index, the same
                // index as the bar's x.
                return labels1.get((int) value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);

        chart.animateY(ANIMATION);
    }

    /**
     * Creates a fresh vertical bar chart, stores it in BCH and returns it for DoNow to add.
     */
    protected BarChart GenerateChartBarOneAxis() {
        BCH = new BarChart(theContext);

        BCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        BarData data = GenerateBarDataOneAxis();
        data.setValueTypeface(psCommon.tf_Normal);

        SetupBarChartOneAxis(BCH, data, 0x00000000);

        return BCH;
    }

    /**
     * Builds the same value-colored bars as the vertical builder, but walks the cursor from the
     * last row back to the first, so x 0 holds the last row.
     */
    private BarData GenerateBarInvertedDataOneAxis() {

        int xx = 0;

        // Starts at the last row; the loop ends once moveToPrevious passes the first row.
        getDataCursor().moveToLast();

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        ArrayList<Integer> colors = new ArrayList<Integer>();
        labels1 = new ArrayList<String>();

        Float minvalue = 0f;
        Float maxvalue = 0f;

        while (!getDataCursor().getCursor().isBeforeFirst()) {

            String siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(valueField));
            Float Value = getDataCursor().getFloat(valueField);
            String AxisLabel = getDataCursor().getString(categoryField);

            if (Value < minvalue) minvalue = Value;
            if (Value > maxvalue) maxvalue = Value;

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(value2Field));
                Float Value2 = getDataCursor().getFloat(value2Field);
                AxisLabel = getDataCursor().getString(categoryField);
            }

            // Example: rows A, B and C give entries C at x 0, B at x 1 and A at x 2, with labels1
            // in that reversed order.
            yVals.add(new BarEntry(xx, Value));
            labels1.add(AxisLabel);

            xx++;
            getDataCursor().moveToPrevious();
        }

        // The series gets an empty title; the setup keeps the legend hidden, so the title is never
        // shown.
        BarDataSet set1 = new BarDataSet(yVals, "");

        for (BarEntry be : yVals) {
            colors.add((Integer) getColorPondered(0xFF90CAF9, 0xFF1565C0, minvalue, maxvalue, be.getY()));
        }
        set1.setColors(colors);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setHighLightColor(0xFF90CAF9);
        set1.setDrawValues(true);

        BarData data = new BarData(set1);

        return data;
    }

    /**
     * Sets up the horizontal bar chart: legend hidden, row labels on the category axis through
     * labels1, and values animated along Y.
     */
    private void SetupBarInvertedChartOneAxis(HorizontalBarChart chart, BarData data, int color) {

        chart.setDescription("");
        chart.setNoDataTextDescription(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setDrawGridBackground(false);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately

        chart.setPinchZoom(false);

        chart.setBackgroundColor(color);

        chart.setViewPortOffsets(30f, 0, 30f, 0);

        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        chart.setFitBars(true);

        Legend l = chart.getLegend();

        l.setEnabled(false);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);

        // The X axis is switched off here and switched on again below, so its final state is
        // enabled.
        chart.getXAxis().setEnabled(false);

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Gives an empty label when labels1 is null or the position is at or past the
                // label count; for example, with four labels the value 4.0 gives an empty label.
                return labels1 != null && labels1.size() > value ? labels1.get((int) value) : "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        // Turns on granularity enforcement so zooming never places labels between whole positions.
        xAxis.setGranularityEnabled(true);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);

        chart.animateY(ANIMATION);
    }

    /**
     * Creates a fresh horizontal bar chart, stores it in HBCH and returns it for DoNow to add.
     */
    protected HorizontalBarChart GenerateChartBarInvertedOneAxis() {
        HBCH = new HorizontalBarChart(theContext);

        HBCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        BarData data = GenerateBarInvertedDataOneAxis();
        data.setValueTypeface(psCommon.tf_Normal);

        SetupBarInvertedChartOneAxis(HBCH, data, 0x00000000);

        return HBCH;
    }

    /**
     * Builds one pie slice per row from valueField, tagged with its category label, and gives the
     * slices a long cycling color palette.
     */
    private PieData GeneratePieDataOneAxis() {

        int xx = 0;

        getDataCursor().moveToFirst();

        ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();

        ArrayList<Integer> colors = new ArrayList<Integer>();
        labels1 = new ArrayList<String>();

        while (!getDataCursor().getCursor().isAfterLast()) {

            String siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(valueField));
            Float Value = getDataCursor().getFloat(valueField);
            String AxisLabel = getDataCursor().getString(categoryField);

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                siNum = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(getDataCursor().getFloat(value2Field));
                Float Value2 = getDataCursor().getFloat(value2Field);
                AxisLabel = getDataCursor().getString(categoryField);
            }

            // Slice values stay absolute; the chart turns them into shares of the total.
            yVals.add(new PieEntry(Value, AxisLabel));
            labels1.add(AxisLabel);

            xx++;
            getDataCursor().moveToNext();
        }

        PieDataSet set1 = new PieDataSet(yVals, "");

        // The palette starts with the material colors, then adds the colorful, joyful and material
        // sets in turn; slices past its end wrap around to the start.
        set1.setColors(ColorTemplate.MATERIAL_COLORS);

        for (int c : ColorTemplate.COLORFUL_COLORS) set1.addColor(c);

        for (int c : ColorTemplate.JOYFUL_COLORS) set1.addColor(c);

        for (int c : ColorTemplate.MATERIAL_COLORS) set1.addColor(c);

        set1.setSliceSpace(3f);
        set1.setSelectionShift(5f);

        set1.setDrawValues(true);

        PieData data = new PieData(set1);

        // The percent formatter works together with setUsePercentValues in the setup, so each
        // value label shows the slice's share.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(0xFF424242);

        return data;
    }

    /**
     * Sets up a rotatable donut-style pie with percent values and the legend below on the right,
     * then animates it.
     */
    private void SetupPieChartOneAxis(PieChart chart, PieData data, int color) {

        chart.setDescription("");
        chart.setNoDataTextDescription(psCommon.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setTouchEnabled(true);

        chart.setBackgroundColor(color);

        // Example: slices of 30 and 10 are labeled 75 % and 25 %.
        chart.setUsePercentValues(true);

        chart.setDrawHoleEnabled(true);
        // The hole and the transparent ring around it are sized as percentages of the pie radius.
        chart.setHoleRadius(7f);
        chart.setTransparentCircleRadius(10f);

        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);

        // As in the other setups, an empty series leaves the chart in its no-data state.
        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        Legend l = chart.getLegend();

        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);

        l.setEnabled(true);

        chart.animateX(ANIMATION);
    }

    /**
     * Creates a fresh pie chart, stores it in PCH and returns it for DoNow to add.
     */
    protected PieChart GenerateChartPieOneAxis() {
        PCH = new PieChart(theContext);

        PCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        PieData data = GeneratePieDataOneAxis();
        data.setValueTypeface(psCommon.tf_Normal);

        SetupPieChartOneAxis(PCH, data, 0x00000000);

        return PCH;
    }

    /**
     * Blends two colors channel by channel by how far curvalue lies between minvalue and maxvalue;
     * the ends return the two colors unchanged, and alpha is always opaque.
     */
    private int getColorPondered(int mincolor, int maxcolor, Float minvalue, Float maxvalue, Float curvalue) {
        Float RECOR;
        Float REACT;
        int thisColor = mincolor;
        // Interpolates between both colors; REACT is the percentage of curvalue within [minvalue, maxvalue]
        if (curvalue == minvalue) {
            thisColor = mincolor;
        } else if (curvalue == maxvalue) {
            thisColor = maxcolor;
        } else {
            // Worked example: min 0, max 200 and current 50 give RECOR 0.5 and REACT 25, so a red
            // channel going from 100 to 20 becomes 100 + (-2000 / 100) = 80.
            RECOR = 100f / (maxvalue - minvalue);
            REACT = ((curvalue - minvalue) * RECOR);
            int minRed = Color.red(mincolor);
            int minGreen = Color.green(mincolor);
            int minBlue = Color.blue(mincolor);
            int maxRed = Color.red(maxcolor);
            int maxGreen = Color.green(maxcolor);
            int maxBlue = Color.blue(maxcolor);
            // Each product is truncated to an int and then divided by 100 with integer division,
            // so fractional channel steps are dropped toward zero.
            int newRed = minRed + ((int) ((maxRed - minRed) * REACT)) / 100;
            int newGreen = minGreen + ((int) ((maxGreen - minGreen) * REACT)) / 100;
            int newBlue = minBlue + ((int) ((maxBlue - minBlue) * REACT)) / 100;
            thisColor = Color.argb(0xFF, newRed, newGreen, newBlue);
        }
        return thisColor;
    }

    /**
     * Rebuilds the chart from scratch: it refreshes the settings from the editor, replaces the
     * inner layout's content with a bordered container and adds the chart for the configured type.
     */
    public void DoNow() {
        if (getEditor() != null) {
            seriesTitle = getEditor().getChartSeriesTitle();
            categoryField = getEditor().getChartCategoryField();
            valueField = getEditor().getChartValueField();
            series2Title = getEditor().getChartSeries2Title();
            category2Field = getEditor().getChartCategory2Field();
            value2Field = getEditor().getChartValue2Field();
        }

        // Clearing first means repeated calls, such as one per cursor refresh, replace the chart
        // instead of stacking new ones.
        innerLayout.removeAllViews();

        final LinearLayout llInsider = new LinearLayout(theContext);
        LinearLayout.LayoutParams LPInsider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A 15 px top margin separates the bordered container from the top of the control.
        LPInsider.setMargins(0, 15, 0, 0);
        llInsider.setLayoutParams(LPInsider);
        llInsider.setBackgroundResource(R.drawable.chartview_closedborder);

        innerLayout.addView(llInsider);

        if (getEditor() != null) {
            // A chart type not listed here adds no chart and leaves the bordered container empty.
            switch (getEditor().getChartType()) {
                case LineOneAxis:
                    llInsider.addView(GenerateChartLineOneAxis());
                    break;
                case LineTwoAxis:
                    llInsider.addView(GenerateChartLineTwoAxis());
                    break;
                case Bar:
                    llInsider.addView(GenerateChartBarOneAxis());
                    break;
                case BarInverted:
                    llInsider.addView(GenerateChartBarInvertedOneAxis());
                    break;
                case Pie:
                    llInsider.addView(GenerateChartPieOneAxis());
                    break;
            }
        } else {
            // Without an editor the choice rests only on value2Field: empty or null gives a
            // single-series line chart, otherwise the two-series one.
            if (!pBasics.isNotNullAndEmpty(value2Field))
                llInsider.addView(GenerateChartLineOneAxis());
            else
                llInsider.addView(GenerateChartLineTwoAxis());
        }
    }

    @Override
    public void CursorRefreshedEvent(pCursor sender) {
        // While frozen, refreshes are ignored and the chart keeps showing the data from its last
        // build.
        if (!freezed) DoNow();
    }

    @Override
    public void CursorChangedEvent(pCursor sender) {

    }

    /**
     * Stops cursor refreshes from rebuilding the chart; a direct DoNow call still rebuilds it.
     */
    public void Freeze() {
        freezed = true;
    }

    /**
     * Lets the next cursor refresh rebuild the chart; it doesn't rebuild it by itself.
     */
    public void Unfreeze() {
        freezed = false;
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        if (getEditor() != null) {
            // The editor's setting replaces the default frozen state; without an editor the
            // control stays frozen.
            freezed = getEditor().getChartInitiallyFreezed();
        }
    }
}
