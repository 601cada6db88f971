/*
 * Shows the caller's zones as a grid of buttons and reports which one the user picked. The caller
 * fills Zonas before the data connection is built. CreateDataConnection turns each entry into a
 * button in botones, and CreateFields hands that list to the "Grv_Articulos" grid. When the card
 * exits, OK passes the selected button's Codigo to the registered handler with button id 0. Cancel
 * passes id 1 and an empty string.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cVentaSelectorZona extends gsGenericData {

	// #region Declarations
	gsEditor jADFamilias;

	/**
	 * Zone rows supplied by the caller; only their "Codigo" and "Nombre" values are read, and a
	 * null list produces no buttons.
	 */
	public ArrayList<ContentValues> Zonas;

	/**
	 * Rebuilt by CreateDataConnection and given to the grid in CreateFields; the grid's selected
	 * index is used directly as a position in this list.
	 */
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

	/**
	 * Receives the OK or cancel result; when it is null, OnSetValueButtonClick returns false
	 * without calling anything.
	 */
	public OnSetValueButtonClickZonasHandler onSetValueButtonClickHandler;

	// #endregion

	// #region Constructor
	public cVentaSelectorZona(Object theParent, Context TheContext) {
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

		Zonas = new ArrayList<ContentValues>();

	}

	// #endregion

	// #region Events
	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
		public Boolean Listener(gsEditor SourceEditor) {

			final gsEditor TheParent = SourceEditor;

			// The grid's selected index, where a negative value is treated below as no selection.
			int SELEC = ((gsAbstractEditGridView) GetDataViewFindById("main")
					.EditorCollectionFindByName("Grv_Articulos")
					.getComponentReference()).getSelectedElement();

			String VALOR = "";

			if (pBasics.isEquals(TheParent.getEditorName(), "BTOK")) {

				// For example, SELEC 2 takes the Codigo of the third button, which is built from
				// the third entry in Zonas.
				if (SELEC >= 0) {
					VALOR = botones.get(SELEC).Codigo;
					OnSetValueButtonClick(0, VALOR);
				} else {
					pMessage.ShowMessage(
							cVentaSelectorZona.this.context,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
					// After the warning, the listener reports false, as it does for an
					// unrecognised editor, and the handler is not called.
					return false;
				}
			} else if (pBasics.isEquals(TheParent.getEditorName(), "BTCANCEL")) {

				// Cancel always sends button id 1 with VALOR still empty.
				OnSetValueButtonClick(1, VALOR);
			} else {
				// Any editor other than BTOK or BTCANCEL is ignored and reported as not handled.
				return false;
			}


			return true;
		}
	};

	// #endregion


	@Override
	public void CreateFields() {

		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Zonas), null, true, "", 0);

		gsEditor jAD = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
		jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jAD.setGridViewKind(pEnum.GridViewKind.Buttons);
		jAD.setGridItemsType("Button");
		jAD.setGridCellsCanDecreaseSize(true);
		jAD.setGridCellsCanIncreaseSize(true);
		jAD.setGridCols(3);
		jAD.setGridColsLow(2);
		jAD.setGridRows(2);
		// The grid shows the botones list that CreateDataConnection fills.
		jAD.setGridViewButtons(botones);
	}

	@Override
	public void CreateDataConnection() {

		// Clearing first means each call rebuilds the buttons from the current Zonas instead of
		// appending duplicates.
		botones.clear();
		if (Zonas != null) {
			for (ContentValues CV : Zonas) {
				pButtonSimple de = new pButtonSimple();
				de.Codigo = CV.getAsString("Codigo");
				de.Nombre = CV.getAsString("Nombre");
				de.Imagen = null;
				botones.add(de);
			}
		}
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

	// #region Event Handlers
	public void setOnSetValueButtonClickZonasHandler(OnSetValueButtonClickZonasHandler listener) {
		onSetValueButtonClickHandler = listener;
	}

	protected boolean OnSetValueButtonClick(int ButtonId, String value) {
		return (onSetValueButtonClickHandler != null ? onSetValueButtonClickHandler
				.ValueButtonClick(this, ButtonId, value) : false);
	}

	/**
	 * ButtonNumber is 0 for OK, with FValue set to the chosen zone code, and 1 for cancel, with
	 * FValue empty.
	 */
	public interface OnSetValueButtonClickZonasHandler {
		Boolean ValueButtonClick(Object TheParent, int ButtonNumber,
								 String FValue);
	}

	// #endregion
}
