/*
 * Looks up app resources by name at runtime. Each public method appends the extension to the base
 * name, asks the resources of the shared psCommon.context for the identifier of that type in the
 * app package, and then loads the value through a private helper. No variant suffix is inserted,
 * so "logo" with "_big" is looked up as "logo_big". Failures are handled differently per method:
 * drawables become null, identifiers keep a default, colours fall back to red, booleans let the
 * not-found exception escape, and dimensions return 0.
 */
package com.zenvatix.siodroid.customize.base;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;

public class cInterface {
	
	/**
	 * Returns null instead of throwing when the id is unknown. This includes the 0 that
	 * getIdentifier gives for a missing name, so getDrawableElement's callers see null rather than
	 * an exception.
	 */
	private static Drawable getDrawable(int referencia){
		Drawable drawable = null;

		try{
			drawable = ResourcesCompat.getDrawable(psCommon.context.getResources(), referencia, null);
		}
		catch(Exception e){
			drawable = null;
		}
		
		return drawable;
	}
	
	public static Drawable getDrawableElement(final String resourceName, final String resourceExtension){
		String rName = resourceName + resourceExtension;
		Drawable drawable = null;
		
		try {
			drawable = getDrawable(psCommon.context
					.getResources().getIdentifier(
							rName, "drawable",
							psCommon.context.getPackageName()));
		} catch (Exception e) {
			Log.e("customize.base.getDrawableElement()", "Resource not found: " + rName);
		}
		
		return drawable;
	}
	
	/**
	 * getIdentifier returns 0 for a missing name without throwing, so -1 comes back only when the
	 * lookup itself throws. Both 0 and -1 therefore mean the resource was not found.
	 */
	public static int getDrawableElementAsResource(final String resourceName, final String resourceExtension){
		String rName = resourceName + resourceExtension;
		int drawable = -1;
		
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
		String rName = resourceName + resourceExtension;
		int layout = -1;
		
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
	
	/**
	 * Hands the parameters back unchanged, whereas the suffixed variants in the other packages
	 * zero the top margin.
	 */
	public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams LP){
		return LP;
	}
	
	//GET COLOR
	private static int getColor(int referencia){
		return psCommon.context.getResources().getColor(referencia);
	}
	
	public static int getColorElement(final String resourceName, final String resourceExtension){
		String rName = resourceName + resourceExtension;
		// Red is the fallback whenever lookup or loading fails. For example, a missing name gives
		// id 0, getColor(0) throws, and the catch leaves Color.RED.
		int color = Color.RED;
		
		try {
			color = getColor(psCommon.context
					.getResources().getIdentifier(
							rName, "color",
							psCommon.context.getPackageName()));
		} catch (Exception e) {
			Log.e("customize.base.getDrawableElement()", "Resource not found: " + rName);
		}
		
		return color;
	}
	
	
	
	//GET BOOLEAN
		private static boolean getBoolean(int referencia){
			return psCommon.context.getResources().getBoolean(referencia);
		}

		public static boolean getBooleanElement(final String resourceName, final String resourceExtension) throws Resources.NotFoundException {
			String rName = resourceName + resourceExtension;
			boolean values = false;

			// There is no zero-id check here, unlike the dimension lookup. A missing name gives 0,
			// and getBoolean(0) throws Resources.NotFoundException to the caller.
			int id=psCommon.context.getResources().getIdentifier(rName, "bool",psCommon.context.getPackageName()); 
			values = getBoolean(id);
			
			return values;
		}
		
	//GET DIMENSIONS	
	private static float getDimension(int referencia){
		return psCommon.context.getResources().getDimension(referencia);
	}
	
	public static float getDimensionElement(final String resourceName, final String resourceExtension) throws Resources.NotFoundException{
		String rName = resourceName + resourceExtension;
		float values = 0;
		int id=psCommon.context.getResources().getIdentifier(rName, "dimen",psCommon.context.getPackageName()); 
		// A zero id means the name is missing, so the result stays 0 instead of throwing.
		if (id!=0)
			values = getDimension(id);
		return values;
	}
}
