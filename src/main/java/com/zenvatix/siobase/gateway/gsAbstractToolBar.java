/*
 * Wraps a toolbar control that is built as either a gsToolBar or a gsToolBarLegacy, chosen by
 * IsCardUnbound. Callers set the public fields and the data cursor first, then call
 * CreateVisualComponent, which copies them into the new component and builds it. Show, Dispose and
 * the action-adding methods then forward to whichever component exists, casting by the same flag,
 * and do nothing while no component exists.
 */
package com.zenvatix.siobase.gateway;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsToolBar;
import com.zenvatix.siobase.components.gsToolBarAgregator;
import com.zenvatix.siobase.components.gsToolBarLegacy;
import com.zenvatix.siobase.persistence.gsAction;

public class gsAbstractToolBar extends gsAbstractEditBaseControl {

    public Menu ActivityMenu = null;
    public AppCompatActivity ActivityForm = null;
    /**
     * Chooses the variant: false builds gsToolBar and true builds gsToolBarLegacy. Every later
     * cast reads this flag, so it has to keep the value it had when CreateVisualComponent ran.
     */
    public boolean IsCardUnbound = false;
    /**
     * Handed only to the gsToolBar variant; the legacy variant never receives it.
     */
    public gsToolBarAgregator ToolBarAgregator = null;

    /**
     * Copied into the component only during CreateVisualComponent, so setting it afterwards does
     * not reach an existing toolbar.
     */
    private pCursor dataCursorSubscriptor = null;

    public pCursor getDataCursorSubscriptor() {
        return dataCursorSubscriptor;
    }

    public void setDataCursorSubscriptor(pCursor value) {
        dataCursorSubscriptor = value;
    }

    private RelativeLayout MAIN_LAYOUT = null;
    /**
     * Always stores the layout, but pushes it into the component only when a gsToolBar already
     * exists; in legacy mode it stays here.
     */
    public void setMAIN_LAYOUT(RelativeLayout dataset) {
        MAIN_LAYOUT = dataset;
        if (getComponent() != null) {
            if (!IsCardUnbound) {
                ((gsToolBar)getComponent()).MAIN_LAYOUT = MAIN_LAYOUT;
            }
        }
    }

    @Override
    public void SetValue(Object theValue) {


    }

    /**
     * Builds a new component on every call, reading the fields at that moment, so they must be set
     * beforehand. SetCommonProperties runs right after setComponent and before the
     * toolbar-specific fields are assigned.
     */
    public void CreateVisualComponent() {
        if (!IsCardUnbound) {
            setComponent(new gsToolBar(getContext()));

            SetCommonProperties();

            ((gsToolBar) getComponent()).ActivityForm = ActivityForm;
            ((gsToolBar) getComponent()).ActivityMenu = ActivityMenu;
            ((gsToolBar)getComponent()).IsCardUnbound = IsCardUnbound;
            ((gsToolBar)getComponent()).ToolBarAgregator = ToolBarAgregator;
            ((gsToolBar)getComponent()).setDataCursorSubscriptor(getDataCursorSubscriptor());

            ((gsToolBar)getComponent()).CreateVisualComponent();
        } else {
            setComponent(new gsToolBarLegacy(getContext()));

            SetCommonProperties();

            ((gsToolBarLegacy) getComponent()).ActivityForm = ActivityForm;
            ((gsToolBarLegacy) getComponent()).ActivityMenu = ActivityMenu;
            ((gsToolBarLegacy)getComponent()).IsCardUnbound = IsCardUnbound;
            ((gsToolBarLegacy)getComponent()).setDataCursorSubscriptor(getDataCursorSubscriptor());

            ((gsToolBarLegacy)getComponent()).CreateVisualComponent();
        }
    }

    public void Show() {
        if (!IsCardUnbound) {
            // Casting a null component gives null without throwing, so this check safely skips the
            // call until a component exists.
            if ((gsToolBar)getComponent() != null)
                ((gsToolBar)getComponent()).Show();
        } else {
            if ((gsToolBarLegacy)getComponent() != null)
                ((gsToolBarLegacy)getComponent()).Show();
        }

    }

    @Override
    public void Dispose() {
        super.Dispose();

        if (!IsCardUnbound) {
            if ((gsToolBar) getComponent() != null)
                ((gsToolBar)getComponent()).Dispose();
        } else {
            if ((gsToolBarLegacy)getComponent() != null)
                ((gsToolBarLegacy) getComponent()).Dispose();
        }

        super.Dispose();
    }

    public void setOnToolBarActionListener(OnToolBarActionListener comp) {
        onToolBarActionListener = comp;
    }

    public OnToolBarActionListener onToolBarActionListener;
    public interface OnToolBarActionListener {
        void onDoButtonClick(Object sender, String Codigo);
    }

    /**
     * Codigo and the ToolBarAction kind are passed unchanged to the active variant.
     */
    public void AddStandardAction(String Codigo, pEnum.ToolBarAction Action) {
        if (!IsCardUnbound) {
            if ((gsToolBar)getComponent() != null)
                ((gsToolBar)getComponent()).AddStandardAction(Codigo,Action);
        } else {
            if ((gsToolBarLegacy)getComponent() != null)
                ((gsToolBarLegacy) getComponent()).AddStandardAction(Codigo,Action);
        }
    }

    public void AddStandardAction(gsAction gsA) {
        if (!IsCardUnbound) {
            if ((gsToolBar)getComponent() != null)
                ((gsToolBar)getComponent()).AddStandardAction(gsA);
        } else {
            if ((gsToolBarLegacy)getComponent() != null)
                ((gsToolBarLegacy) getComponent()).AddStandardAction(gsA);
        }

    }

    /**
     * Custom actions use the same flag-based dispatch and are dropped if no component has been
     * created yet.
     */
    public void AddCustomAction(gsAction gsA) {
        if (!IsCardUnbound) {
            if ((gsToolBar)getComponent() != null)
                ((gsToolBar)getComponent()).AddCustomAction(gsA);
        } else {
            if ((gsToolBarLegacy)getComponent() != null)
                ((gsToolBarLegacy) getComponent()).AddCustomAction(gsA);
        }
    }
}
