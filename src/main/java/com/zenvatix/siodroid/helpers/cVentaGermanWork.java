/*
 * Shows a card with four single-line text editors that start from Param1 to Param4 and lets the
 * caller read back what the user typed. The caller fills the Param fields and registers a handler
 * before the view is built, because ViewInitialized copies the fields into the editors. OK is
 * forwarded to that handler, which can then call the GetParamNValue methods. Those methods read
 * the editors, since the Param fields are not written back.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cVentaGermanWork extends gsGenericData {


	/**
	 * Initial text for Ed_Param1 to Ed_Param4. They are read only in ViewInitialized, so they must
	 * be set before the view is initialized.
	 */
	public String Param1 = ""; 
	public String Param2 = ""; 
	public String Param3 = ""; 
	public String Param4 = ""; 
	
	gsEditor jADFamilias;
		
    /**
     * BTOK returns whatever the handler answers, or false when none is set. BTCANCEL returns true
     * without notifying anyone, and any other editor returns false.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener(){

		@Override
		public Boolean Listener(gsEditor crt) {

			if (pBasics.isEquals(crt.getEditorName(), "BTOK"))
			{
				// aplicar los valores
				return OnSetValueButtonClick(0, null);
			}
			else if (pBasics.isEquals(crt.getEditorName(), "BTCANCEL"))
			{
				return true;
			}
			return false;
		}
		
	};
	

    /**
     * The card is half the screen in each direction, so 1080 by 1920 gives 540 by 960. Past 8
     * inches, both the under-9 and the 9-and-over branches keep half the height and set the width
     * to the screen width divided by 1.4, truncated (1920 gives 1371), and the card stops being
     * full screen.
     */
    public cVentaGermanWork (Object theParent, Context theContext)
    {
    	super(null);
    	
    	this.DataTable = "tm_Familias";
    	this.Claves.add("Codigo");
    	
    	this.context = theContext;
    	    	    	
    	this.setWindowParent(theParent);
    	
    	this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
     	
    	this.setHelpCaption("");
    	this.setHelpMessage("");
    	
    	this.setCardHeight(pBasics.getScreenHeight() / 2);
    	this.setCardWidth(pBasics.getScreenWidth() / 2);
    	
    	this.setOnUnboundExitListener(TheCard_OnButtonClick);
    	
		this.PageLayout = pEnum.pageLayout.Single;
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches <9)
			{
				this.setCardHeight(pBasics.getScreenHeight() / 2);
	    		this.setCardWidth((int)(pBasics.getScreenWidth() / 1.4));
			}
			else
			{
				this.setCardHeight(pBasics.getScreenHeight() / 2);
	    		this.setCardWidth((int)(pBasics.getScreenWidth() / 1.4));
			}
    		this.fullScreen = false;
		}    	
    } 
    
	/**
	 * Large screens get width 400, with position arguments 20 or 21 and 60 or 61 shared in pairs.
	 * Smaller screens use width -1, with 20 throughout and 60 to 63, one value per editor.
	 */
	public void CreateFields() {
		
		if (pBasics.isPlus8Inch())
		{
	    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param1", null, 20, 60, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM1"), null, "DM_NOMBRE_60",0);			
	    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param2", null, 21, 60, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM2"), null, "DM_NOMBRE_60",0);			
	    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param3", null, 20, 61, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM3"), null, "DM_NOMBRE_60",0);			
	    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param4", null, 21, 61, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM4"), null, "DM_NOMBRE_60",0);			
		}
		else
		{

	    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param1", null, 20, 60, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM1"), null, "DM_NOMBRE_60",0);			
	    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param2", null, 20, 61, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM2"), null, "DM_NOMBRE_60",0);			
	    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param3", null, 20, 62, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM3"), null, "DM_NOMBRE_60",0);			
	    	this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param4", null, 20, 63, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM4"), null, "DM_NOMBRE_60",0);			
			
			
		}
    	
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

	@Override
	public void DataInitialized() {
	}
	
	/**
	 * The editors must already exist under these names in the main view, so this relies on
	 * CreateFields having run.
	 */
	@Override
	public void ViewInitialized() {
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param1").SetCurrentValue(this.Param1);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param2").SetCurrentValue(this.Param2);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param3").SetCurrentValue(this.Param3);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param4").SetCurrentValue(this.Param4);
	}
	
	/**
	 * Casts the editor's current value to String, so the result reflects the user's edits rather
	 * than Param1.
	 */
	public String GetParam1Value(){
		return (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param1").GetCurrentValue();
	}

	public String GetParam2Value(){
		return (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param2").GetCurrentValue();
	}

	public String GetParam3Value(){
		return (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param3").GetCurrentValue();
	}

	public String GetParam4Value(){
		return (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param4").GetCurrentValue();
	}
	
	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler theOnSetValueButtonClickHandler){
		onSetValueButtonClickHandler = theOnSetValueButtonClickHandler;
	}

	/**
	 * Forwards to the registered handler and returns its answer, or false with no handler; the
	 * BTOK branch passes this straight back to the card.
	 */
	protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
		if (onSetValueButtonClickHandler != null )
			return onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value);
		else
			return false;
	}
}
