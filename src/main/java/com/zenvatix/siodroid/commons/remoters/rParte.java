/*
 * Prints a parte or a receipt on a background thread through syPartes. Back on the UI thread, it
 * shows a localized Toast with the outcome and then calls an optional completion callback. Each
 * task takes its data in a holder object and keeps it in DATA for onPostExecute. The print result
 * travels in OPResult rather than in the AsyncTask result.
 */
package com.zenvatix.siodroid.commons.remoters;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import com.zenvatix.siodroid.commons.syncro.syPartes;

public class rParte  { 
	/**
	 * The wrapper passed to execute; RECEIPT must be non-null, since onPostExecute reads its
	 * NumParte.
	 */
	public static class cCommPrintParteData{
		public ParteData RECEIPT=null;
	}
	public static class cCommPrintReciboData{
		public TicketData RECEIPT=null;
	}
	//AsyncTask that prints a parte in the background
	public static class cCommPrintParte extends AsyncTask<cCommPrintParteData, String, Boolean> {
		private cCommPrintParteData DATA;
		private Boolean OPResult;

		/**
		 * Always returns true; the print outcome from syPartes goes into OPResult, which
		 * onPostExecute reports instead of its result argument.
		 */
		private Boolean RunThread() {
			OPResult=syPartes.printParte(DATA.RECEIPT);
			return true;
		}
		protected Boolean doInBackground(cCommPrintParteData... data) { 
			// Only the first argument is used; any further holders passed to execute are ignored.
			DATA=data[0];
			return RunThread();
		};
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		};
		public void SetOncCommCompleted(OncCommCompleted oncCommCompleted) {this.oncCommCompleted = oncCommCompleted;}
		/**
		 * Read in onPostExecute, so it must be set before the task finishes; null means no
		 * callback.
		 */
		private OncCommCompleted oncCommCompleted=null;
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The Toast is shown first, then the callback receives the same OPResult, both on the
			// UI thread.
			rParte.printParteCompleted(OPResult, DATA.RECEIPT.NumParte);
			
			if (oncCommCompleted!=null)
				oncCommCompleted.onCompleted(OPResult);
			
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	//AsyncTask that prints a receipt in the background
	public static class cCommPrintRecibo extends AsyncTask<cCommPrintReciboData, String, Boolean> {
		private cCommPrintReciboData DATA;
		private Boolean OPResult;

		private Boolean RunThread() {
			// Same pattern as the parte task, but here RECEIPT must carry NumFactura for
			// onPostExecute.
			OPResult=syPartes.printRecibo(DATA.RECEIPT);
			return true;
		}
		protected Boolean doInBackground(cCommPrintReciboData... data) { 
			DATA=data[0];
			return RunThread();
		};
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		};
		public void SetOncCommCompleted(OncCommCompleted oncCommCompleted) {this.oncCommCompleted = oncCommCompleted;}
		private OncCommCompleted oncCommCompleted=null;
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			rParte.printReciboCompleted(OPResult, DATA.RECEIPT.NumFactura);
			
			if (oncCommCompleted!=null)
				oncCommCompleted.onCompleted(OPResult);
			
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	//The listener interface
	public interface OncCommCompleted{
		void onCompleted(boolean OpResult);
	}		

	/**
	 * Chooses the success or failure message by Correcto; the text comes from
	 * cCore.getMasterLanguageString and the Toast uses cCore.context.
	 */
	public static void printReciboCompleted(Boolean Correcto,String Codigo){
		if (Correcto)
			Toast.makeText(cCore.context, cCore.getMasterLanguageString("RECIBO")+ " " + cCore.getMasterLanguageString("impresocorrectamente"), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(cCore.context, cCore.getMasterLanguageString("RECIBO") +  " " + cCore.getMasterLanguageString("nosehapodidoimprimir"), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Unlike the receipt message, this one includes Codigo: the label, then the parte number, then
	 * the status text.
	 */
	public static void printParteCompleted(Boolean Correcto,String Codigo){
		if (Correcto)
			Toast.makeText(cCore.context, cCore.getMasterLanguageString("Parte")+ " " + Codigo + " " + cCore.getMasterLanguageString("impresocorrectamente"), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(cCore.context, cCore.getMasterLanguageString("Parte") + " " + Codigo + " " + cCore.getMasterLanguageString("nosehapodidoimprimir"), Toast.LENGTH_SHORT).show();
	}

}
