/*
 * Wraps a gsEditGridView behind the common edit-control base. CreateVisualComponent builds the
 * component, maps the editor's grid item type onto it, wires its events and then has it build
 * itself. Every accessor afterwards forwards to that component, returning 0, null or
 * GridViewKind.Default while none exists. Selection and multi-select events from the component are
 * relayed through this object's own listener fields, which are read each time an event fires.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;

public class gsAbstractEditGridView extends gsAbstractEditBaseControl {
    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.custom;
    public interface OnControlSelectListener {
        public void onSelect(Object sender, Object value, boolean isConfirmation, int layer);
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    /**
     * The component must be created first, because every later step, including the casts below,
     * works on the component field that setComponent fills.
     */
    public void CreateVisualComponent() {
        setComponent(new gsEditGridView(this.getContext()));

        // Only the exact types "Familia" and "Articulo" change the component's itemKind. Any other
        // value, or no editor at all, leaves whatever itemKind the new component started with.
        // Both tests run before the component builds itself, so the value is already in place
        // then.
        if (getEditor()!=null) {
            if (pBasics.isEquals(getEditor().getGridItemsType(), "Familia"))
                ((gsEditGridView) component).itemKind = pEnum.enumItemKind.familia;
            if (pBasics.isEquals(getEditor().getGridItemsType(), "Articulo"))
                ((gsEditGridView) component).itemKind = pEnum.enumItemKind.articulo;
        }

        AssignEvents();
        SetCommonProperties();

        ((gsEditGridView) component).setOnControlSelectListener(new gsEditGridView.OnControlSelectListener() {
            @Override
            public void onSelect(Object sender, Object value, boolean isConfirmation, int layer) {
                // The field is read when the event fires, not when it is wired here, so a listener
                // set after CreateVisualComponent still receives events. With no listener set, the
                // event is dropped.
                if (onControlSelectListener != null)
                    onControlSelectListener.onSelect(sender, value, isConfirmation, layer);
            }
        });

        ((gsEditGridView) component).setOnItemMultiSelectChange(OIM);

        ((gsEditGridView) this.getComponent()).CreateVisualComponent();
    }

    public OnControlSelectListener onControlSelectListener = null;

    public interface OnItemMultiSelectChange {
        public void onChange(gsEditor parent, int posicion, boolean valor);
    }

    /**
     * Falls back to 0 when no component has been created yet.
     */
    public int getSelectedElement() {
        int result = 0;

        if (this.component!=null)
            result= ((gsEditGridView) component).getSelectedElement();

        return result;
    }

    /**
     * These setters keep nothing locally. A value passed before CreateVisualComponent is
     * discarded, so they must be called after it.
     */
    public void setSelectedElement(int value) {
        if (this.component!=null)
            ((gsEditGridView) component).setSelectedElement(value);
    }

    public void setColores(ArrayList<Integer> value) {
        if (this.component!=null)
            ((gsEditGridView) component).setColores(value);
    }

    /**
     * Returns null, not an empty list, when no component exists, so callers must check for it.
     */
    public ArrayList<Integer> getColores() {
        ArrayList<Integer> result = null;

        if (this.component!=null)
            result= ((gsEditGridView) component).getColores();

        return result;
    }

    public void setButtons(ArrayList<pButtonSimple> value) {
        if (this.component!=null)
            ((gsEditGridView) component).setButtons(value);
    }

    public ArrayList<pButtonSimple> getButtons() {
        ArrayList<pButtonSimple> result = null;

        if (this.component!=null)
            result= ((gsEditGridView) component).getButtons();

        return result;
    }

    public void setDevices(ArrayList<pCommonClases.DeviceButton> value) {
        if (this.component!=null)
            ((gsEditGridView) component).setDevices(value);
    }

    public ArrayList<pCommonClases.DeviceButton> getDevices() {
        ArrayList<pCommonClases.DeviceButton> result = null;

        if (this.component!=null)
            result= ((gsEditGridView) component).getDevices();

        return result;
    }

    public void setParametros(ArrayList<pCommonClases.ParametroButton> value) {
        if (this.component!=null)
            ((gsEditGridView) component).setParametros(value);
    }

    public ArrayList<pCommonClases.ParametroButton> getParametros() {
        ArrayList<pCommonClases.ParametroButton> result = null;

        if (this.component!=null)
            result= ((gsEditGridView) component).getParametros();

        return result;
    }

    public void setViewKind(pEnum.GridViewKind value) {
        if (this.component!=null)
            ((gsEditGridView) component).setViewKind(value);
    }

    /**
     * Default is returned when no component exists, which cannot be told apart from a component
     * that is really in Default mode.
     */
    public pEnum.GridViewKind getViewKind() {
        pEnum.GridViewKind result = pEnum.GridViewKind.Default;

        if (this.component!=null)
            result= ((gsEditGridView) component).getViewKind();

        return result;
    }

    /**
     * Created along with the object, so it already exists when CreateVisualComponent attaches it.
     * Like the select relay, it reads onItemMultiSelectChange at event time.
     */
    gsEditGridView.OnItemMultiSelectChange OIM= new gsEditGridView.OnItemMultiSelectChange() {
        @Override
        public void onChange(gsEditor parent, int posicion, boolean valor) {
            if (onItemMultiSelectChange!=null)
                onItemMultiSelectChange.onChange(parent, posicion, valor);
        }
    };

    public void setOnControlSelectListener(OnControlSelectListener listener) {
        onControlSelectListener=listener;
    }

    public OnItemMultiSelectChange onItemMultiSelectChange=null;
    public void setOnItemMultiSelectChange(OnItemMultiSelectChange listener) {
        onItemMultiSelectChange=listener;
    }
}
