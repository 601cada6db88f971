/*
 * Implements a point-of-sale search card that lets the user pick an active article or work on
 * already charged tickets. It is built on the gsGenericData card framework with up to three views:
 * "main" lists articles, "tickets" lists ticket headers in a date range, and "ticketsPostAuth"
 * lists card pre-authorisations. The third view and its buttons exist only when the configured
 * payment terminal supports pre-authorisation. Custom toolbar and button actions all go through
 * ODAEL_MODULE, which launches gateway work. The gateway callbacks (EPS_VOID, EPS_TIPS,
 * EPS_NOAUTHORIZETIPS, EPS_NOENTEREDTIPS) share the fields TicketActual, TPA_ACTUAL,
 * THE_ENTERED_TIP, THE_BASE_AMMOUNT, voidInfoPayment and SUCCESSFUL_FINISHED, and re-enter
 * doVoid_internal or DoCloseAllProcess to process payments one at a time. Results reach the caller
 * only through the ArticuloButtonClick and TicketButtonClick listeners.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.gsEditDateRange;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.fiscalization.Transmission;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Grid-kind card with two layers. Layer 0 holds each view's filters and list. Layer 1 holds the
 * article image, stock and tariff button, or the ticket preview. The trailing 0 or 1 passed to
 * EditorAdd picks the layer.
 */
public class cBusqueda extends gsGenericData {
	
	/**
	 * Restricts which views the user can switch to. ViewInitialized reads cBusquedaKind and
	 * disables the view buttons that lead away from the allowed lists. The default is both.
	 */
	public enum cBusquedaKindEnum {
		/**
		 * Si se elige este flag, desde esta clase solo se podrá elegir un producto
		 */
		onlyArt,
		/**
		 * Si se elige este flag, desde esta clase solo se podrán elegir tickets
		 */
		onlyTik,
		/**
		 * Si se elige este flag, desde esta clase se podrá elegir un producto o elegir tickets
		 */
		both;

	}

    /**
     * Read-only ticket view inside the popup opened by ShowPopup. The popup's accept button
     * destroys it and resets the field to null, so a later preview starts with a fresh instance.
     */
    cTicketVista CTICKET1;
    /**
     * Last date range applied in the pre-authorisation view. CreateDataConnection seeds it with
     * the last 30 days. ViewInitialized copies it back into the date editor so the filter survives
     * switching views.
     */
    pDateRange DR_LAST_PREAUTH;
    /**
     * Mode chosen in the pre-authorisation date editor. When it is All, ViewInitialized restores
     * only the mode and leaves the editor's from/to dates untouched.
     */
    pEnum.DateRangeModeEnum DR_LAST_PREAUTH_MODE;
    /**
     * Last date range applied in the tickets view. The Bt_ButtonTicketsFiltro action replaces it
     * with the editor's value each time it runs.
     */
    pDateRange DR_LAST_TICKETS;
    /**
     * Mode of the tickets date editor, restored together with DR_LAST_TICKETS when the tickets
     * view is initialised.
     */
    pEnum.DateRangeModeEnum DR_LAST_TICKETS_MODE;
    /**
     * Terminal loaded when the user confirms CloseAll. DoCloseAllProcess builds a gateway object
     * from it for every pre-authorisation in the batch, so it must be assigned before that loop
     * starts.
     */
    gsDeviceTEF DeviceTEFCloseAll;
    /**
     * Popup window that shows a ticket preview; created anew by each ShowPopup call and dismissed
     * by its accept button.
     */
    PopupWindow Popup;
    /**
     * Snapshot of the transaction fields of the payment being post-authorised, taken with CopyPago
     * before the gateway call. On a denial the callbacks copy it back into the payment line,
     * undoing any gateway data written meanwhile.
     */
    sdTicketPago TPA_ACTUAL;
    /**
     * Ticket currently being refunded or post-authorised. It is shared by the gateway callbacks,
     * which save it after each step. doVoid clears it so that doVoid_internal reloads it from the
     * selected row.
     */
    sdTicket TicketActual;
    /**
     * Side preview of the selected ticket in layer 1. It exists only while a view other than
     * "main" is active, and CursorEvent redraws it on every change of the tickets cursor.
     */
    cTicketPreview CTICKETPREVIEW = null;
    /**
     * Listener on the article cursor, kept in a field so ViewInitialized can remove the previous
     * registration before adding a new one. Without that, every view initialisation would add
     * another listener and the image and stock would be loaded several times per row change.
     */
    pCursor.OnCursorPositionChange OCP_MAIN = null;
    /**
     * Tip typed in the tip dialog. EPS_TIPS adds it as a separate tip payment line and to the
     * original card payment; cancelling the dialog sets it back to 0.
     */
    double THE_ENTERED_TIP = 0.0;
    /**
     * Amount of the pre-authorised payment without tip. EPS_TIPS resends it with a zero tip when
     * the user finishes a denied tip capture, and doVoid_internal passes it to the void call.
     */
    double THE_BASE_AMMOUNT = 0.0;
    /**
     * Set to true whenever doVoid_internal or DoCloseAllProcess starts a gateway procedure;
     * nothing in this class sets it back to false.
     */
    boolean HAS_PAYMENT_DEVICE_ATTACHED = false;
    /**
     * References of the card payments handled during the current refund. doVoid_internal skips any
     * payment whose PAYMENT_ID is listed, so each card payment is voided at most once. The list is
     * then handed to ConcilePaymentInfo for the refund ticket.
     */
    ArrayList<cTicket.zTicket.VoidInfoPayment> voidInfoPayment = null;
    /**
     * Outcome of a CloseAll batch. The CloseAll action resets it to true before the batch, any
     * denied item sets it to false, and DoCloseAllProcess picks the final message from it once no
     * rows remain.
     */
    protected boolean SUCCESSFUL_FINISHED = true;
	
	/**
	 * Configures the card before the framework builds it: a grid over tm_Familias keyed by Codigo,
	 * a 660x660 card, TheCard_OnButtonClick as the exit handler and ODAEL_MODULE as the handler
	 * for custom actions.
	 */
	public cBusqueda(Object theParent, Context theContext) {
		super(null);
		DONOTRESIZE = true;
		DataTable = "tm_Familias";
		Claves.add("Codigo");
		context = theContext;
		setWindowParent(theParent);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		setHelpCaption("");
		setHelpMessage("");
		setCardHeight(660);
		setCardWidth(660);
		setOnUnboundExitListener(TheCard_OnButtonClick);
		setOnDataActionAlternative(ODAEL_MODULE);
        // On screens of 8 inches or more the two layers get fixed widths of 880 and 400. Otherwise
        // -1 is passed for both, and the page layout is manual in either case.
        if (pBasics.isPlus8Inch()) {
            AddLayer(true, 880, false);
            AddLayer(false, 400, false);
            PageLayout = pEnum.pageLayout.Manual;
        } else {
            AddLayer(true, -1, false);
            AddLayer(false, -1, false);
            PageLayout = pEnum.pageLayout.Manual;
        }
	}

	/**
	 * Declares the data source fields and editors of every view. All "ticketsPostAuth" pieces, and
	 * the pre-authorisation buttons in the other views, are created only when isPosAuthPreAuth is
	 * true. Every later lookup of those editors and actions repeats the same check, so the guards
	 * agree as long as the terminal configuration does not change while the card is open.
	 */
	public void CreateFields(){
    	FieldAdd("main","Codigo", "DM_CODIGO_20", true,false,true);
    	FieldAdd("main","Nombre", "DM_NOMBRE_60", true,false);
    	FieldAdd("main","Familia", "DM_CODIGO_20", true,false);
    	FieldAdd("main","CodBarras", "DM_CODIGO_20", false,false);
    	FieldAdd("main","Estado", "DM_ESTADO", true,false,"A");
    	FieldAdd("main","PrecioLibre", "DM_ESTADO", true,false,"N");
    	FieldAdd("main","Tipo", "DM_CODIGO_20", true,false,"1");
    	FieldAdd("main","Orden", "DM_ORDEN_ARTICULOS", true,false);
    	FieldAdd("main","Imagen", "DM_IMAGEN", false,true,"noimage.png");
    	FieldAdd("main", "IVA","DM_IMPUESTOS", true, false);
    	FieldAdd("main","HasChildren", "DM_NOMBRE_20", true,false);
    	// Unbound column showing the family's name, declared with the Familia column as its last
    	// argument and formatted by the DM_NOMBREFAMILIAS domain.
    	FieldAdd("main","Unbound_Nombre_Familia", "DM_NOMBREFAMILIAS",false, false, true, "Familia");
    	// Training users get the stock column through a separate domain; the same _TrainingUsuario
    	// switch in CreateDataConnection sends their ticket queries to the "training" connection.
    	if (!cCore._TrainingUsuario)
    		FieldAdd("main", "Unbound_Stock_Articulo", "DM_STOCKNORMAL",false, false, true, "Codigo");
    	else
			FieldAdd("main", "Unbound_Stock_Articulo", "DM_STOCKTRAINING",false, false, true, "Codigo");

        // Fields of the ticket header grid. The Unbound_NombreAnalitica column is paired with
        // Cliente here, so the list shows the customer.
        FieldAdd("tickets","CajaFiscal", "DM_CODIGO_20", true, false, true);
        FieldAdd("tickets", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
        FieldAdd("tickets", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
        FieldAdd("tickets","FechaCobro","DM_DATETIME",false, false);
        FieldAdd("tickets","Unbound_NombreAnalitica","DM_NOMBRECLIENTES",false, false, true, "Cliente");
        FieldAdd("tickets","Importe","DM_MONEY",false, false);
        FieldAdd("tickets","Tipo","DM_TIPO_TICKET",false, false);

        // The pre-authorisation list reuses the Unbound_NombreAnalitica column but pairs it with
        // UsuarioCobro, so it shows the user who charged. It also adds the gateway PAYMENT_ID and
        // the PAYMENT_PREAUTH status of each payment.
        if (isPosAuthPreAuth()) {
            FieldAdd("ticketsPostAuth", "CajaFiscal", "DM_CODIGO_20", true, false, true);
            FieldAdd("ticketsPostAuth", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
            FieldAdd("ticketsPostAuth", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
            FieldAdd("ticketsPostAuth", "FechaCobro", "DM_DATETIME", false, false);
            FieldAdd("ticketsPostAuth", "Unbound_NombreAnalitica", "DM_NOMBREUSUARIOS", false, false, true, "UsuarioCobro");
            FieldAdd("ticketsPostAuth", "Importe", "DM_MONEY", false, false);
            FieldAdd("ticketsPostAuth", "Tipo", "DM_TIPO_TICKET", false, false);
            FieldAdd("ticketsPostAuth", "PAYMENT_ID", "DM_NOMBRE_60", false, false);
            FieldAdd("ticketsPostAuth", "PAYMENT_PREAUTH", "DM_TIPOSTATUSPOSTAUTH", false, false);
        }

        // Each view repeats the same row of view-switch buttons. The boolean after the data source
        // is true only on the button that belongs to the view itself: Articulos in "main", Tickets
        // in "tickets", PREAUTH in "ticketsPostAuth".
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosView", null, 40, 60, 145, 65, cCommon.getLanguageString("Busc. Art\u00edculos"), GetDataSourceFindById("main"), true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketView", null, 190, 60, 145, 65, cCommon.getLanguageString("Busc. Tickets"), GetDataSourceFindById("main"), false, "", 0);
        if (isPosAuthPreAuth())
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketPAView", null, 190, 60, 145, 65, cCommon.getLanguageString("Tickets PREAUTH"), GetDataSourceFindById("main"), false, "", 0);

		// Free-text filter for articles. Its value is read only when Bt_ButtonArticulosFiltro
		// runs, where it is wrapped in % signs for a contains match.
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Filtro",null,20, 100,200,cCommon.getLanguageString("Filtro"),null,"DM_NOMBRE_20",0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosFiltro", null, 230, 100, 70, 65, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
		
    	// The grid takes -1 for width and height. The edits that follow name it as their parent,
    	// which makes them its columns, bound to main's Codigo, Nombre and the unbound family
    	// name.
    	EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Articulos",null,20,160,-1,-1,cCommon.getLanguageString("Lista de Art\u00edculos"),GetDataSourceFindById("main"),true,"",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"),50, 170,70,cCommon.getLanguageString("C\u00f3digo"),GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"),50, 210,325,cCommon.getLanguageString("Nombre"),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Familia",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString("Familia"),GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Familia"),"DM_NOMBRE_60",0);

		// Image and stock editors live in layer 1. OCP_MAIN fills them from the selected article,
		// or empties them when no row is selected.
		EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Imagen",null,620,160,155,150,cCommon.getLanguageString("Imagen"),GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"),"DM_IMAGEN",1);
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Stock",null,620,330,155,65,cCommon.getLanguageString("Stock"),GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Stock_Articulo"),"DM_NUMERIC_3DEC",1);
		
	    EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonArticulosTarifas",null,620,390,145,65,cCommon.getLanguageString("Tarifas"),GetDataSourceFindById("main"),false,"",1);

		
	    // Each button is tied to the action of the same name and view declared in CreateActions. A
	    // button whose action is missing from that method would get no click handler from these
	    // lookups.
	    GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosTarifas").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosTarifas"));		
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosFiltro"));
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosView").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosView"));
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketView").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketView"));
		if (isPosAuthPreAuth())
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketPAView").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketPAView"));

        // Buttons of the tickets view. The PREAUTH button is bound to the "main" data source here,
        // unlike its siblings; it only switches views.
        EditorAdd("tickets", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosView", null, 40, 60, 145, 65, cCommon.getLanguageString("Busc. Art\u00edculos"), GetDataSourceFindById("tickets"), false, "", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketView", null, 190, 60, 145, 65, cCommon.getLanguageString("Busc. Tickets"), GetDataSourceFindById("tickets"), true, "", 0);
        if (isPosAuthPreAuth())
            EditorAdd("tickets", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketPAView", null, 190, 60, 145, 65, cCommon.getLanguageString("Tickets PREAUTH"), GetDataSourceFindById("main"), false, "", 0);
        // Date range editor whose current value is read as a pDateRange by the ticket filter
        // action. Its AllDates flag removes the date condition from the query.
        EditorAdd("tickets", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 106, 260, 66, "", null, "DM_NOMBRE_20", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 106, 60, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("tickets"), false, "", 0);
        GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // Ticket list columns: register, ticket number, invoice number, date, customer, amount and
        // type. CursorEvent and the toolbar actions read the Caja and Codigo columns of the
        // selected row from this source.
        EditorAdd("tickets", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 20, 175, -1, -1, cCommon.getLanguageString("Lista de Documentos"), GetDataSourceFindById("tickets"), true, "", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 40, cCommon.getLanguageString("Caja"), GetDataSourceFindById("tickets").FieldCollectionFindByName("CajaFiscal"), "DM_CODIGO_20", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Factura"), GetDataSourceFindById("tickets").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("tickets").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Importe"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        EditorAdd("tickets", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);


        GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonArticulosView").setActionOnClick(GetDataActionFindById("tickets").ActionCollectionFindByName("Bt_ButtonArticulosView"));
        GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonTicketView").setActionOnClick(GetDataActionFindById("tickets").ActionCollectionFindByName("Bt_ButtonTicketView"));
        GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("tickets").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        if (isPosAuthPreAuth())
            GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonTicketPAView").setActionOnClick(GetDataActionFindById("tickets").ActionCollectionFindByName("Bt_ButtonTicketPAView"));


        // Pre-authorisation view: view buttons, a date range, a user combo and a status combo,
        // with the Filtrar button at the far right.
        if (isPosAuthPreAuth()) {
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosView", null, 40, 60, 145, 65, cCommon.getLanguageString("Busc. Art\u00edculos"), GetDataSourceFindById("ticketsPostAuth"), false, "", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketView", null, 190, 60, 145, 65, cCommon.getLanguageString("Busc. Tickets"), GetDataSourceFindById("ticketsPostAuth"), false, "", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketPAView", null, 340, 60, 145, 65, cCommon.getLanguageString("Tickets PREAUTH"), GetDataSourceFindById("ticketsPostAuth"), true, "", 0);

            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 106, 260, 66, "", null, "DM_NOMBRE_20", 0);
            // The user combo is not mandatory, so it may be left empty. An empty value removes the
            // UsuarioCobro condition from the filter query, and ViewInitialized preselects the
            // logged-in user.
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.ComboBox, "Ed_NombreUsuarios", null, 330, 106, 200, 66, cCommon.getLanguageString("Usuarios"), null, "DM_NOMBREUSUARIOS", 0);
            // The status combo feeds the ESTADO switch in ODAEL_MODULE, which handles the codes P,
            // D and T; only P enables the CloseAll action.
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.ComboBox, "Ed_Estado", null, 550, 106, 150, 66, cCommon.getLanguageString("Estado"), null, "DM_TIPOPOSTAUTH", 0);
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsPAFiltro", null, 710, 106, 60, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("ticketsPostAuth"), false, "", 0);



            // Unlike the other grids this one has a fixed size of 700x400. Its columns add the
            // gateway ID and the PAYMENT_PREAUTH status.
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 20, 175, 700, 400, cCommon.getLanguageString("Lista de Documentos"), GetDataSourceFindById("ticketsPostAuth"), true, "", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 40, cCommon.getLanguageString("Caja"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("CajaFiscal"), "DM_CODIGO_20", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Factura"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Importe"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_ID", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, "ID", GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("PAYMENT_ID"), "DM_NOMBRE_60", 0);
            EditorAdd("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_EstadoTransaccion", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Estado"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("PAYMENT_PREAUTH"), "DM_TIPOSTATUSPOSTAUTH", 0);

            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonArticulosView").setActionOnClick(GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("Bt_ButtonArticulosView"));
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketView").setActionOnClick(GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("Bt_ButtonTicketView"));
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketPAView").setActionOnClick(GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("Bt_ButtonTicketPAView"));
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketsPAFiltro").setActionOnClick(GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("Bt_ButtonTicketsPAFiltro"));
        }

	}

    /**
     * Reloads the terminal configuration on every call and returns true only when a terminal is
     * configured, a payment skeleton can be created for its device code and port, and that
     * skeleton's onlyPreAuth answer is not Never. Any missing piece yields false and hides the
     * pre-authorisation view.
     */
    protected boolean isPosAuthPreAuth() {
        boolean bSalida = false;
        gsDeviceTEF DT = dDevices.LoadDeviceTEF();
        if (DT != null) {
            cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DT.getDeviceModel().getDeviceCode(), DT.getPort());
            if (SKE != null && SKE.onlyPreAuth() != pEnum.preAuthEnum.Never)
                bSalida = true;
        }
        return bSalida;
    }

	/**
	 * Runs whenever a view is set up. It disables view buttons according to cBusquedaKind, presets
	 * the pre-authorisation filters and re-registers the article cursor listener. It then creates
	 * or destroys the ticket preview for the active view and restores the last date range of the
	 * ticket views.
	 */
	@Override
    public void ViewInitialized(){
    	// In article-only mode the ticket buttons of the main view are disabled. The PREAUTH
    	// button is touched only when the pre-authorisation view exists and its component has been
    	// built.
    	if (cBusquedaKind==cBusquedaKindEnum.onlyArt) {
			((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketView").getComponentReference()).setEnabled(false);
            if (isPosAuthPreAuth() && (gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketPAView").getComponentReference() != null)
                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketPAView").getComponentReference()).setEnabled(false);
        }
    	// In ticket-only mode the article button is disabled in both ticket views, each guarded
    	// against a component that has not been built yet.
    	if (cBusquedaKind==cBusquedaKindEnum.onlyTik) {
            if ((gsAbstractEditButton)GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonArticulosView").getComponentReference() != null)
                ((gsAbstractEditButton) GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonArticulosView").getComponentReference()).setEnabled(false);
            if (isPosAuthPreAuth() && (gsAbstractEditButton)GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonArticulosView").getComponentReference() != null)
                ((gsAbstractEditButton)GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonArticulosView").getComponentReference()).setEnabled(false);
        }

        // Except in article-only mode, the pre-authorisation filters start with the current user
        // and status P. P is also the status under which the filter action enables CloseAll.
        if (isPosAuthPreAuth() && cBusquedaKind != cBusquedaKindEnum.onlyArt) {
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").SetCurrentValue(cCore._CodigoUsuario);
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_Estado").SetCurrentValue("P");
        }
    	
    	// Removes the listener registered by a previous initialisation, so exactly one OCP_MAIN
    	// stays attached to the article cursor.
    	if (OCP_MAIN != null)
    		GetDataSourceFindByIdNoCreate("main").GetCursor().removeOnCursorPositionChange(OCP_MAIN);
    	GetDataSourceFindByIdNoCreate("main").GetCursor().addOnCursorPositionChange(OCP_MAIN = new pCursor.OnCursorPositionChange() {
			@Override
			public void onPositionChange(pCursor sender) {
                // A position of 0 or more means a row is selected. A negative position, for
                // example on an empty article list, clears the image and stock instead.
                if(sender!=null) {
                    if (sender.getCursor().getPosition() >= 0) {
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").SetCurrentValue(sender.getBlob("Imagen"));
                        // Stock is delivered through onStockInfoUpgraded rather than returned by
                        // FillStocksInfo. The listener is attached first so that a result
                        // delivered during that call still reaches the stock editor.
                        cPersistArticulos.cArticulo ART = new cPersistArticulos.cArticulo();
                        ART.codigo = sender.getString("Codigo");
                        ART.controlastock = true;
                        ART.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                            @Override
                            public void onStockInfoUpgraded(cPersistArticulos.cArticulo self) {
                                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stock").SetCurrentValue(String.valueOf(ART.stockactual));
                            }
                        });
                        ART.FillStocksInfo();
                    } else {
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").SetCurrentValue(null);
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stock").SetCurrentValue("");
                    }
                }
			}
		});

        // The preview belongs to the ticket views. Returning to "main" destroys it, while entering
        // any other view creates a new one in body 1 of the unbound card.
        if (pBasics.isEquals(ActualView.getId(), "main")) {
            if (CTICKETPREVIEW != null) {
                CTICKETPREVIEW.Destroy();
                CTICKETPREVIEW = null;
            }
        }
        else {
            CTICKETPREVIEW = new cTicketPreview(context);
            CTICKETPREVIEW.CreateVisualComponent((FlowLayout) TheCardUnbound.getBody(1));
        }

        // Restores the tickets date editor. For example, after the user applied the All mode,
        // coming back shows All again without overwriting the editor's dates; any other mode also
        // restores the saved from and to dates.
        if (pBasics.isEquals(ActualView.getId(), "tickets")) {
            if (DR_LAST_TICKETS_MODE != pEnum.DateRangeModeEnum.All) {
                ((gsEditDateRange)GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setFromDate(DR_LAST_TICKETS.FromDate);
                ((gsEditDateRange)GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setToDate(DR_LAST_TICKETS.ToDate);
            }
            ((gsEditDateRange)GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setDateRangeMode(DR_LAST_TICKETS_MODE);
        }
        // Same restoration for the pre-authorisation date editor, using DR_LAST_PREAUTH and its
        // mode.
        if (pBasics.isEquals(ActualView.getId(), "ticketsPostAuth")) {
            if (DR_LAST_PREAUTH_MODE != pEnum.DateRangeModeEnum.All) {
                ((gsEditDateRange)GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setFromDate(DR_LAST_PREAUTH.FromDate);
                ((gsEditDateRange)GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setToDate(DR_LAST_PREAUTH.ToDate);
            }
            ((gsEditDateRange)GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setDateRangeMode(DR_LAST_PREAUTH_MODE);
        }
    }
    
    /**
     * Attaches the same three listeners to the tickets cursor, so the preview follows row moves,
     * refreshes and cursor replacement. ManuallyDestroyComponents removes exactly these three
     * instances, so the fields must not be reassigned while attached.
     */
    @Override
    public void ManuallyCreateComponents(){
    	super.ManuallyCreateComponents();
		GetDataSourceFindById("tickets").GetCursor().addOnCursorChanged(OCC);
		GetDataSourceFindById("tickets").GetCursor().addOnCursorPositionChange(OCP);
		GetDataSourceFindById("tickets").GetCursor().addOnCursorRefreshed(OCR);
    }
    
    @Override
    public void ManuallyDestroyComponents(){
        super.ManuallyDestroyComponents();
		GetDataSourceFindById("tickets").GetCursor().removeOnCursorChanged(OCC);
		GetDataSourceFindById("tickets").GetCursor().removeOnCursorPositionChange(OCP);
		GetDataSourceFindById("tickets").GetCursor().removeOnCursorRefreshed(OCR);
    }    
    
	/**
	 * All three cursor listeners delegate to CursorEvent and ignore which event fired.
	 */
	pCursor.OnCursorPositionChange OCP = new pCursor.OnCursorPositionChange() {
			@Override
			public void onPositionChange(pCursor sender) {
				CursorEvent(sender);
	        }
	    };
	    
	    pCursor.OnCursorRefreshed OCR = new pCursor.OnCursorRefreshed() {
			@Override
			public void onRefreshed(pCursor sender) {
				CursorEvent(sender);
	        }
	    };
	
	    pCursor.OnCursorChanged OCC = new pCursor.OnCursorChanged() {
			@Override
			public void onChanged(pCursor sender) {
				CursorEvent(sender);
	        }
	    }; 	
		
    /**
     * Shows in the preview the ticket found by the Caja and Codigo of the tickets cursor's current
     * row, whatever cursor sent the event. Nothing happens while no preview exists. A failure,
     * such as reading an empty cursor, is printed and swallowed, and the method always returns
     * null.
     */
    public Boolean CursorEvent(pCursor sender){	    	
    	
    	if (CTICKETPREVIEW != null ){
    		try {
				String CAJA = GetDataSourceFindById("tickets").GetCursor().getString("Caja");
				int CODIGO = GetDataSourceFindById("tickets").GetCursor().getInt("Codigo");
				
				CTICKETPREVIEW.ShowTicket(cTicket.getzTicket().GetTicketByCodigo(CAJA, CODIGO), null);
			} catch (Exception e) {
				e.printStackTrace();
			}

    	}
    	
    	return null; 
    }
    
	/**
	 * Builds the default range from now minus 30 days to now and the initial queries of every
	 * view. For example, a card opened at 10:00 lists tickets charged since 10:00 thirty days
	 * earlier. Tickets charged after opening appear only when a filter is applied again, because
	 * ToDate is fixed at this moment.
	 */
	@Override
	public void CreateDataConnection(){
        pDateRange DR = new pDateRange();
        Calendar CR1 = Calendar.getInstance();
        CR1.add(Calendar.DATE, -30);
        DR.FromDate = CR1.getTime();
        Calendar CR2 = Calendar.getInstance();
        DR.ToDate = CR2.getTime();

        // Both ticket views start with the same pDateRange object. This class only reads it or
        // replaces the field with a new editor value, so the shared instance is never changed
        // through one field.
        DR_LAST_PREAUTH = DR;
        DR_LAST_TICKETS = DR;
        DR_LAST_TICKETS_MODE = pEnum.DateRangeModeEnum.Period;
        DR_LAST_PREAUTH_MODE = pEnum.DateRangeModeEnum.Period;

        // Lists active articles with no PerteneceA value, ordered by name. The filter queries in
        // ODAEL_MODULE drop the PerteneceA condition, which is why the Tarifas action checks that
        // column itself.
        QueryAdd("main", "SELECT * FROM tm_Articulos where Estado = 'A' and PerteneceA IS NULL order by Nombre asc","main");
        // Training users read ticket headers through the "training" connection; everyone else uses
        // "main".
        if (!cCore._TrainingUsuario)
            QueryAdd("tickets","SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc","main");
        else
            QueryAdd("tickets","SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc","training");

        // Joins ticket headers with their payments on register and ticket number and keeps
        // payments whose PAYMENT_PREAUTH is 'S'. The initial query has no user condition, so the
        // user preselected in ViewInitialized takes effect only after Filtrar is pressed.
        if (isPosAuthPreAuth()) {
            String Q = "";
            String FILTUSR = cCore._CodigoUsuario;
            if (FILTUSR != "" && FILTUSR != null)
                Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc";
            else
                Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc";
            if (!cCore._TrainingUsuario)
                QueryAdd("ticketsPostAuth",Q,"main");
            else
                QueryAdd("ticketsPostAuth",Q,"training");
        }
	}

	/**
	 * The card has no filter bar; filtering uses the editors and Filtrar buttons inside each view.
	 */
	@Override
	public void CreateFilterBar(){
	}
	
	public void CreateFooterBar(){
	}
	
	/**
	 * Declares every action. ChangeView actions name the view they switch to, while Custom actions
	 * are recognised by their code inside ODAEL_MODULE. The codes must therefore match the strings
	 * tested there and the editor names bound in CreateFields.
	 */
	@Override
    public void CreateActions(){
		
		ActionAdd("main", 0, "Bt_ButtonArticulosFiltro", "Bt_ButtonArticulosFiltro", pEnum.ToolBarAction.Custom, "main");
		ActionAdd("main",0,"Bt_ButtonArticulosView","Bt_ButtonArticulosView",pEnum.ToolBarAction.ChangeView,"main");
		ActionAdd("main",0,"Bt_ButtonTicketView","Bt_ButtonTicketView",pEnum.ToolBarAction.ChangeView,"tickets");
		if (isPosAuthPreAuth())
		    ActionAdd("main",0,"Bt_ButtonTicketPAView","Bt_ButtonTicketPAView",pEnum.ToolBarAction.ChangeView,"ticketsPostAuth");
		ActionAdd("main", 0, "Bt_ButtonArticulosTarifas", "Bt_ButtonArticulosTarifas", pEnum.ToolBarAction.Custom, "main");
		ActionAdd("tickets",0,"Bt_ButtonArticulosView","Bt_ButtonArticulosView",pEnum.ToolBarAction.ChangeView,"main");
		ActionAdd("tickets", 0, "Bt_ButtonTicketView", "Bt_ButtonTicketView", pEnum.ToolBarAction.ChangeView, "tickets");
		if (isPosAuthPreAuth())
            ActionAdd("tickets", 0, "Bt_ButtonTicketPAView", "Bt_ButtonTicketPAView", pEnum.ToolBarAction.ChangeView, "ticketsPostAuth");
		ActionAdd("tickets", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"tickets");
        // The four ticket actions get positions 0 to 3 and toolbar icons; large screens use the
        // tb_ icons and smaller ones the aa_ icons.
        if (pBasics.isPlus8Inch()) {
            ActionAdd("tickets", 0, "Visualizar", cCommon.getLanguageString(R.string.Visualizar), pEnum.ToolBarAction.Custom, "tickets", "tb_preview");
            ActionAdd("tickets", 1, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), pEnum.ToolBarAction.Custom, "tickets", "tb_print");
            ActionAdd("tickets", 2, "Abonar", cCommon.getLanguageString(R.string.Abonar), pEnum.ToolBarAction.Custom, "tickets", "tb_voidreceipt");
            ActionAdd("tickets", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom, "tickets", "tb_edit");
        } else{
            ActionAdd("tickets", 0, "Visualizar", cCommon.getLanguageString(R.string.Visualizar), pEnum.ToolBarAction.Custom, "tickets", "aa_preview");
            ActionAdd("tickets", 1, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), pEnum.ToolBarAction.Custom, "tickets", "aa_print");
            ActionAdd("tickets", 2, "Abonar", cCommon.getLanguageString(R.string.Abonar), pEnum.ToolBarAction.Custom, "tickets", "aa_voidreceipt");
            ActionAdd("tickets", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom, "tickets", "aa_edit");
        }
        // Pre-authorisation actions: view switching, the filter, and PostAuth and CloseAll at
        // toolbar positions 1 and 2.
        if (isPosAuthPreAuth()) {
            ActionAdd("ticketsPostAuth", 0, "Bt_ButtonArticulosView", "Bt_ButtonArticulosView", pEnum.ToolBarAction.ChangeView, "main");
            ActionAdd("ticketsPostAuth", 0, "Bt_ButtonTicketView", "Bt_ButtonTicketView", pEnum.ToolBarAction.ChangeView, "tickets");
            ActionAdd("ticketsPostAuth", 0, "Bt_ButtonTicketPAView", "Bt_ButtonTicketPAView", pEnum.ToolBarAction.ChangeView, "ticketsPostAuth");
            ActionAdd("ticketsPostAuth", 0, "Bt_ButtonTicketsPAFiltro", "Bt_ButtonTicketsPAFiltro", pEnum.ToolBarAction.Custom, "ticketsPostAuth");
            if (pBasics.isPlus8Inch()) {
                ActionAdd("ticketsPostAuth", 1, "PostAuth", "Post Auth", pEnum.ToolBarAction.Custom, "ticketsPostAuth", "tb_postauth");
                ActionAdd("ticketsPostAuth", 2, "CloseAll", "Close All", pEnum.ToolBarAction.Custom, "ticketsPostAuth", "tb_actionall");
            }
            else {
                ActionAdd("ticketsPostAuth", 1, "PostAuth", "Post Auth", pEnum.ToolBarAction.Custom, "ticketsPostAuth", "aa_postauth");
                ActionAdd("ticketsPostAuth", 2, "CloseAll", "Close All", pEnum.ToolBarAction.Custom, "ticketsPostAuth", "aa_actionall");
            }
        }

	}
	
	/**
	 * Builds the tickets toolbar with preview, print, refund and change. The pre-authorisation
	 * toolbar gets PostAuth and CloseAll, and the pre-authorisation filter later enables or
	 * disables CloseAll through GetDataToolBarFindById.
	 */
	@Override
    public void CreateToolBar(){
		CreateDefaultToolBar("tickets", "tickets", "tickets", 0, "tickets");
		ToolBarActionAdd("tickets",GetDataActionFindById("tickets").ActionCollectionFindByName("Visualizar"));
		ToolBarActionAdd("tickets",GetDataActionFindById("tickets").ActionCollectionFindByName("Imprimir"));
		ToolBarActionAdd("tickets",GetDataActionFindById("tickets").ActionCollectionFindByName("Abonar"));
		ToolBarActionAdd("tickets",GetDataActionFindById("tickets").ActionCollectionFindByName("Cambiar"));

		if (isPosAuthPreAuth()) {
            CreateDefaultToolBar("ticketsPostAuth", "ticketsPostAuth", "ticketsPostAuth", 0, "ticketsPostAuth");
            ToolBarActionAdd("ticketsPostAuth", GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("PostAuth"));
            ToolBarActionAdd("ticketsPostAuth", GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("CloseAll"));
        }

	}

    /**
     * Receives ticket results: button id 3 with the ticket to change, and button id 0 with the
     * corrective ticket produced by a refund.
     */
    public OnTicketButtonClickListener onTicketButtonClickListener;
    public interface OnTicketButtonClickListener {
        public Boolean TicketButtonClick(int ButtonId, String Caja, int Codigo, String Info);
    }

    public void setOnTicketButtonClickListener(OnTicketButtonClickListener l) {
        onTicketButtonClickListener = l;
    }

    /**
     * Returns false when no listener is registered; otherwise returns the listener's answer.
     */
    protected boolean TicketButtonClick(int ButtonId, String Caja, int Codigo, String Info) {
        return (onTicketButtonClickListener != null)?onTicketButtonClickListener.TicketButtonClick(ButtonId, Caja, Codigo, Info):false;
    }

	/**
	 * Chooses which lists are reachable. It must be set before the views initialise, because only
	 * ViewInitialized reads it.
	 */
	public cBusquedaKindEnum cBusquedaKind = cBusquedaKindEnum.both;
	
	/**
	 * Unbound card listing every active tariff with the price of one article. It fills a scratch
	 * table named TMP_TARIFAS10 on the "internal" connection. It uses the outer card's exit
	 * listener, which reads the outer card's current view and article cursor.
	 */
	class cBusqueda_Tarifas extends gsGenericData {
		
		/**
		 * Artículo cuyas tarifas se muestran; su clave Codigo tiene que tener valor
		 */
		public ContentValues ARTICULO;
		
		/**
		 * Single non-scrolling page, 660x660 like the outer card. Its exit handling is the outer
		 * TheCard_OnButtonClick, so BTOK here acts on the row selected in the outer article list.
		 */
		public cBusqueda_Tarifas(Object theParent, Context theContext) {
			super(null);
			DataTable = "tm_Familias";
			Claves.add("Codigo");
			context = theContext;
			setWindowParent(theParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			setCardHeight(660);
			setCardWidth(660);
			setOnUnboundExitListener(cBusqueda.this.TheCard_OnButtonClick);
			PageLayout = pEnum.pageLayout.Single_Not_Scroll;
		}

		/**
		 * Declares four fields and a grid bound to the "tarifas" source, then creates and fills
		 * the scratch table. CreateCustomTable must run first because it assigns TTable; if it
		 * does not, TarifasToTable fails, and the error is caught and shown.
		 */
		@Override
		public void CreateFields() {
        	FieldAdd("tarifas","Codigo", "DM_CODIGO_20", true,true);
        	FieldAdd("tarifas","Nombre", "DM_NOMBRE_60", true,true);
        	FieldAdd("tarifas","TipoTarifa", "DM_TIPO_TARIFA", true,true);
        	FieldAdd("tarifas","Importe", "DM_MONEY", false,false);
			
			EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Tarifas",null,30, 70,550,300,cCommon.getLanguageString("Lista de Art\u00edculos / Tarifas"),GetDataSourceFindById("tarifas"),true,"",0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, 0, cCommon.getLanguageString("C\u00f3digo"), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 195, 0, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 100, 0, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("tarifas").FieldCollectionFindByName("TipoTarifa"), "DM_TIPO_TARIFA", true, 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, cCommon.getLanguageString("Importe"), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Importe"), "DM_MONEY", true, 0);

			CreateCustomTable();
			TarifasToTable();
			
		}
		
        /**
         * Starts the "tarifas" source with an empty query on the "internal" connection.
         * CreateCustomTable later points it at the scratch table.
         */
        @Override
        public void CreateDataConnection() {
        	QueryAdd("tarifas", "", "internal");
        	GetDataSourceFindById("tarifas").ActivateDataConnection(false);
        }		
        
        @Override
        public void CreateActions(){
        }    

    	@Override
    	public void CreateFilterBar(){
    	}		
    	
        @Override
        public void CreateToolBar(){
        }

        @Override
        public void CreateFooterBar(){
    		}	
    	
        /**
         * Data source of the tariffs grid, also used to run the DROP and CREATE statements, clear
         * the table and insert rows.
         */
        gsGenericDataSource TTable; 	
    	/**
    	 * Drops and recreates the scratch table so rows from an earlier opening cannot remain. All
    	 * steps share one try, so if ExecuteSQL throws on the DROP, the CREATE and the final
    	 * SELECT are skipped and the error message is shown instead.
    	 */
    	protected void CreateCustomTable(){
    		try {
    		
    			TTable = GetDataSourceFindById("tarifas");
    		
            	String QUERY = "DROP TABLE " + "[TMP_TARIFAS10]";
            	TTable.setQuery(QUERY);
    	        TTable.ExecuteSQL();		        	
            	
            	QUERY = "";
            	// Scratch columns: Codigo up to 50 characters, Nombre up to 80, a one-character
            	// TipoTarifa and Importe with two decimals.
            	QUERY = QUERY + "CREATE TABLE " + "[TMP_TARIFAS10]" +" (\n";
            	QUERY = QUERY +"  [Codigo] nvarchar(50)\n";
            	QUERY = QUERY +", [Nombre] nvarchar(80)\n";
            	QUERY = QUERY +", [TipoTarifa] nvarchar(1)\n";
            	QUERY = QUERY +", [Importe] numeric(18,2)";
            	QUERY = QUERY + ");";
				TTable.setQuery(QUERY);
		        TTable.ExecuteSQL();		        	
		        // Leaves the source selecting the whole scratch table, so a RefreshCursor after
		        // inserting shows the new rows in the grid.
		        QUERY = "SELECT * FROM " + "TMP_TARIFAS10";
                TTable.setQuery(QUERY);
                
	        } catch (Exception E) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		    }
        }
           
        /**
         * Writes one row per active tariff, ordered by tariff type, and does nothing when ARTICULO
         * is null. For example, with three active tariffs and the article priced at 2.50 in only
         * one of them, the grid shows three rows with 2.50, 0 and 0.
         */
        protected void TarifasToTable(){
        	try {        		
            	if (ARTICULO != null){

            		//lo primero es limpiar si es necesario                	
                	TTable.ClearData("TMP_TARIFAS10");

                	gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
            		gds_Tarifas.setConnectionId("main");
            		gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
            		gds_Tarifas.ActivateDataConnection(false);
            		pCursor CU = gds_Tarifas.GetCursor();
            		CU.moveToFirst();
	            	// An empty tariff cursor is already after its last row after moveToFirst, so
	            	// the loop writes nothing and the grid stays empty.
	            	while (!CU.getCursor().isAfterLast()){
                    	// In an Insert card no price lookup is made and every tariff gets 0. The
                    	// outer Tarifas action opens this card as Unbound, so it takes the lookup
                    	// branch.
                    	if (ARTICULO != null && this.getCardKind() != pEnum.CardKind.Insert){
	
	                    	gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
		            		gds_ArticulosTarifa.setConnectionId("main");
		            		// Both codes pass through pBasics.Normalize before being placed in the
		            		// SQL text. Only the first matching row's Importe is used, because the
		            		// cursor is moved to its first row.
		            		gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(ARTICULO.getAsString("Codigo")) + "' and Codigo_Tarifa = '" + pBasics.Normalize(CU.getString("Codigo")) + "'");
		            		gds_ArticulosTarifa.ActivateDataConnection(false);

	                    	ContentValues NEWR = new ContentValues();
	                    	NEWR.put("Codigo",CU.getString("Codigo"));
	                    	NEWR.put("Nombre",CU.getString("Nombre"));
	                    	NEWR.put("TipoTarifa",CU.getString("Tipo"));
	                    	
	                		pCursor ARTAR = gds_ArticulosTarifa.GetCursor();
	                		ARTAR.moveToFirst();
	                    	// When the article has no row for this tariff, the price is written as
	                    	// 0 rather than left out.
	                    	if (ARTAR.getCount() > 0)
	                    		NEWR.put("Importe", Double.valueOf(ARTAR.getDouble("Importe")));
	                    	else
		                    	NEWR.put("Importe", 0);
		                	TTable.Insert("TMP_TARIFAS10", NEWR);
	
		                	// The per-tariff source is closed and destroyed inside the loop, so no
		                	// source stays open for each tariff row.
		                	gds_ArticulosTarifa.CloseDataConnection();
		            		gds_ArticulosTarifa.Destroy();
	            		
                    	}
	                	else {
	                    	ContentValues NEWR = new ContentValues();
	                    	NEWR.put("Codigo",CU.getString("Codigo"));
	                    	NEWR.put("Nombre",CU.getString("Nombre"));
	                    	NEWR.put("TipoTarifa",CU.getString("Tipo"));
	                    	NEWR.put("Importe", 0);
		                	TTable.Insert("TMP_TARIFAS10", NEWR);
	                	}
	            		
	            		CU.moveToNext();
	            	}
	
	            	// Closes the tariff list source and reloads the grid from the filled scratch
	            	// table.
	            	gds_Tarifas.CloseDataConnection();
	            	gds_Tarifas.Destroy();
	                TTable.RefreshCursor();
            	
            	}
            	
	        } catch (Exception E) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		    }
        }    
        
	}
	
    /**
     * Handles only the BTOK button while the "main" view is active. It returns false and shows a
     * message when no article row is selected or the row's Estado is not 'A'. Otherwise it passes
     * the code and a copy of the whole row to ArticuloButtonClick with button id 0 and returns
     * true. Any other button or view also returns true.
     */
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
		@Override
		public Boolean Listener(gsEditor editor) {
			Boolean b = true;
			if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
				if (pBasics.isEquals(ActualView.getId(), "main")) {
					if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0) {
						if (pBasics.isEquals(GetDataSourceFindById("main").GetCursor().getString("Estado"), "A")) {
							ArticuloButtonClick(0, GetDataSourceFindById("main").GetCursor().getString("Codigo"), pBasics.getRecord(GetDataSourceFindById("main").GetCursor().getCursor()));
							b = true;
						}
						else {
							b = false;
							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Ha seleccionado un Art\u00edculo que no est\u00e1 activo. Por favor, seleccione un art\u00edculo activo."));
						}
					}
					else {
						b = false;
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No ha seleccionado ning\u00fan art\u00edculo."));
					}
				}
			}
			return b;
		}
	};
	
    /**
     * Receives the chosen article's code and row values; TheCard_OnButtonClick sends button id 0.
     */
    public OnArticuloButtonClickListener onArticuloButtonClickListener;
    public interface OnArticuloButtonClickListener {
        public Boolean ArticuloButtonClick(int ButtonId, String Codigo, ContentValues Articulo);
    }

    public void setOnArticuloButtonClickListener(OnArticuloButtonClickListener l) {
        onArticuloButtonClickListener = l;
    }

    /**
     * Returns false when no article listener is registered; otherwise returns the listener's
     * answer.
     */
    protected boolean ArticuloButtonClick(int ButtonId, String Codigo, ContentValues Articulo) {
        return (onArticuloButtonClickListener != null)?onArticuloButtonClickListener.ArticuloButtonClick(ButtonId, Codigo, Articulo):false;
    }

    /**
     * Dispatches every Custom action by its code through a sequence of independent checks; codes
     * are distinct, so at most one branch runs. Custom actions return true, including branches
     * that stop early with break after a message. Any other action kind returns false, leaving it
     * unhandled here.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            Boolean bSalida;

            switch (action.getAction()) {

                case Custom:
                    // Saves the pre-authorisation date mode and range, so the filter can be
                    // restored when the view is shown again. It then reads the user (with quotes
                    // doubled, as the existing note says) and the status.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsPAFiltro")) {
                        DR_LAST_PREAUTH_MODE = ((gsEditDateRange)GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).getDateRangeMode();
                        pDateRange DR = (pDateRange) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        DR_LAST_PREAUTH = DR;
                        String FILTUSR = (String) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();
                        // se escapan las comillas porque el valor va dentro del SQL
                        if (FILTUSR != null)
                            FILTUSR = FILTUSR.replace("'", "''");
                        String ESTADO = (String) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_Estado").GetCurrentValue();
                        // Switching on a String throws NullPointerException if the status combo
                        // has no value. Status P enables CloseAll, and every other status disables
                        // it before the list is refreshed.
                        switch (ESTADO) {
                            case "P":
                                GetDataToolBarFindById("ticketsPostAuth").ActionCollectionFindByName("CloseAll").setIsEnabled(true);
                                break;
                            default:
                                GetDataToolBarFindById("ticketsPostAuth").ActionCollectionFindByName("CloseAll").setIsEnabled(false);
                                break;
                        }
                        // With AllDates there is no date condition. As an example, status T with
                        // user "U1" lists payments whose PAYMENT_PREAUTH is 'D' or 'S' charged by
                        // U1; P keeps only 'S' and D only 'D'.
                        if (DR.AllDates) {
                            gsGenericDataSource tmp = GetDataSourceFindById("ticketsPostAuth");
                            String Q = "";
                            switch (ESTADO) {
                                case "P":
                                    if (pBasics.isNotNullAndEmpty(FILTUSR))
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + FILTUSR + "' order by FechaCobro desc";
                                    else
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' order by FechaCobro desc";
                                    break;
                                case "D":
                                    if (pBasics.isNotNullAndEmpty(FILTUSR))
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + FILTUSR + "' order by FechaCobro desc";
                                    else
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' order by FechaCobro desc";
                                    break;
                                case "T":
                                    if (pBasics.isNotNullAndEmpty(FILTUSR))
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + FILTUSR + "' order by FechaCobro desc";
                                    else
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' order by FechaCobro desc";
                                    break;
                                // A status other than P, D or T leaves Q empty, and that empty
                                // query is what gets applied and refreshed.
                                default:
                                    break;
                            }
                            tmp.setQuery(Q);
                            tmp.RefreshCursor();
                        } else {
                            // Same three status branches as above, with FechaCobro limited to the
                            // editor's from and to dates.
                            gsGenericDataSource tmp = GetDataSourceFindById("ticketsPostAuth");
                            String Q = "";
                            switch (ESTADO) {
                                case "P":
                                    if (pBasics.isNotNullAndEmpty(FILTUSR))
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and CABT.UsuarioCobro = '" + FILTUSR + "' order by FechaCobro desc";
                                    else
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc";
                                    break;
                                case "D":
                                    if (pBasics.isNotNullAndEmpty(FILTUSR))
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and CABT.UsuarioCobro = '" + FILTUSR + "' order by FechaCobro desc";
                                    else
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc";
                                    break;
                                case "T":
                                    if (pBasics.isNotNullAndEmpty(FILTUSR))
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and CABT.UsuarioCobro = '" + FILTUSR + "' order by FechaCobro desc";
                                    else
                                        Q = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc";
                                    break;
                                default:
                                    break;
                            }
                            tmp.setQuery(Q);
                            tmp.RefreshCursor();
                        }
                    }

                    // Saves the tickets date mode and range, then reloads active ticket headers
                    // newest first, limited to the range unless AllDates is set.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        DR_LAST_TICKETS_MODE = ((gsEditDateRange)GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).getDateRangeMode();
                        pDateRange DR = (pDateRange) GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        DR_LAST_TICKETS = DR;
                        if (DR.AllDates) {
                            gsGenericDataSource tmp = GetDataSourceFindById("tickets");
                            tmp.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCobro desc");
                            tmp.RefreshCursor();
                        } else {
                            gsGenericDataSource tmp = GetDataSourceFindById("tickets");
                            tmp.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc");
                            tmp.RefreshCursor();
                        }
                    }

                    // Opens tariffs only when an article row is selected. Articles with a
                    // PerteneceA value, which can appear after filtering, end the action early and
                    // silently with a true result.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonArticulosTarifas") && GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                        String CODIGO = GetDataSourceFindById("main").GetCursor().getString("Codigo");

                        if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("main").GetCursor().getString("PerteneceA"))) {
                            bSalida = true;
                            break;
                        }
                        ContentValues RowArt = pBasics.getRecord(GetDataSourceFindById("main").GetCursor().getCursor());
                        // ARTICULO is set before CreateLayout; TarifasToTable reads it and writes
                        // nothing when it is null.
                        cBusqueda_Tarifas cIF_I = new cBusqueda_Tarifas(getWindowParent(), context);
                        cIF_I.setCardCaption(cCommon.getLanguageString("Tarifas del Art\u00edculo"));
                        cIF_I.setCardKind(pEnum.CardKind.Unbound);
                        cIF_I.setCardParent(getWindowParent());
                        cIF_I.ARTICULO = RowArt; 
                        cIF_I.CreateLayout("main");
                    }

                    // Contains-match on code, name or barcode. For example, "cola" becomes
                    // '%cola%' in all three LIKE conditions, while an empty filter lists all
                    // active articles. These filtered queries do not exclude articles with
                    // PerteneceA.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonArticulosFiltro")) {
                        String valor = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
                        if (pBasics.isNotNullAndEmpty(valor)) {
                            valor = "%" + valor + "%";
                            gsGenericDataSource tmp = GetDataSourceFindById("main");
                            tmp.setQuery("SELECT * FROM tm_Articulos where Estado = 'A' and (Codigo like '" + pBasics.Normalize(valor) + "' or Nombre like '" + pBasics.Normalize(valor) + "' or CodBarras like '" + pBasics.Normalize(valor) + "') order by Nombre asc");
                            tmp.RefreshCursor();
                        } else {
                            gsGenericDataSource tmp = GetDataSourceFindById("main");
                            tmp.setQuery("SELECT * FROM tm_Articulos where Estado = 'A' order by Nombre asc");
                            tmp.RefreshCursor();
                        }
                    }

                    // Preview is skipped without any message when the fiscal engine is Belgium;
                    // otherwise it needs a selected ticket row.
                    if (pBasics.isEquals(action.getCodigo(), "Visualizar") && cTicket.getFiscalEngineInternal() != cCore.FISCAL_ENGINES.Belgium) {
                        if (GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                            ShowPopup(GetDataSourceFindById("tickets").GetCursor().getString("Caja"), GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"));
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ning\u00fan ticket seleccionado."));
                        }
                    }

                    // Reprint is refused unless the REPRINT_TICKET region setting is on. On a
                    // local connection with no printer configured it stops with a message.
                    if (pBasics.isEquals(action.getCodigo(), "Imprimir")) {
                        if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No est\u00e1 permitida la reimpresi\u00f3n de tickets"));
                            bSalida = true;
                            break;
                        }
                        if (GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                            if (!dDevices.IsDeviceConfiguredPRT() && cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ninguna impresora definida en el programa."));
                                bSalida = true;
                                break;
                            }
                            // With a local printer the ticket is printed here in the FORMATO
                            // format. Without one, which can only happen on a non-local
                            // connection, a cCommPrintTicket request with register, number and
                            // training flag is executed instead.
                            if (dDevices.IsDeviceConfiguredPRT()) {

                                sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("tickets").GetCursor().getString("Caja"), GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"));

                                gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
                                if (DevicePRT != null) {
                                    String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                    if (pBasics.isNotNullAndEmpty(sFormato)) {
                                        // A non-numeric FORMATO value throws
                                        // NumberFormatException, which the catch below does not
                                        // cover because it handles only IOException.
                                        int iFormato = Integer.parseInt(sFormato);
                                        try {
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, iFormato, true, false, true);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // The printer port is closed and disposed even when
                                        // printing raised an IOException, because the exception is
                                        // caught just above.
                                        DevicePRT.ClosePort();
                                        DevicePRT.DisposePort();
                                    } else {
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ning\u00fan formato de ticket configurado."));
                                    }
                                } else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ninguna impresora definida en el programa."));
                                }

                            } else {

                                cDBTicket.cCommPrintTicketData CPD = new cDBTicket.cCommPrintTicketData();
                                CPD.TRAINING = cCore._TrainingUsuario;
                                CPD.CAJA = GetDataSourceFindById("tickets").GetCursor().getString("Caja");
                                CPD.CODIGO = GetDataSourceFindById("tickets").GetCursor().getInt("Codigo");

                                cDBTicket.cCommPrintTicket CPT = new cDBTicket.cCommPrintTicket();
                                CPT.execute(CPD);

                            }
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ning\u00fan ticket seleccionado."));
                        }
                    }


                    // Refund requires the UP_ABONARTICKET permission, a selected row and ticket
                    // type N. The fiscal device status is checked first, and a status other than
                    // OK or WARNING only shows a message.
                    if (pBasics.isEquals(action.getCodigo(), "Abonar")) {
                        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABONARTICKET)) {
                            if (GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                                if (pBasics.isEquals(GetDataSourceFindById("tickets").GetCursor().getString("Tipo"), "N")) {

                                    cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                        @Override
                                        public void onStatus(Transmission.Status status) {
                                            if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {

                                                // The status callback may arrive on another thread,
                                                // so dialogs are shown directly only on the main
                                                // looper and are otherwise posted to it.
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO"));
                                                }
                                                else {
                                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO"));
                                                        }
                                                    });
                                                }
                                            } else {
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    // The confirmation uses cCore.context rather than
                                                    // this card's context, and doVoid runs only when the
                                                    // user answers yes.
                                                    if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("\u00bfDesea realmente abonar este ticket?."), cCore.context))
                                                        doVoid();
                                                }
                                                else {
                                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("\u00bfDesea realmente abonar este ticket?."), cCore.context))
                                                                doVoid();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });

                                } else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede abonar este ticket."));
                                }
                            } else {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ning\u00fan ticket seleccionado."));
                            }
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene permiso para realizar esta operaci\u00f3n."));
                        }
                    }


                    // Change requires the CHANGE_TICKET region setting, the UP_CAMBIARCOBRO
                    // permission, a selected row of type N and a ticket that can be loaded.
                    if (pBasics.isEquals(action.getCodigo(), "Cambiar")) {
                        if (!gsRegionData.GetConfigBoolean("CHANGE_TICKET")) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No est\u00e1 permitido modificar tickets cobrados"));
                            bSalida = true;
                            break;
                        }
                        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARCOBRO)) {
                            if (GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                                if (pBasics.isEquals(GetDataSourceFindById("tickets").GetCursor().getString("Tipo"), "N")) {
                                    sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("tickets").GetCursor().getString("Caja"), GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"));
                                    if (ticket != null) {
                                        boolean IsParte = false;
                                        for (sdTicketPago TP : ticket.GetPagosTicket()) {
                                            // A payment with a non-zero CodigoParte blocks the
                                            // change. The null test comes first because comparing
                                            // a null boxed value with 0 would throw while
                                            // unboxing.
                                            if (TP.getCodigoParte() != null && TP.getCodigoParte() != 0)
                                                IsParte = true;
                                        }
                                        // The caller receives button id 3 with the ticket's
                                        // register and number, and the card is dismissed.
                                        if (!IsParte) {
                                            TicketButtonClick(3, ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), "");
                                            TheCardUnbound.Dismiss();
                                        } else {
                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar un ticket de un parte de caja cerrado."));
                                        }
                                    } else {
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar este ticket."));
                                    }
                                } else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar este ticket."));
                                }
                            } else {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ning\u00fan ticket seleccionado."));
                            }
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene permiso para realizar esta operaci\u00f3n."));
                        }
                    }

                    // CloseAll keeps the loaded terminal in DeviceTEFCloseAll for the whole batch.
                    // After confirmation it resets SUCCESSFUL_FINISHED before DoCloseAllProcess
                    // starts with the first row.
                    if (pBasics.isEquals(action.getCodigo(), "CloseAll")) {
                        DeviceTEFCloseAll = dDevices.LoadDeviceTEF();
                        if (DeviceTEFCloseAll != null) {
                            pQuestion PQ = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("FINISH_ALL_QUESTION"), context);
                            if (PQ.Run()) {
                                SUCCESSFUL_FINISHED = true;
                                DoCloseAllProcess();
                            }
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene pasarela de pago definida en el programa."), pEnum.MensajeKind.Alert);
                        }
                    }

                    // Post-authorisation needs a tip payment method, because EPS_TIPS records the
                    // tip as a payment line of that method. It picks the ticket payment whose
                    // PAYMENT_ID matches the selected row and opens the tip dialog with that
                    // payment's amount.
                    if (pBasics.isEquals(action.getCodigo(), "PostAuth")) {
                        if(!cTicket.IsTipMedioPresent()) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Forma de pago de tipo propina no creada. Cr\u00e9ela antes de realizar esta acci\u00f3n."), pEnum.MensajeKind.Alert);
                            bSalida = true;
                            break;
                        }
                        if (GetDataSourceFindById("ticketsPostAuth").GetCursor().getCursor().getPosition() >= 0) {
                            TicketActual = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("Caja"), GetDataSourceFindById("ticketsPostAuth").GetCursor().getInt("Codigo"));

                            sdTicketPago TPA = null;
                            for (sdTicketPago pagtemp : TicketActual.GetPagosTicket()) {
                                if (pBasics.isEquals(pagtemp.getPAYMENT_ID(), GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("PAYMENT_ID"))) {
                                    TPA = pagtemp;
                                    break;
                                }
                            }
                            gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                            if (DeviceTEF != null) {
                                double ammount = Double.valueOf(TPA.getPAYMENT_AMOUNT());
                                THE_BASE_AMMOUNT = ammount;
                                final cCobroAddTips cIF_Ti = new cCobroAddTips(context, context);
                                cIF_Ti.setCardCaption(cCommon.getLanguageString(R.string.Anyadir_propina));
                                cIF_Ti.setCardKind(pEnum.CardKind.Unbound);
                                cIF_Ti.setCardParent(context);
                                cIF_Ti.ammount = ammount;
                                cIF_Ti.TPA = TPA;
                                cIF_Ti.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                    @Override
                                    public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
                                        // Button 0 accepts the typed tip; any other button resets
                                        // THE_ENTERED_TIP to 0 without contacting the gateway.
                                        if (ButtonId == 0) {
                                            sdTicketPago TPA = cIF_Ti.TPA;
                                            double tip = Double.valueOf(cIF_Ti.GetCurrentValue());
                                            double ammount = cIF_Ti.ammount;
                                            boolean continueTicket=true;
                                            // A fresh snapshot is created for each attempt, so a
                                            // denial restores the data of this payment rather than
                                            // of an earlier one.
                                            TPA_ACTUAL = new sdTicketPago();


                                            // Magnitudes are compared, so a negative tip is judged
                                            // by its size. For example, with a 47.60 ticket and
                                            // TIPS_PORCENTAJEAVISO set to 20, the limit is 48 * 20
                                            // / 100 = 9.6. A tip of 10 asks for confirmation,
                                            // while 9 continues directly.
                                            if(Math.abs(tip)>Math.abs(GetMaxReomendedTip(TicketActual)))
                                                continueTicket = pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("MAX_TIP_REACHED"), cCore.context);

                                            if(continueTicket) {
                                                CopyPago(TPA, TPA_ACTUAL);

                                                // The EPS_TIPS callback is registered before
                                                // doPostAuth, so the result of this capture goes to
                                                // the tip handling. The gateway receives the base
                                                // amount and the tip separately.
                                                cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
                                                if (SKE != null) {
                                                    SKE.startPaymentProcedure(context);
                                                    SKE.setOnExporterPaymentCallBack(EPS_TIPS);
                                                    // The original PAYMENT_ID is passed as the
                                                    // transaction reference here. The no-tip retry in
                                                    // EPS_TIPS passes the composed REF instead.
                                                    String TRANSACTIONID = TPA.getPAYMENT_ID();
                                                    THE_ENTERED_TIP = tip;
                                                    cTicket.PaymentStructCommon ipayment = cTicket.GetPaymentInfoFromPago(TPA);
                                                    DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                                                    DecimalFormat dFormatLinPago = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                                                    String REF = TicketActual.GetCabecera().getCaja() + dFormatCodTicket.format(TicketActual.GetCabecera().getNumticket()) + dFormatLinPago.format(TPA.getLinea());
                                                    SKE.doPostAuth(context, ammount, tip, -1, TRANSACTIONID, ipayment, TPA);
                                                }
                                            }
                                        }
                                        else {
                                            THE_ENTERED_TIP = 0;
                                        }
                                        return true;
                                    }
                                });
                                cIF_Ti.CreateLayout("main");
                            } else {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene pasarela de pago definida en el programa."), pEnum.MensajeKind.Alert);
                            }
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ning\u00fan ticket seleccionado."), pEnum.MensajeKind.Alert);
                        }
                    }
                    // Every Custom action reports true whether or not its code matched one of the
                    // checks above.
                    bSalida = true;
                    break;

                default:
                    bSalida = false;
                    break;
            }

            return bSalida;
        }
    };

    /**
     * Handles the result of voiding one card payment during a refund. On success it stores the
     * gateway's new data on the payment line and prints a voucher unless the terminal says never.
     * It then re-enters doVoid_internal for the next payment. Any other result shows
     * ERROR_GATEWAY_VOID and ends the chain, so the ticket is not refunded.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack EPS_VOID = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
            // The amount is read before SaveInfoPaymentToPago rewrites the payment line, so the
            // voucher shows the amount that was voided.
            String stAmmount = tpago.getPAYMENT_AMOUNT();
            switch (resultado) {
                case Success:
                    cTicket.zTicket.VoidInfoPayment VIP = null;
                    // The loop does not stop at the first match, so if a reference were listed
                    // twice the last entry would be used.
                    for (cTicket.zTicket.VoidInfoPayment vip : voidInfoPayment) {
                        if (pBasics.isEquals(vip.infopaymentOriginal.referenceNumber, tpago.getPAYMENT_ID()))
                            VIP = vip;
                    }
                    if (paymentinfo != null) {
                        paymentinfo.transactionAmount = tpago.getPAYMENT_AMOUNT();
                        if (VIP != null) {
                            VIP.infopaymentNew = new cTicket.PaymentStructCommon();
                            cTicket.DuplicateInfoPayment(paymentinfo, VIP.infopaymentNew);
                            VIP.infopaymentNew.onlyAuth = false;
                            cTicket.SaveInfoPaymentToPago(VIP.infopaymentNew, tpago);
                            // la nueva referencia se registra para no volver a anularla
                            boolean ISINSIDE = false;
                            for (cTicket.zTicket.VoidInfoPayment VIP1 : voidInfoPayment) {
                                if (pBasics.isEquals(VIP1.infopaymentOriginal.referenceNumber, VIP.infopaymentNew.referenceNumber))
                                    ISINSIDE = true;
                            }
                            if (!ISINSIDE) {
                                cTicket.zTicket.VoidInfoPayment VIP1 = cTicket.getzTicket().new VoidInfoPayment();
                                VIP1.infopaymentOriginal = new cTicket.PaymentStructCommon();
                                VIP1.infopaymentOriginal.referenceNumber = VIP.infopaymentNew.referenceNumber;
                                voidInfoPayment.add(VIP1);
                            }
                        }
                    }
                    // The voucher amount is the text captured in stAmmount, parsed as a double; an
                    // IOException from printing is printed and the refund continues.
                    if (dDevices.LoadDeviceTEF() != null && cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() != pEnum.printVoucherEnum.Never) {
                        try {
                            cTicket.getzTicket().PrintVoucher(TicketActual, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, true, false, Double.valueOf(stAmmount).doubleValue());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Continues with the next unvoided card payment, or with the refund itself
                    // when none remain.
                    doVoid_internal();
                    break;
                default:
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("ERROR_GATEWAY_VOID"), pEnum.MensajeKind.Error);
                    break;
            }
        }
    };

    /**
     * Handles the tip capture. Success adds a tip payment line for THE_ENTERED_TIP, rewrites the
     * card payment with the gateway's data and adds the tip to that payment's Importe and
     * TotalRecibido, then saves and refreshes. Denied or PaymentError offers to capture only the
     * base amount; declining restores the snapshot, marks the payment 'D' and saves.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack EPS_TIPS = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
            switch (resultado) {
                case Success: {
                    String CODIGOPAGO_ANTERIOR = cTicket.GetTipMedioPago();
                    sdTicketPago TP = TicketActual.AddLineaPago();
                    ContentValues rowPago = cTicket.GetMedioPagoByCodigo(CODIGOPAGO_ANTERIOR);
                    if (rowPago != null) {
                        TP.setMedioPago_Nombre(rowPago.getAsString("Nombre"));
                        TP.setMedioPago_Imagen(rowPago.getAsByteArray("Imagen"));
                    }
                    TP.setMedioPago(CODIGOPAGO_ANTERIOR);
                    // The tip is stored as float, the type used by the payment line setters.
                    TP.setTotalRecibido((float) THE_ENTERED_TIP);
                    TP.setEstado("A");
                    TP.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
                    TP.setUsuarioCreacion(TicketActual.GetCabecera().getUsuarioCobro());
                    TP.setImporte((float) THE_ENTERED_TIP);
                    // The tip line's register comes from the CAJA setting, falling back to "01"
                    // when the setting is empty or missing.
                    String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                    if (!pBasics.isNotNullAndEmpty(CAJA))
                        CAJA = "01";
                    TP.setCajaCobro(CAJA);
                    String DivisaActual = gsConfigData.GetConfig("CLNT", "DIVISA");
                    TP.setDivisa(DivisaActual);
                    TP.setImporteDivisa(0.0f);
                    if (paymentinfo != null) {
                        tpago.setPAYMENT_ID(paymentinfo.referenceNumber);
                        tpago.setPAYMENT_AMOUNT(paymentinfo.transactionAmount);
                        // PAYMENT_PREAUTH stays 'S' when the gateway still reports an
                        // authorisation only, and becomes 'N' once it reports a completed capture.
                        if (paymentinfo.onlyAuth)
                            tpago.setPAYMENT_PREAUTH("S");
                        else
                            tpago.setPAYMENT_PREAUTH("N");
                        tpago.setPAYMENT_ORDERID(paymentinfo.traceNumber);
                        tpago.setPAYMENT_AUTHCODE(paymentinfo.authCode);
                        tpago.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(paymentinfo.transactionTime));
                        tpago.setPAYMENT_CARDHOLDERNAME(paymentinfo.carholderName);
                        tpago.setPAYMENT_CARDHOLDERNUMBER(paymentinfo.carholderNumber);
                    }
                    tpago.setImporte(tpago.getImporte() + (float) THE_ENTERED_TIP);
                    tpago.setTotalRecibido(tpago.getTotalRecibido() + (float) THE_ENTERED_TIP);
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    break;
                }
                case Denied:
                case PaymentError: {
                    // Answering yes starts a second capture of THE_BASE_AMMOUNT with a zero tip
                    // through EPS_NOAUTHORIZETIPS and breaks out here. Saving then happens in that
                    // callback instead.
                    boolean resultadoPregunta = new pQuestion(cComponentsCommon.getMasterLanguageString("Guardar"), cComponentsCommon.getMasterLanguageString("\u00bfDesea finalizar ahora la transacci\u00f3n sin propina?"), context).Run();
                    if (resultadoPregunta) {
                        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                        cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
                        if (SKE != null) {
                            SKE.startPaymentProcedure(context);
                            SKE.setOnExporterPaymentCallBack(EPS_NOAUTHORIZETIPS);
                            DecimalFormat dFormatCodTicket = new DecimalFormat("0000000");
                            DecimalFormat dFormatLinPago = new DecimalFormat("00");
                            String REF = TicketActual.GetCabecera().getCaja() + dFormatCodTicket.format(TicketActual.GetCabecera().getNumticket()) + dFormatLinPago.format(tpago.getLinea());
                            SKE.doPostAuth(context, THE_BASE_AMMOUNT, 0.0, -1, REF, paymentinfo, tpago);
                        }
                        break;
                    }
                    // Without payment info the line keeps its current PAYMENT_PREAUTH; with it,
                    // the snapshot is restored and the payment is marked 'D' before saving.
                    if (paymentinfo != null) {
                        CopyPago(TPA_ACTUAL, tpago);
                        tpago.setPAYMENT_PREAUTH("D");
                    }
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Result of capturing the base amount without tip. Success records the gateway's data, while
     * Denied or PaymentError restores the snapshot and marks 'D'. Both save the ticket and refresh
     * the list; other results change nothing.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack EPS_NOAUTHORIZETIPS = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
            switch (resultado) {
                case Success:
                    if (paymentinfo != null) {
                        tpago.setPAYMENT_ID(paymentinfo.referenceNumber);
                        tpago.setPAYMENT_AMOUNT(paymentinfo.transactionAmount);
                        if (paymentinfo.onlyAuth)
                            tpago.setPAYMENT_PREAUTH("S");
                        else
                            tpago.setPAYMENT_PREAUTH("N");
                        tpago.setPAYMENT_ORDERID(paymentinfo.traceNumber);
                        tpago.setPAYMENT_AUTHCODE(paymentinfo.authCode);
                        tpago.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(paymentinfo.transactionTime));
                        tpago.setPAYMENT_CARDHOLDERNAME(paymentinfo.carholderName);
                        tpago.setPAYMENT_CARDHOLDERNUMBER(paymentinfo.carholderNumber);
                    }
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    break;
                case Denied:
                case PaymentError:
                    if (paymentinfo != null) {
                        CopyPago(TPA_ACTUAL, tpago);
                        tpago.setPAYMENT_PREAUTH("D");
                    }
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result of one CloseAll capture. Success records the gateway's data. Denied clears
     * SUCCESSFUL_FINISHED, restores the snapshot and marks 'D' even without payment info. Both
     * save, refresh and call DoCloseAllProcess again; any other result ends the batch with no
     * final message.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack EPS_NOENTEREDTIPS = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
            switch (resultado) {
                case Success:
                    if (paymentinfo != null) {
                        tpago.setPAYMENT_ID(paymentinfo.referenceNumber);
                        tpago.setPAYMENT_AMOUNT(paymentinfo.transactionAmount);
                        if (paymentinfo.onlyAuth)
                            tpago.setPAYMENT_PREAUTH("S");
                        else
                            tpago.setPAYMENT_PREAUTH("N");
                        tpago.setPAYMENT_ORDERID(paymentinfo.traceNumber);
                        tpago.setPAYMENT_AUTHCODE(paymentinfo.authCode);
                        tpago.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(paymentinfo.transactionTime));
                        tpago.setPAYMENT_CARDHOLDERNAME(paymentinfo.carholderName);
                        tpago.setPAYMENT_CARDHOLDERNUMBER(paymentinfo.carholderNumber);
                    }
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    // The batch advances because the refreshed list only holds 'S' payments under
                    // status P, the only status that enables CloseAll. A payment that becomes 'N'
                    // or 'D' drops out, and the next call takes the new first row.
                    DoCloseAllProcess();
                    break;
                case Denied:
                    SUCCESSFUL_FINISHED = false;
                    if (paymentinfo != null) {
                        CopyPago(TPA_ACTUAL, tpago);
                    }
                    tpago.setPAYMENT_PREAUTH("D");
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    DoCloseAllProcess();
                    break;
                default:
                    break;
            }
        }
    };

    // copia los datos de la transaccion de un pago a otro
    private void CopyPago(sdTicketPago ORG, sdTicketPago DES) {
        if (DES == null)
            DES = new sdTicketPago();
        // Only the eight PAYMENT_* transaction fields are copied; Importe, TotalRecibido and the
        // rest of the line keep their values. This lets the denial paths restore gateway data
        // without touching amounts.
        DES.setPAYMENT_AMOUNT(ORG.getPAYMENT_AMOUNT());
        DES.setPAYMENT_AUTHCODE(ORG.getPAYMENT_AUTHCODE());
        DES.setPAYMENT_CARDHOLDERNAME(ORG.getPAYMENT_CARDHOLDERNAME());
        DES.setPAYMENT_CARDHOLDERNUMBER(ORG.getPAYMENT_CARDHOLDERNUMBER());
        DES.setPAYMENT_DATETIME(ORG.getPAYMENT_DATETIME());
        DES.setPAYMENT_ID(ORG.getPAYMENT_ID());
        DES.setPAYMENT_ORDERID(ORG.getPAYMENT_ORDERID());
        DES.setPAYMENT_PREAUTH(ORG.getPAYMENT_PREAUTH());
    }

    /**
     * Returns the tip that triggers a warning: the ticket total rounded to whole units times the
     * configured percentage. When the setting is empty or not a number, the default of 999,999,999
     * is kept. For example, total 47.60 and "15" give 48 * 15 / 100 = 7.2.
     */
    double GetMaxReomendedTip(sdTicket TA) {
        double d = 9.99999999E08;
        // The total is rounded through float, so 47.49 gives 47 and 47.50 gives 48.
        double V = Math.round(TA.GetCabecera().getImporte().floatValue());
        String MAXPOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJEAVISO");
        if (pBasics.isNotNullAndEmpty(MAXPOR)) {
            try {
                double M = Double.valueOf(MAXPOR);
                d = V * M / 100.0;
            } catch (Exception e) {
                // se mantiene el limite por defecto
            }
        }
        return d;
    }

    /**
     * Starts a refund with an empty list of voided references and no cached ticket, so
     * doVoid_internal reloads the ticket from the selected row of the tickets list.
     */
    void doVoid() {
        TicketActual = null;
        if (voidInfoPayment == null)
            voidInfoPayment = new ArrayList<>();
        else
            voidInfoPayment.clear();
        doVoid_internal();
    }

    // anula en la pasarela los pagos con tarjeta de uno en uno (EPS_VOID vuelve a llamar aqui) y despues abona el ticket
    void doVoid_internal() {
        // On the first pass the ticket is loaded from the tickets cursor. Passes started by
        // EPS_VOID reuse TicketActual, which the void callbacks have updated.
        if (TicketActual == null)
            TicketActual = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("tickets").GetCursor().getString("Caja"), GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"));
        if (TicketActual != null) {
            boolean isCreditCard = false;
            sdTicketPago PAGO_SELECTED = null;
            // Picks the first payment that has a PAYMENT_ID, Estado 'A', and no entry yet in
            // voidInfoPayment, then records it and stops. For example, a ticket paid with cash and
            // two cards causes two gateway voids, one per pass, before the refund.
            for (sdTicketPago TIE : TicketActual.GetPagosTicket()) {
                if (!pBasics.isNotNullAndEmpty(TIE.getPAYMENT_ID()) || !pBasics.isEquals("A", TIE.getEstado()))
                    continue;
                if (voidInfoPayment == null)
                    voidInfoPayment = new ArrayList<>();
                boolean ISINSIDE = false;
                for (cTicket.zTicket.VoidInfoPayment VIP : voidInfoPayment) {
                    if (pBasics.isEquals(VIP.infopaymentOriginal.referenceNumber, TIE.getPAYMENT_ID()))
                        ISINSIDE = true;
                }
                if (ISINSIDE)
                    continue;
                cTicket.zTicket.VoidInfoPayment VIP = cTicket.getzTicket().new VoidInfoPayment();
                VIP.infopaymentOriginal = new cTicket.PaymentStructCommon();
                cTicket.GetPaymentInfoFromPago(TIE, VIP.infopaymentOriginal);
                isCreditCard = true;
                PAGO_SELECTED = TIE;
                voidInfoPayment.add(VIP);
                break;
            }
            // A void is sent only when a payment was picked and a gateway skeleton can be built.
            // Without a terminal the method falls through and refunds the ticket without any
            // gateway void.
            if (isCreditCard && voidInfoPayment.size() > 0) {
                gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                cExporterPaymentSkeleton SKE = (DeviceTEF != null) ? cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort()) : null;
                if (SKE != null) {
                    HAS_PAYMENT_DEVICE_ATTACHED = true;
                    SKE.startPaymentProcedure(context);
                    SKE.setOnExporterPaymentCallBack(EPS_VOID);
                    DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                    DecimalFormat dFormatLinPago = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                    String REF = TicketActual.GetCabecera().getCaja() + dFormatCodTicket.format(TicketActual.GetCabecera().getNumticket()) + dFormatLinPago.format(PAGO_SELECTED.getLinea());
                    // The gateway receives the original transaction data of the entry just
                    // appended, so each void targets the payment chosen in this pass.
                    SKE.doVoid(context, THE_BASE_AMMOUNT, -1, REF, voidInfoPayment.get(voidInfoPayment.size() - 1).infopaymentOriginal, PAGO_SELECTED);
                    return;
                }
            }
        }
        // When no card payment remains, the ticket is saved and refunded. AbonarTicket returns the
        // refund ticket and a corrective ticket, and its listener saves the current ticket, the
        // refund and the corrective ticket strictly in that order. Each save starts only in the
        // completion callback of the previous one.
        cTicket.getzTicket().SaveTicket(TicketActual, false);
        cTicket.getzTicket().AbonarTicket(GetDataSourceFindById("tickets").GetCursor().getString("Caja"), Integer.valueOf(GetDataSourceFindById("tickets").GetCursor().getInt("Codigo")), new cTicket.OnAbonarTicketListener() {
            @Override
            public void onAmmendTicket(sdTicket TicketAbono, sdTicket TicketActual, sdTicket TicketRectificativo) {
                // If AbonarTicket returns no refund ticket, nothing is saved and the card stays
                // open.
                if (TicketAbono != null) {
                    cCocina.ConcileTicket(TicketActual);
                    cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
                    cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
                    DATA.TRAINING = cMain.TRAINING;
                    DATA.TICKET = TicketActual;
                    cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                            cCocina.ConcileTicket(TicketAbono);
                            // Payment info is reconciled with the list of voided references before
                            // the refund ticket is saved, so its saved payment lines reflect the
                            // gateway voids.
                            cTicket.getzTicket().ConcilePaymentInfo(TicketAbono, voidInfoPayment);
                            cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
                            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
                            DATA.TRAINING = cMain.TRAINING;
                            DATA.TICKET = TicketAbono;
                            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                    cCocina.ConcileTicket(TicketRectificativo);
                                    cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
                                    cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
                                    DATA.TRAINING = cMain.TRAINING;
                                    DATA.TICKET = TicketRectificativo;
                                    cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                        @Override
                                        public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                            // The save completion may run off the main thread, so
                                            // fiscalisation, dialogs and messages are posted to
                                            // the main looper.
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (cCommon.IsRegionBelgica()) {
                                                        try {
                                                            cPrintParser.FiscalizeTicket(TicketAbono, cPrintParser.FiscalKindEnum.NormalRefund, null);
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // Printing the refund is optional. A missing FORMATO
                                                    // setting shows an alert, and a non-numeric one
                                                    // throws NumberFormatException, which this catch
                                                    // does not cover.
                                                    if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("\u00bfDesea Imprimir el ticket de Abono?."), cCore.context)) {
                                                        String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                                        if (!pBasics.isNotNullAndEmpty(sFormato)) {
                                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("No tiene ning\u00fan formato de ticket configurado."), null, cCore.context);
                                                        } else {
                                                            int iFormato = Integer.parseInt(sFormato);
                                                            try {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TicketAbono, iFormato, true, false, false);
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    cCore.ShowMessage(pEnum.MensajeKind.Information, cCore.getMasterLanguageString("Abono y Ticket Rectificativo generados correctamente."), null, cCore.context);
                                                    // On the corrective ticket, payments whose method
                                                    // type is "T" are set to Estado 'D'. The ticket is
                                                    // then saved once more, and only after that save
                                                    // completes is the caller notified.
                                                    for (sdTicketPago TP : TicketRectificativo.GetPagosTicket()) {
                                                        if (pBasics.isEquals("T", cTicket.GetTipoMedioPagoByCodigo(TP.getMedioPago())))
                                                            TP.setEstado("D");
                                                    }
                                                    cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
                                                    cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
                                                    DATA.TRAINING = cMain.TRAINING;
                                                    DATA.TICKET = TicketRectificativo;
                                                    cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                        @Override
                                                        public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The caller receives button id 0 with the
                                                                    // corrective ticket's register and number, and the
                                                                    // card is dismissed on the main thread.
                                                                    cBusqueda.this.TicketButtonClick(0, TicketRectificativo.GetCabecera().getCaja(), TicketRectificativo.GetCabecera().getNumticket(), "");
                                                                    cBusqueda.this.TheCardUnbound.Dismiss();
                                                                }
                                                            });
                                                        }
                                                    });
                                                    cCommInstance.execute(DATA);
                                                }
                                            });
                                        }
                                    });
                                    cCommInstance.execute(DATA);
                                }
                            });
                            cCommInstance.execute(DATA);
                        }
                    });
                    cCommInstance.execute(DATA);
                }
            }
        }, true, null);
        if (HAS_PAYMENT_DEVICE_ATTACHED) {
        }
    }

    // cierra las preautorizaciones de la lista una a una; EPS_NOENTEREDTIPS vuelve a llamar aqui tras cada una
    protected void DoCloseAllProcess() {
        // Always works on the first row of the refreshed pre-authorisation list, relying on
        // processed payments leaving the list. When rows remain it returns at once, and
        // EPS_NOENTEREDTIPS calls back in after the gateway answers.
        GetDataSourceFindById("ticketsPostAuth").GetCursor().moveToFirst();
        if (!GetDataSourceFindById("ticketsPostAuth").GetCursor().getCursor().isAfterLast()) {
            TicketActual = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("Caja"), GetDataSourceFindById("ticketsPostAuth").GetCursor().getInt("Codigo"));
            sdTicketPago TPA = null;
            for (sdTicketPago pagtemp : TicketActual.GetPagosTicket()) {
                // The payment must be active and carry the row's PAYMENT_ID. Its transaction
                // fields are copied into a fresh TPA_ACTUAL so a denial can restore them.
                if (pBasics.isEquals("A", pagtemp.getEstado()) && pBasics.isEquals(pagtemp.getPAYMENT_ID(), GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("PAYMENT_ID"))) {
                    TPA = pagtemp;
                    break;
                }
            }
            TPA_ACTUAL = new sdTicketPago();
            CopyPago(TPA, TPA_ACTUAL);
            cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEFCloseAll.getDeviceModel().getDeviceCode(), DeviceTEFCloseAll.getPort());
            // With no gateway skeleton the method returns without a message and the batch stops on
            // this row.
            if (SKE != null) {
                HAS_PAYMENT_DEVICE_ATTACHED = true;
                SKE.startPaymentProcedure(context);
                SKE.setOnExporterPaymentCallBack(EPS_NOENTEREDTIPS);
                GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("PAYMENT_ID");
                // Captures the row's stored PAYMENT_AMOUNT with a zero tip and keeps it as
                // THE_BASE_AMMOUNT; the reference uses the same register, ticket and line padding
                // as REF elsewhere.
                double AMMOUNT = Double.valueOf(GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("PAYMENT_AMOUNT"));
                THE_BASE_AMMOUNT = AMMOUNT;
                DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                DecimalFormat dFormatLinPago = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                String REF = TicketActual.GetCabecera().getCaja() + dFormatCodTicket.format(TicketActual.GetCabecera().getNumticket()) + dFormatLinPago.format(TPA.getLinea());
                cTicket.PaymentStructCommon infopayment = cTicket.GetPaymentInfoFromPago(TPA);
                SKE.doPostAuth(context, AMMOUNT, 0.0, -1, REF, infopayment, TPA);
            }
            return;
        }
        // Reached when the list is empty, whether at the start or after the last callback. The
        // final message depends on whether any capture in the batch was denied.
        if (SUCCESSFUL_FINISHED) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Proceso finalizado correctamente."), pEnum.MensajeKind.Information);
        } else {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Algunos cobros no se aprobaron. Revise los tickets denegados."), pEnum.MensajeKind.Alert);
        }
    }

    /**
     * Shows the given ticket in a popup centred 30 pixels down on the card's root view. Each call
     * builds a new ticket view and popup, and the accept button destroys the view and dismisses
     * the popup.
     */
    protected void ShowPopup(String Caja, Integer Codigo) {
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vistaticketpreview, null);
        CTICKET1 = new cTicketVista(layout.getContext());
        CTICKET1.ReadOnly = true;
        CTICKET1.CreateVisualComponent((LinearLayout) layout.findViewById(R.id.container));
        CTICKET1.ShowTicket(Caja, Codigo);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // On full-size screens the popup width is a third of the screen width minus 50 and its
        // height is the screen height minus 200. For example, 1280x800 gives 410x600, while other
        // screens get a full-screen popup.
        int xWidth = display.getWidth() - 50;
        xWidth /= 3;
        if (pBasics.IsFullSize())
            Popup = new PopupWindow(layout, xWidth, display.getHeight() - 200);
        else
            Popup = new PopupWindow(layout, display.getWidth(), display.getHeight());
        // Elevation exists only from API 21; older devices get a background drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Popup.setElevation(10.0f);
        else
            Popup.setBackgroundDrawable(psCommon.getMasterDrawable("gridview_ticketpreview_under21"));
        Popup.setOutsideTouchable(false);
        Button BT = (Button) layout.findViewById(R.id.btsalir);
        BT.setText(cCommon.getLanguageString("Aceptar"));
        BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CTICKET1 != null)
                    CTICKET1.Destroy();
                CTICKET1 = null;
                Popup.dismiss();
            }
        });
        Popup.setFocusable(true);
        Popup.showAtLocation(TheCardUnbound.GetRootView(), Gravity.CENTER, 0, 30);
    }
    
}
