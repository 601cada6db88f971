package net.velvezo.cardreader.manager;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * One-shot delay that calls the listener only if the Activity is still alive and not finishing.
 * The weak reference stops a pending delay from holding on to the Activity.
 */
public class WeakTimer {
	private int time;
	private boolean completed = true;
	private OnCompleteListener completeListener;
	private WeakReference<Activity> weakActivity;
	private Handler handler;
	private Runnable runnable;

	public WeakTimer(Activity activity, int delayTime, OnCompleteListener listener){
		weakActivity = new WeakReference<Activity>(activity);
		this.time = delayTime;
		this.completeListener = listener;	
	}

	public void setOnCompleteListener(OnCompleteListener listener){
		this.completeListener = listener;
	}
	
	public boolean isCompleted(){
		return completed;
	}
	
	public void run(){
		completed = false;
		runnable = new Runnable() {
			@Override
			public void run() {
				callCompleteListener();
			}
		};
		// Created here, so it posts to the Looper of the thread that calls run(), and that thread
		// must have one.
		handler = new Handler();
		handler.postDelayed(runnable, time);
	}
	
	public void stop(){
		if(handler != null && runnable != null){
			handler.removeCallbacks(runnable);
		}
		
		handler = null;
		runnable = null;
		completed = true;
	}

	private void callCompleteListener(){
		// Set to completed even when the Activity is gone and the listener is skipped.
		completed = true;
		Activity activity = null;
		if(weakActivity != null){
			activity = weakActivity.get();
		}
		
		if (activity != null && !activity.isFinishing()) {
			if (completeListener != null) {
				completeListener.onComplete();
			}
		}

		if(handler != null && runnable != null){
			handler.removeCallbacks(runnable);
		}

		handler = null;
		runnable = null;
	}

	public interface OnCompleteListener{
		public void onComplete();
	}
}
