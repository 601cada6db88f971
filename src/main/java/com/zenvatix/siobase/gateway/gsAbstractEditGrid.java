/*
 * Wraps a gsEditGrid and relays its edit and row-select events to listeners set on this wrapper.
 * Unlike the other wrappers, CreateVisualComponent does not call AssignEvents, so the base click,
 * value-change and editor hooks are not connected for a grid. Listener fields are read when each
 * event fires, so they may be set before or after creation.
 */
package com.zenvatix.siobase.gateway;

import android.content.ContentValues;

import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.persistence.gsEditor;

@SuppressWarnings("ConstantConditions")
public class gsAbstractEditGrid extends gsAbstractEditBaseControl {

    public void CreateVisualComponent() {
        setComponent(new gsEditGrid(getContext()));

        SetCommonProperties();

        ((gsEditGrid) getComponent()).setOnValueEditedListener(new gsEditGrid.OnValueEditedListener() {
            @Override
            public boolean onValueEdited(Object sender, gsEditor editor, ContentValues values) {
                // With no listener, the edit is reported as accepted by returning true. A
                // listener's own return value is passed back to the grid unchanged.
                return (onValueEditedListener != null) ? onValueEditedListener.onValueEdited(sender, editor, values) : true;
            }

            @Override
            public boolean onValueEditedNoRefresh(Object sender, gsEditor editor, ContentValues values) {
                return (onValueEditedListener != null) ? onValueEditedListener.onValueEditedNoRefresh(sender, editor, values) : true;
            }
        });

        ((gsEditGrid) getComponent()).setOnControlSelectListener(new gsEditGrid.OnControlSelectListener() {
            @Override
            public void onSelect(Object sender, Object value, boolean isConfirmation, int layer) {
                if (onControlSelectListener != null)
                    onControlSelectListener.onSelect(sender, value, isConfirmation, layer);
            }
        });

        ((gsEditGrid) getComponent()).CreateVisualComponent();

    }

    /**
     * AddColumn and DoNow cast the component without a null check, so they must be called after
     * CreateVisualComponent and before Dispose.
     */
    public void AddColumn(gsEditor editor){
        ((gsEditGrid) getComponent()).AddColumn(editor);
    }
    public void DoNow(){
        ((gsEditGrid) getComponent()).DoNow();
    }


    public OnValueEditedListener onValueEditedListener = null;

    public void setOnValueEditedListener(OnValueEditedListener listener) { onValueEditedListener = listener; }

    public interface OnValueEditedListener {
        boolean onValueEdited(Object sender,  gsEditor editor, ContentValues values);
        boolean onValueEditedNoRefresh(Object sender,  gsEditor editor, ContentValues values);
    }

    public OnControlSelectListener onControlSelectListener = null;

    public void setOnControlSelectListener(OnControlSelectListener listener) {
        onControlSelectListener = listener;
    }

    public interface OnControlSelectListener {
        void onSelect(Object sender, Object value, boolean isConfirmation, int layer);
    }

}
