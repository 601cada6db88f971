/*
 * Lets the user maintain discount records in the tm_Descuentos table. A grid page lists the rows
 * ordered by Nombre, and its Insert and Edit actions open an aDescuentos_Card form that shares the
 * grid's data sources. A delete is refused when cQuestions.CanDeleteDescuento says the code is
 * still in use. On the card, the Tipo combo decides which of Porcentaje or Importe can be edited,
 * and the other is forced to zero. A post with Tipo "1" is refused unless Porcentaje parses to a
 * number from 0 to 100.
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
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

public class aDescuentos extends gsGenericData {

	/**
	 * Holds what inflate returned so Close can empty it. It is set to null once cleared.
	 */
	private LinearLayout TMP;

	public aDescuentos(Object theParent, Context theContext,
			cSiodroidActivity form) {
		super(null);

		// Must be assigned before InstantiatePage, which calls getSystemService on context.
		context = theContext;

		// Codigo is the key column. The card declares the same key so both address rows the same
		// way.
		Claves.add("Codigo");

		InstantiatePage((LinearLayout) theParent, R.string.Descuentos);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// Help is set both from resource ids and from plain strings, the second drawn from the
		// Discounts help section.
		form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Descuentos);
		form.setHelpMessage(R.string.HELPDESCUENTOS);

		form.setSHelpCaption("Ayuda___Mantenimiento_de_Descuentos");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Discounts));

		PageLayout = pEnum.pageLayout.Single_Actions;

		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;

		// ODAEL_MODULE is a field initializer, and those run right after super(null). It is
		// therefore already assigned when it is registered here.
		setOnDataActionAlternative(ODAEL_MODULE);

	}

	/**
	 * Because root is non-null, inflate attaches assistpage to root and returns root itself. TMP
	 * is therefore the parent layout, and the findViewById calls search inside it.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TMP = (LinearLayout) mInflater.inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		// The same localized caption is shown in the header text and kept as the card caption.
		setCardCaption(cCommon.getLanguageString(idcaption));

	}

	@Override
	public void Close() {

		// The base close runs first, then the inflated views are dropped. The null check makes a
		// second Close call do nothing here.
		super.Close();

		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();

			TMP = null;
		}

	}

	/**
	 * Runs before a row of the main source is deleted. CV carries the row, and its Codigo is
	 * passed to cQuestions.CanDeleteDescuento, which fills mensaje with a reason when it refuses.
	 */
	gsGenericDataSource.OnBeforeDelete cDescuentos_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues CV) {

			cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
			Boolean puedo;
			puedo = cQuestions.CanDeleteDescuento(CV.getAsString("Codigo"), null, mensaje);

			
			// On refusal the reason is shown as an alert with no extended info, and false is
			// returned so the delete does not go ahead.
			if (!puedo) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje
						.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();					
				return false;
			}

			return true;
		}
	};

	/**
	 * Declares five fields on the main source. Codigo is required as a key and takes its next
	 * value from NEXT_DESCUENTO, Tipo starts at "1", and Porcentaje and Importe start at 0.
	 */
	@Override
	public void CreateFields() {

		FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true)
				.setFieldDomainNext("NEXT_DESCUENTO");
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("main", "Tipo", "DM_TIPO_DESCUENTO", true, false, "1");
		FieldAdd("main", "Porcentaje", "DM_PERCENT_2DEC", true, false, 0F);
		FieldAdd("main", "Importe", "DM_MONEY", true, false, 0F);

		// The grid must be added first, because each Edit editor below looks up "Gr_Descuentos" by
		// name as its parent.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Descuentos", null, 50,
				90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Descuentos),
				GetDataSourceFindById("main"), true, "", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Descuentos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"Codigo"), "DM_CODIGO_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Descuentos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"Nombre"), "DM_NOMBRE_60", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Descuentos"), 50, 210, 120, cCommon.getLanguageString(R.string.Tipo),
				GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"),
				"DM_TIPO_DESCUENTO", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Descuentos"), 50, 210, 100, cCommon.getLanguageString(R.string.__Dto_),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"Porcentaje"), "DM_PERCENT_2DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Descuentos"), 50, 210, 100, cCommon.getLanguageString(R.string.Imp__Dto_),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"Importe"), "DM_MONEY", 0);

	}

	@Override
	public void CreateDataConnection() {

		// The query only reads. setTableName names the table that writes from this source go to.
		QueryAdd("main", "SELECT * FROM tm_Descuentos order by Nombre", "main");
		GetDataSourceFindById("main").setTableName("tm_Descuentos");
		// Registers the delete check above on the main source.
		GetDataSourceFindById("main").addOnBeforeDelete(
				cDescuentos_OnBeforeDelete);

	}

	@Override
	public void CreateActions() {

		CreateDefaultActions("main", "main");

	};

	@Override
	public void CreateToolBar() {

		// The default toolbar is only built for a local connection. On any other connection kind
		// the page has no toolbar.
		if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {

			CreateDefaultToolBar("main", "main", "main", 0);

		}

	};

	@Override
	public void CreateFilterBar() {
	};

	@Override
	public void CreateFooterBar() {
	}

	/**
	 * Insert and Edit build the same card and differ only in caption and CardKind. Both hand over
	 * getDataSources(), so the card works on the grid's own main source and its current row.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
			case Insert: {
				aDescuentos_Card cI_I = new aDescuentos_Card(
						getWindowParent(), context);
				cI_I.setCardCaption(cCommon
						.getLanguageString(R.string.Insertar_Descuento));
				cI_I.setCardKind(pEnum.CardKind.Insert);
				cI_I.setCardParent(getWindowParent());
				cI_I.setDataSources(getDataSources());
				cI_I.CreateLayout("main");

				return true;
			}
			case Edit: {
				aDescuentos_Card cI_E = new aDescuentos_Card(
						getWindowParent(), context);
				cI_E.setCardCaption(cCommon
						.getLanguageString(R.string.Modificar_Descuento));
				cI_E.setCardKind(pEnum.CardKind.Edit);
				cI_E.setCardParent(getWindowParent());
				cI_E.setDataSources(getDataSources());
				cI_E.CreateLayout("main");

				return true;
			}
			// Any other action kind is not handled here, and false is returned for it.
			default: {

			}
			}
			return false;

		}
	};

	/**
	 * Card form for one discount. It runs no query of its own (CreateDataConnection is empty) and
	 * depends on setDataSources being called before CreateLayout, as ODAEL_MODULE does.
	 */
	class aDescuentos_Card extends gsGenericData {

		public String WhereCondition;

		public aDescuentos_Card(Object theParent, Context theContext) {

			super(null);

			DataTable = "tm_Descuentos";

			Claves.add("Codigo");

			context = theContext;

			setWindowParent(theParent);

			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			setHelpCaption("");
			setHelpMessage("");

			// Fixed card size: 580 high and 620 wide.
			setCardHeight(580); // HEIGHT
			setCardWidth(620); //WIDTH

		}

		/**
		 * Validates a post only when Tipo is "1". For example, "12.5" passes; "150" shows
		 * Descuento_No_Permitido and returns false. A non-numeric or null Porcentaje makes
		 * Double.valueOf throw, which is caught here, so the post shows Descuento_Invalido and
		 * returns false. Other Tipo values always pass.
		 */
		protected gsGenericDataSource.OnBeforePost cDescuentos_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {

			@Override
			public Boolean onBeforePost(pCursor sender, ContentValues newValues,
					ContentValues oldValues) {

				// si tipo = porciento, 0 <= x <= 100
				Boolean ParteValida = true;

				if (pBasics.isEquals("1", (newValues.getAsString("Tipo")))) {
					String V = newValues.getAsString("Porcentaje");

					try {
						double D = Double.valueOf(V);
						if (D >= 0 && D <= 100) {
							ParteValida = true;
						} else {
							cCommon.ShowAbstractMessage(context,
									pEnum.MensajeKind.Alert,
									cCommon.getLanguageString(R.string.Descuento_No_Permitido), "");
							ParteValida = false;
						}

					} catch (Exception E) {
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,
								cCommon.getLanguageString(R.string.Descuento_Invalido), "");
						ParteValida = false;
					}

				}

				return ParteValida;

			}
		};

		@Override
		public void CreateFields() {

			// Positions are card coordinates. The row at y 260 puts Ed_Descuento at x 20 and
			// Ed_Importe at x 220, side by side.
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20,
					80, 100, 65, cCommon.getLanguageString(R.string.Codigo),
					GetDataSourceFindById("main").FieldCollectionFindByName(
							"Codigo"), "DM_CODIGO_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20,
					140, 500, 65, cCommon.getLanguageString(R.string.Nombre),
					GetDataSourceFindById("main").FieldCollectionFindByName(
							"Nombre"), "DM_NOMBRE_60", 0);
			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null,
					20, 200, 160, 65, cCommon.getLanguageString(R.string.Tipo_Descuento), GetDataSourceFindById(
							"main").FieldCollectionFindByName("Tipo"),
					"DM_TIPO_DESCUENTO", 0);

			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Descuento", null,
					20, 260, 125, 65, cCommon.getLanguageString(R.string.__Dto_),
					GetDataSourceFindById("main").FieldCollectionFindByName(
							"Porcentaje"), "DM_PERCENT_2DEC", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", null,
					220, 260, 125, 65, cCommon.getLanguageString(R.string.Imp__Dto_), GetDataSourceFindById(
							"main").FieldCollectionFindByName("Importe"),
					"DM_MONEY", 0);

			// The listener is attached after all editors exist, because it looks up Ed_Importe and
			// Ed_Descuento by name.
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo")
					.addOnCurrentValueChangedListener(
							cPopup_Descuentos_Card_OnCurrentValueChanged);

		}

		// La siguiente callback se dispara cuando la CurrentValue del
		// "ComboBox" de tipo ha cambiado
		gsEditor.OnCurrentValueChangedListener cPopup_Descuentos_Card_OnCurrentValueChanged = new gsEditor.OnCurrentValueChangedListener() {
			@Override
			public void OnCurrentValueChanged(Object sender, Object value) {
				// The combo value is cast to String. "1" enables Ed_Descuento and zeroes and
				// disables Ed_Importe. "2" and "3" do the reverse. Any other value, null included,
				// leaves both editors unchanged.
				String TIPO = (String) value;

				if (pBasics.isEquals("1", TIPO)) {
					((gsAbstractEditText) GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Importe")
							.getComponentReference()).setEnabled(false); // disable
					GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Importe")
							.SetCurrentValue("0");
					((gsAbstractEditText) GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Descuento")
							.getComponentReference()).setEnabled(true); // enable
				}
				if (pBasics.isEquals("2", TIPO)) {
					((gsAbstractEditText) GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Descuento")
							.getComponentReference()).setEnabled(false); // disable
					GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Descuento")
							.SetCurrentValue("0");
					((gsAbstractEditText) GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Importe")
							.getComponentReference()).setEnabled(true); // enable
				}
				if (pBasics.isEquals("3", TIPO)) {
					((gsAbstractEditText) GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Descuento")
							.getComponentReference()).setEnabled(false); // disable
					GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Descuento")
							.SetCurrentValue("0");
					((gsAbstractEditText) GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Importe")
							.getComponentReference()).setEnabled(true); // enable
				}
			}
		};

		@Override
		protected void ViewInitialized() {
			// Applies the same three Tipo cases when the view first appears, so an edited row
			// opens in the right state. Tipo is read from the values snapshot under the editor
			// name "Ed_Tipo".
			String TIPO = GetValuesSnapshot("main").getAsString("Ed_Tipo");
			if (pBasics.isEquals("1", TIPO)) {
				((gsAbstractEditText) GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Importe")
						.getComponentReference()).setEnabled(false); // disable
				GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Importe")
						.SetCurrentValue("0");
				((gsAbstractEditText) GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Descuento")
						.getComponentReference()).setEnabled(true); // enable
			}
			if (pBasics.isEquals("2", TIPO)) {
				((gsAbstractEditText) GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Descuento")
						.getComponentReference()).setEnabled(false); // disable
				GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Descuento")
						.SetCurrentValue("0");
				((gsAbstractEditText) GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Importe")
						.getComponentReference()).setEnabled(true); // enable
			}
			if (pBasics.isEquals("3", TIPO)) {
				((gsAbstractEditText) GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Descuento")
						.getComponentReference()).setEnabled(false); // disable
				GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Descuento")
						.SetCurrentValue("0");
				((gsAbstractEditText) GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_Importe")
						.getComponentReference()).setEnabled(true); // enable
			}
		}

		@Override
		public void ManuallyCreateComponents() {
			// The post check is added to the shared main source here and removed in
			// ManuallyDestroyComponents.
			GetDataSourceFindById("main").addOnBeforePost(
					cDescuentos_Card_OnBeforePost);

		}

		@Override
		public void ManuallyDestroyComponents() {
			// Without this removal the check would stay on the grid's source after the card is
			// gone.
			GetDataSourceFindById("main").removeOnBeforePost(
					cDescuentos_Card_OnBeforePost);

		}

		/**
		 * The card builds no actions, query, filter bar, toolbar or footer of its own.
		 */
		@Override
		public void CreateActions() {

		}

		@Override
		public void CreateDataConnection() {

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
	}

}
