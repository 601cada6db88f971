/*
 * Holds the two display texts and the two stored values of an on/off switch, and copies all four
 * into a new gsEditSwitch during CreateVisualComponent. The copy happens after the base events and
 * common properties are applied and before the component builds itself. Changes made after that
 * call do not reach the existing component, since the setters only update these fields.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditSwitch;

public class gsAbstractEditSwitch extends gsAbstractEditBaseControl {

    public String getTextNo() {
        return textNo;
    }

    public void setTextNo(String value) {
        textNo=value;
    }

    public String getTextYes() {
        return textYes;
    }

    public void setTextYes(String value) {
        textYes=value;
    }

    //Textos
    private String textNo="Inactivo";
    private String textYes="Activo";

    public String getValueNo() {
        return valueNo;
    }

    public void setValueNo(String valueNo) {
        this.valueNo = valueNo;
    }

    public String getValueYes() {
        return valueYes;
    }

    public void setValueYes(String value) {
        valueYes = value;
    }

    //valores posibles para ambos estados
    private String valueNo;
    private String valueYes;

    public void CreateVisualComponent() {
        setComponent(new gsEditSwitch(this.getContext()));
        AssignEvents();
        SetCommonProperties();
        ((gsEditSwitch) this.getComponent()).setValueNo(valueNo);
        ((gsEditSwitch) this.getComponent()).setValueYes(valueYes);
        ((gsEditSwitch) this.getComponent()).setTextNo(this.textNo);
        ((gsEditSwitch) this.getComponent()).setTextYes(this.textYes);
        ((gsEditSwitch) this.getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }
}
