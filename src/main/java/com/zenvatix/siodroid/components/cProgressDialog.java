/*
 * Shows a progress dialog that can't be cancelled, from a background thread that runs its own
 * Looper, and lets other code drive it by posting Messages to the static handler.
 * CreateProgressDialog starts the thread and blocks the caller until the thread is ready. By then
 * the thread has built the Handler, inflated the layout, stored its bars and texts in the static
 * fields and shown the dialog. Callers build messages with setMessage and send them to handler:
 * arg1 picks the target and arg2 or obj carries the value. DestroyProgressDialog closes the dialog
 * and ends the thread, so it belongs after the last update.
 */
package com.zenvatix.siodroid.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;

public class cProgressDialog {
	
	/**
	 * Shared by every caller; each CreateProgressDialog call replaces these fields, so only the
	 * latest dialog can be updated or destroyed.
	 */
	public static AlertDialog.Builder builder=null;
	public static AlertDialog alertDialog=null;
	public static Thread th;
	public static ProgressBar pb1=null;
	public static ProgressBar pb2=null;
	public static TextView tv1=null;
	public static TextView tv11=null;
	public static TextView tv2=null;
	public static TextView tv22=null;
	public static Button bt=null;
	public static Handler handler=null;
	
	public static void CreateProgressDialog(String titulo){
		final String TITULO=titulo;
		final java.util.concurrent.CountDownLatch ready=new java.util.concurrent.CountDownLatch(1);
		
		th = new Thread() {
			@Override public void run() {
				// Looper.prepare must come before new Handler() so the handler binds to this
				// thread's queue, and every update then runs on the thread that created the
				// dialog's views.
				Looper.prepare();
						
				handler = new Handler(  ) {
				    @Override 
				    public void handleMessage( Message msg ) {
				    	
				    	// Codes 10 to 13 drive the first row (bar max, bar progress, two texts)
				    	// and 20 to 23 drive the second row in the same order; 30 dismisses the
				    	// dialog without ending the thread, and any other code is ignored. Numeric
				    	// codes read arg2 and text codes cast obj to String, so a code 12 built
				    	// with the long form of setMessage carries no obj and sets the text to
				    	// null.
				    	switch(msg.arg1){
				    	
						    	case 10:
						    		if (pb1!=null)
						    			pb1.setMax(msg.arg2);
									break;
						    	case 11:
						    		if (pb1!=null)
						    			pb1.setProgress(msg.arg2);
									break;
						    	case 12:
						    		if (tv1!=null)
						    			tv1.setText((String)msg.obj);
						    	break;
								case 13:
									if (tv11!=null)
										tv11.setText((String)msg.obj);
									
									break;
								case 20:
						    		if (pb2!=null)
						    			pb2.setMax(msg.arg2);
									break;
						    	case 21:
						    		if (pb2!=null)
						    			pb2.setProgress(msg.arg2);
									break;
						    	case 22:
						    		if (tv2!=null)
						    			tv2.setText((String)msg.obj);
									
									break;
						    	case 23:
						    		if (tv22!=null)
						    			tv22.setText((String)msg.obj);
									
									break;
									
									
						    	case 30:
						    		if (alertDialog!=null)
						    			alertDialog.dismiss();
									
									break;
				    	}
				    	
	                
				    } 
				}; 

		    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
		    	};
		    	
		    	DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
		    	};
		    	
			    
			    // Inflates with cMain.context, which must be set before the call; the builder
			    // below uses it too.
			    LayoutInflater inflater = (LayoutInflater) cMain.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    View layout = inflater.inflate(R.layout.databaseupdatedialog, null);
			    
			    
				tv1=(TextView)layout.findViewById(R.id.tv1);
				tv11=(TextView)layout.findViewById(R.id.tv11);
				tv2=(TextView)layout.findViewById(R.id.tv2);
				tv22=(TextView)layout.findViewById(R.id.tv22);

				// Forces white text on the four labels and the title only when pBasics.isPlus30()
				// is false.
				if (!pBasics.isPlus30()){
					tv1.setTextColor(Color.WHITE);
					tv11.setTextColor(Color.WHITE);
					tv2.setTextColor(Color.WHITE);
					tv22.setTextColor(Color.WHITE);
					((TextView)layout.findViewById(R.id.tv0)).setTextColor(Color.WHITE);
				}

				pb1=(ProgressBar)layout.findViewById(R.id.pb1);
				pb2=(ProgressBar)layout.findViewById(R.id.pb2);
				// The second row and its bar start hidden, so codes 20 to 23 change views that
				// stay out of sight here.
				LinearLayout secondRow=(LinearLayout)layout.findViewById(R.id.linearLayout3);
				secondRow.setVisibility(View.GONE);
				pb2.setVisibility(View.GONE);
			    
				tv1.setText("");
				tv11.setText("");
				tv2.setText("");
				tv22.setText("");

				// Max and progress start at 0, so a caller sends code 10 with the total before any
				// code 11; for example max 200 then progress 50 fills a quarter of the bar.
				pb1.setMax(0);
				pb1.setProgress(0);
				pb2.setMax(0);
				pb2.setProgress(0);
				
				((TextView)layout.findViewById(R.id.tv0)).setText(TITULO);
			    
			    
			    builder=new AlertDialog.Builder(cMain.context);
			    // Cancelling is turned off on both the builder and the dialog, so back presses and
			    // outside touches don't close it; only code 30 or DestroyProgressDialog do.
			    builder.setCancelable(false);
			    builder.setView(layout);
			    
			    alertDialog=builder.create();
			    alertDialog.setCancelable(false);
			    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			        @Override
			        public void onCancel(DialogInterface dialog) {
			          dialog.dismiss();
			        };
			  });
			    alertDialog.show();
			    // Counting down only after show means the dialog is already on screen when the
			    // caller sends its first message.
			    ready.countDown();
			    
			    // Blocks this thread, handling queued messages one at a time, until the looper is
			    // quit.
			    Looper.loop();
			}	
		};
		th.start();
		
		try {
			// handler and the dialog are set by the new thread; wait until they are, so callers get this
			// dialog's.
			ready.await();
		} catch (InterruptedException e) {
			// On interrupt the method returns without waiting, and handler may still be null or
			// belong to the previous dialog.
			e.printStackTrace();
		}
	}

	public static void DestroyProgressDialog()
	{
		// Nulling alertDialog makes later code-30 messages do nothing. The dialog's looper is
		// quit once it has handled what is queued, so its thread ends.
		if (alertDialog!=null)
		{
			alertDialog.dismiss();
			alertDialog=null;
			handler.getLooper().quitSafely();
		}
	}
	
	public static Message setMessage(int tipo, String mensaje)
	{
		// Only arg1 and obj are set and arg2 stays 0, which fits the text codes 12, 13, 22 and 23.
		Message MM=new Message();
		MM.arg1=tipo;
		MM.obj=mensaje;
		return MM;
	}
	
	public static Message setMessage(int tipo, long valor)
	{
		Message MM=new Message();
		MM.arg1=tipo;
		// The long is narrowed to int, so values past Integer.MAX_VALUE wrap; for example
		// 3000000000 becomes -1294967296.
		MM.arg2=(int)valor;
		return MM;
	}
	

}
