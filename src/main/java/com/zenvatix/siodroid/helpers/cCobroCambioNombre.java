/*
 * Shows a small card with one edit field, "Ed", whose caption and data type come from the CAJA
 * configuration. ViewInitialized fills the field with CodigoActual, so the caller sets that first.
 * OK and Cancel go through the unbound-exit listener to the caller's handler as button index 0 or
 * 1, and GetCurrentValue reads back the typed text.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.assist.aArticulosHelper;

import java.util.ArrayList;

public class cCobroCambioNombre extends gsGenericData {
	gsEditor jADFamilias; 
	public cCobroCambioNombre(Object theParent, Context theContext) {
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
		// gives 400; larger screens keep a third of the height.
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

		
		
		Mandatory = false;		
	}

	public boolean Mandatory = false;
	
	// Responder al evento FormCreate
	// Crear los campos
	@Override
	public void CreateFields() {
		// The FIELDTENDEREDRECEIPT setting becomes the field caption, and NAMEDTENDEREDRECEIPT
		// chooses the field type.
		String FIELD_NAME = gsConfigData.GetConfig("CAJA", "FIELDTENDEREDRECEIPT");
		String FIELD_KIND = gsConfigData.GetConfig("CAJA", "NAMEDTENDEREDRECEIPT");
		
		// Only a setting of exactly "0" gives a numeric field without decimals; any other setting
		// gives a name field.
		if (pBasics.isEquals("0", FIELD_KIND)){
			
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, FIELD_NAME, null, "DM_NUMERIC_0DEC", 0);
			
		}else{
			
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, FIELD_NAME, null, "DM_NOMBRE_16", 0);
			
		}
		// The 16-character limit applies to both field types.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed").setTextMaxLength(16);
	}

	@Override
	public void DataInitialized() {

	}

	@Override
	public void ViewInitialized() {
		// Puts CodigoActual into the field, so it must be set before the view is initialized.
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
	 * The starting text of the field, copied into it only in ViewInitialized.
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
		Result = (String) GetDataViewFindById("main")
				.EditorCollectionFindByName("Ed").GetCurrentValue();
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
