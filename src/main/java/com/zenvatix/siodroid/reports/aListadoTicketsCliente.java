/*
 * Builds a report page that lists, per customer, how many active tickets (Estado = 'A') were
 * charged in a date range, with a summed total under the grid. The constructor inflates the page
 * and registers ODAEL_MODULE for the filter button. CreateDataConnection sets the "main" ticket
 * query to the current month, creates the temporary table TMP_TCL through the "resultado" source
 * and binds the grid to it. ViewInitialized and the filter button both call FillCustomTable, which
 * walks the "main" rows, looks each customer up in tm_Clientes and writes one row per customer
 * code into TMP_TCL. Customers not found there are merged into a single row with an empty code.
 * FillCustomTable depends on TTable, which is assigned in CreateCustomTable.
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

import java.util.Calendar;
import java.util.Date;

public class aListadoTicketsCliente extends gsGenericData {
/**
 * Whatever the inflater returns in InstantiatePage; kept so that Close can empty it.
 */
private LinearLayout TMP;
/**
 * The "resultado" data source, reused for the DDL, lookups, inserts and updates on TMP_TCL and for
 * the final sorted select the grid shows.
 */
gsGenericDataSource TTable;

		public aListadoTicketsCliente(Object theParent, Context theContext, cSiodroidActivity form) {
				super(null);

				context = theContext;
				// Registers "Codigo" in Claves, the same name as the result field flagged with an
				// extra true in CreateFields.
				this.Claves.add ("Codigo");
				
				 // Runs before the rest of the setup so that viewRoot and the card caption exist
				 // before the framework builds editors into the page.
				 this.InstantiatePage ((LinearLayout) theParent, R.string.Tickets_por_Cliente);
			    this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;


			    form.setHelpCaption (R.string.Ayuda___Tickets_por_Cliente);
			    form.setHelpMessage(R.string.HELPTICKETSPORCLIENTE);
                form.setSHelpCaption ("Ayuda___Tickets_por_Cliente");
                form.setSHelpMessage (cHelpWrapper.getHelpSection (cHelpWrapper.HelpIndex.ReportTicketsCliente));

				
		        pEnum.pageLayout layout = super.PageLayout ;
				// Forces a single-page layout for this report whatever layout the base class set.
				super.PageLayout = pEnum.pageLayout.Single;
				
				ActivityMenu = form.ActivityMenu;
				ActivityForm = form;



				  // ODAEL_MODULE is an instance field initializer, so it has already been assigned
				  // after super(null) returns and is not null here.
				  this.setOnDataActionAlternative(ODAEL_MODULE);
				
					
					
			}


	public void InstantiatePage (LinearLayout root, int idcaption) {
	    
		
		final LayoutInflater lNewPageInflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		
	    /* Create the report page */
	    TMP = ((LinearLayout)lNewPageInflater.inflate ( R.layout.assistpage , root));
        // Because inflate is given a non-null root, it attaches the page to root and returns root
        // itself, so TMP is the parent layout and these lookups search all of it.
        this.viewRoot = ((RelativeLayout)TMP.findViewById ( R.id.assistpagebody));

	    ((TextView) TMP.findViewById ( R.id.assistpagecaptiontext )).setText ( cCommon.getLanguageString ( idcaption ) );
	    ((TextView) TMP.findViewById ( R.id.assistpagecaptiontext )).setTypeface (psCommon.tf_Bold);
	  
	    
	    this.setCardCaption ( cCommon.getLanguageString ( idcaption ) );
	}
 	
     @Override
    public void Close (){
            super.Close ();
            // The null check and reset make a second Close call skip the view cleanup.
            if(TMP!=null){
            	TMP.removeAllViews();
            	TMP.removeAllViewsInLayout();
            	TMP = null;
            }
            
    	}
	

	/**
	 * Declares the three result columns on "resultado", then the date range editor, the filter
	 * button and a grid whose three columns are bound to Codigo, Nombre and Unidades.
	 */
	@Override
	public void CreateFields(){

		this.FieldAdd ("resultado", "Codigo"		, "DM_CODIGO_50", true, false, true);
		this.FieldAdd ("resultado", "Nombre"		, "DM_NOMBRE_60", true, false);
		this.FieldAdd ("resultado", "Unidades"	    , "DM_NUMERIC_0DEC", false, false);

		this.EditorAdd ("main", pEnum.EditorKindEnum.DateRange		            , "Ed_RangoFechas"			, null		, 20, 71, 260, 66, ""			                                , null					, "DM_NOMBRE_20", 0	);
		this.EditorAdd ("main", pEnum.EditorKindEnum.Button		            , "Bt_ButtonTicketsFiltro"			, null		, 330, 71, 70, 66,cCommon.getLanguageString("Filtrar")			                                , this.GetDataSourceFindById ("resultado")					, false,"", 0	);
		this.GetDataViewFindById ("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW (true);
		this.EditorAdd ("main", pEnum.EditorKindEnum.Grid                 		, "Gr_Documentos"	, null		, 10, 135,  -1, -1,cCommon.getLanguageString("Lista de Clientes") 			                        , this.GetDataSourceFindById ("resultado") 			, true, "", 0 );
		this.EditorAdd ("main", pEnum.EditorKindEnum.Edit                 		, "Ed_CodFamilia"			, this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos")		, 50, 170,    100			                                , cCommon.getLanguageString("Cod. Cliente")					, this.GetDataSourceFindById ("resultado").FieldCollectionFindByName("Codigo")		, "DM_CODIGO_50", 0			);
		this.EditorAdd ("main", pEnum.EditorKindEnum.Edit                 		, "Ed_CodArticulo"			, this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos")		, 50, 170,    200			                                , cCommon.getLanguageString("Nombre cliente")					, this.GetDataSourceFindById ("resultado").FieldCollectionFindByName("Nombre")		, "DM_NOMBRE_60", 0			);
		this.EditorAdd ("main", pEnum.EditorKindEnum.Edit                 		, "Ed_Importe"			, this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos")		, 50, 210,    110			                                , cCommon.getLanguageString("Tickets")					, this.GetDataSourceFindById ("resultado").FieldCollectionFindByName("Unidades")		,  "DM_NUMERIC_0DEC", 0			);
		// The Tickets column is bound to Unidades, and its footer shows the column sum after the
		// literal "Total: ".
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind (pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral (cCommon.getLanguageString("Total: "));

		// Links the button to the action of the same code on data action "main", which
		// CreateActions registers; ODAEL_MODULE then handles it.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick (this.GetDataActionFindById ("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}
	
	@Override
	public void CreateFilterBar () {
    }
	
	@Override
	public void CreateDataConnection (){
		//FECHAS
		pDateRange DR = new pDateRange ();
        Date Ahora = new Date ();
        // Defaults the range to the current month; getYear and getMonth feed the same deprecated
        // Date constructor, so the 1900-based year round-trips unchanged.
        DR.FromDate = new Date (Ahora.getYear (), Ahora.getMonth (), 1, 0, 0, 0);
        Calendar calendar = Calendar.getInstance ();
        calendar.setTime (DR.FromDate);
        // Uses the last day of FromDate's month at 23:59:59, so a 30-day month gives day 1
        // 00:00:00 to day 30 23:59:59.
        DR.ToDate = new Date (Ahora.getYear (), Ahora.getMonth (), calendar.getActualMaximum (Calendar.DAY_OF_MONTH), 23, 59, 59);		

        // The SQL is identical in both branches; only the connection id differs, "main" normally
        // or "training" when cCore._TrainingUsuario is set.
        if (!cCore._TrainingUsuario) {
			QueryAdd (
					"main",
					"select Cliente \"CLIENTE\", count(*) \"UNIDADES\" "
					+ "from td_CabecerasTicket "
                    + "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate (DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate (DR.ToDate) + "' "
					+ "group by Cliente "
					+ "order by Cliente asc",
			        "main");
		} else {
			QueryAdd (
					"main",
					"select Cliente \"CLIENTE\", count(*) \"UNIDADES\" "
					+ "from td_CabecerasTicket "
                    + "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate (DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate (DR.ToDate) + "' "
					+ "group by Cliente "
					+ "order by Cliente asc",					
			        "training");			
		}
        // "resultado" starts with an empty query on the "internal" connection; CreateCustomTable
        // gives it its real query.
        QueryAdd ("resultado", "", "internal");

        // Must run before activation, since it assigns TTable and leaves "resultado" with the
        // query SELECT * FROM TMP_TCL.
        this.CreateCustomTable ();

        this.GetDataSourceFindById ("resultado").ActivateDataConnection (false);
    }
	
	@Override
	public void CreateActions(){
		this.ActionAdd ("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	
		
	}
	

	//Opcion por defecto de imprimir desde la gsEditGrid
    public void Command_Generic (pEnum.PrintAction command){
		// Gets the concrete gsEditGrid behind the grid editor so its rows can be printed.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)  GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
		pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		
		// With all dates chosen, null bounds go to getParsedDates; otherwise the range shown in
		// the editor is passed.
		if(DR.AllDates)
			aListadoFramework.doPrintCommand(command,eGrid, (cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Tickets_por_Cliente), aListadoFramework.getParsedDates(null,null));
		else{
			aListadoFramework.doPrintCommand(command,eGrid, (cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Tickets_por_Cliente), aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate));
			
		}
    }
   
	
	
	/**
	 * Handles toolbar and button actions; it returns true for every action, but acts only on the
	 * Custom action with code Bt_ButtonTicketsFiltro.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		public Boolean OnDataActionExecute(gsAction action){
			switch(action.getAction()){
			case Custom:
				if (pBasics.isEquals (action.getCodigo (), "Bt_ButtonTicketsFiltro")) {
					
					
					pDateRange DR = (pDateRange) GetDataViewFindById ("main").EditorCollectionFindByName ("Ed_RangoFechas").GetCurrentValue ();
					// All dates drops the FechaCobro bounds; otherwise the bounds come from the
					// date range editor.
					if (DR.AllDates) {
						gsGenericDataSource dataSource = aListadoTicketsCliente.this.GetDataSourceFindById ("main");

						// The connection is closed before the query text is swapped and
						// reactivated afterwards, so the new SQL runs; the connection id chosen in
						// CreateDataConnection is kept.
						dataSource.CloseDataConnection ();
						dataSource.setQuery ("select Cliente \"CLIENTE\", count(*) \"UNIDADES\" "
                                           + "from td_CabecerasTicket "
                                           + "where Estado = 'A'"
                                           + "group by Cliente "
                                           + "order by Cliente asc");
						dataSource.ActivateDataConnection (false);
					} else {
						gsGenericDataSource dataSource = aListadoTicketsCliente.this.GetDataSourceFindById ("main");

						dataSource.CloseDataConnection ();
						dataSource.setQuery ("select Cliente \"CLIENTE\", count(*) \"UNIDADES\" "
                                           + "from td_CabecerasTicket "
						                   + "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate (DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate (DR.ToDate) + "' "
                                           + "group by Cliente "
										   + "order by Cliente asc");
						dataSource.ActivateDataConnection (false);
					}
					
					
					// Rebuilds TMP_TCL from the freshly loaded "main" rows so the grid reflects
					// the new range.
					FillCustomTable (null, null);
				}
				break;
			}
			
			return true;
		}
	};
	
	
	@Override
	public void CreateToolBar(){
	}
	
	@Override
	public void CreateFooterBar () {
		
	}
	
    @Override
    public void ViewInitialized () {
    	
            // Fills TMP_TCL once the view exists, using the month query set in
            // CreateDataConnection.
            this.FillCustomTable (null, null);
    }

	protected void CreateCustomTable ()  {
		        try {
		                TTable = this.GetDataSourceFindById ("resultado");

		                String QUERY;

		                // Drops the table first so each page instance starts from an empty TMP_TCL
		                // with the current column layout.
		                QUERY = "DROP TABLE [TMP_TCL]";
		                TTable.setQuery (QUERY);
		                TTable.ExecuteSQL ();


		                // Nombre allows 80 characters and Unidades two decimals, although the
		                // ticket counts written into it are whole numbers.
		                QUERY = "CREATE TABLE [TMP_TCL] (\n" +
                                "  [Codigo] nvarchar(50)\n" +
                                ", [Nombre] nvarchar(80)\n" +
		                        ", [Unidades] numeric (18,2)\n" ;
		                QUERY += ");";

		                TTable.setQuery (QUERY);
		                TTable.ExecuteSQL ();
		        
		                // Sets the query, but ExecuteSQL is not called here; CreateDataConnection
		                // activates "resultado" with this select afterwards.
		                TTable.setQuery ("SELECT * FROM TMP_TCL");

		        }
		        catch (Exception E) {
		        		// Any failure in the DROP or CREATE steps is shown to the user as an error
		        		// message and not rethrown.
		        		cCommon.ShowAbstractMessage (context, pEnum.MensajeKind.Error, E.getMessage (), E.getStackTrace ());      
		        }
        }

	// Escapes single quotes so a value can be embedded in an SQL string literal
	private static String sqlQuote (String value) {
		// Null passes through unchanged, and each quote is doubled, so O'Neil becomes O''Neil.
		return value == null ? null : value.replace ("'", "''");
	}

	protected void FillCustomTable (String t1, String t2) {
        try {

                // Empties TMP_TCL so that repeated filtering does not add counts on top of earlier
                // results.
                TTable.ClearData ("TMP_TCL");

                gsGenericDataSource gds_Ventas = this.GetDataSourceFindById ("main");
                // One tm_Clientes source is reused for every row by changing its query and
                // refreshing the cursor, and it is destroyed after the loop.
                gsGenericDataSource gds_Clientes = new gsGenericDataSource (null);
                gds_Clientes.setConnectionId ("main");
                gds_Clientes.setQuery ("select * from tm_Clientes");
                gds_Clientes.ActivateDataConnection (false);

                // With no rows, the cursor is already after the last row once moveToFirst returns,
                // so the loop body never runs and TMP_TCL stays empty.
                for (gds_Ventas.GetCursor ().moveToFirst (); gds_Ventas.GetCursor ().getCursor ().isAfterLast () == false; gds_Ventas
                                                        .GetCursor ().moveToNext ()) {
                        ContentValues RR = pBasics.getRecord (gds_Ventas.GetCursor ().getCursor ());
                        gds_Clientes.setQuery ("select * from tm_Clientes where Codigo = '" + sqlQuote (RR.getAsString ("CLIENTE")) + "'");
                        gds_Clientes.RefreshCursor ();
                        gds_Clientes.GetCursor ().moveToFirst ();

                        ContentValues CLIENTE = null;
                        // An empty result leaves CLIENTE null, which sends the row to the
                        // unknown-customer branch below.
                        if (gds_Clientes.GetCursor ().getCount () > 0) {
                                CLIENTE = pBasics.getRecord (gds_Clientes.GetCursor ().getCursor ());
                        }

                        if (CLIENTE != null) {
                                // Looks for an existing TMP_TCL row with this customer code so
                                // that the same code seen twice is summed, not duplicated.
                                TTable.setQuery ("SELECT * FROM TMP_TCL where Codigo = '" + sqlQuote (CLIENTE.getAsString ("Codigo")) + "'");
                                TTable.RefreshCursor ();
                                TTable.GetCursor ().moveToFirst ();

                                ContentValues VENTA = null;
                                if (TTable.GetCursor ().getCount () > 0) {
                                        VENTA = pBasics.getRecord (TTable.GetCursor ().getCursor ());
                                }

                                ContentValues NEWR;

                                if (VENTA == null) {

                                        NEWR = new ContentValues ();
                                        NEWR.put ("Codigo", CLIENTE.getAsString ("Codigo"));
                                        NEWR.put ("Nombre", CLIENTE.getAsString ("Nombre"));
                                        // Unidades holds the count(*) value from the ticket query,
                                        // read as a float.
                                        NEWR.put ("Unidades", RR.getAsFloat ("UNIDADES"));

                                        TTable.Insert ("TMP_TCL", NEWR);
                                } else {

                                        NEWR = new ContentValues ();
                                        // Adds this row's count to the stored one, so counts of 3
                                        // and then 2 for one code leave 5.
                                        NEWR.put ("Unidades", VENTA.getAsFloat ("Unidades") + RR.getAsFloat ("UNIDADES"));

                                        TTable.Modify ("TMP_TCL", NEWR, "Codigo=?", new String[] { CLIENTE.getAsString ("Codigo") });
                                }
                        } else {
                                // Every customer code missing from tm_Clientes is merged into one
                                // row with an empty Codigo, labelled "VENTAS CONTADO".
                                TTable.setQuery ("SELECT * FROM TMP_TCL where Codigo = ''");
                                TTable.RefreshCursor ();
                                TTable.GetCursor ().moveToFirst ();

                                ContentValues VENTA = null;
                                if (TTable.GetCursor ().getCount () > 0) {
                                        VENTA = pBasics.getRecord (TTable.GetCursor ().getCursor ());
                                }

                                ContentValues NEWR;

                                if (VENTA == null) {

                                        NEWR = new ContentValues ();
                                        NEWR.put ("Codigo", "");
                                        NEWR.put ("Nombre", cCommon.getLanguageString ("VENTAS CONTADO"));
                                        NEWR.put ("Unidades", RR.getAsFloat ("UNIDADES"));

                                        TTable.Insert ("TMP_TCL", NEWR);
                                } else {

                                        NEWR = new ContentValues ();
                                        // Two unknown customers with 3 and 4 tickets give a single
                                        // empty-code row with 7.
                                        NEWR.put ("Unidades", VENTA.getAsFloat ("Unidades") + RR.getAsFloat ("UNIDADES"));

                                        TTable.Modify ("TMP_TCL", NEWR, "Codigo=?", new String[] { "" });
                                }
                        }



                 }
                 

                 gds_Clientes.CloseDataConnection ();
                 gds_Clientes.Destroy ();

                 // Sorting by Nombre puts the localized "VENTAS CONTADO" row among the customer
                 // names, not at a fixed position, and the refresh is what the grid then displays.
                 TTable.setQuery ("SELECT * FROM TMP_TCL order by Nombre");
                 TTable.RefreshCursor ();

        }
        catch (Exception E) {
        	cCommon.ShowAbstractMessage (context, pEnum.MensajeKind.Error, E.getMessage (), E.getStackTrace ());      
        }


    }			
		
}
