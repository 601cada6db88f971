/*
 * Shows a grid of active document headers from td_CabecerasDocumento (Estado 'A') so the user can
 * pick one. The list is filtered by the public CLASE and ANALITICA fields, which CreateFields and
 * CreateDataConnection read, so set them before those methods run. The first query covers the
 * current month. The filter button rebuilds the query from the date-range editor and refreshes the
 * cursor. Pressing BTOK with a row under the cursor hands that row's Codigo to the
 * OnSeleccionPedido listener; with no row it shows an alert instead.
 */
package com.zenvatix.siodroid.documents;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.util.Calendar;
import java.util.Date;

public class aSeleccionPedido extends gsGenericData {

    // region Events
    public interface OnSeleccionPedido {
        /**
         * In the shown code this is called only from the BTOK path, with action true and codigo
         * taken from the Codigo column of the current cursor row.
         */
        void pedidoSelected(boolean action ,Integer codigo);
    }
    // endregion Events

    // region Listeners / Objects

    gsEditor jADFamilias;
    /**
     * Analytic code that is embedded, escaped, in every query as the Analitica filter.
     */
    public String ANALITICA;
    /**
     * Document class used in every query; it also chooses the name column: "PC" or "AC" shows a
     * supplier name, "AV" a customer name, and any other value shows no name column.
     */
    public String CLASE;
    public OnSeleccionPedido onSeleccionPedido;

    /**
     * Handles custom toolbar actions. It returns true for any Custom action, even one that is not
     * Bt_ButtonFiltro, and false for every other action kind.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction actionInstance) {
            Boolean resultado = false;

            switch (actionInstance.getAction()) {
                case Custom:
                    if (pBasics.isEquals(actionInstance.getCodigo(), "Bt_ButtonFiltro")) {
                        // Reads the range currently held by the date-range editor on the main
                        // view.
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates set, the date bounds are dropped, listing every active
                        // document for this class and analytic.
                        if (DR.AllDates) {
                            gsGenericDataSource GDS = GetDataSourceFindById("main");
                            GDS.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + escapeSql(CLASE) + "' and Estado = 'A' and Analitica = '" + escapeSql(ANALITICA) + "' order by FechaCreacion desc");
                            // Re-runs the new query so the grid shows the filtered rows.
                            GDS.RefreshCursor();
                        } else {
                            gsGenericDataSource GDS = GetDataSourceFindById("main");
                            // Both bounds are inclusive and are turned into literals by
                            // pBasics.getFieldFromDate; results are newest first.
                            GDS.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + escapeSql(CLASE) + "' and Estado = 'A'  and Analitica = '" + escapeSql(ANALITICA) + "' and FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCreacion desc");
                            GDS.RefreshCursor();
                        }
                    }
                    resultado = true;
                    break;
            }
            return resultado;
        }
        
    };
    // endregion Listeners / Objects

    // region Unbound Listeners
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor editor) {
            Boolean theResult = false;

            if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                // A cursor position of -1 means no row is current, for example when the query
                // returned nothing, so no Codigo can be read.
                if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                    // The Codigo is read from the cursor row before the listener is called, so it
                    // is the row the user has highlighted.
                    ValueButtonClick(true,GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
                    theResult = true;
                } else {
                    // Nothing selected: an alert with the localized message is shown and the
                    // handler returns false.
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_tiene_ningun_documento_seleccionado_));
                    TheMensaje.setExtendedInfo("");
                    TheMensaje.Run();

                    theResult = false;
                }

            } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                // Cancel returns true without notifying the listener, so a listener only ever
                // hears about confirmed selections.
                theResult = true;
            } else
                theResult = false;

            return theResult;
        }
    };

    /**
     * The null check lets the window run without a registered listener; the selection is then
     * simply dropped.
     */
    protected void ValueButtonClick(boolean action,Integer codigo){
        if (onSeleccionPedido != null)
            onSeleccionPedido.pedidoSelected(action,codigo);
    }

    /**
     * Always returns an empty string; the selection is delivered only through the listener.
     */
    public String GetCurrentValue() {
        return "";
    }
    // endregion Unbound Listeners

    // region Constructor
    public aSeleccionPedido(Object windowParent, Context theContext) {
        super(null);

        DataTable = "tm_Familias";
        Claves.add("Codigo");

        context = theContext;

        setWindowParent(windowParent);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        // The card is a third of the screen in each dimension, e.g. 1920 by 1080 gives 640 by 360.
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);

        // Routes BTOK and BTCANCEL presses to TheCard_OnButtonClick.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        PageLayout = pEnum.pageLayout.Single_Not_Scroll;
        fullScreen = true;

        // Routes custom actions such as Bt_ButtonFiltro to ODAEL_MODULE.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    // endregion Constructor

    // region Private Methods
    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        // A null value yields the unquoted word null, so inside the surrounding quotes the query
        // compares against the text 'null'.
        if (value == null)
            return "null";
        // Doubling quotes keeps the value inside the literal, e.g. O'Neil becomes O''Neil.
        return value.replace("'", "''");
    }

    @Override
    public void CreateFields() {


        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true);
        FieldAdd("main", "FechaCreacion", "DM_DATETIME", false, false);
        // The same unbound field name is used for suppliers and customers; only the domain
        // differs, and both resolve from the Analitica column.
        if(pBasics.isEquals("PC",CLASE) || pBasics.isEquals("AC",CLASE))
            FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBREPROVEEDORES", false, false, true, "Analitica");
        if(pBasics.isEquals("AV",CLASE))
            FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false, true, "Analitica");

        FieldAdd("main", "Importe", "DM_MONEY", false, false);

        // Date-range editor and filter button sit on one row above the grid, which starts lower at
        // y 140.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 70, 300, 66, "", null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 330, 70, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 20, 140, -1, -1, cCommon.getLanguageString("Lista de Documentos"), GetDataSourceFindById("main"), true, "", 0);



        // Grid columns are editors whose parent is Gr_Documentos, each bound to a field created
        // above.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 150, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCreacion"), "DM_DATETIME", 0);

        // Adds the name column only when CLASE matched one of the branches that created
        // Unbound_NombreAnalitica, so the field lookup finds it.
        if(pBasics.isEquals("PC",CLASE) || pBasics.isEquals("AC",CLASE))
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 275, cCommon.getLanguageString("Proveedor"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
        if(pBasics.isEquals("AV",CLASE))
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 275, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Importe"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);

        // Looks up the action that CreateActions registers under the same name, so that action
        // must already exist when this runs.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));
    }
    @Override
    public void CreateActions() {
        CreateDefaultActions("main", "main");

        // Registers the filter button as a Custom action, which reaches ODAEL_MODULE when
        // executed.
        ActionAdd("main", 3, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");
    }
    @Override
    public void CreateFilterBar() {
    }
    @Override
    public void CreateFooterBar() {
    }
    @Override
    public void CreateToolBar() {
    }
    @Override
    public void CreateDataConnection() {
        pDateRange DR = new pDateRange();
        Date Ahora = new Date();

        // The deprecated Date constructor takes the year offset that getYear returns, so this is
        // the first day of the current month at 00:00:00.
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DR.FromDate);
        // getActualMaximum gives the month's real length, so a 30-day month ends on day 30 at
        // 23:59:59 and February follows leap years.
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

        // Both branches use the same SQL; only the last argument differs, "training" for a
        // training user and "main" otherwise.
        if (!cCore._TrainingUsuario)
            QueryAdd("main", "SELECT * FROM td_CabecerasDocumento where Clase = '" + escapeSql(CLASE) + "' and Estado = 'A'  and Analitica = '" + escapeSql(ANALITICA) + "' and FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCreacion desc", "main");
        else
            QueryAdd("main", "SELECT * FROM td_CabecerasDocumento where Clase = '" + escapeSql(CLASE) + "' and Estado = 'A'  and Analitica = '" + escapeSql(ANALITICA) + "' and FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCreacion desc", "training");
    }
    @Override
    public void DataInitialized() {
    }
    @Override
    public void ViewInitialized() {
    }
    // endregion

    // region Public Methods
    public void setOnSeleccionPedido(OnSeleccionPedido onSeleccionPedido) {
        // Replaces any earlier listener; passing null silences selection notifications.
        this.onSeleccionPedido = onSeleccionPedido;
    }
    // endregion


}
