/*
 * Shows a card for a master article in which each differentiation used by its child articles (rows
 * whose PerteneceA equals Master) gets a buttons grid of its values. On OK, the picked values are
 * turned into a composite article code and that child article is looked up. CreateDataConnection
 * loads the master row, the differentiation list and one value query per differentiation.
 * CreateFields builds one grid per differentiation from that same list, so Master must be set and
 * CreateDataConnection must run first. HayAlgoSeleccionado then checks the grids, AddLevel walks
 * the selections level by level, ComponeDiferenciacion stores the match in RESULTADO, and the
 * registered handler receives it.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.aArticulosGeneraDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;

import java.util.ArrayList;
import java.util.Collections;

public class cVentaDiferenciaciones extends gsGenericData{
	
	/**
	 * Callback for OK. The handler gets this instance, button id 0 and RESULTADO, which is null
	 * when no child article matches the composed code.
	 */
	public interface OnSetValueButtonClickDiferenciacionesHandler {
		boolean ValueButtonClick(Object sender, int buttonId, ContentValues value);
	}
	
	public sdTicket TicketActual;
	public sdTicketLinea LineaActual;
	public cVentaDiferenciaciones.OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;
	/**
	 * Record of the child article found for the last composed combination, or null when none
	 * matched. Every ComponeDiferenciacion call overwrites it, so after several combinations only
	 * the last one remains.
	 */
	public ContentValues RESULTADO = null;
	
	/**
	 * Code of the master article. Every query filters on it through pBasics.Normalize, so it must
	 * be assigned before CreateDataConnection runs.
	 */
	public String Master;
	
	gsEditor jADFamilias;

	/**
	 * Binds to tm_Familias keyed by Codigo and fixes the card at 660 by 660 on a single
	 * non-scrolling page. Button exits go through TheCard_OnButtonClick, and the context is kept
	 * for the messages it shows.
	 */
	public cVentaDiferenciaciones(Object theParent, Context theContext) 
	{
		super(null);
        DataTable = "tm_Familias";
	    Claves.add("Codigo");
		
	    context = theContext;
        
	    setWindowParent(theParent);
        
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        this.setHelpCaption("");
        this.setHelpMessage("");
        this.setCardHeight(660);
        this.setCardWidth(660);
        
        this.setOnUnboundExitListener(TheCard_OnButtonClick);
	    
        PageLayout = pEnum.pageLayout.Single_Not_Scroll;
 
	}
	
	@Override
	public void CreateFields(){
    	// Fields of the articulo source, filled by the master-row query in CreateDataConnection;
    	// the two labels below bind to Codigo and Nombre.
    	FieldAdd("articulo","Codigo","DM_CODIGO_20",false,true);
    	FieldAdd("articulo","Nombre","DM_NOMBRE_60",false,true);
    	FieldAdd("articulo","Imagen","DM_IMAGEN",false,true);
    	
		//Definiciones maestro
		EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null,null, "DM_NOMBRE_60", 0);
		
		GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel")
			.setLabelClass("BorderlessBlack");

		// Codigo
		EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 1, 1,
				50, 30, cCommon.getLanguageString(R.string.Codigo),
				GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"),
				"DM_NOMBRE_60", 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo")
				.setLabelClass("LeftBigTransparent");
		
		// Nombre
		EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 2, 1,
				250, 30, cCommon.getLanguageString(R.string.Nombre),
				GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"),
				"DM_NOMBRE_60", 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre")
				.setLabelClass("LeftNormalTransparent");

    	// Container for the per-differentiation grids added in the loop below.
    	EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60,
				-1,-1, null, null, "DM_NOMBRE_60", 0);
		
		// Añadimos las propiedades, que pueden ser muchas ... y variables
		DIFERENCIACIONES.GetCursor().moveToFirst();
        // DIFERENCIACIONES is null until CreateDataConnection runs. Each row yields a grid whose
        // editor name and data source id are both the differentiation Codigo, which is how
        // HayAlgoSeleccionado and AddLevel find the grid again.
        while (!DIFERENCIACIONES.GetCursor().getCursor().isAfterLast()) {
        	
        	EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, DIFERENCIACIONES.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 
        			0, -1, DIFERENCIACIONES.GetCursor().getString("Nombre"), GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")), true, "", 0);
        
        	gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(DIFERENCIACIONES.GetCursor().getString("Codigo"));
            
            // Splits a weight of 1000 with integer division, so three differentiations give 333
            // each. The count is at least one inside the loop, so it never divides by zero.
            jADPropiedades.setWeight(1000/DIFERENCIACIONES.GetCursor().getCount());
            jADPropiedades.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            jADPropiedades.setGridItemsType("Permission");
            jADPropiedades.setGridCellsCanDecreaseSize(false);
            jADPropiedades.setGridCellsCanIncreaseSize(false);
            jADPropiedades.setGridCols(2);
            jADPropiedades.setGridColsLow(1);
            jADPropiedades.setGridRows(8);
            jADPropiedades.setGridItemsHeight(46.0);
            // Each grid has fixed-size cells, 2 columns (1 in low mode) by 8 rows. The picked
            // values are read later from MultiSelectedValues.
            jADPropiedades.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);

            // The value Codigo is what gets selected and its Nombre is the caption, both from the
            // value query added in CreateDataConnection; AddLevel looks each value up again by
            // that Codigo.
            jADPropiedades.setFieldCodigo(GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")).FieldCollectionFindByName("Codigo"));
            jADPropiedades.setFieldImage(null);
            jADPropiedades.setFieldOrder(null);
            jADPropiedades.setFieldSelected(null);
            jADPropiedades.setFieldTexto(GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")).FieldCollectionFindByName("Nombre"));

            jADPropiedades.setGridCanChangeValues(false);
            
            // Advances the shared cursor; without it the loop never reaches after-last.
            DIFERENCIACIONES.GetCursor().moveToNext();
		}
	}
	
	/**
	 * Propiedades is the DIFERENCIACIONES cursor and is repositioned by HayAlgoSeleccionado and
	 * AddLevel; Articulos holds the master article row.
	 */
	pCursor Propiedades;
	pCursor Articulos;
	
	gsGenericDataSource DIFERENCIACIONES;
	gsGenericDataSource ARTICULOS;
	
	@Override
	public void CreateDataConnection()
	{
		// Master row for the labels. ARTICULOS below runs the same filter on its own cursor for
		// ComponeDiferenciacion.
		QueryAdd("articulo", "SELECT * FROM tm_Articulos where Codigo ='" + pBasics.Normalize(Master) + "'", "main");
		
    	DIFERENCIACIONES = new gsGenericDataSource(null);
    	DIFERENCIACIONES.setConnectionId("main");
    	
    	// Distinct differentiations used by any child of Master, with their PosCodigo and
    	// PosCodBarra positions, sorted by name. This order sets both the grid order and the
    	// recursion levels in AddLevel.
    	String QU = "SELECT distinct(DI.Codigo), DI.Nombre, DI.PosCodigo, DI.PosCodBarra FROM t0_Diferenciaciones DI, tm_ArticulosDiferenciaciones AD, tm_Articulos AR where AR.PerteneceA = '" + pBasics.Normalize(Master) + "' and AD.Codigo_Articulo = AR.Codigo and DI.Codigo = Ad.Codigo_Diferenciacion order by DI.Nombre";
    	
    	DIFERENCIACIONES.setQuery(QU);
    	DIFERENCIACIONES.ActivateDataConnection(false);
    	Propiedades = DIFERENCIACIONES.GetCursor();
    	
    	DIFERENCIACIONES.GetCursor().moveToFirst();
    	while (!DIFERENCIACIONES.GetCursor().getCursor().isAfterLast()) {
    		// Registers one data source per differentiation, its id being the differentiation
    		// Codigo, with the Codigo and Nombre fields the grid binds to.
    		FieldAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"),"Codigo","DM_CODIGO_20",true,false);
    		FieldAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"),"Nombre","DM_NOMBRE_60",true,false);
    		
    		// Distinct values of this differentiation that child articles of Master actually use,
    		// with their Extender_Articulo and Extender_CodBarras suffixes. The quoted aliases
    		// give the result columns plain names matching the fields.
    		String QUERY = "SELECT DISTINCT PV.Codigo \"Codigo\", PV.Nombre \"Nombre\", PV.Extender_Articulo \"Extender_Articulo\", PV.Extender_CodBarras \"Extender_CodBarras\" "+
    	    		  "FROM tm_ArticulosDiferenciaciones AP, t0_DiferenciacionesValores PV "+
    	    		  "where ";
    		
    		QUERY += "AP.Codigo_Diferenciacion ='" + pBasics.Normalize(DIFERENCIACIONES.GetCursor().getString("Codigo")) + "' ";
    		QUERY += "AND PV.Codigo_Diferenciacion = AP.Codigo_Diferenciacion "+
    	    		 "AND PV.Codigo = AP.Valor_Diferenciacion ";
    		QUERY += "and AP.Codigo_Articulo in (SELECT Codigo from tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "') order by PV.Nombre";
    		
    		QueryAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), QUERY, "main", false);
    		DIFERENCIACIONES.GetCursor().moveToNext();
		}
    	
    	
    	// Rescatamos datos articulo maestro 
    	ARTICULOS = new gsGenericDataSource(null);
    	ARTICULOS.setConnectionId("main");
    	
    	String QUEE = "SELECT * FROM tm_Articulos where Codigo ='" + pBasics.Normalize(Master) + "'";
    	ARTICULOS.setQuery(QUEE);
    	ARTICULOS.ActivateDataConnection(false);
    	
    	Articulos = ARTICULOS.GetCursor();
    	// ComponeDiferenciacion moves this cursor to first again before reading Nombre and
    	// CodBarras.
    	Articulos.moveToFirst();
    }
	
	@Override
	public void CreateActions() 
	{
		
	}
	
	@Override
	public void DataInitialized(){
    	// Puts the master row under the Codigo and Nombre labels.
    	GetDataSourceFindById("articulo").GetCursor().moveToFirst();
	}

	
	@Override
	public void  CreateToolBar()
	{
		
	}
	
	@Override
	public void  CreateFilterBar()
	{
		
	}
	
	@Override
	public void  CreateFooterBar()
	{
		
	}
	
	@Override
	public void ViewInitialized()
	{
    	
	}
	
	public void setOnSetValueButtonClickHandler(cVentaDiferenciaciones.OnSetValueButtonClickDiferenciacionesHandler listener) {
		onSetValueButtonClickHandler = listener;
	}
	
	/**
	 * Returns false when no handler is registered.
	 */
	protected boolean OnSetValueButtonClick(int ButtonId, ContentValues value) {
		boolean result = false;

		if (onSetValueButtonClickHandler != null) {
			result = onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value);
		}
		return result;
	}
	
	protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener()
	{
		@Override
		public Boolean Listener(gsEditor jADEdited){
			
			Boolean result = true;
			
			// OK exits only when every grid has a value; otherwise a message is shown and false is
			// returned.
			if (pBasics.isEquals(jADEdited.getEditorName(), "BTOK")){
				
				if (!HayAlgoSeleccionado()){
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_seleccionado_todos_los_valores_) ); 
					result = false;
				}
				else{
					
					ProcesaGeneracion();
					
					// The handler's return value is not used; OK always returns true here.
					OnSetValueButtonClick(0, RESULTADO);
					result = true;
				}
				
				
	        }
			else if (pBasics.isEquals(jADEdited.getEditorName(), "BTCANCEL")){
				// Cancel, like any other editor name, returns true and leaves RESULTADO untouched.
				result = true;
			}
			
			return result;
		}

	};  
	
	/**
	 * Starts the recursion at level 0 with no parent list. With no differentiations nothing is
	 * composed and RESULTADO keeps its previous value. Always returns true.
	 */
	protected boolean ProcesaGeneracion(){
		// APLANAR EN CADA ITERACION Tenemos la lista a pasarle a ComponeDiferenciacion
		
		
		if (Propiedades.getCount() > 0)
			AddLevel(null, 0);
		
		return true;
	}
	
	
	
	/**
	 * Returns true only when every differentiation grid has at least one entry in
	 * MultiSelectedValues. A grid whose component reference is null is skipped rather than counted
	 * as empty, an empty Propiedades gives true, and the cursor is left after last.
	 */
	protected boolean HayAlgoSeleccionado() {
		boolean allSelected = true;
		
		
		Propiedades.moveToFirst();
		while (!Propiedades.getCursor().isAfterLast()) {
			boolean selected = false;
			
			
			gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(Propiedades.getString("Codigo"));

				
			gsAbstractEditGridView GG = (gsAbstractEditGridView)jADPropiedades.getComponentReference();
			if (GG != null){
					
					gsEditGridView GV = (gsEditGridView)GG.getComponent();
					
					ArrayList<String> VV = GV.MultiSelectedValues;
					if (VV != null && VV.size() > 0) {
						selected = true;
					}
					
					// Si una de las propiedades no ha sido seleccionada, suficiente
					if (!selected){
						allSelected = false;
					}
			}
			
			Propiedades.moveToNext();
		}
		
		return allSelected;
	}
	
	
	
	/**
	 * Builds every combination of the selected values, one level per Propiedades row. For example,
	 * Color with Rojo and Azul followed by Talla with M gives [Rojo] and [Azul] at level 0,
	 * extended to [Rojo,M] and [Azul,M] at level 1, so ComponeDiferenciacion runs twice.
	 */
	protected void AddLevel(ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre, int PropiedadOrden){
		aArticulosGeneraDiferenciaciones AGP;
		ArrayList<aArticulosGeneraDiferenciaciones> Lista = new ArrayList<aArticulosGeneraDiferenciaciones>();
		
		// Entries are copied so branches never share entry objects, though PropiedadRow and
		// ValorRow still point to the same ContentValues.
		if (ListaPadre != null){
			for(aArticulosGeneraDiferenciaciones AGPPadre : ListaPadre){
				// Creamos una copia
				
				AGP = new aArticulosGeneraDiferenciaciones();
				
				AGP.OrderCBarra = AGPPadre.OrderCBarra;
				AGP.OrderCodigo = AGPPadre.OrderCodigo;
				AGP.PropiedadRow = AGPPadre.PropiedadRow;
				AGP.ValorRow = AGPPadre.ValorRow;
				
				Lista.add(AGP);
			}
		}
		// Later recursive calls move Propiedades, so this row is copied into ROWPropiedad before
		// the loop and read from there afterwards.
		Propiedades.moveToPosition(PropiedadOrden); 
		ContentValues ROWPropiedad = pBasics.getRecord(Propiedades.getCursor());
		
		gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(ROWPropiedad.getAsString("Codigo"));
		
		boolean HayElementosSeleccionados = false;
		
		
		gsAbstractEditGridView GG = (gsAbstractEditGridView)jADPropiedades.getComponentReference();
		gsEditGridView GV = GG != null ? (gsEditGridView)GG.getComponent() : null;
		
		ArrayList<String> VV = GV != null ? GV.MultiSelectedValues : null;
		if(VV != null && VV.size() > 0)
		{
			HayElementosSeleccionados = true;
			
			for (String VALOR : VV) {
				
				// Takes a fresh copy per value so each branch starts from the same prefix.
				ArrayList<aArticulosGeneraDiferenciaciones> ListaHija = new ArrayList<aArticulosGeneraDiferenciaciones>();
				
				if (Lista != null){
					for(aArticulosGeneraDiferenciaciones AGPPadre : Lista){
						// Creamos una copia
						
						aArticulosGeneraDiferenciaciones AGP1 = new aArticulosGeneraDiferenciaciones();
						
						AGP1.OrderCBarra = AGPPadre.OrderCBarra;
						AGP1.OrderCodigo = AGPPadre.OrderCodigo;
						AGP1.PropiedadRow = AGPPadre.PropiedadRow;
						AGP1.ValorRow = AGPPadre.ValorRow;
						
						ListaHija.add(AGP1);
					}
				}
				
				AGP = new aArticulosGeneraDiferenciaciones();
				
				// These positions later order the code suffixes in ComponeDiferenciacion.
				AGP.OrderCBarra = ROWPropiedad.getAsInteger("PosCodBarra");
				AGP.OrderCodigo = ROWPropiedad.getAsInteger("PosCodigo");
				AGP.PropiedadRow = ROWPropiedad;
				
				gsGenericDataSource DSO = new gsGenericDataSource(null);
				DSO.setConnectionId("main");
				// Loads the full value row, including its Extender_Articulo suffix, by
				// differentiation and value code.
				DSO.setQuery("SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + pBasics.Normalize(ROWPropiedad.getAsString("Codigo")) + "' and Codigo = '" + pBasics.Normalize(VALOR) + "'");
				DSO.GetCursor();
				
				int count = DSO.GetCursor().getCount();
				if (count > 0){
					DSO.GetCursor().moveToFirst();
					
					AGP.ValorRow = pBasics.getRecord(DSO.GetCursor().getCursor());
				}
				else{

					Log.e("NO EXISTE", "Codigo_Diferenciacion ='" + Propiedades.getString("Codigo") + "' and Codigo = '" + VALOR + "'");
				}
				// Each lookup opens its own source and releases it here.
				DSO.CloseDataConnection();
				DSO.Destroy();
				
				ListaHija.add(AGP);
				
				// The last level index is getCount()-1; with three differentiations, levels 0 and
				// 1 recurse and level 2 composes.
				if (PropiedadOrden < Propiedades.getCount()-1){
					AddLevel(ListaHija, PropiedadOrden+1);
				}
				else{
					ComponeDiferenciacion(ListaHija);
				}
			}
		}
		
		// When nothing is selected at this level, the list is carried forward unchanged so deeper
		// selections still combine.
		if (!HayElementosSeleccionados){
			if (PropiedadOrden < Propiedades.getCount()-1){
				AddLevel(Lista, PropiedadOrden+1);
			}
			else{
				ComponeDiferenciacion(Lista);
			}
		}
	}
	
	
	
	
	/**
	 * Sorts the entries by OrderCodigo and appends each Extender_Articulo to Master, while the
	 * name becomes the master Nombre plus each value Nombre and ';' inside ' (' and ' )'. For
	 * example, Master CAM named Camisa with Rojo (suffix R) sorted before M (suffix M) gives code
	 * CAMRM and name 'Camisa (Rojo;M; )'.
	 */
	protected void ComponeDiferenciacion(ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre){

		// Lista contiene una linea por propiedad - valor
		
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		
		// Rescatamos info articulo referencia
		
		gds_Articulos.setConnectionId("main");
		String QEW = "SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "'";
		
		
		gds_Articulos.setQuery(QEW);
		gds_Articulos.ActivateDataConnection(false);
		
		
		Collections.sort(ListaPadre, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);
		String NuevoCodigo = Master;
		Articulos.moveToFirst();
		String NuevoNombre = Articulos.getString("Nombre");
		NuevoNombre = NuevoNombre + " (";
		for (aArticulosGeneraDiferenciaciones AGP : ListaPadre){
			NuevoCodigo += AGP.ValorRow.getAsString("Extender_Articulo");
			NuevoNombre += AGP.ValorRow.getAsString("Nombre") + ";";
		}
		NuevoNombre = NuevoNombre + " )";
		
		// Codigo de barras
		Collections.sort(ListaPadre, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);
		String NuevoCBarra = Articulos.getString("CodBarras");
		for (aArticulosGeneraDiferenciaciones AGP : ListaPadre){
			NuevoCBarra += AGP.ValorRow.getAsString("Extender_CodBarras");
		}
		
		// Buscamos el articulo con el codigo compuesto
		
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "' and Codigo = '" + pBasics.Normalize(NuevoCodigo) + "'");
		// Searches only among Master's children for the composed code. No match sets RESULTADO to
		// null; otherwise RESULTADO takes the first matching row.
		pCursor CCC = gds_Articulos.GetCursor();
		
		
		if (CCC.getCount() <= 0){
			// No hay datos, el cursor no ha sido inicializado
			RESULTADO = null;
		}
		else{
			CCC.moveToFirst();
			RESULTADO = pBasics.getRecord(CCC.getCursor());
		}
		
		
		// The source is released before returning, since each call opens a new one.
		gds_Articulos.RefreshCursor();
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();
	}
	
}
