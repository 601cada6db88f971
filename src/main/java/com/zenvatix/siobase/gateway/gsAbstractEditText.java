/*
 * Wraps a gsEditText, which unlike the other wrappers is constructed with this control's width and
 * height.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditText;

public class gsAbstractEditText extends gsAbstractEditBaseControl {
    @Override
    public void Dispose() {
        super.Dispose();
    }

    public void CreateVisualComponent() {
        // Runs before the component is constructed, so anything SetValuesFromEditor changes is in
        // place when getWidth and getHeight are read.
        if (getEditor() != null)
            SetValuesFromEditor();

        setComponent(new gsEditText(this.getContext(), getWidth(), getHeight()));
        AssignEvents();
        SetCommonProperties();
        ((gsEditText) this.getComponent()).CreateVisualComponent();
    }

    public void SetNextEditor(int valor) {
        if (this.getComponent()!=null)
            ((gsEditText) this.getComponent()).SetNextEditor(valor);
    }
}
