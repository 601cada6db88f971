/*
 * Looks up resources for this variant by inserting the "_chd" suffix between the base name and the
 * extension, then loads them through the resources of the shared psCommon.context. Booleans and
 * dimensions try the suffixed name first and fall back to the plain name, returning false or 0
 * when neither exists. Drawables come back as null on failure, while colours have no fallback and
 * throw when missing. The splash helper zeroes the top margin of the parameters it is given.
 */
package com.zenvatix.siodroid.customize.chd;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;

public class cInterface {
	/**
	 * Inserted before the extension, so "logo" with "_land" is looked up as "logo_chd_land".
	 */
	static private String morphology = "_chd";
	private static Drawable getDrawable(int referencia){
		return psCommon.context.getResources().getDrawable(referencia);
	}
	
	public static Drawable getDrawableElement(final String resourceName, final String resourceExtension){
		String rName = resourceName + morphology + resourceExtension;
		Drawable drawable = null;
		
		// A missing name gives id 0, so getDrawable throws, and the catch logs the name and leaves
		// the result null.
		try {
			drawable = getDrawable(psCommon.context
					.getResources().getIdentifier(
							rName, "drawable",
							psCommon.context.getPackageName()));
		} catch (Exception e) {
			Log.e("GetMasterDrawable", "Resource not found: " + rName);
		}
		
		return drawable;
	}

	public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams LP){
		// Mutates and returns the same object, keeping the left, right and bottom margins and
		// forcing the top margin to 0.
		LP.setMargins(LP.leftMargin, 0, LP.rightMargin, LP.bottomMargin);
		return LP;
	}
	
	//GET COLOR
	private static int getColor(int referencia){
		return psCommon.context.getResources().getColor(referencia);
	}
	
	public static int getColorElement(final String resourceName, final String resourceExtension) throws Resources.NotFoundException{
		String rName = resourceName + morphology + resourceExtension;
		int id = psCommon.context.getResources().getIdentifier(rName, "color",
				psCommon.context.getPackageName());
		// There is no fallback to the unsuffixed name: a missing colour yields id 0, and getColor
		// throws Resources.NotFoundException to the caller.
		return getColor(id);
	}
	
	
	//GET BOOLEAN
	private static boolean getBoolean(int referencia){
		return psCommon.context.getResources().getBoolean(referencia);
	}

	public static boolean getBooleanElement(final String resourceName, final String resourceExtension) throws Resources.NotFoundException {
		String rName = resourceName + morphology + resourceExtension;
		boolean values = false;

		int id = psCommon.context.getResources().getIdentifier(rName, "bool",
				psCommon.context.getPackageName());
		// Example: "showX" with an empty extension first tries "showX_chd", then "showX"; if
		// neither exists, the result stays false.
		if (id != 0)
			values = getBoolean(id);
		else {// there is no morphology try wit default element
			rName = resourceName + resourceExtension;
			id = psCommon.context.getResources().getIdentifier(rName, "bool",
					psCommon.context.getPackageName());
			if (id != 0)
				values = getBoolean(id);
		}
		
		return values;
	}
	
//GET DIMENSIONS	
	private static float getDimension(int referencia){
		return psCommon.context.getResources().getDimension(referencia);
	}
	
	public static float getDimensionElement(final String resourceName, final String resourceExtension) throws Resources.NotFoundException{
		String rName = resourceName + morphology + resourceExtension;
		float values = 0;
		
		int id=psCommon.context.getResources().getIdentifier(rName, "dimen",psCommon.context.getPackageName()); 
		// A zero id sends the lookup to the plain name, and the result stays 0 if that is missing
		// too.
		if (id!=0)
			values = getDimension(id);
		else{//there is no morphology try wit default element
			rName = resourceName + resourceExtension;
			id=psCommon.context.getResources().getIdentifier(rName, "dimen",psCommon.context.getPackageName()); 
			if (id!=0)
				values = getDimension(id);
		}
		return values;
	}
}
