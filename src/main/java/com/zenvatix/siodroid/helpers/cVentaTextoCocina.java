/*
 * Shows a small card with a single text editor for a kitchen note and reports whether the user
 * accepted it. ViewInitialized loads TextoActual into the editor. On OK the handler gets id 0, and
 * on cancel id 1, both with a null value. The edited text is therefore read through
 * GetCurrentValue, not from the handler's argument. The card takes a third of the screen in each
 * direction, except that screens for which isPlus8Inch holds but which measure under 9 inches get
 * a taller card.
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

public class cVentaTextoCocina extends gsGenericData {

	// #region Declarations
	gsEditor jADFamilias;
	public String TextoActual;
	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	// #endregion

	// #region Constructor
	public cVentaTextoCocina(Object theParent, Context TheContext) {
		super(null);

		this.DataTable = "tm_Familias";
		this.Claves.add("Codigo");

		this.context = TheContext;
		this.setWindowParent(theParent);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		this.setHelpCaption("");
		this.setHelpMessage("");
		// For example, a 1200-pixel-high screen gives a 400-pixel-high card.
		this.setCardHeight(pBasics.getScreenHeight() / 3);

		this.setCardWidth(pBasics.getScreenWidth() / 3);

		this.setOnUnboundExitListener(TheCard_OnButtonClick);

		PageLayout = pEnum.pageLayout.Single_Not_Scroll;


		// On the same 1200-pixel-high screen, a device under 9 inches gets 1200 / 2.5 = 480 pixels
		// of height, while 9 inches or more keeps 400.
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches < 9.0) {
				this.setCardHeight((int) (pBasics.getScreenHeight() / 2.5));
				this.setCardWidth(pBasics.getScreenWidth() / 3);
			} else {
				this.setCardHeight(pBasics.getScreenHeight() / 3);
				this.setCardWidth(pBasics.getScreenWidth() / 3);
			}

			// Only screens for which isPlus8Inch holds turn off full screen; other devices keep
			// the inherited setting.
			this.fullScreen = false;
		}

	}

	// #endregion

	// #region Events
	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
		public Boolean Listener(gsEditor SourceEditor) {

			final gsEditor TheParent = SourceEditor;

			Boolean result = false;

			if (pBasics.isEquals(TheParent.getEditorName(), "BTOK")) {
				OnSetValueButtonClick(0, null);
				result = true;
			} else if (pBasics.isEquals(TheParent.getEditorName(), "BTCANCEL")) {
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

		// The only editor, "Ed", is a text field limited by the DM_NOMBRE_60 domain.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Texto_Cocina), null, "DM_NOMBRE_60", 0);

	}

	@Override
	public void CreateDataConnection() {
	}

	@Override
	public void DataInitialized() {
	}

	@Override
	public void ViewInitialized() {
		(GetDataViewFindById("main").EditorCollectionFindByName("Ed")).SetCurrentValue(TextoActual);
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

	public String GetCurrentValue() {
		// The editor's value is cast to String; callers read it here after an OK, because the
		// handler receives only a null value.
		return (String) (GetDataViewFindById("main").EditorCollectionFindByName("Ed")).GetCurrentValue();
	}

	// #endregion

	// #region Event Handlers

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler listener) {
		onSetValueButtonClickHandler = listener;
	}

	protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
		return (onSetValueButtonClickHandler != null ? onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value) : false);
	}
	// #endregion
}
