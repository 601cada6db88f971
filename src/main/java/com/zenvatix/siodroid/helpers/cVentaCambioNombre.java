/*
 * Shows a one-field card for editing an article name, prefilled from NombreActual. CreateFields
 * adds the editor "Ed" on view "main", ViewInitialized copies the current name into it, and
 * GetCurrentValue returns the edited text as a String. OK notifies the handler as button 0 and
 * always closes with true, whatever the handler answers. Cancel also returns true, but the handler
 * is not told about it.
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

public class cVentaCambioNombre extends gsGenericData {

	/**
	 * Must be assigned before the view is initialized, because ViewInitialized copies it into the
	 * editor.
	 */
	public String NombreActual;

	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	gsEditor jADFamilias;

	public cVentaCambioNombre(Object theParent, Context theContext) {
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
		// 1200 gives 480 instead of 400. Every other screen keeps the third-by-third size.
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
		// Uses the DM_NOMBRE_60 format and the localized article-name label; "main" and "Ed" must
		// match the later lookups.
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Nombre_Articulo), null, "DM_NOMBRE_60", 0);
	}

	@Override
	public void CreateDataConnection() {

	}

	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {

		@Override
		public Boolean Listener(gsEditor Editor) {
			Boolean res = false;
			if (pBasics.isEquals(Editor.getEditorName(), "BTOK")) {
				// The handler's return value is ignored, so OK yields true even when no handler is
				// set.
				OnSetValueButtonClick(0, null);
				res = true;
			} else {
				if (pBasics.isEquals(Editor.getEditorName(), "BTCANCEL")) {
					res = true;
				}
			}
            return res;
		}
	};

	@Override
	public void DataInitialized() {
	}

	@Override
	public void ViewInitialized() {
		GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(NombreActual);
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
