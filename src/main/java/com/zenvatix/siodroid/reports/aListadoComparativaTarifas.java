/*
 * Builds a page that compares two price lists article by article and shows the result in a grid.
 * The user picks two lists in combo boxes and presses the filter button; the action listener
 * passes both codes to FillCustomTable. FillCustomTable rebuilds the local table TMP_COMTAR with
 * each article's price under each list, their difference and a margin, then requeries the
 * "comp_any" data source that feeds the grid. CreateCustomTable must run first, because it sets
 * the TTable field that FillCustomTable reads. Command_Generic hands the grid to the shared report
 * framework for printing or export.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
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
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

public class aListadoComparativaTarifas extends gsGenericData {
	/**
	 * Inflated page root, kept so Close can detach its children and drop the reference.
	 */
	private LinearLayout TMP;
	
	/**
	 * Fields must be set up in this order: context is assigned before InstantiatePage because the
	 * inflater is taken from it. ODAEL_MODULE is already non-null here, since instance field
	 * initializers run right after super() and before the rest of the constructor body.
	 */
	public aListadoComparativaTarifas(Object theParent, Context theContext, cSiodroidActivity form){
		super(null);
		
		context=theContext;
		
		Claves.add("Codigo");
		
		InstantiatePage((LinearLayout)theParent, R.string.Comparativa_de_Tarifas);
		gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda___Comparativa_de_Tarifas);
		form.setHelpMessage(R.string.HELPCOMPARATIVATARIFAS);
		form.setSHelpCaption("Ayuda___Comparativa_de_Tarifas");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas));
		
		pEnum.pageLayout t = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		
		setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	public void InstantiatePage(LinearLayout root, int idcaption) {
		// Inflates the assist page layout into root and keeps the inflated view. Its body view
		// becomes viewRoot, which is where the framework places editors.
		TMP = (LinearLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage,root);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	@Override
	public void Close() {
		// Lets the base class close first, then empties the inflated layout so its views are no
		// longer held by this page.
		super.Close();
		
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}
	
	@Override
	public void CreateFields() {
		// Declares the columns of the "comp_any" source. Each name matches a column of TMP_COMTAR,
		// which is how rows inserted there reach the grid.
		FieldAdd("comp_any", "Codigo",  
            		"DM_CODIGO_20",
            		true,true);
		
		FieldAdd("comp_any", "Nombre",  
        		"DM_NOMBRE_60",
        		true,true);
		FieldAdd("comp_any", "Familia",  
        		"DM_NOMBRE_40",
        		false,true);
		FieldAdd("comp_any", "Tarifa1",  
		        "DM_MONEY",
		        false,true);
		FieldAdd("comp_any", "Tarifa2",  
		        "DM_MONEY",
		        false,true);
		FieldAdd("comp_any", "Diferencia",  
		        "DM_MONEY",
		        false,true);
		FieldAdd("comp_any", "Margen",  
		        "DM_MONEY",
		        false,true);
		
		// The two price-list pickers share the DM_TARIFAS domain and sit side by side (left 20 and
		// 220). The listener reads them by the names "Ed_Tarifa1" and "Ed_Tarifa2".
		EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa1", null
				, 20  	//left
				, 70  	//top
				, 180  	//w
				, 76  	//h
				,cCommon.getLanguageString("Tarifa 1") 		//Caption
				, null, "DM_TARIFAS", 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa2", null
				, 220  	//left
				, 70  	//top
				, 180  	//w
				, 76  	//h
				,cCommon.getLanguageString("Tarifa 2") 		//Caption
				, null, "DM_TARIFAS", 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null
				, 420  	//left
				, 70  	//top
				, 70  	//w
				, 66  	//h
				,cCommon.getLanguageString("Filtrar") 		//Caption
				, GetDataSourceFindById("comp_any"), false, "", 0);
		
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		
		// A width and height of -1 are passed for the grid. The Edit editors that follow name this
		// grid as their parent, so they act as its columns.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", null
				, 10 	//left
				, 130	//top
				, -1 	//w
				, -1 	//h
				, cCommon.getLanguageString("Lista de Artículos / Tarifas") 		//Caption
				,GetDataSourceFindById("comp_any"), true, "", 0
				);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas")
				, 50 	//left
				, 170	//top
				, 70 	//w
				, 0 	//h
				, cCommon.getLanguageString("Código") 		//Caption
				, GetDataSourceFindById("comp_any").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas")
				, 50 	//left
				, 210	//top
				, 225 	//w
				, 0 	//h
				, cCommon.getLanguageString("Nombre") 		//Caption
				, GetDataSourceFindById("comp_any").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas")
				, 50 	//left
				, 210	//top
				, 100 	//w
				, 0 	//h
				, cCommon.getLanguageString("Familia") 		//Caption
				, GetDataSourceFindById("comp_any").FieldCollectionFindByName("Familia"), "DM_NOMBRE_40", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tarifa1", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas")
				, 50 	//left
				, 210	//top
				, 90 	//w
				, 0 	//h
				, cCommon.getLanguageString("Tarifa1") 		//Caption
				, GetDataSourceFindById("comp_any").FieldCollectionFindByName("Tarifa1"), "DM_MONEY", false, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tarifa2", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas")
				, 50 	//left
				, 210	//top
				, 90 	//w
				, 0 	//h
				, cCommon.getLanguageString("Tarifa2") 		//Caption
				, GetDataSourceFindById("comp_any").FieldCollectionFindByName("Tarifa2"), "DM_MONEY", false, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas")
				, 50 	//left
				, 210	//top
				, 90 	//w
				, 0 	//h
				, cCommon.getLanguageString("Diferencia") 		//Caption
				, GetDataSourceFindById("comp_any").FieldCollectionFindByName("Diferencia"), "DM_MONEY", false, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Margen", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas")
				, 50 	//left
				, 210	//top
				, 90 	//w
				, 0 	//h
				, cCommon.getLanguageString("% Margen") 		//Caption
				, GetDataSourceFindById("comp_any").FieldCollectionFindByName("Margen"), "DM_PERCENT_2DEC", false, 0);
		
		// Links the button to the action that CreateActions registers under the same code, so a
		// click reaches ODAEL_MODULE with that code.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
				.setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		
		// Creates the empty table, then fills it with nulls. The null codes take the branch that
		// only requeries, so the grid opens empty until a filter is run.
		CreateCustomTable();
		FillCustomTable(null, null);
	}
	
	@Override
	public void CreateFilterBar() {
	
	}
	
	@Override
	public void CreateFooterBar() {
	
	}
	
	@Override
	public void CreateToolBar() {
		
	}
	
	@Override
	public void CreateActions() {
		// The code "Bt_ButtonTicketsFiltro" is the key the listener compares against. Custom is
		// the action kind its switch handles.
		ActionAdd("main", 0
				, "Bt_ButtonTicketsFiltro"									//cod
				, "Bt_ButtonTicketsFiltro" 						//Caption
				, pEnum.ToolBarAction.Custom 						//accion
				, "comp_any");								//table
		
	}
	
	@Override
	public void CreateDataConnection() {
		// Registered with an empty query. CreateCustomTable later replaces it with a SELECT on
		// TMP_COMTAR.
		QueryAdd("comp_any", "", "internal");
		GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}
	
	gsGenericDataSource TTable;
	
	/**
	 * Sets TTable, then drops and recreates TMP_COMTAR so each page starts with an empty table of
	 * this exact shape. Without the DROP, the CREATE would hit a table left by an earlier page.
	 * Any exception is shown to the user and the remaining steps are skipped.
	 */
	protected void CreateCustomTable() {
		try {
			TTable = GetDataSourceFindById("comp_any"); 
			
			String QUERY = "DROP TABLE [TMP_COMTAR]";
			
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
					
			QUERY = "CREATE TABLE [TMP_COMTAR] (\n";
				QUERY = QUERY + "  [Codigo] nvarchar(50)\n";
				QUERY = QUERY + ", [Nombre] nvarchar(100)\n";
				QUERY = QUERY + ", [Familia] nvarchar(50)\n";
				QUERY = QUERY + ", [Tarifa1] numeric(18,2)\n";
				QUERY = QUERY + ", [Tarifa2] numeric(18,2)\n";
				QUERY = QUERY + ", [Diferencia] numeric(18,2)\n";
				QUERY = QUERY + ", [Margen] numeric(18,2)\n";
				
			QUERY = QUERY + ");";
			
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			
			// Points the grid source at the new table; FillCustomTable re-issues this query after
			// inserting rows.
			TTable.setQuery("SELECT * FROM TMP_COMTAR");
		} catch (Exception E){
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		};
	}
	
	// Doubles single quotes so values can be embedded in SQL string literals
	private static String sqlEscape(String value) {
		// For example, O'Neil becomes O''Neil. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Empties TMP_COMTAR, then walks every article and looks up its price in each list. An article
	 * with no price in a list gets 0 for that list.
	 */
	protected void FillCustomTable(String t1, String t2) {
		try {
			TTable.ClearData("TMP_COMTAR");
			
			if (pBasics.isNotNullAndEmpty(t1) && pBasics.isNotNullAndEmpty(t1)){
				gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
				gds_Articulos.setConnectionId("main");
				// The inner join to tm_familias leaves out any article whose family code has no
				// match. Only articles whose PerteneceA is null or empty are listed, in code
				// order.
				gds_Articulos.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA is null or A.PerteneceA = '') order by A.Codigo");
				gds_Articulos.ActivateDataConnection(false);
				
				gsGenericDataSource gds_ArticulosTarifa = new gsGenericDataSource(null);
				gds_ArticulosTarifa.setConnectionId("main");
				// This source is reused as the lookup cursor: its query is replaced and refreshed
				// twice per article.
				gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos");
				gds_ArticulosTarifa.ActivateDataConnection(false);
				
				gds_Articulos.GetCursor().moveToFirst();
				while (!(gds_Articulos.GetCursor().getCursor()).isAfterLast()){
					
					ContentValues NEWR = new ContentValues();
					NEWR.put("Codigo", gds_Articulos.GetCursor().getString("ACodigo"));
					NEWR.put("Nombre", gds_Articulos.GetCursor().getString("ANombre"));
					NEWR.put("Familia", gds_Articulos.GetCursor().getString("FNombre"));
					
					
					// Takes Importe from the first row for list t1 and the current article.
					gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlEscape(t1) + "' and Codigo_Articulo = '" + sqlEscape(gds_Articulos.GetCursor().getString("ACodigo")) + "'");
					gds_ArticulosTarifa.RefreshCursor();
					if ((gds_ArticulosTarifa.GetCursor()).getCount()>0){
						gds_ArticulosTarifa.GetCursor().moveToFirst();
						NEWR.put("Tarifa1", gds_ArticulosTarifa.GetCursor().getFloat("Importe"));
					} else
						NEWR.put("Tarifa1", 0f);

					gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlEscape(t2) + "' and Codigo_Articulo = '" + sqlEscape(gds_Articulos.GetCursor().getString("ACodigo")) + "'");
					gds_ArticulosTarifa.RefreshCursor();
					if ((gds_ArticulosTarifa.GetCursor()).getCount()>0){
						gds_ArticulosTarifa.GetCursor().moveToFirst();
						NEWR.put("Tarifa2", gds_ArticulosTarifa.GetCursor().getFloat("Importe"));
					} else
						NEWR.put("Tarifa2", 0f);
					
					// Diferencia is the second price minus the first. For example, with Tarifa1 8
					// and Tarifa2 10 it is 2.
					NEWR.put("Diferencia", NEWR.getAsFloat("Tarifa2") - NEWR.getAsFloat("Tarifa1"));
					
					Float XX;
					// A zero second price would make the division below meaningless, so Margen is
					// set to 1000 instead.
					if (NEWR.getAsFloat("Tarifa2") == 0f)
						XX = 1000f;
					else
                        XX = roundToDecimals(((NEWR.getAsFloat("Diferencia"))/NEWR.getAsFloat("Tarifa2")*100),2);
					NEWR.put("Margen", XX);
					
					TTable.Insert("TMP_COMTAR", NEWR);
					
					gds_Articulos.GetCursor().moveToNext();
				}
				
				// Requeries so the grid cursor sees the rows just inserted.
				TTable.setQuery("SELECT * FROM TMP_COMTAR");
				TTable.RefreshCursor();
				
				// Both helper sources are opened just for this fill and are closed and destroyed
				// once the rows are written.
				gds_ArticulosTarifa.CloseDataConnection();
				gds_ArticulosTarifa.Destroy();
				gds_Articulos.CloseDataConnection();
				gds_Articulos.Destroy();
			} else {
				TTable.setQuery("SELECT * FROM TMP_COMTAR");
				TTable.RefreshCursor();
			}
			
		} catch (Exception E){
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		};
	}
	
	/**
	 * Cuts the value to c decimals by casting to int, so it truncates toward zero rather than
	 * rounding. For example, 12.345 with c 2 gives 1234.5, then 1234, then 12.34, and -12.345
	 * gives -12.34. Results outside the int range are clamped by the cast.
	 */
	public static double roundToDecimals(double d, int c) {
        int temp = (int)((d * Math.pow(10,c)));
        return (((double)temp)/Math.pow(10,c));
	}
	
	/**
	 * Float version with the same truncation, used for the margin.
	 */
	public static float roundToDecimals(float d, int c) {
	    int temp=(int)((d*Math.pow(10,c)));
	    return (float)(temp/Math.pow(10,c));
	}
	
	public void Command_Generic(pEnum.PrintAction command){
		// Gets the widget behind the "Gr_Tarifas" editor so the framework can print or export its
		// rows under the page title.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
		
		aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Comparativa_de_Tarifas), "");
	}
	
	//GRID Y EVENTOS
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE =
    	new gsGenericDataAction.OnDataActionExecuteListener() 
    	{
    		@Override
    		public Boolean OnDataActionExecute(gsAction source) {
    			
    			// Only Custom actions with the filter button's code do anything. Every path
    			// returns true.
    			switch (source.getAction()){
    			case Custom:    				
    				if (pBasics.isEquals(source.getCodigo(), "Bt_ButtonTicketsFiltro")){
    					
    					String valor1 = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tarifa1").GetCurrentValue();
    					String valor2 = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tarifa2").GetCurrentValue();
    					
    					// Both combos must hold a value; otherwise an alert is shown and the table
    					// keeps its current rows.
    					if (pBasics.isNotNullAndEmpty(valor1) && pBasics.isNotNullAndEmpty(valor2))
    						FillCustomTable(valor1, valor2);
    					else
    						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Seleccione_correctamente_la_Tarifa1_y_la_Tarifa2), "");

    				}
    				break;
    			default:
    				break;
    			}
    			
    			return true;
    		}
        };
	
}
