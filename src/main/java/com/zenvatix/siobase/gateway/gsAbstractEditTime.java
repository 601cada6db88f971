/*
 * Wraps a gsEditButtonTime built in the usual order, and keeps its caption in step with the base
 * control's caption.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditButtonTime;

public class gsAbstractEditTime extends gsAbstractEditBaseControl {

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public void CreateVisualComponent() {
        setComponent(new gsEditButtonTime(this.getContext()));
        AssignEvents();
        SetCommonProperties();

        ((gsEditButtonTime) this.getComponent()).CreateVisualComponent();
    }

    /**
     * Stores the caption in the base control and also pushes it to the component when one exists,
     * so later caption changes reach the visible control.
     */
    @Override
    public void setCaption(String caption) {
        super.setCaption(caption);

        if (this.component!=null)
            ((gsEditButtonTime) this.getComponent()).setCaption(caption);
    }
}
