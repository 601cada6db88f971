/*
 * Wraps a gsEditPanel: CreateVisualComponent creates it, applies the base events and common
 * properties, then lets it build itself, and AddBodyComponent forwards child views to it.
 */
package com.zenvatix.siobase.gateway;

import android.view.View;

import com.zenvatix.siobase.components.gsEditPanel;

public class gsAbstractEditPanel extends gsAbstractEditBaseControl {
    public void CreateVisualComponent() {
        setComponent(new gsEditPanel(this.getContext()));
        AssignEvents();
        SetCommonProperties();
        ((gsEditPanel) this.getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    //Extensiones
    public void AddBodyComponent(View componentview) {
        // Views added before the component exists are dropped.
        if (this.getComponent()!=null)
            ((gsEditPanel) this.getComponent()).AddBodyComponent(componentview);
    }
}
