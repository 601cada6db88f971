/*
 * Shows a small card where a tip can be typed next to the ticket total, with a label giving their
 * sum. The caller sets ammount before the view is initialized, and ViewInitialized shows it and
 * draws the first total. Every change in the tip editor parses the tip again and redraws the
 * total. OK and Cancel go through the unbound-exit listener to the caller's handler as button
 * index 0 or 1.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.ArrayList;

public class cCobroAddTips extends gsGenericData {
	public sdTicketPago TPA;
	gsEditor jADFamilias; 
	
	/**
	 * Must be set by the caller before ViewInitialized, which formats it into Ed_Ammount;
	 * ShowTotal adds tip to it.
	 */
	public double ammount = 0;
	/**
	 * The last value parsed from Ed_Tip, or 0 when that text could not be parsed.
	 */
	public double tip = 0;
	
	public cCobroAddTips(Object theParent, Context theContext) {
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

		// Default card is a third of the screen, so a 1080-pixel-high screen gives a 360-pixel
		// card.
		setCardHeight(pBasics.getScreenHeight() / 3);
		setCardWidth(pBasics.getScreenWidth() / 3);
		
		setOnUnboundExitListener(TheCard_OnButtonClick);
		
		PageLayout = pEnum.pageLayout.Single_Not_Scroll;
		
		// On screens over 8 inches both inner branches use half the height, so a height of 1200
		// gives 600, and full screen is turned off.
		if(pBasics.isPlus8Inch())
		{
			if(pBasics.screenInches<9)
			{
				setCardHeight(pBasics.getScreenHeight() / 2);
				setCardWidth(pBasics.getScreenWidth() / 3);
			}
			else
			{
				setCardHeight(pBasics.getScreenHeight() / 2);
				setCardWidth(pBasics.getScreenWidth() / 3);
			}
			
			fullScreen = false;
		}

		
		
		
	}

	// Responder al evento FormCreate
	// Crear los campos
	@Override
	public void CreateFields() {
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Ammount", null, 20, 80, -1,
				66, cCommon.getLanguageString("Total ticket"), null, "DM_MONEY", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Tip", null, 230, 80, -1,
				66, cCommon.getLanguageString("Propina"), null, "DM_MONEY", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Total", null, 20, 150, 370, 50, "", null,
				"DM_STRING_60", true, 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Total")
				.setLabelClass("CENTER_CENTER_2BIG_BOLD");
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tip").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object value) {
            	
            	// Reads the editor's text rather than the value argument; any parse failure, such
            	// as null, empty text or "1,50", sets tip to 0, while "1.50" gives 1.5.
            	String TIP = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tip").GetCurrentValue();
            	try{
            		tip = Double.valueOf(TIP);
            	}catch(Exception e){
            		tip = 0;
            	}
            	
            	ShowTotal();
            	
            }
	    });
	}

	@Override
	public void DataInitialized() {

	}

	@Override
	public void ViewInitialized() {
		// Shows the total in the same number format that ShowTotal uses.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ammount").SetCurrentValue(cMain.nFormat.format(ammount));
		ShowTotal();
	}
	
	protected void ShowTotal()
	{
		// With ammount 10 and tip 1.5, the label shows the "Total con propina:" text followed by
		// 11.5 formatted by cMain.nFormat.
		String CADENA = cCommon.getLanguageString("Total con propina:") + " " + cMain.nFormat.format(ammount+tip);
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Total").SetCurrentValue(CADENA);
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

	@Override
	public void CreateDataConnection() {

	}

	/**
	 * Returns the raw text of Ed_Tip, not the parsed tip field.
	 */
	public String GetCurrentValue() {
		String Result = "";
		Result = (String) GetDataViewFindById("main")
				.EditorCollectionFindByName("Ed_Tip").GetCurrentValue();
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
