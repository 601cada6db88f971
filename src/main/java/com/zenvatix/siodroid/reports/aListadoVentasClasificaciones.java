/*
 * Builds a report of ticket sales summed per article, with each article broken out by its
 * classification properties. CreateCustomTable recreates a scratch table, TMP_CLA, with five fixed
 * columns plus one column per row of t0_Propiedades, and adds a matching grid column for each.
 * CreateDataConnection points the "ventas" aggregate query at the current month. FillCustomTable
 * walks that aggregate, looks up each article's name, family and property values, and writes one
 * row per article into TMP_CLA, which the "main" data source and the grid read. The filter button
 * rewrites the "ventas" query from the date range editor and refills the table, and
 * Command_Generic prints the grid with that range.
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

public class aListadoVentasClasificaciones extends gsGenericData {

	/**
	 * Data source "main", whose query ends up as SELECT * FROM TMP_CLA. Both CreateCustomTable and
	 * FillCustomTable reassign it before use.
	 */
	gsGenericDataSource TTable;
	/**
	 * The layout returned by inflating the page. Because inflate is given a non-null root, this is
	 * the parent layout itself, and Close clears and releases it.
	 */
	private LinearLayout TMP;

    /**
     * Handles toolbar and button actions for the page. Only Custom actions whose code matches the
     * filter button do anything, and every action returns true.
     */
    public	gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            switch(action.getAction()){
                case Custom:

                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {

                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // When the editor says all dates, the query drops the FechaCobro bounds.
                        // Otherwise both bounds are inclusive and are formatted by
                        // pBasics.getFieldFromDate.
                        if (DR.AllDates) {
                            gsGenericDataSource gsDS = null;
                            gsDS = GetDataSourceFindById("ventas");
                            // Sums units and total amount per article over lines of tickets whose
                            // header state is 'A', skipping lines in state 'D'. The join with
                            // tm_Articulos is there so rows can be ordered by article name.
                            gsDS.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' and LINT.Estado <> 'D' group by LINT.Articulo order by TART.Nombre asc");
                            gsDS.RefreshCursor();
                        } else {
                            gsGenericDataSource gsDS = null;
                            gsDS = GetDataSourceFindById("ventas");
                            gsDS.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by TART.Nombre asc");
                            gsDS.RefreshCursor();
                        }

                        // The grid reads TMP_CLA rather than "ventas", so the scratch table must
                        // be rebuilt after every requery or the grid keeps showing the old totals.
                        FillCustomTable();
                    }
                    break;
            }

            return true;
        }
    };

    //region Constructor
	@SuppressWarnings("unchecked")
    public aListadoVentasClasificaciones(Object theParent, Context theContext, cSiodroidActivity form) {

        super (null);
        this.context = theContext;

        Claves.add("Codigo");

		// Inflates the page and sets its caption before the grid kind and layout are set below.
		this.InstantiatePage ((LinearLayout) theParent, R.string.Ventas_por_Clasificaciones_de_Articulo);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		//  Ayuda
		form.setHelpCaption(R.string.Ayuda___Ventas_por_clasificacionesde_articulo);
		form.setHelpMessage(R.string.HELPVENTASPORCLASIFICACION);

		//  Ayuda
		form.setSHelpCaption("Ayuda___Ventas_por_clasificacionesde_articulo");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones));

        pEnum.pageLayout layout = this.PageLayout;

        // Forces a single-page layout no matter what the base class had set.
        this.PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // Routes this page's actions, including the filter button, to ODAEL_MODULE.
        this.setOnDataActionAlternative(this.ODAEL_MODULE);

   	}
    //endregion

    //region InstantiatePage
	public void InstantiatePage(LinearLayout root, int idcaption) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the assistpage layout to root and returns root.
		// The body and caption views are then looked up inside it.
		TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);
		
		// The card caption uses the same localized string as the visible caption text.
		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}
	//endregion

	//region Close
	@Override
	public void Close() {
		// The base class closes first, then the views inflated into the parent are removed and the
		// reference is dropped so the layout is not kept alive.
		super.Close();

		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	//endregion

	//region CreateFields
	@Override
	public void CreateFields() {
		int IDEC = 0;
        
        // These five fields match the five fixed columns of TMP_CLA. FillCustomTable starts its
        // property loop at index 5 because of that order.
        this.FieldAdd("main", "ARTICULO", "DM_CODIGO_50", true, false, true);
        this.FieldAdd("main", "UNI", "DM_NUMERIC_3DEC", false, false);
		this.FieldAdd("main", "IMP", "DM_MONEY", false, false);
		this.FieldAdd("main", "NOMBRE", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "FAMILIA", "DM_NOMBRE_60", false, false);

		// The date range editor is read both by the filter action and by Command_Generic.
		this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		// Creamos Botón de filtrar
		this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", IDEC);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		// Width and height of -1 are passed for the grid, which lists the rows of the "main" data
		// source.
		this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Artículos"), GetDataSourceFindById("main"), true, "", IDEC);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Cod. Artículo"), GetDataSourceFindById("main").FieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Nombre Artículo"), GetDataSourceFindById("main").FieldCollectionFindByName("NOMBRE"), "DM_NOMBRE_60", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Familia"), GetDataSourceFindById("main").FieldCollectionFindByName("FAMILIA"), "DM_NOMBRE_60", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("main").FieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY", 0);
		// Units and total columns show a summed footer, each with its own localized label.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		// Binds the button to the Custom action that CreateActions registers under the same name,
		// which ODAEL_MODULE then recognises by that code.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

        
        // Registers the "main" query on the "internal" connection. Its SQL is set later by
        // CreateCustomTable.
        this.QueryAdd("main", "", "internal");
        
		// Runs after the fixed fields exist, because it appends one field and one grid column per
		// property after them.
		CreateCustomTable();

	}
	//endregion

    //region CreateDataConnection
	@Override
	public void CreateDataConnection() {
		// The default range runs from the first day of the current month at 00:00:00 to its last
		// day at 23:59:59.
		pDateRange DR = new pDateRange();
		Date Ahora = new Date();

		// Date.getYear returns the year minus 1900, and this constructor expects the same offset,
		// so the value round-trips.
		DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DR.FromDate);

		// getActualMaximum gives the number of days in FromDate's month. For February in a leap
		// year that is 29, so ToDate becomes the 29th at 23:59:59.
		DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		// The same SQL is registered against connection "main" normally and against "training"
		// when the user is in training mode.
		if (!cCore._TrainingUsuario) {
            this.QueryAdd("ventas", "select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by TART.Nombre asc", "main");
		} else {
            this.QueryAdd("ventas", "select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by TART.Nombre asc", "training");
		}
        // Opens the "main" data source's connection.
        GetDataSourceFindById("main").ActivateDataConnection(false);
	}
	//endregion

    //region Command_Generic
	public void Command_Generic(pEnum.PrintAction command){

		// Takes the concrete grid component behind the grid editor, which the print helper needs.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
		
		pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		// With all dates selected, null bounds are passed so the printed header carries no date
		// range.
		if (DR.AllDates) {
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones_de_Articulo), aListadoFramework.getParsedDates(null, null));
		} else {
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones_de_Articulo), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
		}

	}
	//endregion

	@Override
	public void CreateActions() {

		// Registers the Custom action that the filter button in CreateFields is bound to.
		this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

	}

	@Override
	public void CreateFilterBar() {
	}
	
	//region CreateToolBar
	@Override
	public void CreateToolBar() {
	}
	//endregion

    //region CreateFooterBar
	@Override
	public void CreateFooterBar() {
		
	}
    //endregion

	@Override
	public void ViewInitialized(){
		// Fills TMP_CLA once the view exists, so the grid opens with the default month already
		// loaded.
		this.FillCustomTable();
	}

  	protected void CreateCustomTable(){  	  		
  		try{
			TTable  = GetDataSourceFindById("main");
			
  			// Drops any previous TMP_CLA so its property columns match the current contents of
  			// t0_Propiedades.
  			String QUERY = "DROP TABLE " + "[TMP_CLA]";
  			TTable.setQuery(QUERY);
  			TTable.ExecuteSQL();
  			
  		   	// The column list is left open here and closed only after the property columns are
  		   	// appended.
  		   	QUERY = "CREATE TABLE [TMP_CLA] (" + 
  						" [ARTICULO] nvarchar(50)" + 
  						", [UNI] numeric (18,3)" + 
  						", [IMP] numeric (18,2)" +
  						", [NOMBRE] nvarchar(50)" +
  						", [FAMILIA] nvarchar(50)" + "\n";
  				
  			// A separate data source on connection "main" is used to read the property catalogue,
  			// then closed and destroyed.
  			gsGenericDataSource gds_Propiedades  = new gsGenericDataSource(null);  
			gds_Propiedades.setConnectionId("main");			

			// Ordering by Nombre fixes the order of both the table columns and the grid columns.
			gds_Propiedades.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
			gds_Propiedades.ActivateDataConnection(false);
			
			// One extra column (and grid editor) per article property
			ContentValues RR;
			gds_Propiedades.GetCursor().moveToFirst();
 			while(!gds_Propiedades.GetCursor().getCursor().isAfterLast()) {					
 				RR = pBasics.getRecord(gds_Propiedades.GetCursor().getCursor());
				// Each property adds a column named CLA plus its code. For example, a property
				// with code 3 named Color gives column CLA3, and its grid column is headed Color.
				QUERY = QUERY + ", [CLA" + RR.getAsString("Codigo") + "] varchar(60)" + "\n";
				// Registers a field for the new column so the grid editor below can bind to it.
				// Each of these columns is drawn with the CellGreenStyle class.
				this.FieldAdd("main", "CLA" + RR.getAsString("Codigo"), "DM_NOMBRE_60", false, true);
				this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "CLA" + RR.getAsString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, RR.getAsString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("CLA" + RR.getAsString("Codigo")), "DM_NOMBRE_60", 0);
				GetDataViewFindById("main").EditorCollectionFindByName("CLA" + RR.getAsString("Codigo")).setColumnClass("CellGreenStyle");				
				gds_Propiedades.GetCursor().moveToNext();
			}
			
			gds_Propiedades.CloseDataConnection();
			gds_Propiedades.Destroy();
  			
			// Closes the column list and creates the table.
			QUERY = QUERY + ");";
			TTable.setQuery(QUERY);
  			TTable.ExecuteSQL();
  			
 			// Points "main" at the scratch table. FillCustomTable relies on this query's column
 			// order.
 			TTable.setQuery("SELECT * FROM TMP_CLA");
  			
  		}
  		catch(Exception E){
			// Any failure in dropping or creating the table is shown as an error message, and the
			// method returns without rethrowing.
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
  		};  	
   	}

	protected void FillCustomTable(){
  		
  		try{
			
  			TTable = GetDataSourceFindById("main");
  			// Empties TMP_CLA so each fill reflects only the current "ventas" result.
  			TTable.ClearData("TMP_CLA");
  			
			// Three separate data sources share connection "main". Their queries are replaced per
			// row and per column inside the loop below.
			gsGenericDataSource gds_PropiedadesValores = new gsGenericDataSource(null);
			gds_PropiedadesValores.setConnectionId("main");			

			gds_PropiedadesValores.setQuery("select * from t0_PropiedadesValores");
			gds_PropiedadesValores.ActivateDataConnection(false);
			
			gsGenericDataSource gds_ArticulosPropiedades = new gsGenericDataSource(null);
			gds_ArticulosPropiedades.setConnectionId("main");			

			gds_ArticulosPropiedades.setQuery("select * from tm_ArticulosPropiedades");
			gds_ArticulosPropiedades.ActivateDataConnection(false);
  			
			gsGenericDataSource gds_Articulos  = new gsGenericDataSource(null);  	 			
			gds_Articulos.setConnectionId("main");			
			// This initial query is replaced for every sales row by one filtered on that article's
			// code.
			gds_Articulos.setQuery("select A.Codigo \"A.Codigo\", A.Nombre \"A.Nombre\", A.Familia \"A.Familia\", F.Codigo \"F.Codigo\", F.Nombre \"F.Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia order by A.Codigo");
			gds_Articulos.ActivateDataConnection(false);
			
			String ColumnName;
			String FieldName;
			ContentValues ROWA;
			ContentValues ROWT;
			
			ContentValues RR;
			ContentValues NEWR;
			// One TMP_CLA row is written for each row of the "ventas" aggregate, in that query's
			// order.
			GetDataSourceFindById("ventas").GetCursor().moveToFirst();
			while(!GetDataSourceFindById("ventas").GetCursor().getCursor().isAfterLast()) {
				RR = pBasics.getRecord(GetDataSourceFindById("ventas").GetCursor().getCursor());
				NEWR = new ContentValues();
				
				// The code, units and amount are copied from the aggregate. Units and amount are
				// read as floats.
				NEWR.put("ARTICULO", RR.getAsString("ARTICULO"));
				NEWR.put("UNI", RR.getAsFloat("UNI"));
				NEWR.put("IMP", RR.getAsFloat("IMP"));
				
				gds_Articulos.setQuery("select A.Codigo \"A.Codigo\", A.Nombre \"A.Nombre\", A.Familia \"A.Familia\", F.Codigo \"F.Codigo\", F.Nombre \"F.Nombre\" from tm_Articulos A, tm_familias F " +
									   "where F.Codigo = A.Familia and A.Codigo = '" + RR.getAsString("ARTICULO") + "' order by A.Codigo");
				gds_Articulos.RefreshCursor();
				// NOMBRE and FAMILIA are filled only when the article joins to a family. Otherwise
				// those keys are left out of the row.
				if (gds_Articulos.GetCursor().getCount()>0) {
					gds_Articulos.GetCursor().moveToFirst();
					ROWA = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());
					
					NEWR.put("NOMBRE", ROWA.getAsString("A.Nombre"));
					NEWR.put("FAMILIA", ROWA.getAsString("F.Nombre"));
				}
				
				// Columns after the five fixed ones are the "CLA" + property code columns
				for (int e=5; e<TTable.GetCursor().getCursor().getColumnCount(); e++) {
					// Column names are read from the cursor on SELECT * FROM TMP_CLA, so index 5
					// onward are the property columns created by CreateCustomTable.
					ColumnName = TTable.GetCursor().getCursor().getColumnNames()[e];
					// Strips the three-character CLA prefix to get the property code, so CLA3
					// becomes 3.
					FieldName = ColumnName.substring(3);			
					
					// Finds the value this article holds for this property.
					gds_ArticulosPropiedades.setQuery("select * from tm_ArticulosPropiedades where Codigo_Articulo = '" + RR.getAsString("ARTICULO") + "' and Codigo_Propiedad = '" + FieldName + "'");
					gds_ArticulosPropiedades.RefreshCursor();
					if (gds_ArticulosPropiedades.GetCursor().getCursor().getCount()>0) {
						gds_ArticulosPropiedades.GetCursor().moveToFirst();
						ROWT = pBasics.getRecord(gds_ArticulosPropiedades.GetCursor().getCursor());
						
						// Translates the stored value code into its display name using the
						// property's value list.
						gds_PropiedadesValores.setQuery("select * from t0_PropiedadesValores where Codigo_Propiedad = '" + FieldName + "' and Codigo = '" + ROWT.getAsString("Valor_Propiedad") + "'");
						gds_PropiedadesValores.RefreshCursor();
						if (gds_PropiedadesValores.GetCursor().getCount()>0) {
							gds_PropiedadesValores.GetCursor().moveToFirst();
							NEWR.put(ColumnName, gds_PropiedadesValores.GetCursor().getString("Nombre"));
						} else {
							// If the value code has no entry in t0_PropiedadesValores, the raw
							// stored value is shown instead.
							NEWR.put(ColumnName, ROWT.getAsString("Valor_Propiedad"));
						}
					} else {
						// Articles without this property get an empty cell rather than a missing
						// key.
						NEWR.put(ColumnName, "");
					}
				}
				
				// Inserts the finished row and then moves on to the next article of the aggregate.
				TTable.Insert("TMP_CLA", NEWR);
				
				GetDataSourceFindById("ventas").GetCursor().moveToNext();
			}
			
			// The helper data sources are closed and destroyed once the loop ends.
			gds_ArticulosPropiedades.CloseDataConnection();
			gds_ArticulosPropiedades.Destroy();
			
			gds_PropiedadesValores.CloseDataConnection();
			gds_PropiedadesValores.Destroy();
			
			gds_Articulos.CloseDataConnection();
			gds_Articulos.Destroy();
				
  			// Requeries TMP_CLA so the grid bound to "main" shows the new rows.
  			TTable.setQuery("SELECT * FROM TMP_CLA");
  			TTable.RefreshCursor();
  			
  		}
  		catch(Exception E){
			// Any failure while filling is shown as an error message. Rows inserted before the
			// failure stay in the table.
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
  		};
   	}
	
}
