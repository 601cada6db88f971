package com.zenvatix.siodroid;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cPersistMedios;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pVenta extends cSiodroidActivity 
{
    protected Intent callingIntent;

    private Integer CODIGO;
    private String CAJA;
    private String ZONA;
    private String PUESTO;
    private sdTicket TICKET;
    private Context context;
    private boolean LOADED = false;
    private cTicketVista CTICKET;
    public boolean IS_COBRANDO_NOW = false;
    private boolean GUARDANDO_TICKET = false;
    gsActionBar ABAR = null;

    @Override
    protected void MenuCreated()
    {
    }

    /**
     * Returns true only when there is no ticket and the screen is force-closed; every other path
     * returns false, including when the screen has not finished loading.
     */
    private boolean Action_Park()
    {
        if (LOADED)
        {
            // GUARDANDO_TICKET blocks re-entry, so a second press while a park or delete is still
            // running is ignored. Each exit path below that closes the screen resets it.
            if (GUARDANDO_TICKET == false)
            {
                GUARDANDO_TICKET = true;

                if (TICKET == null)
                {
                    ForceCerrarPantalla();
                    GUARDANDO_TICKET = false;
                    return true;
                }

                // A ticket with no lines is deleted instead of parked, and the caller gets
                // LASTACTION "D" with an empty CAJA and CODIGO 0.
                if (TICKET.GetLineasTicket().size() == 0)
                {
                    if (TICKET != null)
                    {
                        cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                        cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();
                        DATA.TRAINING = cMain.TRAINING;
                        DATA.CAJA = TICKET.GetCabecera().getCaja();
                        DATA.CODIGO = TICKET.GetCabecera().getNumticket();
                        DATA.USUARIO = cMain.USUARIO;
                        DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

                        cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()
                        {
                            @Override
                            public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
                            {
                                // The delete completion may arrive off the UI thread, so closing
                                // the view and calling finish() are posted to the main looper.
                                final Handler handler1 = new Handler(Looper.getMainLooper());
                                handler1.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        callingIntent = new Intent();
                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);
                                        callingIntent.putExtra("LASTACTION", "D");
                                        TICKET = null;
                                        if (CTICKET != null)
                                        {
                                            CTICKET.CloseView();
                                            CTICKET.Destroy();
                                        }
                                        CTICKET = null;
                                        setResult(1, callingIntent);
                                        finish();

                                        // The flag is cleared only after finish(), so presses that
                                        // arrive while the delete is in flight stay blocked.
                                        GUARDANDO_TICKET = false;
                                    }
                                });
                            }
                        });
                        cCommInstance.execute(DATA);
                    }
                    else
                    {
                        callingIntent = new Intent();
                        callingIntent.putExtra("CAJA", "");
                        callingIntent.putExtra("CODIGO", 0);
                        callingIntent.putExtra("LASTACTION", "D");
                        TICKET = null;
                        if (CTICKET != null)
                        {
                            CTICKET.CloseView();
                            CTICKET.Destroy();
                        }
                        CTICKET = null;
                        setResult(1, callingIntent);
                        finish();
                        GUARDANDO_TICKET = false;
                    }
                }
                else
                {
                    // A ticket with lines is parked through CerrarPantalla with action "P".
                    CerrarPantalla("P");
                }
            }
        }
        return false;
    }

    /**
     * Builds the anchored action bar. The order of AddAction calls is the order the actions
     * appear.
     */
    public void SetVentaActions()
    {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        // vendingjura_market gets a single exit action. It reuses the "aa_continuar" id but shows
        // the Salir label.
        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market)
        {
            // Continuar and Acciones are added only on screens under 8 inches.
            if (pBasics.isPlus8Inch() == false)
            {
                ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar")).setForceShow(gsAction.ForceShowEnum.IconText);
            }

            gsDeviceSCN TEMPO = dDevices.LoadDeviceSCN();
            // The barcode action is offered only when the configured scanner is a camera.
            if (TEMPO != null && TEMPO.IsCamera())
            {
                ABAR.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setForceShow(gsAction.ForceShowEnum.IconText);
            }

            ABAR.AddAction(CreateAction("Buscar", cCommon.getLanguageString(R.string.Buscar), "aa_buscar")).setForceShow(gsAction.ForceShowEnum.IconText);
            ABAR.AddAction(CreateAction("Cliente", cCommon.getLanguageString(R.string.Cliente), "aa_clientes")).setForceShow(gsAction.ForceShowEnum.IconText);
            
            ABAR.AddAction(CreateAction("Tarifa", cCommon.getLanguageString(R.string.Tarifa), "aa_tarifas")).setForceShow(gsAction.ForceShowEnum.IconText);

            if (pBasics.isPlus8Inch() == false)
                ABAR.AddAction(CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        else
        {
            ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Salir), "aa_continuar")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        ABAR.CreateVisualComponent();

        ABAR.Show();
    }

    private void ShowCobro()
    {
        if (TICKET != null)
        {
            // The Belgian fiscal engine needs the user's SSOC to be exactly 11 characters. A null,
            // empty or other-length value shows an alert and opens no payment screen.
            if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium)
            {
                String SSOC = cTicket.getSSOCUsuario(cMain.USUARIO);

                boolean isSSOCVALID = true;
                if (!pBasics.isNotNullAndEmpty(SSOC)) isSSOCVALID = false;
                else if (SSOC.length() != 11) isSSOCVALID = false;

                if (!isSSOCVALID)
                {
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                    TheMensaje.setExtendedInfo("");
                    TheMensaje.Run();

                    return;
                }
            }

            cMain applicationContext = (cMain) context.getApplicationContext();
            Intent pCobro = new Intent(this, pCobro.class);
            pCobro.putExtra("CAJA", CAJA);
            // CODIGO -1 with FAST false and RECOBRO false asks pCobro for a normal payment of the
            // current ticket.
            pCobro.putExtra("CODIGO", new Integer(-1));
            pCobro.putExtra("ZONA", ZONA);
            pCobro.putExtra("PUESTO", PUESTO);
            pCobro.putExtra("FAST", false);
            pCobro.putExtra("FASTIMPORTE", 0f);

            pCobro.putExtra("COBROCAJA", "");
            pCobro.putExtra("COBROCODIGO", 0);

            pCobro.putExtra("RECOBRO", false);

            // The ticket is handed over through the static cMain.TICKET_COBRO, not the intent.
            // Request code 20 identifies the result from this screen.
            cMain.TICKET_COBRO = TICKET;
            IS_COBRANDO_NOW = true;
            this.startActivityForResult(pCobro, 20);
        }
    }

    /**
     * Adds an automatic tip payment line and returns its amount, or 0 when no tip applies.
     */
    private double SetPropina(sdTicket TICKET)
    {
        double lapropina = 0d;
        if (TICKET != null)
        {
            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S"))
            {
                // Only automatic mode "A" adds a tip here.
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A"))
                {
                    String CODIGOPAGO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String s = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");
                    try
                    {
                        int nCom = Integer.valueOf(s).intValue();
                        // The tip applies only when the diner count reaches TIPS_COMENSALES. For
                        // example, an importe of 40.0 at TIPS_PORCENTAJE 10 gives a tip of 4.0.
                        if (TICKET.GetCabecera().getComensales() >= nCom)
                        {
                            Float F3;
                            Float F1 = TICKET.GetCabecera().getImporte();
                            Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
                            F3 = (F1 * F2) / 100.0f;

                            // With TIPS_SOLOMESAS "N" every ticket qualifies. Otherwise only
                            // tickets that have a puesto get the tip.
                            if (pBasics.isEquals(MESAS_ANTERIOR, "N"))
                            {
                                lapropina = F3;
                                SetPropinaOnTicket(TICKET, CODIGOPAGO_ANTERIOR, F3, null);
                            }
                            else
                            {
                                if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getPuesto()))
                                {
                                    lapropina = F3;
                                    SetPropinaOnTicket(TICKET, CODIGOPAGO_ANTERIOR, F3, null);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        return lapropina;
    }

    public void SetPropinaOnTicket(sdTicket TICKET, String medio, Float importe, String Divisa)
    {
        sdTicketPago tNew = TICKET.AddLineaPago();
        // Changes to the new payment line are made between Freeze and UnFreeze.
        tNew.Freeze();

        tNew.setUsuarioCreacion(cMain.USUARIO);
        final SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
        String fc = postFormater.format(new Date());
        tNew.setFechaCreacion(fc);
        // The line has already been added, so the size gives its 1-based position.
        tNew.setLinea(TICKET.GetPagosTicket().size());
        tNew.setMedioPago(medio);
        tNew.setMedioPago_Nombre(cPersistMedios.getNombre(medio));
        tNew.setEstado("A");

        // A null or empty Divisa falls back to the configured default currency.
        if (!pBasics.isNotNullAndEmpty(Divisa))
            {tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));}
        else
            {tNew.setDivisa(Divisa);}

        // In the default currency, all three amounts equal importe.
        if (pBasics.isEquals(tNew.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA")))
        {
            tNew.setImporte(importe);
            tNew.setImporteDivisa(importe);
            tNew.setTotalRecibido(importe);
        }
        else
        {
            ContentValues CV;
            CV = cDBDivisas.GetDivisa(tNew.getDivisa());
            if (CV != null)
            {
                Float VF = importe;
                // The foreign amount is divided by the currency's Conversion. For example, 10.0 at
                // Conversion 2 stores Importe 5.0 and ImporteDivisa 10.0.
                VF = VF / CV.getAsFloat("Conversion");

                tNew.setImporte(VF);
                tNew.setImporteDivisa(importe);
                tNew.setTotalRecibido(VF);
            }
            else
            {
                // If the currency row is not found, the amount is stored unconverted.
                tNew.setImporte(importe);
                tNew.setImporteDivisa(importe);
                tNew.setTotalRecibido(importe);
            }
        }

        tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

        tNew.UnFreeze();
    }

    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;
    /**
     * The result is computed once from the active payment methods and then cached. NotAnalyzed
     * marks that it has not been computed yet.
     */
    protected cCobroRapido.FastCobroKindEnum getFastCobroKind()
    {
        if (this.mFastCobroKind != cCobroRapido.FastCobroKindEnum.NotAnalyzed) { return this.mFastCobroKind; }

        boolean HASCASH = false;
        boolean HASCREDIT = false;

        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        VACT.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
        VACT.ActivateDataConnection();
        Cursor THECURSOR = VACT.GetCursor().getCursor();
        THECURSOR.moveToFirst();
        while (THECURSOR.isAfterLast() == false)
        {
            if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null)
            {
                if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("T"))
                {
                    HASCREDIT = true;
                }
            }

            if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("C"))
            {
                HASCASH = true;
            }

            THECURSOR.moveToNext();
        }
        THECURSOR.close();
        VACT.CloseDataConnection();
        VACT.Destroy();

        // Only card methods give CreditCard and only cash methods give Cash. When both or neither
        // exist, TIPOCOBRORAPIDO decides, with "T" meaning card and anything else cash.
        if (HASCASH == false && HASCREDIT == true)
        {
            this.mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
        }
        else if (HASCASH == true && HASCREDIT == false)
        {
            this.mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
        }
        else
        {
            String TIPOCOBRORAPIDO = gsConfigData.GetConfig("CLNT", "TIPOCOBRORAPIDO");
            if (pBasics.isEquals("T", TIPOCOBRORAPIDO))
            {
                this.mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
            }
            else
            {
                this.mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
            }
        }

        return this.mFastCobroKind;
    }

    private void ShowFastCobro(Boolean _IS_EXITING)
    {
        Log.v("pVenta", "ShowFastCobro() called!");

        if (TICKET == null) return;

        if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium)
        {
            String SSOC = cTicket.getSSOCUsuario(cMain.USUARIO);

            boolean isSSOCVALID = true;
            if (!pBasics.isNotNullAndEmpty(SSOC)) isSSOCVALID = false;
            else if (SSOC.length() != 11) isSSOCVALID = false;

            if (!isSSOCVALID)
            {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();

                return;
            }
        }

        gsDevicePRT PRT = dDevices.LoadDevicePRT();
        // Unless printing is always on or forced, a till with IMPRACTIVA other than "S" passes a
        // null printer to the status check.
        if (gsRegionData.GetConfigBoolean("ALWAYS_PRINT") == false && cCommon.IsPrintingForced() == false)
        {
            if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA")) == false) { PRT = null; }
        }

        gsDevicePRTStatus.getPrinterStatusAndQuestion(PRT, new gsDevicePRTStatus.PrinterStatusListener()
        {
            @Override
            public void onResult(gsDevicePRTStatus.Status status)
            {
                // The fast payment continues only on an Ok printer status. Any other status stops
                // here without a message.
                if (status == gsDevicePRTStatus.Status.Ok)
                {
                    ShowFastCobroContinue(_IS_EXITING);
                }
            }
        }, this.context);
    }

    /**
     * Asks pCobro whether the ticket can be finalised. Statuses other than OK and AskForCustomer
     * do nothing.
     */
    protected void ShowFastCobroContinue(final boolean _IS_EXITING)
    {
        pCobro.isReadyToFinalize(this, TICKET, new pCobro.IReadyToFinalizeListener()
        {
            @Override
            public void CurrentStatus(pCobro.ReadyToFinalizeListenerEnum status)
            {
                switch(status)
                {
                    default:
                {break;}
                case OK:
                {
                    ShowFastCobroContinue2(_IS_EXITING);
                    break;
                }
                case AskForCustomer:
        {
            CTICKET.PARENTACTIVITY = pVenta.this;
            CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback()
                {
                    @Override public void WindowClosed(boolean selected)
                    {
                        // After a customer is chosen, the readiness check is rerun on the main
                        // looper. This repeats until it reports OK or the picker is closed without
                        // a selection.
                        if (selected)
                        {
                            final Handler handler1 = new Handler(Looper.getMainLooper());
                            handler1.post(new Runnable() { @Override public void run() { ShowFastCobroContinue(_IS_EXITING); } });
                        }
                        else
                        {
                            // Closing the picker without a choice only shows a message, and the
                            // payment does not go ahead.
                            pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
                        }
                    }
                });
            break;
        }
                }
            }
        });
    }
}
