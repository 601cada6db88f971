package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditMemo;

public class gsAbstractEditMemo extends gsAbstractEditBaseControl {

    public void CreateVisualComponent() {
        // Editor values are loaded before the constructor reads getWidth() and getHeight().
        if (getEditor() != null)
            SetValuesFromEditor();

        setComponent(new gsEditMemo(this.getContext(), getWidth(), getHeight()));
        AssignEvents();
        SetCommonProperties();
        ((gsEditMemo) this.getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }
}
