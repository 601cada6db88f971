/*
 * Wraps a gsEditDay with the shared creation order (events, common settings, then the widget's own
 * build). It pushes caption changes live and removes the widget's child views before the base
 * Dispose drops it.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditDay;

@SuppressWarnings("ConstantConditions")
public class gsAbstractEditDay extends gsAbstractEditBaseControl {

    public void CreateVisualComponent() {
        setComponent(new gsEditDay(getContext()));

        AssignEvents();
        SetCommonProperties();

        ((gsEditDay) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        if (getComponent() != null) ((gsEditDay) getComponent()).removeAllViews();
        super.Dispose();
    }

    @Override
    public void setCaption(String caption) {
        super.setCaption(caption);
        if (component != null) ((gsEditDay) getComponent()).setCaption(caption);
    }
}
