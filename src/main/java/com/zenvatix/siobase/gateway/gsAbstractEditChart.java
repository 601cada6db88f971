package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditChartV2;

public class gsAbstractEditChart extends gsAbstractEditBaseControl {

    /**
     * The chart reads its type and fields from the editor, and its data from the data cursor.
     */
    public void CreateVisualComponent() {
        setComponent(new gsEditChartV2(this.getContext()));
        AssignEvents();
        SetCommonProperties();
        ((gsEditChartV2) this.getComponent()).CreateVisualComponent();
    }

    /**
     * Draws the chart from the current rows; ignored before the component exists.
     */
    public void DoNow() {
        if (this.getComponent() != null)
            ((gsEditChartV2) this.getComponent()).DoNow();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }
}
