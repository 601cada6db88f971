/*
 * Shows a small, non-scrolling card with one combo box for the tariff, labelled with the localized
 * Tarifa string. The caller sets TarifaActual and registers a handler with
 * setOnSetValueButtonClickHandler before the view is built, because ViewInitialized copies
 * TarifaActual into the combo box. GetCurrentValue reads the choice back. When the card exits
 * through a button, TheCard_OnButtonClick sends BTOK to the handler with button id 0 and a null
 * list, returns true for BTCANCEL and returns false for any other editor.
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

public class cVentaCambioTarifa extends gsGenericData {

    /**
     * The tariff to preselect; it is read only in ViewInitialized.
     */
    public String TarifaActual;

    //Handlers de los eventos
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;


    ///////////////////////////////  DATA INTERFACE

    gsEditor jADFamilias;

    public cVentaCambioTarifa(Object theParent, Context theContext) {

        super(null);

        DataTable = "tm_Familias";
        Claves.add("Codigo");

        context = theContext;

        setWindowParent(theParent);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");

        setCardHeight((int) (pBasics.getScreenHeight() / 3));
        setCardWidth((int) (pBasics.getScreenWidth() / 3));

        setOnUnboundExitListener(TheCard_OnButtonClick);

        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        // Screens over 8 inches drop full-screen mode. Below 9 inches the card height becomes
        // screen height / 2.5, so a 1200-pixel screen gives 480 instead of the default 400;
        // otherwise both sizes stay at a third.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9) {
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

        // The view id "main" and the editor name "Ed" are the keys that ViewInitialized and
        // GetCurrentValue use to find this combo box.
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed", null, 20, 60, -1, -2, cCommon.getLanguageString(R.string.Tarifa), null, "DM_TARIFAS_VENTA",0);
    }

    public void CreateDataConnection() {

    }

    public void DataInitialized() {

    }

    @Override
    public void ViewInitialized() {

        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(TarifaActual);

    }

    public String GetCurrentValue() {

        // The cast assumes the editor holds a String; any other value type throws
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

            // Only BTOK reaches the registered handler, and the listener returns whatever the
            // handler answers.
            if (pBasics.isEquals(sender.getEditorName(), "BTOK")) {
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
     * Returns the handler's result unchanged, or false when no handler is registered.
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
