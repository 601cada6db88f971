/*
 * Builds a report page that lists tickets with state 'A' by day and tax code, showing the taxable
 * base, the tax amount (quota plus surcharge) and the total. CreateDataConnection sets the "main"
 * SQL query to the current calendar month. It also opens an internal "comp_any" source over a
 * scratch table TMP_LID, which CreateCustomTable drops and recreates. FillCustomTable walks the
 * "main" cursor, merges rows into TMP_LID by date string and tax code, and adds each tax's name
 * from tm_Impuestos. The grid is bound to "comp_any", so it shows those merged rows. The filter
 * button rebuilds the "main" query from the date-range editor and refills the table, and
 * Command_Generic prints the grid for the chosen range.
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
import com.zenvatix.siodroid.commons.persistence.cZReport;

import java.util.Calendar;
import java.util.Date;

public class aListadoImpuestosDesglosados extends gsGenericData {

    /**
     * The "comp_any" data source over TMP_LID. It is assigned only in CreateCustomTable, so
     * FillCustomTable depends on that having run first; otherwise the null dereference is caught
     * and shown as an error.
     */
    gsGenericDataSource TTable;
    /**
     * Registered in the constructor through setOnDataActionAlternative. It handles only the Custom
     * action coded Bt_ButtonTicketsFiltro, which CreateActions registers under that same name.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
		    switch (action.getAction()){
		        case Custom:
		            if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro")){
                        // The range is read from the date-range editor at click time. When
                        // AllDates is set, the FechaCobro bounds are dropped from the query
                        // entirely.
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        if (DR.AllDates) {
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            // The connection is closed before setQuery and reactivated afterwards,
                            // so the "main" cursor that FillCustomTable reads next comes from the
                            // new SQL.
                            dataSource.CloseDataConnection();
                            // Each line's base, quota and surcharge is rounded to
                            // cZReport.GetDecimales(true) places before summing. CUOTA is quota
                            // plus surcharge, and TOTAL is base plus CUOTA. For example, with two
                            // decimals, lines with base 10.004 and 5.004 sum to 10.00 + 5.00 =
                            // 10.00 + 5.00 rather than a rounded 15.008. Rows are grouped by the
                            // first eight characters of FechaCobro and by tax code.
                            dataSource.setQuery("select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"CUOTA\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc");
                            dataSource.ActivateDataConnection(false);
                        } else {
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            dataSource.CloseDataConnection();
                            // Same query as the all-dates branch, with FechaCobro compared as text
                            // against the getFieldFromDate strings of both ends of the range.
                            dataSource.setQuery("select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"CUOTA\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc");
                            dataSource.ActivateDataConnection(false);
                        }
						FillCustomTable();
                        // hice todo al poner el filtro no es necesario refrescar más nada
                    }
                    break;
            }

		    // Returns true for every action, including ones this switch does not handle.
		    return true;
		}
        
    };
    
    /**
     * Set in InstantiatePage and cleared and nulled in Close.
     */
    private LinearLayout TMP;

    /**
     * context must be assigned before InstantiatePage, because InstantiatePage uses it to obtain
     * the LayoutInflater.
     */
    public aListadoImpuestosDesglosados(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        context = theContext;
        Claves.add("Codigo");
        InstantiatePage((LinearLayout) theParent, R.string.Ventas_Diarias_por_Impuesto);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

      	form.setHelpCaption(R.string.Ayuda___DailyTax);
      	form.setHelpMessage(R.string.HELPDAILYTAX);
        form.setSHelpCaption("Ayuda___DailyTax");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados));

        pEnum.pageLayout layout = PageLayout;
        // Forces the single-page layout for this report.
        PageLayout = pEnum.pageLayout.Single;
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        setOnDataActionAlternative(this.ODAEL_MODULE);
        
    }

    /**
     * Because a non-null root is passed, LayoutInflater.inflate attaches the assistpage layout to
     * root and returns root itself. TMP is therefore the parent layout, and Close empties
     * everything in it.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {
    	LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same localized caption goes to both the header TextView and the card caption.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }
    
    @Override
    public void Close() {
    	// The base class is closed first. The null check makes a second Close skip clearing the
    	// layout.
    	super.Close();
    	if (TMP!=null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
    	}
    }
  
    /**
     * The six comp_any fields carry the same names as the TMP_LID columns, and the grid editors
     * bind to them by name. Renaming a column means changing CreateCustomTable, FieldAdd and the
     * editor bindings together.
     */
    public void CreateFields(){
        //campos
        FieldAdd("comp_any","Fecha","DM_DATE",false,false);
        FieldAdd("comp_any","TipoImpuesto","DM_CODIGO_20",false,false);
        FieldAdd("comp_any","Nombre","DM_NOMBRE_60",false,false);
        FieldAdd("comp_any","BaseImponible","DM_MONEY",false,false);
        FieldAdd("comp_any","CuotaIVA","DM_MONEY",false,false);
        FieldAdd("comp_any","Total","DM_MONEY",false,false);
        
        //editores del DataView
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null,20,71,260,66, "", null, "DM_NOMBRE_20",0);
        // The button sits to the right of the date range, which spans x 20 to 280, so the two do
        // not overlap at x 330.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro",null,330,71,70,66, cCommon.getLanguageString("Filtrar"), this.GetDataSourceFindById("main"), false, "", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        
        //Editor del grid y los editores del detail
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos",null,10,135,-1,-1, cCommon.getLanguageString("Lista de Impuestos / Dia"), GetDataSourceFindById("comp_any"), true, "", 0);
        
        // Each column editor takes Gr_Documentos as its parent and binds to a comp_any field, so
        // the grid shows TMP_LID rows, not the raw "main" query.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha",this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,135, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Fecha"), "DM_DATE", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuesto",this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,95, cCommon.getLanguageString("Impuesto"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("TipoImpuesto"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NombreImpuesto",this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,135, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base",this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110, cCommon.getLanguageString("Base"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cuota",this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110, cCommon.getLanguageString("Cuota"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("CuotaIVA"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe",this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110, cCommon.getLanguageString("Total"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Total"), "DM_MONEY", 0);
        
        // Base, Cuota and Total each get a summing footer with a localized label. The date, code
        // and name columns get none.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        
        //asigna la acción de filtrado al botón
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }
    
    
    /**
     * The range is fixed to the current month here. The date-range editor is only read when the
     * filter button is clicked.
     */
    public void CreateDataConnection(){
    	//por defecto se muestra el mes actual; la conexión depende de cCore._TrainingUsuario
    	
    	pDateRange DR = new pDateRange();

        Date Ahora = new Date();
        // Uses the deprecated Date constructor with getYear, which counts years from 1900. Both
        // values come from the same Date, so the year is consistent: FromDate is day 1 at
        // 00:00:00.
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
        
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(DR.FromDate);
        // getActualMaximum returns the length of FromDate's month. For a 30-day month, ToDate
        // becomes day 30 at 23:59:59.
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
    	
        // The SQL is identical in both branches; only the connection id changes, "main" normally
        // or "training" when cCore._TrainingUsuario is set. The data source id stays "main" either
        // way.
        if(!cCore._TrainingUsuario){
			QueryAdd("main","select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"CUOTA\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc","main");
        }else{
        	QueryAdd("main","select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"CUOTA\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc","training");
        }
		// comp_any starts with an empty query on the "internal" connection. CreateCustomTable then
		// gives it the TMP_LID table and query before it is activated below.
		QueryAdd("comp_any", "", "internal");
        CreateCustomTable();
		GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}

	/**
	 * Gets the concrete gsEditGrid behind the grid editor and hands it to aListadoFramework with
	 * the page title and range. When AllDates is set, null dates are passed instead of the range.
	 */
	public void Command_Generic(pEnum.PrintAction command) {
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
    	pDateRange DR = (pDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

    	if(DR.AllDates){ //Imprime todos los datos
    		aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Ventas_Diarias_por_Impuesto), aListadoFramework.getParsedDates(null, null));
		}else{
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Ventas_Diarias_por_Impuesto), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
		}
	}

    public void CreateActions(){
        // The name here must match both the lookup in CreateFields' setActionOnClick and the code
        // tested in ODAEL_MODULE. The Custom kind routes the click into that listener's Custom
        // branch.
        ActionAdd("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro",pEnum.ToolBarAction.Custom,"main");
    }

    /**
     * The filter bar, toolbar and footer bar hooks stay empty, because the filter lives in the
     * main view's own editors.
     */
    public void CreateFilterBar(){
    }

    public void CreateToolBar() {
    }

    public void CreateFooterBar(){
    }

    /**
     * Fills TMP_LID once the view exists, using the "main" cursor opened for the default month.
     */
    public void ViewInitialized(){
		FillCustomTable();
    }
    

    /**
     * Any exception from either statement jumps straight to the catch, skipping whatever
     * statements follow it.
     */
    protected void CreateCustomTable(){
        
        try{
    	    TTable = GetDataSourceFindById("comp_any");
            String QUERY = "DROP TABLE [TMP_LID]";
            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();
            // Fecha holds up to 14 characters. The three money columns are numeric(18,2), matching
            // the DM_MONEY fields.
            QUERY = "CREATE TABLE [TMP_LID] (\n  [Fecha] nvarchar(14)\n, [TipoImpuesto] nvarchar(80)\n, [Nombre] nvarchar(80)\n, [BaseImponible] numeric (18,2)\n, [CuotaIVA] numeric (18,2)\n, [Total] numeric (18,2)\n";
            QUERY += ");";
            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();
            // Leaves TTable selecting the whole table, which is what the grid reads.
            TTable.setQuery("SELECT * FROM TMP_LID");
        } catch (Exception E) {
   			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
    }

    protected void FillCustomTable(){

        try{
            // TMP_LID is emptied first, so refilling after a filter does not add to the previous
            // results.
            TTable.ClearData("TMP_LID");
            
            ContentValues EDITROW;
            
    		// A separate data source on the "main" connection, used only for tax-name lookups. It
    		// is closed and destroyed after the loop.
    		gsGenericDataSource IMPT = new gsGenericDataSource(null);

            IMPT.setConnectionId("main");
            IMPT.setQuery("SELECT * FROM tm_Impuestos");
            IMPT.ActivateDataConnection(false);
    		
    		// FECHA | IMPUESTO | BASE | CUOTA | TOTAL

            GetDataSourceFindById("main").GetCursor().moveToFirst();
    		while (!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast()){

    			// Looks for a row already holding this FECHA and IMPUESTO. For example, if two
    			// "main" rows share both values with BASE 10.00 and 5.50, the first is inserted as
    			// 10.00 and the second updates it to 15.50.
    			TTable.setQuery("SELECT * FROM TMP_LID where Fecha = '" + GetDataSourceFindById("main").GetCursor().getString("FECHA") + "' and TipoImpuesto = '" + GetDataSourceFindById("main").GetCursor().getString("IMPUESTO") + "'");
                TTable.RefreshCursor();
    			if(TTable.GetCursor().getCount()>0){

		    	 	EDITROW = new ContentValues();
		    	 	// Amounts are read with getFloat, so the merged totals are summed in float
		    	 	// arithmetic.
		    	 	EDITROW.put("BaseImponible", TTable.GetCursor().getFloat("BaseImponible") + GetDataSourceFindById("main").GetCursor().getFloat("BASE"));
		    	 	EDITROW.put("CuotaIVA",  TTable.GetCursor().getFloat("CuotaIVA") + GetDataSourceFindById("main").GetCursor().getFloat("CUOTA"));
		    	 	EDITROW.put("Total", TTable.GetCursor().getFloat("Total") + GetDataSourceFindById("main").GetCursor().getFloat("TOTAL"));
                    // The update uses the same Fecha and TipoImpuesto condition as the lookup, so
                    // only the matched row changes.
                    TTable.Modify("TMP_LID", EDITROW, "Fecha = '" + GetDataSourceFindById("main").GetCursor().getString("FECHA") + "' and TipoImpuesto = '" + GetDataSourceFindById("main").GetCursor().getString("IMPUESTO") + "'", null);

    			}else{

		    	 	EDITROW = new ContentValues();
		    	 	EDITROW.put("Fecha", GetDataSourceFindById("main").GetCursor().getString("FECHA"));
		    	 	EDITROW.put("TipoImpuesto", GetDataSourceFindById("main").GetCursor().getString("IMPUESTO"));

                    // The name is found by Codigo equal to the ticket's tax code. If there is no
                    // match, Nombre is left out of EDITROW and stays empty in the new row.
                    IMPT.setQuery("SELECT * FROM tm_Impuestos where Codigo = '" + GetDataSourceFindById("main").GetCursor().getString("IMPUESTO") + "'");
                    IMPT.RefreshCursor();
                    if(IMPT.GetCursor().getCount()>0){
                    	IMPT.GetCursor().moveToFirst();
                        EDITROW.put("Nombre", IMPT.GetCursor().getString("Nombre"));
                    }
		    	 	EDITROW.put("BaseImponible", GetDataSourceFindById("main").GetCursor().getFloat("BASE"));
		    	 	EDITROW.put("CuotaIVA",  GetDataSourceFindById("main").GetCursor().getFloat("CUOTA"));
		    	 	EDITROW.put("Total", GetDataSourceFindById("main").GetCursor().getFloat("TOTAL"));
                	TTable.Insert("TMP_LID", EDITROW);
    			}
    			
    			// Advancing the cursor ends the loop at isAfterLast; without it the loop would
    			// never finish.
    			GetDataSourceFindById("main").GetCursor().moveToNext();
    		}

    		IMPT.CloseDataConnection();
    		IMPT.Destroy();

            // The per-row lookups changed TTable's query, so it is reset to the full table and
            // refreshed for the grid.
            TTable.setQuery("SELECT * FROM TMP_LID");
            TTable.RefreshCursor();
    		
        } catch (Exception E) {
   			// Errors are shown to the user as a message rather than propagated. In that case
   			// TMP_LID may be left only partly filled.
   			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
		}
    }

    
}
