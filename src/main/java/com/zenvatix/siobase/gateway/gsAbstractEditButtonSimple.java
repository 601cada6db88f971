/*
 * Wraps a gsEditButtonSimple with the same creation order as the other wrappers: events are wired
 * and settings copied before the widget builds itself. Caption changes are pushed live once the
 * widget exists.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditButtonSimple;

@SuppressWarnings("ConstantConditions")
public class gsAbstractEditButtonSimple extends gsAbstractEditBaseControl {

    public void CreateVisualComponent() {
        setComponent(new gsEditButtonSimple(getContext()));

        AssignEvents();
        SetCommonProperties();

        ((gsEditButtonSimple) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    @Override
    public void setCaption(String caption) {
        super.setCaption(caption);
        if (component != null) ((gsEditButtonSimple) getComponent()).setCaption(caption);
    }
}
