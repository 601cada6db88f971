/*
 * Builds a monthly sales report screen with a date-range editor, a filter button, a grid and a
 * chart, all reading a scratch table. CreateDataConnection registers a "main" query that sums
 * base, tax and gross amounts per two-character month slice of FechaCobro over the current
 * calendar year, plus an internal "comp_any" source. CreateFields creates the editors and calls
 * CreateCustomTable, which drops and recreates TMP_VENTMES behind comp_any. FillCustomTable seeds
 * twelve zeroed month rows and overwrites them with the sums from "main", so months with no sales
 * still show as zero. The filter button rewrites the "main" query from the range editor and
 * refills the table, and Command_Generic prints from the same comp_any source.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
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
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pInformesLauncher;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Report page driven by the gsGenericData framework, which calls the Create* and ViewInitialized
 * overrides below.
 */
public class aListadoVentasMensuales extends gsGenericData {
	
	/**
	 * Builds the page into the parent layout, registers Codigo as the key field, marks the data as
	 * grid kind, sets the help texts and adds two manual layers.
	 */
	public aListadoVentasMensuales(Object theParent, Context theContext,
			cSiodroidActivity form) {
		// No parent is passed to the base class, and context is assigned right after because
		// InstantiatePage uses it to get the layout inflater.
		super(null);
		context = theContext;

		Claves.add("Codigo");
		InstantiatePage((LinearLayout) theParent, R.string.Ventas_Mensuales);

		super.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Ventas_Mensuales);
		form.setHelpMessage(R.string.HELPVENTASMENSUALES);
		form.setSHelpCaption("Ayuda___Ventas_Mensuales");
		form.setSHelpMessage(cHelpWrapper
				.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales));

		// Only the layer width differs between branches: 640 on screens of 8 inches or more,
		// otherwise fill the parent.
		if (pBasics.isPlus8Inch()) {
			AddLayer(false, 640, false);
			AddLayer(false, 640, false);
			PageLayout = pEnum.pageLayout.Manual;
		} else {
			AddLayer(false, FrameLayout.LayoutParams.FILL_PARENT, false);
			AddLayer(false, FrameLayout.LayoutParams.FILL_PARENT, false);
			PageLayout = pEnum.pageLayout.Manual;
		}

		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		((pInformesLauncher) ActivityForm).print_showticketprinter = true;

		// Field initializers run after super() returns and before the rest of this body, so
		// ODAEL_MODULE is already non-null here.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Because a non-null root is passed, inflate attaches the page to root and returns root
	 * itself, so TMP is the parent layout and the lookups below search all of it.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon
				.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		// Agregamos el título de cartel a la entidad
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	/**
	 * Kept so Close can empty the layout the page was inflated into.
	 */
	private LinearLayout TMP;

	@Override
	public void Close() {
		// The base class closes first; the null check then makes a second Close a no-op.
		super.Close();
		//
		// Removemos y destruimos todos los componentes del side
		//
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	/**
	 * The five comp_any fields mirror the columns of TMP_VENTMES; editors take x, y, width and
	 * height, and -1 sizes are used for the grid and chart.
	 */
	@Override
	public void CreateFields() {

		FieldAdd("comp_any", "MES", "DM_MESES", false, false);
		FieldAdd("comp_any", "BI", "DM_MONEY", false, false);
		FieldAdd("comp_any", "IMP", "DM_MONEY", false, false);
		FieldAdd("comp_any", "BRUTO", "DM_MONEY", false, false);

		FieldAdd("comp_any", "Unbound_Nombre_Mes", "DM_NOMBRE_60", false,
				false);

		EditorAdd(
				"main",
				pEnum.EditorKindEnum.DateRange,
				"Ed_RangoFechas",
				null,
				20,
				71,
				260,
				66,
				"",
				null,
				"DM_NOMBRE_20",
				0);

		// The click action is attached further down by looking up the action that CreateActions
		// registers under this same name.
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Button,
				"Bt_ButtonTicketsFiltro",
				null,
				330,
				71,
				80,
				66,
				cCommon.getLanguageString(R.string.Filtrar),
				GetDataSourceFindById("main"),
				false,
				"",
				0);
		GetDataViewFindById("main").EditorCollectionFindByName(
				"Bt_ButtonTicketsFiltro").setbW(true);

		// Grid over comp_any, so it shows the scratch table rather than the raw "main" query.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10,
				135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Meses),
				GetDataSourceFindById("comp_any"), true, "", 0);

		// The month column shows the resolved name in Unbound_Nombre_Mes, not the two-digit MES
		// code.
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Mes",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				170,
				70,
				cCommon.getLanguageString(R.string.Mes),
				GetDataSourceFindById("comp_any").FieldCollectionFindByName(
						"Unbound_Nombre_Mes"),
				"DM_NOMBRE_50",
				0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Base",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				110,
				cCommon.getLanguageString(R.string.Base_Imp_),
				GetDataSourceFindById("comp_any").FieldCollectionFindByName("BI"),
				"DM_MONEY",
				0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Impuestos",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				110,
				cCommon.getLanguageString(R.string.Impuestos),
				GetDataSourceFindById("comp_any").FieldCollectionFindByName(
						"IMP"),
				"DM_MONEY",
				0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Importe",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				110,
				cCommon.getLanguageString(R.string.Total),
				GetDataSourceFindById("comp_any").FieldCollectionFindByName(
						"BRUTO"),
				"DM_MONEY",
				0);

		// Chart over the same comp_any rows as the grid, with the same position and size.
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Chart,
				"Gr_Chart",
				null,
				10,
				135,
				-1,
				-1,
				cCommon.getLanguageString(R.string.Lista_de_Meses),
				GetDataSourceFindById("comp_any"),
				true,
				"",
				1);
		// Each bar uses the month name as its category and BRUTO as its value.
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart")
				.setChartSeriesTitle(
						cCommon.getLanguageString(R.string.Ventas_Mensuales));
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart")
				.setChartCategoryField("Unbound_Nombre_Mes");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart")
				.setChartValueField("BRUTO");

		// The three money columns get a Sum footer, labelled by the literals set next.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base")
				.setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos")
				.setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe")
				.setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base")
				.setColumnOperationLiteral(
						cCommon.getLanguageString(R.string.B_Imp__));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos")
				.setColumnOperationLiteral(
						cCommon.getLanguageString(R.string.Imp__));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe")
				.setColumnOperationLiteral(
						cCommon.getLanguageString(R.string.Total__));

		GetDataViewFindById("main").EditorCollectionFindByName(
				"Bt_ButtonTicketsFiltro").setActionOnClick(
				GetDataActionFindById("main").ActionCollectionFindByName(
						"Bt_ButtonTicketsFiltro"));

		// Runs last, once every editor exists; it needs the comp_any source to be registered.
		CreateCustomTable();

	}

	@Override
	public void CreateFilterBar() {

	}

	@Override
	public void CreateToolBar() {

	}

	@Override
	public void ManuallyCreateComponents() {
		// Presets the range editor to 1 January 00:00:00 through 31 December 23:59:59 of the
		// current year, the same window CreateDataConnection uses for the first query.
		pDateRange DR = new pDateRange();

		int year = Calendar.getInstance().get(Calendar.YEAR);

		Calendar CR1 = Calendar.getInstance();
		// Calendar months are zero-based, so 0 is January here and 11 is December below.
		CR1.set(year, 0, 1, 0, 0, 0);
		DR.FromDate = CR1.getTime();

		Calendar CR2 = Calendar.getInstance();
		CR2.set(year, 11, 31, 23, 59, 59);
		DR.ToDate = CR2.getTime();

		gsAbstractEditDateRange VV = (gsAbstractEditDateRange) GetDataViewFindById(
				"main").EditorCollectionFindByName("Ed_RangoFechas")
				.getComponentReference();
		VV.setFromDate(DR.FromDate);
		VV.setToDate(DR.ToDate);

		// Year mode matches the full-year window just set.
		VV.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
	}

	@Override
	public void ManuallyDestroyComponents() {
	}

	/**
	 * Runs when a view is ready; only the main view unfreezes the chart, and every call rebuilds
	 * the scratch table from the current "main" cursor.
	 */
	@Override
	public void ViewInitialized() {

		if (pBasics.isEquals(ActualView.getId(), "main")) {
			gsAbstractEditChart aEC = (gsAbstractEditChart) GetDataViewFindById(
					"main").EditorCollectionFindByName("Gr_Chart")
					.getComponentReference();
			gsEditChartV2 aC = (gsEditChartV2) aEC.getComponent();
			aC.Unfreeze();
		}

		FillCustomTable();

	}
	
	@Override
	public void CreateFooterBar() {

	}
	
	/**
	 * Custom action; ODAEL_MODULE recognises it by the code Bt_ButtonTicketsFiltro.
	 */
	@Override
	public void CreateActions() {
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro",
				"Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	/**
	 * Registers the month-sum query on "main" and the empty internal comp_any source.
	 */
	@Override
	public void CreateDataConnection() {
		pDateRange DR = new pDateRange();

		int year = Calendar.getInstance().get(Calendar.YEAR);

		Calendar CR1 = Calendar.getInstance();
		CR1.set(year, 0, 1, 0, 0, 0);
		DR.FromDate = CR1.getTime();

		Calendar CR2 = Calendar.getInstance();
		CR2.set(year, 11, 31, 23, 59, 59);
		DR.ToDate = CR2.getTime();

		// Both branches run the same SQL; only the third argument differs, using "training" while
		// cCore._TrainingUsuario is set.
		if (!cCore._TrainingUsuario)
			QueryAdd(
					"main",
					"SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible,"
							+ cZReport.GetDecimales(true)
							+ ")) \"BI\", sum (round(Impuestos,"
							+ cZReport.GetDecimales(true)
							+ ")) \"IMP\", sum (round(Importe,"
							+ cZReport.GetDecimales(true)
							+ ")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A'  and FechaCobro >= '"
							+ pBasics.getFieldFromDate(DR.FromDate)
							+ "' and FechaCobro <= '"
							+ pBasics.getFieldFromDate(DR.ToDate)
							+ "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc",
					"main");
		else
			QueryAdd(
					"main",
					"SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible,"
							+ cZReport.GetDecimales(true)
							+ ")) \"BI\", sum (round(Impuestos,"
							+ cZReport.GetDecimales(true)
							+ ")) \"IMP\", sum (round(Importe,"
							+ cZReport.GetDecimales(true)
							+ ")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A'  and FechaCobro >= '"
							+ pBasics.getFieldFromDate(DR.FromDate)
							+ "' and FechaCobro <= '"
							+ pBasics.getFieldFromDate(DR.ToDate)
							+ "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc",
					"training");

		// comp_any has no query of its own until CreateCustomTable points it at TMP_VENTMES.
		QueryAdd("comp_any", "", "internal");

		GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}

	/**
	 * Prints or sends the report via aListadoFramework, using the grid component and the comp_any
	 * rows.
	 */
	public void Command_Generic(pEnum.PrintAction command) {
		pDateRange DR = (pDateRange) GetDataViewFindById("main")
				.EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById(
				"main").EditorCollectionFindByName("Gr_Documentos")
				.getComponentReference();
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();

		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
		IL.mDataSource = this.GetDataSourceFindById("comp_any");
		IL.mPrint2Lines = true;
		IL.AddPrintField("Unbound_Nombre_Mes", "Mes", 18, false, 1);
		IL.AddPrintField("BRUTO", "Total", -1, true, 1);
		IL.AddPrintField("BI", "Base_Imponible", 18, false, 2);
		IL.AddPrintField("IMP", "Impuestos", -1, true, 2);

		IL.AddPrintSumarizeField("BRUTO", "IMPORTE_TOTAL", -1, true, 1);
		IL.AddPrintSumarizeField("BI", "BASE_IMP_TOTAL", -1, true, 2);
		IL.AddPrintSumarizeField("IMP", "IMPUESTOS_TOTAL", -1, true, 3);

		// With AllDates set, null bounds go to getParsedDates instead of the editor's dates.
		if (DR.AllDates)
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm,
					cCommon.getLanguageString(R.string.Ventas_Mensuales),
					aListadoFramework.getParsedDates(null, null), IL);
		else
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm,
					cCommon.getLanguageString(R.string.Ventas_Mensuales),
					aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate),
					IL);
	}

	/**
	 * Handles only the filter button's Custom action; every other action is ignored, and true is
	 * returned in every case.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {

			case Custom:
				if (pBasics.isEquals(action.getCodigo(),
						"Bt_ButtonTicketsFiltro")) {
					// 1.-Calculamos el rango de fecha
					pDateRange DR = (pDateRange) GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_RangoFechas")
							.GetCurrentValue();
					// Without the date filter, months from different years share one MES group:
					// March sales from two years both add into row "03".
					if (DR.AllDates) {
						gsGenericDataSource tmp1 = GetDataSourceFindById("main");
						tmp1.setQuery("SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible,"
								+ cZReport.GetDecimales(true)
								+ ")) \"BI\", sum (round(Impuestos,"
								+ cZReport.GetDecimales(true)
								+ ")) \"IMP\", sum (round(Importe,"
								+ cZReport.GetDecimales(true)
								+ ")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc");
						// Re-runs the rewritten query so the "main" cursor holds the new sums
						// before the refill.
						tmp1.RefreshCursor();
					} else {
						gsGenericDataSource tmp1 = GetDataSourceFindById("main");
						tmp1.setQuery("SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible,"
								+ cZReport.GetDecimales(true)
								+ ")) \"BI\", sum (round(Impuestos,"
								+ cZReport.GetDecimales(true)
								+ ")) \"IMP\", sum (round(Importe,"
								+ cZReport.GetDecimales(true)
								+ ")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A'  and FechaCobro >= '"
								+ pBasics.getFieldFromDate(DR.FromDate)
								+ "' and FechaCobro <= '"
								+ pBasics.getFieldFromDate(DR.ToDate)
								+ "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc");
						tmp1.RefreshCursor();
					}

					// Rebuilds the scratch table from the refreshed cursor so the grid and chart
					// follow the filter.
					FillCustomTable();
				}
				break;

			default:
				break;

			} // End of switch
			return true;
		}
	};

	/**
	 * comp_any source backing the grid and chart; null until CreateCustomTable runs, and
	 * FillCustomTable depends on it.
	 */
	gsGenericDataSource TTable;

	protected void CreateCustomTable() {
		try {
			TTable = GetDataSourceFindById("comp_any");
			// Dropping and recreating means each new page starts with an empty table whose columns
			// match CreateFields.
			String QUERY = ("DROP TABLE " + "[TMP_VENTMES]");
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();

			// Column names must equal the comp_any field names, since editors and ContentValues
			// address them by name.
			QUERY = ("CREATE TABLE " + "[TMP_VENTMES] (");
			QUERY += "\n  " + "[MES] " + "nvarchar(2)";
			QUERY += "\n, " + "[BI] " + "numeric(18,2)";
			QUERY += "\n, " + "[IMP] " + "numeric(18,2)";
			QUERY += "\n, " + "[BRUTO] " + "numeric(18,2)";
			QUERY += "\n, " + "[Unbound_Nombre_Mes] " + "nvarchar(50)";
			QUERY += "\n";
			QUERY += ");";
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();

			// Leaves comp_any reading the scratch table.
			QUERY = ("SELECT * FROM " + "TMP_VENTMES");
			TTable.setQuery(QUERY);
		} catch (Exception E) {
			// Any failure is shown as an error message instead of being thrown to the caller.
			cCommon.ShowAbstractMessage(context,
					pEnum.MensajeKind.Error, E.getMessage(),
					E.getStackTrace());
		}
	}

	/**
	 * Rebuilds TMP_VENTMES: clear it, insert twelve zero rows, overwrite them from the "main"
	 * cursor, then re-query.
	 */
	protected void FillCustomTable() {
		try {
			TTable.ClearData("TMP_VENTMES");

			gsDataDomain ee = gsDataDomainWrapper
					.InstanciaDomain("DM_MESES");

			// A "00" pattern pads the month number, so 1 becomes "01" and 12 stays "12", matching
			// the MES values from substr.
			DecimalFormat DF = new DecimalFormat("00",
					psCommon.siodroidDecimalFormatSymbols);

			for (int i = 1; i <= 12; i++) {

				ContentValues newrow = new ContentValues();

				newrow.put("MES", DF.format(i));
				newrow.put("BI", 0.00f);
				newrow.put("IMP", 0.00f);
				newrow.put("BRUTO", 0.00f);
				// DM_MESES resolves the two-digit code to the month name shown in the grid and
				// used as the chart category.
				String LIT_MES = (String) ee.ResolveValue(DF.format(i));
				newrow.put("Unbound_Nombre_Mes", LIT_MES);

				TTable.Insert("TMP_VENTMES", newrow);
			}

			gsGenericDataSource GDS = GetDataSourceFindById("main");
			GDS.GetCursor().moveToFirst();
			// Each cursor row updates the seeded row with the same MES; for example, cursor MES
			// "03" with BRUTO 1250.5 replaces the zero in row 03. A MES outside 01 to 12 matches
			// no row and is dropped.
			while (!GDS.GetCursor().getCursor().isAfterLast()) {
				ContentValues CV = new ContentValues();

				// Sums are read as double, so they are held at double precision.
				CV.put("BI", GDS.GetCursor().getDouble("BI"));
				CV.put("IMP", GDS.GetCursor().getDouble("IMP"));
				CV.put("BRUTO", GDS.GetCursor().getDouble("BRUTO"));

				TTable.Modify(
						"TMP_VENTMES",
						CV,
						"MES = ?",
						new String[] { GDS.GetCursor().getString("MES") });

				GDS.GetCursor().moveToNext();
			}

			// Re-queries so the grid and chart cursors see the updated rows.
			TTable.setQuery("SELECT * FROM " + "TMP_VENTMES");
			TTable.RefreshCursor();

		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context,
					pEnum.MensajeKind.Error, E.getMessage(),
					E.getStackTrace());
		}
	}
}
