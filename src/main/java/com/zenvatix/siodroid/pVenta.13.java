package com.zenvatix.siodroid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import java.util.ArrayList;

public class pVenta extends cSiodroidActivity {
	
	private Context context;
	
	private cVentaProductos CPRODUCTOS;
	
	private cTicketVista CTICKET;
	
	//Popup Toolbar 
	gsActionBar ABAR = null;
	/**
	 * This one listener is attached to every action that CreateAction builds. It sends each tap,
	 * from the popup or the bottom bar, to DoPopupAction, which picks the branch by the action's
	 * code.
	 */
	gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
		@Override
		public void onChangeEnabled(gsAction action) {
		}

		@Override
		public void onDoAction(gsAction action, String datasourceid, String codigo) {
			pVenta.this.DoPopupAction(action);
		}
	};
	CreatePopupViewListener onCreatePopupViewListener = null;
	/**
	 * Builds a floating bar anchored to the long-pressed item. Only one favourite toggle is shown,
	 * chosen by the current state: "NOFavorito" removes the favourite and "SIFavorito" adds it.
	 * Both price actions are always added, but they are disabled when CTICKET refuses a price
	 * change for this code.
	 */
	public void ShowLongClickPopup(cVentaProductosAdapterItem elemento, cPersistArticulos.cArticulo ARTICULO) {

		this.ABAR = new gsActionBar(context);
		this.ABAR.setParentView(elemento);
		this.ABAR.SelectedBackground = cCommon.getDrawable(R.drawable.gridview_closedborder_4_blue);
		this.ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);
		
		if (ARTICULO.isfavorito==true){
			ABAR.AddAction(CreateAction("NOFavorito", cCommon.getLanguageString(R.string.Eliminar_de_Favoritos), cCommon.getDrawable(R.drawable.act_nofav), ARTICULO));
		}else{
			ABAR.AddAction(CreateAction("SIFavorito", cCommon.getLanguageString(R.string.Anyadir_a_Favoritos), cCommon.getDrawable(R.drawable.act_fav), ARTICULO));
		}
		
		if (this.CTICKET.CanChangePrice(elemento.getCodigo(), false, ARTICULO)) 
			ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), ARTICULO));
		else 
			ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), ARTICULO, false));			

		if (this.CTICKET.CanChangePrice(elemento.getCodigo(), false, ARTICULO)) 
			ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), ARTICULO));
		else 
			ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), ARTICULO, false));			

		// These stock rows use code "DUMMY", which no branch in DoPopupAction matches, so tapping
		// them does nothing. Until the stock info is upgraded, a single placeholder row is shown
		// instead of the figures.
		if ((ARTICULO!=null)&&(cCommon.IsStocksAvailable())&&ARTICULO.controlastock) {
			if (ARTICULO.isstockinfoupgraded){
				ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Stock_actual_) + " "+psCommon.uFormat.format(ARTICULO.stockactual), null, ARTICULO));
				ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Stock_minimo_)+ " "+psCommon.uFormat.format(ARTICULO.stockminimo), null, ARTICULO));
			}else{
				ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.CALCULATING_CHECKLATER), null, ARTICULO));
			}
		}
		// When a listener is set, it receives the built bar and must show it itself. Otherwise the
		// bar creates its own view and shows itself.
		if (this.onCreatePopupViewListener!=null)
			this.onCreatePopupViewListener.OnShow(this.ABAR);
		else {
			this.ABAR.CreateVisualComponent();
			this.ABAR.Show();
		}
		
	}
	
	/**
	 * The element travels in InfoExtra, and DoPopupAction casts it back, so the favourite and
	 * price codes need a cArticulo here.
	 */
	public gsAction CreateAction(String codigo, String caption, Drawable image, Object elemento) {
		
		gsAction gsA = new gsAction(); 
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(image);
		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(this.OALIST);
		gsA.InfoExtra = elemento;
		return gsA;
	}
	
	/**
	 * The later setIsEnabled(enabled) overrides the true set just above, so the last call decides.
	 */
	public gsAction CreateAction(String codigo, String caption, Drawable image, Object elemento, boolean enabled) {
		
		gsAction gsA = new gsAction(); 
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(image);
		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(this.OALIST);
		gsA.setIsEnabled(enabled);
		gsA.InfoExtra = elemento;
		return gsA;
	}	
	
	public void setOnCreatePopupViewListener(CreatePopupViewListener listener) { 
		this.onCreatePopupViewListener = listener; 
	} 

	public interface CreatePopupViewListener { 
		public void OnShow(gsActionBar PopupToolbar);
	} 	
	
	/**
	 * The codes are tested one after another rather than with else-if, and each code matches at
	 * most one branch. Popup codes hide ABAR and the rest hide BBAR, so each code must come from
	 * the bar that owns it.
	 */
	protected void DoPopupAction(gsAction action) {
		if (pBasics.isEquals(action.getCodigo(), "CambiarPrecio")) {
			// The quantity defaults to one unit. A pending keypad entry is always cleared, so it
			// does not carry over to the next sale, but only a units entry replaces the quantity.
			float unidades = (float) 1.0;
			if (!this.KB_IsEmpty()) {
				if (this.KB_IsUnits()) unidades = this.KB_GetUnits();
				this.KB_Clear();				
			}
			this.CTICKET.ShowViewChangePriceAuto(((cPersistArticulos.cArticulo)action.InfoExtra).codigo, unidades, null, null, null, (cPersistArticulos.cArticulo)action.InfoExtra);
			this.ABAR.Hide();
		}
		if (pBasics.isEquals(action.getCodigo(), "CambiarPrecioTarifa")) {
			float unidades = (float) 1.0;
			if (!this.KB_IsEmpty()) {
				if (this.KB_IsUnits()) unidades = this.KB_GetUnits();
				this.KB_Clear();				
			}
			this.CTICKET.ShowViewChangePriceTarifaAuto(((cPersistArticulos.cArticulo)action.InfoExtra).codigo, unidades, null, null, null, (cPersistArticulos.cArticulo)action.InfoExtra);
			this.ABAR.Hide();
		}		
		if (pBasics.isEquals(action.getCodigo(), "NOFavorito")) {
			// First persist the flag, then update the in-memory article so the next popup offers
			// the opposite toggle. Then reload the "*****" list and refresh the favourites view if
			// one exists.
			cTicket.SetArticuloDesactivarFavorito(((cPersistArticulos.cArticulo)action.InfoExtra).codigo);
			((cPersistArticulos.cArticulo)action.InfoExtra).isfavorito=false;
			cPersistFamilias.getArticulos("*****").Fill();
			this.ABAR.Hide();
			if (this.CPRODUCTOS!=null) this.CPRODUCTOS.RefreshFavoritos();			
		}
		if (pBasics.isEquals(action.getCodigo(), "SIFavorito")) {
			cTicket.SetArticuloActivarFavorito(((cPersistArticulos.cArticulo)action.InfoExtra).codigo);
			((cPersistArticulos.cArticulo)action.InfoExtra).isfavorito=true;
			cPersistFamilias.getArticulos("*****").Fill();
			this.ABAR.Hide();
			if (this.CPRODUCTOS!=null) this.CPRODUCTOS.RefreshFavoritos();
		}
		if (pBasics.isEquals(action.getCodigo(), "ABRIRCAJON")) {
			this.Accion_AbrirCajon();
			this.BBAR.Hide();			
		}
		if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIR")) {
			this.Accion_Reimprimir();
			this.BBAR.Hide();			
		}
		if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIRWORK")) {
			this.Accion_ReimprimirGermany();
			this.BBAR.Hide();			
		}
		if (pBasics.isEquals(action.getCodigo(), "PROFORMA")) {
			this.Accion_Proforma();
			this.BBAR.Hide();			
		}
		if (pBasics.isEquals(action.getCodigo(), "CAJA")) {
			this.Accion_AddMovimientoCaja();
			this.BBAR.Hide();			
		}
		
		if (pBasics.isEquals(action.getCodigo(), "TICKETREGALO")) {
			this.Accion_Regalo();
			this.BBAR.Hide();
		}
		
		if (pBasics.isEquals(action.getCodigo(), "EMAIL")) {
			this.Accion_EmailLastTicket();
			this.BBAR.Hide();
		}
		
		if (pBasics.isEquals(action.getCodigo(), "INFORMEX")) {
			this.Accion_PrintX(true, true);
			this.BBAR.Hide();
		}
	}
	
	void Accion_AbrirCajon() {
		// The drawer opens, and the opening is logged, only for users with UP_ABRIRCAJON.
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
			this.DRA_OpenDrawer();
			cTicket.AddCashDrawerOpenAction();
		} else 
			pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));	
		
	}

	gsActionBar BBAR;
	
	/**
	 * This needs a previous charge (LastCobroCodigo not 0) and REPRINT_TICKET enabled. It loads
	 * that ticket, marks its type as "GERMW", saves it and prints the result. When
	 * FSC_TAX_GER_WORK is "A", the user first edits the four GERMAN_PARAM values.
	 */
	void Accion_ReimprimirGermany() {
		
			if (cMain.LastCobroCodigo==0){
				pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));	
			}else if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
				pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			}else{
				this.GetTicketForEditing(cMain.LastCobroCaja, cMain.LastCobroCodigo, new IGetTicketCompleted() {
					@Override
					public void Completed(final sdTicket ticket) {
						//Posiblemente accedemos a la interfaz pero 
						//estamos en un thread 
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (ticket!=null){
									
									String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK");
									
									if (pBasics.isEquals("A", VALOR)) {
										
										final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);
										
										// Only parameters already stored on the ticket are
										// pre-filled; missing keys leave cVGW's own values in
										// place.
										if (ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!=null){
											cVGW.Param1 = ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
										}
										if (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!=null){
											cVGW.Param2 = ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
										}
										if (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!=null){
											cVGW.Param3 = ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
										}
										if (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!=null){
											cVGW.Param4 = ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();
										}
									
										cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
										cVGW.setCardKind(pEnum.CardKind.Unbound);
										cVGW.setCardParent(context);
										
										cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler(){
											@Override
											public Boolean ValueButtonClick(Object sender, int ButtonId,ArrayList<String> value) {
												// Only button 0 stores the parameters, saves and
												// prints. Every button returns true.
												if (ButtonId == 0) {
													
													ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());
													ticket.GetCabecera().setTipoTicket("GERMW");
													
													SetTicketEdited(ticket, new IGetTicketCompleted() {
														@Override
														public void Completed(
																final sdTicket ticket) {
															//Posiblemente accedemos a la interfaz pero 
															//estamos en un thread 
															Handler handler = new Handler(Looper.getMainLooper());
															handler.post(new Runnable() {
																@Override
																public void run() {
																	if (ticket!=null) {
																		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
																		if (DevicePRT!=null) {
																			try {
																				String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
																				// A null or empty FORMATO prints with format 1;
																				// otherwise the value is parsed as an integer. The
																				// port is closed and disposed after the print.
																				if (!pBasics.isNotNullAndEmpty(sFormato)) 
																				{
																					int iFormato = 1;
																					cPrintParser.PrintTicket(cTicket.getzTicket(), 
																						ticket, iFormato,									
																						true, 
																						false, 
																						true); 
																					DevicePRT.ClosePort();
																					DevicePRT.DisposePort();
																				}
																				else 
																				{
																					int iFormato = Integer.parseInt(sFormato);
																					cPrintParser.PrintTicket(cTicket.getzTicket(), 
																							ticket, iFormato,									
																							true, 
																							false, 
																							true); 
																					DevicePRT.ClosePort();
																					DevicePRT.DisposePort();
																				}						
																			}catch (Exception e){}
																		}
																	}else{
																		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
																	}
																}
															});											
														}});
												}
												return true;
											}});
										
										cVGW.CreateLayout("main");
									}else
									{
										ticket.GetCabecera().setTipoTicket("GERMW");
										 
										SetTicketEdited(ticket, new IGetTicketCompleted() {		
											@Override
											public void Completed(final sdTicket ticket) {
												//Posiblemente accedemos a la interfaz pero 
												//estamos en un thread 
												Handler handler = new Handler(Looper.getMainLooper());
												handler.post(new Runnable() {
													@Override
													public void run() {
														if (ticket!=null) {
															gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
															if (DevicePRT!=null) {
																try {
																	String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
																	if (!pBasics.isNotNullAndEmpty(sFormato)) 
																	{
																		int iFormato = 1;
																		cPrintParser.PrintTicket(cTicket.getzTicket(), 
																			ticket, iFormato,									
																			true, 
																			false, 
																			true); 
																		DevicePRT.ClosePort();
																		DevicePRT.DisposePort();
																	}
																	else 
																	{
																		int iFormato = Integer.parseInt(sFormato);
																		cPrintParser.PrintTicket(cTicket.getzTicket(), 
																				ticket, iFormato,									
																				true, 
																				false, 
																				true); 
																		DevicePRT.ClosePort();
																		DevicePRT.DisposePort();
																	}						
																}catch (Exception e){}
															}
														}else{
															pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
														}
													}
												});
												
												
											}
										});		
									}
								}else{
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
								}
							}
						});

					}
				});
			}	
			
	}

	/**
	 * In local mode the ticket is read directly, and any exception is passed on as a null ticket.
	 * In the remote modes the request uses cMain.LastCobroCaja and LastCobroCodigo instead of the
	 * Caja and Codigo arguments.
	 */
	void GetTicketForEditing(String Caja, Integer Codigo, IGetTicketCompleted callback) {
		switch (cCore.ConnectionKind) {
		case local:
			try {
				sdTicket temp = cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo);
				if (callback!=null) callback.Completed(temp);
			}catch (Exception ex) {
				if (callback!=null) callback.Completed(null);				
			}
			break;
		case sioges:
		case siodroid:
			cDBTicket.cCommPrintTicket cCommInstance = new cDBTicket.cCommPrintTicket();
			
			cDBTicket.cCommPrintTicketData DATA = new cDBTicket.cCommPrintTicketData();
			DATA.CAJA = cMain.LastCobroCaja;
			DATA.CODIGO = cMain.LastCobroCodigo;
			DATA.TRAINING = cMain.TRAINING;
			cCommInstance.execute(DATA);			
			break;
		}
		
	}
	
	interface IGetTicketCompleted { 
		public void Completed(sdTicket ticket);
	} 		

	
	/**
	 * PRINT asks the save to print only when IMPRACTIVA is "S" and no local printer is configured.
	 * The callback receives the saved ticket on syOK and null on any other result.
	 */
	void SetTicketEdited(sdTicket ticket, IGetTicketCompleted callback) {
		cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
		
		cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
		
		DATA.TRAINING = cMain.TRAINING;
		DATA.TICKET = ticket;
		if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S")
				&& !dDevices.IsDeviceConfiguredPRT()) {
			DATA.PRINT = true;
		}else{
			DATA.PRINT = false;
		}
				
		cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() { 
	        
	        @Override
	        public void onCompleted(syTickets.syResult resultado, sdTicket elemento) { 
	           if (resultado==syTickets.syResult.syOK){
	        	   if (callback!=null) callback.Completed(elemento);
	           }
	           else
	           {
	        	   if (callback!=null) callback.Completed(null);				   
	           }
	       }
	    });
	
		cCommInstance.execute(DATA);			
		
	}

}
