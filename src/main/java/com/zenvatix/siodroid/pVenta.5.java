package com.zenvatix.siodroid;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cBotoneraVentaInferior;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class pVenta extends cSiodroidActivity {

    /**
     * Lock for creating and destroying IOB. It is static, so all pVenta instances share one lock.
     */
    private static final Object IOBOBJECT= new Object();

    protected void CreateVisualComponents() {

        // CREAMOS LOS BOTONES
        if (pBasics.isPlus8Inch()) {
            cMI = new cBotoneraVentaInferior(context, "LOWER");
            cMI.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // A KEYBOARDKEYSIZE of "S" switches the keyboard to large keys.
            if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
                cMI.isMaxi = true;

            // The reprint and gift ticket keys follow the region settings.
            if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET"))
                cMI.setKeyState("default", "PrintLastSale", false);

            if (!gsRegionData.GetConfigBoolean("TICKET_REGALO"))
                cMI.setKeyState("default", "Regalo", false);

            // The user report key stays available only on a local connection.
            if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
                cMI.setKeyState("default", "UserReport", false);


            cMI.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {

                @Override
                public void onPageSelected(String oldPage, String newPage) {
                }

                @Override
                public void onKeyPress(String textointroducido, gsKeyboardPanelKey keypulsada) {

                    // The key codes are tested one after another, and each code runs only its own
                    // action.
                    if (pBasics.isEquals(keypulsada.getCode(), "OpenCashD")) {
                        Accion_AbrirCajon();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "PrintLastSale")) {
                        Accion_Reimprimir();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "EmailLastSale")) {
                        Accion_EmailLastTicket();
                    }


                    if (pBasics.isEquals(keypulsada.getCode(), "PrintLastSaleGer")) {
                        Accion_ReimprimirGermany();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "Proforma")) {
                        Accion_Proforma();
                    }


                    if (pBasics.isEquals(keypulsada.getCode(), "DailyCash")) {
                        Accion_AddMovimientoCaja();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "Regalo")) {
                        Accion_Regalo();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "UserReport")) {
                        Accion_PrintX(true, true);
                    }
                }
            });

            final ViewTreeObserver vtokeyb = ((LinearLayout) findViewById(R.id.venta_lyadmob)).getViewTreeObserver();
            // The lower keyboard is built on the first pre-draw, when venta_lyadmob is laid out.
            // The listener removes itself so this runs once. If the saved observer is no longer
            // alive, the current observer of the layout is used instead.
            vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    if (vtokeyb.isAlive())
                        vtokeyb.removeOnPreDrawListener(this);
                    else
                    if (((LinearLayout) findViewById(R.id.venta_lyadmob)) != null) {
                        ViewTreeObserver VT = ((LinearLayout) findViewById(R.id.venta_lyadmob)).getViewTreeObserver();
                        VT.removeOnPreDrawListener(this);
                    }

                    try {
                        // Builds the keyboard on its default page. Exceptions are only printed, so
                        // a failure here leaves the panel empty but drawing goes on.
                        String NEW_KEYBOARD_STATE = cMI.getDefaultKeyboard();
                        cMI.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyadmob), pVenta.this, NEW_KEYBOARD_STATE, (LinearLayout) findViewById(R.id.venta_lyarticulos));
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                    // Returning true lets the current frame draw.
                    return true;

                }
            });
        }

        cMV = new cBotoneraTicket(context, "VENTA");
        cMV.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
            cMV.isMaxi = true;

        // When TENDERENABLED is "N", the payment keys are turned off on all four pages: default,
        // mini, line and header.
        if (pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "TENDERENABLED"))) {
            cMV.setKeyState("default", "FastCash", false);
            cMV.setKeyState("default", "Cash", false);
            cMV.setKeyState("mini", "FastCash", false);
            cMV.setKeyState("mini", "Cash", false);
            cMV.setKeyState("line", "FastCash", false);
            cMV.setKeyState("line", "Cash", false);
            cMV.setKeyState("header", "FastCash", false);
            cMV.setKeyState("header", "Cash", false);
        }

        cMV.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {

            @Override
            public void onPageSelected(String oldPage, String newPage) {

                // Any page other than "header" clears the header highlight on the ticket.
                if (!pBasics.isEquals("header", newPage)) {
                    if (CTICKET != null)
                        CTICKET.unRemarkCabecera();
                }

                // On smaller screens, product images show only while the "mini" page is active.
                if (pBasics.isEquals("mini", newPage)) {
                    if (!pBasics.isPlus8Inch())
                        CPRODUCTOS.setImagesVisibility(true);
                } else {
                    if (!pBasics.isPlus8Inch())
                        CPRODUCTOS.setImagesVisibility(false);
                }


            }

            @Override
            public void onKeyPress(String textointroducido,
                                   gsKeyboardPanelKey keypulsada) {

                Log.v("cBotoneraTicket", "TECLA PULSADA id " + this);

                // Any key press clears the current toast.
                cCommon.ClearSIOTOAST();

                if (keypulsada != null) {

                    // Custom keys carry a code. The Enter key below submits the typed value.
                    if (keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {

                        if (pBasics.isEquals(keypulsada.getCode(), "FastCash") && LOADED) {

                            // FastCash needs the UP_COBRORAPIDO permission and Cash needs
                            // UP_COBRO. Without it, a message is shown and nothing else happens.
                            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COBRORAPIDO)) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                                return;
                            }

                            // Waits in 100 ms steps while ISPAYTRANSMIITING is true, then stops
                            // the IPAY timer before the payment screen opens. The lock on
                            // SYNCSETSEMAPHORE is held for the whole wait, so only one payment key
                            // at a time gets past this point. An interrupt is printed and the wait
                            // goes on.
                            synchronized (SYNCSETSEMAPHORE) {
                                while (ISPAYTRANSMIITING) {
                                    try {
                                        Thread.sleep(100, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                disableIPAYTimer();

                                ShowFastCobro(false);
                            }

                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Cash") && LOADED) {

                            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COBRO)) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                                return;
                            }

                            synchronized (SYNCSETSEMAPHORE) {
                                while (ISPAYTRANSMIITING) {
                                    try {
                                        Thread.sleep(100, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                disableIPAYTimer();

                                ShowCobro();
                            }

                        }

                        // Park1 switches to the "mini" page and Park2 back to "default". Both
                        // clear the header highlight first.
                        if (pBasics.isEquals(keypulsada.getCode(), "Park1")) {
                            if (CTICKET != null)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("mini");
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Park2")) {
                            if (CTICKET != null)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("default");
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Comensales")) {
                            gsAction gsA = new gsAction();
                            gsA.setCodigo("Comensales");
                            if (CTICKET != null)
                                CTICKET.DoAction(gsA);
                            if (CTICKET != null)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("*");
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "User")) {
                            if (CTICKET != null) {
                                CTICKET.IS_LOGEANDO_NOW = true;
                                CTICKET.DoLogin();
                            }
                            if (CTICKET != null)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("*");
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Park")) {
                            // When Action_Park returns true, handling of this key press stops.
                            if (Action_Park())
                                return;
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Recover") && LOADED) {

                            // Read the table number before clearValue, which would otherwise empty
                            // it. It is final because the delete callback uses it later.
                            final String NMESA = cMV.getValueAsString();

                            cMV.clearValue();

                            // With no ticket loaded there is nothing to save or delete. The busy
                            // indicator is removed under IOBOBJECT and the table is opened or
                            // created directly.
                            if (TICKET == null) {

                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }

                                RecoverOrCreateTicket(NMESA);
                                return;
                            }

                            // An empty ticket is deleted before moving to the other table.
                            // RecoverOrCreateTicket runs only when the delete reports syOK; on any
                            // other result the current ticket stays open. A ticket with lines is
                            // saved first, inside SaveTicketAndRecoverTable.
                            if (TICKET.GetLineasTicket().size() == 0) {

                                if (TICKET != null) {
                                    cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();
                                    DATA.TRAINING = cMain.TRAINING;

                                    DATA.CAJA = TICKET.GetCabecera()
                                            .getCaja();
                                    DATA.CODIGO = TICKET.GetCabecera()
                                            .getNumticket();
                                    DATA.USUARIO = cMain.USUARIO;
                                    // ONLYOWNER takes the CLNT BLOQUEO setting as it stands.
                                    DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

                                    cCommInstance
                                            .SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(syTickets.syResult resultado,
                                                                        sdTicket elemento) {
                                                    // LIBERAMOS MESA ANTERIOR
                                                    if (resultado == syTickets.syResult.syOK) {
                                                        RecoverOrCreateTicket(NMESA);
                                                    }
                                                }
                                            });

                                    cCommInstance
                                            .execute(new cDBTicket.cCommDeleteTicketData[]{DATA});
                                }
                            } else {
                                SaveTicketAndRecoverTable(NMESA);
                            }
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Descartar") && LOADED) {
                            DescartarTicket();
                        }

                    }

                    if (keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter && LOADED) {

                        // LOADED gates Enter, Cash, FastCash and Recover. Every path that reports
                        // a failure below sets it back to true.
                        if (TICKET == null)
                            LOADED = false;

                        if (!KB_IsEmpty()) {

                            float UNIDADES = 1;
                            String producto;

                            //Si hay asterisco las unidades se intrepretan como numero
                            if (cMV.getValueAsString().indexOf("*") > 0) {

                                try {
                                    UNIDADES = Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));
                                } catch (Exception E) {
                                }

                                //Y el producto a la derecha
                                producto = cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1);
                            }
                            else
                                producto = cMV.getValueAsString();

                            if (pBasics.isNotNullAndEmpty(producto)) {

                                // Input starting with "%" and longer than two characters is taken
                                // as a card read. "%" and "?" are stripped, so "%12345?" looks up
                                // client "12345". This branch always returns, so it never reaches
                                // product lookup. With no WAN device or no matching client, the
                                // input is just cleared.
                                if ((producto.length() > 2) && (pBasics.isEquals(producto.substring(0, 1), "%"))) {

                                    gsDeviceWAN DeviceWAN = dDevices.LoadDeviceWAN();

                                    ContentValues CV = null;
                                    if (DeviceWAN != null) {

                                        String CADENA = producto;
                                        // The card number is sent without "%" and "?".
                                        CV = cTicket.GetClienteByTarjeta(CADENA.replace("%", "").replace("?", ""));
                                        if (CV != null) {
                                            KB_Clear();

                                            CTICKET.setCliente(CV);

                                            LOADED = true;
                                            return;
                                        }
                                    }

                                    LOADED = true;

                                    KB_Clear();

                                    return;

                                }

                                //Venta por peso
                                cTicket.CBARPORPESOINFO CC = cTicket
                                        .descomponeCodigoBarras(producto);

                                // For a weight or price barcode, the units decoded from it replace
                                // any typed quantity. A null CC.precio passes a null price to
                                // AddProductoGeneric. Any exception in the lookup is swallowed and
                                // ends in the "product not found" question.
                                if (CC.isValid) {

                                    if (CC.unidades != null)
                                        UNIDADES = CC.unidades;

                                    try {
                                        ContentValues articulo = cTicket.GetArticuloByCodigo(CC.codigo);
                                        if (articulo != null) {

                                            KB_Clear();

                                            // With no ticket yet, adding the first product sets
                                            // LOADED to false and shows the busy indicator. IOB is
                                            // checked under IOBOBJECT so only one indicator is
                                            // shown.
                                            if (TICKET == null) {

                                                LOADED = false;

                                                synchronized (IOBOBJECT) {
                                                    if (IOB == null) {
                                                        IOB = inoutBusy.show(pVenta.this, true);
                                                    }
                                                }
                                            }

                                            // A null price lets AddProductoGeneric use its own
                                            // price for the article.
                                            if (CC.precio == null)
                                                CTICKET.AddProductoGeneric(
                                                        CC.codigo, UNIDADES, null,
                                                        null, null, cPersistArticulos.generateArticulo(CC.codigo));
                                            else
                                                CTICKET.AddProductoGeneric(
                                                        CC.codigo, UNIDADES, null,
                                                        null, CC.precio, cPersistArticulos.generateArticulo(CC.codigo));

                                            return;
                                        }
                                    } catch (Exception E) {
                                    }


                                    // The question is only a notice. Its answer is not used.
                                    pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
                                    if (question.Run()) {

                                    }
                                    LOADED = true;
                                    KB_Clear();

                                    return;

                                }

                                // Lookup order is weight or price barcode first, then the barcode
                                // table, then the plain article code. The first match adds the
                                // product and returns.
                                ContentValues articulo = null;

                                //Lectores de codigos de barras
                                try {
                                    articulo = cTicket.GetArticuloByCodigoBarras(producto);
                                    if (articulo != null) {
                                        KB_Clear();

                                        // A barcode match is added under the article's own Codigo,
                                        // not under the scanned text.
                                        producto = articulo.getAsString("Codigo");

                                        if (TICKET == null) {

                                            LOADED = false;

                                            synchronized (IOBOBJECT) {
                                                if (IOB == null) {
                                                    IOB = inoutBusy.show(pVenta.this, true);
                                                }
                                            }
                                        }

                                        CTICKET.AddProductoGeneric(producto, UNIDADES, null, null, null, cPersistArticulos.generateArticulo(producto));

                                        return;
                                    }
                                } catch (Exception E) {
                                }

                                //Si no es ni de peso ni codigo de barras entonces los tratamos como productos normales
                                try {
                                    articulo = cTicket.GetArticuloByCodigo(producto);
                                    if (articulo != null) {
                                        KB_Clear();

                                        if (TICKET == null) {

                                            LOADED = false;

                                            synchronized (IOBOBJECT) {
                                                if (IOB == null) {
                                                    IOB = inoutBusy.show(pVenta.this, true);
                                                }
                                            }
                                        }

                                        CTICKET.AddProductoGeneric(producto, UNIDADES, null, null, null, cPersistArticulos.generateArticulo(producto));

                                        return;
                                    }
                                } catch (Exception E) {
                                }

                                // No match in any lookup. After the question closes, LOADED is set
                                // to true so keys work again, and the input is cleared at the end
                                // of the Enter branch.
                                pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
                                if (question.Run()) {

                                }
                                LOADED = true;
                            }

                        }

                        // Reached when the input is empty, or after the "not found" question. It
                        // clears the value so the next entry starts fresh.
                        KB_Clear();

                    }

                }

            }
        });


    if (pBasics.isPlus8Inch()) {
        final ViewTreeObserver vtokeyb = ((LinearLayout) findViewById(R.id.venta_lyactions)).getViewTreeObserver();
        // Builds the ticket keyboard once the layout exists. It reopens LAST_KEYBOARD_STATE when
        // set, and the default page when it is empty.
        vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                if (vtokeyb.isAlive())
                    vtokeyb.removeOnPreDrawListener(this);
                else
                if (((LinearLayout) findViewById(R.id.venta_lyactions)) != null) {
                    ViewTreeObserver VT = ((LinearLayout) findViewById(R.id.venta_lyactions)).getViewTreeObserver();
                    VT.removeOnPreDrawListener(this);
                }

                try {
                    // Large screens put the keyboard in venta_lyactions, attached to
                    // venta_lyticket. Other screens use keyboardView and vPager.
                    if (pBasics.isPlus8Inch()) {
                        String NEW_KEYBOARD_STATE;
                        if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE)) {
                            NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
                        } else {
                            NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();
                        }
                        cMV.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyactions), pVenta.this, NEW_KEYBOARD_STATE, (LinearLayout) findViewById(R.id.venta_lyticket));
                        // The ticket view gets the keyboard only if it already exists.
                        if (CTICKET != null)
                            CTICKET.setBotonera(cMV);
                    } else {

                        String NEW_KEYBOARD_STATE;
                        if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE)) {
                            NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
                        } else {
                            NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();
                        }
                        cMV.CreateVisualComponent(keyboardView, pVenta.this, NEW_KEYBOARD_STATE, vPager);
                        if (CTICKET != null)
                            CTICKET.setBotonera(cMV);
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                }
                return true;
            }
        });
    }
    else {
        final ViewTreeObserver vtokeyb = keyboardView.getViewTreeObserver();
        vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                if (vtokeyb.isAlive())
                    vtokeyb.removeOnPreDrawListener(this);
                else
                if (keyboardView != null) {
                    ViewTreeObserver VT = keyboardView.getViewTreeObserver();
                    VT.removeOnPreDrawListener(this);
                }

                try {
                    if (pBasics.isPlus8Inch()) {
                        String NEW_KEYBOARD_STATE;
                        if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE)) {
                            NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
                        } else {
                            NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();
                        }
                        cMV.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyactions), pVenta.this, NEW_KEYBOARD_STATE, (LinearLayout) findViewById(R.id.venta_lyticket));
                        if (CTICKET != null)
                            CTICKET.setBotonera(cMV);
                    } else {

                        String NEW_KEYBOARD_STATE;
                        if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE)) {
                            NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
                        } else {
                            NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();
                        }
                        cMV.CreateVisualComponent(keyboardView, pVenta.this, NEW_KEYBOARD_STATE, vPager);
                        if (CTICKET != null)
                            CTICKET.setBotonera(cMV);
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                }
                return true;
            }
        });
    }

    }

    /**
     * Container and pager used for the ticket keyboard on screens where isPlus8Inch is false.
     */
    LinearLayout keyboardView;

    cCustomViewPager vPager;

    private cBotoneraVentaInferior cMI;
    private cBotoneraTicket cMV;

    private String LAST_KEYBOARD_STATE = "";

    private cTicketVista CTICKET;
    private sdTicket TICKET;

    private cVentaProductos CPRODUCTOS;
    private Context context;

    private String CAJA;
    private Integer CODIGO;
    private boolean LOADED = false;

    inoutBusy IOB = null;

    /**
     * Lock and flag checked by the Cash and FastCash keys before a payment screen opens.
     */
    Object SYNCSETSEMAPHORE = new Object();
    boolean ISPAYTRANSMIITING = false;

}
