/*
 * Shows ticket headers in a grid backed by a cListaTicketsAdapter and turns taps into ticket
 * commands for an OnListaTicketsListener. The constructor registers a DataSetObserver that redraws
 * the grid when the adapter reports changes, installs the adapter and attaches a click handler. A
 * tap always reports the tapped item first. An empty cell then asks for a new ticket, while a
 * ticket cell opens a windowed gsActionBar over the tapped view. That bar's actions call the
 * protected helpers, which pass the ticket's caja, number and header to the listener. SetZona and
 * SetZonaAndRefresh store a zone string and make the adapter reload.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;

public class dListaTickets extends GridView {

	private Context mContext;
	public cListaTicketsAdapter listaticketsAdapter;
	/**
	 * Layout params that fill the parent's width, wrap the content's height and anchor to the
	 * bottom of a FrameLayout.
	 */
	public static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	public Activity ParentActivity;
	
	/**
	 * Current zone; it starts at this preset string, so the first SetZona call with any other
	 * value reloads the adapter.
	 */
	private String zona="*erieq";
	
	/**
	 * Receiver of every ticket command; while it is null, taps still open action bars but no
	 * command goes anywhere.
	 */
	OnListaTicketsListener onListaTicketsListener=null;
	
	/**
	 * Callbacks raised by the grid; apart from onTicketSelect and onTicketNew, each one gets the
	 * ticket's caja and number plus the header they were read from.
	 */
	public interface OnListaTicketsListener {
		public void onTicketSelect(sdTicketCabecera cabecera);
		public void onTicketNew(String zona,String puesto,String caja);
		public void onTicketDesbloquea(String caja,Integer numticket,sdTicketCabecera cabecera);
		public void onTicketProforma(String caja,Integer numticket,sdTicketCabecera cabecera);
		public void onTicketDelete(String caja,Integer numticket,sdTicketCabecera cabecera);
		public void onTicketPreview(String caja,Integer numticket,sdTicketCabecera cabecera);
		public void onTicketRecover(String caja,Integer numticket,sdTicketCabecera cabecera);
	}	
	
	/**
	 * Stores the zone and reloads the adapter only when the value differs, so repeating the
	 * current zone does nothing; null is stored as an empty string.
	 */
	public void SetZona(String ZONA){
		if (!zona.equals(ZONA)){
			if (ZONA==null)
				zona="";
			else
				zona=ZONA;
			listaticketsAdapter.Refresh();
		}
	}

	/**
	 * Unlike SetZona, this always reloads the adapter, even when the zone is unchanged.
	 */
	public void SetZonaAndRefresh(String ZONA){
		if (ZONA==null)
			zona="";
		else
			zona=ZONA;
		listaticketsAdapter.Refresh();
	}
	
	public dListaTickets(Context context,cListaTicketsAdapter LTAdapter) {
		super(context);

		mContext = context;
		
		setFocusable(true);
		
		// Redraws the grid whenever the adapter reports new data; the invalidation callback is
		// ignored.
		DataSetObserver DSO = new DataSetObserver() {
			@Override
			public void onChanged() {
				dListaTickets.this.invalidate();
			}
			@Override
			public void onInvalidated() {
			}
		};
		
		listaticketsAdapter=LTAdapter;
		listaticketsAdapter.registerDataSetObserver(DSO);
		
		setAdapter(listaticketsAdapter);
		
		setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	// Clears any pending toast, then reports the tapped item even for an empty cell,
		    	// in which case the listener receives null.
		    	cCommon.ClearSIOTOAST();
				if (onListaTicketsListener!=null)
					onListaTicketsListener.onTicketSelect((sdTicketCabecera)parent.getItemAtPosition(position));
				
				// Declared final so the action bar callbacks below can capture the tapped header.
				final sdTicketCabecera TT=(sdTicketCabecera)parent.getItemAtPosition(position);
				
				// An empty cell starts a new ticket; a free ticket offers the full action set, a locked one only unlocking
				if (parent.getItemAtPosition(position)==null)
					NuevoTicket("","");
				else
				{
					if (((sdTicketCabecera)parent.getItemAtPosition(position)).getOwner().equals("")){
						int xy[] = new int[2];
						int height ;
						int width ;

						v.getLocationInWindow(xy);
						height = v.getHeight();
						width = v.getWidth();
						Rect rectf = new Rect(xy[0], xy[1], xy[0] + width, xy[1] + height);
						
				    	// Builds a windowed action bar centred on the tapped cell; the first
				    	// argument of each CreateAction is the id the click handler matches, and
				    	// the second is the localized label shown.
				    	final gsActionBar ABAR = new gsActionBar(mContext);
		    			ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Center);
				    	ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
				    	ABAR.setParentView(v);
				    	ABAR.AddAction(gsAction.CreateAction("Recuperar", cCommon.getLanguageString(R.string.Recuperar), getResources().getDrawable(R.drawable.act_add),null));
				    	ABAR.AddAction(gsAction.CreateAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info),null));
				    	ABAR.AddAction(gsAction.CreateAction("Eliminar", cCommon.getLanguageString(R.string.Eliminar), getResources().getDrawable(R.drawable.act_cancel),null));
				    	ABAR.AddAction(gsAction.CreateAction("Proforma", cCommon.getLanguageString(R.string.Proforma), getResources().getDrawable(R.drawable.act_proforma),null));
				    	ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
							
							@Override
							public void onItemClick(gsAction action) {
								// Each branch dispatches one command and then hides the bar; a
								// null action or an unknown id leaves the bar open.
								if (action!=null){
									if (pBasics.isEquals(action.getId(), "Recuperar")){
										RecuperaTicket(TT);
										ABAR.Hide();
									}
									if (pBasics.isEquals(action.getId(), "Previsualizar")){
										PrevisualizaTicket(TT);
										ABAR.Hide();
									}
									if (pBasics.isEquals(action.getId(), "Eliminar")){
										EliminaTicket(TT);
										ABAR.Hide();
									}
									if (pBasics.isEquals(action.getId(), "Proforma")){
										ProformaTicket(TT);
										ABAR.Hide();
									}
								}
							}
						});
				    	ABAR.CreateVisualComponent();
				    	ABAR.Show();
					}
					else
					{
						int xy[] = new int[2];
						int height ;
						int width ;

						v.getLocationInWindow(xy);
						height = v.getHeight();
						width = v.getWidth();
						Rect rectf = new Rect(xy[0], xy[1], xy[0] + width, xy[1] + height);
						
				    	final gsActionBar ABAR = new gsActionBar(mContext);
		    			ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Center);
				    	ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
				    	ABAR.setParentView(v);
				    	ABAR.AddAction(gsAction.CreateAction("Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), getResources().getDrawable(R.drawable.act_add),null));
				    	ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
							
							@Override
							public void onItemClick(gsAction action) {
								// Only the Desbloquear id is handled; after forwarding it the bar
								// is hidden.
								if (action!=null)
									if (pBasics.isEquals(action.getId(), "Desbloquear")){
										DesbloqueaTicket(TT);
										ABAR.Hide();
									}
							}
						});
				    	ABAR.CreateVisualComponent();
				    	ABAR.Show();
					}
				}
		    }
		});	
	}

	/**
	 * Asks the listener for a new ticket in the given zone and post, with the caja that
	 * gsConfigData.GetConfig returns for "CAJA"; the tap handler passes an empty zone and post.
	 */
	protected void NuevoTicket(String zonaNueva,String puesto){
		if (onListaTicketsListener !=null)
			onListaTicketsListener.onTicketNew(zonaNueva,puesto, gsConfigData.GetConfig("CAJA","CAJA"));
	}
	
	/**
	 * Like the other ticket helpers below, this passes the caja, the ticket number and the header
	 * itself, and does nothing when no listener is set.
	 */
	protected void DesbloqueaTicket(sdTicketCabecera cabecera){
		if (onListaTicketsListener !=null)
			onListaTicketsListener.onTicketDesbloquea(cabecera.getCaja(),cabecera.getNumticket(),cabecera);
	}
	
	protected void ProformaTicket(sdTicketCabecera cabecera){
		if (onListaTicketsListener !=null)
			onListaTicketsListener.onTicketProforma(cabecera.getCaja(),cabecera.getNumticket(),cabecera);
	}
		
	protected void EliminaTicket(sdTicketCabecera cabecera){
		if (onListaTicketsListener !=null)
			onListaTicketsListener.onTicketDelete(cabecera.getCaja(),cabecera.getNumticket(),cabecera);
	}
	
	protected void PrevisualizaTicket(sdTicketCabecera cabecera){
		if (onListaTicketsListener !=null)
			onListaTicketsListener.onTicketPreview(cabecera.getCaja(),cabecera.getNumticket(),cabecera);
	}
	
	protected void RecuperaTicket(sdTicketCabecera cabecera){
		if (onListaTicketsListener !=null)
			onListaTicketsListener.onTicketRecover(cabecera.getCaja(),cabecera.getNumticket(),cabecera);
	}
	
	/**
	 * Replaces any previous listener; passing null silences all commands.
	 */
	public void setOnListaTicketsListener(OnListaTicketsListener listener){
		this.onListaTicketsListener=listener;
	}

}
