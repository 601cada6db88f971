/*
 * Shows a small card with one password-domain editor, prefilled from NombreActual, and reports the
 * OK button to a registered handler. NombreActual must be set before the view is initialized.
 * After OK, the handler can read the typed text through GetCurrentValue; Cancel returns true
 * without notifying the handler.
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

public class cVentaSecureExit extends gsGenericData {


	public String NombreActual;
	
	gsEditor jADFamilias;
		
    /**
     * Both buttons return true. Only OK calls the handler, with id 0, and its answer is ignored,
     * whereas cVentaGermanWork returns the handler's answer.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener(){

		@Override
		public Boolean Listener(gsEditor crt) {

			if (pBasics.isEquals(crt.getEditorName(), "BTOK"))
			{
				// aplicar los valores
				OnSetValueButtonClick(0, null);
				return true;
			}
			else if (pBasics.isEquals(crt.getEditorName(), "BTCANCEL"))
			{
				return true;
			}
			return false;
		}
		
	};
	

    /**
     * The card is a third of the screen each way, so 1200 by 1920 gives 400 by 640. Past 8 inches
     * but under 9, the height becomes the screen height divided by 2.5, truncated (1200 gives
     * 480); from 9 inches the third is kept. Either way the card stops being full screen.
     */
    public cVentaSecureExit (Object theParent, Context theContext)
    {
    	super(null);
    	
    	this.DataTable = "tm_Familias";
    	this.Claves.add("Codigo");
    	
    	this.context = theContext;
    	    	    	
    	this.setWindowParent(theParent);
    	
    	this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
     	
    	this.setHelpCaption("");
    	this.setHelpMessage("");
    	
    	this.setCardHeight(pBasics.getScreenHeight() / 3);
    	this.setCardWidth(pBasics.getScreenWidth() / 3);
    	
    	this.setOnUnboundExitListener(TheCard_OnButtonClick);
		this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;
    	if (pBasics.isPlus8Inch()) {
    		if (pBasics.screenInches <9)
    		{
    			this.setCardHeight((int)(pBasics.getScreenHeight() / 2.5));
        		this.setCardWidth(pBasics.getScreenWidth() / 3);
    		}
    		else
    		{
    			this.setCardHeight(pBasics.getScreenHeight() / 3);
        		this.setCardWidth(pBasics.getScreenWidth() / 3);
    		}
    		this.fullScreen = false;
    	}
    } 
    
	public void CreateFields() {
		
    	// Single editor named Ed; ViewInitialized and GetCurrentValue both look it up by that
    	// name.
    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Contrasenya_), null, "DM_PASSWORD_100",0);			
    	
	}

	public void CreateToolBar() {
	}

	public void CreateFooterBar() {
	}

	public void CreateFilterBar() {
	}

	public void CreateActions() {
	}

	public void CreateDataConnection() {
		
    	
	}
	
	public void DataInitialized() {
		
	}
	
	public void ViewInitialized() {
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(NombreActual);
	}
	
	public String GetCurrentValue(){
		// Casts the editor's current text to String, which differs from NombreActual once the user
		// has typed.
		return (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
	}
	
	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler theOnSetValueButtonClickHandler){
		onSetValueButtonClickHandler = theOnSetValueButtonClickHandler;
	}

	protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
		if (onSetValueButtonClickHandler != null )
			return onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value);
		else
			return false;
	}	
}
