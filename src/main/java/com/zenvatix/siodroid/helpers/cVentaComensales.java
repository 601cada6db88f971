/*
 * Shows a small, non-scrolling card with one numeric edit field, labelled with the localized
 * Numero_de_Comensales string and given the domain DM_NUMERIC_0DEC. ComensalesActuales must be set
 * before the view is initialized, because ViewInitialized writes it into the field.
 * GetCurrentValue returns what the user typed. The exit listener passes BTOK to the handler
 * registered through setOnSetValueButtonClickHandler, with id 0 and no list; it answers true for
 * BTCANCEL without calling the handler and false for other editors.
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

public class cVentaComensales extends gsGenericData {

    /**
     * A String, so a caller holding a number converts it before setting this field;
     * ViewInitialized is the only method that reads it.
     */
    public String ComensalesActuales;

    //Handlers de los eventos
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;


    ///////////////////////////////  DATA INTERFACE

    gsEditor jADFamilias;

    public cVentaComensales(Object theParent, Context theContext) {

        super(null);

        DataTable = "tm_Familias";
        Claves.add("Codigo");

        context = theContext;

        setWindowParent(theParent);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");

        // The card starts at a third of the screen each way; for example, a 1200-pixel-high screen
        // gives a height of 400.
        setCardHeight((int) (pBasics.getScreenHeight() / 3));
        setCardWidth((int) (pBasics.getScreenWidth() / 3));

        setOnUnboundExitListener(TheCard_OnButtonClick);

        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9) {
                // Applies to screens over 8 inches but under 9: the height divisor changes from 3
                // to 2.5, which makes the card taller.
                setCardHeight((int)(pBasics.getScreenHeight()/2.5));
                setCardWidth((int) (pBasics.getScreenWidth() / 3));
            } else {
                setCardHeight((int) (pBasics.getScreenHeight() / 3));
                setCardWidth((int) (pBasics.getScreenWidth() / 3));
            }
            fullScreen=false;
        }
    }

    public void CreateFields() {

        // The editor name "Ed" in view "main" is the lookup key shared with ViewInitialized and
        // GetCurrentValue.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Numero_de_Comensales), null, "DM_NUMERIC_0DEC",0);
    }

    public void CreateDataConnection() {

    }

    public void DataInitialized() {

    }

    @Override
    public void ViewInitialized() {

        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(ComensalesActuales);

    }

    public String GetCurrentValue() {

        // The value is cast to String, so a numeric value held as another type throws
        // ClassCastException.
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public void CreateActions() {

    }

    public void CreateFilterBar() {

    }

    public void CreateToolBar() {

    }

    public void CreateFooterBar() {

    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {

        @Override
        public Boolean Listener(gsEditor sender) {

            if (pBasics.isEquals(sender.getEditorName(), "BTOK")) {
                // BTOK forwards to the handler with button id 0 and a null list, so the handler
                // must read the number itself through GetCurrentValue.
                return OnSetValueButtonClick(0, null);
            } else if (pBasics.isEquals(sender.getEditorName(), "BTCANCEL")) {
                return true;
            } else
                return false;

        }
    };

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler listener) {
        onSetValueButtonClickHandler = listener;
    }

    /**
     * If no handler is registered, or the handler returns false, this method returns false.
     */
    protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
        if (onSetValueButtonClickHandler != null) {
            final boolean handled = onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value);
            if (handled) {
                return handled;
            }
        }
        return false;
    }

}
