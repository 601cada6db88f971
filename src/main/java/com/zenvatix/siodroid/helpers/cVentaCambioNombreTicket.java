/*
 * Shows a one-field card for entering a ticket name, prefilled from NombreActual. CreateFields
 * adds the editor "Ed" on view "main", ViewInitialized copies the current name into it, and
 * GetCurrentValue returns the edited text as a String. Unlike the name card, both buttons reach
 * the handler: OK as 0 and Cancel as 1. The listener returns true for both, whatever the handler
 * answers.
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

public class cVentaCambioNombreTicket extends gsGenericData {

	/**
	 * Must be assigned before the view is initialized, because ViewInitialized copies it into the
	 * editor.
	 */
	public String NombreActual;
	public boolean Mandatory = false;

	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	gsEditor jADFamilias;

	public cVentaCambioNombreTicket(Object theParent, Context theContext) {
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
		// Uses the DM_NOMBRE_60 format and the localized name label; "main" and "Ed" must match
		// the later lookups.
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
	}

	@Override
	public void CreateDataConnection() {

	}

	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {

		@Override
		public Boolean Listener(gsEditor Editor) {
			Boolean res = false;
			if (pBasics.isEquals(Editor.getEditorName(), "BTOK")) {
				// The handler's answer is ignored, so OK returns true even with no handler set.
				OnSetValueButtonClick(0, null);
				res = true;
			} else if (pBasics.isEquals(Editor.getEditorName(), "BTCANCEL")) {
                // Cancel is reported as button 1, so the handler can react to the dismissal as
                // well.
                OnSetValueButtonClick(1, null);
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
