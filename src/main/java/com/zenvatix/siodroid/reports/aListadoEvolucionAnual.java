/*
 * Builds a two-year monthly sales comparison report with two views: "main" shows a two-line chart
 * and "grid" shows the same rows as a table. The two date-range editors pick the years. The filter
 * action, and each view initialization, rebuild the local table TMP_COMPANY with one row per
 * month. Each row sums ticket amounts for that month in both years and adds their difference and
 * ratio. The chosen ranges and modes are kept in fields, so switching views with the view buttons
 * restores the same years in the other view's editors.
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


public class aListadoEvolucionAnual extends gsGenericData {
	/**
	 * Range last read from or written to Ed_RangoFechas; stays null until ManuallyCreateComponents
	 * first runs, and that null is how the defaults get chosen.
	 */
	pDateRange DRPERSIST1 = null;
	/**
	 * Range for Ed_RangoFechas2, the comparison year; set together with DRPERSIST1.
	 */
	pDateRange DRPERSIST2 = null;
	/**
	 * Date-range modes of the two editors, saved by the filter action and reapplied when the
	 * editors are rebuilt for the other view.
	 */
	pEnum.DateRangeModeEnum DRM1;
	pEnum.DateRangeModeEnum DRM2;
	/**
	 * The comp_any data source, cached by CreateCustomTable; FillCustomTable clears, inserts into
	 * and requeries through it, so it must be set first.
	 */
	gsGenericDataSource TTable;
	/**
	 * Holds what inflate returns; because a non-null root is passed, LayoutInflater attaches the
	 * layout to root and returns root itself.
	 */
	private LinearLayout TMP;


	/**
	 * ODAEL_MODULE is an instance field initializer, so it has already run when super returns and
	 * is non-null when handed to setOnDataActionAlternative below.
	 */
	public aListadoEvolucionAnual(Object theParent, android.content.Context theContext, cSiodroidActivity form) {
		super(null);
		context = theContext;

		Claves.add("Codigo");
		this.InstantiatePage((LinearLayout) theParent, R.string.Comparativa_Anual_Ventas);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		form.setHelpCaption(R.string.Ayuda___Comparativa_Anual_Ventas);
		form.setHelpMessage(R.string.HELPCOMPARATIVAMENSUALVENTAS);
		form.setSHelpCaption("Ayuda___Comparativa_Anual_Ventas");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual));

		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;

		setOnDataActionAlternative(ODAEL_MODULE);

	}


	/**
	 * Inflates the assistpage layout into root, keeps its body as viewRoot for the editors, and
	 * shows the caption in bold and on the card.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	/**
	 * Empties the parent layout that InstantiatePage filled and drops the reference, so a second
	 * Close does nothing more.
	 */
	@Override
	public void Close() {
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

	/**
	 * Declares the five comp_any columns and lays out both views, which have the same date editors
	 * and buttons. The full-size branch only moves Ed_RangoFechas2 one unit up and widens the view
	 * button from 70 to 100. The grid view adds one column editor per field.
	 */
	@Override
	public void CreateFields() {

		FieldAdd("comp_any", "Mes", "DM_NOMBRE_60", false, false);
		FieldAdd("comp_any", "Importe", "DM_MONEY", false, false);
		FieldAdd("comp_any", "Importe2", "DM_MONEY", false, false);
		FieldAdd("comp_any", "Diferencia", "DM_MONEY", false, false);
		FieldAdd("comp_any", "Porcentaje", "DM_PERCENT_2DEC", false, false);

		if (pBasics.IsFullSize()) {
			EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,
				20,71,     260,66,"",null,"DM_NOMBRE_20",0);
			EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null,
				330,71,     260,66,"",null,"DM_NOMBRE_20",0);
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,
				640,71,     70,66,cCommon.getLanguageString("Filtrar"),null,false,"",0);
			// Marks the filter button with setbW(true), repeated for every filter button in both
			// views.
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null,
				900,71,     100,66,cCommon.getLanguageString("Vista Rejilla"), GetDataSourceFindById("comp_any"),false,"",0);
		} else {
			EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,
				20,71,     260,66,"",null,"DM_NOMBRE_20",0);

			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,
				640,71,     70,66,cCommon.getLanguageString("Filtrar"),null,false,"",0);
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

			
			EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null,
				330,72,     260,66,"",null,"DM_NOMBRE_20",0);

			
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null,
				900,72,     70,66,cCommon.getLanguageString("Vista Rejilla"), GetDataSourceFindById("comp_any"),false,"",0);
			
		}
		// Width and height of -1 are passed for the chart here and for the grid below, in place of
		// the fixed sizes used by the other editors.
		EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null,
			10,135,     -1,-1,
			cCommon.getLanguageString(R.string.Evolucion_Anual_Ventas), GetDataSourceFindById("comp_any"),true,"",0);
		// The chart plots Importe and Importe2 against Mes on two axes; FillCustomTable later
		// overwrites both series titles with the year numbers.
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle("TITULO");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Mes");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title("TITULO");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategory2Field("Mes");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValue2Field("Importe2");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.LineTwoAxis);

		// Looked up by name in the main action collection, so these names must match
		// CreateActions; the view button is bound to the action "ButtonGrid", not its editor name.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
			.setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid")
			.setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

		if (pBasics.IsFullSize()) {
			EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,
				20,71,     260,66,"",null,"DM_NOMBRE_20",0);
			EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null,
				330,71,     260,66,"",null,"DM_NOMBRE_20",0);
			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,
				640,71,     70,66,cCommon.getLanguageString("Filtrar"),null,false,"",0);
			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null,
				900,71,     100,66,cCommon.getLanguageString("Vista Gráfica"), GetDataSourceFindById("comp_any"),false,"",0);

			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
				.setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGrid")
				.setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGrid"));
		} else {
			EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,
				20,71,     260,66,"",null,"DM_NOMBRE_20",0);

			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,
				640,71,     70,66,cCommon.getLanguageString("Filtrar"),null,false,"",0);
			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

			EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null,
				330,72,     260,66,"",null,"DM_NOMBRE_20",0);
			
			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null,
				900,72,     70,66,cCommon.getLanguageString("Vista Gráfica"), GetDataSourceFindById("comp_any"),false,"",0);

			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
				.setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGrid")
				.setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGrid"));
			
			

		}
		// Grid editor bound to comp_any; the Edit editors that follow name it as their parent, so
		// each becomes a column showing one field.
		EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null,
			10,135,    -1,-1,
			cCommon.getLanguageString("Comparativa Anual"), GetDataSourceFindById("comp_any"),true,"",0);

		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo",
			GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"),
			50,170,70,0,cCommon.getLanguageString("Mes"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Mes"), "DM_CODIGO_20",
			true,0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe",
			GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"),
			50,210,225,0,cCommon.getLanguageString("Importe 1"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe"), "DM_MONEY",
			true,0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe2",
			GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"),
			50,210,225,0,cCommon.getLanguageString("Importe 2"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe2"), "DM_MONEY",
			true,0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Diferencia",
			GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"),
			50,210,225,0,cCommon.getLanguageString("Diferencia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Diferencia"),
			"DM_MONEY", true,0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje",
			GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"),
			50,210,100,0,cCommon.getLanguageString("Porcentaje"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Porcentaje"),
			"DM_PERCENT_2DEC",true ,0);


		// Drops and recreates TMP_COMPANY once the fields exist, pointing comp_any at it.
		CreateCustomTable();

	}

	/**
	 * For the main view the chart component is unfrozen before the table is refilled, so the new
	 * rows reach the chart.
	 */
	@Override
	public void ViewInitialized() {
		if (pBasics.isEquals(ActualView.getId(), "main")) {
			gsAbstractEditChart aEC = (gsAbstractEditChart) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference();
			((gsEditChartV2) aEC.getComponent()).Unfreeze();
		}
		// Refills in either view, reading the years from whichever view is active.
		FillCustomTable();
	}

	/**
	 * On the first call DRPERSIST1 is null, so the editors of the active view get the whole
	 * current year and the previous year in Year mode. Later calls, made when a view is rebuilt,
	 * copy the saved ranges and modes into that view's editors.
	 */
	@Override
	public void ManuallyCreateComponents() {
		if (DRPERSIST1 == null) {

			DRPERSIST1 = new pDateRange();
			int year;

			year = Calendar.getInstance().get(Calendar.YEAR);
			Calendar CR1 = Calendar.getInstance();
			// Calendar months are zero-based, so 0 and 11 give 1 January 00:00:00 and 31 December
			// 23:59:59 of the same year.
			CR1.set(year, 0, 1, 0, 0, 0);
			DRPERSIST1.FromDate = CR1.getTime();

			Calendar CR2 = Calendar.getInstance();
			CR2.set(year, 11, 31, 23, 59, 59);
			DRPERSIST1.ToDate = CR2.getTime();

			gsAbstractEditDateRange VV = (gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas")
				.getComponentReference();
			VV.setFromDate(DRPERSIST1.FromDate);
			VV.setToDate(DRPERSIST1.ToDate);
			VV.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
			DRM1 = pEnum.DateRangeModeEnum.Year;

			DRPERSIST2 = new pDateRange();
			int year1;

			// Previous year, for example current 2024 gives 1 January to 31 December 2023 in the
			// second editor.
			year1 = Calendar.getInstance().get(Calendar.YEAR) - 1;
			Calendar CR3 = Calendar.getInstance();
			CR3.set(year1, 0, 1, 0, 0, 0);
			DRPERSIST2.FromDate = CR3.getTime();

			Calendar CR4 = Calendar.getInstance();
			CR4.set(year1, 11, 31, 23, 59, 59);
			DRPERSIST2.ToDate = CR4.getTime();

			gsAbstractEditDateRange VV1 = (gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2")
				.getComponentReference();
			VV1.setFromDate(DRPERSIST2.FromDate);
			VV1.setToDate(DRPERSIST2.ToDate);
			VV1.setDateRangeMode(pEnum.DateRangeModeEnum.Year);

			DRM2 = pEnum.DateRangeModeEnum.Year;

		} else {
			// Any view id other than "main" is treated as "grid".
			if (pBasics.isEquals(ActualView.getId(), "main")) {
				gsAbstractEditDateRange VV = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas")
					.getComponentReference();
				VV.setFromDate(DRPERSIST1.FromDate);
				VV.setToDate(DRPERSIST1.ToDate);
				VV.setDateRangeMode(DRM1);
				gsAbstractEditDateRange VV1 = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas2")
					.getComponentReference();
				VV1.setFromDate(DRPERSIST2.FromDate);
				VV1.setToDate(DRPERSIST2.ToDate);
				VV1.setDateRangeMode(DRM2);
			} else {
				gsAbstractEditDateRange VV = (gsAbstractEditDateRange) GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas")
					.getComponentReference();
				VV.setFromDate(DRPERSIST1.FromDate);
				VV.setToDate(DRPERSIST1.ToDate);
				VV.setDateRangeMode(DRM1);
				gsAbstractEditDateRange VV1 = (gsAbstractEditDateRange) GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas2")
					.getComponentReference();
				VV1.setFromDate(DRPERSIST2.FromDate);
				VV1.setToDate(DRPERSIST2.ToDate);
				VV1.setDateRangeMode(DRM2);
			}
		}
	}

	@Override
	public void ManuallyDestroyComponents() {

	}

	/**
	 * Both views get a Custom filter action and a ChangeView action. "ButtonGrid" in main switches
	 * to grid, and in grid it switches back to main.
	 */
	@Override
	public void CreateActions() {
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, null);
		ActionAdd("grid", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, null);
		ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
		ActionAdd("grid", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "main");

	}

	@Override
	public void CreateToolBar() {

	}

	@Override
	public void CreateFooterBar() {

	}

	/**
	 * Returns true for every Custom action, false for all others. Only the filter button code
	 * saves the active view's two ranges and modes before refilling the table.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean result = false;
			switch (action.getAction()) {
			case Custom:
				if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {


					// Saved before FillCustomTable, so a later view switch restores exactly the
					// years just filtered.
					DRPERSIST1 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
					DRPERSIST2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
					DRM1 = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas")
						.getComponentReference()).getDateRangeMode();
					DRM2 = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2")
						.getComponentReference()).getDateRangeMode();
					FillCustomTable();
				}
				result = true;
				break;
			}
			return result;
		}
	};

	/**
	 * Acts only in the grid view. It prints the grid rows with the report caption and the
	 * full-year bounds of both chosen years, each built from the start year of its range.
	 */
	@SuppressWarnings("deprecation")
	public void Command_Generic(pEnum.PrintAction command) {
		if (pBasics.isEquals(ActualView.getId(), "grid")) {
			gsEditGrid eGrid;
			pDateRange valor1, valor2;
			Date dFrom1, hFrom1, dFrom2, hFrom2;
			gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas")
				.getComponentReference();
			eGrid = (gsEditGrid) eAbsGrid.getComponent();
			valor1 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			valor2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
			int YEAR1, YEAR2;
			// Date.getYear returns the year minus 1900, so 1900 is added back below, for example
			// 124 gives 2024.
			YEAR1 = valor1.FromDate.getYear();
			YEAR2 = valor2.FromDate.getYear();
			Calendar C40 = Calendar.getInstance();
			C40.set((YEAR1 + 1900), 0, 1, 0, 0, 0);
			dFrom1 = C40.getTime();
			Calendar C41 = Calendar.getInstance();
			C41.set((YEAR1 + 1900), 11, 31, 23, 59, 59);
			hFrom1 = C41.getTime();
			Calendar C42 = Calendar.getInstance();
			C42.set((YEAR2 + 1900), 0, 1, 0, 0, 0);
			dFrom2 = C42.getTime();
			Calendar C43 = Calendar.getInstance();
			C43.set((YEAR2 + 1900), 11, 31, 23, 59, 59);
			hFrom2 = C43.getTime();

			// The four dates go in pairs, first year start and end, then second year start and
			// end.
			aListadoFramework.doPrintCommand(command, eGrid, ((cSiodroidActivity) ActivityForm), cCommon.getLanguageString(R.string.Comparativa_Anual_Ventas),
				aListadoFramework.getParsedDates(dFrom1, hFrom1, dFrom2, hFrom2));

		}
	}

	/**
	 * Registers comp_any on the connection "internal"; CreateCustomTable then swaps its query for
	 * TMP_COMPANY.
	 */
	@Override
	public void CreateDataConnection() {

		QueryAdd("comp_any", "", "internal");



		GetDataSourceFindById("comp_any").ActivateDataConnection(false);

		
	}

	/**
	 * Drops and recreates the scratch table with Mes as text and the four numeric(18,2) columns
	 * that FillCustomTable writes. Any exception is shown as an error message.
	 */
	protected void CreateCustomTable() {

		try {
			TTable = GetDataSourceFindById("comp_any");

			String QUERY =  "DROP TABLE [TMP_COMPANY]";

			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();

			QUERY = "CREATE TABLE [TMP_COMPANY] (\n  [Mes] nvarchar(50)\n, [Importe] numeric(18,2)\n, [Importe2] numeric(18,2)\n, [Diferencia] numeric(18,2)\n, [Porcentaje] numeric(18,2)\n";
			QUERY += ");";

			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();

			// Leaves comp_any reading the new table so that the grid and chart editors bound to it
			// show its rows.
			String origquery = "SELECT * FROM TMP_COMPANY";
			TTable.setQuery(origquery);

		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
	}

	/**
	 * Rebuilds the twelve rows of TMP_COMPANY. For each month it runs one sum query per year and
	 * derives Diferencia and Porcentaje. It then requeries comp_any so that the bound editors
	 * refresh; any exception is shown as an error message.
	 */
	protected void FillCustomTable() {
		try {


			String TABLENAME;
			TABLENAME = "TMP_COMPANY";

			// Clears earlier rows, so each fill starts from an empty table rather than appending
			// twelve more.
			TTable.ClearData(TABLENAME);

			String CONNID;
			// Sales are summed from the "training" connection when the training flag is set,
			// otherwise from "main".
			if (!cCore._TrainingUsuario) {
				CONNID = "main";
			} else {
				CONNID = "training";
			}
			pDateRange valor1, valor2;

			valor1 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			valor2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

			int YEAR1, YEAR2;
			// Only the year of each range's FromDate is used; every month spans the whole calendar
			// month of that year, whatever days the range covers.
			@SuppressWarnings("deprecation")
			int tmp1 = valor1.FromDate.getYear();
			YEAR1 = tmp1;
			@SuppressWarnings("deprecation")
			int tmp2 = valor2.FromDate.getYear();
			YEAR2 = tmp2;
			
			// Series titles are the full years, for example getYear 123 and 124 give "2023" and
			// "2024".
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(String.valueOf(YEAR1+1900));
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title(String.valueOf(YEAR2+1900));


			for (int i = 0; i <= 11; i++) {

				pDateRange DR = new pDateRange();
				@SuppressWarnings("deprecation")
				Date FROM = new Date(YEAR1, i, 1, 00, 00, 00);
				DR.FromDate = FROM;
				Calendar C50 = Calendar.getInstance();
				C50.setTime(DR.FromDate);
				@SuppressWarnings("deprecation")
				Date TO = new Date(YEAR1, i, C50.getActualMaximum(C50.DAY_OF_MONTH), 23, 59, 59);
				DR.ToDate = TO;

				ContentValues newrow = new ContentValues();
				newrow.put("Mes", cCommon.getLanguageString(GetMes((i + 1))));

				gsGenericDataSource gdts;
				gdts = new gsGenericDataSource(null);

				gdts.setConnectionId(CONNID);
				// Sums Importe over tickets in state 'A' whose FechaCobro lies within the month
				// bounds; SUM yields NULL when nothing matches, which is stored as 0.
				gdts.setQuery("SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"
					+ pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'");

				gdts.ActivateDataConnection(false);

				if (gdts.GetCursor().getCount() > 0) {
					gdts.GetCursor().moveToFirst();
					if (gdts.GetCursor().isNull("IMPORTE")) {
						newrow.put("Importe", 0.0f);
					} else {
						newrow.put("Importe", gdts.GetCursor().getFloat("IMPORTE"));
					}
					

				}
				gdts.CloseDataConnection();
				gdts.Destroy();

				pDateRange DR1 = new pDateRange();
				@SuppressWarnings("deprecation")
				Date FROM1 = new Date(YEAR2, i, 1, 00, 00, 00);
				DR1.FromDate = FROM1;
				Calendar C51 = Calendar.getInstance();
				C51.setTime(DR1.FromDate);
				@SuppressWarnings("deprecation")
				Date TO1 = new Date(YEAR2, i, C51.getActualMaximum(C51.DAY_OF_MONTH), 23, 59, 59);
				DR1.ToDate = TO1;

				gsGenericDataSource gdts1;
				gdts1 = new gsGenericDataSource(null);

				gdts1.setConnectionId(CONNID);
				gdts1.setQuery("SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"
					+ pBasics.getFieldFromDate(DR1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR1.ToDate) + "'");

				gdts1.ActivateDataConnection(false);

				if (gdts1.GetCursor().getCount() > 0) {
					gdts1.GetCursor().moveToFirst();
					if (gdts1.GetCursor().isNull("IMPORTE")) {
						newrow.put("Importe2", 0.0f);
					} else {
						newrow.put("Importe2", gdts1.GetCursor().getFloat("IMPORTE"));
					}
				}
				gdts1.CloseDataConnection();
				gdts1.Destroy();

				// Diferencia is second year minus first year, for example Importe 200 and Importe2
				// 250 give 50.
				newrow.put("Diferencia", ((newrow.getAsFloat("Importe2").floatValue()) - (newrow.getAsFloat("Importe").floatValue())));
				
				// Porcentaje is the ratio Diferencia / Importe cut to two decimals, not multiplied
				// by 100: 50 / 200 gives 0.25.
				if (newrow.getAsFloat("Diferencia").floatValue() == 0.0f) {
					newrow.put("Porcentaje", 0.0f);
				} else {
					if (newrow.getAsFloat("Importe").floatValue() != 0.0f) {
						float P;
						P = newrow.getAsFloat("Diferencia") / newrow.getAsFloat("Importe");
						newrow.put("Porcentaje", roundToDecimals(P, 2));
					} else {
						// With first-year Importe zero but a nonzero difference there is no ratio,
						// so the fixed value 1000 is stored.
						newrow.put("Porcentaje", 1000.0f);
					}
				}

				// Rows go in month order, January first, which is the order SELECT * returns them
				// to the chart and grid here.
				TTable.Insert(TABLENAME, newrow);

			}
			
			String origquery = "SELECT * FROM TMP_COMPANY";
			TTable.setQuery(origquery);
			TTable.RefreshCursor();

		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
	}

	/**
	 * Cuts to c decimals by scaling, casting to int and scaling back, which truncates toward zero:
	 * 0.12789 with c=2 gives 12.789, then 12, then 0.12, and -0.3333 gives -0.33.
	 */
	public double roundToDecimals(double d, int c) {
		int temp = (int) (d * Math.pow(10, c));
		return (((double) temp) / Math.pow(10, c));
	}

	/**
	 * Float overload, chosen for the float ratio in FillCustomTable; it truncates the same way and
	 * casts back to float.
	 */
	public float roundToDecimals(float d, int c) {
		int temp = (int) (d * Math.pow(10, c));
		return (float) (temp / Math.pow(10, c));
	}

	/**
	 * Maps 1 to 12 to the month name keys that FillCustomTable passes to getLanguageString for the
	 * Mes column.
	 */
	protected String GetMes(int mes) {

		String s;

		switch (mes) {
		case 1:
			s = "Enero";
			break;
		case 2:
			s = "Febrero";
			break;
		case 3:
			s = "Marzo";
			break;
		case 4:
			s = "Abril";
			break;
		case 5:
			s = "Mayo";
			break;
		case 6:
			s = "Junio";
			break;
		case 7:
			s = "Julio";
			break;
		case 8:
			s = "Agosto";
			break;
		case 9:
			s = "Septiembre";
			break;
		case 10:
			s = "Octubre";
			break;
		case 11:
			s = "Noviembre";
			break;
		case 12:
			s = "Diciembre";
			break;
		default:
			s = "Mes incorrecto";
			break;
		}

		return s;
	}

}
