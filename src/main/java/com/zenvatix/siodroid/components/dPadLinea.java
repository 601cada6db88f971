/*
 * Drives a pad that edits the selected ticket line inside a view it only holds a reference to,
 * finding every widget by id. Initialize must run first: it sets fonts, wires the plus, minus,
 * cancel and ticket buttons, and draws the empty state. setLinea stores a line, redraws it through
 * ShowLinea and tells the OnPadLineaListener. Plus and minus change the line's units directly,
 * cancel asks for confirmation and marks the line and its dependent lines deleted, and the ticket
 * button only asks the listener to show the ticket. setTicket must be called before any deletion,
 * because the delete step locks and scans that ticket's lines.
 */
package com.zenvatix.siodroid.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class dPadLinea {
	
	/**
	 * Ticket whose lines are scanned on deletion; it stays null until setTicket is called.
	 */
	private sdTicket ticket=null;
	public sdTicket getTicket() {
		return ticket;
	}

	public void setTicket(sdTicket ticket) {
		this.ticket = ticket;
	}

	public interface OnPadLineaListener {
	    public void onShowTicket();
	    public void onSelectLinea(sdTicketLinea linea);
	}
	
	private sdTicketLinea linea=null;
	public sdTicketLinea getLinea() {
		return linea;
	}

	/**
	 * Redraws before notifying, so the listener sees the pad already showing the new line; null
	 * clears the pad.
	 */
	public void setLinea(sdTicketLinea linea) {
		this.linea = linea;
		ShowLinea();
		if (onPadLineaListener!=null)
			this.onPadLineaListener.onSelectLinea(linea);
	}

	/**
	 * Container holding the pad widgets; every lookup goes through its findViewById.
	 */
	private View mView;
    private Context mContext;
    OnPadLineaListener onPadLineaListener=null;
	
	public dPadLinea(Context context,View attachedView) {
		mContext = context;
		mView = attachedView;
    }
	
	public void setOnPadLineaListener(OnPadLineaListener listener){
		this.onPadLineaListener=listener;
	}

	public void Initialize(){

		Typeface TF;
		// Extra-large screens use cMain.tf_bi and all others use cMain.tf_ni, for the label and
		// every button.
		if(cSiodroidActivity.IsXLarge())
			TF=cMain.tf_bi; 
			else
			TF=cMain.tf_ni;
		
		TextView nombre=(TextView)mView.findViewById(R.id.pad_linea_textoproducto);
		nombre.setText("");
		nombre.setTypeface(TF);
		
		Button bt_plus=(Button)mView.findViewById(R.id.pad_linea_button_plus);
		bt_plus.setTypeface(TF);
		bt_plus.setOnClickListener(new View.OnClickListener() {        public void onClick(View v) {  Action_Plus(); }           });
		
		Button bt_minus=(Button)mView.findViewById(R.id.pad_linea_button_minus);
		bt_minus.setTypeface(TF);
		bt_minus.setOnClickListener(new View.OnClickListener() {        public void onClick(View v) {  Action_Minus(); }           });		

		Button bt_cancel=(Button)mView.findViewById(R.id.pad_linea_button_cancel);
		bt_cancel.setTypeface(TF);
		bt_cancel.setOnClickListener(new View.OnClickListener() {        public void onClick(View v) {  Action_Cancel(); }           });		

		Button bt_acciones=(Button)mView.findViewById(R.id.pad_linea_button_acciones);
		// The actions button always shows the Ticket label and only passes the request to the
		// listener.
		bt_acciones.setText(R.string.Ticket);
		bt_acciones.setTypeface(TF);
		bt_acciones.setOnClickListener(new View.OnClickListener() {        public void onClick(View v) {  Action_Actions(); }           });
		
		ShowLinea();
	}

	/**
	 * With no line, the label and all three edit buttons are hidden and the text is empty. With a
	 * line, the label shows the units formatted by cMain.uFormat, then " x ", then the article
	 * name, for example "2 x Cafe" when uFormat prints 2 as "2".
	 */
	private void ShowLinea(){
		
		if (linea!=null){
			((TextView)mView.findViewById(R.id.pad_linea_textoproducto)).setVisibility(View.VISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.VISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.VISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_cancel)).setVisibility(View.VISIBLE);
		}
		else
		{
			((TextView)mView.findViewById(R.id.pad_linea_textoproducto)).setVisibility(View.INVISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_cancel)).setVisibility(View.INVISIBLE);
		}
		
		String CADENA="";
		
		if (linea!=null){		
			CADENA=cMain.uFormat.format(linea.getUnidades().doubleValue());
			CADENA+=" x ";
			CADENA+=linea.getNombreArticulo();
		}
		
		TextView text=(TextView)mView.findViewById(R.id.pad_linea_textoproducto);
		text.setText(CADENA);
		
		// Quantity can only be changed on plain product lines (tipo "1")
		if (linea!=null){
			if (pBasics.isEquals(linea.getTipo(), "1")){
				((Button)mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.VISIBLE);
				((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.VISIBLE);
			}
			else
			{
				((Button)mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
				((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);				
			}
			
		}
	}
	
	/**
	 * Adds one unit and redraws, so 2 becomes 3; with no line only the redraw happens, and the
	 * listener is not told.
	 */
	private void Action_Plus(){
		if (linea!=null)
			linea.setUnidades(linea.getUnidades()+1.0f);
		ShowLinea();
	}
	
	/**
	 * Takes one unit away and redraws, so 3 becomes 2.
	 */
	private void Action_Minus(){
		if (linea!=null)
			linea.setUnidades(linea.getUnidades()-1.0f);
		ShowLinea();
	}
	
	private void Action_Cancel(){
		if (linea!=null)
			DeleteLinea(linea);
	}
	
	private void DeleteLinea(final sdTicketLinea TL){
		if (TL==null)
			return;
		
		// The confirmation appears only for users with UP_BORRARLINEAS, or with
		// UP_DELETEIFNOTORDERED when the line's kitchen units are 0.0; for anyone else the tap
		// does nothing.
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)
				|| (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED) && TL.getUnidadesCocina()==0.0f)){
			AlertDialog.Builder b=new AlertDialog.Builder(cMain.context);
			b.setIcon(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"icon",""));
			b.setTitle(cCommon.getLanguageString(R.string.seleccione));
			b.setMessage(cCommon.getLanguageString(R.string.deseaeliminarlinea));
			b.setPositiveButton(cCommon.getLanguageString(R.string.Aceptar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Mark the dependent lines as deleted, then the line itself
							synchronized(ticket.lineasLockObject){
								for (sdTicketLinea TL1 : ticket.GetLineasTicket()) 
						    		if (TL1.getPerteneceA()==TL.getLinea()) {
						    			TL1.Freeze();
						    			TL1.setEstado("D");		    			
						    			TL1.UnFreeze();
						    		}
							}
							
							// The line itself is marked "D" and its units are set to 0.
							TL.Freeze();
							TL.setEstado("D");
							TL.setUnidades(0.0f);
							TL.UnFreeze();

							// A removed pack component changes whether its parent pack is complete
							if (pBasics.isEquals(TL.getTipo(),"3")){
								// Runs after the component has been marked, so IsPackComplete
								// works on its new state; only the owning line of tipo "2" is
								// updated.
								synchronized(ticket.lineasLockObject){
									for (sdTicketLinea TL1 : ticket.GetLineasTicket()) {
										if (TL1.getLinea()==TL.getPerteneceA()){
											if (pBasics.isEquals(TL1.getTipo(),"2")){
												TL1.Freeze();
												if (cTicket.IsPackComplete(ticket, TL1))
													TL1.setIsPackComplete(true);
												else
													TL1.setIsPackComplete(false);
												TL1.UnFreeze();
											}
										}
									}	
								}
							}

							// Clears the pad and tells the listener that no line is selected.
							setLinea(null);
			    		}
					});
			// Cancelling leaves every line untouched.
			b.setNegativeButton(cCommon.getLanguageString(R.string.Cancelar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
			    		}
					});
			b.show();
		}
	}
	
	/**
	 * Only delegates; the pad itself does not show the ticket.
	 */
	private void Action_Actions(){
		if (onPadLineaListener!=null)
			onPadLineaListener.onShowTicket();
	}
}
