/*
 * Shows a small card with one customer field, "Ed", whose caption comes from a language resource.
 * Its value can be given in advance through CodigoActual, which ViewInitialized copies in, or set
 * directly with SetCodigoActual once the fields exist. OK and Cancel go through the unbound-exit
 * listener to the caller's handler as button index 0 or 1, and GetCurrentValue reads back the
 * text.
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

public class cCobroDevoluiva extends gsGenericData {
	
	gsEditor jADFamilias; 
	/**
	 * Writes straight into the editor, so it needs CreateFields to have built view "main"; a later
	 * ViewInitialized replaces the text with CodigoActual.
	 */
	public void SetCodigoActual(String Codigo){
		GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(Codigo);
	}
	
	public cCobroDevoluiva(Object theParent, Context theContext) {
		
		super(null);
		
		// Datos
		DataTable = "tm_Familias";	
		Claves.add("Codigo");
		context = theContext;
		
		// Configuración del formulario
		setWindowParent(theParent);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		setHelpCaption("");
		setHelpMessage("");

		setCardHeight(pBasics.getScreenHeight() / 3);
		setCardWidth(pBasics.getScreenWidth() / 3);
		
		setOnUnboundExitListener(TheCard_OnButtonClick);
		
		PageLayout = pEnum.pageLayout.Single_Not_Scroll;
		
		// Screens between 8 and 9 inches get a card of height divided by 2.5, so a height of 1000
		// gives 400; larger screens keep a third.
		if(pBasics.isPlus8Inch())
		{
			if(pBasics.screenInches<9)
			{
				setCardHeight((int)((double)pBasics.getScreenHeight() / 2.5));
				setCardWidth(pBasics.getScreenWidth() / 3);
			}
			else
			{
				setCardHeight(pBasics.getScreenHeight() / 3);
				setCardWidth(pBasics.getScreenWidth() / 3);
			}
			
			fullScreen = false;
		}

	}

	// Responder al evento FormCreate
	// Crear los campos
	@Override
	public void CreateFields() {
		// The only field uses the DM_NOMBRE_60 data type.
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.devoluiva_customer), null, "DM_NOMBRE_60", 0);
		
	}

	@Override
	public void DataInitialized() {

	}

	@Override
	public void ViewInitialized() {
		// Copies CodigoActual into the field, so it is set before the view is initialized.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(this.CodigoActual);
	}

	@Override
	public void CreateActions() {

	}

	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
		@Override
		public Boolean Listener(gsEditor anEditor) {
			// Only BTOK (index 0) and BTCANCEL (index 1) are handled and return true; any other
			// editor returns false.
			boolean Result = false;
			if (pBasics.isEquals(anEditor.getEditorName(), "BTOK")) {
				Result = true;
				OnSetValueButtonClick(0, null);
			} else if (pBasics.isEquals(anEditor.getEditorName(), "BTCANCEL")) {
				Result = true;
				OnSetValueButtonClick(1, null);
			}
			return Result;
		}
	};

	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateToolBar() {

	}

	@Override
	public void CreateFilterBar() {
	}

	/**
	 * The starting text of the field, used only by ViewInitialized.
	 */
	public String CodigoActual;

	@Override
	public void CreateDataConnection() {
		
	}

	/**
	 * Returns the field's current text, cast to String.
	 */
	public String GetCurrentValue() {
		String Result = "";
		Result = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
		return Result;
	}
	

	/* ************************************************************************************************** */
	/* ************************************************************************************************** */
	/* ** EVENTO: CUANDO SE PULSA UN BOTON ** */
	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler = null;

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler l) {
		onSetValueButtonClickHandler = l;
	}

	/**
	 * Returns false when no handler is set; otherwise it returns the handler's answer.
	 */
	protected boolean OnSetValueButtonClick(int ButtonIndex, ArrayList<String> Callback) {
		boolean Result = false;

		if (onSetValueButtonClickHandler != null)
			Result = onSetValueButtonClickHandler.ValueButtonClick(this, ButtonIndex, Callback);

		return Result;
	}
}
