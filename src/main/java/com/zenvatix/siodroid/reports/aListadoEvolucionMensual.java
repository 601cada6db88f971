/*
 * Builds a report page that compares the daily sales of two chosen months, shown either as a
 * two-line chart ("main" view) or as a grid ("grid" view). Page setup lays out date-range editors,
 * a filter button and a view-switch button in both views, then creates the temporary table
 * TMP_COMPMES. Each time a view is shown, or the filter is pressed, the table is refilled with 31
 * day rows by summing ticket amounts per day for each month. The chosen ranges and their modes are
 * kept in DRPERSIST1/DRPERSIST2 and DRM1/DRM2, so switching views restores the same selection.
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
import com.zenvatix.siobase.components.gsEditChartV2;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditChart;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.Calendar;
import java.util.Date;

public class aListadoEvolucionMensual extends gsGenericData {

    /**
     * Sets up the page, its help texts and the action listener. The key column is registered as
     * "Codigo". ODAEL_MODULE is an instance field initializer, so it has already run by the time
     * the constructor body reaches setOnDataActionAlternative and is not null there.
     */
    public aListadoEvolucionMensual(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        context = theContext;
        Claves.add("Codigo");

        InstantiatePage((LinearLayout) theParent, R.string.Comparativa_Mensual_Ventas);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___Comparativa_Mensual_Ventas);
        form.setHelpMessage(R.string.HELPCOMPARATIVAMENSUALVENTAS);
        form.setSHelpCaption("Ayuda___Comparativa_Mensual_Ventas");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual));
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        // Routes every action of this page to ODAEL_MODULE, which handles the filter button.
        super.setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Because inflate is called with a non-null root, it returns that root, so this holds the
     * parent layout passed to the constructor, not the inflated page alone.
     */
    private LinearLayout TMP;
    /**
     * The selected range for the first month. It stays null until ManuallyCreateComponents first
     * runs, and that null is what marks the first run.
     */
    pDateRange DRPERSIST1 = null;
    /**
     * The selected range for the second month, set in the same places as DRPERSIST1.
     */
    pDateRange DRPERSIST2 = null;
    /**
     * The comp_any data source that backs TMP_COMPMES. It is set in CreateCustomTable and must be
     * set before FillCustomTable runs.
     */
    gsGenericDataSource TTable;
    /**
     * The range mode of each editor (month, etc.), saved with the dates so it can be restored on a
     * view switch.
     */
    pEnum.DateRangeModeEnum DRM1;
    pEnum.DateRangeModeEnum DRM2;
    public void InstantiatePage(LinearLayout root, int idcaption) {
        // Attaches the shared assistpage layout to root. Its body becomes viewRoot, where the
        // framework places the editors, and its caption gets the translated title in bold.
        TMP = (LinearLayout) ((LayoutInflater) super.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        super.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        // Clears every child of the parent layout that InstantiatePage captured and drops the
        // reference, so a second Close does nothing.
        super.Close();
        if (TMP != null)
        {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    } 

    @Override
    public void CreateFields() {

        // These five fields match the five columns of TMP_COMPMES. Importe is the first month,
        // Importe2 is the second month, Diferencia is Importe2 − Importe, and Porcentaje is that
        // difference as a fraction of Importe.
        super.FieldAdd("comp_any", "Dia", "DM_NOMBRE_60", false, false);
        super.FieldAdd("comp_any", "Importe", "DM_MONEY", false, false);
        super.FieldAdd("comp_any", "Importe2", "DM_MONEY", false, false);
        super.FieldAdd("comp_any", "Diferencia", "DM_MONEY", false, false);
        super.FieldAdd("comp_any", "Porcentaje", "DM_PERCENT_2DEC", false, false);

        // Full-size screens and compact screens place the same editors. The compact branch adds
        // them in a different order, one pixel lower, and with a narrower view button.
        if (pBasics.IsFullSize()) {

            super.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            super.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);

            super.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);
            // Sets the bW flag on the filter button. The same call is made in every layout branch.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

            super.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 100, 66, cCommon.getLanguageString("Vista Rejilla"), this.GetDataSourceFindById("comp_any"), false, "", 0);
        }
        else
        {
            super.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            super.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);

            super.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 72, 260, 66, "", null, "DM_NOMBRE_20", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

            super.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 72, 70, 66, cCommon.getLanguageString("Vista Rejilla"), this.GetDataSourceFindById("comp_any"), false, "", 0);
        }
        // The chart fills the rest of the view (width and height −1). It draws Importe (first
        // month) and Importe2 (second month) against the day number. The series titles set here
        // are placeholders that FillCustomTable replaces with month/year text.
        super.EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Evolucion_Mensual_Ventas), this.GetDataSourceFindById("comp_any"), true, "", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle("TITULO");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Dia");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title("TITULO");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategory2Field("Mes");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValue2Field("Importe2");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.LineTwoAxis);

        // Links each button to the action of the same view defined in CreateActions. The grid view
        // uses "Vista Gráfica" as the label of the same ButtonGrid action so it can switch back.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

        if (pBasics.IsFullSize()) {
            super.EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            super.EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);

            super.EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);
            this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

            super.EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 100, 66, cCommon.getLanguageString("Vista Gráfica"), this.GetDataSourceFindById("comp_any"), false, "", 0);
            this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        }
        else
        {
            super.EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            super.EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);

            super.EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 72, 260, 66, "", null, "DM_NOMBRE_20", 0);
            this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

            super.EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 72, 70, 66, cCommon.getLanguageString("Vista Gráfica"), this.GetDataSourceFindById("comp_any"), false, "", 0);
            this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        }

        this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGrid"));

        // The grid shows the rows of comp_any. The editors below are its columns, each bound to
        // one field.
        super.EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 135, -1, -1, cCommon.getLanguageString("Comparativa Anual"), this.GetDataSourceFindById("comp_any"), true, "", 0);

        super.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Dia"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Dia"), "DM_CODIGO_20", true, 0);
        super.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 1"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe"), "DM_MONEY", true, 0);
        super.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe2", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 2"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe2"), "DM_MONEY", true, 0);
        super.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Diferencia"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Diferencia"), "DM_MONEY", true, 0);
        super.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 100, 0, cCommon.getLanguageString("Porcentaje"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", true, 0);
        // Must come after the fields exist, because it fetches the comp_any data source registered
        // by CreateDataConnection.
        CreateCustomTable();
    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void ViewInitialized() {
        // On the main view the chart is unfrozen before the table is refilled, so the chart shows
        // the new rows. Every time a view is shown, the table is rebuilt with 62 queries.
        if (pBasics.isEquals(this.ActualView.getId(), "main")) {
            gsAbstractEditChart aEC = (gsAbstractEditChart) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference();
            ((gsEditChartV2) aEC.getComponent()).Unfreeze();
        }
        FillCustomTable();
    }

    @Override
    public void ManuallyCreateComponents() {
        // First run: the current month goes into the first range and the previous month into the
        // second, both in Month mode. Later runs: the saved ranges and modes are copied into the
        // editors of whichever view is active.
        if (DRPERSIST1 == null)
        {
            // Defaults: current month against the previous month
            DRPERSIST1 = new pDateRange();
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            Calendar CR1 = Calendar.getInstance();
            // Calendar months are zero-based. The start is day 1 at 00:00:00.
            CR1.set (year, month, 1, 0, 0, 0);
            DRPERSIST1.FromDate = CR1.getTime();
            Calendar CR2 = Calendar.getInstance();
            // getActualMaximum reads the length of the month CR1 was set to. For February 2024
            // that gives 29, so the range ends on the 29th at 23:59:59.
            CR2.set (year, month, CR1.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
            DRPERSIST1.ToDate=CR2.getTime();
            gsAbstractEditDateRange VV = (gsAbstractEditDateRange) this.GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
            VV.setFromDate(DRPERSIST1.FromDate);
            VV.setToDate(DRPERSIST1.ToDate);
            VV.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
            DRM1 = pEnum.DateRangeModeEnum.Month;
            DRPERSIST2 = new pDateRange();
            year = Calendar.getInstance().get(Calendar.YEAR);
            month = Calendar.getInstance().get(Calendar.MONTH);
            // Steps back one month. In January, month 0 becomes −1, which wraps to December (11)
            // of the previous year. For example, January 2025 compares against December 2024.
            month--;
            if (month==-1) {
                year=year-1;
                month=11;
            }
            Calendar CR3 = Calendar.getInstance();
            CR3.set (year, month, 1, 0, 0, 0);
            DRPERSIST2.FromDate = CR3.getTime();
            Calendar CR4 = Calendar.getInstance();
            CR4.set (year, month, CR3.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
            DRPERSIST2.ToDate=CR4.getTime();
            VV = (gsAbstractEditDateRange) this.GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
            VV.setFromDate(DRPERSIST2.FromDate);
            VV.setToDate(DRPERSIST2.ToDate);
            VV.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
            DRM2 = pEnum.DateRangeModeEnum.Month;
        }
        else
        {
            if (pBasics.isEquals(this.ActualView.getId(), "main")) {
                gsAbstractEditDateRange VV = (gsAbstractEditDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
                VV.setFromDate(DRPERSIST1.FromDate);
                VV.setToDate(DRPERSIST1.ToDate);
                VV.setDateRangeMode(DRM1);
                gsAbstractEditDateRange VV2 = (gsAbstractEditDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
                VV2.setFromDate(DRPERSIST2.FromDate);
                VV2.setToDate(DRPERSIST2.ToDate);
                VV2.setDateRangeMode(DRM2);
            }
            else
            {
                gsAbstractEditDateRange VV = (gsAbstractEditDateRange) this.GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
                VV.setFromDate(DRPERSIST1.FromDate);
                VV.setToDate(DRPERSIST1.ToDate);
                VV.setDateRangeMode(DRM1);
                gsAbstractEditDateRange VV2 = (gsAbstractEditDateRange) this.GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
                VV2.setFromDate(DRPERSIST2.FromDate);
                VV2.setToDate(DRPERSIST2.ToDate);
                VV2.setDateRangeMode(DRM2);
            }
        }
    }

    @Override
    public void ManuallyDestroyComponents() {

    }

    @Override
    public void CreateActions() {
        // The filter action is a Custom action with target "main" in both views. ButtonGrid is a
        // ChangeView action that goes to the other view: main to grid, and grid to main.
        super.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
        super.ActionAdd("grid", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
        super.ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        super.ActionAdd("grid", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "main");
    }

    /**
     * Prints or exports the grid, and only does so when the grid view is active. Each range is
     * widened to the whole month that contains its FromDate, and the ToDate is ignored. For
     * example, a FromDate in March 2024 gives 1 Mar 00:00:00 to 31 Mar 23:59:59.
     */
    public void Command_Generic(pEnum.PrintAction command) {
        if (pBasics.isEquals(this.ActualView.getId(), "grid")) {
            gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas").getComponentReference();
            gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();

            pDateRange valor1 = (pDateRange) this.GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
            pDateRange valor2 = (pDateRange) this.GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
            // Date.getYear returns years since 1900, and getMonth is zero-based. Calendar.set
            // needs the full year, so 1900 is added back: 124 becomes 2024.
            int YEAR1 = valor1.FromDate.getYear();
            int MONTH1 = valor1.FromDate.getMonth();

            int YEAR2 = valor2.FromDate.getYear();
            int MONTH2 = valor2.FromDate.getMonth();

            Calendar C40 = Calendar.getInstance();
            C40.set(YEAR1 + 1900, MONTH1, 1, 0, 0, 0);
            int MAX1 = C40.getActualMaximum(Calendar.DAY_OF_MONTH);
            java.util.Date dFrom1 = C40.getTime();
            Calendar C41 = Calendar.getInstance();
            C41.set(YEAR1 + 1900, MONTH1, MAX1, 23, 59, 59);
            Date hFrom1 = C41.getTime();
            Calendar C42 = Calendar.getInstance();
            C42.set(YEAR2 + 1900, MONTH2, 1, 0, 0, 0);
            int MAX2 = C42.getActualMaximum(Calendar.DAY_OF_MONTH);
            java.util.Date dFrom2 = C42.getTime();
            Calendar C43 = Calendar.getInstance();
            C43.set(YEAR2 + 1900, MONTH2, MAX2, 23, 59, 59);
            Date hFrom2 = C43.getTime();

            // Passes the grid component, the page title and the formatted pair of month bounds to
            // the shared print helper.
            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Comparativa_Mensual_Ventas), aListadoFramework.getParsedDates(dFrom1, hFrom1, dFrom2, hFrom2));
        }
    }

    @Override
    public void CreateDataConnection() {

        // comp_any is registered with an empty query on the "internal" connection.
        // CreateCustomTable later points it at TMP_COMPMES.
        super.QueryAdd("comp_any", "", "internal");
        this.GetDataSourceFindById("comp_any").ActivateDataConnection(false);
    }

    protected void CreateCustomTable() {
        try {
            String QUERY;
            TTable = this.GetDataSourceFindById("comp_any");
            // Drops any earlier copy of the table first, so each setup starts with an empty table
            // whose columns match the fields declared in CreateFields.
            QUERY = "DROP TABLE [TMP_COMPMES]";
            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();
            QUERY = "CREATE TABLE [TMP_COMPMES] (\n  [Dia] nvarchar(50)\n, [Importe] numeric(18,2)\n, [Importe2] numeric(18,2)\n, [Diferencia] numeric(18,2)\n, [Porcentaje] numeric(18,2)\n";
            QUERY = QUERY + ");";
            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();
            // From here on, the data source reads the temporary table. FillCustomTable sets the
            // same query again after inserting rows.
            TTable.setQuery("SELECT * FROM TMP_COMPMES");
        } catch (Exception E) {
            // Any failure in the drop/create sequence is shown to the user as an error message and
            // is not rethrown.
            cCommon.ShowAbstractMessage(super.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    protected void FillCustomTable() {
        try {
            // Empties the table before the 31 new rows are inserted, so refills do not pile up.
            TTable.ClearData("TMP_COMPMES");
            String CONNID;

            // Users in training mode get their sales from the "training" connection instead of
            // "main".
            if (!cCore._TrainingUsuario)
                CONNID = "main";
            else
                CONNID = "training";

            // The ranges are read from the editors of the active view. Only the year and month of
            // each FromDate are used.
            pDateRange valor1 = (pDateRange) this.GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
            pDateRange valor2 = (pDateRange) this.GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
            int YEAR1 = valor1.FromDate.getYear();
            int MONTH1 = valor1.FromDate.getMonth();
            int YEAR2 = valor2.FromDate.getYear();
            int MONTH2 = valor2.FromDate.getMonth();

            // Titles the series as month/year using human numbering. For example, a zero-based
            // month of 2 in year offset 124 shows as "3/2024".
            this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(String.valueOf(MONTH1 + 1) + "/" + String.valueOf(YEAR1 + 1900));
            this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title(String.valueOf(MONTH2 + 1) + "/" + String.valueOf(YEAR2 + 1900));

            Calendar CM1 = Calendar.getInstance();
            CM1.set(YEAR1 + 1900, MONTH1, 1, 0, 0, 0);
            // The day counts of the two months, for example 30 and 31. These decide which day rows
            // count as 0 for a month.
            int MAX1 = CM1.getActualMaximum(Calendar.DAY_OF_MONTH);
            Calendar CM2 = Calendar.getInstance();
            CM2.set(YEAR2 + 1900, MONTH2, 1, 0, 0, 0);
            int MAX2 = CM2.getActualMaximum(Calendar.DAY_OF_MONTH);

            // One row per day, with the daily sales of both selected months. Days past the end of
            // a month count as 0 for that month.
            for (int i = 1; i <= 31; i++) {
                // The deprecated Date constructor takes a 1900-based year and a zero-based month,
                // matching getYear and getMonth. For a day past the end of a month, such as 31
                // April, it rolls over into the next month. The i > MAX1 check then stores 0
                // instead of that sum.
                pDateRange DR = new pDateRange();
                DR.FromDate = new Date(YEAR1, MONTH1, i, 0, 0, 0);
                Calendar C50 = Calendar.getInstance();
                C50.setTime(DR.FromDate);
                DR.ToDate = new Date(YEAR1, MONTH1, i, 23, 59, 59);
                ContentValues newrow = new ContentValues();
                newrow.put("Dia", String.valueOf(i));
                gsGenericDataSource gdts;
                // A separate data source is opened for each day's query. It is closed and
                // destroyed right after the sum is read.
                gdts = new gsGenericDataSource(null);
                gdts.setConnectionId(CONNID);
                // Sums Importe over the tickets in state 'A' whose FechaCobro falls on that day,
                // from 00:00:00 to 23:59:59 inclusive. The bounds are formatted by
                // pBasics.getFieldFromDate.
                gdts.setQuery("SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'");
                gdts.ActivateDataConnection(false);

                if (gdts.GetCursor().getCount() > 0) {
                    gdts.GetCursor().moveToFirst();

                    // A SUM over no tickets returns NULL, so a day with no sales stores 0, as does
                    // a day past the end of the month.
                    if (i > MAX1 || gdts.GetCursor().isNull("IMPORTE"))
                        newrow.put("Importe", 0.0F);
                    else
                        newrow.put("Importe", gdts.GetCursor().getFloat("IMPORTE"));
                }
                gdts.CloseDataConnection();
                gdts.Destroy();

                pDateRange DR1 = new pDateRange();
                // The same per-day lookup for the second month, stored as Importe2.
                DR1.FromDate = new Date(YEAR2, MONTH2, i, 0, 0, 0);
                Calendar C51 = Calendar.getInstance();
                C51.setTime(DR1.FromDate);
                DR1.ToDate = new Date(YEAR2, MONTH2, i, 23, 59, 59);
                gdts = new gsGenericDataSource(null);
                gdts.setConnectionId(CONNID);
                gdts.setQuery("SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR1.ToDate) + "'");

                gdts.ActivateDataConnection(false);

                if (gdts.GetCursor().getCount() > 0) {
                    gdts.GetCursor().moveToFirst();

                    if (i > MAX2 || gdts.GetCursor().isNull("IMPORTE"))
                        newrow.put("Importe2", 0.0F);
                    else
                        newrow.put("Importe2", gdts.GetCursor().getFloat("IMPORTE"));
                }
                gdts.CloseDataConnection();
                gdts.Destroy();

                // Diferencia is the second month minus the first. For example, Importe 200 and
                // Importe2 250 give 50.
                newrow.put("Diferencia", newrow.getAsFloat("Importe2") - newrow.getAsFloat("Importe"));
                // Equal amounts give 0%. When the first month is 0 and the second is not, the
                // ratio cannot be computed, so the fixed value 1000 is stored instead.
                if (newrow.getAsFloat("Diferencia") == 0) {
                    newrow.put("Porcentaje", 0.0F);
                } else {
                    if (newrow.getAsFloat("Importe") != 0) {
                        // Porcentaje is stored as a fraction, not multiplied by 100. For example,
                        // 50 / 200 = 0.25. It is then cut to two decimals.
                        float P = ((newrow.getAsFloat("Diferencia")) / newrow.getAsFloat("Importe"));
                        newrow.put("Porcentaje", (roundToDecimals(P, 2)));
                    } else {
                        newrow.put("Porcentaje", 1000.0F);
                    }
                }
                TTable.Insert("TMP_COMPMES", newrow);
            }
            // Points the data source back at the filled table and reloads its cursor, so the grid
            // and chart show the new rows.
            TTable.setQuery("SELECT * FROM TMP_COMPMES");
            TTable.RefreshCursor();
        }
        catch (
        Exception E
        )

        {
            // Any failure during the fill is shown as an error message. Rows inserted before the
            // failure stay in the table.
            cCommon.ShowAbstractMessage(super.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    /**
     * Cuts to c decimals by scaling, casting to int and scaling back, which discards the extra
     * digits toward zero. For example, 0.1267 with c = 2 gives 12 / 100 = 0.12, and −0.1267 gives
     * −0.12.
     */
    public double roundToDecimals(double d, int c) {
        int temp = (int) ((d * Math.pow(10, c)));
        return (((double) temp) / Math.pow(10, c));
    }

    /**
     * The float version of the same truncation. It is the one FillCustomTable calls, because P is
     * a float.
     */
    public float roundToDecimals(float d, int c) {
        int temp = (int) (d * Math.pow(10, c));
        return (float) (((double) temp) / Math.pow(10, c));
    }

    /**
     * Handles the actions of both views. For the filter button it saves the two ranges and their
     * modes from the active view, then refills the table. That saved state is what
     * ManuallyCreateComponents restores after a view switch.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            // Returns true for every Custom action and false for anything else, including the
            // ChangeView actions of ButtonGrid.
            Boolean REPAINTQUERY = false;
            switch (action.getAction()) {
                case Custom: {
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        // GetCurrentValue returns the editor's range, which is then kept as the
                        // new selection for both views.
                        DRPERSIST1 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        DRPERSIST2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
                        DRM1 = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).getDateRangeMode();
                        DRM2 = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference()).getDateRangeMode();
                        FillCustomTable();
                    }
                    REPAINTQUERY = true;
                }
            }
            return REPAINTQUERY;
        }
    };

    protected String GetMes(int mes)
    {
        String s = "";
        switch(mes)
        {
            case 1: s="Enero";break;
            case 2: s="Febrero";break;
            case 3: s="Marzo";break;
            case 4: s="Abril";break;
            case 5: s="Mayo";break;
            case 6: s="Junio";break;
            case 7: s="Julio";break;
            case 8: s="Agosto";break;
            case 9: s="Septiembre";break;
            case 10: s="Octubre";break;
            case 11: s="Noviembre";break;
            case 12: s="Diciembre";break;
            default: s="Mes incorrecto";break;
        }
        return s;
    }
}
