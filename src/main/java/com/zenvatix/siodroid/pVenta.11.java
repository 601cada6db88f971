package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class pVenta extends cSiodroidActivity {

    protected boolean SAVED = false;
    inoutBusy IOB = null;
    private static final Object IOBOBJECT = new Object();

    private sdTicket TICKET;
    protected Intent callingIntent;
    private String CAJA;
    private Integer CODIGO;

    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;
    private cBotoneraTicket cMV;

    private Context context;

    gsDeviceVFD DeviceVFD;

    private boolean GUARDANDO_TICKET = false;

    /**
     * Cierra la ventana cerrando todo lo referente
     */
    protected void CerrarPantalla_Internal(String __LASTACTION) {
        // Marked as saved first, before any asynchronous save or fiscalization has finished.
        SAVED = true;

        VFD_Clear();
        if (DeviceVFD != null) {
            DeviceVFD.enableSlideShow();
        }

        // IOB is destroyed and set to null under the same static lock, so code synchronizing on
        // IOBOBJECT never sees a destroyed IOB that is still non-null.
        synchronized (IOBOBJECT) {
            inoutBusy.destroy(IOB);
            IOB = null;
        }

        //Save the ticket
        if (CTICKET != null) {
            // Three routes. A ticket without a zona first asks for a parking name. A ticket with a
            // zona under the Belgian engine is fiscalized as a proforma. Any other case is saved
            // and unlocked directly, or just unlocked when there is no TICKET.
            if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona())) {
                //Muestra la screen para cambiar el nombre del ticket
                cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);
                cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
                cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
                cAMS.setCardKind(pEnum.CardKind.Unbound);
                cAMS.setCardParent(context);

                cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
                        // The rename only proceeds when ButtonId is not 1, or when a PRX device is
                        // configured and its last reading equals the empty sequence. Button 1 in
                        // any other state falls to the else branch below, which just clears
                        // GUARDANDO_TICKET and leaves the screen open.
                        if ((cCommon.IsPRXDeviceConfigured() && pBasics.isEquals(cCommon.GetPRXLastValueReaded(), cCommon.GetPRXEmptySequence())) || ButtonId != 1) {
                            // Both buttons that get this far store the name the same way.
                            if (ButtonId == 0) {
                                TICKET.GetCabecera().Freeze();
                                TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
                            } else {
                                TICKET.GetCabecera().Freeze();
                                TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
                            }

                            // Under the Belgian engine the named ticket is fiscalized as a
                            // proforma before it is parked. Other engines save it straight away.
                            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                                try {
                                    cPrintParser.FiscalKindEnum KIND;
                                    // A zero amount counts as a sale; only a negative total is
                                    // sent as a refund. For example, -5.00 gives ProformaRefund
                                    // and 0.00 gives ProformaSale.
                                    if (TICKET.GetCabecera().getImporte() >= 0) {
                                        KIND = cPrintParser.FiscalKindEnum.ProformaSale;
                                    } else {
                                        KIND = cPrintParser.FiscalKindEnum.ProformaRefund;
                                    }

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                                    // These header fields are filled only so FiscalizeTicket and
                                    // PrintProforma can read them. Both outcomes of the listener
                                    // blank them again.
                                    TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                                    TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                                    TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                                    TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                                    TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                                    cPrintParser.FiscalizeTicket(TICKET, KIND, new cPrintParser.OnFiscalizeListener() {
                                        @Override
                                        public void onFinished(Transmission.Status status) {
                                            // Only OK and WARNING count as success. Every other
                                            // status keeps the screen open and shows the fiscal
                                            // failure message.
                                            if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
                                                // The listener may be called off the main thread, so
                                                // header changes, dialogs and finish() are posted to
                                                // the main looper.
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                Runnable myRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Fiscalization failed, so the cobro and fiscal
                                                        // fields set before the call are blanked again. The
                                                        // ticket stays on screen unparked and the user can
                                                        // retry.
                                                        TICKET.GetCabecera().setCajaFiscal("");
                                                        TICKET.GetCabecera().setNumfiscal(null);
                                                        TICKET.GetCabecera().setFechaCobro("");
                                                        TICKET.GetCabecera().setUsuarioCobro("");
                                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                                        pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL") + " Unit0");
                                                        GUARDANDO_TICKET = false;
                                                    }
                                                };
                                                mainHandler.post(myRunnable);
                                            } else {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                Runnable myRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");

                                                        try {
                                                            // A numeric FORMATO such as "2" selects proforma
                                                            // format 2, and an empty value falls back to format
                                                            // 1. A non-numeric value makes parseInt throw, and
                                                            // the catch below skips the print silently.
                                                            String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                                            if (cCommon.isNotNullAndEmpty(sFormato)) {
                                                                cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true, cCore.LanguageIdPrinter, false);
                                                            } else {
                                                                cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter, false);
                                                            }
                                                        } catch (Exception ignored) {
                                                        }

                                                        // The fiscal and cobro fields exist only for the
                                                        // fiscalization and the proforma print. They are
                                                        // blanked before SaveTicket so the parked ticket is
                                                        // stored without them.
                                                        TICKET.GetCabecera().setCajaFiscal("");
                                                        TICKET.GetCabecera().setNumfiscal(null);
                                                        TICKET.GetCabecera().setFechaCobro("");
                                                        TICKET.GetCabecera().setUsuarioCobro("");
                                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                                        // A WARNING result still parks and closes the
                                                        // ticket; it only adds a long toast.
                                                        if (status == Transmission.Status.WARNING) {
                                                            gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                        }

                                                        callingIntent = new Intent();

                                                        if (TICKET != null) {
                                                            // This overload takes no listener, so the close
                                                            // below does not wait for a save completion
                                                            // callback, unlike the non-fiscal paths.
                                                            CTICKET.SaveTicket();
                                                            // CAJA and CODIGO must be read from the header
                                                            // before TICKET is set to null below.
                                                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());

                                                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                                                        } else {
                                                            //UNLOCK TICKET
                                                            if (CODIGO.intValue() > -1) {
                                                                // Reached only for CODIGO 0 or above. The unlock is
                                                                // started and not waited on, so the screen closes at
                                                                // once.
                                                                cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                                                                cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                                                                DATA.TRAINING = cMain.TRAINING;
                                                                DATA.CAJA = CAJA;
                                                                DATA.CODIGO = CODIGO;
                                                                cCommInstance.execute(new cDBTicket.cCommUnlockTicketData[]{DATA});
                                                            }
                                                            callingIntent.putExtra("CAJA", "");
                                                            callingIntent.putExtra("CODIGO", 0);

                                                            callingIntent.putExtra("LASTACTION", __LASTACTION);
                                                        }

                                                        {
                                                            // Teardown order: each view is closed before it is
                                                            // destroyed, then every reference is dropped so
                                                            // nothing touches them after finish().
                                                            TICKET = null;
                                                            if (CTICKET != null) {
                                                                CTICKET.CloseView();
                                                                CTICKET.Destroy();
                                                            }
                                                            CTICKET = null;
                                                            if (CPRODUCTOS != null) {
                                                                CPRODUCTOS.CloseView();
                                                                CPRODUCTOS.Destroy();
                                                            }
                                                            CPRODUCTOS = null;
                                                            cMV = null;

                                                            // setResult must come before finish() for the
                                                            // calling activity to receive the CAJA, CODIGO and
                                                            // LASTACTION extras.
                                                            setResult(1, callingIntent);
                                                            finish();
                                                        }
                                                        // Every path that leaves this method, whether it
                                                        // succeeds, fails or is cancelled, clears
                                                        // GUARDANDO_TICKET.
                                                        GUARDANDO_TICKET = false;
                                                    }
                                                };
                                                mainHandler.post(myRunnable);
                                            }
                                        }
                                    });
                                } catch (IOException e) {
                                    // Fiscalization could not be started. Only the flag is
                                    // cleared, and the screen stays open.
                                    e.printStackTrace();
                                    GUARDANDO_TICKET = false;
                                }
                            } else {

                                callingIntent = new Intent();
                                if (TICKET != null) {
                                    // Closing happens inside OnComplete, so finish() runs only
                                    // after the save reports completion.
                                    CTICKET.SaveTicket(new cTicketVista.ISaveTicketListener() {
                                        @Override
                                        public void OnComplete() {

                                            Log.v("pVenta", "SAVING COMPLETED");

                                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());

                                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                                            // TICKET is cleared only after its caja and numticket
                                            // have been copied into the result intent.
                                            TICKET = null;
                                            if (CTICKET != null) {
                                                CTICKET.CloseView();
                                                CTICKET.Destroy();
                                            }
                                            CTICKET = null;
                                            if (CPRODUCTOS != null) {
                                                CPRODUCTOS.CloseView();
                                                CPRODUCTOS.Destroy();
                                            }
                                            CPRODUCTOS = null;
                                            cMV = null;

                                            setResult(1, callingIntent);
                                            finish();
                                            GUARDANDO_TICKET = false;
                                        }
                                    });
                                } else {
                                    //UNLOCK TICKET
                                    if (CODIGO.intValue() > -1) {
                                        // Reached only for CODIGO 0 or above. Unlike the fiscal
                                        // path, the screen closes only after the unlock completes,
                                        // in the posted runnable.
                                        cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                                        cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                                        DATA.TRAINING = cMain.TRAINING;
                                        DATA.CAJA = CAJA;
                                        DATA.CODIGO = CODIGO;
                                        cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                            @Override
                                            public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // An empty CAJA with CODIGO 0 tells the caller that
                                                        // there is no ticket to reopen.
                                                        callingIntent.putExtra("CAJA", "");
                                                        callingIntent.putExtra("CODIGO", 0);

                                                        callingIntent.putExtra("LASTACTION", __LASTACTION);

                                                        TICKET = null;
                                                        if (CTICKET != null) {
                                                            CTICKET.CloseView();
                                                            CTICKET.Destroy();
                                                        }
                                                        CTICKET = null;
                                                        if (CPRODUCTOS != null) {
                                                            CPRODUCTOS.CloseView();
                                                            CPRODUCTOS.Destroy();
                                                        }
                                                        CPRODUCTOS = null;
                                                        cMV = null;

                                                        setResult(1, callingIntent);
                                                        finish();
                                                        GUARDANDO_TICKET = false;
                                                    }
                                                });
                                            }
                                        });
                                        cCommInstance.execute(new cDBTicket.cCommUnlockTicketData[]{DATA});
                                    } else {

                                        // With CODIGO below 0 there is nothing to unlock, so the
                                        // screen closes immediately with the empty result.
                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);

                                        callingIntent.putExtra("LASTACTION", __LASTACTION);

                                        TICKET = null;
                                        if (CTICKET != null) {
                                            CTICKET.CloseView();
                                            CTICKET.Destroy();
                                        }
                                        CTICKET = null;
                                        if (CPRODUCTOS != null) {
                                            CPRODUCTOS.CloseView();
                                            CPRODUCTOS.Destroy();
                                        }
                                        CPRODUCTOS = null;
                                        cMV = null;

                                        setResult(1, callingIntent);
                                        finish();
                                        GUARDANDO_TICKET = false;
                                    }
                                }
                            }
                        } else {
                            // A cancelled rename leaves the ticket unsaved and the screen open;
                            // only the flag is cleared.
                            GUARDANDO_TICKET = false;
                        }
                        return true;
                    }
                });
                // The dialog is only built here. Everything after this happens in the button
                // handler, so this method returns before the ticket is saved.
                cAMS.CreateLayout("main");
            } else if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium && TICKET != null) {
                // Fiscalize the proforma before parking the ticket
                try {
                    cPrintParser.FiscalKindEnum KIND;
                    if (TICKET.GetCabecera().getImporte() >= 0) {
                        KIND = cPrintParser.FiscalKindEnum.ProformaSale;
                    } else {
                        KIND = cPrintParser.FiscalKindEnum.ProformaRefund;
                    }


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");


                    TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                    TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                    TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                    TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                    TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                    cPrintParser.FiscalizeTicket(TICKET, KIND, new cPrintParser.OnFiscalizeListener() {
                        @Override
                        public void onFinished(Transmission.Status status) {
                            // Only OK and WARNING count as success. Any other status blanks the
                            // fiscal fields again and keeps the screen open.
                            if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Fiscalization failed, so the fields set before the call
                                        // are blanked and the ticket is left unparked for another
                                        // try.
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                        pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL") + " Unit1");
                                        GUARDANDO_TICKET = false;
                                    }
                                };
                                mainHandler.post(myRunnable);
                            } else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");

                                        try {
                                            // A non-numeric FORMATO throws inside the try and
                                            // skips the print. An empty value uses format 1.
                                            String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                            if (cCommon.isNotNullAndEmpty(sFormato)) {
                                                cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true, cCore.LanguageIdPrinter, false);
                                            } else {
                                                cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter, false);
                                            }
                                        } catch (Exception ignored) {
                                        }

                                        // The fields are blanked before SaveTicket so the parked
                                        // ticket does not keep the fiscal and cobro data.
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                        if (status == Transmission.Status.WARNING) {
                                            gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                        }

                                        callingIntent = new Intent();

                                        if (TICKET != null) {
                                            // This overload takes no listener, so the close that
                                            // follows does not wait for a save callback.
                                            CTICKET.SaveTicket();
                                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());

                                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                                        } else {
                                            //UNLOCK TICKET
                                            if (CODIGO.intValue() > -1) {
                                                // Reached only for CODIGO 0 or above. The unlock is
                                                // not awaited before finish().
                                                cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                                                cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                                                DATA.TRAINING = cMain.TRAINING;
                                                DATA.CAJA = CAJA;
                                                DATA.CODIGO = CODIGO;
                                                cCommInstance.execute(new cDBTicket.cCommUnlockTicketData[]{DATA});
                                            }
                                            callingIntent.putExtra("CAJA", "");
                                            callingIntent.putExtra("CODIGO", 0);

                                            callingIntent.putExtra("LASTACTION", __LASTACTION);
                                        }

                                        {
                                            TICKET = null;
                                            if (CTICKET != null) {
                                                CTICKET.CloseView();
                                                CTICKET.Destroy();
                                            }
                                            CTICKET = null;
                                            if (CPRODUCTOS != null) {
                                                CPRODUCTOS.CloseView();
                                                CPRODUCTOS.Destroy();
                                            }
                                            CPRODUCTOS = null;
                                            cMV = null;

                                            setResult(1, callingIntent);
                                            finish();
                                        }
                                        // Cleared on the main thread after teardown, matching the
                                        // failure branch.
                                        GUARDANDO_TICKET = false;
                                    }
                                };
                                mainHandler.post(myRunnable);
                            }
                        }
                    });
                } catch (IOException e) {
                    // FiscalizeTicket could not be started. Only the flag is reset, and the screen
                    // stays open.
                    e.printStackTrace();
                    GUARDANDO_TICKET = false;
                }
            } else {

                callingIntent = new Intent();
                if (TICKET != null) {
                    // Save and unlock are done in one call. The screen closes only when OnComplete
                    // runs.
                    CTICKET.SaveTicketAndUnLock(new cTicketVista.ISaveTicketListener() {
                        @Override
                        public void OnComplete() {

                            Log.v("pVenta", "SAVING AND UNLOCK COMPLETED");

                            // The header read is guarded and wrapped so a missing ticket or header
                            // still lets the screen close, just without CAJA and CODIGO extras.
                            if (TICKET != null) {
                                try {
                                    callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                    callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                                } catch (Exception ignored) {
                                }
                            }

                            // LASTACTION is always returned, even when CAJA and CODIGO could not
                            // be added.
                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                            TICKET = null;
                            if (CTICKET != null) {
                                CTICKET.CloseView();
                                CTICKET.Destroy();
                            }
                            CTICKET = null;
                            if (CPRODUCTOS != null) {
                                CPRODUCTOS.CloseView();
                                CPRODUCTOS.Destroy();
                            }
                            CPRODUCTOS = null;
                            cMV = null;

                            setResult(1, callingIntent);
                            finish();
                            GUARDANDO_TICKET = false;
                        }
                    });
                } else {
                    //UNLOCK TICKET
                    if (CODIGO.intValue() > -1)
                    {
                        // Reached only for CODIGO 0 or above. finish() waits until the unlock
                        // reports completion, and it runs on the main looper.
                        cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                        cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                        DATA.TRAINING = cMain.TRAINING;
                        DATA.CAJA = CAJA;
                        DATA.CODIGO = CODIGO;
                        cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // An empty CAJA with CODIGO 0 tells the caller that no
                                        // ticket is open.
                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);

                                        callingIntent.putExtra("LASTACTION", __LASTACTION);

                                        TICKET = null;
                                        if (CTICKET != null) {
                                            CTICKET.CloseView();
                                            CTICKET.Destroy();
                                        }
                                        CTICKET = null;
                                        if (CPRODUCTOS != null) {
                                            CPRODUCTOS.CloseView();
                                            CPRODUCTOS.Destroy();
                                        }
                                        CPRODUCTOS = null;
                                        cMV = null;

                                        setResult(1, callingIntent);
                                        finish();
                                        GUARDANDO_TICKET = false;
                                    }
                                });
                            }
                        });
                        cCommInstance.execute(new cDBTicket.cCommUnlockTicketData[]{DATA});
                    } else {

                        // With CODIGO below 0 nothing is locked, so the screen closes at once with
                        // the empty result.
                        callingIntent.putExtra("CAJA", "");
                        callingIntent.putExtra("CODIGO", 0);

                        callingIntent.putExtra("LASTACTION", __LASTACTION);

                        TICKET = null;
                        if (CTICKET != null) {
                            CTICKET.CloseView();
                            CTICKET.Destroy();
                        }
                        CTICKET = null;
                        if (CPRODUCTOS != null) {
                            CPRODUCTOS.CloseView();
                            CPRODUCTOS.Destroy();
                        }
                        CPRODUCTOS = null;
                        cMV = null;

                        setResult(1, callingIntent);
                        finish();
                        GUARDANDO_TICKET = false;

                    }
                }
            }
        } else {
            // Without a ticket view nothing is saved or unlocked and finish() is not called. Only
            // the flag is cleared.
            GUARDANDO_TICKET = false;
        }
    }

}
