/*
 * Shows each payment line of a parte as a row in a list and keeps the rows in step with the parte.
 * The constructor attaches OTLISTENER to the parte and, through DataCompleted, hooks every
 * existing payment so any change to it redraws the list. Payments added later are hooked through
 * onCobroAdded and AddNewCobroListener. getView builds a fresh row per payment; when a payment's
 * method name is missing, it fills the name and image from the tm_MediosPago table and stores them
 * on the payment. The cancel button only reports the payment to the registered
 * OnLineaPagoListener, and Destroy must be called to detach OTLISTENER from the parte.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.commons.persistence.sdParteCabecera;
import com.zenvatix.siodroid.commons.persistence.sdPartePago;

import java.util.ArrayList;

public class cParteLineasCobroAdapter extends BaseAdapter {

	private Context 			mContext;
    private sdParte PARTE = null;
    public Boolean IsEdicion = false;
    public Boolean ReadOnly = true;
    String	_CAJA				;	
    Integer _CODIGO				;	
    gsGenericDataSource VACT				;
    Cursor THECURSOR;
    public ArrayList<View> Vistas = new ArrayList<View>();

    /**
     * Relays parte changes to the outside listener and hooks newly added payments; it stays
     * registered on the parte until Destroy removes it.
     */
    sdParte.OnParteListener OTLISTENER = new sdParte.OnParteListener() {
		@Override
		public void onParteChanged(sdParte elemento) {
            if (onLineaPagoListener != null) {
                onLineaPagoListener.onTicketChanged(PARTE);
            }
		}

		@Override
		public void onCobroAdded(final sdPartePago linea) {
			AddNewCobroListener(linea);
		}
	};
    
    public cParteLineasCobroAdapter(Context c, sdParte parteIn, Boolean ROnly) {
        mContext = c;
        this._CAJA = parteIn.GetCabecera().getCaja();
        this._CODIGO = parteIn.GetCabecera().getNumParte();
        this.ReadOnly = ROnly;
        this.PARTE = parteIn;
        this.PARTE.addOnParteListener(OTLISTENER);
        DataCompleted();
    }
    
    /**
     * The constructor calls this while onLineaPagoListener is still null, so onTicketReaded only
     * reaches a listener if DataCompleted is called again after setOnProductoTicketListener.
     */
    public void DataCompleted() {
        for (sdPartePago TL : this.PARTE.GetPagosParte())
        {
        	TL.setOnPartePagoListener(new sdPartePago.OnPartePagoListener() {
				
				@Override
				public void onPartePagoChanged(sdPartePago elemento) {
					notifyDataSetChanged();
				}
			});
        }
        notifyDataSetChanged();
        if (onLineaPagoListener != null)
            onLineaPagoListener.onTicketReaded(PARTE);
    }

	public void AddNewCobroListener(final sdPartePago TL) {
		TL.setOnPartePagoListener(new sdPartePago.OnPartePagoListener() {
			
			@Override
			public void onPartePagoChanged(sdPartePago elemento) {
				notifyDataSetChanged();
			}
		});
		notifyDataSetChanged();
	}

	@Override
    public int getCount() {
        // Counts every payment, including the non-active ones that getView hides, so a row
        // position always equals the index into GetPagosParte that getItem and the cancel button
        // use.
        return this.PARTE == null ? 0 : this.PARTE.GetPagosParte().size();
    }

    public Object getItem(int position) {
        return this.PARTE != null ? this.PARTE.GetPagosParte().get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public sdParteCabecera getTicketCabecera() {
        return this.PARTE != null ? this.PARTE.GetCabecera() : null;
    }
    public sdParte getTicket() {
        return this.PARTE;
    }

    public void setOnProductoTicketListener(OnLineaPagoListener listener) {
        onLineaPagoListener = listener;
    }
    /**
     * Single listener slot shared by OTLISTENER, DataCompleted and the cancel buttons; each of
     * them checks it for null before calling it.
     */
    OnLineaPagoListener onLineaPagoListener = null;

    public interface OnLineaPagoListener {
        public void onTicketChanged(sdParte PARTE);

        public void onTicketReaded(sdParte PARTE);

        public void onLineaPagoRemove(Object object);
    }
     
    public View getView(final int position, View convertView, ViewGroup parent) {
    
    	View rowView;

        // Every call inflates a new row and convertView is not reused, so each redraw rebuilds the
        // row from the current payment data.
        LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (!this.PARTE.GetPagosParte().get(position).getEstado().equals("A")) // non-active payments get a hidden, zero-height row
        {
            	rowView = infalInflater.inflate(R.layout.vistalineacobro_item, parent, false);
            	rowView.setVisibility(View.GONE);                	
            	rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,0));
        }
        else
        { 
            	rowView = infalInflater.inflate(R.layout.vistalineacobro_item, parent, false);
           		TextView text_total = (TextView) rowView.findViewById(R.id.vistaticket_item_texttotal);
           		text_total.setText(cMain.nFormat.format(this.PARTE.GetPagosParte().get(position).getImporte().doubleValue()));
				// A null name marks a payment whose method details have not been loaded yet. Once
				// they are found in tm_MediosPago they are stored on the payment, so later redraws
				// skip the query; if no row matches, the name stays null and the query runs again
				// on the next redraw.
				if (this.PARTE.GetPagosParte().get(position).getMedioPago_Nombre()==null)
				{
					VACT = new gsGenericDataSource(null);
					VACT.setConnectionId("main");
					// The payment-method code is turned into text and any single quote in it is
					// doubled, so the value stays inside the quoted SQL literal.
					VACT.setQuery("SELECT * from tm_MediosPago where Codigo = '"+String.valueOf(this.PARTE.GetPagosParte().get(position).getMedioPago()).replace("'", "''")+"'");
					VACT.ActivateDataConnection();
					THECURSOR = VACT.GetCursor().getCursor();
					if (THECURSOR.getCount()>0)
					{
						THECURSOR.moveToFirst();
						// The image and name setters on the payment are bracketed by Freeze and
						// UnFreezeNoMessage.
						PARTE.GetPagosParte().get(position).Freeze();
						PARTE.GetPagosParte().get(position).setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
						PARTE.GetPagosParte().get(position).setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
						PARTE.GetPagosParte().get(position).UnFreezeNoMessage();
					}
					// The cursor, connection and data source are closed and cleared on every pass,
					// whether or not a row was found, so nothing stays open between rows.
					THECURSOR.close();
					THECURSOR = null;
					VACT.CloseDataConnection();
					VACT.Destroy();
					VACT = null;
				}
				TextView text_1 = (TextView) rowView.findViewById(R.id.vistaticket_item_textlibre);
           		text_1.setText(this.PARTE.GetPagosParte().get(position).getMedioPago_Nombre());

				// Without a stored image, the image view keeps whatever the inflated layout gives
				// it.
				if (this.PARTE.GetPagosParte().get(position).getMedioPago_Imagen() != null) {

                    ImageView i = (ImageView) rowView.findViewById(R.id.vistaticket_item_imagenproducto);

                    i.setImageDrawable(pImage.GetImagefromBytes(this.PARTE.GetPagosParte().get(position).getMedioPago_Imagen(), cCore.context));
                }

    			Button vista_bt_cancel    			 = (Button)rowView.findViewById(R.id.vistaticket_item_button_cancel);
    			
                vista_bt_cancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

                                        {
                                            if (onLineaPagoListener != null)
                                                onLineaPagoListener.onLineaPagoRemove(getItem(position));
                                        }
									}
				});

        }

        return rowView;
    }
    
    /**
     * Detaches OTLISTENER from the parte; the per-payment listeners set in DataCompleted and
     * AddNewCobroListener are left in place.
     */
    public void Destroy()
    {
    	if (this.PARTE != null)
    	{
    		this.PARTE.removeOnParteListener(OTLISTENER);
    	}
    }
}
