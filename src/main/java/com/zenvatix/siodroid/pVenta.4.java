package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cVentaSelectorZona;
import java.util.ArrayList;

public class pVenta extends cSiodroidActivity {
	/**
	 * This is a static lock shared by every callback that creates or destroys the busy indicator
	 * IOB.
	 */
	private static final Object IOBOBJECT = new Object();
	
	private Context context;
	
	public boolean IS_CREANDO_NOW = false;
	inoutBusy IOB = null;
	private cTicketVista CTICKET;
	private sdTicket TICKET;
	private String PUESTO;
	private String ZONA;
	private String CAJA;
	private String RecoverOrCreateTicket_ZONA;
		
	private void CreateProducto(String familia) {
		// The flag is set before the product screen opens. Request code 103 identifies its result
		// when it comes back to this activity.
		this.IS_CREANDO_NOW = true;
        Intent intent = new Intent(pVenta.this, pMantenimientosSelector.class);
        Bundle bundle = new Bundle();
        intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Articulos.value()));
        intent.putExtra("DATAEXTRA", familia);
        intent.putExtra("ALLOWRESIZE", true);
        intent.putExtra("AUTOCREATE", true);
        pVenta.this.startActivityForResult(intent, 103);
	}

	/**
	 * This loads or starts a ticket for a puesto code, which is either a bare puesto or
	 * "puesto*zone". The current ticket is always cleared first. A null code leaves an empty view
	 * with no ticket.
	 */
	protected void RecoverOrCreateTicket(String puesto) {
		final String PUESTOCODIGO = puesto;
		// Empty current ticket showing
		this.CTICKET.ShowEmptyTicket();
		
		// Depopulate current ticket
		if(this.TICKET !=null) {
			// The old ticket's listeners are cleared before it is dropped, so it cannot notify the
			// view after a new ticket is loaded.
			this.TICKET.clearAllListeners();
		}
		// Both the view's reference and this activity's reference are cleared, so neither keeps
		// the previous ticket.
		this.CTICKET.TICKET = null;
		this.TICKET = null;

		if(PUESTOCODIGO != null){
			// Check if is zone + puesto...
			if(PUESTOCODIGO.contains("*")){
				final String PUESTO, ZONA;
				// The code splits at the first "*": the part before it is the puesto and the rest
				// is the zone. "12*3" gives puesto "12" and zone "3", and "A*B*C" gives puesto "A"
				// and zone "B*C".
				PUESTO = PUESTOCODIGO.substring(0, PUESTOCODIGO.indexOf("*"));
				ZONA = PUESTOCODIGO.substring(PUESTOCODIGO.indexOf("*") + 1);
				
				if(!cTicket.isZonaExists(ZONA)){
					pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente));
					// An unknown zone or puesto pre-creates with null zone and puesto. The other
					// fallbacks in this method pass empty strings instead.
					this.CTICKET.PreCreateNewTicket(null, null, CAJA);
				} else {
					if(!cTicket.IsPuestoExists(ZONA, PUESTO)){
						pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
						this.CTICKET.PreCreateNewTicket(null, null, CAJA);
					} else {

						// Checks if is free to create auto ticket->ticket puesto...
						cDBTicket.cCommGetPuestoIsFreeData cCommData = new cDBTicket.cCommGetPuestoIsFreeData();			
						cDBTicket.cCommGetPuestoIsFree cComm = new cDBTicket.cCommGetPuestoIsFree();
						
						cCommData.TRAINING = cMain.TRAINING;
						cCommData.ZONA = ZONA;
						cCommData.PUESTO = PUESTO;
						
						cComm.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener(){
							@Override
							public void onGetPuestoIsFreeReceived(Boolean resultado) {
								// The busy indicator is removed as soon as the free check answers.
								// Every later callback in this chain also destroys it and sets it
								// to null, which is harmless when it is already gone.
								synchronized(IOBOBJECT) {
									inoutBusy.destroy(IOB);
									IOB = null;
								}
								
								// A puesto that is not free already holds a ticket, so that ticket
								// is recovered. A free puesto instead asks the user whether to
								// open a new one.
								if (!resultado) {
									
										// Recovers the ticket of the puesto
										cDBTicket.cCommGetTicketByPuestoData cCommData = new cDBTicket.cCommGetTicketByPuestoData();			
										cDBTicket.cCommGetTicketByPuesto cComm = new cDBTicket.cCommGetTicketByPuesto();
										
										cCommData.TRAINING = cMain.TRAINING;
										cCommData.ZONA = ZONA;
										cCommData.PUESTO = PUESTO;
										
										cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted(){
											@Override
											public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
												synchronized(IOBOBJECT) {
													inoutBusy.destroy(IOB);
													IOB = null;
												}

												if(resultado==syTickets.syResult.syOK) {
													if(elemento != null) {
														pVenta.this.CTICKET.ShowTicket(elemento.GetCabecera().getCaja(), elemento.GetCabecera().getNumticket());
													} else {
														pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);	
													}
												} else {
													pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
												}
											}
										});
									cComm.execute(cCommData);

									// An empty ticket is pre-created right after the recovery
									// request is sent. When the request returns syOK with a
									// ticket, onCompleted replaces it through ShowTicket;
									// otherwise the empty ticket stays.
									pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
								} else {
									String mes1 = cCommon.getLanguageString(R.string.Informacion_al_usuario);										
									String mes2 = cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__);
									pQuestion.RunNoModal(mes1, mes2, pVenta.this.context, new pQuestion.OnDialogResult(){
										@Override
										public void onResult(Object sender, pQuestion.DialogResult resultado) {
											if(resultado==pQuestion.DialogResult.OK){
												// The ticket is pre-created with the zone and puesto
												// before CreateNewTicket runs for the same values.
												pVenta.this.CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
												pVenta.this.CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
											} else {
												pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
											}
										}									
									});
								}
							}							
						});
						cComm.execute(cCommData);
						synchronized(IOBOBJECT) {
							// The busy indicator is shown only after the request starts, and only
							// if none is showing, so repeated lookups never stack indicators. The
							// callbacks destroy it under the same lock.
							if(IOB == null){
								IOB = inoutBusy.show(this, true);
							}
						}
					}
				}
			} else {
				// Check if exists puesto...
				final String puestoCodigo;
				puestoCodigo = PUESTOCODIGO;
				// The field is reset so that a zone chosen on an earlier call never carries over
				// into this lookup.
				this.RecoverOrCreateTicket_ZONA= "";
				if (!cTicket.IsPuestoExists(puestoCodigo)) {
					pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
					this.CTICKET.PreCreateNewTicket(null, null, CAJA);
				} else {
					// Recovers ZONA
					ArrayList<ContentValues> CV = cTicket.GetZonasByCodigoPuesto(puestoCodigo);

					// Only one ZONA for this puesto
					if (CV.size() == 1) {
						// Asigns ZONA 
						this.RecoverOrCreateTicket_ZONA = CV.get(0).getAsString("Codigo");
											
						// Checks if is free to create auto ticket...
						cDBTicket.cCommGetPuestoIsFreeData cCommData = new cDBTicket.cCommGetPuestoIsFreeData();			
						cDBTicket.cCommGetPuestoIsFree cComm = new cDBTicket.cCommGetPuestoIsFree();
						
						cCommData.TRAINING = cMain.TRAINING;
						cCommData.ZONA = this.RecoverOrCreateTicket_ZONA;
						cCommData.PUESTO = puestoCodigo;
						
						cComm.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener(){
							@Override
							public void onGetPuestoIsFreeReceived(Boolean resultado) {
								if (!resultado) {
									// Recovers the ticket of the puesto
									cDBTicket.cCommGetTicketByPuestoData cCommData = new cDBTicket.cCommGetTicketByPuestoData();			
									cDBTicket.cCommGetTicketByPuesto cComm = new cDBTicket.cCommGetTicketByPuesto();
									
									cCommData.TRAINING = cMain.TRAINING;
									cCommData.ZONA = RecoverOrCreateTicket_ZONA;
									cCommData.PUESTO = puestoCodigo;
									
									cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted(){
										@Override
										public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
											synchronized(IOBOBJECT) {
												inoutBusy.destroy(IOB);
												IOB = null;
											}

											if(resultado==syTickets.syResult.syOK) {
												if(elemento != null) {
													pVenta.this.CTICKET.ShowTicket(elemento.GetCabecera().getCaja(), elemento.GetCabecera().getNumticket());
												} else {
													pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);	
												}
											} else {
												pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
											}
										}
									});
									CTICKET.PreCreateNewTicket("", "", CAJA);
									cComm.execute(cCommData);
								} else {
									synchronized(IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}

									String mes1 = cCommon.getLanguageString(R.string.Informacion_al_usuario);										
									String mes2 = cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__);
									pQuestion.RunNoModal(mes1, mes2, pVenta.this.context, new pQuestion.OnDialogResult(){
										@Override
										public void onResult(Object sender, pQuestion.DialogResult resultado) {
											if(resultado==pQuestion.DialogResult.OK){
												pVenta.this.CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, puestoCodigo, CAJA);
												pVenta.this.CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, puestoCodigo, CAJA);
											} else {
												pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
											}
										}									
									});
								}
							}							
						});
						cComm.execute(cCommData);
						synchronized(IOBOBJECT) {
							if(IOB == null){
								IOB = inoutBusy.show(this, true);
							}
						}
					} else {
						// Generate dialog for select ZONA
						cVentaSelectorZona VSZ = new cVentaSelectorZona(this.context, this.context);
						
						VSZ.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
						VSZ.setCardKind(pEnum.CardKind.Unbound);
						VSZ.setCardParent(this.context);
						VSZ.Zonas = CV;
						
						VSZ.setOnSetValueButtonClickZonasHandler(new cVentaSelectorZona.OnSetValueButtonClickZonasHandler(){
							@Override
							public Boolean ValueButtonClick(Object sender, int ButtonId, String value) {
								// Only button 0 carries a chosen zone. Any other button leaves an
								// empty pre-created ticket, and the handler always returns true.
								if (ButtonId == 0) {
									// The chosen zone goes into a field, not a local, because the
									// nested callbacks below read it after this handler has
									// returned.
									RecoverOrCreateTicket_ZONA = value;
									
									// Checks if is free to create auto ticket...
									cDBTicket.cCommGetPuestoIsFreeData cCommData = new cDBTicket.cCommGetPuestoIsFreeData();			
									cDBTicket.cCommGetPuestoIsFree cComm = new cDBTicket.cCommGetPuestoIsFree();
									
									cCommData.TRAINING = cMain.TRAINING;
									cCommData.ZONA = RecoverOrCreateTicket_ZONA;
									cCommData.PUESTO = puestoCodigo;
									
									cComm.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener(){
										@Override
										public void onGetPuestoIsFreeReceived(Boolean resultado) {
											if (!resultado) {

												// Recovers the ticket of the puesto
												cDBTicket.cCommGetTicketByPuestoData cCommData = new cDBTicket.cCommGetTicketByPuestoData();			
												cDBTicket.cCommGetTicketByPuesto cComm = new cDBTicket.cCommGetTicketByPuesto();
												
												cCommData.TRAINING = cMain.TRAINING;
												cCommData.ZONA = RecoverOrCreateTicket_ZONA;
												cCommData.PUESTO = puestoCodigo;
												
												cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted(){
													@Override
													public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
														synchronized(IOBOBJECT) {
															inoutBusy.destroy(IOB);
															IOB = null;
														}
														
														if(resultado==syTickets.syResult.syOK) {
															if(elemento != null) {
																pVenta.this.CTICKET.ShowTicket(elemento.GetCabecera().getCaja(), elemento.GetCabecera().getNumticket());
															} else {
																pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);	
															}
														} else {
															pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
														}
													}
												});
												pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
												cComm.execute(cCommData);
												
											} else {
												synchronized(IOBOBJECT) {
													inoutBusy.destroy(IOB);
													IOB = null;
												}

												String mes1 = cCommon.getLanguageString(R.string.Informacion_al_usuario);										
												String mes2 = cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__);
												pQuestion.RunNoModal(mes1, mes2, pVenta.this.context, new pQuestion.OnDialogResult(){
													@Override
													public void onResult(Object sender, pQuestion.DialogResult resultado) {
														if(resultado==pQuestion.DialogResult.OK){
															pVenta.this.CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, puestoCodigo, CAJA);
															pVenta.this.CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, puestoCodigo, CAJA);
														} else {
															pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
														}
													}									
												});												
											}
										}							
									});
									cComm.execute(cCommData);
									synchronized(IOBOBJECT) {
										if(IOB == null){
											IOB = inoutBusy.show(pVenta.this, true);
										}
									}
								} else {
									pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
								}
								return true;
							}
						});
						
						VSZ.CreateLayout("main");
						
						// The empty ticket is pre-created while the zone selector is still open. A
						// later selection then replaces or fills it.
						CTICKET.PreCreateNewTicket("", "", CAJA);
					}
				}
			}
		}
	}
}
