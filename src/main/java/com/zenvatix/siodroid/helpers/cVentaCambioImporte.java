/*
 * Shows a one-field card for entering a new price, prefilled from PrecioActual. CreateFields adds
 * the money editor "Ed" on view "main"; ViewInitialized writes the current price into it, and
 * GetCurrentValue returns the edited text as a String. OK is forwarded to the handler as button 0,
 * and the handler's answer becomes the listener's result. Cancel returns true without calling the
 * handler.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cVentaCambioImporte extends gsGenericData {

	/**
	 * Must be assigned before the view is initialized. It is shown through String.valueOf, so
	 * 12.5f appears as "12.5" and an unassigned field as "0.0".
	 */
	public float PrecioActual;

	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	gsEditor jADFamilias;

	public cVentaCambioImporte(Object theParent, Context theContext) {
		super(null);
		super.DataTable = "tm_Familias";
		super.Claves.add("Codigo");
		super.context = theContext;
		super.setWindowParent(theParent);
		super.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		super.setHelpCaption("");
		super.setHelpMessage("");
		super.setCardHeight(pBasics.getScreenHeight() / 3);
		super.setCardWidth(pBasics.getScreenWidth() / 3);
		super.setOnUnboundExitListener(TheCard_OnButtonClick);

		super.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

		// Only on isPlus8Inch() screens under 9 inches does the height rise to height / 2.5, so
		// 1200 gives 480 instead of 400. All other screens keep the third-by-third size set above.
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches < 9) {
				super.setCardHeight((int) (pBasics.getScreenHeight() / 2.5));
				super.setCardWidth(pBasics.getScreenWidth() / 3);
			} else {
				super.setCardHeight(pBasics.getScreenHeight() / 3);
				super.setCardWidth(pBasics.getScreenWidth() / 3);
			}
			super.fullScreen = false;
		}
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

	@Override
	public void CreateFields() {
		// Uses the DM_MONEY format and the localized new-price label; "main" and "Ed" must match
		// the lookups in ViewInitialized and GetCurrentValue.
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Nuevo_Precio), null, "DM_MONEY", 0);
	}

	@Override
	public void CreateDataConnection() {

	}

	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {

		@Override
		public Boolean Listener(gsEditor Editor) {
			Boolean res = false;
			if (pBasics.isEquals(Editor.getEditorName(), "BTOK")) {
				// OK gives false when the handler returns false or when no handler is set.
				res = OnSetValueButtonClick(0, null);
			} else if (pBasics.isEquals(Editor.getEditorName(), "BTCANCEL")) {
				// Cancel does not notify the handler.
				res = true;
			}
			return res;
		}
	};

	@Override
	public void DataInitialized() {

	}

	@Override
	public void ViewInitialized() {
		GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(String.valueOf(PrecioActual));
	}

	public String GetCurrentValue() {
		// Casts the editor value to String; a value of any other type would throw
		// ClassCastException.
		return (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
	}

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler listener) {
		onSetValueButtonClickHandler = listener;
	}

	protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
		if (onSetValueButtonClickHandler != null)
			return onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value);
		else
			return false;
	}
}
