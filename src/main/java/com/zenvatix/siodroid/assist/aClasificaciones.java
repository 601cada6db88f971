/*
 * Builds an Android page for managing classifications (table t0_Propiedades) and their values
 * (table t0_PropiedadesValores) on top of the gsGenericData framework. CreateDataConnection
 * defines the "main" and "valores" queries. A subscriptor maps the main Codigo field onto
 * Codigo_Propiedad of valores, tying the values source to the current classification. Two views,
 * "main" (button grids) and "grid" (a button grid plus a tabular grid), are switched by ChangeView
 * actions. Insert and Edit actions are routed through ODAEL_MODULE, which opens one of the two
 * inner card classes over the page's own data sources. Before-delete listeners on both sources can
 * veto a delete after showing an alert.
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

public class aClasificaciones extends gsGenericData {

	/**
	 * Card for inserting or editing one value row. ODAEL_MODULE builds it and hands it the page's
	 * data sources, so its "valores" editors act on the same source the page grids show.
	 */
	public class aClasificacionesValores_Card extends gsGenericData {

		public aClasificacionesValores_Card(Object theParent, Context theContext) {
			super(null);
			DataTable = "t0_PropiedadesValores";
			OperationID = "valores";
			// A value is keyed by the pair Codigo plus Codigo_Propiedad, so the same value code
			// can exist under different classifications.
			Claves.add("Codigo");
			Claves.add("Codigo_Propiedad");
			context = theContext;
			setWindowParent(theParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			// Ayuda...
			setHelpCaption("");
			setHelpMessage("");
			// dimensiones...
			setCardHeight(420);
			setCardWidth(520);
			
			OperationID = "valores";
		}

		/**
		 * Left empty on purpose: the card declares no query of its own. Its sources come from
		 * setDataSources, which must be called before CreateLayout.
		 */
		@Override
		public void CreateDataConnection() {
		};

		// Campos de la page *******************************************************************************************************
		@Override
		public void CreateFields() {

			// The three editors are stacked at vertical positions 80, 140 and 200, a step of 60
			// with height 65 each.
			EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null,
					20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo),
					GetDataSourceFindById("valores")
							.FieldCollectionFindByName("Codigo"),
					"DM_CODIGO_20", 0);
			EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null,
					20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre),
					GetDataSourceFindById("valores")
							.FieldCollectionFindByName("Nombre"),
					"DM_NOMBRE_60", 0);

			// The combo box binds Codigo_Propiedad through domain DM_PROPIEDADES, which is how a
			// value is assigned to a classification.
			EditorAdd("valores", pEnum.EditorKindEnum.ComboBox,
					"Ed_Propiedad", null, 20, 200, 125, 65,
					cCommon.getLanguageString(R.string.Clasificacion), GetDataSourceFindById("valores")
							.FieldCollectionFindByName("Codigo_Propiedad"),
					"DM_PROPIEDADES", 0);

		}

		@Override
		public void CreateActions() {
		}

		// Barra de botones y Botones ***********************************************************************************************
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
	 * Card for inserting or editing a classification row; it has only the Codigo and Nombre
	 * editors on the "main" source.
	 */
	public class aClasificaciones_Card extends gsGenericData {

		public aClasificaciones_Card(Object theParent, Context theContext) {
			super(null);
			DataTable = "t0_Propiedades";
			// Classifications are keyed by Codigo alone, unlike values, which use a composite key.
			Claves.add("Codigo");
			context = theContext;
			setWindowParent(theParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			// Ayuda...
			setHelpCaption("");
			setHelpMessage("");
			// dimensiones...
			setCardHeight(350);
			setCardWidth(620);
		}

		/**
		 * No query here either; the "main" source comes from the page through setDataSources.
		 */
		@Override
		public void CreateDataConnection() {
		};

		// Campos de la page *******************************************************************************************************
		@Override
		public void CreateFields() {

			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null,
					20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo),
					GetDataSourceFindById("main")
							.FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",
					0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null,
					20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre),
					GetDataSourceFindById("main")
							.FieldCollectionFindByName("Nombre"),
					"DM_NOMBRE_60", 0);

		}

		@Override
		public void CreateActions() {
		}

		// Barra de botones y Botones ***********************************************************************************************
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
	 * Holds the LinearLayout returned by the inflater in InstantiatePage, so Close can strip its
	 * views and drop the reference.
	 */
	private LinearLayout TMP;

	/**
	 * Delete guard for a classification. It first refuses while the "valores" cursor has any rows,
	 * and only then asks cQuestions.CanDeletePropiedad about the code being deleted. Either
	 * refusal shows an alert and returns false; otherwise it returns true.
	 */
	gsGenericDataSource.OnBeforeDelete aClasificaciones_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor sender,
				ContentValues beforeDeleteValues) {

			Boolean res = true;

			// Comprobar antes de borrar si tiene valores la clasificación
			if (GetDataSourceFindById("valores").GetCursor().getCursor()
					.getCount() > 0) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje
						.setMessage(cCommon
								.getLanguageString(R.string.No_se_puede_eliminar_una_clasificacion_que_tiene_valores__Elimine_primero_los_valores_));
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
				res = false;
			} else {
				// The holder starts as null and receives the refusal text from cQuestions. It is
				// only read when the answer is false.
				cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

				// The code is read from the values captured before the delete, not from the cursor
				// position.
				boolean puedo = cQuestions.CanDeletePropiedad(beforeDeleteValues.getAsString("Codigo"), null, mensaje);
				if (!puedo) {
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
					TheMensaje.setKind(pEnum.MensajeKind.Alert);
					TheMensaje.setMessage(mensaje.value);
					TheMensaje.setExtendedInfo("");
					TheMensaje.Run();
					res = false;
				}
			}

			return res;
		}
	};

	/**
	 * Delete guard for a value. Both Codigo_Propiedad and Codigo are passed because a value is
	 * only identified by the pair. It returns false after showing the cQuestions message, and true
	 * otherwise.
	 */
	gsGenericDataSource.OnBeforeDelete aClasificacionesValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor sender,
				ContentValues beforeDeleteValues) {

			cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

			boolean puedo = cQuestions.CanDeletePropiedadValores(beforeDeleteValues.getAsString("Codigo_Propiedad"), beforeDeleteValues.getAsString("Codigo"), null, mensaje);

			if (!puedo) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
				return false;
			} else {
				return true;
			}
		}
	};

	/**
	 * Handles Insert and Edit for the "main" and "valores" sources by opening a card; each handled
	 * case returns true. Any other action, or any other source id, leaves res false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {

			Boolean res = false;

			switch (action.getAction()) {

			// There is no break after the two checks. An Insert on a source other than "main" or
			// "valores" falls into the Edit case, whose checks also fail, so the result stays
			// false.
			case Insert:

				if (pBasics.isEquals(action.getDataSourceId(), "main")) {
					aClasificaciones_Card cI_I = new aClasificaciones_Card(
							getWindowParent(), context);
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Clasificacion));
					cI_I.setCardKind(pEnum.CardKind.Insert);

					cI_I.setCardParent(getWindowParent());
					cI_I.setDataSources(getDataSources());
					// The card shares the page's data sources and lays itself out for "main", so a
					// new record is created in the same source the button grid lists.
					cI_I.CreateLayout("main");
					res = true;
					break;
				}
				if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
					aClasificacionesValores_Card cI_I = new aClasificacionesValores_Card(
							getWindowParent(), context);
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
					cI_I.setCardKind(pEnum.CardKind.Insert);

					cI_I.setCardParent(getWindowParent());
					cI_I.setDataSources(getDataSources());
					cI_I.CreateLayout("valores");
					res = true;
					break;
				}
			// Same routing as Insert, but with CardKind.Edit and the "modify" captions.
			case Edit:

				if (pBasics.isEquals(action.getDataSourceId(), "main")) {
					aClasificaciones_Card ece = new aClasificaciones_Card(
							getWindowParent(), context);
					ece.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Clasificacion_existente));
					ece.setCardKind(pEnum.CardKind.Edit);
					ece.setCardParent(getWindowParent());
					ece.setDataSources(getDataSources());
					ece.CreateLayout("main");
					res = true;
					break;
				}
				if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
					aClasificacionesValores_Card cI_I = new aClasificacionesValores_Card(
							getWindowParent(), context);
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente));
					cI_I.setCardKind(pEnum.CardKind.Edit);

					cI_I.setCardParent(getWindowParent());
					cI_I.setDataSources(getDataSources());
					cI_I.CreateLayout("valores");
					res = true;
					break;
				}
			}

			return res;
		}
	};

	/**
	 * The parent must be a LinearLayout, because InstantiatePage casts it. Help texts go to the
	 * hosting form, and the form's menu and the form itself are kept for the framework.
	 */
	public aClasificaciones(Object theParent, Context theContext,
			cSiodroidActivity form) {

		super(null);
		context = theContext;
		Claves.add("Codigo");

		InstantiatePage((LinearLayout) theParent, R.string.Clasificaciones);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		// Ayuda...
		form.setHelpCaption(R.string.Ayuda___Gestion_de_Clasificaciones_de_Articulo);
		form.setHelpMessage(R.string.HELPCLASIFICACIONES);
		form.setSHelpCaption("Ayuda___Gestion_de_Clasificaciones_de_Articulo");
		form.setSHelpMessage(cHelpWrapper
				.getHelpSection(cHelpWrapper.HelpIndex.Groups));

		// Two layers are added. The classification widgets and toolbars below pass a trailing 0,
		// and the value widgets pass 1.
		AddLayer(true, 250, false);
		AddLayer(true, -1, false);
		// The enum constant is reached through the instance variable, so PageLayout ends up Manual
		// whatever it held before.
		pEnum.pageLayout pl;
		pl = PageLayout;
		PageLayout = pl.Manual;

		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;

		// Registers ODAEL_MODULE so the Insert and Edit actions open this page's cards.
		this.setOnDataActionAlternative(ODAEL_MODULE);

	}

	// ******************************************* instanciación page FM
	public void InstantiatePage(LinearLayout root, int idcaption) {
		// LayoutInflater.inflate with a non-null root attaches the layout to that root and returns
		// the root itself. TMP is therefore the parent container passed in.
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
		// The body RelativeLayout of the inflated page becomes viewRoot.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		// The same localized page title also serves as the card caption.
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	/**
	 * super.Close runs first. Because TMP is the parent container, clearing it empties that
	 * parent. Setting TMP to null makes a second Close skip this block.
	 */
	@Override
	public void Close() {
		super.Close();
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	// Query de la page *******************************************************
	@Override
	public void CreateDataConnection() {

		// Both queries sort by Nombre. The buttons grids also use text ordering.
		QueryAdd("main", "SELECT * FROM t0_Propiedades order by Nombre", "main");
		QueryAdd("valores",
				"SELECT * FROM t0_PropiedadesValores order by Nombre", "main",
				true);

		// The subscriptor's destination is "valores" and its source is "main". The field map
		// copies main.Codigo into valores.Codigo_Propiedad, binding the values to the selected
		// classification.
		gsSubscriptor subs = new gsSubscriptor();
		subs.setSubscriptorName("name");
		subs.setSubscriptorDestination(GetDataSourceFindById("valores"));
		gsSubscriptorSource ssource = subs.AddSource("propiedad",
				GetDataSourceFindById("main"));
		ssource.AddFieldMap("Codigo", "Codigo_Propiedad");
		ssource.AttachBinding();

		// The listeners are attached only after QueryAdd, since GetDataSourceFindById needs both
		// sources to exist.
		GetDataSourceFindById("main").addOnBeforeDelete(
				aClasificaciones_OnBeforeDelete);
		GetDataSourceFindById("valores").addOnBeforeDelete(
				aClasificacionesValores_OnBeforeDelete);

	};

	// Campos de la page *******************************************************
	@Override
	public void CreateFields() {

		// Codigo is declared with the next-code domain NEXT_PROPIEDAD. The values source later
		// uses NEXT_PROPIEDADES_VALOR.
		FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true)
				.setFieldDomainNext("NEXT_PROPIEDAD");

		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);

		// Classification buttons grid on the "main" view: text items of 100 by 40, 10 rows, single
		// selection, with Codigo as key and Nombre as caption. Values cannot be changed from the
		// grid.
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades",
				null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Clasificaciones),

				GetDataSourceFindById("main"), true, "", 0);

		gsEditor jADZonas = GetDataViewFindById("main").EditorCollectionFindByName(
				"Grv_Propiedades");
		jADZonas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADZonas.setGridItemsType("Imageless");

		jADZonas.setGridCellsCanDecreaseSize(false);
		jADZonas.setGridCellsCanIncreaseSize(false);

		jADZonas.setGridCols(1);
		jADZonas.setGridColsLow(2);

		jADZonas.setGridRows(10);

		jADZonas.setGridItemsWidth(100);
		jADZonas.setGridItemsHeight(40);

		jADZonas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		jADZonas.setFieldCodigo(GetDataSourceFindById("main")
				.FieldCollectionFindByName("Codigo"));
		jADZonas.setFieldImage(null);
		jADZonas.setFieldOrder(null);
		jADZonas.setFieldSelected(null);
		jADZonas.setFieldTexto(GetDataSourceFindById("main")
				.FieldCollectionFindByName("Nombre"));

		jADZonas.setGridCanChangeValues(false);

		// These fields mirror the columns the value card binds: Codigo, Codigo_Propiedad and
		// Nombre.
		FieldAdd("valores", "Codigo", "DM_CODIGO_20", true, false, true)
		.setFieldDomainNext("NEXT_PROPIEDADES_VALOR");

		FieldAdd("valores", "Codigo_Propiedad", "DM_PROPIEDADES", true, false);

		FieldAdd("valores", "Nombre", "DM_NOMBRE_60", true, false);

		// This button is wired at the end of this method to the "ButtonGrid" action that
		// CreateActions defines.
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50,
				90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), 
				GetDataSourceFindById("main"), false, "", 1);

		// Values buttons grid, placed at x 300 beside the classification grid. Its cells may grow
		// and shrink, with 75 by 75 items.
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null,
				300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById(
						"valores"), true, "", 1);

		gsEditor jADPuestos = GetDataViewFindById("main").EditorCollectionFindByName(
				"Grv_Valores");
		jADPuestos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADPuestos.setGridItemsType("Articulo");

		jADPuestos.setGridCellsCanDecreaseSize(true);
		jADPuestos.setGridCellsCanIncreaseSize(true);

		jADPuestos.setGridCols(6);
		jADPuestos.setGridColsLow(3);

		jADPuestos.setGridRows(4);
		jADPuestos.setGridRows(5);

		jADPuestos.setGridItemsWidth(75);
		jADPuestos.setGridItemsHeight(75);

		jADPuestos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		jADPuestos.setFieldCodigo(GetDataSourceFindById("valores")
				.FieldCollectionFindByName("Codigo"));
		jADPuestos.setFieldImage(null);
		jADPuestos.setFieldOrder(null);
		jADPuestos.setFieldSelected(null);
		jADPuestos.setFieldTexto(GetDataSourceFindById("valores")
				.FieldCollectionFindByName("Nombre"));

		jADPuestos.setGridCanChangeValues(false);

		// Botones de cambio de vista...
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid")
				.setActionOnClick(
						GetDataActionFindById("main").ActionCollectionFindByName(
								"ButtonGrid"));

		// página de grid

		EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades",
				null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Clasificaciones), 
				GetDataSourceFindById("main"), true, "", 0);

		gsEditor jADZonasGrid = GetDataViewFindById("grid").EditorCollectionFindByName(
				"Grv_Propiedades");
		jADZonasGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADZonasGrid.setGridItemsType("Imageless");

		jADZonasGrid.setGridCellsCanDecreaseSize(false);
		jADZonasGrid.setGridCellsCanIncreaseSize(false);

		jADZonasGrid.setGridCols(1);
		jADZonasGrid.setGridColsLow(2);

		jADZonasGrid.setGridRows(10);

		jADZonasGrid.setGridItemsWidth(100);
		jADZonasGrid.setGridItemsHeight(40);

		jADZonasGrid
				.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		jADZonasGrid.setFieldCodigo(GetDataSourceFindById("main")
				.FieldCollectionFindByName("Codigo"));
		jADZonasGrid.setFieldImage(null);
		jADZonasGrid.setFieldOrder(null);
		jADZonasGrid.setFieldSelected(null);
		jADZonasGrid.setFieldTexto(GetDataSourceFindById("main")
				.FieldCollectionFindByName("Nombre"));

		jADZonasGrid.setGridCanChangeValues(false);

		// Botones de cambio de vista...
		EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView",
				null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById(
						"main"), false, "", 1);

		// Tabular grid of values. The two Edit editors after it name Gr_Valores as their parent,
		// so they become its Codigo and Nombre columns, with widths 70 and 315.
		EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300,
				130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores),
				GetDataSourceFindById("valores"), true, "", 1);

		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo",
				GetDataViewFindById("grid").EditorCollectionFindByName(
						"Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo),
				GetDataSourceFindById("valores").FieldCollectionFindByName(
						"Codigo"), "DM_CODIGO_20", 1);

		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre",
				GetDataViewFindById("grid").EditorCollectionFindByName(
						"Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre),
				GetDataSourceFindById("valores").FieldCollectionFindByName(
						"Nombre"), "DM_NOMBRE_60", 1);

		// Clicking this button runs the "ButtonGridView" action, which switches back to the "main"
		// view.
		GetDataViewFindById("grid").EditorCollectionFindByName(
				"Bt_ButtonGridView").setActionOnClick(
				GetDataActionFindById("grid").ActionCollectionFindByName(
						"ButtonGridView"));

	};

	// Acciones de la page *****************************************************
	@Override
	public void CreateActions() {

		// There are four default action sets: one per source in each of the two views. Their ids
		// are reused by CreateToolBar and by the caption changes below.
		CreateDefaultActions("mainpropiedades", "main");
		CreateDefaultActions("mainvalores", "valores");
		CreateDefaultActions("gridpropiedades", "main");
		CreateDefaultActions("gridvalores", "valores");

		// Each ChangeView action names the other view as its target, so the two buttons toggle
		// between "main" and "grid".
		ActionAdd("main", 0, "ButtonGrid", "ButtonGrid",
				pEnum.ToolBarAction.ChangeView, "grid");
		ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView",
				pEnum.ToolBarAction.ChangeView, "main");

		// Only the Insert captions are replaced, with "Clasificacion" for the classification sets
		// and "Valor" for the value sets.
		GetDataActionFindById("mainpropiedades")
				.ActionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Clasificacion));
		GetDataActionFindById("gridpropiedades")
				.ActionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Clasificacion));

		GetDataActionFindById("mainvalores")
				.ActionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Valor));
		GetDataActionFindById("gridvalores")
				.ActionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Valor));

	}

	@Override
	public void CreateToolBar() {

		// Each toolbar links an action set to its source and to a view. It passes 0 for
		// classifications and 1 for values, matching the indexes the editors use.
		CreateDefaultToolBar("mainpropiedades", "main", "mainpropiedades", 0,
				"main");

		CreateDefaultToolBar("mainvalores", "valores", "mainvalores", 1, "main");

		CreateDefaultToolBar("gridpropiedades", "main", "gridpropiedades", 0,
				"grid");

		CreateDefaultToolBar("gridvalores", "valores", "gridvalores", 1, "grid");

	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {
	}

}
