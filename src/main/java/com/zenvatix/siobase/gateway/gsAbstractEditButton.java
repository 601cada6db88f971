/*
 * Wraps a gsEditButton. CreateVisualComponent builds the widget, wires events and copies the
 * common settings before letting the widget build itself, and Dispose clears its child views
 * before the base teardown.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditButton;

@SuppressWarnings("ConstantConditions")
public class gsAbstractEditButton extends gsAbstractEditBaseControl {

    public void CreateVisualComponent() {
        setComponent(new gsEditButton(getContext()));

        AssignEvents();
        SetCommonProperties();

        ((gsEditButton) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        if (component != null) ((gsEditButton) getComponent()).removeAllViews();
        super.Dispose();
    }

    @Override
    public void setCaption(String caption) {
        super.setCaption(caption);
        if (component != null) ((gsEditButton) getComponent()).setCaption(caption);
    }
}
