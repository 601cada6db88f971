/*
 * Maintains the tm_Impuestos tax table from an Android screen. A grid page lists the taxes sorted
 * by name. Insert and Edit open aImpuestos_Card, which shares the page's data sources. The custom
 * "Cambiar" action opens aImpuestos_CardCambiar, which moves every reference from one tax code to
 * another in the article and rate tables. The EDIT_TAXES config flag gates insert, edit and
 * delete, and a delete hook asks cQuestions before any row is removed. The page will not close
 * while the table is empty, and on a permitted close it re-initializes cCacheImpuestos.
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
import com.zenvatix.siobase.common.pEnum.CardKind;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pEnum.pageLayout;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.database.gsGenericDataSource.OnBeforeDelete;
import com.zenvatix.siobase.data.database.gsGenericDataSource.OnBeforePost;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsGenericDataAction.OnDataActionExecuteListener;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsEditor.OnCurrentValueChangedListener;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper.HelpIndex;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cQuestions.Holder;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Grid page for the tax table. The editor lookups in CreateFields read fields of the "main" data
 * source, so they depend on the query that CreateDataConnection registers under that id.
 */
public class aImpuestos extends gsGenericData {

	/**
	 * Builds the page inside theParent and sets Codigo as the key. It switches to grid mode, loads
	 * the tax help into the hosting form and sends toolbar actions to ODAEL_MODULE.
	 */
	public aImpuestos(Object theParent, Context theContext,
			cSiodroidActivity form) {
		super(null);
		// The context has to be set before InstantiatePage, which uses it to obtain the layout
		// inflater.
		this.context = theContext;

		// sección clave
		Claves.add("Codigo");

		// Inflates the page frame into the parent container and puts the localized caption on it.
		InstantiatePage((LinearLayout) theParent, R.string.Impuestos);

		// Activar modo Rejilla
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// The help caption and message are given both as resource ids and as string names, and the
		// help body comes from the Taxes section of cHelpWrapper.
		form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Impuestos);
		form.setHelpMessage(R.string.HELPIMPUESTOS);
		form.setSHelpCaption("Ayuda___Mantenimiento_de_Impuestos");
		form.setSHelpMessage(cHelpWrapper
				.getHelpSection(HelpIndex.Taxes));

		// Anular la definición de layout de página
		pEnum.pageLayout layout = PageLayout;
		// Replaces the page layout inherited from gsGenericData with Single_Actions.
		PageLayout = pageLayout.Single_Actions;

		// Asociar menú
		this.ActivityMenu = form.ActivityMenu;

		// Establecer contenedor
		this.ActivityForm = form;

		// Diálogo de botonera en vista anidada
		this.setOnDataActionAlternative(ODAEL_MODULE);

	}

	/**
	 * Action dispatcher for the page's toolbar. It returns true whenever it has dealt with the
	 * action itself, either by opening a card or by showing an alert. It stays false only for a
	 * permitted Delete and for action kinds with no case here.
	 */
	public OnDataActionExecuteListener ODAEL_MODULE = new OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean Manual = false;

			switch (action.getAction()) {
			// Insert: without the EDIT_TAXES permission the user only gets an alert. With it, an
			// insert card is opened on the same data sources as the grid.
			case Insert: {
				// Comprobar permisos de creación
				if (gsRegionData.GetConfigBoolean("EDIT_TAXES") == false) {
					gsGenericCommon.ShowMessage(MensajeKind.Alert,
							cCommon.getLanguageString("No puede crear nuevos impuestos"),
							"", context);
					Manual = true;
				} else {
					// Creación del registro en el origen de datos vinculado a
					// la tarjeta
					aImpuestos_Card cI_I = new aImpuestos_Card(
							getWindowParent(), context);

					// Establecer caption de la tarjeta
					cI_I.setCardCaption(cCommon
							.getLanguageString(R.string.Insertar_Impuesto));

					// Establecer modo
					cI_I.setCardKind(CardKind.Insert);

					// Establecer el Padre
					cI_I.setCardParent(getWindowParent());

					// Establecer los orígenes de datos
					cI_I.setDataSources(getDataSources());

					// Crear los componentes
					cI_I.CreateLayout("main");

					Manual = true;
				}
				break;
			}

			// Edit repeats the Insert sequence, with a different caption and CardKind.Edit.
			case Edit: {
				// Comprobar permisos de modificacion
				if (gsRegionData.GetConfigBoolean("EDIT_TAXES") == false) {
					gsGenericCommon.ShowMessage(MensajeKind.Alert,
							cCommon.getLanguageString("No puede modificar impuestos"),
							"", context);
					Manual = true;
				} else {
					// Edición del registro en el origen de datos vinculado a la
					// tarjeta
					aImpuestos_Card cI_E = new aImpuestos_Card(
							getWindowParent(), context);

					// Establecer caption de la tarjeta
					cI_E.setCardCaption(cCommon
							.getLanguageString(R.string.Modificar_Impuesto));

					// Establecer modo
					cI_E.setCardKind(CardKind.Edit);

					// Establecer el Padre
					cI_E.setCardParent(getWindowParent());

					// Establecer los orígenes de datos
					cI_E.setDataSources(getDataSources());

					// Crear los componentes
					cI_E.CreateLayout("main");

					Manual = true;
				}
				break;
			}

			// Delete is only stopped when the permission is missing. A permitted delete returns
			// false and still passes through cImpuestos_OnBeforeDelete on the "main" data source.
			case Delete:
				if (gsRegionData.GetConfigBoolean("EDIT_TAXES") == false) {
					gsGenericCommon.ShowMessage(MensajeKind.Alert,
							cCommon.getLanguageString("No puede eliminar impuestos"),
							"", context);
					Manual = true;
				}
				break;

			// Only the custom code "Cambiar" does anything. Any other custom code is answered with
			// true and no action.
			case Custom:
				if (pBasics.isEquals("Cambiar", action.getCodigo())) {
					// The grid's cursor is used only to check that a row is selected.
					pCursor MAIN = GetDataSourceFindById("main").GetCursor();

					// An Android cursor sits at position -1 before it is moved onto a row, so an
					// empty grid or no selection takes the alert branch.
					if (MAIN.getCursor().getPosition() >= 0) {
						// The replace card is Unbound: its editors hold values that are not tied
						// to table fields, and its OK handler writes the changes itself.
						aImpuestos_CardCambiar cIF_C = new aImpuestos_CardCambiar(getWindowParent(), context);

						// Establecer caption de la tarjeta
						cIF_C.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Impuesto));

						// Establecer modo
						cIF_C.setCardKind(CardKind.Unbound);

						// Establecer el Padre
						cIF_C.setCardParent(getWindowParent());

						// Establecer los orígenes de datos
						cIF_C.setDataSources(getDataSources());

						// Crear los componentes
						cIF_C.CreateLayout("main");

						Manual = true;
					} else {
						gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon
								.getLanguageString(R.string.No_tiene_ningun_impuesto_seleccionado_),
								"", context);
						Manual = true;
					}
				} else {

					// Unknown custom codes are reported as handled, so nothing else runs for them.
					Manual = true;
				}
				break;

			}

			return Manual;
		}
	};

	/*
	 * ON DELETE Return TRUE or FALSE
	 */
	OnBeforeDelete cImpuestos_OnBeforeDelete = new OnBeforeDelete() {
		// Veto hook run before a row of the "main" source is deleted. It reads the row's Codigo
		// and asks cQuestions.CanDeleteImpuesto whether the tax may go. When the answer is false,
		// it shows the reason text that the call placed in the holder and returns false.
		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues CV) {
			// The holder starts empty and is filled by CanDeleteImpuesto with the message to show
			// when deletion is refused.
			Holder<String> mensaje = new Holder<String>(null);

			String Codigo = CV.getAsString("Codigo");

			Boolean puedo = cQuestions.CanDeleteImpuesto(Codigo, null, mensaje);
			if (puedo == false) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(MensajeKind.Alert);
				TheMensaje.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
			}

			// The same Boolean decides the delete. For example, a code that cQuestions refuses
			// gives an alert and false.
			return puedo;
		}
	};

	/*
	 * INICIO FUNCIONALIDADES OBLIGATORIAS
	 */
	private LinearLayout TMP;

	/**
	 * Creates the page frame. Because a non-null root is passed, inflate attaches assistpage to
	 * root and returns root itself, so TMP refers to the parent container and the findViewById
	 * calls search all of it.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

		// The assistpagebody RelativeLayout becomes viewRoot.
		this.viewRoot = (RelativeLayout) TMP
				.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		// inicializar caption del page
		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}

	/**
	 * Runs the base close first, then empties and releases TMP. The null check makes a second
	 * Close call do nothing. Because TMP is the parent container, this removes every view in it,
	 * not only the page.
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

	/**
	 * Declares the fields of the "main" source with their domains and defaults, then the grid and
	 * its column editors. Defaults: zero for the percentages and the fixed amount, "N" for the tax
	 * type and "B" for the calculation, which matches the value CreateDataConnection writes into
	 * existing rows.
	 */
	@Override
	public void CreateFields() {
		// campo Código
		this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true)
				.setFieldDomainNext("NEXT_IMPUESTO");

		// campo Descripción
		this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);

		// campo Impuesto
		this.FieldAdd("main", "PorImpuesto", "DM_PERCENT_4DEC", true, false,
				0.0f);

		// campo Recargo de equivalencia
		this.FieldAdd("main", "PorRecargo", "DM_PERCENT_4DEC", true, false,
				0.0f);

		// campo Fiche repas
		this.FieldAdd("main", "PorFicheRepas", "DM_PERCENT_4DEC", false, false,
				0.0f);

		// tipo de impuesto
		this.FieldAdd("main", "TIPO_IMPUESTO", "DM_TIPO_IMPUESTO", true, false,
				"N");

		// cálculo del impuesto
		this.FieldAdd("main", "CALCULO_IMPUESTO", "DM_TIPO_IMPUESTO_CALCULO",
				true, false, "B");

		// Impuesto lineal
		this.FieldAdd("main", "IMPUESTO_LINEAL", "DM_NUMERIC_4DEC", false,
				false, 0.0f);

		// Impuestos finales
		this.FieldAdd("main", "ImpuestoGrupo_1", "DM_IMPUESTOS_FINALES", false,
				false);
		// ImpuestoGrupo_1 to ImpuestoGrupo_10 have no default. The card shows them only for type
		// "G", and its post hook blanks them for types "N", "F" and "I".
		this.FieldAdd("main", "ImpuestoGrupo_2", "DM_IMPUESTOS_FINALES", false,
				false);
		this.FieldAdd("main", "ImpuestoGrupo_3", "DM_IMPUESTOS_FINALES", false,
				false);
		this.FieldAdd("main", "ImpuestoGrupo_4", "DM_IMPUESTOS_FINALES", false,
				false);
		this.FieldAdd("main", "ImpuestoGrupo_5", "DM_IMPUESTOS_FINALES", false,
				false);
		this.FieldAdd("main", "ImpuestoGrupo_6", "DM_IMPUESTOS_FINALES", false,
				false);
		this.FieldAdd("main", "ImpuestoGrupo_7", "DM_IMPUESTOS_FINALES", false,
				false);
		this.FieldAdd("main", "ImpuestoGrupo_8", "DM_IMPUESTOS_FINALES", false,
				false);
		this.FieldAdd("main", "ImpuestoGrupo_9", "DM_IMPUESTOS_FINALES", false,
				false);
		this.FieldAdd("main", "ImpuestoGrupo_10", "DM_IMPUESTOS_FINALES",
				false, false);

		// Gr
		this.EditorAdd("main", EditorKindEnum.Grid, "Gr_Impuestos", null, 50,
				90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Impuestos),
				this.GetDataSourceFindById("main"), true, "", 0);

		// Ed Código
		this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", 
				this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 
				50, 170, 70, 
				cCommon.getLanguageString(R.string.Codigo),
				this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), 
				"DM_CODIGO_20", 0);

		// Ed Nombre
		this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", 
				this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 
				50, 210, 325, 
				cCommon.getLanguageString(R.string.Nombre),
				this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), 
				"DM_NOMBRE_60", 0);

		// Ed Impuesto
		this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Impuesto", 
				this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 
				50, 210, 100, 
				cCommon.getLanguageString(R.string.__Impuesto),
				this.GetDataSourceFindById("main").FieldCollectionFindByName("PorImpuesto"), 
				"DM_PERCENT_4DEC", 0);

		// Ed Recargo
		this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Recargo", 
				this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 
				50, 210, 100, 
				cCommon.getLanguageString(R.string.__Recargo),
				this.GetDataSourceFindById("main").FieldCollectionFindByName("PorRecargo"), 
				"DM_PERCENT_4DEC", 0);

		// Ed Importe Lineal
		this.EditorAdd("main", EditorKindEnum.Edit, "Ed_ImpLineal", 
				this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"),
				50, 210, 100,
				cCommon.getLanguageString(R.string.I_Lineal),
				this.GetDataSourceFindById("main").FieldCollectionFindByName("IMPUESTO_LINEAL"),
				"DM_NUMERIC_4DEC", 0);
	}

	/**
	 * The page has no filter bar.
	 */
	@Override
	public void CreateFilterBar() {
		// no hay barra de filtro
	}

	/**
	 * Before registering its query, the page opens a temporary connection and sets
	 * CALCULO_IMPUESTO to "B" in every row where it differs. With SQLite's IS NOT, rows holding
	 * NULL match too: a NULL becomes "B", and a row already at "B" is left alone.
	 */
	@Override
	public void CreateDataConnection() {

		// normaliza el cálculo de impuesto a "B" en todos los registros
		gsGenericDataSource gds_Impuestos = new gsGenericDataSource(null);
		gds_Impuestos.setConnectionId("main");
		gds_Impuestos.ActivateDataConnection(true);
		ContentValues CV = new ContentValues();
		CV.put("CALCULO_IMPUESTO", "B");

		gds_Impuestos.Modify("tm_Impuestos", CV,
				"CALCULO_IMPUESTO IS NOT ?", new String[] { "B" });

		// The temporary source is closed and destroyed before the page's own query is added.
		gds_Impuestos.CloseDataConnection();
		gds_Impuestos.Destroy();

		// Grid rows come from all of tm_Impuestos ordered by Nombre. The source is given
		// tm_Impuestos as its table name.
		QueryAdd("main", "SELECT * FROM tm_Impuestos order by Nombre", "main");
		this.GetDataSourceFindById("main").setTableName("tm_Impuestos");
		// Attaching the delete veto here means any delete on this source is checked, including one
		// made through a card that shares the source.
		this.GetDataSourceFindById("main").addOnBeforeDelete(cImpuestos_OnBeforeDelete);
	}

	/**
	 * Adds the default actions for "main", then the custom "Cambiar" action, whose code must match
	 * the Custom case in ODAEL_MODULE.
	 */
	@Override
	public void CreateActions() {
		CreateDefaultActions("main", "main");
		if (cInterface.getBooleanElement(
				cMain.currentPragma.PRAGMAKIND,
				"CommonActionBarWhiteIcons",
				""))
			ActionAdd("main", 3, "Cambiar",
					cCommon.getLanguageString(R.string.Cambiar),
					pEnum.ToolBarAction.Custom, "main", "cambio");
		else
			ActionAdd("main", 3, "Cambiar",
					cCommon.getLanguageString(R.string.Cambiar),
					pEnum.ToolBarAction.Custom, "main", "cambio_black");
	}

	/**
	 * The toolbar lookup finds "Cambiar" by name in the "main" action collection, so CreateActions
	 * must have added it first.
	 */
	@Override
	public void CreateToolBar() {
		CreateDefaultToolBar("main", "main", "main", 0);
		ToolBarActionAdd("main",
				GetDataActionFindById("main").ActionCollectionFindByName(
						"Cambiar"));
	}

	/**
	 * Refuses to close while the grid's cursor has no rows and shows an alert saying at least one
	 * tax is needed. Otherwise it re-initializes the tax cache and allows the close. For example,
	 * with zero rows the result is false; with three rows it is true.
	 */
	@Override
	public Boolean CanClose() {
		Boolean b = true;
		if (this.GetDataSourceFindById("main").GetCursor().getCursor()
				.getCount() <= 0) {
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(MensajeKind.Alert);
			TheMensaje.setMessage(cCommon
					.getLanguageString(R.string.Debe_crear_al_menos_un_impuesto));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
			b = false;
		} else {
			cCacheImpuestos.IntializeCache();
		}
		return b;
	}

	/**
	 * The page has no footer bar.
	 */
	@Override
	public void CreateFooterBar() {
		// no utilizamos la barra inferior, por lo tanto no necesitamos codigo
	}

	/*
	 * FIN FUNCIONALIDADES OBLIGATORIAS
	 */

	class aImpuestos_Card extends gsGenericData {
		/**
		 * Card used for inserting or editing a tax in tm_Impuestos, keyed by Codigo, with a fixed
		 * size of 580 by 620. It gets its data sources from the page through setDataSources and
		 * shows no help text.
		 */
		public aImpuestos_Card(Object theParent, Context theContext) {
			super(null);

			// constructores de nombre de tablas explícitos
			this.DataTable = "tm_Impuestos";

			// CLAVE de esta tabla
			this.Claves.add("Codigo");
			this.context = theContext;
			this.setWindowParent(theParent);

			// Activar modo Rejilla
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			this.setHelpCaption("");
			this.setHelpMessage("");

			this.setCardHeight(580);
			this.setCardWidth(620);
		}

		/**
		 * After the base initialization, applies the visibility for the current tax type. It then
		 * hooks OCVC to the type combo so every later type change runs AdjustView again.
		 */
		@Override
		protected void ViewInitialized() {
			super.ViewInitialized();

			if (this.getCardKind() == CardKind.Insert) {
			}

			// AdjustView runs before the listener is attached, so the first layout matches the
			// type already in the record.
			AdjustView();
			this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo")
					.addOnCurrentValueChangedListener(OCVC);
		}

		/**
		 * Shows only the editors that fit the type chosen in Ed_Tipo. Everything type-dependent is
		 * hidden first, then one set is shown: "N" shows the percentage, "F" the fixed amount, "I"
		 * the amount per quantity, and "G" the ten group combos plus the calculation combo. A type
		 * matching none of these leaves all of them hidden. Code, name and type are never hidden.
		 */
		protected void AdjustView() {
			// en primer lugar desactivamos todos los campos no visibles en
			// función del tipo de impuesto
			DisableAllFields();

			// leemos el tipo de impuesto que tenemos
			String TIPO = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo")
					.GetCurrentValue();

			// en primer lugar para tipo normal
			if (pBasics.isEquals(TIPO, "N")) {
				((gsAbstractEditText) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Impuesto")
						.getComponentReference()).setVisible(true);

				// si gestionamos recargo de equivalencia
				if (gsRegionData
						.GetConfigBoolean("RECARGO_EQUIVALENCIA"))
					((gsAbstractEditText) this.GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Recargo")
							.getComponentReference()).setVisible(true);

				if (gsRegionData.GetConfigBoolean("FICHE_REPAS"))
					((gsAbstractEditText) this.GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_FicheRepas")
							.getComponentReference()).setVisible(true);
			}

			// Ed_Fijo and Ed_FijoCantidad edit the same IMPUESTO_LINEAL field at the same spot, so
			// only one is visible, chosen by the type "F" or "I".
			if (pBasics.isEquals(TIPO, "F"))
				((gsAbstractEditText) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Fijo")
						.getComponentReference()).setVisible(true);

			if (pBasics.isEquals(TIPO, "I"))
				((gsAbstractEditText) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_FijoCantidad")
						.getComponentReference()).setVisible(true);

			// Group type "G" shows all ten group combos whatever their values, plus the
			// CALCULO_IMPUESTO combo.
			if (pBasics.isEquals(TIPO, "G")) {
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_1")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_2")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_3")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_4")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_5")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_6")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_7")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_8")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_9")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_ImpuestoGrupo_10")
						.getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_IVA_CALCULO")
						.getComponentReference()).setVisible(true);
			}

		}

		/**
		 * Sets every type-dependent editor to invisible without touching its value. The editor
		 * names must match the ones created in the card's CreateFields, since each lookup is cast
		 * straight to its component.
		 */
		private void DisableAllFields() {
			((gsAbstractEditText) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_Impuesto")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditText) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_Recargo")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditText) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_FicheRepas")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditText) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_Fijo").getComponentReference())
					.setVisible(false);
			((gsAbstractEditText) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_FijoCantidad")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_1")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_2")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_3")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_4")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_5")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_6")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_7")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_8")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_9")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_ImpuestoGrupo_10")
					.getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_IVA_CALCULO")
					.getComponentReference()).setVisible(false);
		}

		/**
		 * Creates the card's editors, each bound by name to a field of the shared "main" source,
		 * so the card edits the grid's record directly. The group combos are laid out four to a
		 * row at x 20, 140, 260 and 380, on rows y 200, 260 and 320. Ed_IVA_CALCULO takes the
		 * fourth place of the third row.
		 */
		@Override
		public void CreateFields() {
			// Ed Codigo
			this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", null, 20,
					80, 100, 65,
					cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main")
							.FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

			// Ed Nombre
			this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", null, 20,
					140, 350, 65,
					cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main")
							.FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

			// Combo Tipo
			this.EditorAdd("main", EditorKindEnum.ComboBox, "Ed_Tipo", null,
					380, 140, 130, cCommon.getLanguageString("Tipo"),
					this.GetDataSourceFindById("main").FieldCollectionFindByName(
							"TIPO_IMPUESTO"), "DM_TIPO_IMPUESTO", 0);

			// Ed Impuesto
			this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Impuesto", null,
					20, 200, 125, 65,
					cCommon.getLanguageString(R.string.__Impuesto), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("PorImpuesto"),
					"DM_PERCENT_4DEC", 0);

			// Ed Recargo
			this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Recargo", null,
					220, 200, 125, 65,
					cCommon.getLanguageString(R.string.__Recargo), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("PorRecargo"),
					"DM_PERCENT_4DEC", 0);

			// Ed Fiche repas
			this.EditorAdd("main", EditorKindEnum.Edit, "Ed_FicheRepas", null,
					20, 260, 125, 65,
					cCommon.getLanguageString(R.string.__Fiche_Repas), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("PorFicheRepas"),
					"DM_PERCENT_4DEC", 0);

			// Ed Fijo
			this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Fijo", null, 20,
					200, 125,
					cCommon.getLanguageString("Importe fijo"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("IMPUESTO_LINEAL"),
					"DM_NUMERIC_4DEC", 0);

			// Ed Fijo por cantidad
			this.EditorAdd("main", EditorKindEnum.Edit, "Ed_FijoCantidad",
					null, 20, 200, 125,
					cCommon.getLanguageString("Importe x cantidad"), this
							.GetDataSourceFindById("main")
							.FieldCollectionFindByName("IMPUESTO_LINEAL"),
					"DM_NUMERIC_4DEC", 0);

			// Ed impuesto grupo 1
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_1", null, 20, 200, 110,
					cCommon.getLanguageString("Tipo 1"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_1"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 2
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_2", null, 140, 200, 110,
					cCommon.getLanguageString("Tipo 2"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_2"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 3
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_3", null, 260, 200, 110,
					cCommon.getLanguageString("Tipo 3"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_3"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 4
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_4", null, 380, 200, 110,
					cCommon.getLanguageString("Tipo 4"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_4"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 5
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_5", null, 20, 260, 110,
					cCommon.getLanguageString("Tipo 5"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_5"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 6
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_6", null, 140, 260, 110,
					cCommon.getLanguageString("Tipo 6"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_6"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 7
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_7", null, 260, 260, 110,
					cCommon.getLanguageString("Tipo 7"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_7"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 8
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_8", null, 380, 260, 110,
					cCommon.getLanguageString("Tipo 8"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_8"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 9
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_9", null, 20, 320, 110,
					cCommon.getLanguageString("Tipo 9"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_9"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed impuesto grupo 10
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_ImpuestoGrupo_10", null, 140, 320, 110,
					cCommon.getLanguageString("Tipo 10"), this.GetDataSourceFindById(
							"main").FieldCollectionFindByName("ImpuestoGrupo_10"),
					"DM_IMPUESTOS_FINALES", 0);

			// Ed cálculo impuesto
			this.EditorAdd("main", EditorKindEnum.ComboBox,
					"Ed_IVA_CALCULO", null, 380, 320, 130,
					cCommon.getLanguageString("Cálculo"), this
							.GetDataSourceFindById("main").FieldCollectionFindByName(
									"CALCULO_IMPUESTO"), "DM_TIPO_IMPUESTO_CALCULO", 0);

		}

		/**
		 * The card adds no actions and no toolbar entries of its own.
		 */
		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateFilterBar() {
			// no hay barra de filtro
		}

		/**
		 * The card opens no connection of its own. It depends on setDataSources being called
		 * before CreateLayout.
		 */
		@Override
		public void CreateDataConnection() {
			// no origen de datos propio
		}

		@Override
		public void CreateFooterBar() {
			// no utilizamos la barra inferior, por lo tanto no necesitamos
			// codigo
		}

		/**
		 * ASOCIADOR DEL ONCURRENTESTCHANGED
		 */
		gsEditor.OnCurrentValueChangedListener OCVC = new OnCurrentValueChangedListener() {
			// Re-runs AdjustView on each type change. AdjustView reads Ed_Tipo itself, so sender
			// and value are not needed.
			@Override
			public void OnCurrentValueChanged(Object sender, Object value) {
				AdjustView();
			}
		};

		gsGenericDataSource.OnBeforePost OBP = new OnBeforePost() {
			
			// Runs before the card's record is posted. For an update (oldvalues present), it
			// reloads the stored row with the same Codigo and rejects the post if the type has
			// changed. It then clears the fields that do not belong to the posted type. For
			// example, posting code X as "F" when X is stored as "N" shows an alert and returns
			// false.
			@Override
			public Boolean onBeforePost(pCursor sender, ContentValues values, ContentValues oldvalues) {
				String CODIGO = values.getAsString("Codigo");
				String TIPO = values.getAsString("TIPO_IMPUESTO");
				
				if (oldvalues != null){
					gsGenericDataSource Source = new gsGenericDataSource(null);
					Source.setConnectionId("main");
					// Single quotes in the code are doubled to keep the SQL literal intact.
					// String.valueOf turns a null code into the text "null", which is what is then
					// looked up.
					Source.setQuery("SELECT * from tm_Impuestos where Codigo = '" + String.valueOf(CODIGO).replace("'", "''") + "'");
					Source.ActivateDataConnection();
					// If no stored row has this code, the type check is skipped and the clearing
					// below still runs.
					if (Source.GetCursor().getCount()>0){
						Source.GetCursor().moveToFirst();  
						
						String NUEVOTIPO = Source.GetCursor().getString("TIPO_IMPUESTO");  
						if (pBasics.isEquals(TIPO,NUEVOTIPO)==false){
							//No se puede cambiar el tipo de un impuesto que ya esta guardado en la base de datos
							Source.CloseDataConnection();
							Source.Destroy();
							
							gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
							TheMensaje.setKind(MensajeKind.Alert);
							TheMensaje.setMessage(cCommon.getLanguageString("No se permite cambiar el tipo de un impuesto."));
							TheMensaje.setExtendedInfo("");
							TheMensaje.Run();
							
							return false;
						}
					}
					// The connection is released on the normal path as well.
					Source.CloseDataConnection();
					Source.Destroy();
				}
				
				// Type "N" keeps the percentages, blanks the ten groups and sets the fixed amount
				// to 0.
				if(pBasics.isEquals(TIPO,"N")==true){
					values.put("ImpuestoGrupo_1","");
					values.put("ImpuestoGrupo_2","");
					values.put("ImpuestoGrupo_3","");
					values.put("ImpuestoGrupo_4","");
					values.put("ImpuestoGrupo_5","");
					values.put("ImpuestoGrupo_6","");
					values.put("ImpuestoGrupo_7","");
					values.put("ImpuestoGrupo_8","");
					values.put("ImpuestoGrupo_9","");
					values.put("ImpuestoGrupo_10","");
					values.put("IMPUESTO_LINEAL",0f);
				}
				
				// Type "F" keeps IMPUESTO_LINEAL, blanks the groups and zeroes the three
				// percentages.
				if(pBasics.isEquals(TIPO,"F")==true){
					values.put("ImpuestoGrupo_1","");
					values.put("ImpuestoGrupo_2","");
					values.put("ImpuestoGrupo_3","");
					values.put("ImpuestoGrupo_4","");
					values.put("ImpuestoGrupo_5","");
					values.put("ImpuestoGrupo_6","");
					values.put("ImpuestoGrupo_7","");
					values.put("ImpuestoGrupo_8","");
					values.put("ImpuestoGrupo_9","");
					values.put("ImpuestoGrupo_10","");
					values.put("PorImpuesto",0f);
					values.put("PorRecargo",0f);
					values.put("PorFicheRepas",0f);
				}
				
				// Type "I" is cleared the same way as "F", since it also uses only
				// IMPUESTO_LINEAL.
				if(pBasics.isEquals(TIPO,"I")==true){
					values.put("ImpuestoGrupo_1","");
					values.put("ImpuestoGrupo_2","");
					values.put("ImpuestoGrupo_3","");
					values.put("ImpuestoGrupo_4","");
					values.put("ImpuestoGrupo_5","");
					values.put("ImpuestoGrupo_6","");
					values.put("ImpuestoGrupo_7","");
					values.put("ImpuestoGrupo_8","");
					values.put("ImpuestoGrupo_9","");
					values.put("ImpuestoGrupo_10","");
					values.put("PorImpuesto",0f);
					values.put("PorRecargo",0f);
					values.put("PorFicheRepas",0f);
				}
				
				// Type "G" keeps the group codes and zeroes the fixed amount and all three
				// percentages. Any other type is posted unchanged.
				if(pBasics.isEquals(TIPO,"G")==true){
					values.put("IMPUESTO_LINEAL",0f);
					values.put("PorImpuesto",0f);
					values.put("PorRecargo",0f);
					values.put("PorFicheRepas",0f);
				}
				
				return true;
			}
		};

		/**
		 * Registers the post hook after the base has created the components, so it applies to the
		 * shared "main" source while the card exists.
		 */
		@Override
		protected void ManuallyCreateComponents() {
			super.ManuallyCreateComponents();
			this.GetDataSourceFindById("main").addOnBeforePost(OBP);
		}

		/**
		 * Removes the hook once the card is destroyed, since the source belongs to the page and
		 * would otherwise keep running this card's check.
		 */
		@Override
		protected void ManuallyDestroyComponents() {
			super.ManuallyDestroyComponents();
			this.GetDataSourceFindById("main").removeOnBeforePost(OBP);
		}

	}

	/**
	 * Unbound card with an explanatory label and two combos drawn from the DM_IMPUESTOS domain,
	 * used to move every reference from one tax code to another.
	 */
	public class aImpuestos_CardCambiar extends gsGenericData {

		/**
		 * It uses the same table and key as the edit card but is taller, at 780.
		 */
		public aImpuestos_CardCambiar(Object theParent, Context theContext) {
			super(null);

			// constructores de nombre de tablas explícitos
			this.DataTable = "tm_Impuestos";

			// CLAVE de esta tabla
			this.Claves.add("Codigo");
			this.context = theContext;
			this.setWindowParent(theParent);

			// Activar modo Rejilla
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			this.setHelpCaption("");
			this.setHelpMessage("");

			this.setCardHeight(780);
			this.setCardWidth(620);
		}

		/**
		 * The combos are created with no bound field, so the chosen codes exist only in the
		 * editors until OK reads them.
		 */
		@Override
		public void CreateFields() {

			// Etiqueta informativa
			this.EditorAdd("main", EditorKindEnum.Label, "Ed_Label", null, 20,
					80, 540, 65, cCommon
							.getLanguageString(R.string.INFOCAMBIARIMPUESTOS),
					null, "DM_TARIFAS", 0);

			// Ed origen
			this.EditorAdd("main", EditorKindEnum.ComboBox, "Ed_Desde", null,
					20, 160, 160, 65,
					cCommon.getLanguageString(R.string.Del_impuesto), null,
					"DM_IMPUESTOS", 0);

			// Ed destino
			this.EditorAdd("main", EditorKindEnum.ComboBox, "Ed_Hasta", null,
					340, 160, 160, 65,
					cCommon.getLanguageString(R.string.Al_impuesto), null,
					"DM_IMPUESTOS", 0);

		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateFilterBar() {
			// no hay barra de filtro
		}

		/**
		 * The card has no data source; all writing happens in ProcesaCambio.
		 */
		@Override
		public void CreateDataConnection() {
			// no tiene origen de datos
		}

		@Override
		public void CreateFooterBar() {
			// no utilizamos la barra inferior, por lo tanto no necesitamos
			// codigo
		}

		/**
		 * OK handler. It does nothing while either combo is null or empty, which keeps the card
		 * open with no message. Equal codes get an alert and the card stays open. Different codes
		 * run ProcesaCambio, and the base OK handling follows after either a success or a failure
		 * message. For example, A to A gives only the alert, and A to B rewrites the references.
		 */
		@Override
		protected void Method_Unbound_Ok(Object sender, final gsEditor display) {

			Boolean Correcto = false;
			gsEditor JAD1 = this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_Desde");
			gsEditor JAD2 = this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_Hasta");
			String ImpuestoOrigen = (String) JAD1.GetCurrentValue();
			String ImpuestoDestino = (String) JAD2.GetCurrentValue();

			if (pBasics.isNotNullAndEmpty(ImpuestoOrigen) && pBasics.isNotNullAndEmpty(ImpuestoDestino)) {
				if (pBasics.isEquals(ImpuestoOrigen,ImpuestoDestino)) {
					gsGenericCommon
							.ShowMessage(
									MensajeKind.Alert,
									cCommon.getLanguageString(R.string.Los_impuestos_tienen_que_ser_diferentes_),
									"", context);
				} else {
					Correcto = ProcesaCambio(ImpuestoOrigen, ImpuestoDestino);
					if (Correcto == false) {
						gsGenericCommon
								.ShowMessage(
										MensajeKind.Alert,
										cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_cambiar_los_impuestos_),
										"", context);
						super.Method_Unbound_Ok(sender, display);
					} else {
						gsGenericCommon
								.ShowMessage(
										MensajeKind.Information,
										cCommon.getLanguageString(R.string.El_impuesto_se_ha_cambiado_correctamente_),
										"", context);
						super.Method_Unbound_Ok(sender, display);
					}
				}
			}
		}

		/**
		 * Rewrites references to ImpuestoOrigen as ImpuestoDestino, one table column at a time,
		 * each with its own short-lived data source. The order is: tm_Articulos.IVA,
		 * tm_Articulos.IVA2, tm_Tarifas.ImpuestoTarifa, then tm_TarifasArticulos.Impuesto.
		 * tm_Impuestos itself is not modified, so both tax rows remain.
		 */
		protected Boolean ProcesaCambio(String ImpuestoOrigen,
				String ImpuestoDestino) {
			try {
				// actualizamos articulos en IVA principal
				gsGenericDataSource ARTICULOS = new gsGenericDataSource(null);
				ARTICULOS.setConnectionId("main");
				ARTICULOS
						.setQuery("SELECT * FROM tm_Articulos where IVA = '"
								+ pBasics.Normalize(ImpuestoOrigen) + "'");
				ARTICULOS.ActivateDataConnection(false);

				ContentValues CV = new ContentValues();
				CV.put("IVA", ImpuestoDestino);

				// Only rows whose IVA equals the old code exactly are changed. For example, origin
				// A and destination B set every article with IVA = A to B.
				ARTICULOS.Modify("tm_Articulos", CV, "IVA=?",
						new String[] { ImpuestoOrigen });

				ARTICULOS.CloseDataConnection();
				ARTICULOS.Destroy();

				// actualizamos articulos en IVA secundario
				gsGenericDataSource ARTICULOS1 = new gsGenericDataSource(null);
				ARTICULOS1.setConnectionId("main");
				ARTICULOS1
						.setQuery("SELECT * FROM tm_Articulos where IVA2 = '"
								+ pBasics.Normalize(ImpuestoOrigen) + "'");
				ARTICULOS1.ActivateDataConnection(false);

				ContentValues CV1 = new ContentValues();
				CV1.put("IVA2", ImpuestoDestino);
				ARTICULOS1.Modify("tm_Articulos", CV1, "IVA2=?",
						new String[] { ImpuestoOrigen });

				ARTICULOS1.CloseDataConnection();
				ARTICULOS1.Destroy();

				// actualizamos tarifas
				gsGenericDataSource ARTICULOS2 = new gsGenericDataSource(null);
				ARTICULOS2.setConnectionId("main");
				ARTICULOS2
						.setQuery("SELECT * FROM tm_Tarifas where ImpuestoTarifa = '"
								+ pBasics.Normalize(ImpuestoOrigen) + "'");
				ARTICULOS2.ActivateDataConnection(false);

				ContentValues CV2 = new ContentValues();
				CV2.put("ImpuestoTarifa", ImpuestoDestino);
				ARTICULOS2.Modify("tm_Tarifas", CV2, "ImpuestoTarifa=?",
						new String[] { ImpuestoOrigen });

				ARTICULOS2.CloseDataConnection();
				ARTICULOS2.Destroy();

				// actualizamos tabla de tarifas artículos
				gsGenericDataSource ARTICULOS3 = new gsGenericDataSource(null);
				ARTICULOS3.setConnectionId("main");
				ARTICULOS3
						.setQuery("SELECT * FROM tm_TarifasArticulos where Impuesto = '"
								+ pBasics.Normalize(ImpuestoOrigen) + "'");
				ARTICULOS3.ActivateDataConnection(false);

				ContentValues CV3 = new ContentValues();
				CV3.put("Impuesto", ImpuestoDestino);
				ARTICULOS3.Modify("tm_TarifasArticulos", CV3, "Impuesto=?",
						new String[] { ImpuestoOrigen });

				ARTICULOS3.CloseDataConnection();
				ARTICULOS3.Destroy();

				return true;
			} catch (Exception e) {
				return false;
			}

		}

	}

}
