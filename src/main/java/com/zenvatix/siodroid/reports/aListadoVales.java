/*
 * Builds a single-page, read-only grid report over a temporary table TMP_LVA, filled from
 * collection rows with Estado 'G' joined to their ticket headers. The constructor inflates the
 * page and sets up help. CreateFields declares the TMP_LVA columns and the grid, with a line count
 * and an amount total in the footer. CreateDataConnection recreates TMP_LVA and binds the "main"
 * data source to it; ViewInitialized then fills it. FillCustomTable uses TTable, which only
 * CreateCustomTable assigns, so the connection must be created before the view is initialized.
 * Command_Generic passes the grid to aListadoFramework for printing.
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
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.text.DecimalFormat;

public class aListadoVales extends gsGenericData{
	
	private LinearLayout TMP;
	/**
	 * The "main" data source bound to TMP_LVA. It stays null until CreateCustomTable runs; a fill
	 * before then ends in the catch block's error message.
	 */
	gsGenericDataSource  TTable;
	
	// Constructor de clase
    public aListadoVales(Object theParent, Context theContext, cSiodroidActivity form)
    {
        //Call to the base constructor
        super(null);
    	// The context must be set before InstantiatePage, because that method gets the layout
    	// inflater from it.
    	context = theContext;
		//Record key definition
		Claves.add("Codigo");
		//UI definition
		InstantiatePage((LinearLayout)theParent, R.string.Lista_de_Vales_Pendientes);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		//Help
		form.setHelpCaption(R.string.Ayuda___Lista_de_vales_pendientes);
		form.setHelpMessage(R.string.HELPLISTAVALES);
		form.setSHelpCaption("Ayuda___Lista_de_vales_pendientes");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVales));
		//Page layout
		pEnum.pageLayout layout = PageLayout;
		// Forces a single-page layout whatever value the base class had set.
		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form; 
    }
	
	/**
	 * Calling inflate with a non-null root attaches the page to root and returns root itself, so
	 * TMP holds the parent layout and Close later empties all of its children.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption){
    	//Carga la vista
		TMP = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
    	viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
    	//Pone el título
    	((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
    	((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		//Asigna el texto del caption a la captura
		setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close(){
    	super.Close();
    	if(TMP!=null){
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
    		TMP = null;
    	}
    }
    
	@Override
	public void CreateFields() {
		FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
		FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
		FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false, true);
		FieldAdd("main", "CodigoVale", "DM_CODIGO_20", true, false, true);
		FieldAdd("main", "FechaCreacion", "DM_DATETIME", false, false);
		FieldAdd("main", "TotalRecibido", "DM_MONEY", false, false);
		// The grid is bound to the "main" data source, and the Edit editors below become its
		// columns because each one names Gr_Documentos as its container.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Vales"), GetDataSourceFindById("main"),true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Factura", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Factura"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Vale", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 150, cCommon.getLanguageString("Vale"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoVale"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 130, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCreacion"), "DM_DATETIME", 0);
        // The footer operations are set after all editors are added because they look the editors
        // up by name; Ed_Codigo shows a row count and Ed_Importe a sum.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Importe"), GetDataSourceFindById("main").FieldCollectionFindByName("TotalRecibido"), "DM_MONEY", 0);
        (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo")).setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo")).setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
        (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe")).setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe")).setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
	}

	@Override
	public void CreateDataConnection() {
		QueryAdd("main", "", "internal");
		//Creates the temporary table
		CreateCustomTable();
		GetDataSourceFindById("main").ActivateDataConnection(false);
	}

	@Override
	public void CreateFilterBar() {
		
	}

	@Override
	public void ViewInitialized() {
		//Fills the table data
		FillCustomTable();
	}

	@Override
	public void CreateToolBar() {
		
		
	}

	@Override
	public void CreateFooterBar() {
		
		
	}
	
	protected void CreateCustomTable(){
		try{
			TTable = GetDataSourceFindById("main");
			// Dropping the table first means each opening of the page rebuilds TMP_LVA with the
			// schema below.
			String QUERY = "DROP TABLE [TMP_LVA]"; 
			//Query variable
		    TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
        	QUERY = "CREATE TABLE [TMP_LVA] (\n";
			QUERY+= "  [Caja] nvarchar(50)\n";
			QUERY+= ", [Codigo] numeric (18,0)\n";
			QUERY+= ", [CodigoFiscal] numeric (18,0)\n";
			QUERY+= ", [CodigoVale] nvarchar(20)\n";
			// The date is kept as text of at most 14 characters, copied as-is from the source row.
			QUERY+= ", [FechaCreacion] nvarchar(14)\n";
			QUERY+= ", [TotalRecibido] numeric (18,2)\n";
			QUERY+= ");";
		    TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			// This SELECT is left set so that activating the source opens a cursor on the new,
			// empty table.
			TTable.setQuery("SELECT * FROM TMP_LVA");
		}
		catch (Exception E){
        	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
	}
	
	protected void FillCustomTable(){
		try{
			// Clearing first keeps a second fill from duplicating rows.
			TTable.ClearData("TMP_LVA");
			// Pads the fiscal code to seven digits with no fraction, e.g. 42.0 becomes "0000042".
			DecimalFormat dFormat = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
			//Connection
			String CONNID = "";
			// The training flag only changes which connection is read; both branches below set the
			// same query text.
			if (!cCore._TrainingUsuario){
				CONNID = "main";
			}
			else{
				CONNID = "training";
			}
			gsGenericDataSource	gdts = new gsGenericDataSource(null);
			gdts.setConnectionId(CONNID);
			
			if (!cCore._TrainingUsuario){
				// Joins each collection to its ticket header on register and ticket code, keeps
				// state 'G', and orders by creation time.
				gdts.setQuery("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado = 'G' order by COB.FechaCreacion");
			}
			else{
				gdts.setQuery("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado = 'G' order by COB.FechaCreacion");
			}
			//do the query!!
			gdts.ActivateDataConnection(false);
			// On an empty result the cursor is already after the last row, so the loop inserts
			// nothing.
			gdts.GetCursor().moveToFirst();
			//Loops the records
			while(!gdts.GetCursor().getCursor().isAfterLast()){
				//Places the cursor data in a record
				ContentValues ROW = pBasics.getRecord(gdts.GetCursor().getCursor());
				ContentValues newrow = new ContentValues();
				newrow.put("Caja", ROW.getAsString("Caja"));
				newrow.put("Codigo", ROW.getAsFloat("Codigo"));
				newrow.put("CodigoFiscal", ROW.getAsFloat("CodigoFiscal"));
				// The voucher code is a type digit, then the register, then the padded fiscal
				// code: Tipo "A", Caja "C1" and CodigoFiscal 42 give "1C10000042"; any other Tipo
				// gives "0C10000042".
				if (pBasics.isEquals("A", ROW.getAsString("Tipo"))){
					newrow.put("CodigoVale", "1" + ROW.getAsString("Caja") + dFormat.format(ROW.getAsFloat("CodigoFiscal")));
				}
				else{
					newrow.put("CodigoVale", "0" + ROW.getAsString("Caja") + dFormat.format(ROW.getAsFloat("CodigoFiscal")));
				}
				// FechaCreacion is filled from FechaCobro, while the query above orders by
				// COB.FechaCreacion.
				newrow.put("FechaCreacion", ROW.getAsString("FechaCobro"));
				newrow.put("TotalRecibido", ROW.getAsFloat("TotalRecibido"));
				TTable.Insert("TMP_LVA", newrow);
				//Next record
				gdts.GetCursor().moveToNext();
			}
			// The source connection is closed and destroyed before TTable is refreshed.
			gdts.CloseDataConnection();
			gdts.Destroy();
			// The SELECT is set again and the cursor refreshed so that the grid shows the rows
			// just inserted.
			TTable.setQuery("SELECT * FROM TMP_LVA");
			TTable.RefreshCursor();
		}
		catch (Exception E){
        	// On an error, rows already inserted remain in TMP_LVA and the grid is not refreshed.
        	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
	}

	@Override
	public void CreateActions() {
		
	}

    public void Command_Generic(pEnum.PrintAction command){
    	// The grid editor's component reference is cast down to the concrete gsEditGrid that the
    	// print framework needs.
    	gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
    	gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
    	//Do the printing
    	aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Vales_Pendientes), "");
    }

}
