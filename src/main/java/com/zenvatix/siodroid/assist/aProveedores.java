/*
 * Builds the supplier maintenance page over the tm_Proveedores table: a grid with a text filter,
 * plus a card for editing or inserting one supplier. The constructor inflates the page, sets the
 * help texts and picks the tax-type domain from the RECARGO_EQUIVALENCIA setting. The Create*
 * overrides then register the fields, the grid editors, the main query, the default actions and
 * the filter action. ODAEL_MODULE handles actions: Edit and Insert open an aProveedores_Card that
 * shares this page's data sources, and the filter button rewrites the main query. Deletes first
 * pass through cProveedores_OnBeforeDelete.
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
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

public class aProveedores extends gsGenericData {

	/**
	 * Domain name for the TipoImpuesto field, set in the constructor to the with-surcharge or
	 * without-surcharge variant; CreateFields reads it when it registers that field.
	 */
	String DOMINIO_TIPO_IMPUESTO;
	/**
	 * Holds what inflate returns; because a root is passed to inflate, this is the caller's root
	 * layout itself, so Close empties that root.
	 */
	private LinearLayout TMP;

	/**
	 * Delete hook registered on the main data source in CreateDataConnection; it receives the
	 * row's values and returns whether the delete check passed.
	 */
	gsGenericDataSource.OnBeforeDelete cProveedores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues CV) {
			// The holder starts as null and is filled by CanDeleteProveedor with the reason text
			// that the alert below shows.
			cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
			Boolean puedo = cQuestions.CanDeleteProveedor(CV
					.getAsString("Codigo"), null, mensaje);
			// Only a refused check shows an alert; an allowed delete goes through silently with
			// true returned.
			if (!puedo) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
			}
			return puedo;
		}

	};

	/**
	 * Inflates the shared assistpage layout into root, then looks up the body and the caption
	 * inside it; idcaption is one string resource used for both the on-page caption and the card
	 * caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, LayoutInflater attaches the layout to root and returns root, so
		// TMP and root are the same view.
		TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);
		// viewRoot is the area the framework fills with editors, so it must be set before the
		// Create* methods build the page.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon
				.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	@Override
	public void Close() {
		super.Close();
		// The null check and the reset to null make a second Close call do nothing.
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	public aProveedores(Object theParent,
			 Context theContext, cSiodroidActivity form) {
		super(null);
		// context must be set before InstantiatePage, which uses it to get the LayoutInflater.
		context = theContext;
		// Codigo is the key column; the card below registers the same key.
		Claves.add("Codigo");
		InstantiatePage((LinearLayout) theParent, R.string.Proveedores);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Proveedores);
		form.setHelpMessage(R.string.HELPPROVEEDORES);
		form.setSHelpCaption("Ayuda___Mantenimiento_de_Proveedores");
		form.setSHelpMessage(cHelpWrapper
				.getHelpSection(cHelpWrapper.HelpIndex.Suppliers));
		pEnum.pageLayout layout = this.PageLayout;
		PageLayout = pEnum.pageLayout.Single_Actions;
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		// Routes the page's actions to ODAEL_MODULE, which opens cards and runs the filter.
		this.setOnDataActionAlternative(ODAEL_MODULE);
		// The same choice is repeated in aProveedores_Card, which keeps its own copy of the domain
		// name.
		if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA")) {
			DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
		} else {
			DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";
		}

	}

	@Override
	public void CreateFields() {
		// Codigo uses the NEXT_PROVEEDOR domain to supply the next value for a new supplier.
		this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true)
				.setFieldDomainNext("NEXT_PROVEEDOR");
		this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main", "Direccion", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "Poblacion", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "CPostal", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "Provincia", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "Telefono", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "NIF", "DM_NOMBRE_60", false, false," ");
		this.FieldAdd("main", "Email", "DM_NOMBRE_60", false, false);

		this.FieldAdd("main", "Descuento", "DM_DESCUENTOS", false, false);
		this.FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
		this.FieldAdd("main", "Tarifa", "DM_TARIFAS_COMPRA", true, false);
		this.FieldAdd("main", "TipoImpuesto", DOMINIO_TIPO_IMPUESTO, true,
				false, "1");

		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Filtro", null,
				20, 100, 200, cCommon.getLanguageString("Filtro"), null,
				"DM_NOMBRE_20", 0);
		// The button is bound to the main data source and, just below, its click is tied to the
		// Bt_ButtonFiltro action, which must already exist in the main data action as registered
		// by CreateActions.
		this.EditorAdd("main", pEnum.EditorKindEnum.Button,
				"Bt_ButtonFiltro", null, 230, 100, 70,
				65, cCommon.getLanguageString("Filtrar"), this
				.GetDataSourceFindById("main"), false, "", 0);
		this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Bt_ButtonFiltro")
				.setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));
		// The grid lists the main data source; the editors below pass it as their parent, so they
		// act as its columns, each bound to one field.
		this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Proveedores",
				null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Proveedores),
				this.GetDataSourceFindById("main"), true, "", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",
				this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Gr_Proveedores"), 50, 170,
				70, cCommon.getLanguageString(R.string.Codigo), this
						.GetDataSourceFindById("main")
						.FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",
				this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Gr_Proveedores"), 50, 210,
				325, cCommon.getLanguageString(R.string.Nombre), this
						.GetDataSourceFindById("main")
						.FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF",
				this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Gr_Proveedores"), 50, 210,
				120, cCommon.getLanguageString(R.string.NIF), this
						.GetDataSourceFindById("main")
						.FieldCollectionFindByName("NIF"), "DM_NOMBRE_60", 0);

		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado",
				this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Gr_Proveedores"), 50, 210,
				100, cCommon.getLanguageString(R.string.ESTADO), this
						.GetDataSourceFindById("main")
						.FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
	}

	@Override
	public void CreateDataConnection() {
		// Default list: every supplier ordered by name. The filter action restores this same query
		// when the filter box is empty.
		this.QueryAdd("main", "SELECT * FROM tm_Proveedores order by Nombre",
				"main");
		this.GetDataSourceFindById("main").setTableName("tm_Proveedores");
		// Attaches the delete check so every delete on this data source first asks cQuestions.
		this.GetDataSourceFindById("main").addOnBeforeDelete(
				cProveedores_OnBeforeDelete);
	}

	@Override
	public void CreateActions() {
		CreateDefaultActions("main", "main");
		// Adds a Custom action coded Bt_ButtonFiltro on top of the defaults; ODAEL_MODULE
		// recognises it by that code.
		this.ActionAdd("main", 0, "Bt_ButtonFiltro", "Bt_ButtonFiltro",
				pEnum.ToolBarAction.Custom, "main");
	}

	@Override
	public void CreateToolBar() {
		CreateDefaultToolBar("main", "main", "main", 0);
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {
	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// A null value stays null, so the caller gets no text to place in the query.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Action handler for the page: returns true for Edit, Insert and Custom, and false for every
	 * other action, which are left to the framework.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean TheResult = false;
			gsGenericDataSource tmp;
			String valor;
			aProveedores_Card cI_I;
			aProveedores_Card cI_E;

			switch (action.getAction()) {
			// Edit and Insert build the same card and differ only in caption and CardKind;
			// setDataSources runs before CreateLayout so the card's editors bind to this page's
			// main data source, which has the current row.
			case Edit:
				cI_E = new aProveedores_Card(getWindowParent(),
						context);
				cI_E.setCardCaption(cCommon
						.getLanguageString(R.string.Modificar_Proveedor));
				cI_E.setCardKind(pEnum.CardKind.Edit);
				cI_E.setCardParent(getWindowParent());
				cI_E.setDataSources(getDataSources());
				cI_E.CreateLayout("main");
				TheResult = true;
				break;
			case Insert:
				cI_I = new aProveedores_Card(getWindowParent(),
						context);
				cI_I.setCardCaption(cCommon
						.getLanguageString(R.string.Insertar_Proveedor));
				cI_I.setCardKind(pEnum.CardKind.Insert);
				cI_I.setCardParent(getWindowParent());
				cI_I.setDataSources(getDataSources());
				cI_I.CreateLayout("main");
				TheResult = true;
				break;
			case Custom:
				// Custom action by control Code
				if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonFiltro")) {
					valor = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro")
							.GetCurrentValue();
					// Example: typing ana gives %ana%, which is normalised, has its quotes doubled
					// by escapeSql, and is matched with LIKE against both Codigo and Nombre, so
					// codes or names containing ana are listed by name ascending.
					if (pBasics.isNotNullAndEmpty(valor)) {
						valor = "%" + valor + "%";
						tmp = GetDataSourceFindById("main");
						tmp.setQuery("SELECT * FROM tm_Proveedores where (Codigo like '"
								+ escapeSql(pBasics.Normalize(valor))
								+ "' or Nombre like '" + escapeSql(pBasics.Normalize(valor))
								+ "') order by Nombre asc");
						// The new query only takes effect on the grid after the cursor is
						// refreshed.
						tmp.RefreshCursor();
					} else {
						// An empty or null filter brings back the full list with the default
						// query.
						tmp = GetDataSourceFindById("main");
						tmp.setQuery("SELECT * FROM tm_Proveedores order by Nombre");
						tmp.RefreshCursor();
					}
				}

				TheResult = true;
				break;

			}

			return TheResult;
		}
	};

	/**
	 * Edit and insert card for one supplier; it opens no query of its own, since
	 * CreateDataConnection is empty, and works on the data sources handed over by ODAEL_MODULE.
	 */
	class aProveedores_Card extends gsGenericData {
		protected String DOMINIO_TIPO_IMPUESTO;
		public String WhereCondition;

		public aProveedores_Card(Object theParent,
				 Context theContext) {
			super(null);

			// Elementos necesarios para el funcionamiento
			DataTable = "tm_Proveedores";
			Claves.add("Codigo");
			context = theContext;
			setWindowParent(theParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			// Fixed card size: 580 high and 620 wide.
			setCardHeight(580);
			setCardWidth(620);
			if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA")) {
				DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
			} else {
				DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";
			}

		}

		@Override
		protected void ViewInitialized() {
		}

		@Override
		public void CreateFields() {
			// Editors are laid out at absolute positions in rows of about 60 units, from y 80 to y
			// 380, each bound to a field of the shared main data source.
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null,
					20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado",
					null, 160, 88, 130, 65, cCommon.getLanguageString(R.string.Estado), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
			// The tax-type combo uses the domain chosen in this card's constructor from
			// RECARGO_EQUIVALENCIA.
			this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox,
					"Ed_Impuestos", null, 330, 80, 200, 65, cCommon
					.getLanguageString("Impuestos"), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("TipoImpuesto"),
					DOMINIO_TIPO_IMPUESTO, 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",
					null, 20, 140, 500, 65, cCommon.getLanguageString(R.string.Nombre), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit,
					"Ed_Direccion", null, 20, 200, 300, 65, cCommon
					.getLanguageString(R.string.Direccion), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Direccion"),
					"DM_NOMBRE_60", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal",
					null, 340, 200, 180, 65, cCommon.getLanguageString(R.string.CPostal), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("CPostal"), "DM_POSTAL", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion",
					null, 20, 260, 300, 65, cCommon.getLanguageString(R.string.Poblacion), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Poblacion"),
					"DM_NOMBRE_40", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit,
					"Ed_Provincia", null, 340, 260, 180, 65, cCommon
					.getLanguageString(R.string.Provincia), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Provincia"),
					"DM_NOMBRE_30", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF",
					null, 20, 320, 150, 65, cCommon.getLanguageString(R.string.NIF), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("NIF"), "DM_NOMBRE_20", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono",
					null, 190, 320, 150, 65, cCommon.getLanguageString(R.string.Telefono), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Telefono"),
					"DM_NOMBRE_20", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox,
					"Ed_Descuento", null, 360, 320, 200, 65, cCommon
					.getLanguageString(R.string.Descuento), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Descuento"),
					"DM_DESCUENTOS", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_EMAIL",
					null, 20, 380, 300, 65, cCommon.getLanguageString(R.string.e_mail), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Email"), "DM_NOMBRE_60", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox,
					"Ed_Tarifa", null, 340, 380, 200, 65, cCommon
					.getLanguageString(R.string.Tarifa_Especial), this
					.GetDataSourceFindById("main")
					.FieldCollectionFindByName("Tarifa"),
					"DM_TARIFAS_COMPRA", 0);
		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateDataConnection() {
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

}
