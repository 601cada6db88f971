/*
 * Builds a grid page that lists the license activation history. When fields are created, it
 * rebuilds a temporary table TMP_LHISTORIAL through the "comp_any" data source. It then reads
 * MAIN-class rows from the "licenses" connection, decrypts and parses each row's stored activation
 * key, and inserts the license code with its generated, since and until dates. The grid and its
 * column editors are bound to comp_any, whose query finally reads that table ordered by VHASTA
 * descending. InstantiatePage supplies the inflated view the page draws into, and Close empties
 * it.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class aLicenciasJSONHistorial extends gsGenericData {

	/**
	 * Holds the "comp_any" data source. CreateCustomTable sets it and FillCustomTable uses it, so
	 * the create step must run before the fill step.
	 */
	gsGenericDataSource TTable;
	
	/**
	 * Sets the operation id "main", which CreateFields uses when it adds editors and looks up the
	 * data view.
	 */
	public aLicenciasJSONHistorial(Object theParent, Context theContext) { 
		super(null); 
		DataTable = "tm_Familias";
		Claves.add("Codigo");
		context = theContext;
		this.setWindowParent(theParent);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		this.setHelpCaption("");
		this.setHelpMessage("");
		this.setCardHeight(350);
		this.setCardWidth(620);
		PageLayout = pEnum.pageLayout.Single;
		this.OperationID = "main";
	}
	
	/**
	 * Keeps the inflated page so that Close can remove its views.
	 */
	private LinearLayout TMP;
	
	/**
	 * Inflates assistpage into root, takes its body as viewRoot, and shows the language string for
	 * idcaption in bold as both the page caption and the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) layoutInflater.inflate(R.layout.assistpage,root);

		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody); 
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	@Override
	public void Close() { 
		super.Close(); 
		// The null check covers Close running before InstantiatePage or running twice. Setting TMP
		// to null makes a later Close do nothing.
		if(TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	@Override
	public void CreateDataConnection() {
		// The query starts empty; CreateCustomTable later points it at the temporary table.
		this.QueryAdd("comp_any", "", "internal");
		this.GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}

	@Override
	public void CreateFields() {
		// These field names match the TMP_LHISTORIAL columns created in CreateCustomTable.
		this.FieldAdd("comp_any","Licencia","DM_CODIGO_20",false,false);
		this.FieldAdd("comp_any","Fecha","DM_DATETIME",false,false);
		this.FieldAdd("comp_any","VDESDE","DM_DATETIME",false,false);
		this.FieldAdd("comp_any","VHASTA","DM_DATETIME",false,false);
		this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Historial", null, 10, 135, -1, -1, cCommon.getLanguageString("Activaciones"), this.GetDataSourceFindById("comp_any"),true,"",0);
		// Each Edit editor attaches to the Gr_Historial grid and binds one comp_any field.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Licencia", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 70, 0, cCommon.getLanguageString("Licencia"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Licencia"), "DM_CODIGO_20", true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("Fecha Activaci\u00f3n"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Fecha"), "DM_DATETIME", true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_VDESDE", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("V\u00e1lida desde"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("VDESDE"), "DM_DATETIME", true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_VHASTA", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("V\u00e1lida hasta"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("VHASTA"), "DM_DATETIME", true, 0);
		// The table must exist and TTable must be set before FillCustomTable inserts rows.
		CreateCustomTable();
		FillCustomTable();
	}

	protected void CreateCustomTable(){
		try {
			TTable = this.GetDataSourceFindById("comp_any");
			String QUERY;
			// Dropping and recreating the table gives an empty table each time the page is built.
			QUERY = "DROP TABLE [TMP_LHISTORIAL]";
			TTable.setQuery(QUERY);
			// the table may not exist yet, so errors from the drop are silenced
			TTable.setSilenced(true);
			TTable.ExecuteSQL();
			TTable.setSilenced(false);
			// All four columns are text. Dates are stored as pBasics.getFieldFromDate output in
			// 14-character columns.
			QUERY = "CREATE TABLE [TMP_LHISTORIAL] (\n  [Licencia] nvarchar(19)\n"
					+ ", [Fecha] nvarchar(14)\n"
					+ ", [VDESDE] nvarchar(14)\n"
					+ ", [VHASTA] nvarchar(14)\n";
			QUERY = QUERY + ");";
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			// Sorting VHASTA descending puts the latest expiry first, compared as text.
			TTable.setQuery("SELECT * FROM TMP_LHISTORIAL order by VHASTA desc");
		}
		catch(Exception E)
		{ cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(),E.getStackTrace()); }
	}
	
	protected void FillCustomTable(){
		try {
			// Clears rows left from any earlier fill.
			TTable.ClearData("TMP_LHISTORIAL");
			gsGenericDataSource gds;
			gds = new gsGenericDataSource(null);
			gds.setConnectionId("licenses");
			// Rows are read newest first, but the final query on the temporary table sets the
			// order the grid shows.
			gds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
			gds.ActivateDataConnection(false);
			gds.GetCursor().moveToFirst();
			// The loop ends once the cursor passes the last row.
			while(!gds.GetCursor().getCursor().isAfterLast())
			{
				try {
					String dLICENSE = gds.GetCursor().getString("License");
					gds.GetCursor().getString("HWKEY");
					try {
						cCrypt crypt = new cCrypt();
						// The decrypted BACKKEY is parsed into the generated, since and until
						// values that fill one row.
						String ACODEUNCRY = crypt.Decrypt(gds.GetCursor().getString("BACKKEY"));
						cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
						ContentValues NEWROW = new ContentValues();
						NEWROW.put("Licencia", dLICENSE);
						// Each value is converted to a Date and then to field text for storage.
						Date VGENER = cLicenseManager.convertToDateTime(AD.generated);
						Date VDESDE = cLicenseManager.convertToDateTime(AD.since);
						Date VHASTA = cLicenseManager.convertToDateTime(AD.until);
						NEWROW.put("Fecha", pBasics.getFieldFromDate(VGENER));
						NEWROW.put("VDESDE", pBasics.getFieldFromDate(VDESDE));
						NEWROW.put("VHASTA", pBasics.getFieldFromDate(VHASTA));
						TTable.Insert("TMP_LHISTORIAL", NEWROW);
					} catch (NoSuchAlgorithmException e) {
						
					} catch (Exception eE) { }
					
				} catch (Exception eEE) { }

				// This step sits outside the inner try blocks, so a row that throws still moves
				// the cursor on and the loop ends.
				gds.GetCursor().moveToNext();
			}
			// Closes and destroys the separate license connection once all rows are read.
			gds.CloseDataConnection();
			gds.Destroy();
			TTable.setQuery("SELECT * FROM TMP_LHISTORIAL order by VHASTA desc");
			// Refreshing the cursor makes the grid show the inserted rows.
			TTable.RefreshCursor();
		}
		catch(Exception E)
		{ cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(),E.getStackTrace()); }
		
	}
	
	/**
	 * This page defines no actions, filter bar, toolbar or footer, so these overrides are empty.
	 */
	@Override
	public void CreateActions() {
		
	}
	

	@Override
	public void CreateFilterBar() {
		
	}
	
	@Override
	public void CreateToolBar() {

	}
	

	public void Command_Generic(pEnum.PrintAction command) {
		
	}

	@Override
	public void CreateFooterBar() {

	}	

}
