/*
 * Builds a report of complimentary ticket lines (those with Invitacion = 'S') grouped by article,
 * with a date filter, column totals and print support. CreateDataConnection sets up the "main"
 * aggregate query, which defaults to the current month, and an internal "comp_any" source.
 * CreateFields lays out the editors and then calls CreateCustomTable, which drops and recreates
 * TMP_INVITACIONES on comp_any. ViewInitialized and the filter button both call FillCustomTable.
 * It walks the main cursor, adds article names, family names and a cost per row, inserts each row
 * into that table and refreshes the grid, which is bound to comp_any. FillCustomTable depends on
 * TTable, which only CreateCustomTable assigns.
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

public class aListadoVentasInvitaciones extends gsGenericData
{
	/**
	 * Set by InstantiatePage and emptied and released in Close.
	 */
	private LinearLayout TMP;

	/**
	 * The comp_any source that holds TMP_INVITACIONES; it stays null until CreateCustomTable runs,
	 * so calling FillCustomTable before then ends in its catch block.
	 */
	gsGenericDataSource TTable;

	public aListadoVentasInvitaciones(Object theParent, Context theContext, cSiodroidActivity form)
	{
		super(null);

		context = theContext;
		
		Claves.add("Codigo");

		InstantiatePage((LinearLayout) theParent, R.string.Listado_de_Invitaciones);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Listado_de_Invitaciones);
		form.setHelpMessage(R.string.HELPLISTADOINVITACIONES);
		form.setSHelpCaption("Ayuda___Listado_de_Invitaciones");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones));

		pEnum.pageLayout layout = PageLayout;
		PageLayout = pEnum.pageLayout.Single;

		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		
        // ODAEL_MODULE is a field initializer, so it has already been assigned once super()
        // returns, and it is not null here.
        setOnDataActionAlternative(ODAEL_MODULE);
	
	}

	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		// Because a root is passed, inflate attaches the page layout to root and returns root
		// itself, so TMP is the parent container and the lookups below search within it.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	@Override
	public void Close()
	{
		// The base class closes first, then the container is emptied and the reference dropped;
		// the null check makes a second Close harmless.
		super.Close();
		if (TMP != null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
    public void CreateFields()
    {
		// These comp_any field names must match the TMP_INVITACIONES columns and the ContentValues
		// keys used in FillCustomTable.
		FieldAdd("comp_any", "ARTICULO", "DM_CODIGO_50", false, false);
		FieldAdd("comp_any", "NOMBRE_ARTICULO", "DM_NOMBRE_60", false, false);
		FieldAdd("comp_any", "NOMBRE_FAMILIA", "DM_NOMBRE_60", false, false);
		FieldAdd("comp_any", "UNIDADES", "DM_NUMERIC_3DEC", false, false);
		FieldAdd("comp_any", "IMPORTE", "DM_MONEY", false, false);
		FieldAdd("comp_any", "COSTE", "DM_MONEY",false,false);

        // Controles

        // Filtros

		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);

        // The button only becomes active through the action link set further down, which points to
        // the action created in CreateActions and handled by ODAEL_MODULE.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		
		// The grid reads comp_any, the filled temporary table, not the main query, so it shows
		// nothing new until FillCustomTable has run.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Invitaciones"), GetDataSourceFindById("comp_any"), true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Cod. Artículo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Nombre Artículo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("NOMBRE_ARTICULO"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Familia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("NOMBRE_FAMILIA"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNIDADES"), "DM_NUMERIC_3DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMPORTE"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Coste", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Coste"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("COSTE"), "DM_MONEY", 0);

		// Sum footers; Unidades and Importe come straight from the aggregate query, while Coste is
		// computed per row in FillCustomTable.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
 
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));


		// The table is created after the field and editor definitions so the grid's source exists
		// with the expected columns.
		CreateCustomTable();

	}

	@Override
    public void ViewInitialized()
    {
		FillCustomTable();
    }

	@Override
    public void CreateDataConnection()
    {
		pDateRange DR = new pDateRange();

		Date Ahora = new Date();
		// The deprecated Date constructor takes the year offset by 1900, the same form getYear
		// returns, so the values pass straight through. In April this gives 1 April 00:00:00.
		DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);

		Calendar C50 = Calendar.getInstance();
		C50.setTime(DR.FromDate);
		// getActualMaximum gives the length of the month of FromDate, so in April ToDate is 30
		// April 23:59:59, and in a leap-year February it is the 29th.
		DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), C50.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		// The SQL is the same in both branches; only the connection changes, to "training" when
		// the training flag is set.
		if (!cCore._TrainingUsuario)
			QueryAdd("main", "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and LINT.Invitacion = 'S'" + " and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" +  pBasics.getFieldFromDate(DR.ToDate) + "'" + " group by LINT.Articulo" + " order by LINT.Articulo asc", "main");
		else
			QueryAdd("main", "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and LINT.Invitacion = 'S'" + " and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" +  pBasics.getFieldFromDate(DR.ToDate) + "'" + " group by LINT.Articulo" + " order by LINT.Articulo asc", "training");
		
		// comp_any starts with an empty query on the internal connection; CreateCustomTable sets
		// its SQL afterwards.
		QueryAdd("comp_any", "", "internal");
		
		GetDataSourceFindById("comp_any").ActivateDataConnection(false);
    }

	@Override
    public void CreateFilterBar()
    {

    }

	@Override
    public void CreateFooterBar()
    {

    }

	@Override
	public void CreateToolBar()
	{

	}

	public void Command_Generic(pEnum.PrintAction command) 
    {
    	gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
    	gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();

		// The range editor's value is cast to pDateRange; with AllDates set, getParsedDates
		// receives nulls instead of the two dates.
		pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		
		if (DR.AllDates)
		{
			aListadoFramework.doPrintCommand(command,eGrid, ((cSiodroidActivity)ActivityForm),cCommon.getLanguageString(R.string.Listado_de_Invitaciones),aListadoFramework.getParsedDates(null,null));
		}
		else
		{
			aListadoFramework.doPrintCommand(command,eGrid, ((cSiodroidActivity)ActivityForm),cCommon.getLanguageString(R.string.Listado_de_Invitaciones),aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate));
		}
    }

	@Override
	public void CreateActions()
	{
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
    {
        @Override
        public Boolean OnDataActionExecute(gsAction action)
        {
            // Every action returns true; only a Custom action whose code is the filter button does
            // any work.
            switch (action.getAction())
            {
                case Custom:
                    if(pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro"))
                    {
						pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			    		if(DR.AllDates)
			    		{
				            gsGenericDataSource tmp = GetDataSourceFindById("main");
				            // The source is closed before setQuery so that reactivating it runs
				            // the new SQL. With AllDates, the FechaCobro bounds are left out of
				            // the query entirely.
				            tmp.CloseDataConnection();

							tmp.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Invitacion = 'S' and LINT.Estado <> 'D'" + " group by LINT.Articulo" + " order by LINT.Articulo asc");
							
		                    tmp.ActivateDataConnection(false);
						}
						else
						{
				            gsGenericDataSource tmp = GetDataSourceFindById("main");
				            // Same steps as the all-dates branch, but the chosen dates are
				            // formatted by getFieldFromDate into inclusive FechaCobro bounds.
				            tmp.CloseDataConnection();
				            
                            tmp.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and LINT.Invitacion = 'S'" + " and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" +  pBasics.getFieldFromDate(DR.ToDate) + "'" + " group by LINT.Articulo" + " order by LINT.Articulo asc");

							tmp.ActivateDataConnection(false);
						}
						// Rebuilds the temporary table from the reopened main cursor so the grid
						// shows the new filter.
						FillCustomTable();
			    	}
                    break;
            }
            return true;
        }
    };


    protected void CreateCustomTable()
    {
    	try
    	{
	    	TTable = GetDataSourceFindById("comp_any");
	    	
	    	// If the DROP raises an exception, the catch shows the error and the CREATE and SELECT
	    	// below do not run.
	    	String QUERY = "DROP TABLE [TMP_INVITACIONES]";
	    	TTable.setQuery(QUERY);
	    	TTable.ExecuteSQL();
	    	
	    	// UNIDADES and IMPORTE keep three decimals, while COSTE keeps two.
	    	QUERY =  "CREATE TABLE [TMP_INVITACIONES] (\n" +
    	                    "  [ARTICULO] nvarchar(50)\n" +
    	                    ", [NOMBRE_ARTICULO] nvarchar(50)\n" +
    	                    ", [NOMBRE_FAMILIA] nvarchar(50)\n" +
    	                    ", [UNIDADES] numeric(18,3)\n" +
    	                    ", [IMPORTE] numeric(18,3)\n" +
							", [COSTE] numeric(18,2)\n";

	    	QUERY = QUERY + ");";
	    	
	    	TTable.setQuery(QUERY);
	    	TTable.ExecuteSQL();
	    	
	    	// Sets the query the grid reads; FillCustomTable sets it again and refreshes once rows
	    	// are inserted.
	    	TTable.setQuery("SELECT * FROM TMP_INVITACIONES");
    	}
    	catch (Exception E)
    	{
    		cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
    	}
    }
    
    protected void FillCustomTable()
    {
    	try
    	{
    		// Clearing first keeps repeated filter runs from piling up duplicate rows.
    		TTable.ClearData("TMP_INVITACIONES");

	    	// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
	    	// skipped and the table stays empty.
	    	GetDataSourceFindById("main").GetCursor().moveToFirst();
			while (!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast()) 
			{
				ContentValues CV = new ContentValues();
				CV.put("ARTICULO", GetDataSourceFindById("main").GetCursor().getString("ARTICULO"));
				// If the article is not found, NOMBRE_ARTICULO and NOMBRE_FAMILIA are left unset
				// for that row; the same happens to the family name if the family lookup returns
				// null.
				ContentValues ART = cTicket.GetArticuloByCodigo(GetDataSourceFindById("main").GetCursor().getString("ARTICULO"));
				if (ART != null)
				{
					CV.put("NOMBRE_ARTICULO", ART.getAsString("Nombre"));
					ContentValues FAM = cTicket.GetFamiliaByCodigo(ART.getAsString("Familia"));
					if (FAM != null)
						CV.put("NOMBRE_FAMILIA", FAM.getAsString("Nombre"));
				}
				CV.put("UNIDADES", GetDataSourceFindById("main").GetCursor().getFloat("UNI"));
				CV.put("IMPORTE", GetDataSourceFindById("main").GetCursor().getFloat("IMP"));
				// Cost is the unit cost times the units; for example, a unit cost of 1.50 and 4
				// units store 6.0. An article with no rate price gets 0.
				CV.put("COSTE", GetCostPerProduct(GetDataSourceFindById("main").GetCursor().getString("ARTICULO")) * GetDataSourceFindById("main").GetCursor().getFloat("UNI"));
				TTable.Insert("TMP_INVITACIONES", CV);
				
				// Advancing here is what ends the loop; without it the same row would be inserted
				// forever.
				GetDataSourceFindById("main").GetCursor().moveToNext();
			}

			
	    	TTable.setQuery("SELECT * FROM TMP_INVITACIONES");
	    	// The refresh reloads comp_any so the grid and its sum footers pick up the inserted
	    	// rows.
	    	TTable.RefreshCursor();
    	}
    	catch (Exception E)
    	{
    		cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
    	}
    	
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String sqlQuote(String value)
    {
    	// Null passes through unchanged; when it is concatenated into the SQL it becomes the text
    	// null inside the quotes.
    	if (value == null)
    		return null;
    	return value.replace("'", "''");
    }
    
    /**
     * Scans the active rates with Tipo '2' in Codigo order and returns the first non-zero Importe
     * listed for the product in tm_TarifasArticulos, or 0 if there is none. It opens one query per
     * rate, and FillCustomTable calls it once per report row.
     */
    protected double GetCostPerProduct(String product)
    {
		double COST = 0;
    	gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
		gds_Tarifas.setConnectionId("main");
		gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = '2' order by Codigo");
		gds_Tarifas.ActivateDataConnection(false);
		gds_Tarifas.GetCursor().moveToFirst();
		while (!gds_Tarifas.GetCursor().getCursor().isAfterLast()) 
		{
			gsGenericDataSource gds_TarifasP = new gsGenericDataSource(null);
			gds_TarifasP.setConnectionId("main");
			gds_TarifasP.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa='" + sqlQuote(gds_Tarifas.GetCursor().getString("Codigo")) + "' and Codigo_Articulo='" + sqlQuote(product) + "'");
			gds_TarifasP.ActivateDataConnection(false);
			gds_TarifasP.GetCursor().moveToFirst();
			// A rate that lists the product with Importe 0 leaves COST at 0, so the scan moves on
			// to the next rate.
			if (gds_TarifasP.GetCursor().getCount() > 0)
				COST = gds_TarifasP.GetCursor().getFloat("Importe");
			// Each per-rate source is closed and destroyed within the same pass, so none stays
			// open across iterations.
			gds_TarifasP.CloseDataConnection();
			gds_TarifasP.Destroy();
			// Stops at the first rate with a non-zero price, so earlier rate codes take precedence
			// over later ones.
			if (COST != 0)
				break;
			gds_Tarifas.GetCursor().moveToNext();
		}
		// The outer rate source is released whether the loop broke early or ran to the end.
		gds_Tarifas.CloseDataConnection();
		gds_Tarifas.Destroy();
		return COST;
    }
}
