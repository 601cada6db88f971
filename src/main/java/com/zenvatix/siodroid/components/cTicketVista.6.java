package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaCambioImporte;
import com.zenvatix.siodroid.helpers.cVentaCambioTarifa;
import com.zenvatix.siodroid.helpers.cVentaComensales;
import com.zenvatix.siodroid.pMantenimientosSelector;
import java.util.ArrayList;

public class cTicketVista {
	
	//region CABECERA
	
	private View viewCabecera;
	
	private IShowViewClientesCallback mShowViewClientesCallback;
	
	/**
	 * Zone, post and till passed to CreateNewTicket whenever this view creates a ticket on demand.
	 */
	private String ___ZONA;
	private String ___PUESTO;
	private String ___CAJA;
	//endregion
	
	Context mContext;
	
	//region INTERFACES
	
	
	public interface IShowViewClientesCallback
	{
		void WindowClosed(boolean selected);
	}
	
	/**
	 * Hook fired after CreateNewTicket. Every registration in this class does nothing on a null
	 * elemento and then clears itself.
	 */
	public interface OnInternalNewTicketListener
	{
		void onNewTicketCreated(sdTicket elemento);
	}
	//endregion
	//region LISTA  PACK
	
	public class InfoPackChildren {
		public String codigopack;
		public String grupopack;
		public String grupopacknombre;
		public sdTicketLinea lineamaster;
	}
	//endregion
	
	
	
	//region PRIVATE MEMBERS
	public sdTicket TICKET;
	//endregion
	
	//region OnTicketListener
	
	private OnTicketListener onTicketListener = null;
	//endregion
	
	//region CLIENTE [ OPCIONES ]
	
	public void setCliente(final ContentValues CV)
	{
		if(TICKET != null) cTicket.Cambiar_Cliente(TICKET , CV.getAsString("Codigo"));
		else
		{
			// The one-shot listener must be registered before CreateNewTicket. It reads the TICKET
			// field rather than elemento, and removes itself whether or not a ticket was created.
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket elemento) {
					if (elemento != null)
					{
						cTicket.Cambiar_Cliente(TICKET, CV.getAsString("Codigo"));
					}
					
					setOnInternalNewTicketListener(null);
				}
			});
			
			CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
		}

	}
	
	public void onActivityResult ( final int requestCode, final int resultCode, final Intent pResultIntent)
	{
		if(pResultIntent != null)
		{
			pResultIntent.getExtras();
		}
		
		ContentValues CV;
		// 100 answers ShowViewClientes and 101 answers ShowViewDescuentos. The result reaches
		// PARENTACTIVITY, which must pass it here.
		switch (requestCode)
		{
			case 100:
			{
				// resultCode 1 means a record was chosen. Any other code, including a cancel, is
				// treated as a request to remove the current client or discount.
				if(resultCode == 1) //Se ha seleccionado un cliente
				{
					cCommon.UpdateContext(mContext);
					CV = pResultIntent.getParcelableExtra("CurrentRecord");
					
					this.setCliente(CV);
					
					if(mShowViewClientesCallback != null)
						mShowViewClientesCallback.WindowClosed(true);
				}
				else //Solicitar el borrado del cliente del ticket
				{
					// Without a ticket nothing is asked and the callback is not called.
					if(TICKET != null)
					{
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_cliente_al_ticket___Esta_operacion_no_elimina_el_descuento_del_ticket_), mContext, new pQuestion.OnDialogResult() {
							
							@Override
							public void onResult(Object sender, pQuestion.DialogResult resultado)
							{
								if(resultado == pQuestion.DialogResult.OK)
								{
									// TICKET is checked again because the dialog is not modal and
									// the ticket may change before the answer.
									if(TICKET != null)cTicket.Eliminar_Cliente(TICKET);
									// Both answers report false, since no client was selected.
									if(mShowViewClientesCallback != null) mShowViewClientesCallback.WindowClosed(false);
								}
								else if(mShowViewClientesCallback != null) mShowViewClientesCallback.WindowClosed(false);
							}
						});
					}
				}
				break;
			}
			case 101:
			{

				if(resultCode == 1)
				{
					cCommon.UpdateContext(mContext);
					
					CV = pResultIntent.getParcelableExtra("CurrentRecord");
					
					//Descuento de tipo 2
					if(pBasics.isEquals("2",CV.getAsString("Tipo")))
					{
						//Obtener el importe del descuento
						float DD = CV.getAsFloat("Importe");
					
						//Si el importe del ticket es 0 -> No aplicar
						if(TICKET.GetCabecera().getImporte() == 0.0f)
						{
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							// This break leaves the whole request-code switch, so
							// Cambiar_Descuento_Pie below is skipped for a rejected discount.
							break;
						}
						//Si importe ticket - descuento < 0
						else if(TICKET.GetCabecera().getImporte() > 0 && TICKET.GetCabecera().getImporte() - DD <0.0f)
						{
							// For type 2 the amount must not exceed the ticket total. A total of
							// 10 with a discount of 12 gives -2 and is rejected; a discount of
							// exactly 10 leaves 0 and is applied.
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						else if(TICKET.GetCabecera().getImporte() < 0)
						{
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
					}
					//Descuento de tipo 3, sobre la base imponible
					else if(pBasics.isEquals("3",CV.getAsString("Tipo")))
					{
						//Obtener el importe del descuento
						float DD = CV.getAsFloat("Importe");
						
						//Si el importe del ticket es 0 -> No aplicar
						if(TICKET.GetCabecera().getImporte() == 0.0f)
						{
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						
						//Si base imponible - descuento < 0
						else if(TICKET.GetCabecera().getImporte() > 0 && TICKET.GetCabecera().getBaseImponible() - DD <0.0f)
						{
							// Type 3 checks the discount against the tax base instead of the
							// total, while the sign tests still use the total. With a total of
							// 12.10 and a base of 10.00, a discount of 11 is rejected even though
							// the total would cover it.
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						else if(TICKET.GetCabecera().getImporte() < 0)
						{
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						
					}
					
					
					// Only types 2 and 3 are checked; any other type is applied without comparing
					// amounts.
					cTicket.Cambiar_Descuento_Pie(TICKET, CV.getAsString("Codigo"));
				}
				else //Solicitar el borrado del descuento del ticket
				{

					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_del_descuento_al_ticket__), mContext, new pQuestion.OnDialogResult() {
						
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado)
						{
							if(resultado == pQuestion.DialogResult.OK)
							{
								if(TICKET != null)cTicket.Eliminar_Descuento_Pie(TICKET);
							}
						}
					});
					
				}
				
				
				break;
			}
		}
	}

	public Activity PARENTACTIVITY = null;

	public void ShowViewClientes() 
	{
		// Does nothing without PARENTACTIVITY, since the result must come back through that
		// activity.
		if (PARENTACTIVITY != null)
		{
			final Intent pML = new Intent(mContext, pMantenimientosSelector.class);
			final Bundle INTERNALbUNDLE = new Bundle();
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
			pML.putExtra("ALLOWRESIZE", true);

			PARENTACTIVITY.startActivityForResult(pML, 100);
		}
	}
	
	public void ShowViewClientes(final IShowViewClientesCallback callback) 
	{
		if (PARENTACTIVITY != null)
		{
			mShowViewClientesCallback=new IShowViewClientesCallback() {
				
				@Override
				public void WindowClosed(boolean selected) {
					if(callback != null )callback.WindowClosed(selected);
					
					// The wrapper clears itself after the first call, so the caller's callback
					// runs at most once per opened window.
					mShowViewClientesCallback=null;
				}
			};

			final Intent pML = new Intent(mContext, pMantenimientosSelector.class);
			final Bundle INTERNALbUNDLE = new Bundle();
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
			pML.putExtra("ALLOWRESIZE", true);

			PARENTACTIVITY.startActivityForResult(pML, 100);
		}
	}
	
	public void ShowViewDescuentos()
	{
		// Discounts need an existing ticket with a header; unlike clients and tariffs, no ticket
		// is created here.
		if ((TICKET != null) && (TICKET.GetCabecera() != null) && (PARENTACTIVITY != null))
		{
			final Intent pML = new Intent(mContext, pMantenimientosSelector.class);
			final Bundle INTERNALbUNDLE = new Bundle();
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Descuentos.value()));

			PARENTACTIVITY.startActivityForResult(pML, 101);
		}
	}
	
	public void ShowViewTarifas()
	{
		final cVentaCambioTarifa cAMS = new cVentaCambioTarifa(mContext, mContext);
		
		// Without a ticket TarifaActual is not set here; accepting a tariff then creates the
		// ticket.
		if ((TICKET != null) && (TICKET.GetCabecera() != null)) cAMS.TarifaActual = TICKET.GetCabecera().getTarifa();
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				
				
				switch(ButtonId)
				{
					case 0: //Aceptar
						//Asignar nueva tarifa al ticket, creandolo si no existe
						final String TT = cAMS.GetCurrentValue();
						if (TICKET != null) cTicket.Cambiar_Tarifa_Ticket(TICKET, TT, null, false);
						else {
							cTicketVista.this.setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
								@Override
								public void onNewTicketCreated(sdTicket elemento) {
									if (elemento != null)
									{
										cTicket.Cambiar_Tarifa_Ticket(TICKET, TT, null, false);
									}

									setOnInternalNewTicketListener(null);
								}
							});

							CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
						}
						break;
						
				}

				// Every button, not only Aceptar, returns true.
				return true;
			}
		});
		cAMS.CreateLayout("main");
	}
	
	public void ShowComensales()
	{
		final cVentaComensales cAMS = new cVentaComensales(mContext, mContext);
		
		if (TICKET != null) 
		{
			Integer VAL = TICKET.GetCabecera().getComensales();
			if (VAL == null)
			{
				// A missing diner count is written back as 1, so just opening this dialog changes
				// the ticket header.
				TICKET.GetCabecera().setComensales(1);
			}
			
			cAMS.ComensalesActuales = String.valueOf(TICKET.GetCabecera().getComensales());
		}
		else	cAMS.ComensalesActuales = String.valueOf(1);
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Comensales));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				
				
				switch(ButtonId)
				{
					case 0: //Aceptar
						//Si hay ticket...
						final String TT = cAMS.GetCurrentValue();

						if (TICKET != null) 
						{
							try
							{
								// Both parses must succeed, so only whole numbers pass. "3" gives
								// 3 diners and 3.0 units, while "2.5" throws from Integer.parseInt
								// and shows the invalid-value message.
								Integer II = Integer.parseInt(TT);
								Float FF = Float.parseFloat(TT);
								TICKET.GetCabecera().setComensales(II);
								IntroAutoArticulo(FF);
							}
							catch(Exception e)
							{
								pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
								return false;
							}
							//Asignar comensales al ticket
						}
						else 
						{
							cTicketVista.this.setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
								@Override
								public void onNewTicketCreated(sdTicket elemento) {
									if (elemento != null)
									{
										try
										{
											Integer II = Integer.parseInt(TT);
											Float FF = Float.parseFloat(TT);
											TICKET.GetCabecera().setComensales(II);
											IntroAutoArticulo(FF);
										}
										catch(Exception e)
										{
											pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
											return;
										}
									}
									
									setOnInternalNewTicketListener(null);
								}
							});

							CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
						}
						break;
						
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	
	}
	
	public void IntroAutoArticulo(final Float COMENSALES)
	{
		boolean EXI = false;
		
		String ARTCOM = gsConfigData.GetConfig("CLNT", "ARTICULOCOMENSALES");
		// With no configured article nothing is added or updated. TICKET must not be null here,
		// since its lock is taken without a check.
		if(pBasics.isNotNullAndEmpty(ARTCOM))
		{
			//Verificar si ya existe en el ticket
			synchronized (TICKET.lineasLockObject) {
				final String ARTCOMC = ARTCOM;
				for(sdTicketLinea TL : TICKET.GetLineasTicket())
				{
					// Lines in state "D" are ignored. Each matching line opens its own question,
					// so two matching lines produce two dialogs, and in that case no new line is
					// added.
					if(pBasics.isEquals(TL.getCodigoArticulo(), ARTCOMC) && !pBasics.isEquals(TL.getEstado(), "D"))
					{
						EXI = true;
						pQuestion.RunNoModal(
								cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.DESEAACTUALIZARARTICULOAUTO), 
								mContext, 
								new pQuestion.OnDialogResult() {
							
							@Override
							public void onResult(Object sender, pQuestion.DialogResult resultado) {
								if(resultado == pQuestion.DialogResult.OK)
								{
									//Actualiza las unidades en el ticket
									synchronized (TICKET.lineasLockObject) {
										for(sdTicketLinea TL : TICKET.GetLineasTicket())
										{
											if(pBasics.isEquals(TL.getCodigoArticulo(), ARTCOMC) && !pBasics.isEquals(TL.getEstado(), "D"))
											{
												TL.Freeze();
												TL.setUnidades(COMENSALES);
												TL.UnFreeze();
											}
										}
									}
								}
								
							}
						});
			
						
					}
				}
			}
			
			//Si no existe hay que insertarlo
			if (!EXI) 
			{
				// The new line gets the diner count as units and no name, pack or price.
				AddProductoGeneric(ARTCOM, COMENSALES, null, null, null, cPersistArticulos.generateArticulo(ARTCOM));
			}
		}
	}

	public void ShowViewChangePriceAuto(final String producto,final Float unidades,final String nombre,final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO)
	{
		if(TICKET == null)
		{
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket elemento) {
					if (elemento != null)
					{
						ShowViewChangePriceAutoInternal(producto, unidades, nombre, ipc, price, ARTICULO);
					}

					setOnInternalNewTicketListener(null);
				}
			});

			CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
		}
		else
		{
			ShowViewChangePriceAutoInternal( producto,  unidades,  nombre,  ipc,  price,  ARTICULO);
		}
	}
	
	private void ShowViewChangePriceAutoInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO)
	{
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		
		// The starting value is the tariff price for the ticket's tariff and tax type; ARTICULO
		// must not be null.
		cAMS.PrecioActual = cTicket.GetImporteArticulo(
				TICKET.GetCabecera().getTarifa(), 
				producto,
				TICKET.GetCabecera().getTipoImpuesto(), 
				unidades,
				ARTICULO.pertenecea,
				ARTICULO.unidadvalor
				);
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				
				
				switch(ButtonId)
				{
					case 0: //Aceptar
						String TT = "";
						try
						{
							TT = cAMS.GetCurrentValue();
							Float FF = Float.parseFloat(TT);
							AddProductoGeneric(producto, unidades, nombre, ipc, FF, ARTICULO);
						}
						catch(Exception e)
						{
							pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							return false;
						}
						break;
						
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	}
	
	public void ShowViewChangePriceTarifaAuto(final String producto,final Float unidades,final String nombre,final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO)
	{
		if(TICKET == null)
		{
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket elemento) {
					if (elemento != null)
					{
						ShowViewChangePriceTarifaAutoInternal(producto, unidades, nombre, ipc, price, ARTICULO);
					}

					setOnInternalNewTicketListener(null);
				}
			});

			CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
		}
		else
		{
			ShowViewChangePriceTarifaAutoInternal( producto,  unidades,  nombre,  ipc,  price,  ARTICULO);
		}
	}
	
	private void ShowViewChangePriceTarifaAutoInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO)
	{
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		
		cAMS.PrecioActual = cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(), 
				producto,
				TICKET.GetCabecera().getTipoImpuesto(), 
				unidades,
				ARTICULO.pertenecea,
				ARTICULO.unidadvalor
				);
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				
				
				switch(ButtonId)
				{
					case 0: //Aceptar
						String TT = "";
						try
						{
							TT = cAMS.GetCurrentValue();
							Float FF = Float.parseFloat(TT);
							AddProductoGeneric(producto, unidades, nombre, ipc, FF, ARTICULO);
							//Guardar el nuevo precio en la tarifa del ticket
							cTicket.SetImporteArticulo(TICKET.GetCabecera().getTarifa(), producto, FF);
						}
						catch(Exception e)
						{
							pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							return false;
						}
						break;
						
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	}

	/**
	 * Determina si se puede cambiar el precio del articulo
	 */
	public boolean CanChangePrice(String articulo, boolean mustnotify, cPersistArticulos.cArticulo ARTICULO)
	{
		// "N" refuses, "S" allows, and "U" allows only users with UP_CAMBIARPRECIOS. A null
		// articulo or ARTICULO, or any other value, returns false without a message; messages
		// appear only when mustnotify is set.
		boolean result = false;
		if(articulo != null && ARTICULO != null)
		{
			String CAN = ARTICULO.canchangeprice;
			if (pBasics.isEquals(CAN, "N"))
			{
				if(mustnotify)pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ArticuloNoPuedeModificarPrecio));
			}
			else if (pBasics.isEquals(CAN, "S"))
			{
				result = true;
			}
			else if (pBasics.isEquals(CAN, "U"))
			{
				boolean puede = cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARPRECIOS);
				if(puede)
				{
					result = true;
				}
				else if(mustnotify)pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.UsuarioNoPuedeCambiarPrecio));
			}
			
		}
		
		return result;
	}
	
	/**
	 * True only for "S"; "U" returns false even for a permitted user. ARTICULO must not be null,
	 * and articulo is not read.
	 */
	public boolean MustChangePrice(String articulo, cPersistArticulos.cArticulo ARTICULO)
	{
		boolean result = false;
		
		String CAN = ARTICULO.canchangeprice;
		result = pBasics.isEquals(CAN, "S");
		
		return result;
	}
	
	//endregion
	
	//region CABECERA
	public void remarkCabecera()
	{
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket_popup", ""));
		
	}
	public void unRemarkCabecera()
	{
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));
		
	}
	
	public void ShowPopupCabecera()
	{
		
		if(onTicketListener != null)
		{
			// The header is highlighted before the listener is asked; its result is not used here.
			remarkCabecera();
			if(onTicketListener.onCabeceraClicked())
			{
				
			}
			
			
		}
	}
	//endregion
}
