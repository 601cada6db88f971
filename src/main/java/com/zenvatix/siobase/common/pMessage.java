/*
 * Shows one-button message dialogs and writes error reports. Every dialog is inflated from the
 * common_question layout, with an icon chosen by MensajeKind and only the OK button visible.
 * Pressing OK posts a completion callback to the main looper and then dismisses the dialog.
 * ShowMessage returns at once, while ShowMessageModal builds the dialog on a new looper thread and
 * blocks the caller until the dialog closes. Completion goes either to the single shared
 * onMessageCallback or to a callback passed per call. The AddErrorLog overloads write to logcat,
 * and two of them also append a dated block to events.log while holding the advCursor.CURSORES
 * lock.
 */
package com.zenvatix.siobase.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.components.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class pMessage {
	/**
	 * Replaces the single shared listener, so dialogs shown through the callback-less overloads
	 * invoke whichever listener is set when their callback finally runs.
	 */
	public static void setOnMessageCallback(OnMessageCallback listener) {
		onMessageCallback = listener;
	}

	public static void removeOnMessageCallback() {
		onMessageCallback = null;
	}

	/**
	 * Reads onMessageCallback only when the posted runnable runs on the main thread, not at
	 * posting time, so a listener removed or replaced in between decides the outcome; the method
	 * returns before the callback executes.
	 */
	public static void CallMessageCallback(Context context) {
		Handler mainHandler = new Handler(context.getMainLooper());
		Runnable myRunnable = new Runnable() {
		    public void run() {
		    	if(onMessageCallback!=null)
		    		onMessageCallback.MessageCallback();
		    } 
		};
		mainHandler.post(myRunnable);
	}

	/**
	 * The callback is fixed at call time and the shared field is ignored; a null callback makes
	 * the posted runnable do nothing.
	 */
	public static void CallMessageCallback(Context context,OnMessageCallback onMessageCallbackInternal) {
		Handler mainHandler = new Handler(context.getMainLooper());
		Runnable myRunnable = new Runnable() {
		    public void run() {
		    	if(onMessageCallbackInternal!=null)
		    		onMessageCallbackInternal.MessageCallback();
		    } 
		};
		mainHandler.post(myRunnable);
	}
	
	public static void ShowMessage(Context context, String Title, String Message) {
		ShowMessage(context, Title, Message, pEnum.MensajeKind.Information);
	}

	/**
	 * Shows the dialog and returns while it is still on screen; Custom falls through to the
	 * information icon, and completion is reported through the shared onMessageCallback.
	 */
	public static void ShowMessage(final Context context, String Title, String Message, pEnum.MensajeKind kind) {
		
		final AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = pBasics.GetLayoutInflater(context);
		final View dialogView = inflater.inflate(R.layout.common_question, null);
		b.setView(dialogView);

		switch (kind) {
		case Alert:
			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("alert"));
			break;
		case Custom:
		case Information:
			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("info"));
			break;
		case Error:
			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("stop"));
			break;
		case Question:
			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("question_notif"));
			break;
		}

		((TextView)dialogView.findViewById(R.id.common_question_caption)).setText(Title);
		((TextView)dialogView.findViewById(R.id.common_question_body)).setText(Message);    
		
		// setBackground exists only from API 16, so older versions need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			((Button)dialogView.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
		} else {
			((Button)dialogView.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
		}

		((Button)dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
		((Button)dialogView.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
		((Button)dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
		((Button)dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

		// Because setCancelable(false) below stops back presses and outside touches from closing
		// the dialog, this listener runs only if cancel() is called on the dialog.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            	CallMessageCallback(context);
                dialog.dismiss();
            }
        });
		b.setCancelable(false);
		final AlertDialog alertDialog;

		alertDialog = b.create();

		((Button) dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is posted before dismiss, but because it goes through the main
				// looper it runs only after this click handler returns.
				CallMessageCallback(context);
				alertDialog.dismiss();
			}
		});

		// If show throws, the callback is still posted, so a caller waiting on it carries on even
		// though no dialog appeared.
		try{
			alertDialog.show();
		}catch(Exception e){
			CallMessageCallback(context);
			alertDialog.dismiss();
		}
	}
	
	/**
	 * Builds the same dialog as the four-argument overload, except that OK, cancel and a failed
	 * show report to MessageCallbackInternal instead of the shared listener.
	 */
	public static void ShowMessage(final Context context, String Title, String Message, pEnum.MensajeKind kind,final OnMessageCallback MessageCallbackInternal) {
		
		final AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = pBasics.GetLayoutInflater(context);
		final View dialogView = inflater.inflate(R.layout.common_question, null);
		b.setView(dialogView);

		switch (kind) {
		case Alert:
			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("alert"));
			break;
		case Custom:
		case Information:
			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("info"));
			break;
		case Error:
			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("stop"));
			break;
		case Question:
			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("question_notif"));
			break;
		}

		((TextView)dialogView.findViewById(R.id.common_question_caption)).setText(Title);
		((TextView)dialogView.findViewById(R.id.common_question_body)).setText(Message);    
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			((Button)dialogView.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
		} else {
			((Button)dialogView.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
		}

		((Button)dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
		((Button)dialogView.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
		((Button)dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
		((Button)dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

		b.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            	CallMessageCallback(context,MessageCallbackInternal);
                dialog.dismiss();
            }
        });
		b.setCancelable(false);
		final AlertDialog alertDialog;

		alertDialog = b.create();

		((Button) dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallMessageCallback(context,MessageCallbackInternal);
				alertDialog.dismiss();
			}
		});

		try{
			alertDialog.show();
		}catch(Exception e){
			CallMessageCallback(context,MessageCallbackInternal);
			alertDialog.dismiss();
		}
	}
	
	public static void ShowMessageModal(Context context, String Title, String Message) {
		ShowMessageModal(context, Title, Message, pEnum.MensajeKind.Information);
	}

	/**
	 * Blocks the calling thread until the dialog closes. A new thread prepares its own Looper,
	 * builds and shows the dialog, then runs Looper.loop so the dialog's events are handled there.
	 * The caller waits on a latch of count 1, released by OK, by cancel or by a failed show. When
	 * called from the main thread, that thread is blocked while it waits, so the callback posted
	 * to the main looper runs only after this method returns.
	 */
	public static void ShowMessageModal(final Context context, final String Title, final String Message, final pEnum.MensajeKind kind) {
    	final CountDownLatch latch = new CountDownLatch(1);    	
        new Thread() {
            @Override
            public void run() {
                // Creating the dialog needs a Looper on the current thread, and a plain Thread has
                // none until it is prepared here.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                
        		final AlertDialog.Builder b = new AlertDialog.Builder(context);
        		
        		LayoutInflater inflater = pBasics.GetLayoutInflater(context);
        		final View dialogView = inflater.inflate(R.layout.common_question, null);
        		b.setView(dialogView);

        		switch (kind) {
        		case Alert:
        			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("alert"));
        			break;
        		case Custom:
        		case Information:
        			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("info"));
        			break;
        		case Error:
        			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("stop"));
        			break;
        		case Question:
        			((ImageView)dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("question_notif"));
        			break;
        		}

        		((TextView)dialogView.findViewById(R.id.common_question_caption)).setText(Title);
        		((TextView)dialogView.findViewById(R.id.common_question_body)).setText(Message);    
        		
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        			((Button)dialogView.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
        		} else {
        			((Button)dialogView.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
        		}

        		((Button)dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
        		((Button)dialogView.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
        		((Button)dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
        		((Button)dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

        		b.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	CallMessageCallback(context);
                        dialog.dismiss();
                        // Only the first countDown matters; further calls on a latch already at
                        // zero have no effect.
                        latch.countDown();
                    }
                });
        		b.setCancelable(false);
        		// The thread ends once the dialog is gone, whichever way it closes.
        		b.setOnDismissListener(new DialogInterface.OnDismissListener() {
        		    @Override
        		    public void onDismiss(DialogInterface dialog) {
        		        // quitSafely lets the messages already queued run and then makes
        		        // Looper.loop return, which ends the thread.
        		        looper.quitSafely();
        		    }
        		});
        		final AlertDialog alertDialog;

        		alertDialog = b.create();

        		((Button) dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				CallMessageCallback(context);
        				alertDialog.dismiss();
						// Releasing the latch here lets the waiting caller resume as soon as OK is
						// pressed.
						latch.countDown();
        			}
        		});

        		try{
        			alertDialog.show();
        		}catch(Exception e){
        			CallMessageCallback(context);
        			alertDialog.dismiss();
					latch.countDown();
					// Quitting here does not depend on the dismiss listener, so the Looper.loop
					// call below returns after its queued messages instead of keeping the thread
					// alive.
					looper.quitSafely();
        		}        		
                
                // Keeps this thread processing the dialog's messages until one of the quitSafely
                // calls.
                Looper.loop();
            }
        }.start();
        try {
			// If the waiting thread is interrupted, the stack trace is printed and the method
			// returns while the dialog may still be open.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other two overloads, this one writes nothing to events.log.
	 */
	public static void AddErrorLog(String Section, String Message){
		Log.e(Section, Message);
	}

	/**
	 * Formats as dd/MM/yyyy HH:mm:ss with a 24-hour clock and returns an empty string for null; it
	 * is used for the events.log headers.
	 */
	public static String getSpainFromDate(Date date) {
		String resultado = "";
		if (date != null) {
	        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	        StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(date));
	        resultado = nowYYYYMMDD.toString();
	    }
		return resultado; 
	}
	
	public static Date lastEventDate = null;
	/**
	 * Single-method listener that CallMessageCallback invokes on the main thread.
	 */
	public static interface OnMessageCallback {
		public void MessageCallback();
	}

	/**
	 * One slot shared by the callback-less dialogs; it holds one listener at a time and stays set
	 * until removed, so it also fires for later dialogs.
	 */
	public static OnMessageCallback onMessageCallback = null;

	/**
	 * Logs to logcat with the stack trace, then appends a block to events.log. The block holds a
	 * header with the date and app version, the section and message (or a NO MESSAGE marker), the
	 * throwable's cause and the current size of advCursor.CURSORES.
	 */
	public static void AddErrorLog(String Section, String Message, Throwable tw){
		Log.e(Section, Message, tw);
						
		String filename = "events.log";			

		// Escribir en el log
		try {
			// Holding the CURSORES lock makes writers to events.log take turns with each other and
			// with any other code that locks that collection, and keeps the size written below
			// stable.
			synchronized(advCursor.CURSORES){
				
				// MODE_APPEND keeps earlier entries in the app-private file, and the finally block
				// closes the stream even when a write fails.
				FileOutputStream outputStream = psCommon.context.openFileOutput(filename, Context.MODE_APPEND);
				try {
				
				String string = getSpainFromDate(new Date()) + " SIODROID version " + GetVersion() + "\r\n";
				if(Message != null)
					string += (Section + " ****** " + Message + "\r\n");
				else
					string += (Section + " ****** NO MESSAGE" + "\r\n");
				// Only the cause is written, through string concatenation, so a throwable without
				// a cause writes the text null; the full stack trace goes only to logcat.
				if(tw != null)
					string += (tw.getCause() + "\r\n");
				
				outputStream.write(string.getBytes());
				
				outputStream.write("***\n\n".getBytes());

				outputStream.write(("Número de cursores abiertos: " + advCursor.CURSORES.size() + "\r\n").getBytes());
				outputStream.write("===================================================\r\n\r\n".getBytes());
				
				} finally {
					outputStream.close();
				}
				
			}
		} catch(Exception e) {
			// Any failure, including a psCommon.context that is not set, is printed here rather
			// than passed to the caller.
			e.printStackTrace();
		}		
	}

	/**
	 * Writes the same events.log block as the Throwable overload, minus the cause line and the ***
	 * marker.
	 */
	public static void AddErrorLog(String Section, String Message, boolean debug){
		Log.e(Section, Message, null);
		String filename = "events.log";			

		// Escribir en el log
		try {
			synchronized(advCursor.CURSORES){
				
				FileOutputStream outputStream = psCommon.context.openFileOutput(filename, Context.MODE_APPEND);
				try {
				
				String string = getSpainFromDate(new Date()) + " SIODROID version " + GetVersion() + "\r\n";
				if(Message != null)
					string += (Section + " ****** " + Message + "\r\n");
				else
					string += (Section + " ****** NO MESSAGE" + "\r\n");
				
				outputStream.write(string.getBytes());
				
				outputStream.write(("Número de cursores abiertos: " + advCursor.CURSORES.size() + "\r\n").getBytes());
				outputStream.write("===================================================\r\n\r\n".getBytes());
				
				} finally {
					outputStream.close();
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}		

	/**
	 * Returns the running package's versionName, or an empty string if the lookup fails; the
	 * events.log headers use it.
	 */
	public static String GetVersion(){
		PackageManager PM=psCommon.context.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = PM.getPackageInfo(psCommon.context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return "";
		}
		return pInfo.versionName;
	}
	
	public static void logDiffTime(String Location, String Message, Boolean reset){
	}
}
