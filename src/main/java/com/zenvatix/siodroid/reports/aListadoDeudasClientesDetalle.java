/*
 * Builds a grid report of one customer's debt movements, showing deferred ticket payments and
 * cash-in entries as rows of a single working table. The caller must set CodigoCliente,
 * NombreCliente and DeudaCliente before CreateFields runs, because the header labels and both
 * source queries read them there. CreateFields declares the columns of the "comp_any" source and
 * lays out the header labels and a grid with summed money columns. It then rebuilds the table
 * TMP_DEUDAS_DETALLE and fills it from ticket payments and cash-in lines. Command_Generic passes
 * that grid to aListadoFramework for printing, with the customer as subtitle.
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
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;

public class aListadoDeudasClientesDetalle extends gsGenericData {
	private LinearLayout TMP;

	/**
	 * Customer code used to filter both source queries and shown in the print subtitle as "[code]
	 * - name".
	 */
	public String CodigoCliente;
	public String NombreCliente;
	/**
	 * Total debt shown in the header label; it is formatted with cMain.nFormat inside
	 * CreateFields, so it needs a value before that call.
	 */
	public Float DeudaCliente;

	/**
	 * The "comp_any" data source, assigned by CreateCustomTable and reused by FillCustomTable, so
	 * the create step has to run first.
	 */
	gsGenericDataSource TTable;

	
	/**
	 * Sets the grid kind, card size and single-page layout only; no page is inflated here, so
	 * InstantiatePage has to be called separately before the editors have a viewRoot.
	 */
	public aListadoDeudasClientesDetalle(Object theParent,Context theContext) {
		super(null);
		
		// The table name
		this.DataTable = "tm_Familias";
		this.Claves.add("Codigo");

		this.context = theContext;
		this.setWindowParent(theParent);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		this.setHelpCaption("");
		this.setHelpMessage("");

		this.setCardHeight(350);
		this.setCardWidth(620);
		this.PageLayout = pEnum.pageLayout.Single;
		this.OperationID = "main";
	}


	/**
	 * Inflates the assist page into root and keeps its body as viewRoot for the editors. The
	 * localized caption is used both in the page header and as the card caption.
	 */
	public void InstantiatePage(LinearLayout root,int idcaption){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption)); 
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface( psCommon.tf_Bold);

		this.setCardCaption(cCommon.getLanguageString(idcaption));

	}
	
	@Override
	public void Close(){
		super.Close();
		
		// The null check and reset make a repeated Close, or one before InstantiatePage, do
		// nothing further here.
		if (TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	@Override
	public void CreateFields() {

		// These column names must match both the working table created below and the ContentValues
		// keys used in FillCustomTable.
		FieldAdd("comp_any","Fecha","DM_DATETIME",false, false);		
		FieldAdd("comp_any","Caja","DM_CODIGO_20",false, false);
		FieldAdd("comp_any","Documento","DM_NUMERIC_0DEC",false, false);
		FieldAdd("comp_any","TipoDocumento","DM_NOMBRE_60",false, false);		
		FieldAdd("comp_any","Aplazados","DM_MONEY",false, false);
		FieldAdd("comp_any","Ingresos","DM_MONEY",false, false);


		EditorAdd("main", pEnum.EditorKindEnum.Panel,  "Edd_Panel", null, 10, 70, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, null, null, "DM_NOMBRE_60", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");

		// The customer name is passed as label text at this point, so NombreCliente must already
		// be set.
		EditorAdd("main", pEnum.EditorKindEnum.Label,  "Edd_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 20, 70, 350, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, NombreCliente, null, "DM_NOMBRE_60",0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftBigTransparent");

		EditorAdd("main", pEnum.EditorKindEnum.Label,  "Edd_Deuda", this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 620, 70, 350, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, cCommon.getLanguageString("Deuda:") + " " + cMain.nFormat.format(DeudaCliente),  null, "DM_NOMBRE_60",0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Deuda").setLabelClass("RightBigTransparent");

		// The grid binds to the "comp_any" source; each Ed_ editor below takes the grid as parent
		// and becomes one of its columns.
		this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 135, android.view.ViewGroup.LayoutParams.MATCH_PARENT,  android.view.ViewGroup.LayoutParams.MATCH_PARENT, cCommon.getLanguageString("Detalle Deudas de Clientes"), GetDataSourceFindById("comp_any"), true,"",0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_Fecha", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 120, 0, cCommon.getLanguageString("Fecha"),  this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Fecha"), "DM_DATETIME",  true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_Caja", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Caja"),  this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Caja"), "DM_CODIGO_20",  true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 100, 0, cCommon.getLanguageString("Documento"),  this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Documento"), "DM_NUMERIC_0DEC",  true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_TipoDoc", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Tipo Documento"),  this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("TipoDocumento"), "DM_NOMBRE_60",  true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_Aplazados", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Aplazados"),  this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Aplazados"), "DM_MONEY",  true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_Ingresos", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Ingresos"),  this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Ingresos"), "DM_MONEY",  true,0);

        // Summing both money columns gives separate totals. For example, deferred rows of 30.00
        // and 20.00 plus an income row of 15.00 show Total Apl. 50.00 and Total Ing. 15.00.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationLiteral(cCommon.getLanguageString("Total Apl.: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationLiteral(cCommon.getLanguageString("Total Ing.: "));

		// Create the temp table
		this.CreateCustomTable();
		// Filling relies on TTable, which CreateCustomTable assigns, so these two calls must stay
		// in this order.
		this.FillCustomTable();

	}	
	
	@Override
	public void CreateDataConnection() {		
		// An empty query on the "internal" connection gives a source with no rows yet;
		// CreateCustomTable later sets its real query.
		this.QueryAdd("comp_any", "", "internal");
		GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}
	
	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFooterBar() {
	}

	@Override
	public void CreateFilterBar() {
	}
	
	@Override
	public void CreateActions() {
	}

	protected void CreateCustomTable(){
		try{
			TTable = GetDataSourceFindById("comp_any");
			
			String QUERY = "";
			// Create the Temp Table
			QUERY  = "DROP TABLE [TMP_DEUDAS_DETALLE]";
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			
			QUERY  = "CREATE TABLE [TMP_DEUDAS_DETALLE] (\n";			
			QUERY += "  [Fecha] nvarchar(14)\n";
			QUERY += ", [Caja] nvarchar(6)\n";
			QUERY += ", [Documento] nvarchar(20)\n";
			QUERY += ", [TipoDocumento] nvarchar(1)\n";
			QUERY += ", [Aplazados] numeric(18,2)\n";
			QUERY += ", [Ingresos] numeric(18,2)\n";			
			QUERY += ");";

			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();

			// Now just select empty Query to create entities
			TTable.setQuery("SELECT * FROM TMP_DEUDAS_DETALLE");
						
		
		}catch (Exception E){
			// Errors are shown to the user rather than thrown, so CreateFields carries on and
			// FillCustomTable still runs after a failure here.
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
	}

	/**
	 * First adds one row per active ticket payment of the customer whose payment method has Tipo
	 * "A", with the amount in Aplazados. Then adds one row per cash-in line whose Analitica equals
	 * the customer code, with the amount in Ingresos. Each row stores zero in the other money
	 * column, so the column sums stay separate.
	 */
	protected void FillCustomTable(){
		try{

			
			// Clear the data table
			TTable.ClearData("TMP_DEUDAS_DETALLE");

			String CONNID = null;

			// Training users read tickets and cash-in lines from the "training" connection, while
			// payment methods are always read from "main".
			if (cCore._TrainingUsuario == false) {
				CONNID = "main";
			} else {
				CONNID = "training";
			}

			// Joins ticket headers to their payments by till and ticket code and keeps only rows
			// with Estado 'A' on both sides. The customer code passes through pBasics.Normalize
			// before it is embedded in the query.
			String QUERY = "select CA.FechaCobro \"FECHACOBRO\", CA.Caja \"CAJA\", CA.Codigo \"CODIGO\", " +
					"CO.Importe \"IMPORTE\", CO.MedioPago \"MEDIOPAGO\" " +
					"from td_CobrosTicket CO, td_CabecerasTicket CA " +
					"where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket and CA.Estado = 'A' and CO.Estado = 'A' "+
					"and CA.Cliente = '"+ pBasics.Normalize(CodigoCliente) + "'";
			
			gsGenericDataSource gdts = new gsGenericDataSource(null);
			gdts.setConnectionId(CONNID);
			gdts.setQuery(QUERY);
			gdts.ActivateDataConnection(false);

			// One source is reused for every payment row: its query is replaced and its cursor
			// refreshed per row instead of opening a new source each time.
			gsGenericDataSource gdts_FormaPago = new gsGenericDataSource(null);
			gdts_FormaPago.setConnectionId("main");
			gdts_FormaPago.setQuery("SELECT * FROM tm_MediosPago");
			gdts_FormaPago.ActivateDataConnection(false);

			if (gdts.GetCursor().getCount()> 0)
			{
				gdts.GetCursor().moveToFirst();

				// The loop runs until the cursor is past the last row, so every path through the
				// body must reach moveToNext.
				while (gdts.GetCursor().getCursor().isAfterLast() == false)
				{

					gdts_FormaPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '"+ gdts.GetCursor().getString("MEDIOPAGO") +"'");
					gdts_FormaPago.RefreshCursor();

					// A payment whose method code has no match in tm_MediosPago adds no row.
					if (gdts_FormaPago.GetCursor().getCount() > 0)
					{
						gdts_FormaPago.GetCursor().moveToFirst();

						// Only deferred payment methods count as debt
						if (pBasics.isEquals(gdts_FormaPago.GetCursor().getString("Tipo"),"A")){

							ContentValues NEWROW = new ContentValues();

							NEWROW.put("Fecha", gdts.GetCursor().getString("FECHACOBRO"));
							NEWROW.put("Caja", gdts.GetCursor().getString("CAJA"));
							NEWROW.put("Documento", gdts.GetCursor().getString("CODIGO"));
							// Example: a deferred payment of 25.50 produces Aplazados 25.50 and
							// Ingresos 0.
							NEWROW.put("Aplazados", gdts.GetCursor().getFloat("IMPORTE"));
							NEWROW.put("TipoDocumento", cCommon.getLanguageString("Ticket de Venta"));
							NEWROW.put("Ingresos", 0f);


							// Insert
							TTable.Insert("TMP_DEUDAS_DETALLE",NEWROW);

						}
					}
					gdts.GetCursor().moveToNext();
				}

			}

			// Both sources are closed and destroyed before the cash-in query opens its own source.
			gdts_FormaPago.CloseDataConnection();
			gdts_FormaPago.Destroy();

			gdts.CloseDataConnection();
			gdts.Destroy();

			// Cash-in lines are tied to the customer only through the Analitica column, with no
			// Estado filter.
			QUERY = "select FechaCreacion \"FECHA\", CodigoCaja \"CAJA\", CodigoParte \"CODIGO\", ImporteTotal \"IMPORTE\" " +
					"from td_LineasParte where Analitica='"+ pBasics.Normalize(this.CodigoCliente) + "'";

			gsGenericDataSource gdts1 = new gsGenericDataSource(null);
			gdts1.setConnectionId(CONNID);
			gdts1.setQuery(QUERY);
			gdts1.ActivateDataConnection(false);

			if (gdts1.GetCursor().getCount()> 0) {
				gdts1.GetCursor().moveToFirst();

				while (gdts1.GetCursor().getCursor().isAfterLast() == false) {

					ContentValues NEWROW = new ContentValues();

					NEWROW.put("Fecha", gdts1.GetCursor().getString("FECHA"));
					NEWROW.put("Caja", gdts1.GetCursor().getString("CAJA"));
					NEWROW.put("Documento", gdts1.GetCursor().getString("CODIGO"));
					NEWROW.put("Ingresos", gdts1.GetCursor().getFloat("IMPORTE"));
					NEWROW.put("TipoDocumento", cCommon.getLanguageString("Ingresos en Caja"));
					NEWROW.put("Aplazados", 0f);

					// Insert
					TTable.Insert("TMP_DEUDAS_DETALLE",NEWROW);

					gdts1.GetCursor().moveToNext();
				}
			}


			gdts1.CloseDataConnection();
			gdts1.Destroy();

            // Re-running the select refreshes the cursor the grid reads, so the newly inserted
            // rows appear.
            TTable.setQuery("SELECT * FROM TMP_DEUDAS_DETALLE");
            TTable.RefreshCursor();

		}catch (Exception E){
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
	}	

	/**
	 * Finds the gsEditGrid behind Gr_Ventas and passes it to the shared print routine with the
	 * localized title and a "[code] - name" subtitle.
	 */
	public void Command_Generic(pEnum.PrintAction command){
		gsAbstractEditGrid eAbsGrid = ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas").getComponentReference());
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();

		aListadoFramework.doPrintCommand(command,eGrid,(cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Deudas_de_Clientes),"["+this.CodigoCliente+"] - "+this.NombreCliente);

	}
	
	
}
