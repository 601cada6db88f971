/*
 * Lets the user switch supplements on and off for one ticket line and writes the choice back to
 * that line. CreateFields first copies the line's current supplement codes into Suplementos. It
 * then recreates the TMP_SUPLEMENTOS_VENTA table and fills it with every supplement linked to the
 * line's article, marking each row Estado "A" if already on the line and "I" otherwise. The button
 * grid edits Estado through its selected field. On OK, SuplementosToLineaTicket replaces the
 * line's supplements with one new line per "A" row, then notifies the handler with id 0. The
 * caller must set TicketActual, LineaActual and TarifaActual before the fields are created.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class cVentaSuplementos extends gsGenericData {

	// #region Declarations
	gsEditor jADFamilias;

	/**
	 * Codes of the supplements already on LineaActual, used only as a membership test when the
	 * temporary table is filled.
	 */
	public ArrayList<String> Suplementos;
	/**
	 * Data source over TMP_SUPLEMENTOS_VENTA, assigned in CreateCustomTableSuplementos and read
	 * again on OK to rebuild the line's supplements.
	 */
	gsGenericDataSource TTable;
	public String ValorInicial;
	public sdTicket TicketActual;
	public sdTicketLinea LineaActual;
	public String Propiedad;
	/**
	 * Tariff passed to the price lookup and to cDBTicket.FillLinea for each new supplement line.
	 */
	public String TarifaActual;

	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	public String WhereCondition;

	// #endregion

	// #region Constructor
	public cVentaSuplementos(Object theParent, Context TheContext) {
		super(null);

		this.DataTable = "tm_Familias";
		this.Claves.add("Codigo");

		this.context = TheContext;
		this.setWindowParent(theParent);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		this.setHelpCaption("");
		this.setHelpMessage("");
		this.setCardHeight(660);

		this.setCardWidth(660);

		this.setOnUnboundExitListener(TheCard_OnButtonClick);

		PageLayout = pEnum.pageLayout.Simple;

		Suplementos = new ArrayList<String>();

	}

	// #endregion

	// #region Events
	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
		public Boolean Listener(gsEditor SourceEditor) {

			final gsEditor TheParent = SourceEditor;

			Boolean result = false;

			if (pBasics.isEquals(TheParent.getEditorName(), "BTOK")) {
				SuplementosToLineaTicket();
				// The line is rewritten before the handler is notified, so the handler sees the
				// updated supplements; the value passed is null.
				OnSetValueButtonClick(0, null);
				result = true;
			} else if (pBasics.isEquals(TheParent.getEditorName(), "BTCANCEL")) {
				// Cancel leaves LineaActual untouched.
				OnSetValueButtonClick(1, null);
				result = true;
			}


			return result;
		}
	};

	// #endregion

	// #region Fields

	@Override
	public void CreateFields() {

		// The order matters: the existing codes must be known before the table rows are marked,
		// and the table must exist before rows are inserted.
		this.LineaTicketToSuplementos();

		this.CreateCustomTableSuplementos();

		this.SuplementosToTable();

		// These fields mirror the temporary table's columns so the grid can bind its code, image,
		// selection, text and color to them.
		this.FieldAdd("suplementos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
		this.FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, false);
		this.FieldAdd("suplementos", "Estado", "DM_ESTADO", true, false, "A");
		this.FieldAdd("suplementos", "Imagen", "DM_IMAGEN", false, false, (Object) null);
		this.FieldAdd("suplementos", "Color", "", false, false, (Object) null);

		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Suplementos), GetDataSourceFindById("suplementos"), true, "", 0);

		gsEditor jADArticulos = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
		jADArticulos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jADArticulos.setGridItemsType("Articulo");
		jADArticulos.setGridCellsCanDecreaseSize(true);
		jADArticulos.setGridCellsCanIncreaseSize(true);
		jADArticulos.setGridCols(6);
		jADArticulos.setGridColsLow(2);
		jADArticulos.setGridRows(4);
		jADArticulos.setGridItemsWidth(95);
		jADArticulos.setGridItemsHeight(105);
		// Edit mode, combined with Estado as the selected field, lets taps toggle a row's Estado;
		// that value is what SuplementosToLineaTicket reads on OK.
		jADArticulos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
		jADArticulos.setFieldCodigo(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Codigo"));
		jADArticulos.setFieldImage(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Imagen"));
		jADArticulos.setFieldSelected(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Estado"));
		jADArticulos.setFieldTexto(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Nombre"));
		jADArticulos.setFieldColor(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Color"));
		jADArticulos.setTableName("TMP_SUPLEMENTOS_VENTA");
		jADArticulos.setKeyFields(new String[]{"Codigo"});
		jADArticulos.setGridOrderByCode(false);
		jADArticulos.setGridOrderByCount(false);
		jADArticulos.setGridOrderByOrder(false);
		jADArticulos.setGridOrderByText(true);
		jADArticulos.setGridCanChangeValues(true);

	}

	@Override
	public void CreateDataConnection() {

		// Registers the "suplementos" source that CreateCustomTableSuplementos looks up and
		// repoints at the temporary table.
		QueryAdd("suplementos", "SELECT * FROM TMP_SUPLEMENTOS_VENTA", "internal");

	}

	@Override
	public void ViewInitialized() {
	}

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateActions() {
	}

	@Override
	public void CreateFooterBar() {
	}

	protected void CreateCustomTableSuplementos() {

		// Dropping and recreating the table discards rows left by an earlier use of this card. Any
		// exception shows an error message and skips the remaining statements.
		try {
			TTable = GetDataSourceFindById("suplementos");

			String QUERY = "DROP TABLE [TMP_SUPLEMENTOS_VENTA]";
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();
			QUERY = "CREATE TABLE [TMP_SUPLEMENTOS_VENTA] (\n  [Codigo] nvarchar(20)\n, [Nombre] nvarchar(80)\n, [Estado] nvarchar(1)\n, [Imagen] image\n, [Color] int\n, [UnidadesCodigo] nvarchar(60)\n, [UnidadesValor] numeric(18,4));";
			TTable.setQuery(QUERY);
			TTable.ExecuteSQL();

			TTable.setQuery("SELECT * FROM TMP_SUPLEMENTOS_VENTA");
			TTable.GetCursor();
		} catch (Exception E) {
			cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error,
					E.getMessage(), E.getStackTrace());
		}
	}

	protected void SuplementosToTable() {
		try {
			gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
			gds_Articulos.setConnectionId("main");
			// Joins the supplement links for the line's article with the article table. The
			// columns are aliased with an A prefix so the cursor reads them by those names, and
			// rows are ordered by name.
			gds_Articulos.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.UnidadCodigo \"AUCodigo\", A.UnidadValor \"AUValor\", A.Imagen \"AImagen\", A.Color \"AColor\" from tm_ArticulosSuplementos S , tm_Articulos A where A.Codigo = S.Codigo_Suplemento and S.Codigo_Articulo = '" + pBasics.Normalize(this.LineaActual.getCodigoArticulo()) + "' order by A.Nombre");
			gds_Articulos.ActivateDataConnection(false);

			pCursor CU = gds_Articulos.GetCursor();

			CU.moveToFirst();

			while (!CU.getCursor().isAfterLast()) {

				ContentValues NEWR = new ContentValues();
				NEWR.put("Codigo", CU.getString("ACodigo"));
				NEWR.put("Nombre", CU.getString("ANombre"));
				// For example, if the line already carries supplement S1 and the article offers S1
				// and S2, S1 is inserted as "A" and S2 as "I".
				if (Suplementos.indexOf(CU.getString("ACodigo")) >= 0) {
					NEWR.put("Estado", "A");
				} else {
					NEWR.put("Estado", "I");
				}

				NEWR.put("Imagen", CU.getBlob("AImagen"));
				NEWR.put("Color", CU.getInt("AColor"));
				NEWR.put("UnidadesCodigo", CU.getString("AUCodigo"));
				NEWR.put("UnidadesValor", CU.getString("AUValor"));
				TTable.Insert("TMP_SUPLEMENTOS_VENTA", NEWR);
				CU.moveToNext();
			}

			// Refreshing lets TTable's cursor see the rows that were just inserted.
			TTable.RefreshCursor();

			// The query source is closed and destroyed once its rows are copied, since only the
			// temporary table is used afterwards.
			gds_Articulos.CloseDataConnection();
			gds_Articulos.Destroy();

		} catch (Exception E) {
			cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error,
					E.getMessage(), E.getStackTrace());
		}
	}

	protected void LineaTicketToSuplementos() {
		// Copia los artículos suplementados de la línea en el array de artículos
		// suplementos.
		// Esto se hace para despues poder cruzar el array con la tabla de
		// tm_Articulos

		if (this.TicketActual == null || LineaActual == null)
			return;

		// Clearing first keeps repeated calls from accumulating codes.
		Suplementos.clear();

		for (final sdTicketLinea TL : LineaActual.GetSuplementos()) {
			Suplementos.add(TL.getCodigoArticulo());
		}
	}

	protected void SuplementosToLineaTicket() {
		if (this.TicketActual == null || LineaActual == null)
			return;

		sdTicketLinea TL;

		// All existing supplements are removed and only the rows still marked "A" are recreated,
		// so unticked supplements drop off the line. Freeze and UnFreeze bracket this rebuild.
		LineaActual.Freeze();
		LineaActual.GetSuplementos().clear();

		// Recopila los suplementos y los crea en la línea
		ArrayList<String> S = new ArrayList<String>();

		TTable.GetCursor().moveToFirst();

		while (!TTable.GetCursor().getCursor().isAfterLast()) {

			if (pBasics.isEquals(TTable.GetCursor().getString("Estado"), "A")) {
				TL = LineaActual.AddSuplementoLinea();
				// The creation stamp is local time as fourteen digits: year, month, day, hour,
				// minute and second.
				SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
				TL.setFechaCreacion(postFormater.format(new Date()));
				TL.setCodigoArticulo(TTable.GetCursor().getString("Codigo"));
				TL.setNombreArticulo(TTable.GetCursor().getString("Nombre"));
				TL.setInvitacion(LineaActual.getInvitacion());
				TL.setTipo("4");
				ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
				// The price comes from the current tariff, the supplement code, the ticket
				// header's tax type, the parent line's units, and the article row's PerteneceA and
				// UnidadValor.
				TL.setImporteArticulo(cTicket.GetImporteArticulo(TarifaActual, TTable.GetCursor().getString("Codigo"), TicketActual.GetCabecera().getTipoImpuesto(), LineaActual.getUnidades(), RArt.getAsString("PerteneceA"), RArt.getAsFloat("UnidadValor")));
				// Units, state, tariff, creating user and discount are copied from the parent line
				// so the supplement follows it.
				TL.setUnidades(LineaActual.getUnidades());
				TL.setEstado(LineaActual.getEstado());
				TL.setTarifa(LineaActual.getTarifa());
				TL.setUsuarioCreacion(LineaActual.getUsuarioCreacion());
				TL.setImagenArticulo(null);
				TL.setImagenArticuloDrawable(null);
				TL.setPorcentajeDescuento(LineaActual.getPorcentajeDescuento());
				TL.setUnidadCodigo(TTable.GetCursor().getString("UnidadesCodigo"));
				TL.setUnidadValor(TTable.GetCursor().getFloat("UnidadesValor"));

				// Taxes are filled from the supplement code and the line's tariff; no preloaded
				// article object is passed.
				cCacheImpuestos.fillTicketArticuloImpuestos(TTable.GetCursor().getString("Codigo"), LineaActual.getTarifa(), TL, (cPersistArticulos.cArticulo) null);

				cDBTicket.FillLinea(TL, TarifaActual, null, null, null, TicketActual.GetCabecera());
			}

			TTable.GetCursor().moveToNext();
		}

		LineaActual.UnFreeze();
	}

	// #endregion

	// #region Event Handlers

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler listener) {
		onSetValueButtonClickHandler = listener;
	}

	/**
	 * ButtonId is 0 for OK and 1 for cancel; both listener branches pass a null value.
	 */
	protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
		return (onSetValueButtonClickHandler != null ? onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value) : false);
	}
	// #endregion
}
