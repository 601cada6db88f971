/*
 * Looks up resources for this variant by inserting the "_hello" suffix between the base name and
 * the extension, then loads them through the resources of the shared psCommon.context. Drawable
 * and layout lookups return null or the identifier 0 when the name is missing. Booleans and
 * dimensions fall back to the unsuffixed name, and colours throw when missing. Two extra methods
 * load the fixed action-bar logo drawables for this suffix, and the splash helper zeroes the top
 * margin of the parameters it is given.
 */
package com.zenvatix.siodroid.customize.hello;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;

public class cInterface {
	/**
	 * Inserted before the extension, so "logo" with "_land" is looked up as "logo_hello_land".
	 */
	private static String morphology = "_hello";
	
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
	
	public static int getDrawableElementAsResource(final String resourceName, final String resourceExtension){
		String rName = resourceName + morphology + resourceExtension;
		// 0 matches what getIdentifier reports for a missing name, so callers get 0 whether the
		// name is absent or the lookup throws.
		int drawable = 0;
		
		try {
			drawable = psCommon.context
					.getResources().getIdentifier(
							rName, "drawable",
							psCommon.context.getPackageName());
		} catch (Exception e) {
			Log.e("customize.base.getDrawableElementAsResource()", "Resource not found: " + rName);
		}
		
		return drawable;
	}
	
	public static int getLayoutElementAsResource(final String resourceName, final String resourceExtension){
		String rName = resourceName + morphology + resourceExtension;
		// As with drawables, 0 means no layout was found; there is no fallback to the unsuffixed
		// name.
		int layout = 0;
		
		try {
			layout = psCommon.context
					.getResources().getIdentifier(
							rName, "layout",
							psCommon.context.getPackageName());
		} catch (Exception e) {
			Log.e("customize.base.getLayoutElementAsResource()", "Resource not found: " + rName);
		}
		
		return layout;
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
		// There is no fallback here: a missing colour gives id 0, and getColor throws
		// Resources.NotFoundException to the caller.
		return getColor(id);
	}
	
	public static Drawable getActionBarIcon(){
		// No extension is appended; the name is always "actionbarlogo_hello", and a missing
		// drawable is logged and returned as null.
		String rName = "actionbarlogo" + morphology;
		Drawable drawable = null;
		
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
	
	public static Drawable getMenuActionBarIcon(){
		// Same pattern as the action-bar icon, using the fixed name "menuactionbarlogo_hello".
		String rName = "menuactionbarlogo" + morphology;
		Drawable drawable = null;
		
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
	
	
	//GET BOOLEAN
	private static boolean getBoolean(int referencia){
		return psCommon.context.getResources().getBoolean(referencia);
	}

	public static boolean getBooleanElement(final String resourceName, final String resourceExtension) throws Resources.NotFoundException {
		String rName = resourceName + morphology + resourceExtension;
		boolean values = false;

		int id = psCommon.context.getResources().getIdentifier(rName, "bool",
				psCommon.context.getPackageName());
		// Example: "showX" with an empty extension first tries "showX_hello", then "showX"; if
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
