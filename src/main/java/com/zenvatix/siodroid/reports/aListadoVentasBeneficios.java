/*
 * Builds a per-article profit report screen with a date-range editor, a filter button and a grid.
 * The "main" query totals units and amounts per article from sales lines, and FillCustomTable
 * copies each total into the temporary table TMP_LVB. Each copied row also gets a cost from the
 * first nonzero type-2 tariff price, a margin and a margin percentage. The grid reads TMP_LVB
 * through the "comp_any" data source. The filter action rewrites the "main" query for the chosen
 * range and refills the table, and Command_Generic hands the grid and range to the print
 * framework.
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
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasBeneficios extends gsGenericData {

	/**
	 * Set by InstantiatePage and emptied and released in Close.
	 */
	private LinearLayout TMP;
	
	/**
	 * The "comp_any" data source. CreateCustomTable assigns it, and FillCustomTable uses it to
	 * clear, insert into and requery TMP_LVB, so CreateDataConnection must have run before any
	 * fill.
	 */
	gsGenericDataSource TTable;
	
	/**
	 * The context is stored before InstantiatePage because inflation needs its layout inflater
	 * service.
	 */
	public aListadoVentasBeneficios(Object theParent, Context theContext, cSiodroidActivity form){

		super(null);
    	
    	context=theContext;        
        
        // Definimos las claves
        Claves.add("Codigo");
        
    	InstantiatePage((LinearLayout)theParent, com.zenvatix.siodroid.R.string.Beneficios_por_Periodo);

		// Asignamos los valores por defecto
		gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;

		// Textos de ayuda
		form.setHelpCaption(R.string.Ayuda___Beneficios_por_Periodo);
		form.setHelpMessage(R.string.HELPBENEFICIOPERIODO);            	        	       	
		form.setSHelpCaption("Ayuda___Beneficios_por_Periodo");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios));

		pEnum.pageLayout layout = PageLayout;
		PageLayout = pEnum.pageLayout.Single;

		// Asignamos el manejador del menu y del formulario
		ActivityMenu = form.ActivityMenu;
		// Command_Generic later casts ActivityForm back to cSiodroidActivity for printing.
		ActivityForm = form;

		// Asignamos el evento
		this.setOnDataActionAlternative(ODAEL_MODULE);

    }
	
    /**
     * Handles data actions for this screen, and only the Custom filter-button action does any
     * work. It returns true for every action, whether or not it was handled.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

		@Override
		public Boolean OnDataActionExecute(gsAction action) {

			switch(action.getAction()){
	   		case Custom:
	   			// Boton de filtrado
	   			if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro")){
	   		      	// The date-range editor's current value is cast to pDateRange, and its
	   		      	// AllDates flag picks one of the two queries.
	   		      	pDateRange DR=(pDateRange)  
	   			        	GetDataViewFindById("main").
	   			        		EditorCollectionFindByName("Ed_RangoFechas").
	   			        		GetCurrentValue();
	   		      	if (DR.AllDates){	   		      		
	   			        // Datasource
	   		   	        gsGenericDataSource tmp1=GetDataSourceFindById("main");
	   		   	        // Joins lines to headers on ticket code and till, keeps headers with
	   		   	        // Estado 'A' and lines not in state 'D', then groups by article. The
	   		   	        // aliases ARTICULO, UNI and IMP are the keys FillCustomTable reads.
	   		   	        tmp1.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
	   		   	        tmp1.RefreshCursor();	   		      		   		      		
	   		      	}else{
	   		   	        gsGenericDataSource tmp1=GetDataSourceFindById("main");
	   		   	        // Same query with both FechaCobro bounds inclusive, each formatted by
	   		   	        // pBasics.getFieldFromDate.
	   		   	        tmp1.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
	   		   	        tmp1.RefreshCursor();
	   		      	}
	   		      	
	   		      	// The refreshed "main" cursor only holds raw totals, so TMP_LVB must be
	   		      	// rebuilt for the grid to show the new range.
	   		      	FillCustomTable();
	   			}
	
	   			break;
	   		default:
	   			break;
	   			
	   		}
			
			return true;
			
		}
    };
	
	/**
	 * Inflates the assist page into root, keeps its body as viewRoot, and sets the bold page
	 * caption and the card caption from the same string resource.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {

		// Layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            	
		// With a non-null root, LayoutInflater.inflate attaches the layout to root and returns
		// root itself, so TMP is the passed parent, and Close removes every child of that parent.
		TMP = (LinearLayout)inflater.inflate(R.layout.assistpage,root);
		
		// Root
		viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
	
		// Caption
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		setCardCaption(cCommon.getLanguageString(idcaption));
		
	}
	
	@Override
	public void Close() {

		// The base class closes first, and the null check makes a repeated Close do nothing more.
		super.Close();
		
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	
	}	
	
	@Override
	public void CreateFields() {
		
    	// These fields mirror the TMP_LVB columns created in CreateCustomTable, with matching
    	// precision domains. The two unbound fields take "ARTICULO" as their last argument, which
    	// ties them to the article code column.
    	FieldAdd("comp_any","ARTICULO", "DM_CODIGO_50", true, false, true);
    	FieldAdd("comp_any","UNI", "DM_NUMERIC_3DEC", false, false);
    	FieldAdd("comp_any","IMP", "DM_MONEY", false, false);
    	FieldAdd("comp_any","COSTE", "DM_MONEY", false, false);
    	FieldAdd("comp_any","MARGEN", "DM_MONEY", false, false);
    	FieldAdd("comp_any","PORBENEFICIO", "DM_PERCENT_2DEC", false, false);
    	FieldAdd("comp_any","Unbound_Nombre_Articulo", "DM_ARTICULOS", false, false, true, "ARTICULO");
    	FieldAdd("comp_any","Unbound_Nombre_Familia", "DM_ARTICULOSFAMILIAS", false, false, true, "ARTICULO");
    	    	
    	// The date range editor sits at x 20 and the filter button at x 330 on the same row. The
    	// grid starts below them at y 135.
    	EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,
    			20,71, 260, 66,
           		"", null,"DM_NOMBRE_20",0);
    	
    	// The button is bound to the "main" data source. The click action is attached at the end
    	// of this method, after CreateActions has defined it.
    	EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,
    			330,71, 70, 66,
           		cCommon.getLanguageString("Filtrar"),GetDataSourceFindById("main"),false, "",0);
    	// A pulsado!
    	GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

    	// Grid principal
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null,
        		10,135, -1, -1,
        		cCommon.getLanguageString("Beneficios por Periodo"),
        		GetDataSourceFindById("comp_any"),true,"",0);
    	
    	// Each grid column binds one "comp_any" field, so editor order sets column order: code,
    	// name, family, units, total, cost, margin, percent.
    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", 
    			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50,170, 100,  
                cCommon.getLanguageString("Cod. Artículo"), 
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("ARTICULO"),"DM_CODIGO_50",0);

    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", 
    			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50,170, 200,  
                cCommon.getLanguageString("Nombre Artículo"), 
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Articulo"),"DM_NOMBRE_60",0);

    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", 
    			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50,170, 100,  
                cCommon.getLanguageString("Familia"), 
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Familia"),"DM_NOMBRE_60",0);
    	
    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", 
    			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50,210, 90,  
                cCommon.getLanguageString("Unidades"), 
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNI"),"DM_NUMERIC_3DEC",0);
    	
    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", 
    			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50,210, 90,  
                cCommon.getLanguageString("Total"), 
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMP"),"DM_MONEY",0);

    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Coste", 
    			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50,210, 90,  
                cCommon.getLanguageString("Coste"), 
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("COSTE"),"DM_MONEY",0);

    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Margen", 
    			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50,210, 90,  
                cCommon.getLanguageString("Margen"), 
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("MARGEN"),"DM_MONEY",0);

    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PorMargen", 
    			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50,210, 90,  
                cCommon.getLanguageString("% Margen"), 
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("PORBENEFICIO"),"DM_PERCENT_2DEC",0);

    	// Operaciones
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        // Column sums are shown only for total, cost and margin. A summed percentage would have no
        // meaning.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationLiteral(cCommon.getLanguageString("Margen: "));
        
        // Botones - Add actions
        GetDataViewFindById("main").
        	EditorCollectionFindByName("Bt_ButtonTicketsFiltro").
        		setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        
	}

	/**
	 * No filter bar is built.
	 */
	@Override
	public void CreateFilterBar() {
		
	}
	
	/**
	 * No toolbar is built.
	 */
	@Override
	public void CreateToolBar() {
		
	}

	/**
	 * No footer bar is built.
	 */
	@Override
	public void CreateFooterBar() {
		
	}	
    
	/**
	 * Registers the sales query for the current month and the empty-query "comp_any" source backed
	 * by TMP_LVB. It also registers the tariff and price tables that the cost lookup walks.
	 */
	@Override
	public void CreateDataConnection() {
		
    
		// Rellenamos la DataSource con el mes actual
		 pDateRange DR=new pDateRange();
		 Date Ahora=new Date();
		 // The deprecated Date constructor takes getYear() and getMonth() back unchanged, giving
		 // midnight on day 1 of the current month.
		 DR.FromDate=new Date(Ahora.getYear(),Ahora.getMonth(),1,0,0,0);
		 Calendar C50=Calendar.getInstance();
		 C50.setTime(DR.FromDate);		 
		 // getActualMaximum on a calendar set to FromDate gives the month length. For a 30-day
		 // month, ToDate becomes day 30 at 23:59:59.
		 DR.ToDate=new Date(Ahora.getYear(),Ahora.getMonth(),C50.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
    
        // QUERY
        if (!cCore._TrainingUsuario){
        	// The SQL is identical in both branches. Only the connection id changes: "main"
        	// normally, "training" when cCore._TrainingUsuario is set.
        	QueryAdd("main","select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc", "main");
        }else{
        	QueryAdd("main","select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc", "training");
        }      
        // Registered with an empty query. CreateCustomTable gives it the real table and query
        // before it is activated.
        QueryAdd("comp_any","","internal");
        
        // Tabla custom
        CreateCustomTable();
        // Activated only after TMP_LVB exists and the SELECT is set.
        GetDataSourceFindById("comp_any").ActivateDataConnection(false);
        
        // Tablas auxiliares        
        QueryAdd("tarifas","SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre", "main");
        // GetPrecioTarifa replaces this query on each lookup with one filtered by tariff and
        // article.
        QueryAdd("precios","SELECT * FROM tm_TarifasArticulos", "main");
        QueryAdd("articulos","SELECT * FROM tm_Articulos order by Codigo", "main");
        QueryAdd("impuestos","SELECT * FROM tm_Impuestos order by Codigo", "main");
        QueryAdd("familias","SELECT * FROM tm_Familias order by Codigo", "main");
        
	}
	
	/**
	 * Takes the concrete gsEditGrid out of the grid editor's component reference. When AllDates is
	 * set, both printed dates are passed as null.
	 */
	public void Command_Generic(pEnum.PrintAction command) {
		
		// El eGrid
		gsAbstractEditGrid eAbsGrid=(gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();		
		gsEditGrid eGrid=(gsEditGrid)eAbsGrid.getComponent();
					
		// Listado desde tablets
		pDateRange DR=(pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		if (DR.AllDates)
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(com.zenvatix.siodroid.R.string.Beneficios_por_Periodo), aListadoFramework.getParsedDates(null, null));
		else
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(com.zenvatix.siodroid.R.string.Beneficios_por_Periodo), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
		
	}	
	
	
	/**
	 * The action name matches both the button name and the code checked in ODAEL_MODULE. Its
	 * Custom kind routes clicks to that listener's Custom case.
	 */
	@Override
	public void CreateActions() {
		
		// Actions
		ActionAdd("main",0,"Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
		
	}
	
	@Override
	public void ViewInitialized() {
		
		// Fills the table once the view exists, so the first display shows the current month.
		FillCustomTable();

	}	
	
	/**
	 * Recreates TMP_LVB from scratch on the "comp_any" source and leaves that source querying it.
	 * Any exception is shown to the user as an error message.
	 */
	protected void CreateCustomTable(){
		
		try{
		
			// Meter la tabla
			TTable=GetDataSourceFindById("comp_any");
			// The table is dropped before it is created, so its columns always match the layout
			// below.
			String QUERY="DROP TABLE [TMP_LVB]";			
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			
			// Creacion
			QUERY = "CREATE TABLE [TMP_LVB] (\n  [ARTICULO] nvarchar(50)\n, [UNI] numeric(18,3)\n, [IMP] numeric (18,2)\n, [COSTE] numeric (18,2)\n, [MARGEN] numeric (18,2)\n, [PORBENEFICIO] numeric (18,2)\n";
			// The closing parenthesis completes the column list started above.
			QUERY=QUERY + ");";
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			
			// Cursor
			TTable.setQuery("SELECT * FROM TMP_LVB");
			
		}catch (Exception E){
			
			// Show
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}	
			
	}	

	/**
	 * Empties TMP_LVB, derives cost, margin and percentage for every "main" row, inserts the
	 * result, then requeries so the grid shows the new rows.
	 */
	protected void FillCustomTable(){
		
		try{
		
			TTable.ClearData("TMP_LVB");
			
			// Cursor
			gsGenericDataSource gds_Ventas=GetDataSourceFindById("main");
			// On an empty cursor, isAfterLast is already true, so the loop is skipped and the
			// table stays empty.
			gds_Ventas.GetCursor().moveToFirst();
			
			// ----------------------------------------------------------------------------------------------------------------------
			// Calcular el beneficio
			// ----------------------------------------------------------------------------------------------------------------------
			while(!gds_Ventas.GetCursor().getCursor().isAfterLast()){
				
				ContentValues ROW=pBasics.getRecord(gds_Ventas.GetCursor().getCursor());
				
				// Insertamos
				ContentValues newrow=new ContentValues();
				newrow.put("ARTICULO", ROW.getAsString("ARTICULO"));
				newrow.put("UNI", ROW.getAsFloat("UNI"));
				newrow.put("IMP", ROW.getAsFloat("IMP"));
				
				// Coste
				Float ImporteArticulo=GetImporteArticulo("",ROW.getAsString("ARTICULO"),"");
				// Cost is units times unit price. For example, 3 units at 2.50 gives a COSTE of
				// 7.5.
				newrow.put("COSTE", ROW.getAsFloat("UNI")*ImporteArticulo);
				
				// Margen
				newrow.put("MARGEN", newrow.getAsFloat("IMP")-newrow.getAsFloat("COSTE"));
				
				// Por margen
				if (newrow.getAsFloat("COSTE")==0){
					// When no cost is known, the percentage is set to a fixed 1000 instead of
					// dividing by zero.
					newrow.put("PORBENEFICIO", 1000f);
				}else{
					newrow.put("PORBENEFICIO", newrow.getAsFloat("MARGEN")/newrow.getAsFloat("COSTE")*100f);
				}
										
				TTable.Insert("TMP_LVB", newrow);		
				
				// Next
				gds_Ventas.GetCursor().moveToNext();
				
			}
			
			// The query is set again before refreshing, so the cursor reads the freshly inserted
			// rows.
			TTable.setQuery("SELECT * FROM TMP_LVB");
			TTable.RefreshCursor();
			
		}catch (Exception E){
			
			// Show
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}	
		
	}
	
	/**
	 * Looks up the article's unit price for the cost calculation. It walks the "tarifas" cursor
	 * from the top and looks up each type-2 tariff's price for the article or its parent. It
	 * returns the first nonzero price, with tax added when prices exclude it, and returns 0 when
	 * no tariff gives one.
	 */
	private Float GetImporteArticulo(String codigotarifa, String codigoarticulo, String clase) {
		
		// Se recorren las tarifas de tipo 2 y se devuelve el primer precio distinto de cero
		Float Importe=0f;
		
		// The client setting IVASINO decides whether stored prices already include tax ("S") or
		// need it added.
		String IVAINCLUIDO=gsConfigData.GetConfig("CLNT", "IVASINO"); 

		// Se obtiene el articulo original al que pertenece, para obtener las caracteristicas
		ContentValues RArt=cTicket.GetArticuloByCodigo(codigoarticulo);
		String NART=codigoarticulo;
		if (RArt!=null){
			// An article with an empty PerteneceA is priced under its own code. Otherwise its
			// parent's code is used for the tariff lookup.
			if (!pBasics.isNotNullAndEmpty(RArt.getAsString("PerteneceA"))){
				NART=codigoarticulo;
			}else{
				NART=RArt.getAsString("PerteneceA");
			}
		}
		
		// Recorremos todas las tarifas
		GetDataSourceFindById("tarifas").GetCursor().moveToFirst();
		while(!GetDataSourceFindById("tarifas").GetCursor().getCursor().isAfterLast()){

			// TODAS LAS TARIFAS MARCADAS
			if (pBasics.isEquals(GetDataSourceFindById("tarifas").GetCursor().getString("Tipo"),"2")){
				
				// Articulos/Tarifas
				ContentValues RR=GetPrecioTarifa(GetDataSourceFindById("tarifas").GetCursor().getString("Codigo"),NART);
				
				// Indices
				ContentValues RImp=(RArt!=null)?cTicket.GetImpuestoByCodigo(RArt.getAsString("IVA")):null;
	
				if (RR!=null){
				
					// Reset for each tariff that has a price row, so a zero price here lets the
					// search continue to later tariffs.
					Importe=0f;
					
					// Importe				
					if (pBasics.isEquals(IVAINCLUIDO,"S")){
						Importe=RR.getAsFloat("Importe");
					}else{
						Float netPrice=RR.getAsFloat("Importe");
						// With two currency decimals, the factor is 100. For example, a net price
						// of 10 at a PorImpuesto of 21 adds 2.1, giving 12.1. The tax is 0 when
						// the article or its tax record is not found.
						double decenas=cCore.pow(10.0, cMain.currencyDecimals);
						Importe=netPrice+((RImp!=null)?cCore.round((netPrice*RImp.getAsFloat("PorImpuesto")/100),decenas):0);
					}
					
					// Stops at the first nonzero price. The cursor is rewound to the start on the
					// next call.
					if (Importe!=0){						
						break;
					}
					
				}
				
			}
			
			// Siguiente
			GetDataSourceFindById("tarifas").GetCursor().moveToNext();
			
		}
		
		// Fuera del bucle de busqueda
		return Importe;
	}	
	
	/**
	 * Replaces the "precios" query with one filtered by tariff and article, refreshes it, and
	 * returns the first matching row as ContentValues, or null when none match.
	 */
	private ContentValues GetPrecioTarifa(String TARIFA,String ARTICULO){
		
		ContentValues result=null;
		
		// Both codes go through escapeSql, so a quote inside a code cannot end the SQL literal.
		GetDataSourceFindById("precios").setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + escapeSql(TARIFA) + "' and Codigo_Articulo = '" + escapeSql(ARTICULO) + "'");
		GetDataSourceFindById("precios").RefreshCursor();
		GetDataSourceFindById("precios").GetCursor().moveToFirst();
		if (GetDataSourceFindById("precios").GetCursor().getCount()>0){
			result=pBasics.getRecord(GetDataSourceFindById("precios").GetCursor().getCursor());	
		}
		
		return result;
	}	
	
	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String escapeSql(String value){
		// Each single quote becomes two. For example, O'B becomes O''B, which SQL reads back as
		// O'B.
		return value == null ? null : value.replace("'", "''");
	}
	
}
