/*
 * Builds a sales-by-article report page from paid ticket lines. It inflates a captioned page and
 * declares a grid with the article code, summed units and summed amount, plus two looked-up
 * columns for the article name and family. The grid is loaded by a grouped query over ticket lines
 * joined to their ticket headers, which first covers the current calendar month. Pressing the
 * filter button runs ODAEL_MODULE, which rebuilds the query from the date-range editor and
 * refreshes the cursor. The training-user flag selects query variants without the article-table
 * join. Command_Generic passes the grid and a print layout to aListadoFramework.
 */
package com.zenvatix.siodroid.reports;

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
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasArticulos extends gsGenericData {

	/**
	 * The form must be a pInformesLauncher, since the constructor casts ActivityForm to that type
	 * to enable the ticket-printer option. Otherwise a ClassCastException is thrown.
	 */
	public aListadoVentasArticulos(Object theParent, Context theContext, cSiodroidActivity form)
    {
        super(null);
        
        // The context must be set before InstantiatePage, which uses it to obtain the layout
        // inflater.
        context = theContext;
        
        Claves.add("Codigo");
        this.InstantiatePage((LinearLayout)theParent,R.string.Ventas_por_Articulo);
        
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        
    	form.setHelpCaption(R.string.Ayuda___Ventas_por_Articulo);
    	form.setHelpMessage(R.string.HELPVENTASPORARTICULO);
    	
    	form.setSHelpCaption("Ayuda___Ventas_por_Articulo");
    	form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo));
    	
        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
        
       	this.ActivityMenu = form.ActivityMenu;
    	this.ActivityForm = form;
    	
    	((pInformesLauncher)this.ActivityForm).print_showticketprinter = true;
    	
        // Instance field initializers run as soon as super returns, so ODAEL_MODULE is already
        // assigned when it is registered here.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }
    
    /**
     * Holds the page container that InstantiatePage fills, so that Close can strip its views and
     * drop the reference.
     */
    private LinearLayout TMP;
    
    public void InstantiatePage(LinearLayout root, int idcaption)
    {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When inflate is given a non-null root, it attaches the layout to that root and returns
        // the root itself. TMP is therefore the LinearLayout passed in, and the following
        // findViewById calls search all of its children.
        TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, root);
		this.viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The same localized caption string is used for both the page header text and the card
		// caption.
		setCardCaption(cCommon.getLanguageString(idcaption));
    }
	
    @Override
    public void Close()
    {
    	super.Close();
    	
    	// The null check, together with nulling TMP afterwards, makes a second Close call skip the
    	// view cleanup.
    	if (TMP!=null){
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
    		TMP = null;
    	}
    }
    
    @Override
    public void CreateToolBar() {
    	
    
    	
    }
   
    @Override
    public void CreateFilterBar() {
    	
    }    
    
    @Override
    public void CreateFields() {

        this.FieldAdd("main", "ARTICULO", "DM_CODIGO_50", Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true));
        this.FieldAdd("main", "UNI", "DM_NUMERIC_3DEC", Boolean.valueOf(false), Boolean.valueOf(false));
        this.FieldAdd("main", "IMP", "DM_MONEY", Boolean.valueOf(false), Boolean.valueOf(false));
        
        // Both unbound columns take ARTICULO as their last argument. The grid editors below show
        // them as the article name and family beside each code.
        this.FieldAdd("main", "Unbound_Nombre_Articulo","DM_ARTICULOS",Boolean.valueOf(false),Boolean.valueOf(false),true, "ARTICULO");
        this.FieldAdd("main", "Unbound_Nombre_Familia","DM_ARTICULOSFAMILIAS",Boolean.valueOf(false),Boolean.valueOf(false),true, "ARTICULO");
        
        // The date-range editor sits to the left of the filter button on the same row, at y 71 and
        // height 66. The grid starts below them at y 135 and takes -1 for both of its last two
        // size values.
        this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20,71,260, 66, "", null, "DM_NOMBRE_20",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330 ,71 ,70, 66,  cCommon.getLanguageString("Filtrar"),this.GetDataSourceFindById("main"), false,"",0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
    	
        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135 ,-1, -1, cCommon.getLanguageString("Lista de Artículos"), this.GetDataSourceFindById("main"), true,"",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Cod. Artículo"), this.GetDataSourceFindById("main").FieldCollectionFindByName("ARTICULO"),  "DM_CODIGO_50",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Nombre Artículo"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Articulo"),  "DM_NOMBRE_60",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Familia"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Familia"),  "DM_NOMBRE_60",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210 ,110, cCommon.getLanguageString("Unidades"), this.GetDataSourceFindById("main").FieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), this.GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY",0);
        
        // Each summed column gets a footer total with its own label. For example, rows with 2 and
        // 3 units give a footer of "Unid.: " followed by 5.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Looks up the Custom action that CreateActions registers under the same name as the
        // button. ODAEL_MODULE then matches clicks on that code.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }    
    
    @Override
    public void CreateDataConnection()
    {
        // Initial query covers the current month
        pDateRange DR = new pDateRange();
        // The deprecated Date(year, month, …) constructor takes the year minus 1900, which is what
        // getYear returns. The round trip therefore keeps the current year and month in local
        // time.
        Date Ahora = new Date();
        DR.FromDate = new Date(Ahora.getYear(),Ahora.getMonth(),1,0,0,0);
        Calendar C50 = Calendar.getInstance();
        // The calendar is positioned on the first of the month so that getActualMaximum gives that
        // month's real length. For example, in February of a non-leap year the range runs from the
        // 1st at 00:00:00 to the 28th at 23:59:59.
        C50.setTime(DR.FromDate);
        DR.ToDate = new Date(Ahora.getYear(),Ahora.getMonth(),C50.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
  
        
        if (!cCore._TrainingUsuario)
        {
    		// Tickets are matched to their lines by both ticket code and till. Only headers in
    		// state 'A' are kept, and lines in state 'D' are dropped. Each line is rounded before
    		// summing, using GetDecimales(false) for units and GetDecimales(true) for amounts. The
    		// inner join with tm_Articulos also drops lines whose article has no row there, and it
    		// supplies the name used for ordering.
    		this.QueryAdd("main", 
					"select " +
	                "LINT.Articulo \"ARTICULO\", " +
	                "sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", " +
	                "sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" " +
	                "from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART " +
	                "where " +
	                "CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and " +
	                "TART.Codigo = LINT.Articulo and " +
	                "CABT.Estado = 'A' and LINT.Estado <> 'D' and " +
	                "FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and " +
	                "FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' " +
	                "group by LINT.Articulo " +
	                "order by TART.Nombre asc", "main");
        }
        else
        {
    		// Without the tm_Articulos join there is no name to sort by, so this query has no
    		// order by clause. Articles missing from the article table still appear in the result.
    		this.QueryAdd("main", 
					"select " +
	                "LINT.Articulo \"ARTICULO\", " +
	                "sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", " +
	                "sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" " +
	                "from td_LineasTicket LINT, td_CabecerasTicket CABT " +
	                "where " +
	                "CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and " +
	                "CABT.Estado = 'A' and LINT.Estado <> 'D' and " +
	                "FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and " +
	                "FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' " +
	                "group by LINT.Articulo", "training");
        }
    }
    
    @Override
    public void CreateFooterBar() {
       
    }    
    
    /**
     * Handles data actions on the page. Only the Custom action coded Bt_ButtonTicketsFiltro does
     * any work; every other action falls through to the break statements.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			boolean Available = true;
			
            switch (action.getAction()){
			case Custom:
				if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")){
                    // The editor's current value is cast to pDateRange. When AllDates is set, the
                    // FechaCobro bounds are left out of the query entirely, so every paid ticket
                    // is totalled.
                    pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                    gsGenericDataSource tmp;
                    // The training flag is read at click time, so each filter press picks its
                    // query variant from the flag's current value.
                    if (!cCore._TrainingUsuario)
                    {
                    	if (DR.AllDates)
				        {
				            tmp= GetDataSourceFindById("main");
				            tmp.setQuery("select " +
			                "LINT.Articulo \"ARTICULO\", " +
			                "sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", " +
			                "sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" " +
			                "from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART " +
			                "where " +
			                "CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and " +
			                "TART.Codigo = LINT.Articulo and " +
			                "CABT.Estado = 'A' and LINT.Estado <> 'D' " +
			                "group by LINT.Articulo " +
							"order by TART.Nombre asc");
				            // The new query text takes effect only once RefreshCursor reloads the
				            // "main" data source, which the grid is bound to.
				            tmp.RefreshCursor();
				        }
				        else
				        {
				            tmp = GetDataSourceFindById("main");
				            tmp.setQuery("select " +
			                "LINT.Articulo \"ARTICULO\", " +
			                "sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", " +
			                "sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" " +
			                "from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART " +
			                "where " +
			                "CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and " +
			                "TART.Codigo = LINT.Articulo and " +
			                "CABT.Estado = 'A' and LINT.Estado <> 'D' and " + 
			                "FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and " +
			                "FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' " +
			                "group by LINT.Articulo " +
							"order by TART.Nombre asc");
				            tmp.RefreshCursor();	
				        }                    	
                    }
                    else
                    {
                    	if (DR.AllDates)
    			        {
    			            tmp= GetDataSourceFindById("main");
    			            // These training queries sum the raw Unidades and ImporteTotal values
    			            // directly, with no per-line round call.
    			            tmp.setQuery("select " +
                            "LINT.Articulo \"ARTICULO\", " +
                            "sum (LINT.Unidades) \"UNI\", " +
                            "sum(LINT.ImporteTotal) \"IMP\" " +
                            "from td_LineasTicket LINT, td_CabecerasTicket CABT " +
                            "where " +
                            "CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and " +
                            "CABT.Estado = 'A' and LINT.Estado <> 'D' " +
                            "group by LINT.Articulo");
    			            tmp.RefreshCursor();
    			        }
    			        else
    			        {
    			            tmp = GetDataSourceFindById("main");
    			            tmp.setQuery("select " +
                            "LINT.Articulo \"ARTICULO\", " +
                            "sum (LINT.Unidades) \"UNI\", " +
                            "sum(LINT.ImporteTotal) \"IMP\" " +
                            "from td_LineasTicket LINT, td_CabecerasTicket CABT " +
                            "where " +
                            "CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and " +
                            "CABT.Estado = 'A' and LINT.Estado <> 'D' and " + 
                            "FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and " +
                            "FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' " +
                            "group by LINT.Articulo");
    			            tmp.RefreshCursor();	
    			        }                    	
                    	
                    }
                }
				break;
			default:
				break;
			}
			
			// Always true, whether or not the action was one this listener handles.
			return Available;
		}
    };
    
    @Override
    public void CreateActions() {
        // Registers the Custom toolbar action on "main" that the filter button is wired to in
        // CreateFields. Its code, Bt_ButtonTicketsFiltro, is what ODAEL_MODULE compares against.
        this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro",pEnum.ToolBarAction.Custom, "main");
    }
    
    /**
     * Prints or exports the grid's current rows. It reuses the "main" data source, so the output
     * reflects whatever query was last refreshed.
     */
    public void Command_Generic(pEnum.PrintAction command)
    {
    	
		// The grid editor's component reference is a gsAbstractEditGrid wrapper. The concrete
		// gsEditGrid needed by doPrintCommand is obtained from it through getComponent.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();  
		
		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
		
		IL.mDataSource = this.GetDataSourceFindById("main");
		IL.mPrint2Lines = true;
		
		
		IL.AddPrintField("ARTICULO", "Cod. Artículo",12,false,1);
		IL.AddPrintField("Unbound_Nombre_Articulo", "Nombre Artículo",-1,false,1);
		IL.AddPrintField("UNI", "Unidades",18,true,2);
		IL.AddPrintField("IMP", "Total",-1,true,2);
		// Units and total are declared twice: first as per-row print fields, then as summarized
		// fields so that the printout ends with their totals.
		IL.AddPrintSumarizeField("UNI", "Unidades",-1,true,1);
		IL.AddPrintSumarizeField("IMP", "Total",-1,true,2);
		
        pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        
        // For an all-dates range, null bounds are passed to getParsedDates instead of the editor's
        // From and To dates, which AllDates means the queries ignored.
        if (DR.AllDates)
        	aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Articulo),  aListadoFramework.getParsedDates(null, null), IL);
        else
        	aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Articulo),  aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate), IL);
    }
    
}
