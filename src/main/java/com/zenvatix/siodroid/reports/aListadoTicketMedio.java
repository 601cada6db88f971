/*
 * Builds an average-ticket report page. It sums Comensales and Importe over tickets with Estado
 * 'A' in td_CabecerasTicket, copies the result into the internal table TMP_TME with a computed TM
 * column (Importe divided by Comensales), and shows it in a grid. CreateDataConnection sets up a
 * default query for the current month and creates the table. ViewInitialized fills the table, and
 * the filter button rewrites the "main" query and fills it again. TTable holds the "resultado"
 * source between CreateCustomTable and FillCustomTable, so the fill must come after the create.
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

/**
 * Grid-kind data page: the "main" source holds the aggregate query and the "resultado" source
 * reads TMP_TME.
 */
public class aListadoTicketMedio extends gsGenericData {
	
	
	 /**
	  * Page container; Close empties it and sets it to null.
	  */
	 private LinearLayout TMP;
	 /**
	  * The "resultado" data source; it stays null until CreateCustomTable assigns it.
	  */
	 gsGenericDataSource TTable;
	 
	 /**
	  * The parent must be a LinearLayout because InstantiatePage casts it. context is set before
	  * InstantiatePage, which needs it to get the inflater.
	  */
	 public aListadoTicketMedio(Object theParent, Context theContext,cSiodroidActivity form) {
	        super(null);
	        context = theContext;
	        this.Claves.add("Codigo");
	        this.InstantiatePage((LinearLayout)theParent,R.string.Ticket_Medio); 
	        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
	        
	        form.setHelpCaption(R.string.Ayuda___Ticket_Medio);
	        form.setHelpMessage(R.string.HELPTICKETMEDIO);
	        
	        form.setSHelpCaption("Ayuda___Ticket_Medio");
	        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio));
	        
	        pEnum.pageLayout layout = PageLayout;
	        
	        PageLayout = pEnum.pageLayout.Single;
	        
	        ActivityMenu = form.ActivityMenu;
	        ActivityForm = form;
	        
	        // Field initializers run right after super(), so ODAEL_MODULE is already non-null when
	        // it is registered here.
	        setOnDataActionAlternative(ODAEL_MODULE);
	        

	     }
	    public void InstantiatePage(LinearLayout root,int idcaption) {
	        // Because a non-null root is passed, inflate attaches the layout and returns root
	        // itself. TMP is therefore the parent LinearLayout, and Close empties that parent.
	        TMP = (LinearLayout)((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.assistpage, root);
	        viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
	        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
	        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
	        setCardCaption(cCommon.getLanguageString(idcaption));
	     }
	    
	    @Override
	    public void Close() {
	        // The base class closes first; the page views are cleared afterwards.
	        super.Close();

	        if (TMP!=null) {
	            TMP.removeAllViews();
	            TMP.removeAllViewsInLayout();
	            TMP = null;
	        }
	        
	    }
	    /**
	     * Handles page actions. Only the Custom action coded Bt_ButtonTicketsFiltro does work;
	     * every other action falls through.
	     */
	    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() { 
			@Override
			public Boolean OnDataActionExecute(gsAction action) {
				switch (action.getAction()) {
                case Custom:
                	if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                    	//recuperar el rango de fechas del editor
                    	pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                    	// AllDates drops the date conditions entirely. In each branch the
                    	// connection is closed before the query is replaced and then reactivated
                    	// so the new query runs.
                    	if (DR.AllDates) {
                    		gsGenericDataSource dataSource = GetDataSourceFindById("main");
	                		dataSource.CloseDataConnection();
	                    	dataSource.setQuery("select "+
	                    						"sum(Comensales) \"COMENSALES\", "+
	                    	                    "sum(Importe) \"IMPORTE\" "+
	                    	                    "from td_CabecerasTicket "+
	                    	                    "where Estado = 'A'");
	                    	dataSource.ActivateDataConnection(false);
                    	} else {
                    		gsGenericDataSource dataSource = GetDataSourceFindById("main");
                    		dataSource.CloseDataConnection();
	                    	// Both bounds are inclusive. They are written into the SQL as quoted
	                    	// text made by getFieldFromDate, so FechaCobro is compared against
	                    	// those literals.
	                    	dataSource.setQuery("select "+
	                    						"sum(Comensales) \"COMENSALES\", "+
	                    	                    "sum(Importe) \"IMPORTE\" "+
	                    	                    "from td_CabecerasTicket "+
	                    	                    "where Estado = 'A' and "+
	                    	                    "FechaCobro >= '"+pBasics.getFieldFromDate(DR.FromDate)+"' and "+
	                    	                    "FechaCobro <= '"+pBasics.getFieldFromDate(DR.ToDate)+"' ");
	                    	dataSource.ActivateDataConnection(false);
                    	}
                		// Rebuilds TMP_TME from the new query result in both branches.
                		FillCustomTable();
                    }
        			
                	break;
                default:
                	break;
				}
				// Reports the action as handled whatever its kind.
				return true;
			}
     };

	@Override
	public void CreateFields() {
		// These three fields match the TMP_TME columns. TM is not read from the query;
		// FillCustomTable computes it.
		FieldAdd("resultado","Importe","DM_MONEY",true,false,true);
		FieldAdd("resultado","Comensales","DM_NUMERIC_0DEC",true,false);
		FieldAdd("resultado","TM","DM_MONEY",false,false);
		
		// Date range editor; the filter action and Command_Generic read its current value.
		EditorAdd("main",pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null,20,71,260,66,"",null,"DM_NOMBRE_20",0);
		EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330,71,70,66,cCommon.getLanguageString("Filtrar"),GetDataSourceFindById("resultado"),false,"",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		// Grid bound to "resultado". The three Edit editors below are its columns.
		EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,10,135,-1,-1,cCommon.getLanguageString("Ticket Medio"),GetDataSourceFindById("resultado"),true,"",0);
    	EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_CodFamilia",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,cCommon.getLanguageString("Importe"),GetDataSourceFindById("resultado").FieldCollectionFindByName("Importe"),"DM_MONEY",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_CodArticulo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,200,cCommon.getLanguageString("Comensales"),GetDataSourceFindById("resultado").FieldCollectionFindByName("Comensales"),"DM_NUMERIC_0DEC",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Ticket Medio"),GetDataSourceFindById("resultado").FieldCollectionFindByName("TM"),"DM_MONEY",0);
		
        // Adds a "Total: " footer that sums the TM column over the grid rows.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        
        // Links the button to the action of the same name, which CreateActions registers.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        
	}

	@Override
	public void CreateDataConnection() {
		//Definir un rango de fechas por defecto
    	pDateRange DR = new pDateRange();
    	
    	Date Ahora = new Date();
    	
    	// getYear and getMonth give the values the deprecated Date constructor expects. The result
    	// is the first day of the current month at 00:00:00.
    	DR.FromDate = new Date(Ahora.getYear(),Ahora.getMonth(),1,0, 0, 0);
    	
    	Calendar calendar = Calendar.getInstance();
    	// The calendar is used only to find how many days the month of FromDate has.
    	calendar.setTime(DR.FromDate);
    	
    	// Last day of the month at 23:59:59. For example, any day in February of a non-leap year
    	// gives 28 February 23:59:59.
    	DR.ToDate = new Date(Ahora.getYear(),Ahora.getMonth(),calendar.getActualMaximum(Calendar.DAY_OF_MONTH),23, 59, 59);
    	
		// The SQL is the same in both branches. Only the connection id differs: "training" when
		// the training flag is set, "main" otherwise.
		if (!cCore._TrainingUsuario)
			QueryAdd("main","select "+
    						"sum(Comensales) \"COMENSALES\", "+
                            "sum(Importe) \"IMPORTE\" "+
                            "from td_CabecerasTicket "+
                            "where Estado = 'A' and "+
                            "FechaCobro >= '"+pBasics.getFieldFromDate(DR.FromDate)+"' and "+
                            "FechaCobro <= '"+pBasics.getFieldFromDate(DR.ToDate)+"' ","main");
		else
			QueryAdd("main","select "+
    						"sum(Comensales) \"COMENSALES\", "+
                            "sum(Importe) \"IMPORTE\" "+
                            "from td_CabecerasTicket "+
                            "where Estado = 'A' and "+
                            "FechaCobro >= '"+pBasics.getFieldFromDate(DR.FromDate)+"' and "+
                            "FechaCobro <= '"+pBasics.getFieldFromDate(DR.ToDate)+"' ","training");
		
		// An empty query on the internal connection. CreateCustomTable then points it at TMP_TME
		// before it is activated.
		QueryAdd("resultado","","internal");
		CreateCustomTable();
		GetDataSourceFindById("resultado").ActivateDataConnection(false);
	}
	
	/**
	 * Sends the grid to the print framework with the report title. Passing null dates marks the
	 * all-dates case.
	 */
	public void Command_Generic(pEnum.PrintAction command) {
		// The editor wraps a gateway grid, which in turn wraps the gsEditGrid component.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
		
		pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		
		if (DR.AllDates)
			aListadoFramework.doPrintCommand(command,eGrid,(cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Ticket_Medio), aListadoFramework.getParsedDates(null,null));
		else
			aListadoFramework.doPrintCommand(command,eGrid,(cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Ticket_Medio), aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate));

	}

	@Override
	public void CreateActions() {
		// Registers the Custom action whose code ODAEL_MODULE matches on.
		ActionAdd("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro",pEnum.ToolBarAction.Custom,"main");
		
	}

	/**
	 * This page has no filter bar, toolbar or footer bar, so these three overrides do nothing.
	 */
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
	public void ViewInitialized() {
		// Fills the table from the default month query once the view exists.
		FillCustomTable();
		
	}
	
	/**
	 * Recreates TMP_TME from scratch. Any exception is shown as an error message instead of being
	 * rethrown.
	 */
	protected void CreateCustomTable() {
		
		String QUERY;
		
		try {
			TTable = GetDataSourceFindById("resultado");
 
	        // The table is dropped first so each page creation starts with a fresh table.
	        QUERY = "DROP TABLE [TMP_TME]";
	        TTable.setQuery(QUERY);
	        TTable.ExecuteSQL();
	        
	        // Columns mirror the "resultado" fields: money with two decimals, diner count with
	        // none.
	        QUERY = "CREATE TABLE [TMP_TME] (\n  [Importe] numeric (18,2)\n"
	                + ", [Comensales] numeric (18,0)\n"
	                + ", [TM] numeric (18,2)\n"
	                ;
	        
	        QUERY += ");";
	        
	        TTable.setQuery(QUERY);
	        TTable.ExecuteSQL();
	        // The query is left selecting from the table so that activation reads its rows.
	        TTable.setQuery("SELECT * FROM TMP_TME");
	        
		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error , E.getMessage(),E.getStackTrace());
		}
	}
	
	protected void FillCustomTable() {
		try {
			// Removes earlier rows so results from separate filters do not pile up.
			TTable.ClearData("TMP_TME");
			
			gsGenericDataSource gds_Ventas = GetDataSourceFindById("main");

			// An aggregate with no GROUP BY returns exactly one row, so this loop normally inserts
			// one row. The sums are NULL when no ticket matches.
			gds_Ventas.GetCursor().moveToFirst();

			ContentValues RR;
			ContentValues NEWR;
			
			while (!(gds_Ventas.GetCursor().getCursor().isAfterLast())) {
				
				RR = pBasics.getRecord(gds_Ventas.GetCursor().getCursor());
                
				NEWR=new ContentValues();
               
                NEWR.put("Importe",RR.getAsFloat("IMPORTE"));
                NEWR.put("Comensales",RR.getAsInteger("COMENSALES"));
                try {
                	// For example, Importe 150.0 and Comensales 4 give a TM of 37.5, and zero
                	// diners gives 0. A NULL Comensales makes getAsInteger return null, so
                	// unboxing throws and the catch stores 0.
                	NEWR.put("TM", RR.getAsInteger("COMENSALES") == 0 ? 0.0F : RR.getAsFloat("IMPORTE") / RR.getAsInteger("COMENSALES"));
                } catch (Exception e) {
                	NEWR.put("TM", 0.0F);
                }
               
                
                TTable.Insert("TMP_TME",NEWR);
                
		    	gds_Ventas.GetCursor().moveToNext();
				
			}
			// The query is reset and the cursor refreshed so the grid shows the new rows.
			TTable.setQuery("SELECT * FROM TMP_TME");
            TTable.RefreshCursor();
		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error , E.getMessage(),E.getStackTrace());
		}
	}
}
