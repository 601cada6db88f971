package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

public class cSiodroidComponent {
	/**
	 * True only for the xlarge screen size class, not for large.
	 */
	protected Boolean IsXLarge(){
		return ((cMain.context.getResources().getConfiguration().screenLayout &
		         Configuration.SCREENLAYOUT_SIZE_MASK) ==
		             Configuration.SCREENLAYOUT_SIZE_XLARGE)?true:false;
	}
	protected Boolean IsDisplayPortrait(){
		Display display = ((WindowManager)cMain.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int orientation = cMain.context.getResources().getConfiguration().orientation; 

		// Without a known orientation, decide from the display size
		if (orientation == Configuration.ORIENTATION_UNDEFINED)
			return (display.getWidth() < display.getHeight())?true:false;

		// A square orientation is treated as portrait.
		return (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_SQUARE)?true:false;
	}
	
	public static Boolean IsHoneycomb(){
		// True on API level 11 and above.
		return (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB)?false:true;
	}

	/**
	 * Builds the component's views inside view; each component lays out its own.
	 */
	public void CreateVisualComponent(ViewGroup view, Activity activity) {
	}

	/**
	 * Hands the component the ticket it works on; components that show no ticket ignore it.
	 */
	public void SetTicket(sdTicket ticket) {
	}
}
