/*
 * A small card that lets the user pick a single date in one combo-date editor. The caller sets
 * FechaActual before the view is built, and ViewInitialized copies it into the editor. The OK
 * button hands control to the registered handler, which can read the chosen date through
 * GetCurrentValue. The card is sized as a fraction of the screen, with a taller variant on some
 * large screens.
 */
package com.zenvatix.siodroid.documents;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aCambioFecha extends gsGenericData{
	 
	/**
	 * Must be set before the view initializes, since ViewInitialized converts it into the editor's
	 * Calendar value.
	 */
	public Date FechaActual;
	gsEditor jADFamilias;
	
	public aCambioFecha(Object theParent, Context theContext) {
		super(null);

		DataTable = "tm_Familias";
		Claves.add("Codigo");
		
		context = theContext;
		setWindowParent(theParent);
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		
		setHelpCaption("");
		setHelpMessage("");
		
	    // The default is a third of the screen in each direction, e.g. 1200 px high gives a 400 px
	    // card.
	    setCardHeight(pBasics.getScreenHeight() / 3);
	    setCardWidth(pBasics.getScreenWidth() / 3);
	    
	    setOnUnboundExitListener(TheCard_OnButtonClick);

    	PageLayout = pEnum.pageLayout.Single_Not_Scroll;
		
	    if (pBasics.isPlus8Inch())
	    {
	    	if(pBasics.screenInches < 9)
	    	{
	    		// For screens from 8 up to 9 inches, height is screen/2.5, so 1200 px gives 480
	    		// px; larger screens keep the third.
	    		setCardHeight((int) (pBasics.getScreenHeight() / 2.5));
	    		setCardWidth(pBasics.getScreenWidth() / 3);
	    	}else
	    	{
				setCardHeight(pBasics.getScreenHeight() / 3);
				setCardWidth(pBasics.getScreenWidth() / 3);
	    	}
			
			fullScreen = false;
	    }
	}
    
    /**
     * BTOK fires the value handler and returns true. BTCANCEL returns true without calling it, and
     * any other editor returns false.
     */
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
		
		@Override
		public Boolean Listener(gsEditor Ed) {
			if (pBasics.isEquals(Ed.getEditorName(), "BTOK")){				
		    	OnSetValueButtonClick(0, null);
		    	return true;
			}else
				return (pBasics.isEquals(Ed.getEditorName(), "BTCANCEL"));
		}
	};
	
	@Override
	public void CreateFields() {
		// The view id "main" and editor name "Ed" must match the lookups in ViewInitialized and
		// GetCurrentValue.
		EditorAdd("main", pEnum.EditorKindEnum.ComboDate,"Ed", null, 20,  60, -1, -2, cCommon.getLanguageString(R.string.Fecha), null, "DM_NOMBRE_60", 0);
	}

	@Override
	public void CreateDataConnection() {
		
	}

	@Override
	public void CreateActions() {
		
	}

	@Override
	public void CreateFilterBar() {
		
	}

	@Override
	public void CreateToolBar() {
		
	}

	@Override
	public void CreateFooterBar() {
		
	}

	@Override
	public void DataInitialized() {
		
	}

	@Override
	public void ViewInitialized() {
		GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(pBasics.DateToCalendar(FechaActual));
	}
	
	public Date GetCurrentValue(){
		// The editor's value is cast to Calendar, so the combo-date editor is expected to hold a
		// Calendar.
		return pBasics.CalendarToDate((Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue());
	}
	
	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler listener){
		this.onSetValueButtonClickHandler = listener;
	}
	
	protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
		// With no handler registered the click reports false. The OK button passes button id 0 and
		// a null value list.
		return (this.onSetValueButtonClickHandler != null) ? this.onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value):false;
	}
}
