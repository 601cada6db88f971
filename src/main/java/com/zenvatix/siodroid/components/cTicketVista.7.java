package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaModificadores;
import com.zenvatix.siodroid.helpers.cVentaSuplementos;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class cTicketVista {
	//region Members

    //region Principales
    private ListView gridTicket;

    public sdTicket TICKET;

    private Timer TIMER;

	Context mContext;

	cTicketAdapterV2 ticketAdapter = null;

    public dProductoLinea PRODUCTOLINEA = null;
    public dPadLinea PADLINEA = null;
    public cBotoneraTicket cMV;
    //endregion

	//endregion

	public void InitProcLastItem(final Integer i){
            if (Looper.getMainLooper().getThread()== Thread.currentThread()){
                gridTicket.setSelection(i);
            }else{
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gridTicket.setSelection(i);
                    }
                });
            }
    }

    public void InitProcLastItemLegacy(final Integer i){
	    // A cancelled java.util.Timer cannot schedule again, so a new one is created. Cancelling
	    // drops a pending selection, so within 600 ms only the last request takes effect.
	    if (TIMER == null){
		    TIMER = new Timer();
	    }else{
            TIMER.cancel();
            TIMER.purge();
		    TIMER = new Timer();
	    }

        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer thread, so the selection is posted to the list view.
                gridTicket.post(new Runnable() {
                    @Override
                    public void run() {
		                // Skips -1, the value indexOf returns when the line is not in the ticket.
		                if (i >= 0){
                            gridTicket.setSelection(i);
		                }
                    }
                });
            }
        }, 600);
    }

	/**
	 * Sets the enabled state of each line key for the current line. Nothing happens when the line
	 * or cMV is null.
	 */
	protected void DoAdjustKeyboard(sdTicketLinea TicketActual){
		if (TicketActual != null && cMV != null){
			if (cTicket.getzTicket().ArticuloHasSuplementos(TicketActual.getCodigoArticulo())){
				cMV.setKeyState("line", "Suplementos", true);
			}else{
				cMV.setKeyState("line", "Suplementos", false);
			}

			//MODIFICADORES
			if (cTicket.getzTicket().ArticuloHasModificadores(TicketActual.getCodigoArticulo())){
				cMV.setKeyState("line", "Modificadores", true);
			}else{
				cMV.setKeyState("line", "Modificadores", false);
			}

			if (pBasics.isEquals(TicketActual.getTipo(),"2")){
				cMV.setKeyState("line", "Packs", true);
			}else{
				cMV.setKeyState("line", "Packs", false);
			}

			// Lines of type "3" can never be invited, even with the permission.
			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_INVITACIONES) && !pBasics.isEquals(TicketActual.getTipo(),"3")){
				cMV.setKeyState("line", "Invitar", true);
			}else{
				cMV.setKeyState("line", "Invitar", false);
			}

			// Renaming needs both the CAMBIAR_NOMBRE setting and the user permission.
			if (gsRegionData.GetConfigBoolean("CAMBIAR_NOMBRE")){
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARNOMBRE)){
					cMV.setKeyState("line", "Nombre", true);
				}else{
					cMV.setKeyState("line", "Nombre", false);
				}
			}else{
				cMV.setKeyState("line","Nombre",false);
			}
			if (CanChangePrice(TicketActual.getCodigoArticulo(),false,cPersistArticulos.generateArticulo(TicketActual.getCodigoArticulo()))){
				cMV.setKeyState("line","Precio",true);
			}else{
				cMV.setKeyState("line","Precio",false);
			}
			// Redraws once, after every key state is set.
			cMV.refreshCurrentKeyboard();
		}
	}

	private class AddProductoTaskInfo{
		public Float unidades;
		public String producto;
		public String nombre;
		public cPersistArticulos.cArticulo CV=null;
		public InfoPackChildren ipc=null;
		public Float price = null;
		public sdTicketLinea liIncDec;
		public Float vaIncDec;
		public Boolean isIncDec = false;
	}

	public interface AddProductoThreadListener{
		public void OnFinish();
	}

    private class AddProductoThread extends Thread{
		private AddProductoTaskInfo APTI;
		private Semaphore SEMAPHORE;
		private boolean FULLWAIT = true;
		private int ICOUNTER;

		private sdTicketLinea result = null;
		private AddProductoThreadListener LISTENER=null;

		public AddProductoThread(AddProductoTaskInfo ti, Semaphore semaphore, AddProductoThreadListener listener){
			APTI = ti;
			LISTENER = listener;
			SEMAPHORE = semaphore;
		}

		/**
		 * Returns 0 when PLUS_MINUS is enabled or there is no ticket. Otherwise it returns the
		 * sign of the first line not in state "D" with nonzero units, e.g. 1 for +2 units and -1
		 * for -1 units. Zero-unit lines are skipped.
		 */
		public int checkValues(){
			int onlyvalues = 0;

			if (gsRegionData.GetConfigBoolean("PLUS_MINUS") || TICKET == null){
				return onlyvalues;
			}

			// The line list is read under the ticket's line lock so it cannot change during the
			// scan.
			synchronized (TICKET.lineasLockObject){
				for (final sdTicketLinea TL : TICKET.GetLineasTicket()){
					if (!pBasics.isEquals(TL.getEstado(), "D")){
						if (TL.getUnidades() > 0){
							onlyvalues = 1;
						}
						if (TL.getUnidades() < 0){
							onlyvalues = -1;
						}
					}
					if (onlyvalues != 0){
						break;
					}
				}
			}

			return onlyvalues;
		}

		//region > handleMessage
		private Handler mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg){
				// Every branch must end in SendFinishSignal, directly or from a card or pack
				// callback, because the semaphore release there is what lets the next queued add
				// proceed.
				try {
					switch (msg.what) {
						case 0:{
							TICKET.notifyTicketLineaAdded(result);

							ShowCabecera();

							if (PRODUCTOLINEA != null) {
								PRODUCTOLINEA.setLinea(result);
							}
							if (PADLINEA != null) {
								PADLINEA.setLinea(result);
							}
							// A type "3" line points at its parent through getPerteneceA; the
							// parent type "2" line is re-checked so its complete flag reflects the
							// line just added. Freeze/UnFreeze brackets the change.
							if (pBasics.isEquals(result.getTipo(), "3")) {
								synchronized (TICKET.lineasLockObject) {
									for (sdTicketLinea TL1 : TICKET.GetLineasTicket()) {
										if (TL1.getLinea() == result.getPerteneceA()) {
											if (pBasics.isEquals(TL1.getTipo(), "2")) {
												TL1.Freeze();
												if (cTicket.IsPackComplete(TICKET, TL1)) {
													TL1.setIsPackComplete(true);
												} else {
													TL1.setIsPackComplete(false);
												}
												TL1.UnFreeze();
											}
										}
									}
								}
							}
							//region | COMPROBAR SI EL PRODUCTO A AÑADIR TIENE SUPLEMENTOS/MODIIFICADORES
							if (pBasics.isEquals(result.getTipo(), "2")) {
								// The finish signal waits until the pack view reports Completed.
								ShowPack(result, new OnShowPackListener() {
									@Override
									public void Completed() {
										SendFinishSignal();
									}
								});

								InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));

							} else {
								// Mandatory supplements open first; mandatory modifiers are opened
								// only from the supplements callback, so the two cards appear one
								// after the other and finish is signalled after the last one
								// closes.
								if (APTI.CV.suplementosobligatorios) {
									cVentaSuplementos cAMS = new cVentaSuplementos(mContext, mContext);
									cAMS.TicketActual = TICKET;
									cAMS.LineaActual = result;
									cAMS.TarifaActual = result.getTarifa();
									cAMS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
									cAMS.setCardKind(pEnum.CardKind.Unbound);
									cAMS.setCardParent(mContext);
									cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
										@Override
										public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
											if (APTI.CV.modificadoresobligatorios) {
												cVentaModificadores cAMS = new cVentaModificadores(mContext, mContext);
												cAMS.TicketActual = TICKET;
												cAMS.LineaActual = result;
												cAMS.Master = result.getCodigoArticulo();
												cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
												cAMS.setCardKind(pEnum.CardKind.Unbound);
												cAMS.setCardParent(mContext);
												cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
													@Override
													public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
														InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
														SendFinishSignal();
														return true;
													}
												});
												cAMS.CreateLayout("main");

											} else {
												if (ticketAdapter != null) {
													InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
												}
												SendFinishSignal();
											}
											return true;
										}
									});
									cAMS.CreateLayout("main");

								} else if (APTI.CV.modificadoresobligatorios) {
									cVentaModificadores cAMS = new cVentaModificadores(mContext, mContext);
									cAMS.TicketActual = TICKET;
									cAMS.LineaActual = result;
									cAMS.Master = result.getCodigoArticulo();
									cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
									cAMS.setCardKind(pEnum.CardKind.Unbound);
									cAMS.setCardParent(mContext);
									cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
										@Override
										public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
											InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
											SendFinishSignal();
											return true;
										}
									});
									cAMS.CreateLayout("main");
								} else {
									InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
									SendFinishSignal();
								}
							}
							break;
						}
						case 1:{
							if (result != null) {
								result.UnFreeze();
								if (ticketAdapter != null) {
									InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
								}
								if (PRODUCTOLINEA != null) {
									PRODUCTOLINEA.setLinea(result);
								}
								if (PADLINEA != null) {
									PADLINEA.setLinea(result);
								}
								if (pBasics.isEquals(result.getTipo(), "3")) {
									synchronized (TICKET.lineasLockObject) {
										for (sdTicketLinea TL1 : TICKET.GetLineasTicket()) {
											if (TL1.getLinea() == result.getPerteneceA()) {
												if (pBasics.isEquals(TL1.getTipo(), "2")) {
													TL1.Freeze();
													if (cTicket.IsPackComplete(TICKET, TL1)) {
														TL1.setIsPackComplete(true);
													} else {
														TL1.setIsPackComplete(false);
													}
													TL1.UnFreeze();
												}
											}
										}
									}
								}
								if (pBasics.isEquals(result.getTipo(), "2")) {
									ShowPack(result, new OnShowPackListener() {
										@Override
										public void Completed() {
											SendFinishSignal();
										}
									});
								} else {
									SendFinishSignal();
								}
							}
							break;
						}
						// The line is only unfrozen and the add finished, with no selection or
						// pack refresh.
						case 2:{
							result.UnFreeze();
							SendFinishSignal();
							break;
						}
					}
				}catch (Exception e){
					SendFinishSignal();
				}
			}
		};
		//endregion

		private void SendFinishSignal(){
			if (LISTENER != null){
				LISTENER.OnFinish();
			}
			SEMAPHORE.release();
			Log.d("cTicketVista", "SEMAPHORE RELEASED");
		}
	}

	interface OnShowPackListener{
		public void Completed();
	}

	public interface IShowViewClientesCallback{
		void WindowClosed(boolean newinterval);
	}

	public interface ISaveTicketListener{
		public void OnComplete();
	}
	public interface CreatePopupViewListener{
		void OnShow(gsActionBar actionbar);
	}


}
