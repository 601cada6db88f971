/*
 * Builds a report screen of ticket sales totalled per product family. The "main" query sums units
 * and amounts per article from ticket lines joined to their headers (header state 'A', line state
 * other than 'D'). FillCustomTable then walks those rows, finds each article's family and adds the
 * figures into the scratch table TMP_LVF, which backs the "resultado" data source shown in the
 * grid. The filter button rebuilds the "main" query for the chosen range and refills the table,
 * and Command_Generic prints or exports the grid. CreateDataConnection must run before any fill,
 * because it creates TMP_LVF and sets TTable.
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
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasFamilias extends gsGenericData {
	/**
	 * Page root inflated by InstantiatePage; Close empties it and clears the reference.
	 */
	private LinearLayout TMP;
	/**
	 * The "resultado" data source over TMP_LVF, assigned in CreateCustomTable; if a fill runs
	 * before that, the null access is caught and shown as an error message.
	 */
	gsGenericDataSource TTable;
	
	// ************************************************************************************
	// 
	// 	CONSTRUCTOR
	// 
	// ************************************************************************************	
	public aListadoVentasFamilias(
			Object theParent,
			Context theContext,
			cSiodroidActivity form
			) {
		// The context must be stored before InstantiatePage, which uses it to get the layout
		// inflater.
		super(null);
		super.context = theContext;

		// Registers "Codigo" in the key list; FillCustomTable keeps exactly one TMP_LVF row per
		// family code.
		Claves.add("Codigo");
		
		InstantiatePage((LinearLayout) theParent, R.string.Ventas_por_Familia);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		(form).setHelpCaption(R.string.Ayuda___Ventas_por_Familia);
		(form).setHelpMessage(R.string.HELPVENTASPORFAMILIA);
		(form).setSHelpCaption("Ayuda___Ventas_por_Familia");
		(form).setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias));
		// --------------------------------------------------------------------
		// Forzar el tipo de PageLayout que se necesita
		// --------------------------------------------------------------------
		pEnum.pageLayout layout = this.PageLayout;
		this.PageLayout = pEnum.pageLayout.Single;			
		// --------------------------------------------------------------------

		this.ActivityMenu = form.ActivityMenu;
		// The next line casts this form to pInformesLauncher, so the constructor throws
		// ClassCastException for any other activity.
		this.ActivityForm = form;
		((pInformesLauncher) this.ActivityForm).print_showticketprinter = true;
		// Instance field initializers run right after super(null) returns, so ODAEL_MODULE is
		// already built when it is registered here.
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	// ************************************************************************************
	//
	//	ODAEL_MODULE
	//
	// ************************************************************************************		
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
				// Every action returns true; only a Custom action whose code is the filter button
				// does any work.
				switch (action.getAction())	{		
				case Custom:
					if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro")) {
						// Reads the range chosen in the date editor; with AllDates set, its
						// From/To dates are ignored.
						pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						if (DR.AllDates) {
							//Todas las fechas
							gsGenericDataSource dataSource = GetDataSourceFindById("main");
							// Same aggregation as the ranged query below, minus the FechaCobro
							// bounds.
							dataSource.setQuery("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D'" + " group by LINT.Articulo" + " order by LINT.Articulo asc");
							dataSource.RefreshCursor();
						} else {
							//Rango de fechas
							gsGenericDataSource dataSource = GetDataSourceFindById("main");
							// Both bounds are inclusive and are embedded as quoted text produced
							// by pBasics.getFieldFromDate.
							dataSource.setQuery("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D'" + " and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo" + " order by LINT.Articulo asc");
							dataSource.RefreshCursor();
						}
						
						// Rebuilds TMP_LVF from the cursor just refreshed, so the grid shows
						// families for the new range.
						FillCustomTable(null, null);
					}
					return true;
				default:
					return true;
				}
		}};			

	// *************************************************************************************
	// 
	// 	METODOS DE CARGA
	// 
	// *************************************************************************************
	public void InstantiatePage(LinearLayout root, int idcaption) {
		// Carga definición y estructura de la página
		this.TMP = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
		// The body RelativeLayout of the inflated page becomes viewRoot for the generic framework.
		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		// --------------------------------------------------------------------
		// Textos traducidos
		// --------------------------------------------------------------------
		((TextView)this.TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)this.TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);		
	    setCardCaption(cCommon.getLanguageString(idcaption));		
	}

	public void Close() {
		super.Close();
		// Clearing TMP means a second Close call skips this block.
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	/**
	 * The four "resultado" fields mirror the TMP_LVF columns by name; the grid columns are bound
	 * to them further down.
	 */
	public void CreateFields() {
		(this).FieldAdd("resultado", "Codigo", "DM_CODIGO_50", true, false, true);
		(this).FieldAdd("resultado", "Nombre", "DM_NOMBRE_60", true, false);
		(this).FieldAdd("resultado", "Unidades", "DM_NUMERIC_3DEC", false, false);
		(this).FieldAdd("resultado", "Importe", "DM_MONEY", false, false);

		(this).EditorAdd("main",pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null,20,71,260,66,"",null,"DM_NOMBRE_20",0);
		(this).EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330,71,70,66,cCommon.getLanguageString("Filtrar"),(this).GetDataSourceFindById("resultado"),false,"",0);
		(this).GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

		(this).EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,10, 135,-1,-1,cCommon.getLanguageString("Lista de Familias"), (this).GetDataSourceFindById("resultado"),true, "", 0);
		(this).EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_CodFamilia",(this).GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,cCommon.getLanguageString("Cod. Familia"),(this).GetDataSourceFindById("resultado").FieldCollectionFindByName("Codigo"),"DM_CODIGO_50",0);
		(this).EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_CodArticulo",(this).GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,200,cCommon.getLanguageString("Familia"),(this).GetDataSourceFindById("resultado").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
		(this).EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Unidades",(this).GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Unidades"),(this).GetDataSourceFindById("resultado").FieldCollectionFindByName("Unidades"),"DM_NUMERIC_3DEC",0);
		(this).EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",(this).GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Total"),(this).GetDataSourceFindById("resultado").FieldCollectionFindByName("Importe"),"DM_MONEY",0);
		
		(this).GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		(this).GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
		(this).GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		(this).GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the action made in CreateActions; its name must match the code
		// ODAEL_MODULE checks.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		
	}

	public void CreateDataConnection() {

		// Default range is the whole current month, so the first view shows this month's sales.
		pDateRange DR = new pDateRange();
		Date Ahora = new Date();
		// getYear returns years since 1900, which is what this constructor expects, so the year
		// carries over unchanged.
		DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DR.FromDate);
		// getActualMaximum gives the month's length, e.g. 28 in a non-leap February, so the range
		// ends on the 28th at 23:59:59.
		DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		// A training user gets the same SQL run on the "training" connection instead of "main".
		if (!cCore._TrainingUsuario)
			QueryAdd("main", "select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D'" + " and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo" + " order by LINT.Articulo asc", "main");
		else
			QueryAdd("main", "select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D'" + " and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo" + " order by LINT.Articulo asc", "training");
		// "resultado" starts with an empty query on the "internal" connection; CreateCustomTable
		// then sets its SQL.
		QueryAdd("resultado","","internal");
		CreateCustomTable();
		// Activated only after TMP_LVF exists and its SELECT query is set.
		this.GetDataSourceFindById("resultado").ActivateDataConnection(false);
	}
	
	public void Command_Generic(pEnum.PrintAction command){
		// The print framework needs the concrete grid widget behind the "Gr_Documentos" editor.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
		IL.mDataSource = (this).GetDataSourceFindById("resultado");
		IL.mPrint2Lines = true;
		// Print layout uses the four TMP_LVF columns, and the two summary fields repeat the Sum
		// footers that CreateFields sets on the grid.
		IL.AddPrintField("Codigo", "Cod. Familia",14,false,1);
		IL.AddPrintField("Nombre", "Familia",-1,false,1);
		IL.AddPrintField("Unidades", "Unidades",18,false,2);
		IL.AddPrintField("Importe", "Total",-1,true,2);
		IL.AddPrintSumarizeField("Unidades","Unidades",-1,true,1);
		IL.AddPrintSumarizeField("Importe","Total",-1,true,2);
		
		pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		// With all dates selected, null bounds are passed so the printed heading carries no range.
		if (DR.AllDates){					
			aListadoFramework.doPrintCommand(
					command, 
					eGrid, 
					(cSiodroidActivity)ActivityForm, 
					cCommon.getLanguageString(R.string.Ventas_por_Familia), 
					aListadoFramework.getParsedDates(null,null),
					IL);
		} else {
			aListadoFramework.doPrintCommand(
					command, 
					eGrid, 
					(cSiodroidActivity)ActivityForm, 
					cCommon.getLanguageString(R.string.Ventas_por_Familia), 
					aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate),
					IL);
		}
		
	}
	
	/**
	 * A Custom toolbar action named like the button; executing it reaches the Custom case of
	 * ODAEL_MODULE.
	 */
	public void CreateActions() {
		(this).ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro",pEnum.ToolBarAction.Custom, "main");
	}

	public void CreateFilterBar() {
	}

	public void CreateToolBar() {
	}

	public void CreateFooterBar() {
	}


	/**
	 * First fill uses the default month query set up in CreateDataConnection.
	 */
	public void ViewInitialized() {
		FillCustomTable(null,null);
	}

	protected void CreateCustomTable() {
		// Any SQL failure here jumps straight to the message box, skipping the statements after
		// it.
		try {
			//****************************************
			// Vaciar la tabla
			//****************************************
			TTable = GetDataSourceFindById("resultado");
			
			// Drops the table first so each screen opening starts from an empty TMP_LVF.
			String QUERY = "DROP" + " TABLE [TMP_LVF]";

			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			//****************************************
			// Añadiendo tabla TMP para los documentos
			//****************************************	
			QUERY ="CREATE TABLE [TMP_LVF] (\n";
			QUERY += "  [Codigo] nvarchar(50)\n";
			QUERY += ", [Nombre] nvarchar(80)\n";
			// Both numeric columns keep two decimals, so values summed with more decimals are
			// stored at that scale.
			QUERY += ", [Unidades] numeric (18,2)\n";
			QUERY += ", [Importe] numeric (18,2)\n";
			
			
			QUERY += ");";
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			
			// Only sets the query; ActivateDataConnection in CreateDataConnection opens it.
			TTable.setQuery("SELECT * FROM TMP_LVF");

		} catch (Exception E) {
			cCommon.ShowAbstractMessage( context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
	}
	
	// Duplica las comillas simples para poder usar el valor dentro de un literal SQL
	private static String escapeSql(String value) {
		// Null is returned unchanged; otherwise each quote is doubled, e.g. a'b becomes a''b.
		if (value == null)
			return null;
		return value.replace("'", "''");
	}
	
	/**
	 * Merges per-article totals into per-family rows: each sales row is resolved article to
	 * family, then inserted or added onto that family's TMP_LVF row. Both parameters are ignored.
	 */
	protected void FillCustomTable(String text1,String text2){
		try {
			// Empties TMP_LVF so repeated filters do not add onto old totals.
			TTable.ClearData("TMP_LVF");
			
			gsGenericDataSource gds_Ventas = this.GetDataSourceFindById("main");
			// Two helper sources on the "main" connection; their broad queries are narrowed per
			// row inside the loop.
			gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
			gds_Articulos.setConnectionId("main");
			gds_Articulos.setQuery("select * from tm_Articulos");
			gds_Articulos.ActivateDataConnection(false);
			gsGenericDataSource gds_Familias = new gsGenericDataSource(null);
			gds_Familias.setConnectionId("main");
			gds_Familias.setQuery("select * from tm_Familias");
			gds_Familias.ActivateDataConnection(false);
			
			// Loop runs from the first sales row until the cursor is past the last one, so an
			// empty result adds no rows.
			gds_Ventas.GetCursor().moveToFirst();
			
			while(!gds_Ventas.GetCursor().getCursor().isAfterLast()){
				ContentValues RR = pBasics.getRecord(gds_Ventas.GetCursor().getCursor());
				// Finds the article by its code; only the first matching record is used.
				gds_Articulos.setQuery("select * from tm_Articulos where Codigo = '" + escapeSql(RR.getAsString("ARTICULO")) + "'");
				gds_Articulos.RefreshCursor();
				//Me posiciono en el cursor de ese item
				gds_Articulos.GetCursor().moveToFirst();
				ContentValues ARTICULO = null;
				// Sales for an article missing from tm_Articulos are left out of the report.
				if (gds_Articulos.GetCursor().getCount()>0)
					ARTICULO = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());
				
				if (ARTICULO!=null){
					gds_Familias.setQuery("select * from tm_Familias where Codigo = '" + escapeSql(ARTICULO.getAsString("Familia")) + "'");
					gds_Familias.RefreshCursor();
					//Me posiciono en el cursor de ese item
					gds_Familias.GetCursor().moveToFirst();
					ContentValues FAMILIA = null;
					if (gds_Familias.GetCursor().getCount()>0)
						FAMILIA = pBasics.getRecord(gds_Familias.GetCursor().getCursor());
					
					// Likewise, an article whose family code has no tm_Familias row contributes
					// nothing.
					if(FAMILIA!=null){
						
						// This narrows TTable's query to one family, which is why the full SELECT
						// is restored after the loop.
						TTable.setQuery("SELECT * FROM TMP_LVF where Codigo = '" + escapeSql(FAMILIA.getAsString("Codigo")) + "'");
						TTable.RefreshCursor();
						TTable.GetCursor().moveToFirst();
						
						ContentValues VENTA = null;
						if (TTable.GetCursor().getCount()>0)
							VENTA = pBasics.getRecord(TTable.GetCursor().getCursor());
						
						// First article of this family: creates its row with this article's units
						// and amount.
						if (VENTA==null){
							//Aun no existe el registro,lo creo
							ContentValues NEWR = new ContentValues();
							NEWR.put("Codigo", FAMILIA.getAsString("Codigo"));
							NEWR.put("Nombre", FAMILIA.getAsString("Nombre"));
							NEWR.put("Unidades", RR.getAsDouble("UNI"));
							NEWR.put("Importe", RR.getAsDouble("IMP"));
							TTable.Insert("TMP_LVF", NEWR);
						}else{
							//Ya existe el registro,lo sumo
							ContentValues NEWR = new ContentValues();
							// Later articles add onto the stored totals, e.g. 3 units/10.50 plus 2
							// units/4.00 gives one row of 5 units and 14.50.
							Double unidades = VENTA.getAsDouble("Unidades");
							Double importe = VENTA.getAsDouble("Importe");

							NEWR.put("Unidades", (unidades + RR.getAsDouble("UNI")));
							NEWR.put("Importe", (importe + RR.getAsDouble("IMP")));
							
							// Only the two totals change; the WHERE clause selects the row by
							// family code.
							TTable.Modify("TMP_LVF", NEWR, "Codigo=?", new String[]{FAMILIA.getAsString("Codigo")});
						}
					}
				}
				// Must advance on every pass, including skipped articles, or the loop never ends.
				gds_Ventas.GetCursor().moveToNext();
			}
			
			// Helper sources are released only on success; an exception skips these calls.
			gds_Familias.CloseDataConnection();
			gds_Familias.Destroy();
			
			gds_Articulos.CloseDataConnection();
			gds_Articulos.Destroy();
			
			// Restores the full table query so the grid lists every family row.
			TTable.setQuery("SELECT * FROM TMP_LVF");
			TTable.RefreshCursor();
		} catch (Exception E) {
			// On error the table may hold only the rows written before the failure.
			cCommon.ShowAbstractMessage( context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
		
	}


}
