/*
 * Builds a report page that totals sales per payment method over a date range and shows them in a
 * grid with a summed Total column and in a pie chart. The constructor inflates the page, sets up
 * help and layers, and registers ODAEL_MODULE as the action handler. CreateDataConnection
 * registers a "ventas" aggregate query and an internal "main" data source backed by the TMP_VTU
 * table, which the grid and chart read. FillCustomTable copies the "ventas" rows into TMP_VTU,
 * negating amounts of methods whose type is "P". It runs from ViewInitialized and again after the
 * filter button re-queries "ventas" with the chosen range, and Command_Generic prints or exports
 * the grid for that range.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aListadoVentasMediosPago extends gsGenericData  {

    //region General Override    
    public aListadoVentasMediosPago(Object theParent, Context theContext, cSiodroidActivity form)    {

        // The parent data object passed up is null. The context is stored right after because
        // InstantiatePage needs it to obtain the LayoutInflater, so it must be assigned before
        // that call.
        super(null);

        context  = theContext;

        // Nos guardamos las claves primarias
        Claves.add("Codigo");

        // Creamos la página
        InstantiatePage((LinearLayout)theParent, R.string.Ventas_por_Medios_de_Pago);

        // Determinamos el tipo
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Inicializamos las propiedades del mensaje de ayuda
        form.setHelpCaption(R.string.Ayuda___Ventas_por_Medios_de_Pago);
        form.setHelpMessage(R.string.HELPVENTASMEDIOSPAGO);

        // Inicializamos las propiedades del mensaje de ayuda por secciones
        form.setSHelpCaption("Ayuda___Ventas_por_Medios_de_Pago");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago));

        // On screens of 8 inches or more both layers get a fixed width of 640, otherwise -1 is
        // passed. PageLayout is Manual in both branches, so only the layer widths depend on the
        // screen size.
        boolean IS8inch = pBasics.isPlus8Inch();

        if (IS8inch) {

            AddLayer(false,640,false);
            AddLayer(false,640,false);

            PageLayout = pEnum.pageLayout.Manual;

        } else {

            AddLayer(false,-1,false);
            AddLayer(false,-1,false);

            PageLayout = pEnum.pageLayout.Manual;
        }

        // Salvamos las referencias a lo formularios y menús
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        ((pInformesLauncher)ActivityForm).print_showticketprinter = true;

        // ODAEL_MODULE is a field initializer, and those run before this constructor body, so the
        // listener is already non-null when it is registered here.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Because inflate is given a non-null root, the layout is attached to root and root itself is
     * returned, so TMP ends up being the parent LinearLayout. The caption text and the card
     * caption both come from the same string id.
     */
    public void InstantiatePage(LinearLayout root, int idcaption)  {

        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TMP = (LinearLayout) layoutInflater.inflate(R.layout.assistpage, root);

        // Buscamos la mecánica de los pintores de página
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        // Establecemos el título de la página
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(idcaption));

    }

    @Override
    public void Close()  {

        // The base class is closed first, then every child view of TMP is removed and TMP is
        // nulled. The null check makes a repeated Close skip this part.
        super.Close();

        if (TMP != null) {

            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;

        }

    }

    /**
     * Presets the date range editor to the whole current month. For example, in April the range
     * runs from April 1 00:00:00 to April 30 23:59:59.
     */
    @Override
    public void ManuallyCreateComponents() {

        // Inicializamos el RangoFecha
        pDateRange DR = new pDateRange();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);

        Calendar CR1 = Calendar.getInstance();
        CR1.set(year,month,1,0,0,0);
        DR.FromDate = CR1.getTime();

        Calendar CR2 = Calendar.getInstance();
        // CR2 still holds today's date, so getActualMaximum returns the length of the current
        // month, for example 29 in a leap-year February.
        CR2.set(year,month, CR2.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
        DR.ToDate = CR2.getTime();

        // Relies on the Ed_RangoFechas editor added in CreateFields already existing in the "main"
        // view. Otherwise the lookup or the cast fails.
        gsAbstractEditDateRange VV = (gsAbstractEditDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();

        VV.setFromDate(DR.FromDate);
        VV.setToDate(DR.ToDate);

        // Month mode is set after the explicit dates, so the editor starts on the current month.
        VV.setDateRangeMode(pEnum.DateRangeModeEnum.Month);

    }

    @Override
    public void ManuallyDestroyComponents() {

    }

    @Override
    public void CreateFields()  {

        // MEDIO and IMP match the column aliases of the "ventas" query and the columns of TMP_VTU.
        // Unbound_Nombre_Medio is the third TMP_VTU column, which FillCustomTable fills with the
        // method's name.
        FieldAdd("main","MEDIO", "DM_CODIGO_20", false, false);
        FieldAdd("main","IMP", "DM_MONEY", false, false);

        // Campos full
        FieldAdd("main","Unbound_Nombre_Medio","DM_MEDIOSPAGO", false, true, true, "MEDIO");

        // The numeric arguments are the editor's position and size on the page. The filter button
        // below sits to the right of the range editor on the same row.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // Añadimos un grid con los medios de pago
        EditorAdd("main", pEnum.EditorKindEnum.Grid,"Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Medios"), GetDataSourceFindById("main"), true, "", 0);

        // Ed_Medio and Ed_Importe take the grid as their parent, so they become its two columns,
        // bound to the name field and to IMP.
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Medio",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Medio de Pago"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Medio"), "DM_NOMBRE_60", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Importe",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"),  GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY", 0);

        // The chart occupies the same rectangle as the grid and reads the same "main" data source.
        // It uses the method name as the pie category and IMP as the slice value.
        EditorAdd("main", pEnum.EditorKindEnum.Chart,"Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), GetDataSourceFindById("main"), true, "", 1);
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago));
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Medio");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("IMP");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Pie);
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

        // The Importe column shows a Sum over IMP in its footer, labelled with the localized
        // "Total: ".
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Hacemos el link entre los actions
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }

    @Override
    public void CreateDataConnection()  {

        pDateRange DR = new pDateRange();

        Date Ahora = new Date();

        // getYear returns the year minus 1900, which is what this constructor expects, so the
        // round trip keeps the year. The result is the first day of the current month at midnight.
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0); //Inicio del mes actual
        Calendar cal = Calendar.getInstance();

        cal.setTime(DR.FromDate); //sets calendar time/date
        // cal is set to the first of the month, so getActualMaximum gives that month's last day.
        // ToDate is that day at 23:59:59, the same range ManuallyCreateComponents puts in the
        // editor.
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59); //Fin del mes actual

        // The query is the same in both branches, and only the connection id changes: "main"
        // normally and "training" for a training user. It keeps collections of tickets in state
        // 'A', drops collections in state 'D' and methods of type 'V', and groups by method. This
        // yields one summed row per method, sorted ascending.
        if (!cCore._TrainingUsuario) {

            QueryAdd("ventas",
                    "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP "
                            + "where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' "
                            + "and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' "
                            + " and MEDP.Tipo <> 'V' "
                            + "group by COBT.MedioPago "
                            + "order by COBT.MedioPago asc", "main");

        } else {
            QueryAdd("ventas",
                    "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP "
                            + "where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' "
                            + "and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' "
                            + " and MEDP.Tipo <> 'V' "
                            + "group by COBT.MedioPago "
                            + "order by COBT.MedioPago asc", "training");
        }

        // El query principal es la tabla temporal interna
        QueryAdd("main","","internal");

        // Runs after the internal "main" query is registered, because CreateCustomTable looks up
        // that data source to build TMP_VTU.
        CreateCustomTable();

        // Activamos los conectores a datos
        GetDataSourceFindById("main").ActivateDataConnection(false);

    }

    /**
     * Prints or exports whatever the grid currently shows. The name column is 25 wide, IMP is a
     * plain column and also a summed total, and the header gets the editor's range. When AllDates
     * is set, null bounds are passed instead of the dates.
     */
    public void Command_Generic(pEnum.PrintAction command)  {

        gsAbstractEditGrid eAbsGrid   = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();

        // Definimos el intraListado
        aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();

        IL.mDataSource = GetDataSourceFindById("main");

        IL.mPrint2Lines = false;

        IL.AddPrintField("Unbound_Nombre_Medio", "Medio de Pago", 25, false, 1);
        IL.AddPrintField("IMP", "Total", -1, true, 1);

        IL.AddPrintSumarizeField("IMP", "Total", -1, true, 1);

        pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        if (DR.AllDates) {

            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago), aListadoFramework.getParsedDates(null,null), IL);

        } else {

            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago), aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate), IL);

        }

    }

    @Override
    public void CreateActions()  {

        // The action code must equal the one tested in ODAEL_MODULE, and CreateFields links this
        // action to the button's click.
        ActionAdd("main", 0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");

    }

    @Override
    public void CreateFilterBar() {
        // No se crea nada aquí
    }

    @Override
    public void CreateToolBar() {
        // No se crea nada aquí
    }

    @Override
    public void CreateFooterBar() {
        // No se crea nada aquí
    }

    //endregion General Override

    // Variables de clase
    private LinearLayout TMP;

    /**
     * Holds the "main" data source once CreateCustomTable has run. FillCustomTable dereferences
     * it, so it depends on CreateCustomTable having run first.
     */
    gsGenericDataSource TTable;

    //region Eventos

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            // Only Custom actions coming from the filter button do any work. Every action, handled
            // or not, returns true.
            switch (action.getAction()) {

                case Custom: {

                    if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro")) {

                        // Obtenemos las fechas actuales
                        pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        // With AllDates the date conditions are left out of the query. Otherwise
                        // the editor's bounds replace the default month range set in
                        // CreateDataConnection.
                        if (DR.AllDates) {

                            gsGenericDataSource dataSource = GetDataSourceFindById("ventas");
                            dataSource.setQuery("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP " +
                                    "where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' " +
                                    " and MEDP.Tipo <> 'V' "
                                    + "group by COBT.MedioPago "
                                    + "order by COBT.MedioPago asc");
                            // RefreshCursor re-runs the new query so that FillCustomTable reads
                            // the filtered rows.
                            dataSource.RefreshCursor();

                        } else {
                            gsGenericDataSource dataSource = GetDataSourceFindById("ventas");
                            dataSource.setQuery("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP " +
                                    "where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' " +
                                    "and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' "
                                    + " and MEDP.Tipo <> 'V' "
                                    + "group by COBT.MedioPago "
                                    + "order by COBT.MedioPago asc");
                            dataSource.RefreshCursor();
                        }
                        // Rebuilds TMP_VTU from the refreshed "ventas" cursor so the grid and
                        // chart show the new totals.
                        FillCustomTable();

                    }

                    break;
                    }

                default:
                    break;

                }

            return true;

            }
        };

    /**
     * Fills TMP_VTU once the view exists, using the current-month query registered in
     * CreateDataConnection.
     */
    @Override
    public void ViewInitialized()  {

        // Realizamos un Fill de la tabla
        FillCustomTable();

    }

    //endregion

    //region Implementación de la tabla custom
    ArrayList<MediosCache> mMediosCache = null;

    /**
     * Drops TMP_VTU and recreates it with the three columns used by the fields. It then points the
     * "main" data source at the table, which holds no rows until FillCustomTable runs. Any
     * exception is shown as an error message and not rethrown.
     */
    protected void CreateCustomTable() {

        try {

            /*
            Creamos la tabla temporal
             */

            // Contextualizamos
            TTable = GetDataSourceFindById("main");

            // Si existe la borramos
            String QUERY = "DROP TABLE [TMP_VTU]";

            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();

            // Creamos el nuevo query
            QUERY = "CREATE TABLE [TMP_VTU] (\n";
            QUERY += "  [MEDIO] nvarchar(20)\n";
            QUERY += ", [IMP] numeric (18,2)\n";
            QUERY += ", [Unbound_Nombre_Medio] nvarchar(100)\n";

            QUERY += ");";

            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();

            // Construimos
            TTable.setQuery("SELECT * FROM TMP_VTU");

        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
        }

    }

    /**
     * Memoizes cTicket.getTipoMedio per method in a list that is created on first use. Each
     * distinct method is looked up once, and repeat calls return the cached type after a linear
     * scan.
     */
    protected String GetTipoMedio(String medio) {

        if (mMediosCache == null) {

            mMediosCache = new ArrayList<>();

        }

        for (MediosCache MC : mMediosCache) {

            if (pBasics.isEquals(MC.medio,medio)) {
                return MC.tipo;
            }

        }

        // Obtenemos el tipo
        MediosCache MC = new MediosCache();
        MC.medio = medio;
        MC.tipo = cTicket.getTipoMedio(medio);

        mMediosCache.add(MC);

        return MC.tipo;

    }

    /**
     * Rebuilds TMP_VTU as a control break on MEDIO and writes one row per run of equal methods.
     * For example, the rows (EF,100) and (TJ,50) give two inserts, and if TJ has type "P" its row
     * holds -50. An empty cursor leaves EDITROW null, so the table stays empty.
     */
    protected void FillCustomTable() {

        try {

            /*
            Vaciamos los datos
             */
            TTable.ClearData("TMP_VTU");

            /*
            Recorremos el cursor de las ventas
             */
            String LAST_MEDIO = null;

            ContentValues EDITROW = null;

            // Rewinds to the first row, because the cursor may already have been read by an
            // earlier fill.
            GetDataSourceFindById("ventas").GetCursor().moveToFirst();

            while (GetDataSourceFindById("ventas").GetCursor().getCursor().isAfterLast() == false) {

                // Si hemos cambiado, insertamos una nueva linea
                if (!pBasics.isEquals(LAST_MEDIO, GetDataSourceFindById("ventas").GetCursor().getString("MEDIO"))) {

                    // Cerramos lo antiguo si existe
                    if (EDITROW != null) {
                        // The previous method's row is written only when the method changes, so
                        // its total includes every consecutive row for that method.
                        TTable.Insert("TMP_VTU", EDITROW);
                    }

                    LAST_MEDIO = GetDataSourceFindById("ventas").GetCursor().getString("MEDIO");

                    // La fila del medio de pago
                    EDITROW = new ContentValues();

                    EDITROW.put("MEDIO", GetDataSourceFindById("ventas").GetCursor().getString("MEDIO"));
                    EDITROW.put("Unbound_Nombre_Medio", cTicket.getNombreMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIO")));
                    // The total starts at 0 so that the sign rule below also applies to the first
                    // row of each method.
                    EDITROW.put("IMP", 0D);

                }

                // Sumamos los importes; los medios de tipo "P" restan
                if (pBasics.isEquals(GetTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIO")),"P")) {
                    // Amounts of methods whose cached type is "P" are subtracted, so such a
                    // method's total comes out negative.
                    EDITROW.put("IMP", EDITROW.getAsDouble("IMP")- GetDataSourceFindById("ventas").GetCursor().getDouble("IMP"));

                } else {
                    EDITROW.put("IMP", EDITROW.getAsDouble("IMP") + GetDataSourceFindById("ventas").GetCursor().getDouble("IMP"));

                }

                GetDataSourceFindById("ventas").GetCursor().moveToNext();

                }

            // Cerramos lo antiguo si existe
            if (EDITROW != null) {
                // The loop writes a row only when the method changes, so the last method's row is
                // inserted here.
                TTable.Insert("TMP_VTU", EDITROW);
            }

            // Construimos
            TTable.setQuery("SELECT * FROM TMP_VTU");
            // Re-queries TMP_VTU so that the grid and chart bound to "main" pick up the rows just
            // inserted.
            TTable.RefreshCursor();

        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
        }

    }

    //endregion

    //region Internal classes

    class MediosCache {

        /**
         * Payment method code used as the cache key in GetTipoMedio.
         */
        public String medio;
        /**
         * Type returned by cTicket.getTipoMedio for that method.
         */
        public String tipo;

    }

    //endregion

}
