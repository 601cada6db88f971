/*
 * Shows the end-of-sale summary dialog with the last invoice number, the amount charged and the
 * change returned. Its buttons close the dialog, open the cash drawer, reprint, email, print a
 * gift ticket and run a region-dependent work print. Callers fill the public m* fields, register
 * an OnDialogResult listener and then call RunNoModal. RunNoModal inflates R.layout.end_sale,
 * fills and styles the views and shows the dialog. Each button reports its DialogResultEnum
 * through DialogResult, but only Close dismisses the dialog, so the other actions can be repeated
 * while it stays on screen.
 */
package com.zenvatix.siodroid.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

public class cEndSaleBox {
	
	//GLOBALES
	public String mTicketCaja;
	public int mTicketNumber;
	public String mInvoiceNumber;
	/**
	 * Shown on the returned-amount line after formatting with cMain.nFormat.
	 */
	public double mInvoiceReturn;
	/**
	 * Added to mInvoicePropina for the charged-amount line: 20.00 plus 1.50 shows as 21.50.
	 */
	public double mInvoiceAmount;
	public double mInvoicePropina;
	
	private String caption;
	private String message;
	private String extendedInfo;
	private StackTraceElement[] stackTraceInt;
	protected Context context;
	
	/**
	 * Stays -1 until setLanguage is called.
	 */
	protected int language = -1;
	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String value) {
		caption = value;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String value) {
		message = value;
	}
	
	public StackTraceElement[] getStackTraceInt() {
		return stackTraceInt;
	}
	public void setStackTraceInt(StackTraceElement[] value) {
		stackTraceInt = value;
	}
	
	public String getExtendedInfo() {
		return extendedInfo;
	}
	
	public void setExtendedInfo(String extendedInfo) {
		this.extendedInfo = extendedInfo;
	}
	
	/**
	 * Only stores the context; the dialog is built later by RunNoModal.
	 */
	public cEndSaleBox(Context _context) {
		context = _context;		
	}
	
	public void setLanguage(int value) {
		this.language = value;
	}
	public int getLanguage() {
		return this.language;
	}
	
	//PARA QUE DEJE VENTANA ABIERTA
	public void RunNoModal() {
		// The context must be able to host a dialog, since both the builder and the layout
		// inflater use it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		
	    LayoutInflater li = pBasics.GetLayoutInflater(context);
	    View vlogin = li.inflate(R.layout.end_sale, null); 
	    builder.setView(vlogin);	    
	    
		((TextView)vlogin.findViewById(R.id.end_sale_invoice)).setText(cComponentsCommon.getMasterLanguageString("ULTIMA_FACTURA_COBRADA")+" "+this.mInvoiceNumber);
		((TextView)vlogin.findViewById(R.id.end_sale_importe)).setText(Html.fromHtml(cComponentsCommon.getMasterLanguageString("ULTIMO_IMPORTE_COBRADO")+" <b>"+cMain.nFormat.format(this.mInvoiceAmount+this.mInvoicePropina)+"</b>"));
		((TextView)vlogin.findViewById(R.id.end_sale_devolucion)).setText(Html.fromHtml(cComponentsCommon.getMasterLanguageString("ULTIMO_IMPORTE_DEVUELTO")+" <b>"+cMain.nFormat.format(this.mInvoiceReturn)+"</b>"));
		
		// setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to the
		// deprecated setBackgroundDrawable. The same split repeats for every button below.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((Button)vlogin.findViewById(R.id.end_sale_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
		} else {
			@SuppressWarnings("deprecation")
			Drawable l_img = psCommon.getMasterDrawableTheme("btn_siodroid_thin_green");				
			((Button)vlogin.findViewById(R.id.end_sale_button_ok)).setBackgroundDrawable(l_img);
		}
        ((Button)vlogin.findViewById(R.id.end_sale_button_ok)).setText(psCommon.getMasterLanguageString("Cerrar"));
        
        
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((Button)vlogin.findViewById(R.id.end_sale_button_opencashd)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
		} else {
			@SuppressWarnings("deprecation")
			Drawable l_img = psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange");				
			((Button)vlogin.findViewById(R.id.end_sale_button_opencashd)).setBackgroundDrawable(l_img);
		}
        ((Button)vlogin.findViewById(R.id.end_sale_button_opencashd)).setText(psCommon.getMasterLanguageString("Abrir_Cajon"));
        
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((Button)vlogin.findViewById(R.id.end_sale_button_reprint)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
		} else {
			@SuppressWarnings("deprecation")
			Drawable l_img = psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue");				
			((Button)vlogin.findViewById(R.id.end_sale_button_reprint)).setBackgroundDrawable(l_img);
		}
        ((Button)vlogin.findViewById(R.id.end_sale_button_reprint)).setText(psCommon.getMasterLanguageString("Reimprimir"));
        
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((Button)vlogin.findViewById(R.id.end_sale_button_email)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
		} else {
			@SuppressWarnings("deprecation")
			Drawable l_img = psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue");				
			((Button)vlogin.findViewById(R.id.end_sale_button_email)).setBackgroundDrawable(l_img);
		}
        ((Button)vlogin.findViewById(R.id.end_sale_button_email)).setText(psCommon.getMasterLanguageString("Email"));
        
        //BOTON PARA ALEMANIA
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((Button)vlogin.findViewById(R.id.end_sale_button_germanw)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
		} else {
			@SuppressWarnings("deprecation")
			Drawable l_img = psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue");				
			((Button)vlogin.findViewById(R.id.end_sale_button_germanw)).setBackgroundDrawable(l_img);
		}
        ((Button)vlogin.findViewById(R.id.end_sale_button_germanw)).setText(psCommon.getMasterLanguageString("ReimprimirWork"));
        // The work-print button shows only when the region is Germany and the CAJA /
        // FSC_TAX_GER_WORK_ACT config value equals "A". Any other value, or any other region,
        // hides it with GONE so it takes no space in the layout.
        if ((cCommon.IsRegionGermany())) {
        	if (pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT")))
        		((Button)vlogin.findViewById(R.id.end_sale_button_germanw)).setVisibility(View.VISIBLE);
    		else
    			((Button)vlogin.findViewById(R.id.end_sale_button_germanw)).setVisibility(View.GONE);
        }
        else
        	((Button)vlogin.findViewById(R.id.end_sale_button_germanw)).setVisibility(View.GONE);
        
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((Button)vlogin.findViewById(R.id.end_sale_button_gift)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
		} else {
			@SuppressWarnings("deprecation")
			Drawable l_img = psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue");				
			((Button)vlogin.findViewById(R.id.end_sale_button_gift)).setBackgroundDrawable(l_img);
		}
        ((Button)vlogin.findViewById(R.id.end_sale_button_gift)).setText(psCommon.getMasterLanguageString("Ticket_Regalo"));
        
        // A cancel is reported as OK, the same as Close, before the dialog is dismissed.
        builder.setOnCancelListener(new OnCancelListener(){
      		@Override
      			public void onCancel(DialogInterface dialog) {
      				DialogResult(this, DialogResultEnum.OK);
      				dialog.dismiss();
      			}
      		});
        
        // With cancelling disabled, the Back key and touches outside do not close the dialog.
        // Close is then the normal way out, and the cancel listener runs only if cancel() is
        // called on the dialog.
        builder.setCancelable(false);
		
		// Looper.prepare gives the current thread a message loop if it lacks one. On a thread that
		// already has one it throws, and the empty catch lets the dialog still be built.
		try { Looper.prepare(); } catch(Exception ex) {}
		
		
		// Created before the click listeners so the Close handler can capture it as final and
		// dismiss it.
		final AlertDialog alertDialog = builder.create();
		
		//TRATAMOS LOS BOTONES
		((Button)vlogin.findViewById(R.id.end_sale_button_ok)).setOnClickListener(new OnClickListener()
		{
		  	@Override
		  	public void onClick(View v)
		  	{
		  		// The result is sent before dismiss, so the listener receives OK while the dialog
		  		// is still showing. Inside these anonymous listeners "this" is the listener
		  		// object, so that is the sender passed on, not the cEndSaleBox.
		  		DialogResult(this, DialogResultEnum.OK);
		  		alertDialog.dismiss();
		  	}
		});
		
		((Button)vlogin.findViewById(R.id.end_sale_button_opencashd)).setOnClickListener(new OnClickListener()
		{
		  	@Override
		  	public void onClick(View v)
		  	{
		  		// There is no dismiss here: the dialog stays open after the drawer request, as
		  		// with every button except Close.
		  		DialogResult(this, DialogResultEnum.CashDrawer);		  		
		  	}
		});
		
		((Button)vlogin.findViewById(R.id.end_sale_button_reprint)).setOnClickListener(new OnClickListener()
		{
		  	@Override
		  	public void onClick(View v)
		  	{
		  		DialogResult(this, DialogResultEnum.Reprint);
		  	}
		});
		
		((Button)vlogin.findViewById(R.id.end_sale_button_email)).setOnClickListener(new OnClickListener()
		{
		  	@Override
		  	public void onClick(View v)
		  	{
		  		DialogResult(this, DialogResultEnum.SendEmail);
		  	}
		});
		
		//BOTON PARA ALEMANIA
		((Button)vlogin.findViewById(R.id.end_sale_button_germanw)).setOnClickListener(new OnClickListener()
		{
		  	@Override
		  	public void onClick(View v)
		  	{
		  		DialogResult(this, DialogResultEnum.GermanPrint);
		  	}
		});
		
		((Button)vlogin.findViewById(R.id.end_sale_button_gift)).setOnClickListener(new OnClickListener()
		{
		  	@Override
		  	public void onClick(View v)
		  	{
		  		DialogResult(this, DialogResultEnum.Gift);
		  	}
		});
		
		// Returns right after show(); results arrive later through onDialogResult as buttons are
		// pressed.
		alertDialog.show();
	}
	
	/**
	 * One value per button, with OK also standing for a cancel.
	 */
	public static enum DialogResultEnum { OK, Reprint, GermanPrint, Gift, CashDrawer, SendEmail }
	
	public interface OnDialogResult {	
		void onResult(Object sender, DialogResultEnum result);
	}
	public OnDialogResult onDialogResult = null;
		
	public void setOnDialogResult(OnDialogResult listener) {
		onDialogResult = listener;
	}
		
	/**
	 * Does nothing when no listener has been registered, so button presses are then silently
	 * dropped.
	 */
	protected void DialogResult(Object sender, DialogResultEnum resultado) {
		if(onDialogResult != null) {
			onDialogResult.onResult(sender, resultado);
		}		
	}
}
