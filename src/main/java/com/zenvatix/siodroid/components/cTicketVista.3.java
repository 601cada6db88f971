package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaDiferenciaciones;
import com.zenvatix.siodroid.helpers.cVentaPacks;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class cTicketVista {

    public interface OnInternalNewTicketListener {
	void onNewTicketCreated(sdTicket elemento);
    }

    public interface AddProductoThreadListener {
	void OnFinish();
    }

    public cTicketAdapterV2 GetAdapter() {
	return ticketAdapter;
    }

    cTicketAdapterV2 ticketAdapter = null;
    public dProductoLinea PRODUCTOLINEA = null;
    public dPadLinea PADLINEA = null;

    // Ticket que se muestra en la vista
    public sdTicket TICKET;

    // Botonera del ticket
    public cBotoneraTicket cMV;

    // Puesto que genera el ticket
    private String ___PUESTO;

    // Zona que genera el ticket
    private String ___ZONA;

    // Caja en la cual se va a generar el ticket
    private String ___CAJA;

    Context mContext;

    // Balanza para los artículos que se venden a peso
    gsDeviceSCA DeviceSCA;

    /**
     * Arguments handed to AddProductoThread for one add.
     */
    private class AddProductoTaskInfo {
	public String nombre;
	public String producto;
	public Float unidades;
	public cPersistArticulos.cArticulo CV = null;
	public InfoPackChildren ipc = null;
	public sdTicketLinea liIncDec;
	public Float vaIncDec;
	public Float price = null;
	public Boolean isIncDec = false;
    }

    protected interface AvailableStockListener {
	public void resultDelivery(boolean resultado);
    }

    /**
     * The pack group a child product is being added to. lineamaster is the pack line that group
     * belongs to.
     */
    public class InfoPackChildren {
	public String codigopack;
	public String grupopack;
	public String grupopacknombre;
	public sdTicketLinea lineamaster;
    }

    /**
     * One permit with fair ordering. Every AddProductoThread started in this class receives this
     * same instance, so they all share that single permit.
     */
    private Semaphore ADD_PRODUCT_THREAD_SEMAPHORE = new Semaphore(1, true);

    public void RefreshTicketView(){

    }

    public void DeleteLinea(final sdTicketLinea TL) {

	// A line may be deleted with the full delete permission. It may also be deleted with the
	// conditional one, but only while getUnidadesCocina() is 0.
	if (TL != null && (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)
		|| (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED) && TL.getUnidadesCocina() == 0))){

	    // Nothing happens until the user confirms, and all the work runs in the dialog callback.
	    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
		    cCommon.getLanguageString(R.string.deseaeliminarlinea),
		    cMain.context,
		    cCommon.getLanguageString("Aceptar"),
		    cCommon.getLanguageString("Cancelar"),
		    new pQuestion.OnDialogResult() {

			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {

				// Si se pulsa el OK
				if (resultado == pQuestion.DialogResult.OK) {

					// Se eliminan las líneas que pertenecen a la línea
				    synchronized (TICKET.lineasLockObject) {

						// Lines that belong to this one (PerteneceA equal to its Linea) are
						// discarded before the line itself. Each change is made between Freeze and
						// UnFreeze, under the ticket's line lock.
						for(sdTicketLinea TL1 : TICKET.GetLineasTicket()){

							if (TL1.getPerteneceA() == TL.getLinea()) {
								TL1.Freeze();

								TL1.setEstado("D");
								TL1.setUsuarioDescarte(cMain.USUARIO);
								TL1.setFechaDescarte(pBasics
										.getFieldFromDate(new Date()));

								TL1.UnFreeze();

							}
						}
				    }

					// Se elimina la linea
				    TL.Freeze();

				    TL.setEstado("D");
				    TL.setUsuarioDescarte(cMain.USUARIO);
				    TL.setFechaDescarte(pBasics.getFieldFromDate(new Date()));

				    TL.UnFreeze();

					// Si la línea que se está eliminando es un packitem
					if (pBasics.isEquals(TL.getTipo(), "3")) {

						// Se va a recorrer todas las líneas del ticket para ver
						// si ya se ha completado el pack en cada una de ellas
						synchronized (TICKET.lineasLockObject) {

							for (sdTicketLinea TL1 : TICKET.GetLineasTicket()) {


								// Si es el pack del packitem que se está eliminando
								// se revisa si se ha completado
								if (TL1.getLinea() == TL.getPerteneceA()
										&& (pBasics.isEquals(TL1.getTipo(), "2"))) {

									TL1.Freeze();

									if (cTicket.IsPackComplete(TICKET, TL1))
										TL1.setIsPackComplete(true);
									else
										TL1.setIsPackComplete(false);

									TL1.UnFreeze();
								}
							}
						}
					}

					// Se añade el log del usuario
					pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
							"Ticket line deleted", "Product=" + TL.getCodigoArticulo());


					// Si hay vista de línea de producto
					if (PRODUCTOLINEA != null) {

						// Se pone a null
						PRODUCTOLINEA.setLinea(null);
					}

					// Si hay vista de modificadores
					if (PADLINEA != null) {

						// Se pone a null la línea
						PADLINEA.setLinea(null);
					}

					// Si hay adaptador
					if (ticketAdapter != null) {

						// Se pone a null el elemento seleccionado
						// y el número a 0
					    ticketAdapter.setSelectedElement(null);
					    ticketAdapter.setSelectedElementNumber(0);

					}

					// Si hay botonera
					if (cMV != null) {

						// Se restablece la página
						cMV.setPage("*");

					}
			    }
			}
		    });
	}
    }

    public void AddProductoGeneric(final String producto, final Float unidades, final String nombre,
				   final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO) {

	if (Looper.myLooper() == Looper.getMainLooper()) {
	    AddProductoGenericMainThread(producto, unidades, nombre, ipc, price, ARTICULO);
	} else {
	    try {
		// Looper.prepare throws if this thread already has a looper, and that exception is
		// swallowed on purpose.
		Looper.prepare();
	    } catch (Exception e) {

	    }

	    // The add always runs on the main thread. From a worker thread it is posted, so this
	    // method returns before the product is added.
	    Handler mainHandler = new Handler(Looper.getMainLooper());
	    mainHandler.post(new Runnable() {
		@Override
		public void run() {
		    AddProductoGenericMainThread(producto, unidades, nombre, ipc, price, ARTICULO);
		}
	    });
	}

    }

    public void AddProductoGenericMainThread(final String producto, final Float unidades, final String nombre,
				 final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO) {

		pMessage.logDiffTime("AddProductoGeneric", "just called", false);

		// If there is no zTicket, nothing is added and no message is shown.
		if (cTicket.getzTicket() != null) {
			if (!cTicket.getzTicket().isAGEVEntered(TICKET)) {

				boolean AGV = false;

				// Se comprueba si el artículo requiere verificación de edad
				if (ARTICULO != null) {

					if (pBasics.isEquals("S", ARTICULO.ageverification)) {

						AGV = true;  // está habilitado para 'age verification'
					}
				} else {
					// Sin datos del artículo se consulta por su código
					AGV = cTicket.GetArticuloAgeVerificationByCodigo(producto);
				}

				if (AGV) {

					// The dialog is non-modal. The return below stops this call, and the add only
					// continues from the dialog callback.
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.AGEV_QUESTION),
							mContext, new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult resultado) {
									if (resultado == pQuestion.DialogResult.OK) {
										// The callback may arrive off the main thread, so the
										// ticket creation and the add are re-posted there.
										if (Looper.myLooper() == Looper.getMainLooper()) {
											if (TICKET == null) {
											    setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
													@Override
													public void onNewTicketCreated(sdTicket elemento) {
														if (elemento != null)
														    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
														setOnInternalNewTicketListener(null);
													}
												});
											    CreateNewTicket(___ZONA, ___PUESTO,
														___CAJA);
											} else {
												pLogger.AddSimpleEntry(
														pLogger.EntryKind.Receipts,
														"Ticket line add product",
														"Product=" + producto);
											    AddProductoGenericInternal(producto, unidades, nombre,
														ipc, price, ARTICULO);
											}
										} else {
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (TICKET == null) {
													    setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
															@Override
															public void onNewTicketCreated(sdTicket elemento) {
																if (elemento != null)
																    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
																setOnInternalNewTicketListener(null);
															}
														});
													    CreateNewTicket(___ZONA, ___PUESTO,
																___CAJA);
													} else {
														pLogger.AddSimpleEntry(
																pLogger.EntryKind.Receipts,
																"Ticket line add product",
																"Product=" + producto);
													    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
													}
												}
											});
										}
									} else {
										// If the user refuses, an empty ticket is still created
										// when none exists. The listener is cleared first so that
										// nothing gets added to it.
										if (cTicketVista.this.TICKET == null) {
										    setOnInternalNewTicketListener(null);
										    CreateNewTicket(___ZONA, ___PUESTO,
												    ___CAJA);
										}
									}
								}
							});
					return;
				}
			}

			if (TICKET == null) {
			    // The listener is installed before CreateNewTicket so the product is added once
			    // the ticket exists. It is cleared after the first call so later tickets do not
			    // repeat this add. If the created ticket is null, the product is dropped.
			    setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
					@Override
					public void onNewTicketCreated(sdTicket elemento) {
						if (elemento != null)
						    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
					    setOnInternalNewTicketListener(null);
					}
			    });
			    CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
			} else {
				pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
						"Ticket line add product", "Product=" + producto);
			    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
			}
		}
    }

    private void AddProductoGenericInternal(final String producto, final Float unidades, final String nombre,
					    final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO) {

	if (ARTICULO != null) {

		// A child cannot be added to a pack group that is already complete.
		if (ipc != null
				&& cTicket.IsPackGroupComplete(TICKET, ipc.lineamaster,
						ipc.grupopack)) {
			pMessage.ShowMessage(mContext,
					cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.Ya_ha_completado_este_grupo_del_pack_));

		} else {

			// Articles with variants open the picker instead. The chosen code goes back through
			// AddProductoGeneric, so the age and stock checks run again for the variant.
			if (ARTICULO.haschildren) {
				cVentaDiferenciaciones cAMS = new cVentaDiferenciaciones(
						mContext, mContext);
				cAMS.TicketActual = TICKET; cAMS.Master = producto;
				cAMS.setCardCaption(cCommon.getLanguageString(R.string.Diferenciaciones));
				cAMS.setCardKind(pEnum.CardKind.Unbound);
				cAMS.setCardParent(mContext);
				cAMS.setOnSetValueButtonClickHandler(new cVentaDiferenciaciones.OnSetValueButtonClickDiferenciacionesHandler() {
							@Override
							public boolean ValueButtonClick(Object sender,
									int ButtonId, ContentValues value) {
								if (ButtonId == 0
										&& value != null) {

								    AddProductoGeneric(
										value.getAsString("Codigo"),
										unidades,
										nombre,
										ipc,
										price,
										cPersistArticulos.generateArticulo(value
												.getAsString("Codigo")));
								}
								return true;
							}
						});
				cAMS.CreateLayout("main");

			}


			else if (ARTICULO.haspeso) {

				if(DeviceSCA != null)
				{
					// OpenPort and Command_ReadValue both return 0 on success. The port is closed
					// and disposed right after a successful read.
					if(DeviceSCA.OpenPort() == 0) {

						if(DeviceSCA.Command_ReadValue() == 0){

							Float UniD = DeviceSCA.getReadedValueDecimal();
							DeviceSCA.ClosePort();
							DeviceSCA.DisposePort();

							if (UniD != null) {

								// A zero weight is refused, and so is a null one.
								if(UniD != 0) {
									final Float unidades_peso = UniD;

									// When a price must be entered and none was given, the add is
									// handed to the price view instead of going straight on.
									if (MustChangePrice(producto, ARTICULO) && price == null) {

										ShowViewChangePriceAuto(producto, unidades_peso, nombre, ipc, price, ARTICULO);

									} else {

										CheckIfAvailableStock(TICKET, producto, unidades.floatValue(), ARTICULO, new AvailableStockListener() {
											@Override
											public void resultDelivery(boolean resultado) {
												if (resultado) {

													AddProductoTaskInfo APT = new AddProductoTaskInfo();
													APT.nombre = null;
													APT.producto = producto;
													APT.unidades = unidades_peso;
													APT.price = price;
													APT.CV = ARTICULO;
													APT.ipc = ipc;

													// Se añade el producto en un thread aparte
													AddProductoThread cThread = new AddProductoThread(APT, ADD_PRODUCT_THREAD_SEMAPHORE,
															new AddProductoThreadListener() {
																@Override
																public void OnFinish() {
																}
															});

													// Priority 5 is Thread.NORM_PRIORITY.
													cThread.setPriority(5);
													cThread.start();
												}
											}
										});
									}
								}else
									pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
											"Se ha le\u00eddo peso cero. Int\u00e9ntelo de nuevo por favor.");
							} else
								pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
										"El peso le\u00eddo es incorrecto. Int\u00e9ntelo de nuevo por favor.");
						} else
							pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
									"No se ha podido leer el peso de la balanza. Int\u00e9ntelo de nuevo por favor.");
					} else
						pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
								"Fallo al abrir el puerto de la balanza. Int\u00e9ntelo de nuevo por favor.");
				}else {
					// With no scale configured, the line quantity is 0.
					final Float unidades_peso = 0f;

					if (MustChangePrice(producto, ARTICULO) && price == null) {

						ShowViewChangePriceAuto(producto, unidades_peso, nombre, ipc, price, ARTICULO);

					} else {

						CheckIfAvailableStock(TICKET, producto, unidades.floatValue(), ARTICULO, new AvailableStockListener() {
							@Override
							public void resultDelivery(boolean resultado) {
								if (resultado) {

									AddProductoTaskInfo APT = new AddProductoTaskInfo();
									APT.nombre = null;
									APT.producto = producto;
									APT.unidades = unidades_peso;
									APT.price = price;
									APT.CV = ARTICULO;
									APT.ipc = ipc;

									// Se añade el producto en un thread aparte
									AddProductoThread cThread = new AddProductoThread(APT, ADD_PRODUCT_THREAD_SEMAPHORE,
											new AddProductoThreadListener() {
												@Override
												public void OnFinish() {
												}
											});

									cThread.setPriority(5);
									cThread.start();
								}
							}
						});
					}
				}
			}

			else {


				if (MustChangePrice(producto, ARTICULO) && price == null) {

					ShowViewChangePriceAuto(producto, unidades, nombre, ipc, price, ARTICULO);

				} else {


						pMessage.logDiffTime("AddProductoGenericInternal", "before task to add product", false);
						CheckIfAvailableStock(TICKET, producto,
						unidades.floatValue(), ARTICULO, new AvailableStockListener() {
							@Override
							public void resultDelivery(boolean resultado) {
								if (resultado) {

									AddProductoTaskInfo APT = new AddProductoTaskInfo();
									APT.nombre = null;
									APT.producto = producto;
									APT.unidades = unidades;
									APT.price = price;
									APT.CV = ARTICULO;
									APT.ipc = ipc;

									// Se añade el producto en un thread aparte
									AddProductoThread cThread = new AddProductoThread(APT, ADD_PRODUCT_THREAD_SEMAPHORE,
											new AddProductoThreadListener() {
												@Override
												public void OnFinish() {
												}
											});

									cThread.setPriority(5);
									cThread.start();

								}

							}
						});
				}
			}
		}
	} else {
		pMessage.ShowMessage(
				mContext,
				cCommon.getLanguageString(R.string.Informacion_al_usuario),
				cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
	}
}

    /**
     * The adapter is rebuilt when the pack window closes, whatever its result. Only after that is
     * the listener called.
     */
    private void ShowPack(final sdTicketLinea TL, final OnShowPackListener listener) {
	cVentaPacks cAMS = new cVentaPacks(mContext, mContext);
	cAMS.TicketActual = TICKET;
	cAMS.LineaActual = TL;
	cAMS.setCardCaption(cCommon.getLanguageString(R.string.Packs));
	cAMS.setCardKind(pEnum.CardKind.Unbound);
	cAMS.setCardParent(mContext);
	cAMS.CreateLayout("main");

	cAMS.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {

	    @Override
	    public void Listener(boolean result) {
		Log.d("Listener", "LISTENER CALLED!");
	    ticketAdapter.DataReconstruct();
					if (listener != null)
			    listener.Completed();
	    }
	});

    }

    interface OnShowPackListener {

	void Completed();

    }

    /**
     * When there is no line there is nothing to check, so the answer is true.
     */
    protected void CheckIfAvailableStock(final sdTicket THETICKET, float unidades, final sdTicketLinea TL, final AvailableStockListener listener) {

	if (TL != null)
	    CheckIfAvailableStock(THETICKET, TL.getCodigoArticulo(), unidades, null, listener);
	else if (listener != null)
	    listener.resultDelivery(true);
    }

    /**
     * The listener may be answered at once, or later from the article's stock callback, so callers
     * must do the actual add inside resultDelivery. When the summed quantity below comes to zero,
     * the listener is never called at all.
     */
    protected void CheckIfAvailableStock(final sdTicket THETICKET, final String producto,float unidades, cPersistArticulos.cArticulo CV, final AvailableStockListener listener) {

	if (!cCommon.IsStocksAvailable()) {
	    if (listener != null)
		listener.resultDelivery(true);
	    return;
	}

	// The total is the new quantity plus every active ("A") line and supplement of the same
	// product already on the ticket. For example, adding 2 with lines of 3 and 1 already on the
	// ticket gives 6.
	float PLUSMINUSUNITS = unidades;
	if (THETICKET != null) {

	    synchronized (THETICKET.lineasLockObject) {
		for (sdTicketLinea TL : THETICKET.GetLineasTicket()) {
		    if (TL != null) {
			if (pBasics.isEquals("A", TL.getEstado()) && pBasics.isEquals(producto, TL.getCodigoArticulo()))
			    PLUSMINUSUNITS += TL.getUnidades();

			for (sdTicketLinea TLSUP : TL.GetSuplementos())
			    if (TLSUP != null && pBasics.isEquals("A", TLSUP.getEstado()) && pBasics.isEquals(producto, TLSUP.getCodigoArticulo()))
				PLUSMINUSUNITS += TLSUP.getUnidades();

		    }
		}
	    }
	}

	// A zero total skips the check, and the listener is not called in that case.
	if (PLUSMINUSUNITS != 0 && cCommon.IsStocksAvailable()) {
	    boolean CONTROLASTOCK = false;
	    boolean VENDERSINSTOCK = true;
	    // This is built even when CV is given, because the stock lookup below always runs on CVA.
	    cPersistArticulos.cArticulo CVA = cPersistArticulos.generateArticulo(producto);

	    if (CV != null)  {
		CONTROLASTOCK = CV.controlastock;
		VENDERSINSTOCK = CV.vendersinstock;
		// Type "2" articles are never stock-controlled, whatever their own flags say.
		if (pBasics.isEquals("2", CV.tipo)) {
		    CONTROLASTOCK = false;
		    VENDERSINSTOCK = true;
		}
	    } else {
		if (CVA != null) {
		    if (pBasics.isEquals("2", CVA.tipo)) {
			CONTROLASTOCK = false;
			VENDERSINSTOCK = true;
		    } else {
			CONTROLASTOCK = CVA.controlastock;
			VENDERSINSTOCK = CVA.vendersinstock;
		    }
		}
	    }

	    // Only articles that control stock and may not be sold without it wait for the stock
	    // figure. A negative stockactual shows an alert and refuses the add.
	    if (CONTROLASTOCK && !VENDERSINSTOCK) {

		    CVA.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
			@Override
			public void onStockInfoUpgraded(cPersistArticulos.cArticulo self) {
				if (self.stockactual < 0) {
					cCore.ShowMessageNoModal(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.StockInsuficienteParaVenta), null, cCore.context);
				if (listener != null)
				    listener.resultDelivery(false);
				} else {
				if (listener != null)
				    listener.resultDelivery(true);
				}
			}
		    });
		    CVA.FillStocksInfo(PLUSMINUSUNITS);


	    } else {
		if (listener != null)
		    listener.resultDelivery(true);
	    }

	}
    }

    public void ChangeOneRow() {
    }

}
