/*
 * Builds the page for managing modifiers and their values over two linked data sources: "main" on
 * t0_Modificadores and "valores" on t0_ModificadoresValores. The constructor inflates the page
 * into the parent layout and sets help texts, layers and the data action listener. The overridden
 * Create hooks then declare the queries, the subscription that relates each value to its
 * modifier's Codigo, the fields and editors of two views, the default actions and the toolbars.
 * The "main" view uses button grids and the "grid" view uses an editable grid. Insert and Edit
 * requests open the two nested card classes, which reuse this page's data sources. Deletes pass
 * through two guards that can refuse them with an alert.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

public class aModificadores extends gsGenericData {	
	/**
	 * Holds what InstantiatePage got back from inflate, which is the root layout passed in; Close
	 * empties it and clears the reference.
	 */
	private LinearLayout TMP;

	/**
	 * Insert and edit card for one row of t0_ModificadoresValores, keyed by both Codigo and
	 * Codigo_Modificador.
	 */
	public class aModificadoresValores_Card extends gsGenericData {

		public aModificadoresValores_Card(Object theParent, Context theContext) {
			super(null);
			DataTable = "t0_ModificadoresValores";
			OperationID = "valores";
			this.Claves.add("Codigo");
			this.Claves.add("Codigo_Modificador");
			this.context = theContext;
			setWindowParent(theParent);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			this.setHelpCaption("");
			this.setHelpMessage("");
			this.setCardHeight(420);
			this.setCardWidth(520);
			this.OperationID = "valores";
		}

		/**
		 * Left empty because the card works on the data sources handed to it by setDataSources
		 * before CreateLayout, not on queries of its own.
		 */
		@Override
		public void CreateDataConnection() {
		}

		@Override
		public void CreateFields() {
			// Each editor binds to a field of the shared "valores" source; the Modificador combo
			// writes Codigo_Modificador through the DM_MODIFICADORES domain, which ties the value
			// to its parent modifier.
			EditorAdd("valores",pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			EditorAdd("valores",pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			EditorAdd("valores",pEnum.EditorKindEnum.ComboBox, "Ed_Propiedad", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Modificador), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo_Modificador"), "DM_MODIFICADORES", 0);
		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateFilterBar() {
		}

		@Override
		public void CreateFooterBar() {
		}

	}

	/**
	 * Insert and edit card for one row of t0_Modificadores, keyed only by Codigo, with editors for
	 * code and name on the shared "main" source.
	 */
	public class aModificadores_Card extends gsGenericData {

		public aModificadores_Card(Object theParent, Context theContext) {
			super(null); 
			DataTable = "t0_Modificadores";
			this.Claves.add("Codigo");
			this.context = theContext;
			setWindowParent(theParent);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			this.setHelpCaption("");
			this.setHelpMessage("");
			this.setCardHeight(350);
			this.setCardWidth(620);
		}

		@Override
		public void CreateDataConnection() {
		}

		@Override
		public void CreateFields() {
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateFilterBar() {
		}

		@Override
		public void CreateFooterBar() {
		}

	}

	/**
	 * Because a non-null root is passed, LayoutInflater attaches the assistpage layout to root and
	 * returns root itself, so TMP is the caller's layout. The body container becomes viewRoot, and
	 * the caption resource is used both for the bold page header and as the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) { 
		LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);
		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}

	/**
	 * theParent must be a LinearLayout, since InstantiatePage casts it; form supplies the help
	 * targets, the activity menu and the activity reference.
	 */
	public aModificadores(Object theParent, Context theContext, final cSiodroidActivity form) {
		super(null);
		context = theContext;

		// Inicializar la clave de este objeto
		this.Claves.add("Codigo");

		// Create and populate root view
		InstantiatePage(((LinearLayout)theParent), R.string.Modificadores);

		// Configuracion ( Vista inicial y mensaje de ayuda inicial )
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid; 
		// Help goes to the form twice: by resource id here, and below by resource name and by the
		// Modifiers section of the help wrapper.
		form.setHelpCaption(R.string.Ayuda___Gestion_de_Modificadores_de_Articulo);
		form.setHelpMessage(R.string.HELPMODIFICADORES);
		
		form.setSHelpCaption("Ayuda___Gestion_de_Modificadores_de_Articulo");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Modifiers));

		// Two layers are added, the first 250 wide and the second given -1; the modifier editors
		// and toolbars elsewhere pass index 0 and the value ones pass 1.
		AddLayer(true,250,false);
		AddLayer(true,-1,false);

		this.PageLayout = pEnum.pageLayout.Manual;

		// Asignar el boton de menu
		this.ActivityMenu = form.ActivityMenu;

		this.ActivityForm = form;

		// ODAEL_MODULE is a field initializer, so it is already assigned when this line runs after
		// super(null); it handles the Insert and Edit actions by opening cards.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Calls the base Close first, then empties TMP; since TMP is the root passed to
	 * InstantiatePage, this removes every child of that root. The null check lets a second Close
	 * pass without touching the layout.
	 */
	public void Close(){
		super.Close();
		if(TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}		
	}

	@Override
	public void CreateFields() {
		// Both views read the same "main" and "valores" fields; the modifier Codigo uses the
		// NEXT_MODIFICADOR next-code domain, and the value Codigo below uses
		// NEXT_MODIFICADORES_VALOR.
		FieldAdd("main","Codigo", "DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_MODIFICADOR");
		FieldAdd("main","Nombre", "DM_NOMBRE_60",true,false);

		// Main view, left column: a one-column button grid of modifiers keyed by Codigo and
		// showing Nombre in fixed 100 by 40 cells, allowing one selection at a time.
		EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Modificadores), GetDataSourceFindById("main"), true, "", 0);
		gsEditor jADZonas = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");
		jADZonas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADZonas.setGridItemsType("Imageless");
		jADZonas.setGridCellsCanDecreaseSize(false);
		jADZonas.setGridCellsCanIncreaseSize(false);
		jADZonas.setGridCols(1);
		jADZonas.setGridColsLow(2);
		jADZonas.setGridRows(10);
		jADZonas.setGridItemsWidth(100.0);
		jADZonas.setGridItemsHeight(40.0);
		jADZonas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		jADZonas.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		jADZonas.setFieldImage(null);
		jADZonas.setFieldOrder(null);
		jADZonas.setFieldSelected(null);
		jADZonas.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
		jADZonas.setGridCanChangeValues(false);

		FieldAdd("valores","Codigo", "DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_MODIFICADORES_VALOR");
		FieldAdd("valores","Codigo_Modificador", "DM_MODIFICADORES",true,false);
		FieldAdd("valores","Nombre", "DM_NOMBRE_60",true,false);

		EditorAdd("main",pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 1);

		// Value list for the main view, placed at x 300: 75 by 75 cells of type Articulo that may
		// shrink or grow, 6 columns or 3 in the low setting.
		EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), true, "", 1);
		gsEditor jADPuestos = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Valores");
		jADPuestos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADPuestos.setGridItemsType("Articulo");
		jADPuestos.setGridCellsCanDecreaseSize(true);
		jADPuestos.setGridCellsCanIncreaseSize(true);
		jADPuestos.setGridCols(6);
		jADPuestos.setGridColsLow(3);
		jADPuestos.setGridRows(4);
		jADPuestos.setGridRows(5);
		jADPuestos.setGridItemsWidth(75.0);
		jADPuestos.setGridItemsHeight(75.0);
		jADPuestos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		jADPuestos.setFieldCodigo(GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"));
		jADPuestos.setFieldImage(null);
		jADPuestos.setFieldOrder(null);
		jADPuestos.setFieldSelected(null);
		jADPuestos.setFieldTexto(GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"));
		jADPuestos.setGridCanChangeValues(false);	
		// This lookup finds the ButtonGrid action that CreateActions registers on "main", so it
		// returns that action only if CreateActions has already run.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

		// The grid view repeats the modifier list with the same layout and fields, except that its
		// selection mode is SelectionONEPLUS.
		EditorAdd("grid",pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Modificadores), GetDataSourceFindById("main"), true, "", 0);
		gsEditor jADZonasGrid = GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Propiedades");
		jADZonasGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADZonasGrid.setGridItemsType("Imageless");
		jADZonasGrid.setGridCellsCanDecreaseSize(false);
		jADZonasGrid.setGridCellsCanIncreaseSize(false);
		jADZonasGrid.setGridCols(1);
		jADZonasGrid.setGridColsLow(2);
		jADZonasGrid.setGridRows(10);
		jADZonasGrid.setGridItemsWidth(100.0);
		jADZonasGrid.setGridItemsHeight(40.0);
		jADZonasGrid.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		jADZonasGrid.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		jADZonasGrid.setFieldImage(null);
		jADZonasGrid.setFieldOrder(null);
		jADZonasGrid.setFieldSelected(null);
		jADZonasGrid.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
		jADZonasGrid.setGridCanChangeValues(false);
		EditorAdd("grid",pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 1);

		// In the grid view the values appear in a Grid editor; the two Edit editors below are
		// created with Gr_Valores as parent editor and bound to the Codigo and Nombre fields of
		// "valores".
		EditorAdd("grid",pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), true, "", 1);

		EditorAdd("grid",pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
		EditorAdd("grid",pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);

		// Switches back to the main view through the ButtonGridView action registered in
		// CreateActions.
		GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));

	}

	/**
	 * Guard for deleting a modifier: refused with an alert when the "valores" cursor holds any
	 * row, the values bound to it through the subscription. For example, a modifier with two
	 * values gives a count of 2 and returns false before cQuestions is asked; with none,
	 * CanDeleteModificador decides.
	 */
	gsGenericDataSource.OnBeforeDelete aModificadores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete(){

		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
			// Primero comprobar que no hay valores relacionados
			if (GetDataSourceFindById("valores").GetCursor().getCursor().getCount()>0){
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_un_modificador_que_tiene_valores__Elimine_primero_los_valores_));
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
				return false;
			}else{
				cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

				// The holder starts empty and receives the refusal text; mensaje.value is only
				// read when puedo is false.
				boolean puedo = cQuestions.CanDeleteModificador(values.getAsString("Codigo"), null, mensaje);

				if (!puedo) {
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
					TheMensaje.setKind(pEnum.MensajeKind.Alert);
					TheMensaje.setMessage(mensaje.value);
					TheMensaje.setExtendedInfo("");
					TheMensaje.Run();
					return false;
				}else{
					return true;
				}		
			}
		}
	};

	/**
	 * Guard for deleting one value: only cQuestions.CanDeleteModificadorValores decides, given the
	 * Codigo_Modificador and Codigo of the row; false shows the returned message and stops the
	 * delete.
	 */
	gsGenericDataSource.OnBeforeDelete aModificadoresValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete(){

		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
			cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

			boolean puedo = cQuestions.CanDeleteModificadorValores(values.getAsString("Codigo_Modificador"), values.getAsString("Codigo"), null, mensaje);

			if (!puedo) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
				return false;
			}else{
				return true;
			}	
		}
	};

	// Opciones de conexion a datos
	@Override
	public void CreateDataConnection() {
		// Both queries read the whole table sorted by Nombre; the subscription below is what
		// relates "valores" to "main".
		QueryAdd("main", "SELECT * FROM t0_Modificadores order by Nombre", "main");
		QueryAdd("valores", "SELECT * FROM t0_ModificadoresValores order by Nombre", "main",true);

		//Subscriptor de Adaptadores
		gsSubscriptor sSub = new gsSubscriptor();
		// The subscription makes "valores" the destination and "main" the source, mapping main's
		// Codigo onto Codigo_Modificador, so once AttachBinding runs the value list follows the
		// current modifier.
		sSub.setSubscriptorName("name");
		sSub.setSubscriptorDestination(GetDataSourceFindById("valores"));

		gsSubscriptorSource ssource = sSub.AddSource("propiedad", GetDataSourceFindById("main"));
		ssource.AddFieldMap("Codigo", "Codigo_Modificador");
		ssource.AttachBinding();

		// The guards are attached after the queries above, since both lookups need the sources
		// those queries create.
		GetDataSourceFindById("main").addOnBeforeDelete(aModificadores_OnBeforeDelete);
		GetDataSourceFindById("valores").addOnBeforeDelete(aModificadoresValores_OnBeforeDelete);
	}

	// Definicion de las acciones a realizar
	@Override
	public void CreateActions() {
		// Main 
		CreateDefaultActions("mainpropiedades","main"); 
		// Default actions are made per toolbar name and source: mainpropiedades and mainvalores
		// for the main view, gridpropiedades and gridvalores for the grid view, each pair on
		// "main" and "valores".
		CreateDefaultActions("mainvalores","valores");  

		CreateDefaultActions("gridpropiedades","main"); 
		CreateDefaultActions("gridvalores","valores");  

		// Datos adicionales del main
		this.ActionAdd("main", 0, "ButtonGrid","ButtonGrid",pEnum.ToolBarAction.ChangeView, "grid"); 
		// The two ChangeView actions toggle the views: ButtonGrid on "main" targets "grid", and
		// ButtonGridView on "grid" targets "main".
		this.ActionAdd("grid", 0, "ButtonGridView","ButtonGridView",pEnum.ToolBarAction.ChangeView, "main"); 

		// The Insert buttons are relabelled in both views: Modificador on the modifier toolbars
		// and Valor on the value toolbars.
		GetDataActionFindById("mainpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Modificador));
		GetDataActionFindById("gridpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Modificador));

		GetDataActionFindById("mainvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
		GetDataActionFindById("gridvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));

	} 

	/**
	 * Opens a card for Insert or Edit on either source and returns true once the card is laid out;
	 * any other action, or a source id other than "main" or "valores", returns false. Example:
	 * Edit on "valores" builds an aModificadoresValores_Card of kind Edit captioned
	 * Modificar_valor_existente.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean ret = false;
			switch (action.getAction()){
			case Insert:
				if (pBasics.isEquals(action.getDataSourceId(),"main")){
					aModificadores_Card cI_I = new aModificadores_Card(getWindowParent(),context); 
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Modificador)); 
					cI_I.setCardKind(pEnum.CardKind.Insert);
					cI_I.setCardParent(getWindowParent());
					// The card gets this page's data sources before CreateLayout, since its own
					// CreateDataConnection is empty and its editors look up "main" or "valores".
					cI_I.setDataSources(getDataSources());
					cI_I.CreateLayout("main");
					ret = true;						
				}else if (pBasics.isEquals(action.getDataSourceId(),"valores")){
					aModificadoresValores_Card cI_I = new aModificadoresValores_Card(getWindowParent(),context); 
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor)); 
					cI_I.setCardKind(pEnum.CardKind.Insert);
					cI_I.setCardParent(getWindowParent());
					cI_I.setDataSources(getDataSources());
					cI_I.CreateLayout("valores");
					ret = true;	
				}
				break;
			case Edit:
				if (pBasics.isEquals(action.getDataSourceId(),"main")){
					aModificadores_Card cI_I = new aModificadores_Card(getWindowParent(),context); 
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Modificador_existente)); 
					cI_I.setCardKind(pEnum.CardKind.Edit);
					cI_I.setCardParent(getWindowParent());
					cI_I.setDataSources(getDataSources());
					cI_I.CreateLayout("main");
					ret = true;						
				}else if (pBasics.isEquals(action.getDataSourceId(),"valores")){
					aModificadoresValores_Card cI_I = new aModificadoresValores_Card(getWindowParent(),context); 
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente)); 
					cI_I.setCardKind(pEnum.CardKind.Edit);
					cI_I.setCardParent(getWindowParent());
					cI_I.setDataSources(getDataSources());
					cI_I.CreateLayout("valores");
					ret = true;	
				}
				break;
			default:
				break;
			}

			return ret;
		}
	}; 

	// Definicion de la barra de herramientas
	@Override
	public void CreateToolBar() {
		// Each toolbar ties an action set to its source and view; the fourth argument is 0 for the
		// modifier toolbars and 1 for the value toolbars.
		CreateDefaultToolBar ("mainpropiedades","main","mainpropiedades", 0,"main"); 
		CreateDefaultToolBar ("mainvalores","valores","mainvalores", 1,"main"); 
		CreateDefaultToolBar ("gridpropiedades","main","gridpropiedades", 0,"grid"); 
		CreateDefaultToolBar ("gridvalores","valores","gridvalores", 1,"grid"); 
	}

	/**
	 * Filter and footer bars are left empty on this page.
	 */
	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {
	}
}
