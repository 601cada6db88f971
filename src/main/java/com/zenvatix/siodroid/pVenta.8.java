package com.zenvatix.siodroid;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.zenvatix.siodroid.helpers.cVentaSecureExit;
import java.util.ArrayList;

public class pVenta extends cSiodroidActivity {

    /**
     * Lock used only to guard the check-then-create of the busy overlay IOB.
     */
    private static final Object IOBOBJECT = new Object();

    private String CAJA, ZONA, PUESTO;
    private Integer CODIGO;
    private cTicketVista CTICKET;
    private sdTicket TICKET;

    private Context context;
    private boolean LOADED = false;
    public boolean IS_CLIENTE_NOW = false;
    RelativeLayout MAINLAYOUT;
    inoutBusy IOB = null;
    /**
     * True while an exit is in progress; guards DoAction against repeated "continuar".
     */
    private boolean GUARDANDO_TICKET = false;

    gsActionBar BBAR;

    protected Intent callingIntent;

    /**
     * Shows an unbound entry card and closes the sale only when button 0 is pressed with a
     * matching value. Any other button or value leaves the screen open, and the handler still
     * returns true.
     */
    protected void DoActionExitWithPWD() {
        final cVentaSecureExit cAMS = new cVentaSecureExit(this.context, this.context);
        cAMS.NombreActual = "";

        cAMS.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
        cAMS.setCardKind(pEnum.CardKind.Unbound);
        cAMS.setCardParent(this.context);
        cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
                if (ButtonId == 0) {
                    if (pBasics.isEquals(cAMS.GetCurrentValue(), "201020102010")) {
                        if (TICKET != null) {
                            // Same exit rule as DoAction: delete the ticket only if it is empty,
                            // otherwise close with "P".
                            if (TICKET.GetLineasTicket().size() == 0) {
                                //Borrar el ticket si la hay
                                if (TICKET != null) {
                                    cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();

                                    DATA.TRAINING = cMain.TRAINING;
                                    DATA.CAJA = TICKET.GetCabecera().getCaja();
                                    DATA.CODIGO = TICKET.GetCabecera().getNumticket();
                                    DATA.USUARIO = cMain.USUARIO;
                                    DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

                                    cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                        @Override
                                        public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                            // The completion callback can come from any thread, so
                                            // the view teardown and finish() are posted to the
                                            // main looper to run on the UI thread.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The caller receives result code 1 with an empty
                                                    // CAJA, CODIGO 0 and LASTACTION "D" after the empty
                                                    // ticket has been deleted.
                                                    callingIntent = new Intent();
                                                    //Resultados
                                                    callingIntent.putExtra("CAJA", "");
                                                    callingIntent.putExtra("CODIGO", 0);
                                                    callingIntent.putExtra("LASTACTION", "D");

                                                    // The ticket and its view are released before
                                                    // finish() so nothing keeps drawing into a closing
                                                    // activity.
                                                    TICKET = null;
                                                    if (CTICKET != null) {
                                                        CTICKET.CloseView();
                                                        CTICKET.Destroy();
                                                    }
                                                    CTICKET = null;

                                                    setResult(1, callingIntent);
                                                    finish();
                                                    GUARDANDO_TICKET = false;
                                                }
                                            });
                                        }
                                    });
                                    // The delete is asynchronous, so the activity stays open until
                                    // onCompleted runs. The value of resultado is not checked
                                    // before closing.
                                    cCommInstance.execute(new cDBTicket.cCommDeleteTicketData[]{DATA});
                                } else {
                                    callingIntent = new Intent();
                                    //Resultados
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
                                    GUARDANDO_TICKET = false;
                                }
                            } else {
                                CerrarPantalla("P");
                            }
                        } else {
                            CerrarPantalla("P");
                        }
                    }
                }
                return true;
            }
        });
        //Crear el layout
        cAMS.CreateLayout("main");
    }

    /**
     * Every action is ignored while LOADED is false, for example while a new ticket is being
     * created from a scale barcode.
     */
    @Override
    protected void DoAction(gsAction action) {
        cCommon.ClearSIOTOAST();

        if (LOADED) {
            if (action.getCodigo().equalsIgnoreCase("continuar")) {
                // Set before any branch so a second "continuar" arriving while the empty-ticket
                // delete is still running is ignored. Only the delete paths clear it again, after
                // finish(); the vending and CerrarPantalla paths leave it set.
                if (GUARDANDO_TICKET)
                    return;

                GUARDANDO_TICKET = true;

                if (!LOADED)
                    return;

                if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market) {
                    DoActionExitWithPWD();
                    return;
                }

                //Antes de cerrar la pantalla, borrar el ticket si es nuevo.
                if (TICKET != null) {
                    // Only a ticket with no lines is deleted on exit; a ticket with lines is kept
                    // and the screen closes through CerrarPantalla("P").
                    if (TICKET.GetLineasTicket().size() == 0) {
                        //Borrar el ticket si la hay
                        if (TICKET != null) {
                            cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                            cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();

                            DATA.TRAINING = cMain.TRAINING;
                            DATA.CAJA = TICKET.GetCabecera().getCaja();
                            DATA.CODIGO = TICKET.GetCabecera().getNumticket();
                            DATA.USUARIO = cMain.USUARIO;
                            DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

                            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callingIntent = new Intent();
                                            //Resultados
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
                                            GUARDANDO_TICKET = false;
                                        }
                                    });
                                }
                            });
                            cCommInstance.execute(new cDBTicket.cCommDeleteTicketData[]{DATA});
                        } else {
                            callingIntent = new Intent();
                            //Resultados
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
                            GUARDANDO_TICKET = false;
                        }
                    } else {
                        CerrarPantalla("P");
                    }
                } else {
                    CerrarPantalla("P");
                }
            }

            if (action.getCodigo().equalsIgnoreCase("Cliente")) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = this;
                    // IS_CLIENTE_NOW is set before the client view opens so the view finds it
                    // already true.
                    IS_CLIENTE_NOW = true;
                    CTICKET.ShowViewClientes();
                } else {
                    CTICKET.PARENTACTIVITY = this;
                    IS_CLIENTE_NOW = true;
                    CTICKET.ShowViewClientes();
                }
            }
            if (action.getCodigo().equalsIgnoreCase("Tarifa")) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = this;
                    CTICKET.ShowViewTarifas();
                } else {
                    CTICKET.PARENTACTIVITY = this;
                    CTICKET.ShowViewTarifas();
                }
            }
            if (action.getCodigo().equalsIgnoreCase("CodBarras")) {
                // One-shot listener: it unregisters itself before handling the code so a later
                // scan cannot re-enter. It is registered before TakeBarcode so it is in place when
                // the result arrives.
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    @Override
                    public void BarcodeReaded(String barcode) {
                        pPipes.setOnBarcodeReaded(null);
                        ExternalBarcodeReaded(barcode);
                    }
                });
                pPipes.TakeBarcode();
            }
            if (action.getCodigo().equalsIgnoreCase("Buscar")) {
                final cBusqueda cAMS = new cBusqueda(context, context);

                cAMS.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
                cAMS.setCardKind(pEnum.CardKind.Unbound);
                cAMS.setCardParent(context);
                //Establecer handler al hacer el Ok
                cAMS.setOnArticuloButtonClickListener(new cBusqueda.OnArticuloButtonClickListener() {
                    @Override
                    public Boolean ArticuloButtonClick(int ButtonId, String Codigo, ContentValues Articulo) {
                        // A chosen article is added by its code, with the article generated from
                        // that same code.
                        AddProducto(Codigo, cPersistArticulos.generateArticulo(Codigo));
                        return true;
                    }
                });
                cAMS.setOnTicketButtonClickListener(new cBusqueda.OnTicketButtonClickListener() {
                    @Override
                    public Boolean TicketButtonClick(int ButtonId, String Caja, int Codigo, String Info) {
                        switch (ButtonId) {
                            case 0:
                                // Button 0 saves the current ticket and opens the selected one in
                                // its place.
                                SaveTicketAndRecover(Caja, Codigo);
                                break;
                            case 3:
                                // Button 3 reopens payment for an existing ticket. CODIGO -1 with
                                // RECOBRO true marks a re-charge, and the ticket itself reaches
                                // pCobro through the static cMain.TICKET_COBRO, not the intent.
                                // Other button ids do nothing.
                                sdTicket TT = cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo);

                                cMain applicationContext = (cMain) context.getApplicationContext();
                                Intent pCobro = new Intent(pVenta.this, pCobro.class);

                                pCobro.putExtra("CAJA", CAJA);
                                pCobro.putExtra("CODIGO", new Integer(-1));
                                pCobro.putExtra("ZONA", ZONA);
                                pCobro.putExtra("PUESTO", PUESTO);
                                pCobro.putExtra("FAST", false);
                                pCobro.putExtra("FASTIMPORTE", 0.0F);
                                pCobro.putExtra("COBROCAJA", "");
                                pCobro.putExtra("COBROCODIGO", 0);
                                pCobro.putExtra("RECOBRO", true);
                                cMain.TICKET_COBRO = TT;
                                startActivity(pCobro);
                                break;
                        }
                        return true;
                    }
                });
                //Crear el layout
                cAMS.CreateLayout("main");
            }
            if (action.getCodigo().equalsIgnoreCase("Acciones")) {
                ShowActionsPopup();
            }
        }
    }

    public void ExternalBarcodeReaded(final String barcode) {
        if (LOADED) {
            // The scan is processed on the UI thread through the layout's queue, and only while
            // LOADED is true.
            MAINLAYOUT.post(new Runnable() {
                @Override
                public void run() {
                    ContentValues CV = null;
                    // A barcode is first tried as a client card; only when no client matches is it
                    // treated as a product code.
                    ContentValues CV1 = cTicket.GetClienteByTarjeta(barcode);
                    if (CV1 != null) {
                        CTICKET.setCliente(CV1);
                    } else {
                        //Primero, buscar si es un código de balanza
                        cTicket.CBARPORPESOINFO CC = cTicket.descomponeCodigoBarras(barcode);

                        if (CC.isValid) {
                            // When the barcode holds no quantity, one unit is added.
                            Float unidades = (CC.unidades != null) ? CC.unidades : 1;
                            //Buscar el producto
                            try {
                                CV = cTicket.GetArticuloByCodigo(CC.codigo);
                                if (CV != null) {
                                    KB_Clear();
                                    // With no ticket yet, input is blocked by clearing LOADED and
                                    // a single busy overlay is shown. The lock keeps two overlays
                                    // from being created at once.
                                    if (TICKET == null) {

                                        LOADED = false;
                                        synchronized (IOBOBJECT) {
                                            if (IOB == null) {
                                                IOB = inoutBusy.show(pVenta.this, true);
                                            }
                                        }
                                    }
                                    // The barcode price is passed only when present; otherwise
                                    // null goes in the price argument.
                                    if (CC.precio == null)
                                        CTICKET.AddProductoGeneric(CC.codigo, unidades, null, null, null, cPersistArticulos.generateArticulo(CC.codigo));
                                    else
                                        CTICKET.AddProductoGeneric(CC.codigo, unidades, null, null, CC.precio, cPersistArticulos.generateArticulo(CC.codigo));
                                    // Returning here skips the not-found prompt. Any exception
                                    // from the lookup falls through to that prompt.
                                    return;
                                }
                            } catch (Exception ex) {
                            }

                            pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
                            if (PQ.Run()) {

                            }
                            // LOADED is set again after the not-found prompt, whatever the answer
                            // was.
                            LOADED = true;
                            KB_Clear();

                        } else {
                            // Non-scale codes are matched against the full barcode, and the
                            // article's own Codigo is what gets added.
                            CV = cTicket.GetArticuloByCodigoBarras(barcode);
                            if (CV != null) {
                                AddProducto(CV.getAsString("Codigo"), cPersistArticulos.generateArticulo(CV.getAsString("Codigo")));
                            } else {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));

                            }
                        }

                    }
                }
            });
        }
    }

    public void ShowActionsPopup() {
        // A new floating bar is built on every call, aligned right over this activity's action
        // bar.
        BBAR = new gsActionBar(pVenta.this);
        BBAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
        BBAR.setParentView(findActionBar(pVenta.this));
        BBAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        BBAR.AddAction(CreateAction("ABRIRCAJON", cCommon.getLanguageString(R.string.Abrir_Cajon), cCommon.getDrawable(R.drawable.act_cajon), ""));
        // Reprint and gift ticket appear only when their region flags are on. The work reprint
        // needs the German region together with config value "A".
        if (gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
            BBAR.AddAction(CreateAction("REIMPRIMIR", cCommon.getLanguageString(R.string.Reimprimir), cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        }
        if (cCommon.IsRegionGermany() && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))) {
            BBAR.AddAction(CreateAction("REIMPRIMIRWORK", cCommon.getLanguageString(R.string.ReimprimirWork), cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        }
        BBAR.AddAction(CreateAction("EMAIL", cCommon.getLanguageString(R.string.Enviar_last_email), cCommon.getDrawable(R.drawable.act_email1), ""));
        BBAR.AddAction(CreateAction("CAJA", cCommon.getLanguageString(R.string.Movimientos_Parte_de_Caja), cCommon.getDrawable(R.drawable.act_movcaja), ""));
        BBAR.AddAction(CreateAction("PROFORMA", cCommon.getLanguageString(R.string.Proforma), cCommon.getDrawable(R.drawable.act_proforma1), ""));

        if (gsRegionData.GetConfigBoolean("TICKET_REGALO")) {
            BBAR.AddAction(CreateAction("TICKETREGALO", cCommon.getLanguageString(R.string.Ticket_Regalo), cCommon.getDrawable(R.drawable.act_ticketregalo), ""));
        }
        // The X report is offered only on a local connection.
        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
            BBAR.AddAction(CreateAction("INFORMEX", cCommon.getLanguageString(R.string.VENTA_INFORME_X), cCommon.getDrawable(R.drawable.act_x), ""));
        }

        //Asegura que las acciones anteriores se han creado, y después...
        BBAR.CreateVisualComponent();
        BBAR.Show();
    }
}
