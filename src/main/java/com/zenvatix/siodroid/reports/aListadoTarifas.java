/*
 * Shows a grid listing each article with its family and its price under every tariff whose Estado
 * is 'A'. CreateFields declares the fixed Codigo, Nombre and Familia columns. CreateCustomTable
 * then rebuilds TMP_TARIFAS3 on the "main" connection with one TAR-prefixed money column per
 * tariff, registering a matching field and grid editor for each. TarifasToTable fills that table
 * with one row per article. The "main" data source registered in CreateDataConnection is the
 * shared state: its query is switched to read TMP_TARIFAS3, so the grid shows the built rows.
 * Command_Generic hands the grid to the shared print helper.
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
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

public class aListadoTarifas extends gsGenericData 
{
	
	/**
	 * The "main" data source, held once CreateCustomTable runs; TarifasToTable reads its column
	 * list and inserts rows into it.
	 */
	gsGenericDataSource TTable;
	
	/**
	 * Set in InstantiatePage; because inflate is given a non-null root, it attaches the page and
	 * returns that root, so this is the parent layout passed to the constructor.
	 */
	private LinearLayout TMP;
	
	public aListadoTarifas(Object theParent, Context theContext, cSiodroidActivity form) 
	{
		super(null);
		
		context = theContext;
		
		// Registers Codigo, the first column of TMP_TARIFAS3, in Claves.
		Claves.add("Codigo");
		
		//Pagina
		InstantiatePage((LinearLayout)theParent,R.string.Lista_de_Tarifas);
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Lista_de_Tarifas);
		form.setHelpMessage(R.string.HELPLISTATARIFAS);
		form.setSHelpCaption("Ayuda___Lista_de_Tarifas");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTarifas));

		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = ((cSiodroidActivity)form).ActivityMenu;
		ActivityForm = form;
		
	}
	
	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		TMP = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	@Override
	public void Close()
	{
		super.Close();
		// Guarded so that a second Close, after TMP has been nulled, only repeats the base Close.
		if(TMP != null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	/**
	 * Empty overrides: the page has no filter bar, actions, footer or toolbar.
	 */
	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateActions() 
	{
	}

	@Override
	public void CreateFooterBar() 
	{
		
	}

	@Override
	public void CreateFields() 
	{
		
		FieldAdd("main","Codigo","DM_CODIGO_20",true,false);
		FieldAdd("main","Nombre","DM_NOMBRE_60",true,false);
		FieldAdd("main","Familia","DM_NOMBRE_40",false,false);
		

		// Grid editor that the column editors below, and those added per tariff, attach to through
		// its name Gr_Tarifas.
		EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Tarifas",null,10,70,-1,-1,cCommon.getLanguageString("Lista de Artículos / Tarifas"),GetDataSourceFindById("main"),true,"",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,170,70,cCommon.getLanguageString("Código"),GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,210,225,cCommon.getLanguageString("Nombre"),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,210,100,cCommon.getLanguageString("Familia"),GetDataSourceFindById("main").FieldCollectionFindByName("Familia"),"DM_NOMBRE_40",0);

        // Order matters: the table and its per-tariff columns must exist before TarifasToTable
        // reads the column list and inserts rows.
        CreateCustomTable();
		TarifasToTable();
		
	}
	
	@Override
	public void CreateDataConnection() 
	{
		// Empty query: the main source has no table of its own until CreateCustomTable points it
		// at TMP_TARIFAS3.
		QueryAdd("main","","internal");
		
		GetDataSourceFindById("main").ActivateDataConnection(false);
		
	}
	
	protected void CreateCustomTable()
	{
		String QUERY="";
		
		try
		{
			gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
			gds_Tarifas.setConnectionId("main");
			// Only tariffs with Estado 'A' become columns.
			gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
			gds_Tarifas.ActivateDataConnection(false);
			
			try
			{
				TTable = GetDataSourceFindById("main");
				// Dropped and recreated on every build, because its column set depends on the
				// current tariffs.
				QUERY = "DROP TABLE [TMP_TARIFAS3]";
				TTable.setQuery(QUERY);
				TTable.ExecuteSQL();
				
				QUERY = "CREATE TABLE [TMP_TARIFAS3] (" + "\n" + 
							"  [Codigo] nvarchar(50)" + "\n" + 
							", [Nombre] nvarchar(80)" + "\n" + 
							", [Familia] nvarchar(50)" + "\n";
							
				//Tarifas de tipo 1: una columna por tarifa, en verde
				gds_Tarifas.GetCursor().moveToFirst();
			    while(!gds_Tarifas.GetCursor().getCursor().isAfterLast())
			    {
			    	// The first pass takes only Tipo 1 tariffs, so their columns come before the
			    	// Tipo 2 ones. For tariff code 05 this adds column TAR05, a DM_MONEY field and
			    	// a green editor named 05.
			    	if (pBasics.isEquals(gds_Tarifas.GetCursor().getString("Tipo"),"1"))
			    	{
			    		QUERY = QUERY + "\n" + ", [TAR" + gds_Tarifas.GetCursor().getString("Codigo") + "] numeric(18,2)";
			    		FieldAdd("main","TAR" + gds_Tarifas.GetCursor().getString("Codigo"),"DM_MONEY",false,false);

			            EditorAdd("main", pEnum.EditorKindEnum.Edit, gds_Tarifas.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,210,90,gds_Tarifas.GetCursor().getString("Nombre"),GetDataSourceFindById("main").FieldCollectionFindByName("TAR" + gds_Tarifas.GetCursor().getString("Codigo")),"DM_MONEY",0);
			            GetDataViewFindById("main").EditorCollectionFindByName(gds_Tarifas.GetCursor().getString("Codigo")).setColumnClass("CellGreenStyle");
			    	}
			    	gds_Tarifas.GetCursor().moveToNext();
			    }
				
				//Tarifas de tipo 2: una columna por tarifa, en rojo
				gds_Tarifas.GetCursor().moveToFirst();
			    // A second pass over the same cursor, after rewinding, adds the Tipo 2 tariffs and
			    // styles them red; a tariff of any other Tipo gets no column.
			    while(!gds_Tarifas.GetCursor().getCursor().isAfterLast())
			    {
			    	if (pBasics.isEquals(gds_Tarifas.GetCursor().getString("Tipo"),"2"))
			    	{
			    		QUERY = QUERY + "\n" + ", [TAR" + gds_Tarifas.GetCursor().getString("Codigo") + "] numeric(18,2)";
			    		FieldAdd("main","TAR" + gds_Tarifas.GetCursor().getString("Codigo"),"DM_MONEY",false,false);
			    		EditorAdd("main", pEnum.EditorKindEnum.Edit, gds_Tarifas.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,210,90,gds_Tarifas.GetCursor().getString("Nombre"),GetDataSourceFindById("main").FieldCollectionFindByName("TAR" + gds_Tarifas.GetCursor().getString("Codigo")),"DM_MONEY",0);
			    		GetDataViewFindById("main").EditorCollectionFindByName(gds_Tarifas.GetCursor().getString("Codigo")).setColumnClass("CellRedStyle");
			    	}
			    	gds_Tarifas.GetCursor().moveToNext();
			    }
				
				QUERY = QUERY + ");";				
		    
				TTable.setQuery(QUERY);
				TTable.ExecuteSQL();
				// From here on, the main source, and with it the grid, reads the rebuilt table.
				TTable.setQuery("SELECT * FROM TMP_TARIFAS3");
				
			}
			catch(Exception E)
			{
				// Errors here are shown but not rethrown, so the tariff source below is still
				// closed.
				cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
			
		    gds_Tarifas.CloseDataConnection();
		    gds_Tarifas.Destroy();
		}
		catch(Exception E)
		{
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
		
	}

	protected void TarifasToTable()
	{
	    gsGenericDataSource gds_Articulos = null;
	    gsGenericDataSource gds_ArticulosTarifa = null;
	    try
	    {
	    	ContentValues NEWR;
		    gds_Articulos = new gsGenericDataSource(null);
		    gds_Articulos.setConnectionId("main");
		    // The join keeps only articles whose Familia matches a family row and whose PerteneceA
		    // is null or empty.
		    gds_Articulos.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", A.CodBarras \"ACodBarras\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA IS NULL or A.PerteneceA = '') order by A.Codigo");
		    gds_Articulos.ActivateDataConnection(false);
		    
		    gds_ArticulosTarifa = new gsGenericDataSource(null);
            gds_ArticulosTarifa.setConnectionId("main");
            gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos");
            gds_ArticulosTarifa.ActivateDataConnection(false);
		    
		    gds_Articulos.GetCursor().moveToFirst();
		    while(!gds_Articulos.GetCursor().getCursor().isAfterLast())
		    {
		    	NEWR = new ContentValues();
		    	
		    	NEWR.put("Codigo", gds_Articulos.GetCursor().getString("ACodigo"));
		    	NEWR.put("Nombre", gds_Articulos.GetCursor().getString("ANombre"));
		    	// Familia stores the family name, not its code.
		    	NEWR.put("Familia", gds_Articulos.GetCursor().getString("FNombre"));
               
		    	//Las columnas a partir de la cuarta son las tarifas (TAR + codigo de tarifa)
		    	for (int i = 3; i < TTable.GetCursor().getCursor().getColumnCount(); i++) 
                {
                    // Columns from index 3 onward are the TAR columns; substring(3) strips the TAR
                    // prefix, so TAR05 yields tariff 05. Quotes are doubled so that codes
                    // containing apostrophes stay valid inside the SQL literal.
                    gds_ArticulosTarifa.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_tarifa = '" + TTable.GetCursor().getCursor().getColumnName(i).substring(3).replace("'", "''") + "' and Codigo_Articulo='" + String.valueOf(gds_Articulos.GetCursor().getString("ACodigo")).replace("'", "''") + "'");
                    // Uses Importe from the first matching row; with no match the cell is 0.
                    if (gds_ArticulosTarifa.GetCursor().getCount()>0)
                    {
                        gds_ArticulosTarifa.GetCursor().moveToFirst();
                    	NEWR.put(TTable.GetCursor().getCursor().getColumnName(i),gds_ArticulosTarifa.GetCursor().getDouble("Importe"));
                    }  
                    else 
                    	NEWR.put(TTable.GetCursor().getCursor().getColumnName(i),0f);
                }		
                    
		    	// One row per article, with every tariff column filled.
		    	TTable.Insert("TMP_TARIFAS3", NEWR);
		    	gds_Articulos.GetCursor().moveToNext();
		    }
		
		    // Reloads the main cursor so the grid shows the inserted rows.
		    TTable.RefreshCursor();
	    }
	    catch(Exception E)
	    {
	      cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
	    }
	    finally
	    {
	    	// Closed in finally, so both sources are released even if a query or an insert fails.
	    	if (gds_ArticulosTarifa != null)
	    	{
	    		gds_ArticulosTarifa.CloseDataConnection();
	    		gds_ArticulosTarifa.Destroy();
	    	}
	    	if (gds_Articulos != null)
	    	{
	    		gds_Articulos.CloseDataConnection();
	    		gds_Articulos.Destroy();
	    	}
	    }
	}

    @Override
	public void CreateToolBar()
	{
    	
	}

	public void Command_Generic(pEnum.PrintAction command) 
	{
		// Unwraps the Gr_Tarifas editor to the concrete grid that the print helper works on.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
		
		aListadoFramework.doPrintCommand(command,eGrid,(cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Lista_de_Tarifas),"");
	}
	
}
