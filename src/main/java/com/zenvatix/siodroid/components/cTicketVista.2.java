package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.fiscalization.Transmission;

public class cTicketVista {
	
	public sdTicket TICKET;
	public cBotoneraTicket cMV;
	private ListView gridTicket;
	cTicketAdapterV2 ticketAdapter = null;
	
	public Boolean ReadOnly = true;
	public Boolean IsPack = false;

	public dProductoLinea PRODUCTOLINEA = null;
	public dPadLinea PADLINEA = null;
	
	private OnTicketListener onTicketListener = null;

	OnInternalNewTicketListener onInternalNewTicketListener = null;

	Context mContext;
	
	boolean FIRSTENTRY = true;
	
	private interface IShowTicketListener {
		public void Continue(boolean IsOK); 	
	}
	
	public interface OnNewTicketListener {
		public void onNewTicketCreated(sdTicket elemento);
	}

	/**
	 * In CLI mode the device licence is checked with its hardware id before any ticket is created.
	 */
	public void CreateNewTicket(final String Zona, final String Puesto, final String Caja){
		
		if (cMain.currentPragma.ISCLI) {
			cDBCli.cCommIsValid ISVA = new cDBCli.cCommIsValid();
			ISVA.setOnListener(new cDBCli.cCommIsValid.OnListener()
            {
                @Override
                public void onResult(syClientes.syResult resultado, boolean isvalid)
                {
                    if (isvalid) 
                        CreateNewTicket_Internal_0(Zona, Puesto, Caja);
                    else {
                        // The licence result may come from a background thread, so the message and
                        // the null notifications are posted to the main looper.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("CLI_NOT_LICENSED"));
                                if (onTicketListener != null)
                                    onTicketListener.onTicketReaded(null);
                                if (onInternalNewTicketListener != null)
                                    onInternalNewTicketListener.onNewTicketCreated(null);
                            }
                        });
                    }

                }
            });
		    ISVA.execute(new pUniqueID(mContext).getHardwareId());
        }else 
            CreateNewTicket_Internal_0(Zona, Puesto, Caja);
	}
	
	public void CreateNewTicket_Internal_0(final String Zona, final String Puesto, final String Caja){

		// The Belgian engine needs the fiscal device before a ticket may be created. Only OK or
		// WARNING lets creation go on.
		if(cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium){
			

			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
				
				@Override
				public void onStatus(Transmission.Status status) {
					if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {

						// The status callback may arrive on any thread, so UI work runs directly
						// only on the main looper and is posted there otherwise.
						if (Looper.myLooper() == Looper.getMainLooper()) {
							CreateNewTicket_Internal_1(Zona, Puesto, Caja);
						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									CreateNewTicket_Internal_1(Zona, Puesto, Caja);
								}
							});
						}
					} else {
						// On any other status the keypad returns to its main page, and both
						// listeners get null so callers waiting for a ticket are still answered.
						if (cMV != null)
							cMV.setPage("*");

						if (Looper.myLooper() == Looper.getMainLooper()) {
							pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
							if (onTicketListener != null)
								onTicketListener.onTicketReaded(null);
							if (onInternalNewTicketListener != null)
								onInternalNewTicketListener.onNewTicketCreated(null);

						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
									if (onTicketListener != null)
										onTicketListener.onTicketReaded(null);
									if (onInternalNewTicketListener != null)
										onInternalNewTicketListener.onNewTicketCreated(null);
								}
							});
						}
					}
				}
			});
		} else {
			CreateNewTicket_Internal_1(Zona, Puesto, Caja);
		}

	}

	/**
	 * Asks the data layer to create the ticket. The result comes back in the listener below.
	 */
	public void CreateNewTicket_Internal_1(final String Zona, final String Puesto, final String Caja){
        cDBTicket.cCommCreateTicket cCommInstance = new cDBTicket.cCommCreateTicket();

        cDBTicket.cCommCreateTicketData DATA = new cDBTicket.cCommCreateTicketData();
        DATA.TRAINING = cMain.TRAINING;
        DATA.ZONA = Zona;
        DATA.PUESTO = Puesto;

        // The tariff comes from the zone. When the zone has none, the current global tariff is
        // used.
        ContentValues CV_TARIFA = cTicket.GetTarifaByZona(Zona);
        if (CV_TARIFA != null)
            DATA.TARIFA = CV_TARIFA.getAsString("Codigo");
        else
            DATA.TARIFA = cMain.TARIFAACTUAL;

        DATA.CAJA = Caja;

		cCommInstance.setOnNewTicketListener(new cDBTicket.cCommCreateTicket.OnNewTicketListener() {

			@Override
			public void onNewTicketCreated(syTickets.syResult resultado, final sdTicket elemento) {

				if (resultado == syTickets.syResult.syOK) {
					// Header edits are made between Freeze and UnFreeze. Keep them paired so every
					// path that reaches UnFreeze has called Freeze.
					elemento.Freeze();
					// The tariff is read again from the created ticket's zone. If the zone has
					// none, the header keeps the tariff the ticket came back with.
					ContentValues CV_TARIFA = cTicket.GetTarifaByZona(elemento.GetCabecera().getZona());
					ContentValues CV_PUESTO = cTicket.GetPuestoByCodigo(elemento.GetCabecera().getZona(), elemento.GetCabecera().getPuesto());
					if (CV_TARIFA != null) {
						elemento.GetCabecera().setTarifa(CV_TARIFA.getAsString("Codigo"));
						elemento.GetCabecera().setTarifa_Nombre(CV_TARIFA.getAsString("Nombre"));

						// The header stores the tax-included flag as "S" or "N", taken from the
						// cached tariff.
						if (cCacheTarifa.GetTarifaIVAINCLUIDO(CV_TARIFA.getAsString("Codigo")))
							elemento.GetCabecera().setImpuestoIncluido("S");
						else
							elemento.GetCabecera().setImpuestoIncluido("N");
					}
					if (CV_PUESTO != null) {
						elemento.GetCabecera().setPuesto_Nombre(CV_PUESTO.getAsString("Nombre"));
					}
					elemento.UnFreeze();

					ShowTicket(elemento, new IShowTicketListener() {

						@Override
						public void Continue(boolean IsOK) {


							if (IsOK){
								if (cMV != null)
									cMV.setPage("*");
								pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "New ticket created", "Terminal=" + elemento.GetCabecera().getCaja() + "; Receipt=" + elemento.GetCabecera().getNumticket());
								// With COMENSALESSINO set to "S" the diner count is asked first.
								// Otherwise one unit of the automatic article is entered.
								if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "COMENSALESSINO"), "S"))
									ShowComensales();
								else
									IntroAutoArticulo(new Float(1));
							}
						}
					});

				} else {
					if (cMV != null)
						cMV.setPage("*");
					// On a locked journey the listeners get null first. Then the message is shown,
					// and only after that is onJornadaClosed raised.
					if (resultado == syTickets.syResult.syLOCKJOURNEY) {
						if (onTicketListener != null)
							onTicketListener.onTicketReaded(null);
						if (onInternalNewTicketListener != null)
							onInternalNewTicketListener.onNewTicketCreated(null);

						pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JORNADA_IS_CLOSED));
						if (onTicketListener != null)
							onTicketListener.onJornadaClosed();
					} else {
						// The error text depends on whether the connection is local or goes
						// through a server.
						if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
							pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticketserver));
						else
							pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticket));
						if (onTicketListener != null)
							onTicketListener.onTicketReaded(null);
						if (onInternalNewTicketListener != null)
							onInternalNewTicketListener.onNewTicketCreated(null);
					}
				}
			}
		});

		cCommInstance.execute(DATA);
	}

	public void LinkGridEvents() {
		if (gridTicket != null){
			gridTicket.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override 
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					
				}           
			});
		}
	}
	
	/**
	 * Loads a stored ticket by till and number. In CLI mode the licence is checked first, as when
	 * creating.
	 */
	public void ShowTicket(final String CAJA, final Integer CODIGO){

		if (cMain.currentPragma.ISCLI) {
			cDBCli.cCommIsValid ISVA = new cDBCli.cCommIsValid();
			ISVA.setOnListener(new cDBCli.cCommIsValid.OnListener()
            {
                @Override
                public void onResult(syClientes.syResult resultado, boolean isvalid)
                {
                    if (isvalid)
                        ShowTicket_Internal_0(CAJA, CODIGO);
                    else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("CLI_NOT_LICENSED"));
                                if (onTicketListener != null)
                                    onTicketListener.onTicketReaded(null);
                                if (onInternalNewTicketListener != null)
                                    onInternalNewTicketListener.onNewTicketCreated(null);
                            }
                        });
                    }

                }
            });
		    ISVA.execute(new pUniqueID(mContext).getHardwareId());
        }else				
            ShowTicket_Internal_0(CAJA, CODIGO);

	}
	
	/**
	 * The journey must be open before a ticket is loaded. When it is locked, only messages are
	 * shown and onJornadaClosed is raised. No ticket is loaded and onTicketReaded is not called.
	 */
	public void ShowTicket_Internal_0(final String CAJA, final Integer CODIGO){
		cDBTicket.cCommOpenJourney cCommInstance = new cDBTicket.cCommOpenJourney();
		cCommInstance.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			
			@Override
			public void onResult(syTickets.syResult resultado) {
				if (resultado == syTickets.syResult.syLOCKJOURNEY){
					cZReport.CanEnterNewSalesOnlyMessages(true, false);
					if (onTicketListener != null)
						onTicketListener.onJornadaClosed();
				}else
					ShowTicket_Internal_1(CAJA, CODIGO);
			}
		});
		cCommInstance.execute(new Object[]{null});
		
	}
	
	/**
	 * Replaces the adapter. The old one is destroyed and TICKET cleared before the new one is
	 * bound. TICKET is set again only when the adapter reports the read.
	 */
	public void ShowTicket_Internal_1(final String CAJA, final Integer CODIGO){
		
		FIRSTENTRY = true;
		
		if (ticketAdapter != null) {
			ticketAdapter.Destroy();
			ticketAdapter = null;
			TICKET = null;
		}
		ticketAdapter = new cTicketAdapterV2(mContext, ReadOnly);
		if (gridTicket != null)
			gridTicket.setAdapter(ticketAdapter);

		ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
			
			@Override
			public void onTicketReaded(sdTicket elemento) {
				// A null read still clears TICKET and notifies the listener, so callers learn the
				// load failed.
				if (elemento != null){
					TICKET = elemento;
					// The creation user is overwritten with the current user only when the ticket
					// is editable.
					if (!ReadOnly)
						TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO); 	            	
					ShowCabecera();
					
					if (onTicketListener != null)
						onTicketListener.onTicketReaded(TICKET);

					if (PRODUCTOLINEA != null)
						PRODUCTOLINEA.setLinea(null);
					if (PADLINEA != null)
						PADLINEA.setLinea(null);
					
	        	}else{
	        		TICKET = elemento;	        		
					
					if (onTicketListener != null)
						onTicketListener.onTicketReaded(TICKET);

					if (PRODUCTOLINEA != null)
						PRODUCTOLINEA.setLinea(null);
					if (PADLINEA != null)
						PADLINEA.setLinea(null);
	        	}
			}
			
			@Override
			public void onTicketChanged(sdTicket elemento) {
				TICKET = elemento;
				ShowCabecera();
				
				if (onTicketListener != null)
					onTicketListener.onTicketChanged(TICKET);
			}
		});

		ticketAdapter.setOnLineSelected(new cTicketAdapterV2.OnLineSelected() {
			
			@Override
			public boolean onLongClick(cTicketAdapterItemV2 elemento) {

				return false;
			}
			
			@Override
			public boolean onClick(cTicketAdapterItemV2 elemento) {
				// Clicks are ignored when the view is read-only and on lines whose state is "D".
				if (!ReadOnly && elemento != null && elemento.getTicketLinea() != null) {
					
					if (!pBasics.isEquals(elemento.getTicketLinea().getEstado(), "D")) {
				
						//Aquí se capturan los clicks de las líneas... si nos marcan true no se procesa
						boolean IsClickTaken = false;
						// Returning true from onLineClicked consumes the click, and the line page
						// is not opened.
						if (onTicketListener != null)
							IsClickTaken = onTicketListener.onLineClicked(elemento.getTicketLinea());
						
						if (!IsClickTaken && cMV != null) {
							
							// While text is typed on the keypad, a line click must not switch the
							// keypad page.
							if (!cMV.isTextEntered()){
								
								// In pack mode, lines of type "2" do not open the line page.
								if (!IsPack || !pBasics.isEquals(elemento.getTicketLinea().getTipo(), "2")){
								
									cMV.setPage("line");
									DoAdjustKeyboard(elemento.getTicketLinea());
									
									// Scrolls to the selected line after 400 ms. The fields are
									// checked again in the runnable because they can be cleared in
									// the meantime.
									gridTicket.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (gridTicket != null && ticketAdapter != null){
												gridTicket.smoothScrollToPosition(ticketAdapter.getSelectedElementNumber());
											}														
										}
									}, 400);
									// True tells the adapter the click was handled.
									return true;
									
								}
							}
						}
					}
				}
				return false;
			}
		});
		
		LinkGridEvents();
		ticketAdapter.go(CAJA, CODIGO);
	}

	/**
	 * Same journey check as the listener variant, but with nothing to continue afterwards.
	 */
	public void ShowTicket(final sdTicket ticket){

    	cDBTicket.cCommOpenJourney cCommInstance = new cDBTicket.cCommOpenJourney();
		cCommInstance.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			
			@Override
			public void onResult(syTickets.syResult resultado) {
				if (resultado == syTickets.syResult.syLOCKJOURNEY){
					cZReport.CanEnterNewSalesOnlyMessages(true, false);
					if (onTicketListener != null)
						onTicketListener.onJornadaClosed();
				}else
					ShowTicket_Internal(ticket);
			}
		});
		cCommInstance.execute(new Object[]{null});
		
	}
	
	/**
	 * Continue(true) is posted to the main thread only after the journey is open and the ticket is
	 * bound. On a locked journey the listener is never called, so the new-ticket follow-up (diners
	 * or auto article) does not run.
	 */
	public void ShowTicket(final sdTicket ticket, final IShowTicketListener listener){
		
    	cDBTicket.cCommOpenJourney cCommInstance = new cDBTicket.cCommOpenJourney();
		cCommInstance.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			
			@Override
			public void onResult(syTickets.syResult resultado) {
				if (resultado == syTickets.syResult.syLOCKJOURNEY){
					cZReport.CanEnterNewSalesOnlyMessages(true, false);
					if (onTicketListener != null)
						onTicketListener.onJornadaClosed();
				}else{
					ShowTicket_Internal(ticket);
					
					if (listener != null) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.Continue(true);
							}
						});
					}
				}
			}
		});
		cCommInstance.execute(new Object[]{null});
		
	}
	
	/**
	 * Binds an already loaded ticket without reading it again. Any exception while binding is
	 * swallowed, so the listeners at the end are always notified with whatever TICKET holds, null
	 * included.
	 */
	public void ShowTicket_Internal(final sdTicket ticket){
		
		FIRSTENTRY = true;
		try {

            if (ticketAdapter != null) {
                ticketAdapter.Destroy();
                ticketAdapter = null;
                TICKET = null;
            }
            // A null ticket shows the empty ticket instead of binding an adapter.
            TICKET = ticket;

            if (TICKET != null) {

                if (!ReadOnly)
                    TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                ticketAdapter = new cTicketAdapterV2(mContext, ReadOnly);
                if (gridTicket != null)
                    gridTicket.setAdapter(ticketAdapter);
                ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {

                    // TICKET is already set and the listeners are notified at the end of this
                    // method, so a read here only refreshes the header and clears the line
                    // editors.
                    @Override
                    public void onTicketReaded(sdTicket elemento) {

                        ShowCabecera();

                        if (PRODUCTOLINEA != null)
                            PRODUCTOLINEA.setLinea(null);
                        if (PADLINEA != null)
                            PADLINEA.setLinea(null);
                    }

                    @Override
                    public void onTicketChanged(sdTicket elemento) {
                        TICKET = elemento;
                        ShowCabecera();

                        if (onTicketListener != null)
                            onTicketListener.onTicketChanged(TICKET);
                    }
                });

                ticketAdapter.setOnLineSelected(new cTicketAdapterV2.OnLineSelected() {
                    @Override
                    public boolean onLongClick(cTicketAdapterItemV2 elemento) {
                        return false;
                    }

                    @Override
                    public boolean onClick(cTicketAdapterItemV2 elemento) {
                        // On this path only ReadOnly gates clicks. The line state is not checked.
                        if (!ReadOnly) {

                            //Aquí se capturan los clicks de las líneas... si nos marcan true no se procesa
                            boolean IsClickTaken = false;
                            if (onTicketListener != null)
                                IsClickTaken = onTicketListener.onLineClicked(elemento.getTicketLinea());

                            if (!IsClickTaken && cMV != null) {

                                if (!cMV.isTextEntered()) {

                                    if (!IsPack || !pBasics.isEquals(elemento.getTicketLinea().getTipo(), "2")) {

                                        cMV.setPage("line");
                                        DoAdjustKeyboard(elemento.getTicketLinea());

                                        if (ticketAdapter != null && gridTicket != null) {
                                            gridTicket.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (gridTicket != null && ticketAdapter != null) {
                                                        gridTicket.smoothScrollToPosition(ticketAdapter.getSelectedElementNumber());
                                                    }
                                                }
                                            }, 400);
                                        }
                                        return true;

                                    }
                                }
                            }

                        }
                        return false;
                    }
                });

                LinkGridEvents();
                // The header is shown right after the adapter gets the ticket, without waiting for
                // its read callback.
                ticketAdapter.go(ticket);
                ShowCabecera();
            } else
                ShowEmptyTicket();

        }catch (Exception e){};
		
		// Both listeners are notified on every path through this method.
		if (onTicketListener != null)
			onTicketListener.onTicketReaded(TICKET);
		if (onInternalNewTicketListener != null)
			onInternalNewTicketListener.onNewTicketCreated(TICKET) ;
	}
}
