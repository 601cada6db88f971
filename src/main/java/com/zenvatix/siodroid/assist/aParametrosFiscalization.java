/*
 * Chooses one fiscal-parameters screen by the engine that cCommon.getFiscalEngine() returns and
 * builds it from the caller's parent, context, form and action layout. It then passes Close,
 * CanClose and RefreshView on to that screen. Each method reads the engine again and touches only
 * the matching field. The constructor fills at most one field, and a null field means that screen
 * was never built or is already closed. When the inner screen closes itself, the wrapper first
 * closes and clears its field, then tells the listener set through setOnCloseActions. If the
 * engine matches no constructor case, nothing is built, every forwarding method does nothing, and
 * CanClose answers true.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationBELGIUM;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationBEMATECHPANAMA;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationCOLOMBIA;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationGERMANY;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationHONDURAS;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationPERU;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationVMAX;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

public class aParametrosFiscalization {

    /**
     * Callback the owner supplies to learn that the wrapped screen has closed. It is fired only
     * from the inner screen's own close callback, never from this class's Close().
     */
    public interface OnCloseActions {
        void onClose();
    }
    /**
     * The constructor sets only the one field that matches the engine at that moment; the rest
     * stay null. Null also marks a screen that is already closed, and every forwarding method
     * checks for it before calling.
     */
    aParametrosFiscalizationVMAX aVMAX = null;
    aParametrosFiscalizationBELGIUM aBELGIUM = null;
    aParametrosFiscalizationPERU aPERU = null;
    aParametrosFiscalizationGERMANY aGERM = null;
    aParametrosFiscalizationHONDURAS aHOND = null;
    aParametrosFiscalizationCOLOMBIA aCOLO = null;
    aParametrosFiscalizationBEMATECHPANAMA aBPAN = null;

    /**
     * May stay null if setOnCloseActions is never called; inner closes then finish without telling
     * anyone.
     */
    private OnCloseActions onCloseActions;

    /**
     * Each branch follows the same order: create the screen, give it the action layout, attach the
     * close callback, and build the "main" layout last. So by the time CreateLayout runs, the
     * field, the layout reference and the callback are all in place.
     */
    public aParametrosFiscalization(Object theParent, final Context theContext, final cSiodroidActivity form, LinearLayout layoutActionsPDA) {

        switch (cCommon.getFiscalEngine()) {
            case VMAX:
                aVMAX = new aParametrosFiscalizationVMAX(theParent, theContext,form);
                aVMAX.layoutActionsPDA = layoutActionsPDA;
                // The field is cleared before the owner is notified. If the listener then calls
                // Close() or CanClose() on this wrapper, it finds null and skips the screen
                // instead of closing it twice. The null check also covers the callback firing
                // after Close() has already cleared the field.
                aVMAX.setOnCloseActions(new aParametrosFiscalizationVMAX.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if(aVMAX!=null) {
                            aVMAX.Close();
                            aVMAX = null;
                        }
                        if(onCloseActions!=null)
                            onCloseActions.onClose();
                    }
                });
                // Called after setOnCloseActions, so any close raised by the screen from here on
                // reaches the wrapper's handler.
                aVMAX.CreateLayout("main");
                break;

            case BematechPanama:
                aBPAN = new aParametrosFiscalizationBEMATECHPANAMA(theParent, theContext,form);
                aBPAN.layoutActionsPDA = layoutActionsPDA;
                aBPAN.setOnCloseActions(new aParametrosFiscalizationBEMATECHPANAMA.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if(aBPAN!=null) {
                            aBPAN.Close();
                            aBPAN = null;
                        }
                        if(onCloseActions!=null)
                            onCloseActions.onClose();
                    }
                });
                aBPAN.CreateLayout("main");
                break;

            case Belgium:
                aBELGIUM = new aParametrosFiscalizationBELGIUM(theParent, theContext,form);
                aBELGIUM.layoutActionsPDA = layoutActionsPDA;
                aBELGIUM.setOnCloseActions(new aParametrosFiscalizationBELGIUM.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if(aBELGIUM!=null) {
                            aBELGIUM.Close();
                            aBELGIUM = null;
                        }
                        if(onCloseActions!=null)
                            onCloseActions.onClose();
                    }
                });
                aBELGIUM.CreateLayout("main");
                break;
            case Peru:
                aPERU = new aParametrosFiscalizationPERU(theParent,theContext,form);
                aPERU.layoutActionsPDA = layoutActionsPDA;
                aPERU.setOnCloseActions(new aParametrosFiscalizationPERU.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if(aPERU!=null) {
                            aPERU.Close();
                            aPERU = null;
                        }
                        if(onCloseActions!=null)
                            onCloseActions.onClose();
                    }
                });
                aPERU.CreateLayout("main");
                break;
            case Germany:
                aGERM = new aParametrosFiscalizationGERMANY(theParent,theContext,form);
                aGERM.layoutActionsPDA = layoutActionsPDA;
                aGERM.setOnCloseActions(new aParametrosFiscalizationGERMANY.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if(aGERM!=null) {
                            aGERM.Close();
                            aGERM = null;
                        }
                        if(onCloseActions!=null)
                            onCloseActions.onClose();
                    }
                });
                aGERM.CreateLayout("main");
                break;
            case Honduras:
                aHOND = new aParametrosFiscalizationHONDURAS(theParent,theContext,form);
                aHOND.layoutActionsPDA = layoutActionsPDA;
                aHOND.setOnCloseActions(new aParametrosFiscalizationHONDURAS.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if(aHOND!=null) {
                            aHOND.Close();
                            aHOND = null;
                        }
                        if(onCloseActions!=null)
                            onCloseActions.onClose();
                    }
                });
                aHOND.CreateLayout("main");
                break;
            case Colombia:
                aCOLO = new aParametrosFiscalizationCOLOMBIA(theParent,theContext,form);
                aCOLO.layoutActionsPDA = layoutActionsPDA;
                aCOLO.setOnCloseActions(new aParametrosFiscalizationCOLOMBIA.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if(aCOLO!=null) {
                            aCOLO.Close();
                            aCOLO = null;
                        }
                        if(onCloseActions!=null)
                            onCloseActions.onClose();
                    }
                });
                aCOLO.CreateLayout("main");
                break;
        }
    }

    /**
     * Replaces any listener set earlier; only one is held, and the per-engine close callbacks read
     * this field at the moment they fire.
     */
    public void setOnCloseActions(OnCloseActions closeactions){
        this.onCloseActions = closeactions;
    }


    /**
     * Chooses the field by the current engine rather than by which field is non-null. Closing also
     * clears the field, so calling Close() a second time, or after the screen closed itself, finds
     * null and does nothing.
     */
    public void Close() {
        switch (cCommon.getFiscalEngine()) {
            case VMAX:
                if(aVMAX!=null) {
                    aVMAX.Close();
                    aVMAX = null;
                }
                break;

            case BematechPanama:
                if(aBPAN!=null) {
                    aBPAN.Close();
                    aBPAN = null;
                }
                break;

            case Belgium:
                if (aBELGIUM!=null){
                    aBELGIUM.Close();
                    aBELGIUM =null;
                }
                break;
            case Peru:
                if (aPERU!=null){
                    aPERU.Close();
                    aPERU =null;
                }
                break;
            case Germany:
                if (aGERM!=null){
                    aGERM.Close();
                    aGERM =null;
                }
                break;
            case Honduras:
                if (aHOND!=null){
                    aHOND.Close();
                    aHOND =null;
                }
                break;
            case Colombia:
                if (aCOLO!=null){
                    aCOLO.Close();
                    aCOLO =null;
                }
                break;
        }
    }

    /**
     * Begins at true, so closing is allowed when no screen exists, when it has already closed, or
     * when the engine matches no case. Only a live screen for the current engine can return false.
     * Example: after the Peru screen closes itself, aPERU is null, the Peru branch skips the call,
     * and true is returned.
     */
    public Boolean CanClose() {
        Boolean result = true;
        switch (cCommon.getFiscalEngine()) {
            case VMAX:
                if(aVMAX!=null) 
                    result = aVMAX.CanClose();
                break;

            case BematechPanama:
                if(aBPAN!=null) 
                    result = aBPAN.CanClose();
                break;

            case Belgium:
                if(aBELGIUM!=null)
                    result = aBELGIUM.CanClose();
                break;
            case Peru:
                if(aPERU!=null)
                    result = aPERU.CanClose();
                break;
            case Germany:
                if(aGERM!=null)
                    result = aGERM.CanClose();
                break;
            case Honduras:
                if(aHOND!=null)
                    result = aHOND.CanClose();
                break;
            case Colombia:
                if (aCOLO!=null)
                    result = aCOLO.CanClose();
                break;
            // The constructor builds no screen for HKA, so this branch just keeps the default of
            // true.
            case HKA:
                result = true;
            break;
        }

        return result;
    }

    /**
     * Asks the live screen to redraw. Nothing happens once the field is cleared or when the engine
     * has no constructor case.
     */
    public void RefreshView() {
        switch (cCommon.getFiscalEngine()) {
            case VMAX:
                if(aVMAX!=null)
                    aVMAX.RefreshView();
                break;
            case BematechPanama:
                if(aBPAN!=null)
                    aBPAN.RefreshView();
                break;
            case Belgium:
                if(aBELGIUM!=null)
                    aBELGIUM.RefreshView();
                break;
            case Peru:
                if(aPERU!=null)
                    aPERU.RefreshView();
                break;
            case Germany:
                if(aGERM!=null)
                    aGERM.RefreshView();
                break;
            case Honduras:
                if(aHOND!=null)
                    aHOND.RefreshView();
                break;
            case Colombia:
                if(aCOLO!=null)
                    aCOLO.RefreshView();
                break;
        }
    }
}
