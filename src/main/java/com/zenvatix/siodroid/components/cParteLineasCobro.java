package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.commons.persistence.sdPartePago;

/**
 * Shows the payment lines of one sdParte in a grid. CreateVisualComponent must run before
 * ShowParte, which sets the adapter on gridPagos.
 */
public class cParteLineasCobro {

	public interface OnLineasCobroListener 
	{
		public void onParteChanged(sdParte PARTE);
		public void onParteReaded(sdParte PARTE);
		public void onParteSaved(); 
		public void onPagoDeleted(sdPartePago TL);
	}

	GridView gridPagos;
	RelativeLayout cabeceraTicket;
	cParteLineasCobroAdapter parteAdapter;

	public sdParte PARTE;
	public Boolean ReadOnly = true;

	OnLineasCobroListener onLineasCobroListener = null;

	Context mContext;

	public cParteLineasCobro(Context context)
	{
		this.mContext = context;
	}

	// Set the payment lines listener
	public void setOnLineasCobroListener(OnLineasCobroListener theonticketlistener)
	{
		onLineasCobroListener = theonticketlistener;
	}

	private LinearLayout layoutCabecera;

	// Create the payments grid inside the view
	public void CreateVisualComponent(ViewGroup view) 
	{
		gridPagos = new GridView(mContext);
		gridPagos.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		view.addView(gridPagos);
	}

	// PUBLIC --------------------------------------------------------------------
	public void ShowParte(sdParte parte)
	{
		//	Create the payment lines adapter for the parte
		PARTE = parte;
		// ReadOnly is read only when the adapter is created, so changing it later does not affect
		// an adapter already shown.
		Destroy();
		parteAdapter = new cParteLineasCobroAdapter(mContext, PARTE, ReadOnly);
		gridPagos.setAdapter(parteAdapter);

		//Created a observer for data set change
		DataSetObserver DSO = new DataSetObserver() 
		{
			@Override
			public void onChanged()
			{

			}

			@Override
			public void onInvalidated()
			{

			}
		};

		parteAdapter.registerDataSetObserver(DSO);
		parteAdapter.setOnProductoTicketListener(new cParteLineasCobroAdapter.OnLineaPagoListener() 
		{
			@Override
			public void onTicketReaded(sdParte ticket)
			{

			}

			//Executed when the parte is changed
			@Override
			public void onTicketChanged(sdParte ticket)
			{
				// Keeps PARTE pointing at the instance the adapter reports, so later AddProducto
				// calls add payments to it.
				PARTE = ticket;
				if (onLineasCobroListener != null)
					onLineasCobroListener.onParteChanged(PARTE);
			}

			@Override
			public void onLineaPagoRemove(Object elemento)
			{
				DeleteLinea((sdPartePago)elemento);
			}
		});

		//Call to parte readed listener
		if (onLineasCobroListener != null) 
			onLineasCobroListener.onParteReaded(PARTE);
	}

	//Get the payment lines adapter
	public cParteLineasCobroAdapter GetAdapter()
	{
		return parteAdapter;
	}

	//Ask for confirmation and mark the payment line as deleted
	public void DeleteLinea(final sdPartePago TL)
	{

		if (TL != null) 
		{
			// The question is non-modal: DeleteLinea returns before the user answers, and the line
			// changes only on OK.
			pQuestion.RunNoModal(
					cCommon.getLanguageString(R.string.Informacion_al_usuario)
					, cCommon.getLanguageString(R.string.deseaeliminarlinea)
					, cMain.context
					, cCommon.getLanguageString("Aceptar")
					, cCommon.getLanguageString("Cancelar")
					, new pQuestion.OnDialogResult() 
			{
				@Override
				public void onResult(Object sender, pQuestion.DialogResult resultado)
				{
					if (resultado == pQuestion.DialogResult.OK) 
					{
						// The line is marked with Estado "D" rather than removed from the parte,
						// and listeners learn of it through onPagoDeleted.
						TL.Freeze();
						TL.setEstado("D");
						TL.UnFreeze();
						if (onLineasCobroListener!=null)
							onLineasCobroListener.onPagoDeleted(TL);

					}
				}
			});
		}
	}

	/**
	 * Appends an active payment with a zero foreign-currency amount. With three payments already
	 * present, it gets line number 3, since numbering starts at 0. PARTE must already be set by
	 * ShowParte.
	 */
	public void AddProducto(String medio, Float importe)
	{
		//Create a new payment row
		sdPartePago tNew = new sdPartePago();

		//The line number of the new row is the current number of payments
		tNew.setLinea(PARTE.GetPagosParte().size());
		tNew.setMedioPago(medio);
		tNew.setEstado("A");
		tNew.setImporte(importe);
		tNew.setImporteDivisa(0F);
		tNew.setDivisa("1");

		//Add the new line to the parte
		PARTE.AddPagoParte(tNew);
	}

	public void ChangeOneRow()
	{
		@SuppressWarnings("unused")
		View v = gridPagos.getChildAt(0);
	}

	public void Destroy()
	{
		// A second call does nothing, because the adapter reference is cleared after the first.
		if (parteAdapter != null)
		{
			parteAdapter.Destroy();
			parteAdapter = null;
		}
	}
}
