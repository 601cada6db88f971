/*
 * Builds a report that totals ticket payments per user over a date range and shows the totals both
 * in a grid and in a pie chart. The constructor builds the page and installs the module action
 * listener. CreateDataConnection registers the "ventas" payment query for the current month and a
 * "main" source, then rebuilds the temporary table TMP_VTM. FillCustomTable walks the "ventas"
 * cursor, which is sorted by user, folds each user's payments into one row of TMP_VTM, and
 * re-reads that table through "main", which feeds the grid, the chart and printing. The filter
 * button rewrites the "ventas" query from the date editor and refills the table.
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

public class aListadoVentasUsuarios extends gsGenericData {

	/**
	 * Set by InstantiatePage and emptied and cleared in Close.
	 */
	private LinearLayout TMP;

	/**
	 * The "main" data source that owns TMP_VTM. It is assigned in CreateCustomTable, so
	 * FillCustomTable depends on that method having run first.
	 */
	gsGenericDataSource TTable;

	public aListadoVentasUsuarios(Object theParent, Context theContext, cSiodroidActivity form) {
		// No parent is passed to the base class, so context is assigned by hand before
		// InstantiatePage uses it to inflate.
		super(null);
		context = theContext;

		Claves.add("Codigo");

		InstantiatePage((LinearLayout) theParent, R.string.Ventas_por_Usuario);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Ventas_por_Usuario);
		form.setHelpMessage(R.string.HELPVENTASUSUARIO);

		form.setSHelpCaption("Ayuda___Ventas_por_Usuario");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios));

		// Both branches add two layers and switch to manual layout. Only the layer width differs:
		// 640 on screens above 8 inches, -1 otherwise.
		if (pBasics.isPlus8Inch()) {
			// Generate Panel (page)
			AddLayer(Boolean.valueOf(false), 640, Boolean.valueOf(false));
			AddLayer(Boolean.valueOf(false), 640, Boolean.valueOf(false));

			pEnum.pageLayout layout = PageLayout;
			PageLayout = pEnum.pageLayout.Manual;
		} else {
			// Generate Panel (page)
			AddLayer(Boolean.valueOf(false), -1, Boolean.valueOf(false));
			AddLayer(Boolean.valueOf(false), -1, Boolean.valueOf(false));

			pEnum.pageLayout layout = PageLayout;
			PageLayout = pEnum.pageLayout.Manual;
		}

		// The menu and the form are taken from the hosting activity. The cast to pInformesLauncher
		// below requires form to be that type.
		ActivityMenu = form.ActivityMenu;
		// Asociate with current activity
		ActivityForm = form;

		((pInformesLauncher) ActivityForm).print_showticketprinter = true;

		// Field initializers run before this constructor body, so ODAEL_MODULE is already built
		// when it is registered here.
		setOnDataActionAlternative(ODAEL_MODULE);

	}

	// ------------------------------------------------------------------------------
	// START
	// ------------------------------------------------------------------------------
	public void InstantiatePage(LinearLayout root, int idcaption) {
		// Because root is non-null, LayoutInflater attaches the page to root and returns root
		// itself. TMP therefore holds the parent layout, and the lookups below search it.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	@Override
	public void Close() {
		// The base class closes first. Then every view under TMP is removed and the reference is
		// dropped, so a second Close does nothing here.
		super.Close();

		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	// ------------------------------------------------------------------------------
	// COMPONENTES
	// ------------------------------------------------------------------------------
	@Override
	public void ManuallyCreateComponents() {
		// Default Dates
		pDateRange DR = new pDateRange();

		// Calendar months are zero-based. The value is only passed back into Calendar.set, so no
		// offset is needed.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);

		Calendar CR1 = Calendar.getInstance();
		CR1.set(year, month, 1, 0, 0, 0);
		DR.FromDate = CR1.getTime();

		Calendar CR2 = Calendar.getInstance();
		// getActualMaximum is read while CR2 still holds today, so it gives this month's length.
		// For February in a leap year the range ends on the 29th at 23:59:59.
		CR2.set(year, month, CR2.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		DR.ToDate = CR2.getTime();

		gsAbstractEditDateRange VV = ((gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
		VV.setFromDate(DR.FromDate);
		VV.setToDate(DR.ToDate);

		// Month mode makes the editor work on whole months, matching the first-to-last-day default
		// set above.
		VV.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
	}

	@Override
	public void ManuallyDestroyComponents() {
	}

	// ------------------------------------------------------------------------------
	// DEFINE FIELDS
	// ------------------------------------------------------------------------------
	@Override
	public void CreateFields() {
		// These field names match the TMP_VTM columns created in CreateCustomTable, so "main" can
		// bind them when it selects from that table.
		FieldAdd("main", "USUARIO", "DM_CODIGO_20", Boolean.valueOf(false), Boolean.valueOf(false));
		FieldAdd("main", "IMP", "DM_MONEY", Boolean.valueOf(false), Boolean.valueOf(false));
		FieldAdd("main", "Unbound_Nombre_Usuario", "DM_NOMBREUSUARIOS", Boolean.valueOf(false), Boolean.valueOf(true), Boolean.valueOf(true), "USUARIO");

		// The date-range editor and the filter button sit side by side at the top. The grid and
		// chart start lower, at y 135.
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), Boolean.valueOf(false), "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

		// The grid and the chart share the same position and differ in the final argument, 0
		// versus 1. The constructor adds two layers.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Ventas por Usuario"), GetDataSourceFindById("main"), Boolean.valueOf(true), "", 0);
		// The user column shows the resolved name rather than the raw user code stored in USUARIO.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Usuario", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Usuario"), "DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Usuarios), GetDataSourceFindById("main"), Boolean.valueOf(true), "", 1);
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Usuario));
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Usuario");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("IMP");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Pie);
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

		// The Total column gets a summed footer labelled "Total: ".
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the "Bt_ButtonTicketsFiltro" action that CreateActions registers on
		// "main".
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}

	@Override
	public void CreateDataConnection() {

		// The deprecated Date constructors take a year offset from 1900. Passing getYear() back in
		// round-trips it, so FromDate is the first of the current month at midnight.
		pDateRange DR = new pDateRange();
		Date Ahora = new Date();
		DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
		Calendar C50 = Calendar.getInstance();
		C50.setTime(DR.FromDate);
		// C50 is set to FromDate, so getActualMaximum gives the number of days in that month. In a
		// 31-day month ToDate becomes the 31st at 23:59:59.
		DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), C50.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		// In training mode the same query is registered with "training" as its last argument
		// instead of "main".
		if (!cCore._TrainingUsuario) {
			// NORMAL
			QueryAdd("ventas", "select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '"+pBasics.getFieldFromDate(DR.FromDate)+"' and FechaCobro <= '"+ pBasics.getFieldFromDate(DR.ToDate)+"' order by COBT.UsuarioCreacion asc", "main");
		} else {
			// PRACTICAS
			QueryAdd("ventas", "select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '"+pBasics.getFieldFromDate(DR.FromDate)+"' and FechaCobro <= '"+ pBasics.getFieldFromDate(DR.ToDate)+"' order by COBT.UsuarioCreacion asc", "training");
		}

		// "main" starts with an empty query. CreateCustomTable gives it its table SQL.
		QueryAdd("main", "", "internal");

		// INICIALIZAR TABLA
		CreateCustomTable();

		// Open All Data connections for this DataSource
		GetDataSourceFindById("main").ActivateDataConnection(Boolean.valueOf(false));
	}

	// ------------------------------------------------------------------------------
	// ACTIONS
	// ------------------------------------------------------------------------------
	public void Command_Generic(pEnum.PrintAction command) {
		// The grid's underlying component is handed to the print framework along with the field
		// layout built below.
		gsAbstractEditGrid eAbsGrid = ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference());

		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();

		// Prints one line per user, with the name in 25 columns and the amount at width -1, plus a
		// summed Total line built from IMP.
		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
		IL.mDataSource = GetDataSourceFindById("main");
		IL.mPrint2Lines = false;
		IL.AddPrintField("Unbound_Nombre_Usuario", "Usuario", 25, false, 1);
		IL.AddPrintField("IMP", "Total", -1, true, 1);

		IL.AddPrintSumarizeField("IMP", "Total", -1, true, 1);

		pDateRange DR = ((pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
		// With AllDates set, null bounds are passed so the printed header carries no date range.
		if (DR.AllDates) {
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Usuario), aListadoFramework.getParsedDates(null, null), IL);
		} else {
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Usuario), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate), IL);
		}
	}

	/**
	 * Registers the custom action that the filter button triggers. ODAEL_MODULE handles it by its
	 * code.
	 */
	@Override
	public void CreateActions() {
		// HERE I CAN OPERATE MODULE ACTIONS

		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	// ------------------------------------------------------------------------------
	// ALTERNATIVE EVENTS
	// ------------------------------------------------------------------------------
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			// The listener returns true for every action. Only the Custom action with the filter
			// button's code does any work.
			switch (action.getAction()) {
				case Custom: {
					if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
						pDateRange DR = ((pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
						// With AllDates the query keeps the same joins and state filters but drops
						// the FechaCobro bounds.
						if (DR.AllDates) {
							gsGenericDataSource tmp = GetDataSourceFindById("ventas");
							tmp.setQuery("select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' order by COBT.UsuarioCreacion asc");
							tmp.RefreshCursor();
						} else {
							gsGenericDataSource tmp = GetDataSourceFindById("ventas");
							tmp.setQuery(
									"select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '"+
											pBasics.getFieldFromDate(DR.FromDate)+"' and FechaCobro <= '"+
											pBasics.getFieldFromDate(DR.ToDate)+"' order by COBT.UsuarioCreacion asc");
							// The cursor must be refreshed before FillCustomTable, which reads the
							// "ventas" rows from it.
							tmp.RefreshCursor();
						}
						//voy a rellenar la tabla

						FillCustomTable();

					}
					break;
				}
				default: {
					break;
				}
			}
			return true;
		}
	};

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFooterBar() {
	}

	/**
	 * Fills the table once on first display, using the current-month query built in
	 * CreateDataConnection.
	 */
	@Override
	public void ViewInitialized() {
		// START
		FillCustomTable();
	}

	// ------------------------------------------------------------------------------
	// CREAR TABLA
	// ------------------------------------------------------------------------------
	protected void CreateCustomTable() {
		// An exception from any step is shown as an error message, and the steps after it are
		// skipped.
		try {
			TTable = GetDataSourceFindById("main");

			String QUERY = "DROP TABLE [TMP_VTM]";

			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();


			// IMP is stored as numeric(18,2). The user code allows 20 characters and the resolved
			// name 100.
			QUERY = "CREATE TABLE [TMP_VTM] (\n" +
				"  [USUARIO] nvarchar(20)\n" +
				", [IMP] numeric (18,2)\n" +
				", [Unbound_Nombre_Usuario] nvarchar(100)\n";


			QUERY += ");";

			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();

			// Only the query is set here. The cursor is refreshed at the end of FillCustomTable.
			TTable.setQuery("SELECT * FROM TMP_VTM");

		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}

	}


	/**
	 * One cached pair mapping a payment method code to its type.
	 */
	class MediosCache {
		public String medio;
		public String tipo;
	}

	ArrayList<MediosCache> mMediosCache = null;

	/**
	 * Linear-search cache, created on first use. Each distinct method code is looked up through
	 * cTicket.getTipoMedio once, and that result, null included, is stored and reused.
	 */
	protected String GetTipoMedio(String medio) {
		if (mMediosCache == null)
			mMediosCache = new ArrayList<MediosCache>();

		for (MediosCache MC : mMediosCache) {
			if (pBasics.isEquals(MC.medio, medio))
				return MC.tipo;
		}

		MediosCache MC = new MediosCache();
		MC.medio = medio;
		MC.tipo = cTicket.getTipoMedio(medio);

		mMediosCache.add(MC);

		return MC.tipo;
	}

	// ------------------------------------------------------------------------------
	// RELLENAR
	// ------------------------------------------------------------------------------
	protected void FillCustomTable() {
		// Empties TMP_VTM and rebuilds it from the "ventas" cursor. If the cursor has no rows,
		// EDITROW stays null, nothing is inserted and the table stays empty.
		try {

			// BORRAR CONTENIDO
			TTable.ClearData("TMP_VTM");
			// CARGAR DATOS
			String LAST_USUARIO = null;

			// Holds the row being summed for the current user. It is inserted only when the user
			// changes or the loop ends.
			ContentValues EDITROW = null;

			// The loop compares each row only with the previous one, so it depends on the query's
			// ordering by UsuarioCreacion. Rows A 10, A 5, B 7 give A 15 and B 7.
			GetDataSourceFindById("ventas").GetCursor().moveToFirst();
			while (!GetDataSourceFindById("ventas").GetCursor().getCursor().isAfterLast()) {

				// A change of user code, including the first row where LAST_USUARIO is null,
				// closes the previous row and starts a new one.
				if (!pBasics.isEquals(LAST_USUARIO, GetDataSourceFindById("ventas").GetCursor().getString("USUARIO")))
				{
					// Inserto el anterior
					if (EDITROW != null)
						TTable.Insert("TMP_VTM", EDITROW);

					LAST_USUARIO =  GetDataSourceFindById("ventas").GetCursor().getString("USUARIO");

					EDITROW = new ContentValues();
					EDITROW.put("USUARIO", GetDataSourceFindById("ventas").GetCursor().getString("USUARIO"));
					EDITROW.put("Unbound_Nombre_Usuario", cTicket.getNombreUsuario(GetDataSourceFindById("ventas").GetCursor().getString("USUARIO")));

					// Amounts are read and written as float, so each running total goes back into
					// the row as a Float.
					EDITROW.put("IMP", Double.valueOf(0));

				}

				// Payment type "P" subtracts, the rest add
				if (pBasics.isEquals(GetTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIOPAGO")), "P"))
					EDITROW.put("IMP", EDITROW.getAsFloat("IMP") - GetDataSourceFindById("ventas").GetCursor().getFloat("IMP"));
				else
					EDITROW.put("IMP", EDITROW.getAsFloat("IMP") + GetDataSourceFindById("ventas").GetCursor().getFloat("IMP"));

				// Move next
				GetDataSourceFindById("ventas").GetCursor().moveToNext();

			}

			// if haya caido en el último pongo línea
			if (EDITROW != null)
				TTable.Insert("TMP_VTM", EDITROW);


			// Re-reads TMP_VTM so the grid and chart bound to "main" show the new totals.
			TTable.setQuery("SELECT * FROM TMP_VTM");
			TTable.RefreshCursor();

		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
	}


}
