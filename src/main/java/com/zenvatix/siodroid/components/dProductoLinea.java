/*
 * Binds a product line editor to an attached view, reached only through findViewById, as a
 * cSiodroidComponent. Initialize, called first, sets the label to two lines, wires plus, minus and
 * cancel, and hides the actions button while still giving it a click handler. setLinea stores the
 * line, redraws it and notifies the OnProductoLineaListener. Plus and minus change units in place,
 * and cancel asks through pQuestion before marking the line and its dependent lines deleted.
 * setTicket must come before any deletion, since the delete step locks and scans the ticket's
 * lines.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class dProductoLinea extends cSiodroidComponent {
	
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

	public interface OnProductoLineaListener {
	    public void onShowTicket();
	    public void onSelectLinea(sdTicketLinea linea);
	}
	
	private sdTicketLinea linea=null;
	public sdTicketLinea getLinea() {
		return linea;
	}

	/**
	 * Redraws first, then notifies; passing null empties the label and hides plus and minus.
	 */
	public void setLinea(sdTicketLinea linea) {
		this.linea = linea;
		ShowLinea();
		if (onProductoLineaListener!=null)
			this.onProductoLineaListener.onSelectLinea(linea);
	}

	private Context mContext;
	private View mView;

    public dProductoLinea(Context context,View attachedView) {
    	
    	super();
    	
		mContext = context;
		mView = attachedView;
    }

	OnProductoLineaListener onProductoLineaListener=null;
	
	public void setOnProductoLineaListener(OnProductoLineaListener listener){
		this.onProductoLineaListener=listener;
	}

	public void Initialize(){
		TextView nombre=(TextView)mView.findViewById(R.id.pad_linea_textoproducto);
		// Two fixed lines hold the units on the first line and the article name on the second.
		nombre.setMaxLines(2);
		nombre.setLines(2);
		nombre.setText("");
		
		Button bt_plus=(Button)mView.findViewById(R.id.pad_linea_button_plus);
		bt_plus.setOnClickListener(new View.OnClickListener() {        public void onClick(View v) {  Action_Plus(); }           });
		
		Button bt_minus=(Button)mView.findViewById(R.id.pad_linea_button_minus);
		bt_minus.setOnClickListener(new View.OnClickListener() {        public void onClick(View v) {  Action_Minus(); }           });		

		Button bt_cancel=(Button)mView.findViewById(R.id.pad_linea_button_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {        public void onClick(View v) {  Action_Cancel(); }           });		

		Button bt_acciones=(Button)mView.findViewById(R.id.pad_linea_button_acciones);
		// GONE takes the button out of the layout; its click handler below is still attached.
		bt_acciones.setVisibility(View.GONE);
		
		bt_acciones.setOnClickListener(new View.OnClickListener() {        public void onClick(View v) {  Action_Actions(); }           });
		
		ShowLinea();
	}

	/**
	 * Keeps the attached view visible whether or not a line is set, then builds the label from the
	 * units formatted by cMain.uFormat, " x", a line break and the article name, for example "2 x"
	 * above "Cafe".
	 */
	private void ShowLinea(){
		
		if (linea!=null){
			mView.setVisibility(View.VISIBLE);
		}
		else
		{
			mView.setVisibility(View.VISIBLE);
		}
		
		String CADENA="";
		
		if (linea!=null){		
			CADENA=cMain.uFormat.format(linea.getUnidades().doubleValue());
			CADENA+=" x\n";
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
			
		} else {
			((Button)mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);				
		}

	}
	
	/**
	 * Adds one unit in place, so 1 becomes 2, and redraws without notifying the listener.
	 */
	private void Action_Plus(){
		if (linea!=null)
			linea.setUnidades(linea.getUnidades()+1.0f);
		ShowLinea();
	}
	
	/**
	 * Removes one unit in place, so 2 becomes 1, and redraws.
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
		
		// The question appears only for UP_BORRARLINEAS, or for UP_DELETEIFNOTORDERED when the
		// line's kitchen units are 0.0; otherwise the tap does nothing.
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)
				|| (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED) && TL.getUnidadesCocina()==0.0f)){
			
			// RunNoModal takes the title, message, context and the localized Aceptar and Cancelar
			// captions; the choice is delivered to onResult.
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.deseaeliminarlinea), cMain.context,cCommon.getLanguageString("Aceptar"),cCommon.getLanguageString("Cancelar"),
				new pQuestion.OnDialogResult() {
					
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						// Only OK deletes; any other result leaves the ticket unchanged.
						if (resultado==pQuestion.DialogResult.OK){
							// Mark the dependent lines as deleted, then the line itself
							synchronized(ticket.lineasLockObject){
								for (sdTicketLinea TL1 : ticket.GetLineasTicket()) 
						    		if (TL1.getPerteneceA()==TL.getLinea()) {
						    			TL1.Freeze();
						    			TL1.setEstado("D");		    			
						    			TL1.UnFreeze();
						    		}
							}
							
							TL.Freeze();
							TL.setEstado("D");
							TL.setUnidades(0.0f);
							TL.UnFreeze();

							// A removed pack component changes whether its parent pack is complete
							if (pBasics.isEquals(TL.getTipo(),"3")){
								// Recomputed after the component has been marked, so the parent
								// pack line of tipo "2" reflects the removal.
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

							// Clears the editor and reports null to the listener.
							setLinea(null);
						}
					}
			});
		}
	}
	
	/**
	 * Only delegates; this component does not show the ticket itself.
	 */
	private void Action_Actions(){
		if (onProductoLineaListener!=null)
			onProductoLineaListener.onShowTicket();
	}
}
