/*
 * Lists the rows of td_CabecerasTicket whose Estado is 'D' and whose UsuarioCobro is set, newest
 * FechaCobro first, in a grid with count and sum footers. The constructor builds the page, and the
 * framework's Create* overrides register the query, the filter action, the fields and the editors.
 * Those editors read their fields from the "main" data source. Pressing the filter button goes
 * through ODAEL_MODULE, which rewrites the "main" query from the date-range editor and refreshes
 * the cursor. Command_Generic sends the same grid and date range to the shared print helper.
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
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.Calendar;
import java.util.Date;

/**
 * Grid-style data page. TMP holds the inflated layout so that Close can empty it.
 */
public class aListadoTicketsDescartados extends gsGenericData {
	private LinearLayout TMP;

	/**
	 * Handles data actions in place of the default handler (see setOnDataActionAlternative in the
	 * constructor). It returns true for every action, including the ones it ignores.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE= new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()){
				case Custom:
					// Only the filter button registered in CreateActions is handled here. Other
					// Custom codes fall through to the break.
					if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")){
						pDateRange DR=(pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						// With AllDates set, the FechaCobro bounds are dropped and every matching
						// row is listed. Otherwise the same query is bounded by the range's
						// FromDate and ToDate, both inclusive.
						if (DR.AllDates==true){
							gsGenericDataSource m_DS = GetDataSourceFindById("main");
							m_DS.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'D' and UsuarioCobro is not null order by FechaCobro desc");
							// The new query has no effect until the cursor is refreshed.
							m_DS.RefreshCursor();
						}else{
							gsGenericDataSource m_DS = GetDataSourceFindById("main");
							m_DS.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc");
							m_DS.RefreshCursor();
						}
					}
					break;
			}
			return true;
		}
	};

	/**
	 * theParent must be a LinearLayout, because InstantiatePage casts it to one.
	 */
	public aListadoTicketsDescartados(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);

		// Must be set before InstantiatePage, which gets the inflater service from context.
		context = theContext;

		// Registers "Codigo" in Claves. Codigo is also one of the fields declared in CreateFields.
		Claves.add("Codigo");

		// Inflates the page and sets the caption from the report's string resource.
		InstantiatePage((LinearLayout) theParent, R.string.Lista_de_Tickets_Descartados);
		gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;
		// Gives the host activity both the resource-based help and the string-based help for this
		// report.
		form.setHelpCaption(R.string.Ayuda___Lista_de_Tickets_Descartados);
		form.setHelpMessage(R.string.HELPLISTATICKETSDESCARTADOS);
		form.setSHelpCaption("Ayuda___Lista_de_Tickets_Descartados");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados));
		pEnum.pageLayout m_OldPageLayout= PageLayout;
		PageLayout=pEnum.pageLayout.Single;
		ActivityMenu=form.ActivityMenu;
		ActivityForm =form;
		// Routes actions to ODAEL_MODULE, so the filter button's Custom action reaches the handler
		// above.
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	public void InstantiatePage(LinearLayout TagLayout, int idcaption) {
		// Because inflate is given a root and no attachToRoot flag, it attaches the layout to
		// TagLayout and returns TagLayout itself. TMP is therefore the parent layout.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, TagLayout);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The card caption uses the same localized text as the header TextView.
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	@Override
	public void Close(){
		// The base class closes first. The views are removed afterwards.
		super.Close();

		// The null check plus clearing TMP makes a second Close a no-op. It also drops the
		// reference to the parent layout.
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}

	@Override
	public void CreateDataConnection() {
		// The initial range covers the current calendar month, matching what the filter would give
		// for that month.
		pDateRange DR = new pDateRange();
		Date Ahora = new Date();
		// getYear and getMonth are passed back unchanged, so the year offset stays consistent. The
		// result is day 1 of this month at 00:00:00.
		DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
		Calendar C50 = Calendar.getInstance();
		C50.setTime(DR.FromDate);
		// getActualMaximum gives the month's real length. A 30-day month ends on day 30 at
		// 23:59:59, and a leap-year February ends on day 29.
		DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), C50.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		
		// The SQL is identical in both branches. Only the connection name changes: "main"
		// normally, "training" when cCore._TrainingUsuario is set.
		if (cCore._TrainingUsuario == false)
			QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc", "main");
		else
			QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc", "training");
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
	public void CreateActions() {
		// Registers the Custom action that ODAEL_MODULE matches by code. The button is linked to
		// it at the end of CreateFields.
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	@Override
	public void CreateFields() {
		// Fields are declared before the editors, because the grid columns below look them up by
		// name in the "main" data source.
		FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
		FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
		FieldAdd("main", "FechaCobro", "DM_DATETIME", false, false);
		// An unbound display field that takes UsuarioCobro as its extra argument. That is the
		// column the queries require to be non-null.
		FieldAdd("main", "Unbound_NombreUsuario", "DM_NOMBREUSUARIOS", false, false, true, "UsuarioCobro");
		FieldAdd("main", "BaseImponible", "DM_MONEY", false, false);
		FieldAdd("main", "Impuestos", "DM_MONEY", false, false);
		FieldAdd("main", "Importe", "DM_MONEY", false, false);
		FieldAdd("main", "Impresiones", "DM_NUMERIC_0DEC", false, false);
		FieldAdd("main", "Tipo", "DM_TIPO_TICKET", false, false);

		// The date-range editor is read both by the filter action and by Command_Generic.
		EditorAdd("main",pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null, 20, 71, 260, 66, "", null,"DM_NOMBRE_20", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		
		// The grid is bound to the "main" data source. Its -1 width and height differ from the
		// fixed sizes of the editors above.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Tickets Descartados"), GetDataSourceFindById("main"), true, "", 0);

		// Each column editor is parented to Gr_Documentos and bound to one field of "main".
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 170, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 145, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreUsuario"), "DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 100, cCommon.getLanguageString("Base Imp."), GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 100, cCommon.getLanguageString("Impuestos"), GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 100, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 70, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impresiones", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 80, cCommon.getLanguageString("Impresiones"), GetDataSourceFindById("main").FieldCollectionFindByName("Impresiones"), "DM_NUMERIC_0DEC", 0);

		// The Codigo column shows a row count in its footer. The money columns below show sums.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the action from CreateActions. If that action were not registered
		// yet, the lookup would find nothing.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}

	/**
	 * Prints or exports the grid's current rows through aListadoFramework. The header shows the
	 * date range, or is built with null dates when AllDates is set.
	 */
	public void Command_Generic(pEnum.PrintAction command) {
		// The grid editor wraps an abstract grid, and the concrete gsEditGrid is two references
		// deep.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
		pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		if (DR.AllDates == true)
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets_Descartados), aListadoFramework.getParsedDates(null, null));
		else
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets_Descartados), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
	}

}
