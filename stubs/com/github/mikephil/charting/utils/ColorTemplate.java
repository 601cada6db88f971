// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves (JitPack only):
// a small chart library written from what gsEditChartV2 calls; it draws bar, line and pie charts
// from the data it is given.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour palettes for data sets. */
public class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {
            Color.rgb(0, 150, 136), Color.rgb(255, 193, 7), Color.rgb(244, 67, 54), Color.rgb(63, 81, 181)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 30, 90), Color.rgb(250, 120, 20), Color.rgb(240, 210, 30), Color.rgb(90, 160, 40), Color.rgb(150, 90, 40)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 90, 150), Color.rgb(250, 160, 30), Color.rgb(250, 240, 140), Color.rgb(110, 180, 140), Color.rgb(70, 180, 220)
    };
}
