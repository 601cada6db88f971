/*
 * Builds a report page that totals ticket tax lines per tax code and shows them in a grid with
 * column sums, in a bar chart, and in printouts. The constructor inflates the page and registers
 * ODAEL_MODULE. The overrides declare the fields, editors, the filter action and the starting
 * query. CreateDataConnection and ManuallyCreateComponents both use the current calendar year, so
 * the first load matches the range shown in the editor. The filter button rebuilds the same
 * aggregate query from the editor's range, and Command_Generic prints the rows two lines each.
 */
package com.zenvatix.siodroid.reports;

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
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasFiscales extends gsGenericData {

	/**
	 * Inflated page root, kept so Close can empty it; null once closed.
	 */
	private LinearLayout					TMP;
	
    // Constructor y demás
    public aListadoVentasFiscales(Object theParent, Context theContext, cSiodroidActivity form) {
        // No parent data object is passed; context is set right after because InstantiatePage
        // needs it for getSystemService.
        super(null);
        context = theContext;

        Claves.add("Codigo");
        // Attach to the specified layout
        InstantiatePage((LinearLayout)theParent, R.string.Ventas_Fiscales);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___Ventas_Fiscales );
        form.setHelpMessage(R.string.HELPVENTASFISCALES);
        form.setSHelpCaption("Ayuda___Ventas_Fiscales");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales));


        // Large screens get two layers of width 640, smaller ones two layers of width -1; the page
        // layout is Manual either way.
        if (pBasics.isPlus8Inch()) {
            AddLayer(false, 640, false);
            AddLayer(false, 640, false);
            PageLayout = pEnum.pageLayout.Manual;
        } else {
            AddLayer(false, -1, false);
            AddLayer(false, -1, false);
            PageLayout = pEnum.pageLayout.Manual;
        }//fin if else 
        ActivityMenu = form.ActivityMenu;
        // The cast fails with ClassCastException if form is not a pInformesLauncher.
        ActivityForm = form;
        ((pInformesLauncher)ActivityForm).print_showticketprinter = true;

        // ODAEL_MODULE is a field initializer, which Java runs right after super(null) and before
        // this body, so it is already non-null here.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout root, int idcaption) {
    	LayoutInflater INF = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with root as parent attaches the page to root and returns root itself, so TMP
        // is the passed layout and the caption and body are looked up inside it.
        TMP = (LinearLayout)INF.inflate(R.layout.assistpage,root);
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close(){
    	super.Close();
    	// The null check makes a second Close harmless; removing all views empties the layout the
    	// page was attached to.
    	if (TMP != null){
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
        	TMP = null;
        }
    }//Close

    /*
     * Overrides!
     */
    @Override
    public void ManuallyCreateComponents(){
        // Calendar months are zero-based (0 is January, 11 is December), so for year Y the range
        // runs from Y-01-01 00:00:00 to Y-12-31 23:59:59.
        pDateRange DR = new pDateRange();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar CR1 = Calendar.getInstance();
        CR1.set(year, 0, 1, 0, 0, 0);
        DR.FromDate = CR1.getTime();
        Calendar CR2 = Calendar.getInstance();
        CR2.set(year, 11, 31, 23, 59, 59);
        DR.ToDate = CR2.getTime();

        // Rango por defecto: el año actual completo
        gsAbstractEditDateRange VV = (gsAbstractEditDateRange)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        VV.setFromDate(DR.FromDate);
        VV.setToDate(DR.ToDate);
        // Year mode is set after both dates, matching the full-year range just stored.
        VV.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
    }

    @Override
    public void ManuallyDestroyComponents(){
    }

    @Override
	public void CreateFields(){
		// Field names match the column aliases of the SQL in CreateDataConnection and the filter
		// handler; a renamed alias there needs the same change here.
		FieldAdd("main", "IMPUESTO", "DM_CODIGO_20", false, false);
		FieldAdd("main", "BASE", "DM_MONEY", false, false);
		FieldAdd("main", "CUOTA", "DM_MONEY", false, false);
		FieldAdd("main", "TOTAL", "DM_MONEY", false, false);
		// Unbound field, not returned by the query and tied to the IMPUESTO column; it feeds both
		// the tax-name grid column and the chart categories.
		FieldAdd("main", "Unbound_Nombre_Impuesto", "DM_IMPUESTOS", false, true, true,  "IMPUESTO");//Unbound field


        // The date editor at x 20 and the button at x 330 share y 71 and height 66, above the grid
        // and chart, which start at y 135 with -1 for width and height.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20 , 71, 260, 66,"", null,"DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330 , 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "",0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10 , 135, -1, -1, cCommon.getLanguageString("Ventas Fiscales"), GetDataSourceFindById("main"), true, "",0);
        // Columns are children of Gr_Documentos, each bound to one data source field; Ed_Impuesto
        // shows the unbound tax name, not the raw IMPUESTO code.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuesto", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 135, cCommon.getLanguageString("Impuesto"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Impuesto"),"DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Base"), GetDataSourceFindById("main").FieldCollectionFindByName("BASE"),"DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cuota", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Cuota"), GetDataSourceFindById("main").FieldCollectionFindByName("CUOTA"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("TOTAL"), "DM_MONEY", 0);

        // Grid and chart share the same position and size; the last argument is 0 for the grid and
        // 1 for the chart.
        EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10 , 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Impuestos), GetDataSourceFindById("main"), true, "",1);
        // One bar per result row: the category comes from the tax name, the value from TOTAL.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_Fiscales));
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Impuesto");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("TOTAL");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Bar);
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);
        // Each money column gets a Sum footer with its own label, giving totals of BASE, CUOTA and
        // TOTAL over the loaded rows.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        // Links the button to the action declared in CreateActions under the same name, which
        // ODAEL_MODULE matches by code.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));


    }//CreateFields

    @Override
	public void CreateDataConnection(){
    	// Vamos a crear los datos para representar

        // Por defecto, el año actual completo
        pDateRange DR = new pDateRange();
        Date Ahora = new Date();
        // Date(int,...) takes year-1900, which is exactly what getYear returns.
        DR.FromDate = new Date(Ahora.getYear(), 0, 1, 0, 0, 0);
        // The range ends at 23:59:59 on 31 December, matching the default of the date editor.
        DR.ToDate = new Date(Ahora.getYear(), 11, 31, 23, 59, 59);

		// Each amount is rounded per row to GetDecimales(true) places before summing. With 2
		// places, two rows of 10.004 give 10.00 + 10.00 = 20.00, where summing first would give
		// 20.008, rounded to 20.01.
		String QR = "";
        QR += "select IMPT.Impuesto \"IMPUESTO\", ";
        // BASE is the stored BaseCalculo, rounded to GetDecimales(true) places. Example at 21%
        // with a recargo: base 100, cuota 21 and recargo 5.20 give a BASE of 100.
        QR += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+"))) as \"BASE\", ";
        // CUOTA is the stored ImporteCuota, so the recargo counts only in TOTAL. In the 21%
        // example, CUOTA is 21 and TOTAL 126.20.
        QR += "(sum(round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+"))) as \"CUOTA\", ";
        QR += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) as \"TOTAL\" ";
        // The implicit joins keep only tax lines whose ticket header matches on code and till and
        // has Estado 'A', and whose tax code exists in tm_Impuestos; any other line is left out of
        // every sum.
        QR += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
        QR += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto and ";
        // Dates are inlined as text from pBasics.getFieldFromDate and compared with >= and <=, so
        // both ends are inclusive; grouping by IMPUESTO gives one row per tax, in ascending order.
        QR += "FechaCobro >= '"+pBasics.getFieldFromDate(DR.FromDate)+"' "+ "and FechaCobro <= '"+pBasics.getFieldFromDate(DR.ToDate)+"' group by IMPT.Impuesto order by IMPT.Impuesto asc";
        // For a training user the same query is bound to the training connection instead of main.
        if (cCore._TrainingUsuario == false) {
            QueryAdd("main", QR, "main");
        } else {
            QueryAdd("main", QR, "training");
        }//fin if else
    }//CreateDataConnection
    
    public void Command_Generic(pEnum.PrintAction command){
    	// The grid editor is unwrapped to the gsEditGrid component that the print framework takes.
    	gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
    	gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent(); 
    	aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
        IL.mDataSource = GetDataSourceFindById("main");
        IL.mPrint2Lines = true;
        IL.AddPrintField("Unbound_Nombre_Impuesto","Impuesto",18,false,1);
        IL.AddPrintField("TOTAL","Total",-1,true,1);
        IL.AddPrintField("BASE","Base",18,false,2);
        IL.AddPrintField("CUOTA","Cuota",-1,true,2);
        IL.AddPrintSumarizeField("TOTAL","Total",-1,true,1);
        IL.AddPrintSumarizeField("BASE","Base",-1,true,2);
        IL.AddPrintSumarizeField("CUOTA","Cuota",-1,true,2);

        // The printed period comes from the editor's current value, not from the query last run.
        pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
    // With AllDates set, null is passed for both dates instead of the range.
    if(DR.AllDates)
        aListadoFramework.doPrintCommand(command, eGrid,(cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_Fiscales), aListadoFramework.getParsedDates(null, null),IL);
    else
        aListadoFramework.doPrintCommand(command, eGrid,(cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_Fiscales), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate),IL);

    }

    @Override
	public void CreateActions() {
        // The action code must equal the button name, because the listener and setActionOnClick
        // both look it up by that string.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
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

// Action Events
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            // Only the Custom action with code Bt_ButtonTicketsFiltro does anything; every other
            // action falls through and the method still returns true.
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")){
                        pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // AllDates drops both FechaCobro conditions, so the query sums every tax
                        // line of tickets in state 'A'.
                        if (DR.AllDates) {
                            //Cargar todos
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            String QR = "";
                            QR += "select IMPT.Impuesto \"IMPUESTO\", ";
                            QR += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+"))) as \"BASE\", ";
                            QR += "(sum(round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+"))) as \"CUOTA\", ";
                            QR += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) as \"TOTAL\" ";
                            QR += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
                            QR += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto ";
                            QR += " group by IMPT.Impuesto order by IMPT.Impuesto asc";
                            // Only the query of the existing data source is replaced, so the
                            // connection chosen in CreateDataConnection (main or training) stays
                            // in use; RefreshCursor then runs the new query.
                            dataSource.setQuery(QR);
                            dataSource.RefreshCursor();
                        }else{
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            String QR = "";
                            QR += "select IMPT.Impuesto \"IMPUESTO\", ";
                            QR += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+"))) as \"BASE\", ";
                            QR += "(sum(round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+"))) as \"CUOTA\", ";
                            QR += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) as \"TOTAL\" ";
                            QR += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
                            QR += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto and ";
                            // Same text as the query in CreateDataConnection, but the range comes
                            // from the editor instead of the current year.
                            QR += "FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' " + "and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by IMPT.Impuesto order by IMPT.Impuesto asc";
                        dataSource.setQuery(QR);
                        dataSource.RefreshCursor();

                        }//Fin filtro por calendario
                    }//Fin filtro
                    break;
                default:
                    break;
            }
            return true;
        }//Fin OnDataActionExecute
    };//Fin ODAEL MOD

}//fin aListadoXXX
