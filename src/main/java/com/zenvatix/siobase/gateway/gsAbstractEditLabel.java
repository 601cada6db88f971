package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditLabel;

public class gsAbstractEditLabel extends gsAbstractEditBaseControl {

    /**
     * The label shows its caption, or the field's value of the current row when it is bound.
     */
    public void CreateVisualComponent() {
        setComponent(new gsEditLabel(getContext()));

        AssignEvents();
        SetCommonProperties();

        ((gsEditLabel) getComponent()).CreateVisualComponent();
    }

    /**
     * Styles the label again from the editor's label class; ignored before the component exists.
     */
    public void UpdateLayoutClass() {
        if (getComponent() != null)
            ((gsEditLabel) getComponent()).UpdateLayoutClass();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }
}
