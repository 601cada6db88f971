/*
 * Wraps a gsEditDateRange, exposing its from and to dates and its range mode, and keeps five page
 * flags of its own that setTabs copies onto the widget's public fields. The widget is built with
 * the width and height known at creation, so editor geometry is applied before the constructor
 * runs. While no widget exists, the date and mode getters return null and the setters ignore the
 * value.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditDateRange;

import java.util.Date;

@SuppressWarnings({"unused", "ConstantConditions"})
public class gsAbstractEditDateRange extends gsAbstractEditBaseControl {

    // All five page flags start true and live only in this wrapper until setTabs copies them.
    private boolean page_All_Enabled = true;
    private boolean page_Period_Enabled = true;
    private boolean page_Year_Enabled = true;
    private boolean page_Month_Enabled = true;
    private boolean page_Day_Enabled = true;

    public void CreateVisualComponent() {
        // Needed here, not only in SetCommonProperties, because the constructor below takes the
        // width and height. Without it, an editor-driven control would be built with the stored or
        // WRAP_CONTENT size.
        if (getEditor()!=null) SetValuesFromEditor();

        setComponent(new gsEditDateRange(getContext(),getWidth(),getHeight()));

        AssignEvents();
        SetCommonProperties();
        ((gsEditDateRange) getComponent()).CreateVisualComponent();

    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public Date getFromDate() {
        //noinspection ConstantConditions
        return (getComponent() != null) ? ((gsEditDateRange) getComponent()).getFromDate() : null;
    }

    public void setFromDate(Date value) {
        if (getComponent() != null) ((gsEditDateRange) getComponent()).setFromDate(value);
    }

    public Date getToDate() {
        //noinspection ConstantConditions
        return (getComponent() != null) ? ((gsEditDateRange) getComponent()).getToDate() : null;
    }

    public void setToDate(Date value) {
        if (getComponent() != null) ((gsEditDateRange) getComponent()).setToDate(value);
    }

    public pEnum.DateRangeModeEnum getDateRangeMode() {
        //noinspection ConstantConditions
        return (getComponent() != null) ? ((gsEditDateRange) getComponent()).getDateRangeMode() : null;
    }

    public void setDateRangeMode(pEnum.DateRangeModeEnum value) {
        if (getComponent() != null) ((gsEditDateRange) getComponent()).setDateRangeMode(value);
    }

    public boolean isPage_All_Enabled() {
        return page_All_Enabled;
    }

    public void setPage_All_Enabled(boolean page_All_Enabled) {
        this.page_All_Enabled = page_All_Enabled;
    }

    public boolean isPage_Period_Enabled() {
        return page_Period_Enabled;
    }

    public void setPage_Period_Enabled(boolean page_Period_Enabled) {
        this.page_Period_Enabled = page_Period_Enabled;
    }

    public boolean isPage_Year_Enabled() {
        return page_Year_Enabled;
    }

    public void setPage_Year_Enabled(boolean page_Year_Enabled) {
        this.page_Year_Enabled = page_Year_Enabled;
    }

    public boolean isPage_Month_Enabled() {
        return page_Month_Enabled;
    }

    public void setPage_Month_Enabled(boolean page_Month_Enabled) {
        this.page_Month_Enabled = page_Month_Enabled;
    }

    public boolean isPage_Day_Enabled() {
        return page_Day_Enabled;
    }

    public void setPage_Day_Enabled(boolean page_Day_Enabled) {
        this.page_Day_Enabled = page_Day_Enabled;
    }

    // Copies the flags as they are at the time of the call and does nothing before
    // CreateVisualComponent. A flag changed later needs another setTabs call to reach the widget.
    public void setTabs(){
        if (getComponent() != null) {
            ((gsEditDateRange) getComponent()).page_All_Enabled = page_All_Enabled;
            ((gsEditDateRange) getComponent()).page_Day_Enabled = page_Day_Enabled;
            ((gsEditDateRange) getComponent()).page_Month_Enabled = page_Month_Enabled;
            ((gsEditDateRange) getComponent()).page_Period_Enabled = page_Period_Enabled;
            ((gsEditDateRange) getComponent()).page_Year_Enabled = page_Year_Enabled;
        }
    }


}
