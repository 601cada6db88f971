package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;
import java.util.ArrayList;

public class pVenta extends cSiodroidActivity {

	private cTicketVista CTICKET;
	private cBotoneraTicket cMV;
	private sdTicket TICKET;
	private Integer CODIGO;
	private String CAJA;
	protected Intent callingIntent;
	private Context context;
	private boolean LOADED = false;
	private final static Object IOBOBJECT = new Object();
	inoutBusy IOB = null;

	protected void SaveTicketAndRecover(final String _caja, final int _codigo) {
		if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium){
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
				@Override
				public void onStatus(Transmission.Status status) {
					// The first else below belongs to the looper check and the second to this
					// status check. Only OK or WARNING lets the save go ahead; any other status
					// shows the message and saves nothing.
					if (status!= Transmission.Status.OK && status!= Transmission.Status.WARNING)
						if (Looper.myLooper()==Looper.getMainLooper()){
							pMessage.ShowMessageModal(context,
									cComponentsCommon.getMasterLanguageString("Información al usuario"),
									cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO")
							);
						}else{
							// The status callback may arrive off the main thread, so the modal
							// message is posted to the main looper before it touches the UI.
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									pMessage.ShowMessageModal(context,
											cComponentsCommon.getMasterLanguageString("Información al usuario"),
											cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO")
									);
								}
							});
						}
					else{
						if (Looper.myLooper()==Looper.getMainLooper()){
							SaveTicketAndRecover_Internal(_caja, _codigo);
						}else{
							// Saving and showing the ticket touch views, so off the main thread
							// they are posted to the main looper as well.
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									SaveTicketAndRecover_Internal(_caja, _codigo);
								}
							});
						}
					}
				}
			});
		}else{
			SaveTicketAndRecover_Internal(_caja, _codigo);
		}
	}

	protected boolean AreLinesEntered(sdTicket THETICKET) {
		return THETICKET!=null && THETICKET.GetLineasTicket() != null && THETICKET.GetLineasTicket().size() > 0;
	}

	protected void SaveTicketAndRecover_Internal(final String _caja, final int _codigo)
	{
		// The name prompt appears only when the ticket has no zone and at least one line.
		// Otherwise the ticket is saved or discarded at once.
		if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()) && AreLinesEntered(TICKET))
		{
			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);

			cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.setCardParent(context);

			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler()
			{
				@Override
				public Boolean ValueButtonClick(Object sender, final int ButtonId, ArrayList<String> value)
				{
					// Button 1 closes the prompt without saving, unlocking or showing any ticket.
					if (ButtonId == 1)
					{
						return true;
					}
					else
					{
						// Only button 0 applies the typed name. Any other id besides 1 still saves
						// and shows the ticket under its current name.
						if (ButtonId == 0)
						{
							// The header is frozen before the new name is set on it.
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}

						callingIntent = new Intent();
						// TICKET is read again at click time, not at the time the prompt was
						// built.
						if (TICKET != null)
						{
							CTICKET.SaveTicket();
							CTICKET.ShowTicket(_caja, _codigo);
						}
						else
						{
							// The unlock is sent only for a non-negative CODIGO. The requested
							// ticket is shown either way.
							if (CODIGO > -1)
							{
								cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();

								cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
								DATA.TRAINING = cMain.TRAINING;
								DATA.CAJA = CAJA;
								DATA.CODIGO = CODIGO;

								cCommInstance.execute(DATA);
							}

							CTICKET.ShowTicket(_caja, _codigo);
						}

						return true;
					}

				}
			});

			cAMS.CreateLayout("main");


		}
		else
		{
			if (TICKET != null)
			{
				// A ticket without lines is deleted instead of saved. With ONLYOWNER taken from
				// the CLNT/BLOQUEO setting, only the current user is passed as owner.
				if (AreLinesEntered(TICKET))
				{
					CTICKET.SaveTicket();
				}
				else
				{
					cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();

					cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();
					DATA.TRAINING = cMain.TRAINING;
					DATA.CAJA = TICKET.GetCabecera().getCaja();
					DATA.CODIGO = TICKET.GetCabecera().getNumticket();
					DATA.USUARIO = cMain.USUARIO;
					DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

					cCommInstance.execute(DATA);
				}

				CTICKET.ShowTicket(_caja, _codigo);
			}
			else
			{
				if (CODIGO > -1)
				{
					cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();

					cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
					DATA.TRAINING = cMain.TRAINING;
					DATA.CAJA = CAJA;
					DATA.CODIGO = CODIGO;

					cCommInstance.execute(DATA);
				}

				CTICKET.ShowTicket(_caja, _codigo);
			}
		}
	}


	protected void SaveTicketAndRecoverTable(final String mesa)
	{
		if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium){
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
				@Override
				public void onStatus(Transmission.Status status) {
					if (status!= Transmission.Status.OK && status!= Transmission.Status.WARNING)
						if (Looper.myLooper()==Looper.getMainLooper()){
							pMessage.ShowMessageModal(context,
									cComponentsCommon.getMasterLanguageString("Información al usuario"),
									cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO")
							);
						}else{
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									pMessage.ShowMessageModal(context,
											cComponentsCommon.getMasterLanguageString("Información al usuario"),
											cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO")
									);
								}
							});
						}
					else{
						if (Looper.myLooper()==Looper.getMainLooper()){
							SaveTicketAndRecoverTable_Internal(mesa);
						}else{
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									SaveTicketAndRecoverTable_Internal(mesa);
								}
							});
						}
					}
				}
			});
		}else{
			SaveTicketAndRecoverTable_Internal(mesa);
		}
	}

	protected void SaveTicketAndRecoverTable_Internal(final String mesa)
	{
		// Unlike SaveTicketAndRecover_Internal, this prompt does not require lines to be entered.
		if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()))
		{
			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);

			cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.setCardParent(context);

			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler()
			{
				@Override
				public Boolean ValueButtonClick(Object sender, final int ButtonId, ArrayList<String> value)
				{
					if (ButtonId == 1)
					{
						return true;
					}
					else
					{
						if (ButtonId == 0)
						{
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}

						callingIntent = new Intent();
						if (TICKET != null)
						{
							cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();

							cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
							DATA.TRAINING = cMain.TRAINING;
							DATA.TICKET = TICKET;
							cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()	{
								@Override
								public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
								{
									// The table ticket is recovered or created only after a syOK
									// save. On any other result the view stays where it is.
									if (resultado == syTickets.syResult.syOK){
										RecoverOrCreateTicket(mesa);
									}
								}
							});

							cCommInstance.execute(DATA);
						}
						else
						{
							if (CODIGO > -1)
							{
								cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();

								cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
								DATA.TRAINING = cMain.TRAINING;
								DATA.CAJA = CAJA;
								DATA.CODIGO = CODIGO;

								cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()	{
									@Override
									public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
									{
										if (resultado == syTickets.syResult.syOK){
											RecoverOrCreateTicket(mesa);
										}
									}
								});

								cCommInstance.execute(DATA);
							}
						}

						return true;
					}

				}
			});

			cAMS.CreateLayout("main");


		}
		else
		{
			if (TICKET != null)
			{
				cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();

				cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
				DATA.TRAINING = cMain.TRAINING;
				DATA.TICKET = TICKET;
				cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()	{
					@Override
					public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
					{
						if (resultado == syTickets.syResult.syOK){
							RecoverOrCreateTicket(mesa);
						}
					}
				});

				cCommInstance.execute(DATA);
			}
			else
			{
				if (CODIGO > -1)
				{
					cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();

					cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
					DATA.TRAINING = cMain.TRAINING;
					DATA.CAJA = CAJA;
					DATA.CODIGO = CODIGO;

					cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()	{
						@Override
						public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
						{
							if (resultado == syTickets.syResult.syOK){
								RecoverOrCreateTicket(mesa);
							}
						}
					});

					cCommInstance.execute(DATA);
				}
				else
				{
					// With no ticket and no code to unlock, the table ticket is recovered straight
					// away.
					RecoverOrCreateTicket(mesa);
				}
			}
		}
	}

	protected void AddProducto(String producto, cPersistArticulos.cArticulo ARTICULO)
	{
		cCommon.ClearSIOTOAST();
		Float importe = null;
		float unidades = 1;

		if (TICKET == null)
		{
			LOADED = false;
			// IOBOBJECT is static, so every instance shares this lock. The null check ensures only
			// one busy overlay is opened.
			synchronized (IOBOBJECT) {
				if (IOB == null)
				{
					IOB = inoutBusy.show(this, true);
				}
			}
		}

		if (!KB_IsEmpty())
		{
			if (KB_IsUnits()) unidades = KB_GetUnits();
			if (KB_IsPrice())
			{
				// If the price may not be changed, the keypad entry is dropped, the overlay is
				// closed and no product is added.
				if (!CTICKET.CanChangePrice(producto,true, ARTICULO))
				{
					KB_Clear();

					// LOADED is reset only when TICKET was null, which is the case that cleared it
					// above.
					if (TICKET == null) LOADED = true;
					synchronized (IOBOBJECT)
					{
						inoutBusy.destroy(IOB);
						IOB = null;
					}

					return;
				}
				importe = KB_GetPrice();
			}
		}

		KB_Clear();
		// A null importe is passed when no price was typed. Units default to 1.
		if (CTICKET != null) CTICKET.AddProductoGeneric(producto, unidades, null, null, importe, ARTICULO);
	}

	public void ShowViewClientes()	{
		Intent pML = new Intent(context, pMantenimientosLauncher.class);

		Bundle b = new Bundle();

	    pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));

	    // Request code 100 identifies this launch when a result comes back.
	    startActivityForResult(pML, 100);
	}

	protected void KB_Clear()
	{
		if (cMV != null) cMV.clearValue();
	}

	protected boolean KB_IsEmpty()
	{
		if (cMV == null) return true;
		if (!pBasics.isNotNullAndEmpty(cMV.getValueAsString()))return true;

		return false;
	}

	protected boolean KB_IsPercent()
	{
		if (cMV == null) return false;
		if (!pBasics.isNotNullAndEmpty(cMV.getValueAsString()))return false;
		if (cMV.getValueAsString().contains("%")) return true;

		return false;
	}

	protected float KB_GetPercent()
	{
		float f = 0;
		if (KB_IsPercent())
		{
			try {
				// Only the text before "%" is parsed, so "15%" gives 15. Text that cannot be
				// parsed gives 0.
				String VV = cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("%"));
				f = Float.parseFloat(VV);
			}
			catch (Exception e) {};
		}

		return f;
	}

	// The keypad value is read as "units*price"; a lone "-" becomes "-1*".
	protected boolean KB_IsPrice()
	{
		if (KB_IsEmpty()) return false;
		if (KB_IsPercent()) return false;

		// This call may rewrite the keypad value, so it changes state as well as testing it.
		if (pBasics.isEquals(cMV.getValueAsString(), "-")) cMV.setValue("-1*");
		if (cMV.getValueAsString().indexOf("*") != -1)
		{
			// A "*" in last place means only units were typed. "3*" has no price, while "3*2" and
			// "2" do.
			if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length() - 1) return true;
		}
		else return true;

		return false;
	}

	protected float KB_GetPrice()
	{
		float f = 0;
		if (KB_IsEmpty()) return f;
		if (KB_IsPercent()) return f;

		if (pBasics.isEquals(cMV.getValueAsString(), "-")) cMV.setValue("-1*");
		// With no "*" the whole entry is the price, so "2.5" gives 2.5. For "3*" the part after
		// "*" is empty, fails to parse and gives 0.
		if (cMV.getValueAsString().indexOf("*") == -1)
		{
			try {
				f = Float.parseFloat(cMV.getValueAsString());
			}
			catch (Exception e) {};
		}
		else
			if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length())
				try {
					f = Float.parseFloat(cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1));
				}
				catch (Exception e) {};

		return f;
	}

	protected boolean KB_IsUnits()
	{
		if (KB_IsEmpty()) return false;
		if (KB_IsPercent()) return false;

		if (pBasics.isEquals(cMV.getValueAsString(), "-")) cMV.setValue("-1*");
		// Units need at least one character before "*". For "*2" the index is 0, so it counts as
		// price only.
		if (cMV.getValueAsString().indexOf("*") > 0) return true;

		return false;
	}

	protected float KB_GetUnits()
	{
		float f = 1;
		if (KB_IsEmpty()) return f;
		if (KB_IsPercent()) return f;

		if (pBasics.isEquals(cMV.getValueAsString(), "-")) cMV.setValue("-1*");
		if (cMV.getValueAsString().indexOf("*") > 0)
			try {
				// "3*2.5" gives 3 units and "-" becomes "-1*", which gives -1. An entry that
				// cannot be parsed keeps the default of 1.
				f = Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));
			}
			catch (Exception e) {};

		return f;
	}

}
