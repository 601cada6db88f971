/*
 * Builds a report of accepted tickets (Estado = 'A') grouped by hour of the collection timestamp,
 * shown as a grid with column totals and as an inverted bar chart. The "main" data source runs the
 * grouping query over td_CabecerasTicket. FillCustomTable then copies its rows into the TMP_TRAMOS
 * table behind the "comp_any" data source. That table first gets one zero row per hour, so hours
 * without sales still appear, and both the grid and the chart read "comp_any". The filter button,
 * through ODAEL_MODULE, rebuilds the query from the date-range editor and refills the table; the
 * initial query and the editor both default to the current calendar year.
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
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.Calendar;

public class aListadoVentasTramos extends gsGenericData {
	
	/**
	 * Layout inflated from assistpage into the parent; kept so Close can empty it and drop the
	 * reference.
	 */
	private LinearLayout TMP;
	
	/**
	 * The "comp_any" data source over TMP_TRAMOS; assigned in CreateCustomTable and again in
	 * PrecreateLines, and read by FillCustomTable.
	 */
	gsGenericDataSource TTable;
	
	/**
	 * Registered in the constructor through setOnDataActionAlternative. Returns true for every
	 * action, including those it does not handle.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			
			switch (action.getAction()) {

				case Custom:
					// Only the filter button's custom action is handled; it replaces the "main"
					// query and then rebuilds TMP_TRAMOS from the new cursor.
					if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
						pDateRange DR = ((pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
						// With AllDates set, the date condition is left out entirely, so every
						// accepted ticket is counted.
						if (DR.AllDates) {
							gsGenericDataSource dataSource =  GetDataSourceFindById("main");
							// substr(FechaCobro, 9, 2) takes two characters starting at position 9
							// (1-based) and is the hour key for grouping, ordering and the HORA
							// column that FillCustomTable matches against TMP_TRAMOS.Hora.
							dataSource.setQuery("SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc");
							dataSource.RefreshCursor();
						} else {
							gsGenericDataSource dataSource =  GetDataSourceFindById("main");
							// Both bounds are inclusive and are compared as text, in the form
							// pBasics.getFieldFromDate produces.
							dataSource.setQuery("SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"
									+ pBasics.getFieldFromDate(DR.FromDate)
									+ "' and FechaCobro <= '"
									+ pBasics.getFieldFromDate(DR.ToDate)
									+ "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc");
							dataSource.RefreshCursor();
						}
						// Needed because the grid and chart read comp_any, not main; without it
						// they would keep the previous TMP_TRAMOS rows.
						FillCustomTable();
					}
					break;
			}
			
			return true;
		}
	};
	
	public aListadoVentasTramos(Object theParent, Context theContext, cSiodroidActivity form) {
		
		super(null);
		
		context = theContext;
		
		Claves.add("Codigo");
		
		// layout principal
		InstantiatePage((LinearLayout) theParent, R.string.Ventas_por_tramo_horario);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		form.setHelpCaption(R.string.Ayuda___Ventas_por_tramo_horario);
		form.setHelpMessage(R.string.HELPVENTASTRAMOS);
		
		//Otro modo de ayuda, insertando la cadena directamente y no una referencia númerica
		form.setSHelpCaption("Ayuda___Ventas_por_tramo_horario");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos));
		
		// Both branches add two layers and use manual layout; only the layer size differs, 640
		// when pBasics.isPlus8Inch is true and -1 otherwise.
		if(pBasics.isPlus8Inch()) {
			AddLayer(false, 640, false);
			AddLayer(false, 640, false);
			PageLayout = pEnum.pageLayout.Manual;
		}else {
			AddLayer(false, -1, false);
			AddLayer(false, -1, false);
			PageLayout = pEnum.pageLayout.Manual;
		}
		
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		
		
		// Routes data actions, including the filter button action from CreateActions, to
		// ODAEL_MODULE.
		setOnDataActionAlternative(ODAEL_MODULE);
		
	}
	
	/**
	 * Inflates assistpage into root and makes its body the view root for the editors. It puts the
	 * localized caption in bold on the card header text and also passes it to setCardCaption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		// cargo como viewroot el bodylayout de assistpage
		TMP = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		// pongo como texto del card el passado
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);		
		setCardCaption(cCommon.getLanguageString(idcaption));	
	}	
	
	@Override
	public void Close() {
		
		// The base class is closed before the inflated layout is emptied; TMP is nulled so a
		// second Close does nothing here.
		super.Close();
		
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
		
	}	
	
	@Override
	public void CreateFilterBar() {
		
	}
	
	@Override
	public void CreateFields() {
		
		// Field names match the TMP_TRAMOS columns created in CreateCustomTable; HoraReducida
		// serves as the chart category.
		FieldAdd("comp_any", "Hora", "DM_NOMBRE_20", false, false);
		FieldAdd("comp_any", "Tickets", "DM_NUMERIC_0DEC", false, false);
		FieldAdd("comp_any", "Importe", "DM_MONEY", false, false);
		FieldAdd("comp_any", "HoraReducida", "DM_NOMBRE_20", false, false);
		
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		
		// The grid and its three columns are bound to comp_any, not main, so they show the 24
		// precreated hours.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Tramos Horarios"), GetDataSourceFindById("comp_any"), true, "", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Mes", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 110, cCommon.getLanguageString("Tramo"),
				GetDataSourceFindById("comp_any").FieldCollectionFindByName("Hora"), "DM_NOMBRE_20", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tickets", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Tickets"),
				GetDataSourceFindById("comp_any").FieldCollectionFindByName("Tickets"), "DM_NUMERIC_0DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"),
		GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		
		//OPERACIONES
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tickets").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		// Ed_Tickets and Ed_Importe are summed with the given literals, giving totals for the
		// whole selected range.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tickets").setColumnOperationLiteral(cCommon.getLanguageString("Tickets: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		
		// Needs the action created in CreateActions to exist, or the lookup finds nothing to
		// attach.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		
		//chart
		EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Tramos_Horarios), GetDataSourceFindById("comp_any"), true, "", 1);
		//chart
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_tramo_horario));
		// Each bar is one hour, labelled with HoraReducida and sized by Importe.
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("HoraReducida");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.BarInverted);
		
		// Creates TMP_TRAMOS once the editors bound to comp_any are defined; it needs comp_any
		// registered by CreateDataConnection.
		CreateCustomTable();
	}
	
	@Override
	public void ViewInitialized() {
		
		// The chart is unfrozen only when the main view is the one initialized; the table is
		// refilled in every case.
		if (pBasics.isEquals(ActualView.getId(), "main")) {
			
			gsAbstractEditChart aEC = (gsAbstractEditChart) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference();
			gsEditChartV2 eC = (gsEditChartV2) aEC.getComponent();
			eC.Unfreeze();
 			
		}
		
		FillCustomTable();
		
	}
	
	@Override
	public void ManuallyCreateComponents() {

		pDateRange DR = new pDateRange();
		// Calendar months are zero-based, 0 being January and 11 December, so the range runs from
		// 1 January 00:00:00 to 31 December 23:59:59 of the current year, the same bounds
		// CreateDataConnection uses.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Calendar CR = Calendar.getInstance();
		CR.set(year, 0, 1, 0, 0, 0);
		DR.FromDate = CR.getTime();
		CR = Calendar.getInstance();
		CR.set(year, 11, 31, 23, 59, 59);
		DR.ToDate = CR.getTime();
		
		gsAbstractEditDateRange VV = ((gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
		VV.setFromDate(DR.FromDate);
		VV.setToDate(DR.ToDate);
		// Year mode keeps the editor consistent with the year-wide initial query.
		VV.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
		
	}

	@Override
	public void ManuallyDestroyComponents() {}

	@Override
	public void CreateFooterBar() {}

	@Override
	public void CreateToolBar() {}

	@Override
	public void CreateActions() {
		// The code Bt_ButtonTicketsFiltro with kind Custom is what ODAEL_MODULE checks for.
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	@Override
	public void CreateDataConnection() {
		
		// Same current-year range as ManuallyCreateComponents, so the first load matches what the
		// date editor shows.
		pDateRange DR = new pDateRange();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Calendar CR = Calendar.getInstance();
		CR.set(year, 0, 1, 0, 0, 0);
		DR.FromDate = CR.getTime();
		CR = Calendar.getInstance();
		CR.set(year, 11, 31, 23, 59, 59);
		DR.ToDate = CR.getTime();
		
		// The two queries are identical; only the connection differs, "main" for normal users and
		// "training" when cCore._TrainingUsuario is set.
		if (!cCore._TrainingUsuario)
			QueryAdd("main", "SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"
			+ pBasics.getFieldFromDate(DR.FromDate)
			+ "' and FechaCobro <= '"
			+ pBasics.getFieldFromDate(DR.ToDate)
			+ "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc", "main");
		else
			QueryAdd("main", "SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"
			+ pBasics.getFieldFromDate(DR.FromDate)
			+ "' and FechaCobro <= '"
			+ pBasics.getFieldFromDate(DR.ToDate)
			+ "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc", "training");
		
		// comp_any starts with an empty query on the internal connection; CreateCustomTable later
		// points it at TMP_TRAMOS.
		QueryAdd("comp_any", "", "internal");
		
		// activo las conexiones
		GetDataSourceFindById("comp_any").ActivateDataConnection(false);		
	}
	
	protected void CreateCustomTable() {
		
		try {
			
			TTable = GetDataSourceFindById("comp_any");
			
			// The table is dropped and recreated on each call, discarding rows from earlier runs.
			String queryDrop = "DROP TABLE [TMP_TRAMOS]";
			
			TTable.setQuery(queryDrop);
			TTable.ExecuteSQL();
			
			String queryCreate = "CREATE TABLE [TMP_TRAMOS] (\n";
			queryCreate = queryCreate + "  [Hora] nvarchar(50)\n";
			queryCreate = queryCreate + ", [Tickets] numeric(18,0)\n";
			queryCreate = queryCreate + ", [Importe] numeric(18,2)\n";
			queryCreate = queryCreate + ", [HoraReducida] nvarchar(50)\n";
			queryCreate = queryCreate + ");";
			
			TTable.setQuery(queryCreate);
			TTable.ExecuteSQL();
			
			// Sets the query only; FillCustomTable refreshes the cursor later.
			TTable.setQuery("SELECT * FROM TMP_TRAMOS");
			
		} catch (Exception E) {
			
			// Any exception, including one from the DROP, is shown as an error message, and the
			// statements after it are skipped.
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			
		}
		
	}
	
	/**
	 * Inserts one zero row for the hour value. Hora and HoraReducida get the same cMain.hourFormat
	 * text, and Hora is the key FillCustomTable updates by.
	 */
	public void PrecreateLines(int value) {
		
		TTable = GetDataSourceFindById("comp_any");
		
		ContentValues CV = new ContentValues();
		CV.put("Hora", cMain.hourFormat.format(value));
		CV.put("Tickets", 0f);
		CV.put("Importe", 0f);
		CV.put("HoraReducida", cMain.hourFormat.format(value));
		TTable.Insert("TMP_TRAMOS", CV);
	}
	
	protected void FillCustomTable() {
		
		try {
			
			// Emptying first keeps the inserts below from duplicating hours on repeated filters.
			TTable.ClearData("TMP_TRAMOS");
			
			// 0 to 23 inclusive gives 24 rows, so hours with no tickets still show as zero in the
			// grid and chart.
			for (int i = 0; i <= 23; i++) {
				PrecreateLines(i);
			}
			
			GetDataSourceFindById("main").GetCursor().moveToFirst();
			// Walks every row of the hourly query from the first; a row whose HORA matches no Hora
			// text updates nothing.
			while (!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast()) {
				
				ContentValues CV = new ContentValues();
				if (GetDataSourceFindById("main").GetCursor().isNull("TICKETS"))
					CV.put("Tickets", 0);
				else
					CV.put("Tickets", GetDataSourceFindById("main").GetCursor().getFloat("TICKETS"));
				
				CV.put("Importe", GetDataSourceFindById("main").GetCursor().getFloat("BRUTO"));
				
				// For example, a query row with HORA "14", TICKETS 3 and BRUTO 120.5 sets Tickets
				// 3 and Importe 120.5 on the row whose Hora equals "14"; other hours keep 0.
				TTable.Modify("TMP_TRAMOS", CV, "Hora=?", new String[] { GetDataSourceFindById("main").GetCursor().getString("HORA") });
				
				GetDataSourceFindById("main").GetCursor().moveToNext();
				
			}
			
			// Re-running the select and refreshing is what makes the grid and chart show the
			// updated rows.
			TTable.setQuery("SELECT * FROM TMP_TRAMOS");
			TTable.RefreshCursor();
			
		} catch (Exception E) {
			
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			
		}
		
	}
	
	/**
	 * Prints or exports the grid through aListadoFramework with the report title and the text from
	 * getParsedDates, which gets null bounds when AllDates is set.
	 */
	public void Command_Generic(pEnum.PrintAction command) {
		
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
		
		pDateRange DR = ((pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
		if (DR.AllDates) 
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aListadoFramework.getParsedDates(null, null));
		else
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
	}
	
}
