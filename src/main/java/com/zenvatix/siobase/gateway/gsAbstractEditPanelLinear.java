/*
 * Wraps a gsEditPanelLinear: CreateVisualComponent creates it, applies the base events and common
 * properties and has it build itself, and AddBodyComponent passes child views on.
 */
package com.zenvatix.siobase.gateway;

import android.view.View;

import com.zenvatix.siobase.components.gsEditPanelLinear;

public class gsAbstractEditPanelLinear extends gsAbstractEditBaseControl {

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public void CreateVisualComponent() {
        setComponent(new gsEditPanelLinear(this.getContext()));
        AssignEvents();
        SetCommonProperties();

        ((gsEditPanelLinear) this.getComponent()).CreateVisualComponent();
    }

    //Extensiones
    public void AddBodyComponent(View componentview) {
        // Child views passed before CreateVisualComponent are ignored.
        if (this.getComponent()!=null)
            ((gsEditPanelLinear) this.getComponent()).AddBodyComponent(componentview);
    }
}
