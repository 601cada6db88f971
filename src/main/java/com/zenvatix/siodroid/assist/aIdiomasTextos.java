/*
 * Builds a language maintenance page over the t0_IdiomasTextos table. The constructor inflates an
 * assist page into the given parent and registers "Codigo" as the key. It routes data actions to
 * ODAEL_MODULE, whose Insert and Edit cases open an inner card form that shares this page's data
 * sources. The one "main" data source feeds two views: "main" shows a buttons grid and "grid"
 * shows a plain grid with edit columns. Each view has a button whose ChangeView action switches to
 * the other view. Deletes pass through a guard that can veto them with an alert.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

public class aIdiomasTextos extends gsGenericData {

	/**
	 * Holds the layout returned by InstantiatePage so Close can clear its child views and drop the
	 * reference.
	 */
	private LinearLayout TMP;

	// /
	// / CONSTRUCTOR
	// /
	public aIdiomasTextos(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);

		///
		/// Propiedades generic data
		///
		context = theContext;

		//Claves
		Claves.add("Codigo");

		// InstantiatePage reads context to get the inflater, so context must be assigned before
		// this call.
		InstantiatePage((LinearLayout) theParent, R.string.Idiomas);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Gestion_de_Idiomas);
		form.setHelpMessage(R.string.HELPIDIOMAS);

		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		pEnum.pageLayout layout = PageLayout;

		PageLayout = pEnum.pageLayout.Single_Actions;

		// Instance field initializers run before the rest of the constructor body, so ODAEL_MODULE
		// is already assigned here.
		setOnDataActionAlternative(ODAEL_MODULE);

	}

	// /
	// / 2 InstantiatePage
	// /
	public void InstantiatePage(LinearLayout root, int idcaption) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the page to root and returns root itself, so TMP
		// is the parent layout and the ids below are looked up inside it.
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		// The card caption reuses the same localized title shown in the page header.
		setCardCaption(cCommon.getLanguageString(idcaption));

	}

	@Override
	public void Close() {
		super.Close();

		// A second Close finds TMP null and skips the view cleanup.
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}

	}

	// /
	// / Implementación de métodos abstractos
	// /

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {
	}

	@Override
	public void CreateFields() {

		FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext(
                "NEXT_IDIOMA");
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
		FieldAdd("main", "Imagen", "DM_IMAGEN", true, false);

		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla),
				GetDataSourceFindById("main"), false, "", 0);
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Idiomas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Idiomas), GetDataSourceFindById("main"),
				true, "", 0);

		// Configures the buttons grid: 6 columns (3 for setGridColsLow), 4 rows and 100 by 100
		// items. Codigo identifies each button, Imagen gives its picture, Nombre its text and
		// Estado its selection.
		gsEditor gridEditor = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Idiomas");
		gridEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		gridEditor.setGridItemsType("Button");
		gridEditor.setGridCellsCanDecreaseSize(true);
		gridEditor.setGridCellsCanIncreaseSize(true);
		gridEditor.setGridCols(6);
		gridEditor.setGridColsLow(3);
		gridEditor.setGridRows(4);
		gridEditor.setGridItemsWidth(100.0);
		gridEditor.setGridItemsHeight(100.0);
		gridEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		gridEditor.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		gridEditor.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
		gridEditor.setFieldOrder(null);
		gridEditor.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
		gridEditor.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));

		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(
				GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

		//Vista grid

		EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones),
				GetDataSourceFindById("main"), false, "", 0);
		EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Idiomas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Idiomas), GetDataSourceFindById("main"),
				true, "", 0);
		// These edit columns get the Gr_Idiomas editor as their parent. Each binds to a field of
		// the same "main" source that the buttons grid uses.
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo),
				GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre),
				GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado),
				GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

		// Returns from the grid view to "main" through the ButtonGridView ChangeView action.
		GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(
				GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));

	}

	@Override
	public void CreateDataConnection() {

		// Data - Tabla Principal
		QueryAdd("main", "SELECT * FROM t0_IdiomasTextos order by Nombre", "main");
		GetDataSourceFindById("main").setTableName("t0_IdiomasTextos");

		// Every delete on this source first runs cValores_OnBeforeDelete, which can cancel it.
		GetDataSourceFindById("main").addOnBeforeDelete(cValores_OnBeforeDelete);

	}

	gsGenericDataSource.OnBeforeDelete cValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
			// The holder acts as an output parameter, so CanDeleteIdioma can return a reason
			// together with its boolean.
			cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

			// ContentValues.getAsInteger returns null when Codigo is absent or not convertible,
			// and that null is passed on as is.
			Boolean puedo = cQuestions.CanDeleteIdioma(values.getAsInteger("Codigo"), null, mensaje);

			// When deletion is refused, an alert shows the returned reason and false is returned
			// to cancel the delete.
			if (!puedo) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();

				return false;
			}

			return true;
		}
	};


	/**
	 * Card form used for both insert and edit, with a fixed size of 430 by 500. It declares the
	 * same table and key but defines no queries of its own. Its data sources come from the caller
	 * through setDataSources.
	 */
	public class aIdiomasTextos_Card extends gsGenericData {

		// /
		// / CONSTRUCTOR
		// /
		public aIdiomasTextos_Card(Object theParent, Context theContext) {
			super(null);

			///
			/// Propiedades generic data
			///
			DataTable = "t0_IdiomasTextos";

			Claves.add("Codigo");

			context = theContext;
			// The window parent is the one the page passes in, so the card opens in the same
			// window.
			setWindowParent(theParent);

			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			setHelpCaption("");
			setHelpMessage("");

			setCardHeight(500);
			setCardWidth(430);

		}

		// /
		// / Implementación de métodos abstractos
		// /

		@Override
		public void CreateFilterBar() {
		}

		@Override
		public void CreateFooterBar() {
		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateFields() {

			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo),
					GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre),
					GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 86, 130, 65, cCommon.getLanguageString(R.string.Estado),
					GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen),
					GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);

			// Sets "idiomas" as the default section for the image editor.
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("idiomas");

		}

		/**
		 * Left empty because the caller supplies the data sources before CreateLayout runs.
		 */
		@Override
		public void CreateDataConnection() {
		}

		@Override
		public void CreateActions() {
		}

	}

	// ** ODAEL
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean ret = false;

			// Insert and Edit differ only in caption and CardKind. Each builds a new card, gives
			// it this page's data sources and lays out its "main" view. Any other action returns
			// false.
			switch (action.getAction()) {
				case Insert:
					aIdiomasTextos_Card cardInsert = new aIdiomasTextos_Card(getWindowParent(), context);
					cardInsert.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Idioma));
					cardInsert.setCardKind(pEnum.CardKind.Insert);
					cardInsert.setCardParent(getWindowParent());
					cardInsert.setDataSources(getDataSources());
					cardInsert.CreateLayout("main");
					ret = true;
					break;
				case Edit:
					aIdiomasTextos_Card cardEdit = new aIdiomasTextos_Card(getWindowParent(), context);
					cardEdit.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Idioma));
					cardEdit.setCardKind(pEnum.CardKind.Edit);
					cardEdit.setCardParent(getWindowParent());
					cardEdit.setDataSources(getDataSources());
					cardEdit.CreateLayout("main");
					ret = true;
					break;
				default:
					ret = false;
					break;
			}

			return ret;
		}
	};

	@Override
	public void CreateActions() {

		// Standard actions for the "main" view and source; the two actions added next let each
		// view switch to the other.
		CreateDefaultActions("main", "main");

		//Acciones Especificas
		ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
		ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

	}

	@Override
	public void CreateToolBar() {
		// Both views' toolbars are built against the "main" data source and action set.
		CreateDefaultToolBar("main", "main", "main", 0);
		CreateDefaultToolBar("grid", "main", "main", 0);
	}

	@Override
	public Boolean CanClose() {
		// The page never blocks closing.
		return true;
	}

}
