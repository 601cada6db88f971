// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/** The entries of one series, its label and its colours (used in turn, entry by entry). */
public abstract class DataSet<T extends Entry> {

    protected final List<T> mEntries;
    protected final String mLabel;
    protected final List<Integer> mColors = new ArrayList<Integer>();
    protected boolean mDrawValues = true;
    protected int mHighLightColor = 0xFFBB73;
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        mEntries = entries == null ? new ArrayList<T>() : entries;
        mLabel = label;
        mColors.add(0xFF8CEAFF);
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int c : colors) mColors.add(c);
    }

    public void addColor(int color) {
        mColors.add(color);
    }

    public int getColor() {
        return mColors.isEmpty() ? 0xFF000000 : mColors.get(0);
    }

    public int getColor(int index) {
        return mColors.isEmpty() ? 0xFF000000 : mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }
}
