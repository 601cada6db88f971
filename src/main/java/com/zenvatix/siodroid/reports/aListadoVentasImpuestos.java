/*
 * Builds a sales-by-tax report page: a date range editor, a filter button, a grid and a bar chart,
 * all fed by the "main" data source, which sums ticket tax lines per tax code. The constructor
 * inflates the page, sets help texts and layers, and registers ODAEL_MODULE as the alternative
 * data action handler. CreateFields, CreateActions and CreateDataConnection define the fields,
 * editors, filter action and an initial query for the current year, and ManuallyCreateComponents
 * sets the date editor to that same year. Pressing the filter button rebuilds the query from the
 * editor's range, and Command_Generic prints the grid for that range.
 */
package com.zenvatix.siodroid.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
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

public class aListadoVentasImpuestos extends gsGenericData{
	
	/**
	 * Set by InstantiatePage and emptied and nulled by Close.
	 */
	private LinearLayout TMP;
	
			

	public aListadoVentasImpuestos(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		  
		context = theContext;

		Claves.add("Codigo");
																																								
		// Must run before the layers and editors are set up, because it assigns viewRoot, the page
		// body.
		InstantiatePage((LinearLayout)theParent, R.string.Ventas_por_Impuesto); 
					    																						
 		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda___Ventas_por_Impuesto);
		form.setHelpMessage(R.string.HELPVENTASIMPUESTO);
		form.setSHelpCaption("Ayuda___Ventas_por_Impuesto");		
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos));
		
		// Large screens get two layers of fixed width 640, and other screens get two layers that
		// match the parent width. Both cases use the manual page layout.
		if (pBasics.isPlus8Inch()){
			this.AddLayer(false, 640, false);	
			this.AddLayer(false, 640, false);
			PageLayout = pEnum.pageLayout.Manual;
		}else{
			this.AddLayer(false, LayoutParams.MATCH_PARENT, false);	
			this.AddLayer(false, LayoutParams.MATCH_PARENT, false);
			PageLayout = pEnum.pageLayout.Manual;
		}
		
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
								    	
		((pInformesLauncher)ActivityForm).print_showticketprinter = true;
		// Data actions go to ODAEL_MODULE below, so the filter button reaches its Custom branch.
		setOnDataActionAlternative(ODAEL_MODULE);
		
	}	
	
    /**
     * Acts only on a Custom action whose code is Bt_ButtonTicketsFiltro and ignores every other
     * action. It swaps the query on the "main" source and refreshes it, so the grid and chart
     * bound to that source reload.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction Action) {
			switch (Action.getAction()) {
			case Custom:
				
				if (pBasics.isEquals(Action.getCodigo(), "Bt_ButtonTicketsFiltro")){
					
					// Reads the range the user has set in the date editor, which
					// ManuallyCreateComponents first set to the current year.
					pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
					
					// When AllDates is set, the query drops both FechaCobro bounds and sums every
					// ticket with Estado 'A'.
					if (DR.AllDates){
						
						gsGenericDataSource dataSource = GetDataSourceFindById("main");
		        		
		        		// Each value is rounded to GetDecimales(true) places before it is summed.
		        		// With 2 places, two bases of 10.004 give 20.00, whereas rounding the raw
		        		// sum 20.008 would give 20.01.
		        		dataSource.setQuery(
		        				"select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", (sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where "
		        				+ "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' "
		        				+ "group by IMPT.Impuesto order by IMPT.Impuesto asc"
		        				);
		  
		        		
		        		// Without this call the new query text is stored but the rows shown do not
		        		// change.
		        		dataSource.RefreshCursor();
		        		
					}else{
					
						gsGenericDataSource dataSource = GetDataSourceFindById("main");
		        		
		        		// Both bounds are inclusive. Dates are formatted by getFieldFromDate and
		        		// embedded as quoted literals.
		        		dataSource.setQuery(
		        				"select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", (sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where "
		        				+ "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and "
		        				+ "FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' "
		        				+ "and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' "
		        				+ "group by IMPT.Impuesto order by IMPT.Impuesto asc"
		        				);
		  
		        		
		        		dataSource.RefreshCursor();
		        		
					}
					
				}
				
				break;
			default:
				break;

			}
			// Returns true for every action, including those it ignores.
			return true;
		}
	};
	
	public void InstantiatePage(LinearLayout root, int idcaption) {
		
		// Because a root is passed, inflate attaches the assistpage layout to root and returns
		// root itself, so TMP refers to the parent layout.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		
		    ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		    ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
			                                                          
		// The card caption uses the same localized string as the page caption text.
		setCardCaption(cCommon.getLanguageString(idcaption));
								    	
	}	
	
	@Override
	public void Close(){
		// The base class closes first. The null check makes a second Close call do nothing here.
		super.Close();

		if (TMP!=null){
			// Removes every child of the layout held in TMP, which is the parent passed to
			// InstantiatePage.
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
		
	}

	@Override
	public void ManuallyCreateComponents() {
		// Sets the date editor to the whole current year, matching the query in
		// CreateDataConnection. It needs the Ed_RangoFechas editor added in CreateFields to exist.
		pDateRange DR = new pDateRange();
		
		
		int year = Calendar.getInstance().get(Calendar.YEAR);
		
		Calendar CR1 =  Calendar.getInstance();
   	 	// Calendar months are zero-based, so 0 is January and 11 below is December. set does not
   	 	// clear milliseconds, so the current millisecond value is kept.
   	 	CR1.set(year, 0, 1,0,0,0);
   	 	DR.FromDate = CR1.getTime();
   	 	
   	 	Calendar CR2 =  Calendar.getInstance();
   	 	CR2.set(year, 11, 31, 23, 59, 59);
   	 	DR.ToDate = CR2.getTime();
   	 	
		
		gsAbstractEditDateRange VV = (gsAbstractEditDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		VV.setFromDate(DR.FromDate);
		VV.setToDate(DR.ToDate);
		
		// Year mode makes the editor treat its range as a year.
		VV.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
		
	}

	@Override
	public void ManuallyDestroyComponents() {

		
	}

    @Override
    public void CreateFields(){
        // These names must match the column aliases in the queries, or the fields find no data.
        FieldAdd("main", "IMPUESTO", "DM_CODIGO_20", false, false);
        FieldAdd("main", "BASE", "DM_MONEY", false, false);
        FieldAdd("main", "CUOTA", "DM_MONEY", false, false);
        FieldAdd("main", "TOTAL", "DM_MONEY", false, false);

        // Unbound field linked to IMPUESTO through the DM_IMPUESTOS domain. The grid's Impuesto
        // column, the chart categories and the printout all show this field rather than the raw
        // code.
        FieldAdd("main", "Unbound_Nombre_Impuesto", "DM_IMPUESTOS", false, true, true, "IMPUESTO");

    	EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        // The button and the grid use the "main" data source, the one ODAEL_MODULE re-queries.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Impuestos"), GetDataSourceFindById("main"), true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuesto", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 135, cCommon.getLanguageString("Impuesto"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Impuesto"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Base"), GetDataSourceFindById("main").FieldCollectionFindByName("BASE"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cuota", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Cuota"), GetDataSourceFindById("main").FieldCollectionFindByName("CUOTA"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("TOTAL"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Impuestos), GetDataSourceFindById("main"), true, "", 1);

        // One bar per tax: the category is the unbound tax name and the bar value is TOTAL.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Impuesto));
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Impuesto");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("TOTAL");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Bar);
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);
        
        // Base, Cuota and Total columns each show a summed footer with its label.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the action added in CreateActions under the same name, which
		// ODAEL_MODULE also matches.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }
    
    @Override
    public void CreateFilterBar(){
    	
    	
    }  
    
    @Override
    public void CreateActions(){
    	// The Custom kind is what sends this action to the Custom case of ODAEL_MODULE.
    	ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    	
    }
    
    @Override
    public void CreateToolBar(){
        
        
    }

    @Override
    public void CreateDataConnection(){
    	
    	pDateRange DR = new pDateRange();
    	
		Date Ahora = new Date();
		
		// getYear returns the year minus 1900, and this deprecated constructor expects the same
		// form, so the result is 1 January of the current year at 00:00:00.
		DR.FromDate = new Date(Ahora.getYear(),0,1,0,0,0);
		
		// The range ends at 23:59:59 on 31 December, matching the default of the date editor.
		DR.ToDate = new Date(Ahora.getYear(),11,31,23,59,59);
    	
        // A training user gets the same query, but it is registered with "training" as the last
        // argument instead of "main".
        if(!cCore._TrainingUsuario){
        	
        	// The first query covers the current year. CUOTA is the tax amount plus the
        	// surcharge, and TOTAL is the base plus both. Only tickets whose header has Estado 'A'
        	// are counted.
        	QueryAdd("main", 
        			"select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", (sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where "
    				+ "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and "
    				+ "FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' "
    				+ "and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' "
    				+ "group by IMPT.Impuesto order by IMPT.Impuesto asc", "main");    	
        	
        }else{
        	
        	QueryAdd("main", 
        			"select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", (sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where "
    				+ "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and "
    				+ "FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' "
    				+ "and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' "
    				+ "group by IMPT.Impuesto order by IMPT.Impuesto asc", "training");    	
        	
        	
        }
    }

    @Override
    public void CreateFooterBar(){

    }    
	
	/**
	 * Prints or outputs the "main" rows through aListadoFramework using the grid component. Each
	 * record takes two lines: tax name and total on the first, base and cuota on the second.
	 */
	public void Command_Generic(pEnum.PrintAction command){

		
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
		
		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
		
		IL.mDataSource = GetDataSourceFindById("main");
		
		IL.mPrint2Lines = true;
		IL.AddPrintField("Unbound_Nombre_Impuesto", "Impuesto", 18, false, 1);
		IL.AddPrintField("TOTAL", "Total", -1, true, 1);
		IL.AddPrintField("BASE", "Base", 18, false, 2);
		IL.AddPrintField("CUOTA", "Cuota", -1, true, 2);
		
		// Summary lines total the same three amounts, using the same two-line layout.
		IL.AddPrintSumarizeField("TOTAL", "Total", -1, true, 1);
		IL.AddPrintSumarizeField("BASE", "Base", -1, true, 2);
		IL.AddPrintSumarizeField("CUOTA", "Cuota", -1, true, 2);
		
		pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		
		// With AllDates set, null bounds go to getParsedDates. Otherwise the editor's current
		// range is passed. This is the range the user set, which may not be the last range applied
		// with the filter button.
		if (DR.AllDates){
			aListadoFramework.doPrintCommand(
					 command, 
					 eGrid,
					 (cSiodroidActivity)ActivityForm,
					 cCommon.getLanguageString(R.string.Ventas_por_Impuesto),
					 aListadoFramework.getParsedDates(null, null),
					 IL
				);
		
		}else{
			aListadoFramework.doPrintCommand(
				 command, 
				 eGrid,
				 (cSiodroidActivity)ActivityForm,
				 cCommon.getLanguageString(R.string.Ventas_por_Impuesto),
				 aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate),
				 IL
			);
			
		}
	}

}
