// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched off. */
public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
