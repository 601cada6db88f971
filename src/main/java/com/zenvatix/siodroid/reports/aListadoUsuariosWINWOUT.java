/*
 * Builds a report screen listing each user's entry and exit times with the time worked between
 * them. Presence events come from tm_Presence through the winwout data source. FillCustomTable
 * pairs them into in/out rows and writes them to a scratch table, TMP_WIWO. The main data source
 * reads that table for the grid and for printing. CreateDataConnection creates the table and gives
 * winwout a first query. ViewInitialized and the filter button both rebuild winwout's query from
 * the date range and user editors, then refill the table.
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
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

public class aListadoUsuariosWINWOUT extends gsGenericData {
	
    /**
     * Holds what inflate returns in InstantiatePage; with a non-null root that is the parent
     * layout itself, so Close clears the parent's children.
     */
    private LinearLayout TMP;
    
    public aListadoUsuariosWINWOUT(Object theParent, Context theContext, cSiodroidActivity form){
    	super(null);
        context = theContext; 
        this.Claves.add("Codigo");
        
        this.InstantiatePage((LinearLayout) theParent, R.string.Entradas_Salidas_por_Usuario);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        
        form.setHelpCaption(R.string.Ayuda___Informe_WinWout);
        form.setHelpMessage(R.string.HELPWINWOUTEMPLEADOS);  
        
        form.setSHelpCaption("Ayuda___Informe_WinWout"); 
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados));
        
        
        // Both branches add the same single layer and set a manual layout, so the screen-size
        // check does not change the result.
        if (pBasics.isPlus8Inch()){
        	AddLayer(false, -1, false);
            this.PageLayout = pEnum.pageLayout.Manual;
        }
        else{
        	AddLayer(false, -1, false);
        	this.PageLayout = pEnum.pageLayout.Manual;
        }
        
        this.ActivityMenu = ((cSiodroidActivity)form).ActivityMenu;
        // ActivityForm is then cast to pInformesLauncher, so the form passed in must be one or a
        // ClassCastException is thrown.
        this.ActivityForm = form;
        ((pInformesLauncher) this.ActivityForm).print_showticketprinter = true;
        
        // ODAEL_MODULE is an instance field initializer, which Java runs after super() and before
        // this body, so it is already set here.
        this.setOnDataActionAlternative(ODAEL_MODULE);
        
    }
    
    public void InstantiatePage(LinearLayout root, int idcaption){
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // LayoutInflater.inflate with a non-null root attaches the page to root and returns root,
        // so the views are then looked up inside the parent.
        TMP = (LinearLayout)vi.inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);        
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(idcaption));
    }
    public void Close(){
		super.Close();
		// The base close runs first; the null check makes a second call to Close do nothing more.
		if (TMP != null)
   		{
   			TMP.removeAllViews();
   			TMP.removeAllViewsInLayout();
   			TMP = null;    			
   		}
		
	}
    /**
     * Presets the date range editor to the current month, from day 1 at 00:00:00 to the last day
     * at 23:59:59; in a 30-day month the range ends on day 30.
     */
    public void ManuallyCreateComponents(){
    	pDateRange DR = new pDateRange();
        
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        
        Calendar CR1 = Calendar.getInstance();
        CR1.set(year, month, 1, 0, 0, 0);
        DR.FromDate = CR1.getTime();
        
        Calendar CR2 = Calendar.getInstance();
        // CR2 still holds today when getActualMaximum runs, so the month length is that of the
        // month set on this same line.
        CR2.set(year, month, CR2.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
        DR.ToDate = CR2.getTime();
        
		gsAbstractEditDateRange VV = ((gsAbstractEditDateRange)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
    	VV.setFromDate(DR.FromDate);
		VV.setToDate(DR.ToDate);
		VV.setDateRangeMode(pEnum.DateRangeModeEnum.Month);

    }
	public void ManuallyDestroyComponents(){}
	
    public void CreateFields(){
    	
        // Field names must match the TMP_WIWO columns created in CreateCustomTable, because the
        // main data source reads that table.
        FieldAdd("main", "USUARIO", "DM_CODIGO_20", false, false);
        FieldAdd("main", "FEC_IN", "DM_DATETIME", false, false);
        FieldAdd("main", "FEC_OUT", "DM_DATETIME", false, false);
        FieldAdd("main", "HOURS", "DM_NOMBRE_60", false, false);

        // This field's name is also a TMP_WIWO column, which FillCustomTable fills from
        // cTicket.getNombreUsuario.
        FieldAdd("main", "Unbound_Nombre_Usuario", "DM_NOMBREUSUARIOS", false, true, true, "USUARIO");
        
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Cb_Usuario", null, 20, 71, 200, 66, cCommon.getLanguageString("Usuario"), null, "DM_USUARIOS", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        
        // The four editors after the grid look it up by name and pass it in, so the grid must be
        // added before them; each binds one main field.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("EntradasSalidasEmpleados"), GetDataSourceFindById("main"), true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Usuario", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Usuario"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FecIn", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("__WIn"), GetDataSourceFindById("main").FieldCollectionFindByName("FEC_IN"), "DM_DATETIME", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FecOut", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("__WOut"), GetDataSourceFindById("main").FieldCollectionFindByName("FEC_OUT"), "DM_DATETIME", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Duracion", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("__WDuration"), GetDataSourceFindById("main").FieldCollectionFindByName("HOURS"), "DM_NOMBRE_60", 0);

        // The lookup expects CreateActions to have registered an action with this name already.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }
    public void CreateDataConnection(){
    	
    	pDateRange DR = new pDateRange();
    	
    	Date Ahora = new Date(); 
    	// Builds the current month range with the Date(year, month, ...) constructor, and C50
    	// supplies the last day of that month.
    	DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
    	
    	Calendar C50 = Calendar.getInstance();
    	C50.setTime(DR.FromDate);
    	
    	DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), C50.getActualMaximum(Calendar.DATE), 23, 59, 59);
    	
    	// The user code is empty here, so this first query only matches rows with an empty
    	// Codigo_Usuario; ViewInitialized and the filter action replace it.
    	String CODUSUARIO = ""; 
    	
        // The training flag only picks the name the winwout query is registered with, main or
        // training; the SQL text is the same.
        if (!cCore._TrainingUsuario)
        	QueryAdd("winwout", "select * from tm_Presence where Codigo_Usuario = '" + CODUSUARIO+ "' and Fecha_Evento >= '" +  pBasics.getFieldFromDate(DR.FromDate) + "' and Fecha_Evento <= '" +  pBasics.getFieldFromDate(DR.ToDate) + "' order by Fecha_Evento asc", "main");        	
        else
        	QueryAdd("winwout", "select * from tm_Presence where Codigo_Usuario = '" + CODUSUARIO+ "' and Fecha_Evento >= '" +  pBasics.getFieldFromDate(DR.FromDate) + "' and Fecha_Evento <= '" +  pBasics.getFieldFromDate(DR.ToDate) + "' order by Fecha_Evento asc", "training");        	
        // The main source starts with no query; CreateCustomTable looks it up, so this must come
        // first, and gives it the SELECT on TMP_WIWO.
        QueryAdd("main", "", "internal");

        CreateCustomTable() ;
        
        gsGenericDataSource dataSource = GetDataSourceFindById("main");
        dataSource.ActivateDataConnection(false);
    }
    
    /**
     * Hands the grid and a column list built on the main data source, user name and duration, to
     * aListadoFramework.doPrintCommand for the requested action.
     */
    public void Command_Generic(pEnum.PrintAction command){
    	
    	gsAbstractEditGrid eAbsGrid = ((gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference());
        gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
        
        
        
        aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
        IL.mDataSource = GetDataSourceFindById("main");
        IL.mPrint2Lines = false;
        IL.AddPrintField("Unbound_Nombre_Usuario", "Usuario", 25, false, 1);
        IL.AddPrintField("HOURS", "__WDuration", -1, true, 1);
        

		pDateRange DR = (pDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		// With all dates chosen, null bounds go to getParsedDates instead of the editor's dates.
		if (DR.AllDates)
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Entradas_Salidas_por_Usuario), aListadoFramework.getParsedDates(null, null), IL);
		else
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Entradas_Salidas_por_Usuario), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate), IL);

    }
    
    
    
    /**
     * Registers the custom action that CreateFields attaches to the filter button and ODAEL_MODULE
     * recognises by its code.
     */
    public void CreateActions(){
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }
    public void CreateFilterBar(){}
    public void CreateToolBar(){}
    public void CreateFooterBar(){}
    /**
     * Does the same query rebuild and table refill as the filter button, so the grid shows data
     * for the editors' starting values.
     */
    public void ViewInitialized(){
    	
    	pDateRange DR = (pDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
    	String CODUSUARIO = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Cb_Usuario").GetCurrentValue();
    	// escape quotes for the SQL literal
    	if (CODUSUARIO != null) CODUSUARIO = CODUSUARIO.replace("'", "''");
		
    	// With no user chosen CODUSUARIO stays null, and string concatenation writes the text null
    	// into the literal; with all dates chosen the date bounds are left out.
    	if (DR.AllDates)
    	{
        	gsGenericDataSource dataSource = GetDataSourceFindById("winwout");
        	dataSource.setQuery("select * from tm_Presence where Codigo_Usuario = '" + CODUSUARIO+ "' order by Fecha_Evento asc");
        	dataSource.RefreshCursor();				
    	}    		
    	else
    	{
        	gsGenericDataSource dataSource = GetDataSourceFindById("winwout");
        	dataSource.setQuery("select * from tm_Presence where Codigo_Usuario = '" + CODUSUARIO+ "' and Fecha_Evento >= '" +  pBasics.getFieldFromDate(DR.FromDate) + "' and Fecha_Evento <= '" +  pBasics.getFieldFromDate(DR.ToDate) + "' order by Fecha_Evento asc");
        	dataSource.RefreshCursor();				
    	}

       	// FillCustomTable reads winwout's cursor, so the refresh above must come first.
       	FillCustomTable();

    }
    
    /**
     * Set by CreateCustomTable to the main data source and used by FillCustomTable, so the table
     * must be created before any refill.
     */
    gsGenericDataSource TTable;
    /**
     * Drops and recreates TMP_WIWO, discarding earlier contents; every column is nvarchar, so
     * dates and durations are stored as text.
     */
    protected void CreateCustomTable(){
    	
		try {
			
	        TTable = GetDataSourceFindById("main");
	        
	        
			String QUERY = "DROP TABLE [" + "TMP_WIWO" + "]";
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
							
			QUERY ="CREATE TABLE [" + "TMP_WIWO" + "] (\n";
			QUERY += "  [USUARIO] nvarchar(20)\n";
			QUERY += ", [FEC_IN] nvarchar(40)\n";
			QUERY += ", [FEC_OUT] nvarchar(40)\n";
			QUERY += ", [HOURS] nvarchar(40)\n";
			QUERY += ", [Unbound_Nombre_Usuario] nvarchar(100)\n";
			QUERY += ");";
			
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();

			TTable.setQuery("SELECT * FROM TMP_WIWO");

		} catch (Exception E) {
			// Any exception skips the remaining statements and is shown to the user as an error
			// message.
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error , E.getMessage(), E.getStackTrace());
		}    	
    	
    }    
    /**
     * Clears TMP_WIWO and walks winwout's events in date order, pairing each entry (Tipo_Evento I)
     * with the next exit; any other type counts as an exit. Example: I 08:00, O 12:00, I 13:00, I
     * 14:00, O 17:00 gives 08:00-12:00, 13:00 with no exit, and 14:00-17:00, with HOURS only for
     * the pairs.
     */
    protected void FillCustomTable(){
    	
		try {
			
	        TTable.ClearData("TMP_WIWO");

			// LAST_WIN_VALUE marks an entry still waiting for its exit; EDITROW is the row being
			// built.
			Date LAST_WIN_VALUE = null;
			ContentValues EDITROW = null;

			GetDataSourceFindById("winwout").GetCursor().moveToFirst();
			while (!GetDataSourceFindById("winwout").GetCursor().getCursor().isAfterLast())
			{
				
				//IN
				if ((pBasics.isEquals("I",GetDataSourceFindById("winwout").GetCursor().getString("Tipo_Evento"))))
				{
					// A second entry before any exit inserts the pending row as entry-only before
					// a new row starts.
					if (LAST_WIN_VALUE != null)
					{
						if (EDITROW != null)
						{
							TTable.Insert("TMP_WIWO", EDITROW);
							EDITROW = null;
						}    			
					}
				}

				// A new row starts on the first event after the previous row was inserted and
				// takes that event's user.
				if (EDITROW == null)
				{
					EDITROW = new ContentValues();
					EDITROW.put("USUARIO", GetDataSourceFindById("winwout").GetCursor().getString("Codigo_Usuario"));
					EDITROW.put("Unbound_Nombre_Usuario", cTicket.getNombreUsuario(GetDataSourceFindById("winwout").GetCursor().getString("Codigo_Usuario")));
					EDITROW.put("FEC_IN", "");
					EDITROW.put("FEC_OUT", "");
					EDITROW.put("HOURS", "");
				}
				//IN
				if ((pBasics.isEquals("I",GetDataSourceFindById("winwout").GetCursor().getString("Tipo_Evento"))))
				{
					EDITROW.put("FEC_IN", GetDataSourceFindById("winwout").GetCursor().getString("Fecha_Evento"));
					LAST_WIN_VALUE = pBasics.getDateFromField(GetDataSourceFindById("winwout").GetCursor().getString("Fecha_Evento"));
				}
				else  //OUT
				{
					// An exit with no entry in the same row leaves FEC_IN empty, so HOURS stays
					// empty but the row is still inserted.
					EDITROW.put("FEC_OUT", GetDataSourceFindById("winwout").GetCursor().getString("Fecha_Evento"));
					String SINI = EDITROW.getAsString("FEC_IN");
					String SFIN = EDITROW.getAsString("FEC_OUT");
					if (pBasics.isNotNullAndEmpty(SINI)&&pBasics.isNotNullAndEmpty(SFIN))
					{

						Date DINI = pBasics.getDateFromField(SINI);
						Date DFIN = pBasics.getDateFromField(SFIN);
						
						// The duration is exit minus entry in milliseconds, formatted by
						// cZReport.getDurationBreakdown; 08:00 to 12:00 passes 14,400,000.
						String V = cZReport.getDurationBreakdown(DFIN.getTime()-DINI.getTime());
						
						EDITROW.put("HOURS", V);
					}
					
					TTable.Insert("TMP_WIWO", EDITROW);

					// Both are cleared after an exit so the next event starts a fresh row.
					EDITROW = null;
					LAST_WIN_VALUE = null;
				}
				

				GetDataSourceFindById("winwout").GetCursor().moveToNext();				
			}

			// A final entry with no exit is still kept as an entry-only row.
			if (EDITROW != null)
				TTable.Insert("TMP_WIWO", EDITROW);
			
			
			// The main query is set again and refreshed so the grid shows the rebuilt table.
			TTable.setQuery("SELECT * FROM TMP_WIWO");
			TTable.RefreshCursor();
			

		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error , E.getMessage(), E.getStackTrace());
		}    	
		
    	
    }     
    
    /**
     * Handles this screen's data actions; only the custom action coded Bt_ButtonTicketsFiltro does
     * work, and true is returned for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
    	
    	@Override
        public Boolean OnDataActionExecute(final gsAction action) {
    		
    		switch (action.getAction()) {
    		case Custom:
    			if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro"))
    	    	{
    	    		
    	        	pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
    	        	String CODUSUARIO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Cb_Usuario").GetCurrentValue();
    	        	// escape quotes for the SQL literal
    	        	if (CODUSUARIO != null) CODUSUARIO = CODUSUARIO.replace("'", "''");
    	    		
    	        	// This query building matches ViewInitialized, so a change to one belongs in
    	        	// both.
    	        	if (DR.AllDates)
    	        	{
    		        	gsGenericDataSource dataSource = GetDataSourceFindById("winwout");
    		        	dataSource.setQuery("select * from tm_Presence where Codigo_Usuario = '" + CODUSUARIO+ "' order by Fecha_Evento asc");
    		        	dataSource.RefreshCursor();				
    	        	}    		
    	        	else
    	        	{
    		        	gsGenericDataSource dataSource = GetDataSourceFindById("winwout");
    		        	dataSource.setQuery("select * from tm_Presence where Codigo_Usuario = '" + CODUSUARIO + "' and Fecha_Evento >= '" +  pBasics.getFieldFromDate(DR.FromDate) + "' and Fecha_Evento <= '" +  pBasics.getFieldFromDate(DR.ToDate) + "' order by Fecha_Evento asc");
    		        	dataSource.RefreshCursor();	    	       		
    	        	}
    	        	
    	           	FillCustomTable();
    	        	
    	    	}
    			break;		
    		default:
    			break;
                }
    			
        	return true;
        }    		
    };    	    	
	
}
