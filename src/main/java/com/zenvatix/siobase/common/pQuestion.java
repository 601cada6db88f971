/*
 * Shows a yes/no question dialog built from the common_question layout, either blocking the caller
 * until it is answered or returning at once and reporting through an OnDialogResult callback. The
 * blocking Run forms start a new thread, give it a Looper, then build and show the dialog there.
 * Meanwhile the calling thread waits on a CountDownLatch that the OK, cancel-button and onCancel
 * paths count down. The answer is then read back from a field or a one-element array. The
 * RunNoModal forms build and show the dialog on the calling thread and report only through the
 * callback. The instance form keeps caption, body, context and button texts set through its
 * setters and uses them in its own Run or passes them to the static RunNoModal.
 */
package com.zenvatix.siobase.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.components.R;

import java.util.concurrent.CountDownLatch;

/**
 * The deprecation warning is silenced for setBackgroundDrawable, which is used on devices below
 * API 16 (JELLY_BEAN), where setBackground does not exist.
 */
@SuppressWarnings("deprecation")
public class pQuestion {
	
	/**
	 * Which way the dialog closed; NEUTRAL is reported only by the seven-argument RunNoModal, the
	 * one form that wires up and can show the neutral button.
	 */
	public enum DialogResult {
		OK,
		CANCEL,
		NEUTRAL
	}
	
	/**
	 * In the modal forms this runs on the dialog's own thread and finishes before Run returns. The
	 * sender passed in is the listener object that handled the click or cancel, not the pQuestion.
	 */
	static public interface OnDialogResult {
		void onResult(Object sender, DialogResult result);
	}
	
	protected String questionCaption;
	protected String questionBody;
	protected Context context;
	/**
	 * Button texts for the instance forms: "*HIDE*" hides the button, and a caption
	 * pBasics.isNotNullAndEmpty rejects falls back to the localized Aceptar or Cancelar text.
	 */
	protected String YES_CAPTION = null;
	protected String NOT_CAPTION = null;
	
	public OnDialogResult onDialogResult = null;

	public pQuestion(String questioncaption, String questionbody, Context contexto) {
		super();
		questionCaption = questioncaption;
		questionBody = questionbody;
		context = contexto;
	}
	
	public void setYesCaption(String caption){
		YES_CAPTION = caption;
	}
	
	public void setNotCaption(String caption){
		NOT_CAPTION = caption;
	}
	
	/**
	 * Answer of the instance Run, written on the dialog thread and read by the caller after
	 * latch.await; the countDown/await pairing makes the write visible to the caller.
	 */
	boolean RETORNO;
	
	public boolean Run(){
		// One count, so the first of the OK, cancel-button or onCancel paths to run releases the
		// caller; later countDown calls do nothing.
		final CountDownLatch latch = new CountDownLatch(1);
		
		// The dialog gets its own thread so a Looper can deliver its events while the calling
		// thread sits in latch.await.
		new Thread(){
		    public void run(){
		        // Must come before the dialog is built, because constructing a Dialog on a thread
		        // with no Looper throws.
		        Looper.prepare();
		        final Looper looper = Looper.myLooper();
      		
		        //creamos el dialog
		        AlertDialog.Builder b = new AlertDialog.Builder(context);

		        LayoutInflater inflater = pBasics.GetLayoutInflater(context);
		        final View dialogView = inflater.inflate(R.layout.common_question, null);
		        b.setView(dialogView);

		        //Ponemos el estilo del dialog en el image y titulo
		        ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("question_notif"));
		        ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(questionCaption);
		        ((TextView) dialogView.findViewById(R.id.common_question_body)).setText(questionBody);

		        //Botón de Aceptar
				if (!pBasics.isEquals("*HIDE*", YES_CAPTION)){
					// setBackground exists only from API 16; older devices get the same green
					// drawable through setBackgroundDrawable.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			            ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));	            	
			        } else {
			            ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
			        }
					((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
					// A caption isNotNullAndEmpty accepts, such as "Delete", is shown as is;
					// otherwise the localized Aceptar text is used. "*HIDE*" never reaches here.
					if (pBasics.isNotNullAndEmpty(YES_CAPTION)) ((Button) dialogView.findViewById(R.id.common_button_ok)).setText(YES_CAPTION);
						else ((Button) dialogView.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
				}else{
					((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
		        }
				
				//Botón de Cancelar
				if (!pBasics.isEquals("*HIDE*", NOT_CAPTION)){
					
					// Same API split as the OK button, with the orange drawable.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));	            	
			        } else {
			            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
			        }
					((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
					if (pBasics.isNotNullAndEmpty(NOT_CAPTION)) ((Button) dialogView.findViewById(R.id.common_button_cancel)).setText(NOT_CAPTION);
						else ((Button) dialogView.findViewById(R.id.common_button_cancel)).setText(psCommon.getLanguageString(R.string.Cancelar));

				}else{
					((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
				}
				
				//Botón de Neutral
				((Button) dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

		        //Ponemos el trigger de salida con cancelar
		        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			        @Override
					public void onCancel(DialogInterface dialog) {
			        	// Same order as the cancel button: store the answer, run the callback,
			        	// dismiss, release the latch. With setCancelable(false) the back key does
			        	// not cancel the dialog.
			        	RETORNO = false;
						DialogResult(this, DialogResult.CANCEL);
						dialog.dismiss();
						latch.countDown();
					}});

		        //creamos el dialog
		        b.setCancelable(false);
		        // The thread ends once the dialog is gone, whichever way it closes.
		        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
		            @Override
		            public void onDismiss(DialogInterface dialog) {
		                // quitSafely lets messages already due finish, then makes Looper.loop
		                // below return.
		                looper.quitSafely();
		            }
		        });
		        // Created before the click listeners so they can capture it and dismiss it.
		        final AlertDialog alertDialog = b.create();

		        //Ponemos en los botones los eventos
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The answer is stored first and the latch released last, so when Run
						// returns the callback has finished and RETORNO holds the answer.
						RETORNO = true;
						DialogResult(this, DialogResult.OK);
						alertDialog.dismiss();
						latch.countDown();
				    }
				};
		        View.OnClickListener listener2 = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RETORNO = false;
						DialogResult(this, DialogResult.CANCEL);
						alertDialog.dismiss();
						latch.countDown();
				    }
				};
				((Button) dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(listener);
		        ((Button) dialogView.findViewById(R.id.common_button_cancel)).setOnClickListener(listener2);

		        //mostramos el dialog
				alertDialog.show();
		        // Blocks this thread, dispatching the dialog's events, until the dismiss listener
		        // quits the looper.
		        Looper.loop();
		    }
		}.start();
		
		try {
			latch.await();
		} catch (InterruptedException e) {
			// On interrupt the trace is printed and Run returns whatever RETORNO holds at that
			// moment, possibly before any button was pressed.
			e.printStackTrace();
		}
		
		return RETORNO;
	}

	/**
	 * Replaces captions that isNotNullAndEmpty rejects with the localized defaults here, because
	 * the static non-modal form hides such buttons instead of defaulting them. The callback is
	 * passed at call time, so a later setOnDialogResult does not affect this dialog.
	 */
	public  void RunNoModal(){
		String YCAP;
		if(pBasics.isNotNullAndEmpty(YES_CAPTION)){
			YCAP = YES_CAPTION;
		}else{
			YCAP = psCommon.getLanguageString(R.string.Aceptar);
		}
		
		String NCAP;
		if(pBasics.isNotNullAndEmpty(NOT_CAPTION)){
			NCAP = NOT_CAPTION;
		}else{
			NCAP = psCommon.getLanguageString(R.string.Cancelar);
		}

		pQuestion.RunNoModal(questionCaption, questionBody, context, YCAP, NCAP, onDialogResult);		
	}
	
	/**
	 * One field shared by every static Run call. It keeps the last answer; each call returns its own.
	 */
	static boolean RETORNO_STATIC = false;

	/**
	 * Blocking form with the localized Aceptar and Cancelar captions and no callback, so only the
	 * returned boolean carries the answer.
	 */
	public static boolean Run(final String questioncaption, final String questionbody, final Context contexto){
		return Run(questioncaption, questionbody, contexto, psCommon.getLanguageString(R.string.Aceptar), psCommon.getLanguageString(R.string.Cancelar), null);
	}
	
	//OK_CAPTION y CANCEL_CAPTION nulos => por defecto, no null => si llega "*HIDE*", no se muestra.
	public static boolean Run(final String questionCaption, final String questionBody, final Context contexto, final String OK_CAPTION, final String CANCEL_CAPTION, final OnDialogResult dialogResult){
		
		final CountDownLatch latch = new CountDownLatch(1);
		// Holds this call's answer. It starts false, and the cancel paths write only
		// RETORNO_STATIC, so a cancel leaves false here.
		final boolean[] retorno = new boolean[1];
		
		// Same thread, Looper and latch scheme as the instance Run, but the captions and callback
		// are captured final parameters instead of fields.
		new Thread(){
		    public void run(){
		        Looper.prepare();
		        final Looper looper = Looper.myLooper();
		        
		        //creamos el dialog
		        AlertDialog.Builder b = new AlertDialog.Builder(contexto);

		        LayoutInflater inflater = pBasics.GetLayoutInflater(contexto);
		        final View dialogView = inflater.inflate(R.layout.common_question, null);
		        b.setView(dialogView);

		        //Ponemos el estilo del dialog en el image y titulo
		        ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("question_notif"));
		        ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(questionCaption);
		        ((TextView) dialogView.findViewById(R.id.common_question_body)).setText(questionBody);

		        //Boton de Aceptar
		        
		        if (!pBasics.isEquals("*HIDE*", OK_CAPTION)){
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			            ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));	            	
			        } else {
			            ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
			        }
					
					((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
					if (pBasics.isNotNullAndEmpty(OK_CAPTION)) ((Button) dialogView.findViewById(R.id.common_button_ok)).setText(OK_CAPTION);
						else ((Button) dialogView.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
				}else{
					((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
		        }
							
				//Boton de Cancelar
				if (!pBasics.isEquals("*HIDE*", CANCEL_CAPTION)){
					
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));	            	
			        } else {
			            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
			        }
					((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
					// Example: CANCEL_CAPTION "*HIDE*" removes this button and leaves only OK, so
					// the dialog can then close only through OK.
					if (pBasics.isNotNullAndEmpty(CANCEL_CAPTION)) ((Button) dialogView.findViewById(R.id.common_button_cancel)).setText(CANCEL_CAPTION);
						else ((Button) dialogView.findViewById(R.id.common_button_cancel)).setText(psCommon.getLanguageString(R.string.Cancelar));

				}else{
					((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
				}
				
				//Botón de Neutral
				((Button) dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);


				//Ponemos el trigger de salida con cancelar
		        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			        @Override
					public void onCancel(DialogInterface dialog) {
			        	RETORNO_STATIC = false;
					if (dialogResult!=null) dialogResult.onResult(this, DialogResult.CANCEL);
						dialog.dismiss();
						latch.countDown();
					}});

		        //creamos el dialog
		        b.setCancelable(false);
		        // The thread ends once the dialog is gone, whichever way it closes.
		        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
		            @Override
		            public void onDismiss(DialogInterface dialog) {
		                looper.quitSafely();
		            }
		        });
		        final AlertDialog alertDialog = b.create();

		        //Ponemos en los botones los eventos
		        View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes both the shared static field and this call's array; only the
						// array decides the return value.
						RETORNO_STATIC = retorno[0] = true;
						if (dialogResult!=null) dialogResult.onResult(this, DialogResult.OK);
						alertDialog.dismiss();
						latch.countDown();
				    }
				};
		        View.OnClickListener listener2 = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RETORNO_STATIC = false;
						if (dialogResult!=null) dialogResult.onResult(this, DialogResult.CANCEL);
						alertDialog.dismiss();
						latch.countDown();
				    }
				};
				((Button) dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(listener);
		        ((Button) dialogView.findViewById(R.id.common_button_cancel)).setOnClickListener(listener2);

		        //mostramos el dialog
				alertDialog.show();
		        Looper.loop();
		    }
		}.start();
		
		try {
			latch.await();
		} catch (InterruptedException e) {
			// On interrupt the trace is printed and retorno[0] is returned, which is still false
			// unless OK was already pressed.
			e.printStackTrace();
		}
		
		return retorno[0];		
	}
	
	/**
	 * Localized captions and a null neutral caption; the call returns after show, and the answer
	 * arrives only through dialogResult.
	 */
	public static void RunNoModal(final String questionCaption, final String questionBody, final Context context, final OnDialogResult dialogResult){
		RunNoModal(questionCaption, questionBody, context, psCommon.getLanguageString(R.string.Aceptar), psCommon.getLanguageString(R.string.Cancelar), null,  dialogResult);		
	}
	
	/**
	 * Captions pass through unchanged. Unlike Run, a caption isNotNullAndEmpty rejects hides its
	 * button here instead of falling back to the default text.
	 */
	public static void RunNoModal(final String questionCaption, final String questionBody, final Context context, final String OK_CAPTION, final String CANCEL_CAPTION, final OnDialogResult dialogResult){
		RunNoModal(questionCaption, questionBody, context, OK_CAPTION, CANCEL_CAPTION, null,  dialogResult);
	}
	
	/**
	 * Builds and shows the dialog on the calling thread and returns without waiting, so that
	 * thread needs a Looper, as the UI thread has. A button is shown only when isNotNullAndEmpty
	 * accepts its caption, and hidden again if the caption is "*HIDE*". For example, OK "Yes",
	 * CANCEL "*HIDE*" and NEUTRAL "Later" give a green Yes and a blue Later.
	 */
	static public void RunNoModal(final String questionCaption, final String questionBody, final Context context, final String OK_CAPTION, final String CANCEL_CAPTION, final String NEUTRAL_CAPTION, final OnDialogResult dialogResult){
		//creamos el dialog
        AlertDialog.Builder b = new AlertDialog.Builder(context);

        LayoutInflater inflater = pBasics.GetLayoutInflater(context);
        final View dialogView = inflater.inflate(R.layout.common_question, null);
        b.setView(dialogView);

        //Ponemos el estilo del dialog en el image y titulo
        ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageDrawable(psCommon.getMasterDrawableTheme("question_notif"));
        ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(questionCaption);
        ((TextView) dialogView.findViewById(R.id.common_question_body)).setText(questionBody);

        //Boton de Aceptar        
        if (pBasics.isNotNullAndEmpty(OK_CAPTION)){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	            ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));	            	
	        } else {
	            ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
	        }
			
			((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
			((Button) dialogView.findViewById(R.id.common_button_ok)).setText(OK_CAPTION);
			
				// The button is made visible and given the text first, then hidden again for the
				// sentinel, so "*HIDE*" is never displayed.
				if (pBasics.isEquals("*HIDE*", OK_CAPTION)) ((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
		}else{
			((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
        }
		
		//Boton de Cancelar
		if (pBasics.isNotNullAndEmpty(CANCEL_CAPTION)){
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));	            	
	        } else {
	            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
	        }
			((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
			((Button) dialogView.findViewById(R.id.common_button_cancel)).setText(CANCEL_CAPTION);
			
				if (pBasics.isEquals("*HIDE*", CANCEL_CAPTION)) ((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
		}else{
			((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
		}
		
		//Boton de Neutral
		if (pBasics.isNotNullAndEmpty(NEUTRAL_CAPTION)){
			
			// Neutral uses the blue drawable, with the same API 16 split.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	            ((Button) dialogView.findViewById(R.id.common_button_neutral)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));	            	
	        } else {
	            ((Button) dialogView.findViewById(R.id.common_button_neutral)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
	        }
			
			((Button) dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.VISIBLE);
			((Button) dialogView.findViewById(R.id.common_button_neutral)).setText(NEUTRAL_CAPTION);
		}else{
			((Button) dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);
		}
		 
        //Ponemos el trigger de salida con cancelar
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
			public void onCancel(DialogInterface dialog) {
        	if (dialogResult!=null) dialogResult.onResult(this, DialogResult.CANCEL);
				dialog.dismiss();
			}});

        //creamos el dialog
        b.setCancelable(false);
        // No dismiss listener or latch here: nothing waits, and the dialog runs on the caller's
        // Looper.
        final AlertDialog alertDialog = b.create();

        //Ponemos en los botones los eventos
        ((Button) dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogResult!=null) dialogResult.onResult(this, DialogResult.OK);
				alertDialog.dismiss();
			}
		});
        ((Button) dialogView.findViewById(R.id.common_button_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogResult!=null) dialogResult.onResult(this, DialogResult.CANCEL);
				alertDialog.dismiss();
			}
		});
        ((Button) dialogView.findViewById(R.id.common_button_neutral)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only place NEUTRAL is reported.
				if (dialogResult!=null) dialogResult.onResult(this, DialogResult.NEUTRAL);
				alertDialog.dismiss();
			}
		});

        //mostramos el dialog
		alertDialog.show();
	}

	/**
	 * Same as assigning onDialogResult directly. The instance Run reads the field each time it
	 * reports a result, while RunNoModal passes its current value at call time.
	 */
	public void setOnDialogResult(OnDialogResult listener) {
		onDialogResult = listener;
	}
	
	protected void DialogResult(Object sender, DialogResult resultado){
		if (onDialogResult != null)
			onDialogResult.onResult(sender, resultado);
	}
}
