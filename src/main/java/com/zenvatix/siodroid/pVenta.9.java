package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;

public class pVenta extends cSiodroidActivity {

    /**
     * A static lock, shared by every instance, that guards IOB. The busy overlay is shown only
     * while IOB is null, and it is destroyed and set to null inside the same lock, so two overlays
     * are never open at once.
     */
    private static final Object IOBOBJECT = new Object();

    private Context context;
    protected Intent callingIntent;
    private sdTicket TICKET;

    public boolean IS_COBRANDO_NOW = false;
    public boolean IS_CREANDO_NOW = false;
    public boolean IS_CLIENTE_NOW = false;

    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;
    inoutBusy IOB = null;
    cCustomViewPager vPager;

    private String ZONA;
    private String PUESTO;
    private String CAJA;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle varExtras = null;
        if (data != null) varExtras = data.getExtras();
        switch (requestCode) {

        // Request 32: when the app is unlicensed, the demo-ended message is shown. Closing it
        // kills the whole process, not just this activity.
        case 32:
            if (!cMain.isLicensed) {
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        pMessage.removeOnMessageCallback();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
            }
            break;
        case 20:
            // Request 20 is the payment screen. The extra "COBRADO" tells whether the ticket was
            // paid.
            final Boolean cobrado = varExtras.getBoolean("COBRADO");
            // The flag is cleared whether or not the ticket was paid.
            IS_COBRANDO_NOW = false;
            if (cobrado) {

                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                final String MODELO = gsConfigData.GetConfig("CLNT", "MODELO");

                final String FORZARMESASINO = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");

                Boolean RUNSIMPLIFIED = false;

                // Simplified flow: MODELO is not "1" and FORZARMESASINO is not "S". The activity
                // stays open and clears the ticket. Otherwise it returns to its caller with
                // LASTACTION "C" and finishes.
                if (!pBasics.isEquals("1", MODELO) && !pBasics.isEquals("S", FORZARMESASINO)) RUNSIMPLIFIED=true;

                if (RUNSIMPLIFIED) {
                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET));
                    if (TICKET != null) {
                        String _mCaja = TICKET.GetCabecera().getCaja();
                        int _mTicket = TICKET.GetCabecera().getNumticket();
                        String _mInvoice = cTicket.ObtenerInvoice(TICKET);
                        double _mTotal = cTicket.CalcularTotal(TICKET);
                        double _mDevolver = cTicket.CalcularCambio(TICKET);
                        double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
                        showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, false, cCommon.LAST_VALUE_COBRADO, _mInvoice, new iLastTenderedCallback() {
                            @Override
                            public void processed() {
                                // Order matters here. The view is emptied first, and the old
                                // ticket's listeners are cleared before both references are
                                // dropped, so the discarded ticket no longer reaches the view.
                                CTICKET.ShowEmptyTicket();
                                TICKET.clearAllListeners();
                                CTICKET.TICKET = null;
                                TICKET = null;
                                final String USUARIOSINO = gsConfigData.GetConfig("CLNT", "USUARIOSINO");
                                if (pBasics.isEquals(USUARIOSINO, "S")) {
                                    if (CTICKET != null) CTICKET.IS_LOGEANDO_NOW = true;
                                    Intent login = new Intent(pVenta.this, pLoginNew.class);
                                    login.putExtra("INSIDEPLANO", true);
                                    // The login result arrives as request 52. A failed login there
                                    // closes the activity.
                                    startActivityForResult(login, 52);
                                } else {
                                    final String MODELO = gsConfigData.GetConfig("CLNT", "MODELO");
                                    // With MODELO "1", no new ticket is created automatically.
                                    if (!pBasics.isEquals(MODELO, "1")) {
                                        CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                                    }

                                }
                            }
                        });
                    }

                } else {
                    if (TICKET != null) {
                        String _mCaja = TICKET.GetCabecera().getCaja();
                        int _mTicket = TICKET.GetCabecera().getNumticket();
                        String _mInvoice = cTicket.ObtenerInvoice(TICKET);
                        double _mTotal = cTicket.CalcularTotal(TICKET);
                        double _mDevolver = cTicket.CalcularCambio(TICKET);
                        double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
                        showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, false, cCommon.LAST_VALUE_COBRADO, _mInvoice, new iLastTenderedCallback() {
                            @Override
                            public void processed() {
                                callingIntent = new Intent();
                                callingIntent.putExtra("CAJA", "");
                                callingIntent.putExtra("CODIGO", 0);
                                callingIntent.putExtra("LASTACTION", "C");
                                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET));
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

                }


            } else {
                if (TICKET != null) {
                    cMain applicationContext = (cMain) context.getApplicationContext();
                    // Payment was not completed. If the application-level TICKET_COBRO is a
                    // different object from TICKET, both are passed to DuplicarTicketCompleto
                    // before the view redraws TICKET.
                    if (applicationContext.TICKET_COBRO != TICKET) cTicket.getzTicket().DuplicarTicketCompleto(applicationContext.TICKET_COBRO, TICKET);
                }
                if (CTICKET != null) CTICKET.ShowTicket(TICKET);
            }
            // This runs on both the paid and the unpaid path.
            resetIPAYTimer();
            break;
        case 55:
            // Request 55: resultCode 1 starts a new ticket for the stored zone, post and till. The
            // busy overlay is opened first. Any other result closes the activity.
            if (resultCode == 1) {
                synchronized (IOBOBJECT) {
                    if (IOB == null) IOB = inoutBusy.show(pVenta.this, true);
                }
                CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
                // On screens under 8 inches, the pager moves to page 1.
                if (!pBasics.isPlus8Inch() && vPager != null) vPager.setCurrentItem(1);
                UpdateScreenOrientation();
                SetVentaActions();
            } else {
                TICKET = null;
                if (CTICKET != null) {
                    CTICKET.CloseView();
                    CTICKET.Destroy();
                }
                CTICKET = null;
                setResult(1, callingIntent);
                finish();
            }
            break;
        case 100:
            // Request 100: the flag is cleared and the result is forwarded to the ticket view.
            IS_CLIENTE_NOW = false;
            if (CTICKET != null) CTICKET.onActivityResult(requestCode, resultCode, data);
            break;
        case 50:
            if (CTICKET != null) CTICKET.IS_LOGEANDO_NOW = false;
            if (resultCode == 1) {
                // Request 50 is a login from inside the sale. On success, the open ticket is
                // reassigned to the newly logged user.
                if (TICKET != null) TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                UpdateScreenOrientation();
                if (CPRODUCTOS != null) CPRODUCTOS.RefreshCurrentSelectionNoMove();
            }
            break;
        case 52:
            if (CTICKET != null) CTICKET.IS_LOGEANDO_NOW = false;
            if (resultCode == 1) {
                final String MODELO = gsConfigData.GetConfig("CLNT", "MODELO");
                if (!pBasics.isEquals(MODELO, "1")) {
                    CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                }
                UpdateScreenOrientation();
                if (CPRODUCTOS != null) CPRODUCTOS.RefreshCurrentSelectionNoMove();
            } else {
                TICKET = null;
                if (CTICKET != null) {
                    CTICKET.CloseView();
                    CTICKET.Destroy();
                }
                CTICKET = null;
                setResult(1, callingIntent);
                finish();

            }
            break;
        case 103:
            // Request 103 clears the creation flag. The product list is refreshed only when
            // resultCode is 1.
            IS_CREANDO_NOW = false;
            if (resultCode == 1) {
                if (CPRODUCTOS != null) CPRODUCTOS.RefreshCurrentSelection(true);
            }
            break;
        default:
            // Unhandled request codes are forwarded to the ticket view, if one exists.
            if (CTICKET != null) CTICKET.onActivityResult(requestCode, resultCode, data);
            break;

        }
    }

    /**
     * The summary shown by showLastTendered calls processed() once the user has dismissed it.
     */
    protected interface iLastTenderedCallback {
        void processed();
    }

    /**
     * Discards the current ticket. With no ticket, it returns to the caller with LASTACTION "D".
     * Otherwise it needs the UP_BORRARTICKET permission and the user's confirmation.
     */
    private void DescartarTicket() {

        if (TICKET == null) {
            callingIntent = new Intent();
            callingIntent.putExtra("CAJA", "");
            callingIntent.putExtra("CODIGO", 0);
            callingIntent.putExtra("LASTACTION", "D");
            if (CTICKET != null) {
                CTICKET.CloseView();
                CTICKET.Destroy();
            }
            CTICKET = null;
            setResult(1, callingIntent);
            finish();

        } else {
            boolean isAllowed = cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARTICKET);
            if (isAllowed) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarticket), context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        // Any answer other than OK leaves everything unchanged.
                        if (resultado != pQuestion.DialogResult.OK) return;
                        if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES")) {
                            gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
                                @Override
                                public void onResult(gsDevicePRTStatus.Status status) {
                                    // Any printer status other than Ok ends here without voiding
                                    // the ticket.
                                    if (status == gsDevicePRTStatus.Status.Ok) {
                                        // The Belgium fiscal engine also requires the fiscal
                                        // device to be online before voiding. Other engines void
                                        // straight away.
                                        if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
                                            //Check fiscal device
                                            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                                @Override
                                                public void onStatus(Transmission.Status STATUS) {
                                                    // Only OK and WARNING let the void go ahead. Any
                                                    // other status shows a message and leaves the ticket
                                                    // untouched.
                                                    if (STATUS != Transmission.Status.OK && STATUS != Transmission.Status.WARNING) {
                                                        // The fiscal status callback can arrive off the main
                                                        // thread. Dialogs and ticket changes are then posted
                                                        // to the main looper rather than run directly.
                                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                                        } else {
                                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                                            cTicket.getzTicket().VoidTicket(TICKET);
                                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                            ShowFastCobro(true);
                                                        } else {
                                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    cTicket.getzTicket().VoidTicket(TICKET);
                                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                                    ShowFastCobro(true);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            cTicket.getzTicket().VoidTicket(TICKET);
                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                            ShowFastCobro(true);
                                        }
                                    }
                                }
                            }, context);
                        } else if (TICKET != null) {
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                            synchronized (IOBOBJECT) {
                                if (IOB == null) IOB = inoutBusy.show(pVenta.this, true);
                            }
                            cDBTicket.cCommSaveTicketAndDelete cComm = new cDBTicket.cCommSaveTicketAndDelete();
                            cDBTicket.cCommSaveTicketAndDeleteData DATA = new cDBTicket.cCommSaveTicketAndDeleteData();
                            DATA.TRAINING = cMain.TRAINING;
                            DATA.TICKET = TICKET;
                            DATA.USUARIO = cMain.USUARIO;
                            // ONLYOWNER takes its value from the CLNT/BLOQUEO setting.
                            DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
                            cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(final syTickets.syResult resultado, final sdTicket elemento) {
                                    // The completion callback is moved to the main thread before
                                    // it touches the overlay, the views or the activity result.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (IOBOBJECT) {
                                                inoutBusy.destroy(IOB);
                                                IOB = null;
                                            }
                                            if (resultado == syTickets.syResult.syOK) {
                                                final pPragma.pragmaKindEnum pragmaKindEnum = cMain.currentPragma.PRAGMAKIND;
                                                if (pragmaKindEnum == pPragma.pragmaKindEnum.vendingjura_market) {
                                                    synchronized (IOBOBJECT) {
                                                        if (IOB == null) IOB = inoutBusy.show(pVenta.this, true);
                                                    }
                                                    CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
                                                    if (!pBasics.isPlus8Inch() && vPager != null) vPager.setCurrentItem(1);
                                                } else {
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
                                            } else {
                                                // On failure, TICKET and the activity are kept as
                                                // they were.
                                                pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MensajeKind.Error);
                                            }
                                        }
                                    });
                                }
                            });
                            cComm.execute(DATA);
                        }
                    }
                });
            } else {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
            }
        }
    }


}
