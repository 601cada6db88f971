/*
 * Converts between dp and px using the display density of psCommon.context, which must be set
 * before any call.
 */
package com.zenvatix.siobase.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class pUnits {
	public static int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = psCommon.context.getResources().getDisplayMetrics();
	    // Scales by densityDpi over 160 with float division and rounding, so densityDpi 320 turns 10 dp into
	    // 20 px.
	    int px = Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
	public static int pxToDp(int px) {
	    DisplayMetrics displayMetrics = psCommon.context.getResources().getDisplayMetrics();
	    // The inverse of dpToPx: with densityDpi 480 the factor is 3, so 31 px rounds to 10 dp.
	    int dp = Math.round(px / ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return dp;
	}
	
	public static int getPixelValue(int dimenId){
	   Resources resources = psCommon.context.getResources();
	   // The argument is used as a dp amount, not looked up as a resource; applyDimension scales
	   // it and the int cast truncates.
	   return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimenId, resources.getDisplayMetrics());
	}

}
