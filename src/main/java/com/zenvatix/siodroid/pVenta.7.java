package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import java.util.concurrent.Semaphore;

public class pVenta extends cSiodroidActivity {

	private static final Object IOBOBJECT = new Object();

	inoutBusy IOB = null;
	/**
	 * One permit, fair ordering: only one quick charge may run at a time. Each entry takes it with
	 * tryAcquire, and the result listener or the short-cash path gives it back.
	 */
	private final Semaphore available = new Semaphore(1, true);

	private cTicketVista CTICKET;
	private sdTicket TICKET;

	gsDeviceVFD DeviceVFD;
	gsDeviceDRA DeviceDRA;
	protected Intent callingIntent;

	private cBotoneraTicket cMV;

	private Context context;

	cExporterPaymentSkeleton mEXPY = null;

	protected interface iLastTenderedCallback {
		void processed();
	}

	/**
	 * Quick charge of the current ticket by card or cash with no charge dialog. When _IS_EXITING
	 * is true, a successful charge ends the activity with LASTACTION "D". Otherwise the activity
	 * either closes with "C" or stays open on an empty ticket.
	 */
	protected void ShowFastCobroContinue2(final boolean _IS_EXITING) {
		double valor_propina = 0;
		switch (getFastCobroKind()) {
		case CreditCard:
			// A repeated tap while a charge is still running fails here and only resets the timer,
			// so the ticket is never charged twice at once.
			if (available.tryAcquire() == true) {
				Log.v("pVenta", "ShowFastCobro() called!");
				String VALOR;
				
				// An empty IMPRACTIVA defaults to "S", and forced printing overrides the stored
				// value. The result is written back, so the setting always holds a value after a
				// charge.
				VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
				if (!pBasics.isNotNullAndEmpty(VALOR)) {
					VALOR = "S";
				}
				if (cCommon.IsPrintingForced())
					VALOR = "S";
				gsConfigData.SetConfig("CAJA", "IMPRACTIVA", VALOR);
				
				
		
				// Every payment already on the ticket is set to estado "D" before the tip is
				// applied and the charge starts.
				for (sdTicketPago pago : TICKET.GetPagosTicket()) {
					pago.setEstado("D");
				}
		
				valor_propina = SetPropina(TICKET);
		
				cMain applicationContext = (cMain)context.getApplicationContext();
				
				
				gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
				
				// The payment exporter is built only when a TEF device is configured. Otherwise
				// mEXPY stays null and the charge goes ahead without it.
				if (DeviceTEF != null) {
					// TEF devices
					mEXPY = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
					if (mEXPY != null) {
						mEXPY.startPaymentProcedure(this);
						mEXPY.mCallerActivity = this;
					}
				} else {
					mEXPY = null;
				}
				
				
											
				final cCobroRapido CR = new cCobroRapido();
				
				CR.mEXPY = mEXPY;
				
				CR.CTICKETPREVIEW = null;
				CR.DeviceDRA = DeviceDRA;
				CR.DeviceVFD = DeviceVFD;
				CR.RECOBRO = false;
		
				// Published statically so other screens see which ticket is being charged.
				cMain.TICKET_COBRO = TICKET;
		
				CR.TICKET = TICKET;
				CR.context = context;
		
				CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
					@Override
					public void onResult(Object sender, boolean resultado) {
						// Drop the payment exporter as soon as any result arrives, so the next
						// charge loads the TEF device again.
						pVenta.this.mEXPY = null;
						if (resultado) {
							if (_IS_EXITING) {
								try {
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}								
								} catch (Exception err) {
									
								}
								available.release();
								resetIPAYTimer();
		
								if (TICKET != null) {
									final String _mCaja = TICKET.GetCabecera().getCaja();
									final int _mTicket = TICKET.GetCabecera().getNumticket();
									final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
									final double _mTotal = cTicket.CalcularTotal(TICKET);
									final double _mDevolver = cTicket.CalcularCambio(TICKET);
									final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
									
									showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice, 
											new iLastTenderedCallback() {
												
												@Override
												public void processed() {
		
													// The caller receives result code 1 with an empty
													// CAJA and CODIGO 0. LASTACTION "D" marks an exit
													// after charging.
													callingIntent = new Intent();
													callingIntent.putExtra("CAJA", "");
													callingIntent.putExtra("CODIGO", 0);
													callingIntent.putExtra("LASTACTION", "D");
													
													// The ticket and its view are cleared before finish
													// so nothing reuses them after the activity ends.
													TICKET = null;
													if (CTICKET != null) {
														CTICKET.CloseView();
														CTICKET.Destroy();
													}
													CTICKET = null;
		
													setResult(1, callingIntent);
		
													finish();									
												}
											});
									
								}
		
								// The permit was already released above, so returning here skips
								// the second release at the end of the listener.
								return;
							} else {
								// With MODELO "1" the activity closes after the summary, with
								// LASTACTION "C". Any other model keeps the screen open for the
								// next ticket.
								if (pBasics.isEquals("1", gsConfigData.GetConfig("CLNT", "MODELO"))) {
									if (TICKET != null) {
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
										final double _mTotal = cTicket.CalcularTotal(TICKET);
										final double _mDevolver = cTicket.CalcularCambio(TICKET);
										final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
										
										showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice, 									
												new iLastTenderedCallback() {
													
													@Override
													public void processed() {
															
														callingIntent = new Intent();
														callingIntent.putExtra("CAJA", "");
														callingIntent.putExtra("CODIGO", 0);
														callingIntent.putExtra("LASTACTION", "C");
														TICKET = null;
														if (CTICKET != null) {
															CTICKET.CloseView();
															CTICKET.Destroy();
														}
														CTICKET = null;
														available.release();
				
														setResult(1, callingIntent);
				
														finish();									
													}
												});
										
									}
								} else {
									// Recomputed so the summary shows the imported amount plus the
									// tip as SetPropina now returns it.
									cCommon.LAST_VALUE_COBRADO = cCommon
											.getLanguageString(R.string.Codigo_ultimo_ticket)
											+ " "
											+ cMain.nFormat.format(TICKET.GetCabecera()
													.getImporte()
													.floatValue()
													+ SetPropina(TICKET));
		
									if (TICKET != null) {
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
										final double _mTotal = cTicket.CalcularTotal(TICKET);
										final double _mDevolver = cTicket.CalcularCambio(TICKET);
										final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
										
										showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice,										
												new iLastTenderedCallback() {
													
													@Override
													public void processed() {										

														// Clears the view and listeners before dropping the
														// ticket, so the screen stops referring to the
														// finished sale.
														CTICKET.ShowEmptyTicket();
														TICKET.clearAllListeners();										
														CTICKET.TICKET = null;
														TICKET = null;
														// When users must log in, login opens with request
														// code 52. Otherwise a new ticket is created for the
														// configured till.
														if (pBasics
																.isEquals(
																		gsConfigData
																				.GetConfig(
																						"CLNT",
																						"USUARIOSINO"),
																		"S")) {
															if (CTICKET != null) {
																CTICKET.IS_LOGEANDO_NOW = true;
															}
															Intent login = new Intent(
																	pVenta.this,
																	pLoginNew.class);
															login.putExtra("INSIDEPLANO", true);
				
															startActivityForResult(login,
																	52);
														} else {
															if (pBasics
																	.isEquals(
																			gsConfigData
																					.GetConfig(
																							"CLNT",
																							"MODELO"),
																			"1") == false)
																CreateTicket(gsConfigData
																		.GetConfig("CAJA",
																				"CAJA"));
														}									
													}
												});										
									}
								}
		
							}
						}
		
						available.release();
						resetIPAYTimer();
					}
				});
		
				// Set after the listener is attached but before FinalizarFast, so the summary text
				// is ready when any result handler calls showLastTendered.
				cCommon.LAST_VALUE_COBRADO = cCommon
						.getLanguageString(R.string.Codigo_ultimo_ticket)
						+ " "
						+ cMain.nFormat.format(TICKET.GetCabecera().getImporte()
								.floatValue() + valor_propina);
		
				CR.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.CreditCard);
				KB_Clear();
			} else {
				resetIPAYTimer();
			}
			break;
		case Cash:
			if (available.tryAcquire() == true) {
				// The static lock keeps the busy indicator creation and teardown from
				// interleaving, and the null check avoids a second indicator.
				synchronized (IOBOBJECT) {
					if (IOB == null) {
						IOB = inoutBusy.show(context, true);
					}
				}
				
				String VALOR;
				
				VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
				if (!pBasics.isNotNullAndEmpty(VALOR)) {
					VALOR = "S";
				}
				if (cCommon.IsPrintingForced())
					VALOR = "S";
				gsConfigData.SetConfig("CAJA", "IMPRACTIVA", VALOR);
		
		
		
				for (sdTicketPago pago : TICKET.GetPagosTicket()) {
					pago.setEstado("D");
				}
		
				valor_propina = SetPropina(TICKET);
		
				cMain applicationContext = (cMain)context.getApplicationContext();
										
		
				final cCobroRapido CR = new cCobroRapido();
		
				CR.CTICKETPREVIEW = null;
				CR.DeviceDRA = DeviceDRA;
				CR.DeviceVFD = DeviceVFD;
				CR.RECOBRO = false;
		
				cMain.TICKET_COBRO = TICKET;
		
				CR.TICKET = TICKET;
				CR.context = context;
		
		
				
		
				CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
					@Override
					public void onResult(Object sender, boolean resultado) {
						if (resultado) {
							if (_IS_EXITING) {
								try {
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}								
								} catch (Exception err) {
									
								}
								available.release();
								resetIPAYTimer();
		
								if (TICKET != null) {
									final String _mCaja = TICKET.GetCabecera().getCaja();
									final int _mTicket = TICKET.GetCabecera().getNumticket();
									final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
									final double _mTotal = cTicket.CalcularTotal(TICKET);
									final double _mDevolver = cTicket.CalcularCambio(TICKET);
									final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
									
									showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice, 
											new iLastTenderedCallback() {
												
												@Override
												public void processed() {
		
														callingIntent = new Intent();
														callingIntent.putExtra("CAJA", "");
														callingIntent.putExtra("CODIGO", 0);
														callingIntent.putExtra("LASTACTION", "D");
		
													TICKET = null;
													if (CTICKET != null) {
														CTICKET.CloseView();
														CTICKET.Destroy();
													}
													CTICKET = null;
		
													setResult(1, callingIntent);
		
													finish();									
												}
											});
									
								}
		
								return;
							} else {
								// Escribimos en el log
								pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
										"Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() +"; Receipt=" + TICKET.GetCabecera().getNumticket());
								// -----------------------------------------------------------------------------------------
		
								if (pBasics.isEquals("1", gsConfigData.GetConfig("CLNT", "MODELO")) || pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "FORZARMESASINO"))) {
									if (TICKET != null) {
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
										final double _mTotal = cTicket.CalcularTotal(TICKET);
										final double _mDevolver = cTicket.CalcularCambio(TICKET);
										final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
										
										showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice, 									
												new iLastTenderedCallback() {
													
													@Override
													public void processed() {
															
														callingIntent = new Intent();
														callingIntent.putExtra("CAJA", "");
														callingIntent.putExtra("CODIGO", 0);
														callingIntent.putExtra("LASTACTION", "C");
														TICKET = null;
														if (CTICKET != null) {
															CTICKET.CloseView();
															CTICKET.Destroy();
														}
														CTICKET = null;
														try {
															synchronized (IOBOBJECT) {
																inoutBusy.destroy(IOB);
																IOB = null;
															}								
														} catch (Exception err) {
															
														}
														available.release();
				
														setResult(1, callingIntent);
				
														finish();									
													}
												});
										
									}
								} else {
									cCommon.LAST_VALUE_COBRADO = cCommon
											.getLanguageString(R.string.Codigo_ultimo_ticket)
											+ " "
											+ cMain.nFormat.format(TICKET.GetCabecera()
													.getImporte()
													.floatValue()
													+ SetPropina(TICKET));
		
									if (TICKET != null) {
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
										final double _mTotal = cTicket.CalcularTotal(TICKET);
										final double _mDevolver = cTicket.CalcularCambio(TICKET);
										final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
										
										showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice,										
												new iLastTenderedCallback() {
													
													@Override
													public void processed() {										

														CTICKET.ShowEmptyTicket();
														TICKET.clearAllListeners();										
														CTICKET.TICKET = null;
														TICKET = null;
														if (pBasics
																.isEquals(
																		gsConfigData
																				.GetConfig(
																						"CLNT",
																						"USUARIOSINO"),
																		"S")) {
															if (CTICKET != null) {
																CTICKET.IS_LOGEANDO_NOW = true;
															}
															Intent login = new Intent(
																	pVenta.this,
																	pLoginNew.class);
															login.putExtra("INSIDEPLANO", true);
				
															startActivityForResult(login,
																	52);
														} else {
															if (pBasics
																	.isEquals(
																			gsConfigData
																					.GetConfig(
																							"CLNT",
																							"MODELO"),
																			"1") == false)
																CreateTicket(gsConfigData
																		.GetConfig("CAJA",
																				"CAJA"));
														}									
													}
												});										
									}
								}
		
							}
						}
		
						// Reached for failed charges and for non-exiting successes, so the busy
						// indicator is always removed and the permit returned. The exiting branch
						// returned earlier.
						try {
							synchronized (IOBOBJECT) {
								inoutBusy.destroy(IOB);
								IOB = null;
							}								
						} catch (Exception err) {
							
						}
						available.release();
						resetIPAYTimer();
					}
				});
		
				cCommon.LAST_VALUE_COBRADO = cCommon
						.getLanguageString(R.string.Codigo_ultimo_ticket)
						+ " "
						+ cMain.nFormat.format(TICKET.GetCabecera().getImporte()
								.floatValue() + valor_propina);
				if (KB_IsEmpty() == false) {
					float impo = 0;
					try {
						final Float value = Float.parseFloat(cMV
								.getValueAsString());
						impo = value.floatValue();
					} catch (Exception err) {
		
					}
					// A keypad value that fails to parse leaves impo at 0, so it is refused here
					// whenever total plus tip is above zero. Example: total 10.00 with tip 0.50
					// and 8 entered gives the error, and the permit is returned without charging.
					if (impo < TICKET.GetCabecera().getImporte().floatValue()
							+ valor_propina) {
						gsSioToast.ShowErrorToast(cCommon
								.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_));
						// The charge never starts on short cash, so the indicator and permit must
						// be released here instead of in the listener.
						try {
							synchronized (IOBOBJECT) {
								inoutBusy.destroy(IOB);
								IOB = null;
							}								
						} catch (Exception err) {
							
						}
						available.release();
					} else {
						// Change is only announced when the amount exceeds total plus tip.
						// Example: total 10.00 with tip 0.50 and 20 entered shows 9.50.
						if (impo > TICKET.GetCabecera().getImporte().floatValue()
								+ valor_propina) {
							gsSioToast
									.ShowSaleLongToast(cCommon
											.getLanguageString(R.string.Cambio_a_devolver_)
											+ " "
											+ cMain.nFormat
													.format(impo
															- (TICKET
																	.GetCabecera()
																	.getImporte()
																	.floatValue() + valor_propina)));
						}
		
						CR.FinalizarFast(impo,
								cCobroRapido.FastCobroKindEnum.Cash);
					}
				} else {
					CR.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.Cash);
					// An empty keypad charges the exact amount, and this break skips KB_Clear
					// because there is nothing to clear.
					break;
				}
		
				KB_Clear();
			} else {
				resetIPAYTimer();
			}
			break;
		default:
			break;
		}	

	}

}
