/*
 * Builds a card that shows a master article and one button grid for each differentiation used by
 * the articles whose PerteneceA is that master, then resolves the user's picks to one of those
 * child articles. CreateDataConnection runs the queries and registers one data source per
 * differentiation. CreateFields walks the same DIFERENCIACIONES cursor to add a grid bound to each
 * of those sources, so it needs the data connection to exist first. When OK exits the card,
 * AddLevel builds every combination of selected values, and ComponeDiferenciacion turns each
 * combination into an article code and stores the matching child record in RESULTADO. That record
 * is then passed to the registered OnSetValueButtonClickDiferenciacionesHandler.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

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
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class cDocumentoDiferenciaciones extends gsGenericData{

	/**
	 * Single-row source for the master article; its cursor, Articulos, supplies the base name and
	 * barcode when a combination is composed.
	 */
	gsGenericDataSource ARTICULOS;
	/**
	 * Cursor over the distinct differentiations used by the master's child articles, ordered by
	 * name; Propiedades holds the same cursor, and its row order sets the recursion order in
	 * AddLevel.
	 */
	gsGenericDataSource DIFERENCIACIONES;
	pCursor Propiedades;
	pCursor Articulos;
	/**
	 * Code of the master article; every query embeds it, so it must be set before
	 * CreateDataConnection runs.
	 */
	public String Master;
	gsEditor jADFamilias;

	public sdDocumento DocumentoActual;
	public sdDocumentoLinea LineaActual;
	/**
	 * Receives RESULTADO when OK is accepted; it may stay null, and then OnSetValueButtonClick
	 * returns false.
	 */
	public OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;
	
	/**
	 * theParent becomes the card's window parent; the table and key set here are tm_Familias and
	 * Codigo, but the data shown comes from the queries added in CreateDataConnection.
	 */
	public cDocumentoDiferenciaciones(Object theParent, Context theContext) {
		super(null);
		DataTable="tm_Familias";
		Claves.add("Codigo");

		context=theContext;		

		//Creamos el activity Grid
		this.setWindowParent(theParent);
		this.gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		this.setHelpCaption("");
		this.setHelpMessage("");
		this.setCardHeight(660);
		this.setCardWidth(660);

		this.setOnUnboundExitListener(this.TheCard_OnButtonClick);

		this.PageLayout=pEnum.pageLayout.Single_Not_Scroll;

	}
	
	/**
	 * Decides whether the card may exit: it returns false only when OK is pressed while some
	 * differentiation grid has no selected value; Cancel and any other editor name return true.
	 */
	protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor Editor)
        {
            Boolean Resultado;
            Resultado = true;

            String ss = Editor.getEditorName();
            if (pBasics.isEquals(ss, "BTOK"))
            {
                if (!HayAlgoSeleccionado())
                {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.No_ha_seleccionado_todos_los_valores_));
                    Resultado = false;
                }
                else
                {
                	// Generation has to finish before the callback because it fills RESULTADO;
                	// when no child article matches, the handler receives null.
                	ProcesaGeneracion();
                	OnSetValueButtonClick(0,RESULTADO);
                    Resultado = true;
                }
            }
            else if (pBasics.isEquals(ss,"BTCANCEL"))
                Resultado = true;

            return Resultado;
        }
    };

	@Override
	public void CreateFields() {

		// Datamodules
		this.FieldAdd("articulo", "Codigo", "DM_CODIGO_20", false, true);
		this.FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", false, true);
		this.FieldAdd("articulo", "Imagen", "DM_IMAGEN", false, true);


		//Panel completo
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, null, "DM_NOMBRE_60", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");

		//Etiquetas del encabezado
		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 1, 1, 50, 30,cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"),"DM_NOMBRE_60", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");
		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 2, 1, 250, 30,cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");

		//Panel linear 
		this.EditorAdd("main",pEnum.EditorKindEnum.PanelLinear,"Edd_Panel1",null,21,60,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,null,null,"DM_NOMBRE_60",0);


		//Movemos el cursor de las propiedades
		pCursor LocalPropiedades=DIFERENCIACIONES.GetCursor();

		gsEditor jADPropiedades;
		LocalPropiedades.moveToFirst();
		while (LocalPropiedades.getCursor().isAfterLast()==false) {

			// Each grid is named after its differentiation code, which is also the id of the data
			// source registered for it in CreateDataConnection; AddLevel and HayAlgoSeleccionado
			// look the editor up by that code.
			this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, LocalPropiedades.getString("Codigo"), this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, LocalPropiedades.getString("Nombre"), this.GetDataSourceFindById(LocalPropiedades.getString("Codigo")), true,"",0);

			jADPropiedades=this.GetDataViewFindById("main").EditorCollectionFindByName(LocalPropiedades.getString("Codigo"));

			// The grids split the panel evenly by integer division: with 3 differentiations each
			// gets weight 1000/3 = 333. With none, the loop body never runs, so there is no
			// division by zero.
			jADPropiedades.setWeight(1000/LocalPropiedades.getCount());
			jADPropiedades.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
			jADPropiedades.setGridItemsType("Permission");
			jADPropiedades.setGridCellsCanDecreaseSize(false);
			jADPropiedades.setGridCellsCanIncreaseSize(false);
			jADPropiedades.setGridCols(2);
			jADPropiedades.setGridColsLow(1);
			jADPropiedades.setGridRows(8);
			jADPropiedades.setGridItemsHeight(46);
			// Selections made in these grids are read back later from MultiSelectedValues of the
			// underlying gsEditGridView.
			jADPropiedades.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);

			jADPropiedades.setFieldCodigo(this.GetDataSourceFindById(LocalPropiedades.getString("Codigo")).FieldCollectionFindByName("Codigo"));
			jADPropiedades.setFieldImage(null);
			jADPropiedades.setFieldOrder(null);
			jADPropiedades.setFieldSelected(null);
			jADPropiedades.setFieldTexto(this.GetDataSourceFindById(LocalPropiedades.getString("Codigo")).FieldCollectionFindByName("Nombre"));
			jADPropiedades.setGridCanChangeValues(false);
			
			LocalPropiedades.moveToNext();
		}

	}

	@Override
	public void CreateDataConnection() {
		String ss;
		// The articulo source feeds the Codigo and Nombre header labels.
		ss = "SELECT * FROM tm_Articulos where Codigo =\'"+pBasics.Normalize(Master)+"\'";
		this.QueryAdd("articulo", ss, "main");


		DIFERENCIACIONES=new gsGenericDataSource(null);
		DIFERENCIACIONES.setConnectionId("main");

		// Lists each differentiation once, and only if at least one child article of Master uses
		// it; PosCodigo and PosCodBarra are later copied as the ordering positions for the code
		// and barcode parts.
		String QU="SELECT distinct(DI.Codigo), DI.Nombre, DI.PosCodigo, DI.PosCodBarra FROM t0_Diferenciaciones DI, tm_ArticulosDiferenciaciones AD, tm_Articulos AR where AR.PerteneceA = \'"+pBasics.Normalize(Master)+"\' and AD.Codigo_Articulo = AR.Codigo and DI.Codigo = Ad.Codigo_Diferenciacion order by DI.Nombre";
		DIFERENCIACIONES.setQuery(QU);
		DIFERENCIACIONES.ActivateDataConnection(false);
		Propiedades=DIFERENCIACIONES.GetCursor();
		DIFERENCIACIONES.GetCursor().moveToFirst();
		while (DIFERENCIACIONES.GetCursor().getCursor().isAfterLast()==false) {
			// Data source whose id is the differentiation code, with the Codigo and Nombre fields
			// its grid shows.
			this.FieldAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
			this.FieldAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);
			// Values are limited to those assigned to the master's child articles for this
			// differentiation, so a grid only offers values that some variant uses.
			ss="SELECT DISTINCT PV.Codigo \"Codigo\", PV.Nombre \"Nombre\", PV.Extender_Articulo \"Extender_Articulo\", PV.Extender_CodBarras \"Extender_CodBarras\" FROM tm_ArticulosDiferenciaciones AP, t0_DiferenciacionesValores PV where ";
			ss = ss + "AP.Codigo_Diferenciacion =\'"+pBasics.Normalize(DIFERENCIACIONES.GetCursor().getString("Codigo"))+"\' AND PV.Codigo_Diferenciacion = AP.Codigo_Diferenciacion AND PV.Codigo = AP.Valor_Diferenciacion ";
			ss = ss + "and AP.Codigo_Articulo in (SELECT Codigo from tm_Articulos where PerteneceA = \'"+pBasics.Normalize(Master)+"\') order by PV.Nombre";
			this.QueryAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"),ss,"main",false);
			DIFERENCIACIONES.GetCursor().moveToNext();
		}

		// A second read of the master article, left open so ComponeDiferenciacion can take Nombre
		// and CodBarras from it.
		ARTICULOS=new gsGenericDataSource(null);
		ARTICULOS.setConnectionId("main");
		ARTICULOS.setQuery("SELECT * FROM tm_Articulos where Codigo =\'"+pBasics.Normalize(Master)+"\'");
		ARTICULOS.ActivateDataConnection(false);
		Articulos=ARTICULOS.GetCursor();
		Articulos.moveToFirst();
	}



	@Override
	public void DataInitialized() {

		// Positions the header source on the master article row so the labels show its values.
		this.GetDataSourceFindById("articulo").GetCursor().moveToFirst();
		
	}

	@Override
	public void ViewInitialized() {
		
	}

	/**
	 * Callback that receives the sender card, a button id (0 when sent from OK) and the result
	 * record.
	 */
	public interface OnSetValueButtonClickDiferenciacionesHandler {
		public boolean ValueButtonClick(Object sender, int ID, ContentValues Data);
	}

	public void setOnSetValueButtonClickHandler(final cDocumentoDiferenciaciones.OnSetValueButtonClickDiferenciacionesHandler listener) {
		onSetValueButtonClickHandler = listener;
	}

	/**
	 * Forwards to the handler with this card as sender; returns false when no handler is set.
	 */
	protected boolean OnSetValueButtonClick(int ButtonId, ContentValues ValueButton) {
		if (onSetValueButtonClickHandler != null)
			return onSetValueButtonClickHandler.ValueButtonClick(this,ButtonId,ValueButton);
		else
			return false;
	}


	@Override
	public void CreateActions() {


	}

	@Override
	public void CreateFilterBar() {

	}

	@Override
	public void CreateToolBar() {


	}

	@Override
	public void CreateFooterBar() {


	}

	/**
	 * Child article record found for the last combination composed, or null when that combination
	 * matches no article; every ComponeDiferenciacion call overwrites it, so with several
	 * combinations only the last one remains.
	 */
	public ContentValues RESULTADO = null;


	protected boolean ProcesaGeneracion() {

		// With no differentiations, AddLevel never runs and RESULTADO keeps its previous value.
		if (Propiedades.getCount()>0)
			AddLevel(null, 0);

		return true;
	}

	/**
	 * Returns true only when every grid that has a component reference has at least one selected
	 * value; a grid without a component is not checked, and with no differentiations the result is
	 * true.
	 */
	protected boolean HayAlgoSeleccionado() {
		boolean allSelected = true;
		//Recorre propiedades
		pCursor LocalPropiedades=Propiedades;

		LocalPropiedades.moveToFirst();
		while (LocalPropiedades.getCursor().isAfterLast() == false) {
			boolean selected = false;
			gsAbstractEditGridView GG;

			gsEditor jADPropiedades;

			jADPropiedades=this.GetDataViewFindById("main").EditorCollectionFindByName(LocalPropiedades.getString("Codigo"));

			GG=(gsAbstractEditGridView) jADPropiedades.getComponentReference();
			if (GG!=null) {
				gsEditGridView GV=(gsEditGridView) GG.getComponent();
				ArrayList<String> VV=GV.MultiSelectedValues;
				if (VV!=null) if (VV.size()>0) selected=true;
				if (selected==false) allSelected=false;
			};
			LocalPropiedades.moveToNext();
		}
		return allSelected;

	}

	/**
	 * Recursively builds the cartesian product of selected values, one differentiation per depth
	 * in Propiedades order. Example: Talla with S and M selected and Color with Rojo gives [S]
	 * then [S,Rojo], and [M] then [M,Rojo], so ComponeDiferenciacion runs twice. A differentiation
	 * with nothing selected is passed through without adding an entry.
	 */
	protected void AddLevel(ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre, int PropiedadOrden) {


		// Entries are copied so each branch appends to its own list; PropiedadRow and ValorRow are
		// shared references, not copies.
		ArrayList<aArticulosGeneraDiferenciaciones> Lista = new ArrayList<aArticulosGeneraDiferenciaciones>(); 
		if (ListaPadre!=null)
			for (aArticulosGeneraDiferenciaciones AGPPadre : ListaPadre) {
				aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();
				AGP.OrderCBarra=AGPPadre.OrderCBarra;
				AGP.OrderCodigo=AGPPadre.OrderCodigo;
				AGP.PropiedadRow=AGPPadre.PropiedadRow;
				AGP.ValorRow=AGPPadre.ValorRow;
				Lista.add(AGP);
			}
		// Every level moves the shared Propiedades cursor, so the current row is captured into
		// ROWPropiedad before recursing; later steps read that record, not the cursor.
		Propiedades.moveToPosition(PropiedadOrden);

		ContentValues ROWPropiedad = pBasics.getRecord(Propiedades.getCursor());
		gsEditor jADPropiedades;

		jADPropiedades=this.GetDataViewFindById("main").EditorCollectionFindByName(ROWPropiedad.getAsString("Codigo"));

		boolean HayElementosSeleccionados = false;
		gsAbstractEditGridView GG;
		ArrayList<String> VV;
		GG=(gsAbstractEditGridView) jADPropiedades.getComponentReference();
		// A missing component, a null list and an empty selection all count as no selection.
		gsEditGridView GV=GG!=null ? (gsEditGridView) GG.getComponent() : null;
		VV=GV!=null ? GV.MultiSelectedValues : null;
		if (VV!=null)  
			if (VV.size()>0) 
				HayElementosSeleccionados=true;

		if (HayElementosSeleccionados) {
			//Pasada por cada valor seleccionado para esta propiedad

			String VALOR;
			for (Iterator<String> iVALOR = VV.iterator(); iVALOR.hasNext();) {
				VALOR = iVALOR.next();

				//Inicializamos un temporal
				ArrayList<aArticulosGeneraDiferenciaciones> ListaHija = new ArrayList<aArticulosGeneraDiferenciaciones>(); 

				// Copies the list for each value so sibling values never see each other's entries.
				for (aArticulosGeneraDiferenciaciones AGPPadre : Lista) {
					aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();
					AGP.OrderCBarra=AGPPadre.OrderCBarra;
					AGP.OrderCodigo=0+AGPPadre.OrderCodigo;
					AGP.PropiedadRow=AGPPadre.PropiedadRow;
					AGP.ValorRow=AGPPadre.ValorRow;
					ListaHija.add(AGP);

				}


				aArticulosGeneraDiferenciaciones AGP = new aArticulosGeneraDiferenciaciones();

				// These positions from the differentiation row drive the later sorts of the code
				// parts and the barcode parts.
				AGP.OrderCBarra=ROWPropiedad.getAsInteger("PosCodBarra");
				AGP.OrderCodigo=ROWPropiedad.getAsInteger("PosCodigo");
				AGP.PropiedadRow=ROWPropiedad;

				gsGenericDataSource DSO=new gsGenericDataSource(null);

				String QUERYString = "";

				DSO.setConnectionId("main");
				// Loads the full value row, whose Extender_Articulo, Extender_CodBarras and Nombre
				// are used when the combination is composed.
				QUERYString = "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion =\'"+pBasics.Normalize(ROWPropiedad.getAsString("Codigo"))+"\' and Codigo = \'"+pBasics.Normalize(VALOR)+"\'";
				DSO.setQuery(QUERYString);

				DSO.GetCursor();
				if (DSO.GetCursor().getCount()>0) {
					DSO.GetCursor().moveToFirst();
					AGP.ValorRow = pBasics.getRecord(DSO.GetCursor().getCursor());
				}
				else
					Log.e("NO EXISTE", "Codigo_Diferenciacion =\'"+Propiedades.getString("Codigo")+"\' and Codigo = \'"+VALOR+"\'");

				DSO.CloseDataConnection();
				DSO.Destroy();

				ListaHija.add(AGP);

				// After the last differentiation, the list is a complete combination.
				if (PropiedadOrden<Propiedades.getCount()-1) {
					AddLevel(ListaHija, PropiedadOrden+1);
				}
				else
					ComponeDiferenciacion(ListaHija);

			}
		} else {
			if (PropiedadOrden<Propiedades.getCount()-1) {
				AddLevel(Lista, PropiedadOrden+1);
			}
			else
				ComponeDiferenciacion(Lista);
		}
	}


	/**
	 * Builds the variant code as Master followed by each value's Extender_Articulo, in OrderCodigo
	 * order. It then looks for a child article of Master with that code and stores its record, or
	 * null, in RESULTADO. Sorting reorders the given list in place.
	 */
	protected void ComponeDiferenciacion(ArrayList<aArticulosGeneraDiferenciaciones> ListaPadre) {
		String NuevoCodigo;
		String NuevoNombre;

		gsGenericDataSource gds_Articulos=new gsGenericDataSource(null);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = \'"+pBasics.Normalize(Master)+"\'");
		gds_Articulos.ActivateDataConnection(false);


		//Generamos el nuevo Codigo
		Collections.sort(ListaPadre, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);
		// Example: Master CAM01 with Extender_Articulo S, then R, gives CAM01SR.
		NuevoCodigo = Master;

		Articulos.moveToFirst();
		NuevoNombre=Articulos.getString("Nombre");
		// Example: master name Camisa with values Small, then Rojo, gives "Camisa (Small;Rojo; )",
		// since a semicolon follows each name.
		NuevoNombre=NuevoNombre + " (";
		{
			for (aArticulosGeneraDiferenciaciones AGP : ListaPadre) {
				NuevoCodigo = NuevoCodigo + AGP.ValorRow.getAsString("Extender_Articulo");
				NuevoNombre = NuevoNombre + AGP.ValorRow.getAsString("Nombre") + ";";
			}
		}
		NuevoNombre=NuevoNombre+" )";


		//Generamos el nuevo CodBarras
		Collections.sort(ListaPadre, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);
		String NuevoCBarra = Articulos.getString("CodBarras");

		{
			for (aArticulosGeneraDiferenciaciones AGP : ListaPadre) {
				NuevoCBarra=NuevoCBarra+AGP.ValorRow.getAsString("Extender_CodBarras");
			}
		}


		//Hay que mirar si existe ya un articulo con este código
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where PerteneceA = \'"+pBasics.Normalize(Master)+"\' and Codigo = \'"+pBasics.Normalize(NuevoCodigo)+"\'");

		// The lookup is restricted to the master's children, so an article with the same code
		// under another master is not matched.
		pCursor CCC = gds_Articulos.GetCursor();
		if (CCC.getCount()<=0) {
			//No existe el articulo
			RESULTADO=null;
		}
		else {
			//Devolvemos este articulo
			CCC.moveToFirst();
			// The first matching row becomes the result.
			RESULTADO = pBasics.getRecord(CCC.getCursor());
		}
		gds_Articulos.RefreshCursor();

		// The temporary source is closed and destroyed here, just as DSO is released for each
		// value in AddLevel.
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

	}



};
