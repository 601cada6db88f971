/*
 * Shows a card for choosing the modifier values of one article and copies them to and from a
 * ticket line. CreateDataConnection loads the article named by Master and the modifiers linked to
 * it, and registers one value data source per modifier code. CreateFields then builds one buttons
 * grid per modifier, bound to the source with the same code. Once the view is ready, the line's
 * current modifiers are preselected in those grids; OK rewrites the line's modifier list from the
 * selections, and Cancel offers to clear it. Changes to the line's list happen with the line
 * frozen and, where a ticket is available, under its modificadoresLockObject.
 */
package com.zenvatix.siodroid.helpers;

import android.app.Activity;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaModificador;

import java.util.ArrayList;

public class cVentaModificadores extends gsGenericData {
	

	public ArrayList<String> Suplementos;
	/**
	 * Modifiers linked to the article in Master, one row each with Codigo_Modificador and Nombre.
	 * Every loop that uses it rewinds the cursor and walks it fully, so all of them see rows in
	 * the same order.
	 */
	gsGenericDataSource MODIFICADORES;
	/**
	 * Count of modifier rows, reset to zero each time CreateFields runs.
	 */
	int MAX_NUM = 0;
	/**
	 * Number of line modifiers that matched a modifier grid when the line was loaded; reset on
	 * every LineaTicketToModificadores call.
	 */
	int NUM_ORIGINAL;
	
	/**
	 * Article code to load. It goes into both queries of CreateDataConnection, so it must be set
	 * before that runs.
	 */
	public String Master;
	
	gsEditor jADFamilias;
	
	/**
	 * Ticket and line edited by this card. If either is null, loading and saving do nothing, but
	 * Cancel still clears the line when only LineaActual is set.
	 */
	public sdTicket TicketActual;
	public sdTicketLinea LineaActual;
	
    /**
     * OK saves the selections to the line, notifies the handler with id 0, and returns true
     * whatever the handler answers. Cancel returns false at once because RunNoModal does not
     * block, and the dialog callback does the closing itself.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener(){

		@Override
		public Boolean Listener(gsEditor crt) {

			if (pBasics.isEquals(crt.getEditorName(), "BTOK"))
			{
				ModificadoresToLineaTicket();
				OnSetValueButtonClick(0, null);
				return true;
			}
			else if (pBasics.isEquals(crt.getEditorName(), "BTCANCEL"))
			{
				// Whatever the answer, the handler gets id 1 and the card is closed in order:
				// BeforeClose, then Close for records and data sources, then Dismiss. Only an OK
				// answer clears the line's modifiers first.
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_los_modificadores_del_articulo__), context, new pQuestion.OnDialogResult()
				{
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if (resultado == pQuestion.DialogResult.OK)
						{
							if (LineaActual!=null) {
								LineaActual.Freeze();
								// A line attached to a ticket is cleared under that ticket's lock,
								// the same lock the load and save paths take; a detached line is
								// cleared without a lock.
								if (LineaActual.TicketRef != null) {
									synchronized (LineaActual.TicketRef.modificadoresLockObject) {
										LineaActual.GetModificadores().clear();
									}
								} else {
									LineaActual.GetModificadores().clear();
								}
								LineaActual.UnFreeze();
							}
						}
						OnSetValueButtonClick(1, null);
						
						BeforeClose();
					    
						//Cerrar registros y orígenes de datos
						Close();

						//Destruir componentes
						TheCardUnbound.Dismiss();
					}
					
				});
				return false;
			}
			return false;
		}
		
	};
	

   /**
    * Uses a fixed 660 by 660 card with a single non-scrolling page, unlike the screen-relative
    * sizes of the other cards in this package.
    */
   public cVentaModificadores (Object theParent, Context theContext)
    {
    	super(null);
    	
    	this.DataTable = "tm_Familias";
    	this.Claves.add("Codigo");
    	
    	this.context = theContext;
    	    	    	
    	this.setWindowParent(theParent);
    	
    	this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
     	
    	this.setHelpCaption("");
    	this.setHelpMessage("");
    	
    	this.setCardHeight(660);
    	this.setCardWidth(660);
    	
    	this.setOnUnboundExitListener(TheCard_OnButtonClick);
    	this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;
    	
    	Suplementos = new ArrayList<String>();
    } 
    
	/**
	 * Needs MODIFICADORES and the article and per-modifier data sources that CreateDataConnection
	 * creates. The header panel holds code and name labels bound to the article source's fields.
	 */
	public void CreateFields() {
		
		this.FieldAdd("articulo", "Codigo", "DM_CODIGO_20", false, true);
		this.FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", false, true);
		this.FieldAdd("articulo", "Imagen", "DM_IMAGEN", false, true);

    	
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");
		
		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 1, 1, 50, 30, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");

		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 2, 1, 250, 30, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");
		
		// Linear panel that receives one buttons grid per modifier row in the loop below.
		this.EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);
		
		// Rellenar los datos
		MAX_NUM = 0;

		// Each grid editor is named after its modifier code and bound to the data source
		// registered under that code. The load and save methods find it again by the code in the
		// current cursor row.
		MODIFICADORES.GetCursor().moveToFirst();
		while (!MODIFICADORES.GetCursor().getCursor().isAfterLast())
		{
			MAX_NUM++;
			pBasics.getScreenWidth((Activity) context);
			EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, MODIFICADORES.GetCursor().getString("Codigo_Modificador"), GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, MODIFICADORES.GetCursor().getString("Nombre"), this.GetDataSourceFindById(MODIFICADORES.GetCursor().getString("Codigo_Modificador")), true, "", 0);
			gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(MODIFICADORES.GetCursor().getString("Codigo_Modificador"));
			// Splits 1000 weight units by integer division: 3 modifiers give 333 each and 4 give
			// 250. With no rows the loop body never runs, so the divisor is never zero here.
			jADPropiedades.setWeight(1000 / MODIFICADORES.GetCursor().getCount());
			jADPropiedades.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
			jADPropiedades.setGridItemsType("Permission");
			jADPropiedades.setGridCellsCanDecreaseSize(false);
			jADPropiedades.setGridCellsCanIncreaseSize(false);
			jADPropiedades.setGridCols(2);
			jADPropiedades.setGridColsLow(1);
			jADPropiedades.setGridRows(8);
			jADPropiedades.setGridItemsHeight(46.0);
			jADPropiedades.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);
			// Grid codes come from the source's Codigo field and captions from Nombre. These codes
			// are what the load path puts into MultiSelectedValues and what the save path looks up
			// again.
			jADPropiedades.setFieldCodigo(GetDataSourceFindById(MODIFICADORES.GetCursor().getString("Codigo_Modificador")).FieldCollectionFindByName("Codigo"));
			jADPropiedades.setFieldImage(null);
			jADPropiedades.setFieldOrder(null);
			jADPropiedades.setFieldSelected(null);
			jADPropiedades.setFieldTexto(GetDataSourceFindById(MODIFICADORES.GetCursor().getString("Codigo_Modificador")).FieldCollectionFindByName("Nombre"));
			jADPropiedades.setGridCanChangeValues(false);
			
			MODIFICADORES.GetCursor().moveToNext();
		}
		
	}

	public void CreateFilterBar() {
	}

	public void CreateToolBar() {
	}

	public void CreateFooterBar() {
	}

	public void CreateActions() {
	}
	
	
	public void CreateDataConnection() {
		
		this.QueryAdd("articulo", "SELECT * FROM tm_Articulos where Codigo ='"+pBasics.Normalize(Master)+"'", "main");
		
		MODIFICADORES = new gsGenericDataSource(null);
		MODIFICADORES.setConnectionId("main");
		MODIFICADORES.setQuery("SELECT * FROM tm_ArticulosModificadores A, t0_Modificadores M where M.Codigo = A.Codigo_Modificador and A.Codigo_Articulo = '"+pBasics.Normalize(Master)+"'");
		
		// Activated here rather than left for later, because this method walks its rows right away
		// to register the per-modifier sources.
		MODIFICADORES.ActivateDataConnection(false);
		
		MODIFICADORES.GetCursor().moveToFirst();
		while (!MODIFICADORES.GetCursor().getCursor().isAfterLast())
		{

			// Each modifier code becomes a data source id with Codigo and Nombre fields, filled
			// from the t0_ModificadoresValores rows of that modifier.
			this.FieldAdd(MODIFICADORES.GetCursor().getString("Codigo_Modificador"), "Codigo", "DM_CODIGO_20", true, false);
			this.FieldAdd(MODIFICADORES.GetCursor().getString("Codigo_Modificador"), "Nombre", "DM_NOMBRE_60", true, false);
			
			String QUERY = "SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '"+MODIFICADORES.GetCursor().getString("Codigo_Modificador")+"'";
			this.QueryAdd(MODIFICADORES.GetCursor().getString("Codigo_Modificador"), QUERY, "main", false);
			
			MODIFICADORES.GetCursor().moveToNext();
		}
    	
	}
	
	public void DataInitialized() {
		// Puts the article cursor on its first row so the bound Codigo and Nombre labels have a
		// current record.
		this.GetDataSourceFindById("articulo").GetCursor().moveToFirst();

	}
	
	public void ViewInitialized() {
		// Preselects the line's existing modifiers, which needs the grids built by CreateFields.
		LineaTicketToModificadores();
	}
	

	/**
	 * MODIFICADORES was built with new rather than QueryAdd, so it is closed and destroyed here.
	 * Setting it to null makes a second call do nothing.
	 */
	@Override
	public void ManuallyDestroyComponents() {

		if (this.MODIFICADORES != null)
		{
			this.MODIFICADORES.CloseDataConnection();
			this.MODIFICADORES.Destroy();
			this.MODIFICADORES = null;
		}
		
	}

	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler theOnSetValueButtonClickHandler){
		onSetValueButtonClickHandler = theOnSetValueButtonClickHandler;
	}

	protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
		if (onSetValueButtonClickHandler != null )
			return onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value);
		else
			return false;
	}	
	
	/**
	 * Holding the ticket lock, for each modifier row adds the value code of every line modifier
	 * with that modifier code to the grid's MultiSelectedValues, refreshes the grid, and counts
	 * the matches in NUM_ORIGINAL. For example, a line holding Size=L and Sauce=BBQ, with only
	 * Size linked to the article, selects L and leaves the count at 1.
	 */
	protected void LineaTicketToModificadores()
    {
    	NUM_ORIGINAL = 0;
    	
    	if (TicketActual != null && LineaActual != null)
    	{
	    	synchronized(TicketActual.modificadoresLockObject)
	    	{
	        	MODIFICADORES.GetCursor().moveToFirst();
	        	while (!MODIFICADORES.GetCursor().getCursor().isAfterLast())
	        	{
	        		gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(MODIFICADORES.GetCursor().getString("Codigo_Modificador"));
	        		
	        		for (sdTicketLineaModificador TL : LineaActual.GetModificadores())
	        		{
	        			if (pBasics.isEquals(TL.getCodigoModificador(), MODIFICADORES.GetCursor().getString("Codigo_Modificador")))
	        			{
	        	        	((gsEditGridView)((gsAbstractEditGridView) jADPropiedades.getComponentReference()).getComponent()).MultiSelectedValues.add(TL.getCodigoModificadorValor());
	        				NUM_ORIGINAL++;
	        			}
	        		}
	        		
	        		((gsEditGridView)((gsAbstractEditGridView) jADPropiedades.getComponentReference()).getComponent()).Refresh();
	        		MODIFICADORES.GetCursor().moveToNext();
	        	}
	    	}
    	}
    }
    
	/**
	 * Replaces the line's modifier list with the grid selections. The list is cleared, then one
	 * entry is added per selected code, in modifier cursor order and then selection order, with
	 * the line frozen and the ticket lock held throughout.
	 */
	protected void ModificadoresToLineaTicket()
    {
    	if (TicketActual != null && LineaActual != null)
    	{
	    	LineaActual.Freeze();
	    	synchronized(TicketActual.modificadoresLockObject)
	    	{
	    		LineaActual.GetModificadores().clear();
	    		
	        	synchronized(TicketActual.modificadoresLockObject)
	        	{
	        		MODIFICADORES.GetCursor().moveToFirst();
	        		while (!MODIFICADORES.GetCursor().getCursor().isAfterLast())
	        		{
	        			gsEditor jADPropiedades = GetDataViewFindById("main").EditorCollectionFindByName(MODIFICADORES.GetCursor().getString("Codigo_Modificador"));
	        			
	        			// An exception here ends the remaining values of that modifier only.
	        			// Entries already added stay, and the loop moves on to the next modifier.
	        			try{
	        			for (String COD : ((gsEditGridView)((gsAbstractEditGridView) jADPropiedades.getComponentReference()).getComponent()).MultiSelectedValues)
	        			{
	        		        sdTicketLineaModificador TLM = LineaActual.AddModificadorLinea();
	        		        TLM.setCodigoModificador(MODIFICADORES.GetCursor().getString("Codigo_Modificador"));
	    		        	// Linea is the new entry's position in the list, so entries are
	    		        	// numbered 0, 1, 2 in insertion order across all modifiers.
	    		        	TLM.setLinea(LineaActual.GetModificadores().indexOf(TLM));
	    		        	
	        		        TLM.setCodigoModificadorValor(COD);
			        		
	        		        // buscar el nombre
			        		
			        		gsGenericDataSource TMP = new gsGenericDataSource(null);
			        		TMP.setConnectionId("main");
			        		TMP.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '"+MODIFICADORES.GetCursor().getString("Codigo_Modificador")+"' and Codigo = '"+COD+"'");
			        		TMP.ActivateDataConnection();
			        		TMP.GetCursor().moveToFirst();
			        		if (TMP.GetCursor().getCount()>0)
			        			TLM.setNombreModificadorValor(TMP.GetCursor().getString("Nombre"));
			        		else
			        			TLM.setNombreModificadorValor("N/A");
			        		
			        		TMP.CloseDataConnection();
			        		TMP.Destroy();
						} 
	        			}catch(Exception ex){
	        				//No pasa nada
	        			}
		        		MODIFICADORES.GetCursor().moveToNext();
	        		}
	        	}
	    	}
	    	
	    	LineaActual.UnFreeze();
    	}
    }
	
}
