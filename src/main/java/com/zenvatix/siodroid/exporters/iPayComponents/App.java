package com.zenvatix.siodroid.exporters.iPayComponents;

import android.app.Activity;

/**
 * The activity on whose UI thread the terminal's events are delivered; the exporter sets it
 * before it starts an operation.
 */
public class App {
	private static Activity sCurrentActivity;

	public static Activity getCurrentActivity() {
		return sCurrentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		sCurrentActivity = activity;
	}
}
