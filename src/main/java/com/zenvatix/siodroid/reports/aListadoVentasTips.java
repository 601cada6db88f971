/*
 * Builds a grid report of tip payments. Ticket payments joined with their headers are loaded into
 * the "ventas" data source. The rows whose payment medium is of type "P" are copied into a local
 * TMP_LTI table, which the "main" data source and the grid read. CreateDataConnection starts with
 * the current month and the current user; ViewInitialized then selects that user in the combo and
 * fills the table, and the filter button goes through ODAEL_MODULE, which rewrites the "ventas"
 * query from the chosen range and user and refills TMP_LTI. The TTable field is shared by the
 * table methods, so CreateCustomTable must run before FillCustomTable.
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
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;

import java.util.Calendar;
import java.util.Date;

/**
 * The Create* and ViewInitialized overrides are the hooks this page fills in; none of them is
 * called from this class itself, apart from CreateCustomTable and FillCustomTable, which are its
 * own helpers.
 */
public class aListadoVentasTips extends gsGenericData {
	
	/**
	 * Container kept so Close can empty and drop it; it is null after Close.
	 */
	private LinearLayout TMP;
	/**
	 * The "main" data source, set in CreateCustomTable and used by FillCustomTable to clear,
	 * insert into and requery TMP_LTI.
	 */
	gsGenericDataSource TTable;
	
	public aListadoVentasTips(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		context=theContext;
        
        //Claves
        Claves.add("Codigo");
       

		//Layout
        InstantiatePage((LinearLayout)theParent,R.string.Listado_de_propinas);
		
		//Kind
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		//Help
		form.setHelpCaption(R.string.Ayuda___Listado_de_propinas);
		// Local help text; the next lines set the web help section for the same report.
		form.setHelpMessage(R.string.HELPLISTADOPROPINAS);

		//Help web
		form.setSHelpCaption("Ayuda___Listado_de_propinas");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasTips));

		//Layout
		PageLayout = pEnum.pageLayout.Single;

		//Menu
		this.ActivityMenu=form.ActivityMenu;
		// Stored so Command_Generic can cast it back to cSiodroidActivity for printing.
		this.ActivityForm=form;
		
		//Alternative listeners
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	public void InstantiatePage(LinearLayout root, int idcaption) {
		// Inflating with a non-null root attaches the layout to it and returns that root, so TMP
		// is the parent passed in, and Close later empties that parent.
		TMP = (LinearLayout) ((LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.assistpage, root);
		// Editors are placed in the page body found under the parent.
		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);
		// The same localised caption is used for the card.
		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	@Override
	public void Close(){
		super.Close();        
        
        // The guard makes a second Close harmless, since TMP is nulled once its views are removed.
        if (TMP != null){
        	TMP.removeAllViews();
        	TMP.removeAllViewsInLayout();
        	TMP = null;
        }
    }
	
	// Define los campos
	@Override
	public void CreateFields() {
		// Field names must match the TMP_LTI columns made in CreateCustomTable, since the grid
		// reads that table through "main".
		this.FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
		this.FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
		this.FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
		this.FieldAdd("main", "FechaCobro", "DM_DATETIME", false, false);
		this.FieldAdd("main", "UsuarioCobro", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "IMP", "DM_MONEY", false, false);

		// Supplies FromDate, ToDate and AllDates to the filter listener and to Command_Generic.
		this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_NombreUsuarios", null, 40, 71, 260, 66, "", null, "DM_NOMBREUSUARIOS", 0);
		// The combo may be left blank, which lets the filter drop the user condition.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66,cCommon.getLanguageString("Filtrar"), this.GetDataSourceFindById("main"), false, "", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		// Grid over the "main" data source; each column below is bound to one of the fields
		// defined above.
		this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Propinas"), this.GetDataSourceFindById("main"), true, "", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Factura"), this.GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), this.GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Vendedor"), this.GetDataSourceFindById("main").FieldCollectionFindByName("UsuarioCobro"), "DM_NOMBRE_60", 0);
		// Shows IMP, which FillCustomTable fills from the payment's Importe.
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Propina"), this.GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY", 0);

		// The column footer sums the tip column, labelled "Total: ".
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		// Binds the button to the data action of the same name registered in CreateActions, the
		// Custom action that ODAEL_MODULE handles.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}
	
	@Override
	public void CreateDataConnection(){
		//Fechas del mes
		pDateRange DR = new pDateRange();
		Date Ahora = new Date();

		// The deprecated Date constructor takes year minus 1900 and a 0-based month, which getYear
		// and getMonth already return, so this is midnight on day 1 of the current month.
		DR.FromDate = new Date(Ahora.getYear(),Ahora.getMonth(),1,0,0,0);

		Calendar C50 = Calendar.getInstance();
		C50.setTime(DR.FromDate);

		// getActualMaximum gives the month length, e.g. 30 for April or 29 for February in a leap
		// year, so ToDate is 23:59:59 on the last day.
		DR.ToDate = new Date(Ahora.getYear(),Ahora.getMonth(),C50.getActualMaximum(Calendar.DATE),23,59,59);

		//Conexiones
		String ConstSQL = "";

		// Both branches build the same SQL; only the connection id differs, "training" for a
		// training user and "main" otherwise.
		if (!cCore._TrainingUsuario) {
			// Payments not in state 'D' joined to their ticket header by code and till, headers in
			// state 'A', within the current month and collected by the current user, oldest first.
			ConstSQL = "select CABT.Caja, CABT.Codigo, CABT.CodigoFiscal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and UsuarioCobro = '" + cCore._CodigoUsuario + "' order by FechaCobro asc";
			QueryAdd("ventas", ConstSQL, "main");
		}else{
			ConstSQL = "select CABT.Caja, CABT.Codigo, CABT.CodigoFiscal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and UsuarioCobro = '" + cCore._CodigoUsuario + "' order by FechaCobro asc";
			QueryAdd("ventas", ConstSQL, "training");
		}

		// "main" gets an empty query on the internal connection; CreateCustomTable then points it
		// at TMP_LTI.
		QueryAdd("main", "", "internal");

		//Tables
		CreateCustomTable();

		// Activates "main" on the just-created and so still empty TMP_LTI; ViewInitialized fills
		// it.
		this.GetDataSourceFindById("main").ActivateDataConnection(false);
	}
	
	/**
	 * Passes the command and the grid to aListadoFramework; with AllDates set, null dates are
	 * parsed so no range is given, otherwise the editor's from and to dates.
	 */
	public void Command_Generic(pEnum.PrintAction command) {
		gsAbstractEditGrid eAbsGrid=(gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
		pDateRange DR = (pDateRange)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		if (DR.AllDates){
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Listado_de_propinas), aListadoFramework.getParsedDates(null,null));
		}else{
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Listado_de_propinas), aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate));
		}
	}
	
	// Menu toolbar
	@Override
	public void CreateToolBar() {
	}
	
	// Botones standar inferiores
	@Override
	public void CreateFooterBar() {
	}
	
	/**
	 * The toolbar, footer and filter bar overrides are empty; filtering is done with the editors
	 * made in CreateFields.
	 */
	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void ViewInitialized(){
		// Matches the combo to the startup query, which already filters by the current user.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_NombreUsuarios").SetCurrentValue(cCore._CodigoUsuario);
		// Copies the rows loaded by the startup "ventas" query into TMP_LTI.
		FillCustomTable();
	}
	
	// Defincion de acciones sobre controles
	@Override
	public void CreateActions() {
		// Registers the Custom action named like the filter button so CreateFields can bind the
		// button to it.
		this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	// ---------------------------------
	// EVENTOS ASSOCIADOS A DATA ACTIONS
	// ---------------------------------

	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			// Se intercepta la acción
			switch (action.getAction()) {
				// Only Custom actions are handled, and within them only the filter button's code;
				// every action, handled or not, returns true.
				case Custom: {
					if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro")) {
						//Fechas
						pDateRange valor1 = (pDateRange) aListadoVentasTips.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						
						//Usuario
						String  FILTUSR = (String)aListadoVentasTips.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();
						
						// When isNotNullAndEmpty returns false for the user value, no user
						// condition is added to the query.
						if (!pBasics.isNotNullAndEmpty(FILTUSR)){
							
							// With a range chosen only the date bounds filter; with AllDates every
							// tip payment is listed.
							if (!valor1.AllDates){
								gsGenericDataSource dataSource = aListadoVentasTips.this.GetDataSourceFindById("ventas");
				        		String theSQL = "select CABT.Caja, CABT.Codigo, CABT.CodigoFiscal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' order by FechaCobro asc";
				        		// Only the query is replaced, so "ventas" keeps the connection
				        		// picked in CreateDataConnection, training or main.
				        		dataSource.setQuery(theSQL);
				        		dataSource.ActivateDataConnection(false);
							}else{
								gsGenericDataSource dataSource = aListadoVentasTips.this.GetDataSourceFindById("ventas");
			        			dataSource.setQuery("select CABT.Caja, CABT.Codigo, CABT.CodigoFiscal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' order by FechaCobro asc");
			        			dataSource.ActivateDataConnection(false);
							}
							
						}else{
							// Comillas escapadas para el literal SQL
							String safeUsr = FILTUSR.replace("'", "''");
							// Doubled quotes keep a value such as a'b inside one SQL literal as
							// a''b. With AllDates only the user filters; otherwise both the user
							// and the chosen range do.
							if (valor1.AllDates){
								gsGenericDataSource dataSource = aListadoVentasTips.this.GetDataSourceFindById("ventas");
			        			dataSource.setQuery("select CABT.Caja, CABT.Codigo, CABT.CodigoFiscal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and UsuarioCobro = '" + safeUsr + "' order by FechaCobro asc");
			        			dataSource.ActivateDataConnection(false);
							}else{
								gsGenericDataSource dataSource = aListadoVentasTips.this.GetDataSourceFindById("ventas");
				        		dataSource.setQuery("select CABT.Caja, CABT.Codigo, CABT.CodigoFiscal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' and UsuarioCobro = '" + safeUsr + "' order by FechaCobro asc");
				        		dataSource.ActivateDataConnection(false);
							}
						}
						
						// Refills TMP_LTI from the new "ventas" rows so the grid reflects the
						// filter.
						aListadoVentasTips.this.FillCustomTable();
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
	 * Recreates TMP_LTI on each data connection setup, so rows from earlier use are gone; any
	 * exception from the SQL calls is shown as an error message instead of propagating.
	 */
	protected void CreateCustomTable(){
		try{
			TTable = GetDataSourceFindById("main");
        	
        	String QUERY;
    		// Dropping first lets the CREATE below run against a fresh table.
    		QUERY = "DROP TABLE [TMP_LTI]";
        	TTable.setQuery(QUERY);
    		TTable.ExecuteSQL();
    		
    		QUERY = "CREATE TABLE [TMP_LTI] (\n"; 
    		QUERY += "  [Caja] nvarchar(2)\n";
    		QUERY += ", [Codigo] numeric (18,0)\n";
    		QUERY += ", [CodigoFiscal] numeric (18,0)\n";
    		// FechaCobro is kept as 14-character text, copied as the string read from the cursor.
    		QUERY += ", [FechaCobro] nvarchar(14)\n";
    		QUERY += ", [UsuarioCobro] nvarchar(80)\n";
    		QUERY += ", [IMP] numeric (18,2)\n";
       		QUERY += ");"; 	
       		TTable.setQuery(QUERY);

    		TTable.ExecuteSQL();  
    		// Leaves "main" reading the new table, which CreateDataConnection then activates.
    		TTable.setQuery("SELECT * FROM TMP_LTI");
    		
		}catch(Exception E){
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
        
    }
	
	/**
	 * Needs TTable from CreateCustomTable; if it is unset the null access throws and is shown as
	 * an error message like any other failure.
	 */
	protected void FillCustomTable(){
		try{
			// Clears previous rows so repeated filtering does not pile up duplicates.
			TTable.ClearData("TMP_LTI");
			
			gsGenericDataSource IMPT = new gsGenericDataSource(null);
			IMPT.setConnectionId("main");
	        IMPT.setQuery("SELECT * FROM tm_Impuestos");
	        IMPT.ActivateDataConnection(false);

	        // Walks "ventas" from the first row until past the last; an empty result leaves
	        // TMP_LTI empty.
	        GetDataSourceFindById("ventas").GetCursor().moveToFirst();
			while(!(GetDataSourceFindById("ventas").GetCursor().getCursor().isAfterLast())){	
				// Only payments whose medium cTicket.getTipoMedio reports as "P" are copied; other
				// payments of the same ticket are skipped.
				if (pBasics.isEquals(cTicket.getTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MedioPago")),"P")){
					ContentValues EDITROW = new ContentValues();
					EDITROW.put("Caja", GetDataSourceFindById("ventas").GetCursor().getString("Caja"));
					EDITROW.put("Codigo", GetDataSourceFindById("ventas").GetCursor().getFloat("Codigo"));
					EDITROW.put("CodigoFiscal", GetDataSourceFindById("ventas").GetCursor().getFloat("CodigoFiscal"));
					EDITROW.put("FechaCobro", GetDataSourceFindById("ventas").GetCursor().getString("FechaCobro"));
					// The user code is replaced by the name from cTicket.getNombreUsuario, so the
					// grid column shows names.
					EDITROW.put("UsuarioCobro", cTicket.getNombreUsuario(GetDataSourceFindById("ventas").GetCursor().getString("UsuarioCobro")));
					// Importe goes into IMP, the column whose footer shows the sum.
					EDITROW.put("IMP", GetDataSourceFindById("ventas").GetCursor().getFloat("Importe"));
					TTable.Insert("TMP_LTI", EDITROW);
				}
				// Advances before the loop test; without it the loop would never end.
				GetDataSourceFindById("ventas").GetCursor().moveToNext();
			}
			// Requery and refresh so "main" and the grid show the new contents.
			TTable.setQuery("SELECT * FROM TMP_LTI");
			TTable.RefreshCursor();	
		}catch(Exception E){
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
        
    }
}
