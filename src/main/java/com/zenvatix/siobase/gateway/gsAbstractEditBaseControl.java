/*
 * Holds the layout, style, data-binding and state settings of an edit control apart from the
 * visual widget, and relays them to a gsEditBaseControl kept in component. Subclasses create the
 * widget, call AssignEvents to route clicks and value changes through this wrapper and the
 * attached gsEditor, then call SetCommonProperties to copy every stored setting onto it. Until a
 * widget exists, most setters only store values. setEnabled, setVisible and SetSize also push live
 * changes to an existing widget, and value access returns null without one. Binding-change
 * subscribers are kept in their own list and called in the order added.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;

import java.util.ArrayList;

@SuppressWarnings({"EmptyMethod", "ConstantConditions", "UnusedParameters"})
public abstract class gsAbstractEditBaseControl{

    /*
      Properties.
    */

    private ViewParent parent;
    protected Context context;
    private int top;
    private int left;
    // Width and height start as the layout WRAP_CONTENT constant, so a control with no explicit
    // size and no editor sizes to its content. SetValuesFromEditor replaces both when an editor is
    // attached.
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private String caption;
    private Object dataSource;
    private pCursor dataCursor;
    private Object abstractBinding;
    private Camera.Size size;
    private Point location;
    // Enabled and visible default to true. Required and onlyRead start null and reach the widget
    // as null unless they are set.
    private Boolean enabled = true;
    private Boolean required;
    private Boolean onlyRead;
    private Boolean visible = true;
    private gsEditor editor;
    private Object parentView;
    // Copied to the widget through setIdentifier only in SetCommonProperties, so changing it after
    // that has no effect on an existing widget.
    private int id;

    public boolean getHideCaption() {
        return hideCaption;
    }

    public void setHideCaption(boolean hideCaption) {
        this.hideCaption = hideCaption;
    }

    // Read only by SetCommonProperties, so a change made after the widget is configured does not
    // reach it.
    protected boolean hideCaption = false;

    public ViewParent getParent() {
        return parent;
    }

    public void setParent(ViewParent parent) {
        this.parent = parent;
    }

    public Object getParentView() {
        return parentView;
    }

    public void setParentView(Object parentView) {
        this.parentView = parentView;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCaption() {
        return caption;
    }

    // Only stores the caption here. The button and day wrappers override this so the caption is
    // also pushed to an existing widget.
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getOnlyRead() {
        return onlyRead;
    }

    public void setOnlyRead(Boolean onlyRead) {
        this.onlyRead = onlyRead;
    }

    public gsEditor getEditor() {
        return editor;
    }

    public void setEditor(gsEditor editor) {
        this.editor = editor;
    }

    public Object getDataSource() {
        return dataSource;
    }

    public void setDataSource(Object binding) {
        this.dataSource = binding;
    }

    public Object getAbstractBinding() {
        return abstractBinding;
    }

    public void setAbstractBinding(Object abstractBinding) {
        this.abstractBinding = abstractBinding;
    }

    public Camera.Size getSize() {
        return size;
    }

    public void setSize(Camera.Size size) {
        this.size = size;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    // Stores the flag and then calls ChangeEnabled, which forwards it to the widget if one exists.
    // Before creation, SetCommonProperties applies the value later.
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
        ChangeEnabled();
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public Boolean getVisible() {
        return visible;
    }

    // Forwards the flag straight to an existing widget. With no widget, the value waits for
    // SetCommonProperties.
    public void setVisible(Boolean visible) {
        this.visible = visible;

        if (component != null) ((gsEditBaseControl) component).setVisible(visible);
    }

    // Font size defaults to 14. The other element style fields below start null and are passed to
    // the widget as null unless set.
    protected Float elementFontSize = 14f;

    public Float getElementFontSize() {
        return elementFontSize;
    }

    public void setElementFontSize(Float elementFontSize) {
        this.elementFontSize = elementFontSize;
    }

    protected Paint elementBackground;

    public Paint getElementBackground() {
        return elementBackground;
    }

    public void setElementBackground(Paint elementBackground) {
        this.elementBackground = elementBackground;
    }

    protected Paint elementBorderBrush;

    public Paint getElementBorderBrush() {
        return elementBorderBrush;
    }

    public void setElementBorderBrush(Paint elementBorderBrush) {
        this.elementBorderBrush = elementBorderBrush;
    }

    protected Float elementBorderThickness;

    public Float getElementBorderThickness() {
        return elementBorderThickness;
    }

    public void setElementBorderThickness(Float elementBorderThickness) {
        this.elementBorderThickness = elementBorderThickness;
    }

    protected Float elementBorderCornerRadius;

    public Float getElementBorderCornerRadius() {
        return elementBorderCornerRadius;
    }

    public void setElementBorderCornerRadius(Float elementBorderCornerRadius) {
        this.elementBorderCornerRadius = elementBorderCornerRadius;
    }

    protected Float elementBorderPadding;

    public Float getElementBorderPadding() {
        return elementBorderPadding;
    }

    public void setElementBorderPadding(Float elementBorderPadding) {
        this.elementBorderPadding = elementBorderPadding;
    }

    protected  Color elementFontColor;

    public Color getElementFontColor() {
        return elementFontColor;
    }

    public void setElementFontColor(Color elementFontColor) {
        this.elementFontColor = elementFontColor;
    }

    /*
      Variables.
    */

    protected Object component;

    // component holds the visual widget as an Object, and most methods cast it to
    // gsEditBaseControl without checking, so whatever is stored here must be of that type. Dispose
    // resets it to null.
    public Object getComponent() {
        return component;
    }

    public void setComponent(Object component) {
        this.component = component;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public pCursor getDataCursor() {
        return dataCursor;
    }

    public void setDataCursor(pCursor value) {
        dataCursor = value;
    }

    // Copies position and size from the attached editor, overwriting anything set through setTop,
    // setLeft, setWidth or setHeight. It needs a non-null editor, so callers check for one first.
    public void SetValuesFromEditor()
    {
        setTop(this.getEditor().getEditorYPos());
        setLeft(this.getEditor().getEditorXPos());
        setWidth(this.getEditor().getEditorWidth());
        setHeight(this.getEditor().getEditorHeight());
    }

    // Must run after setComponent, since it casts and writes to component without a null check.
    // When an editor is attached, its position and size replace the stored ones first, then every
    // stored setting is copied onto the widget in one pass.
    protected void SetCommonProperties() {

        if (editor != null) SetValuesFromEditor();

        //noinspection ConstantConditions
        ((gsEditBaseControl) component).setViewTop(top);
        ((gsEditBaseControl) component).setViewLeft(left);
        ((gsEditBaseControl) component).setViewWidth(width);
        ((gsEditBaseControl) component).setViewHeight(height);
        ((gsEditBaseControl) component).setCaption(caption);
        ((gsEditBaseControl) component).setDataSource(dataSource);
        ((gsEditBaseControl) component).setDataCursor(dataCursor);
        ((gsEditBaseControl) component).setEditor(editor);
        ((gsEditBaseControl) component).setElementBackground(elementBackground);
        ((gsEditBaseControl) component).setElementBorderBrush(elementBorderBrush);
        ((gsEditBaseControl) component).setElementBorderCornerRadius(elementBorderCornerRadius);
        ((gsEditBaseControl) component).setElementBorderPadding(elementBorderPadding);
        ((gsEditBaseControl) component).setElementBorderThickness(elementBorderThickness);
        ((gsEditBaseControl) component).setElementFontColor(elementFontColor);
        ((gsEditBaseControl) component).setElementFontSize(elementFontSize);
        ((gsEditBaseControl) component).setEnabled(enabled);
        ((gsEditBaseControl) component).setLocation(location);
        ((gsEditBaseControl) component).setOnlyRead(onlyRead);
        ((gsEditBaseControl) component).setParentView(parent);
        ((gsEditBaseControl) component).setParentView(parentView);
        ((gsEditBaseControl) component).setRequired(required);
        ((gsEditBaseControl) component).setSize(size);
        ((gsEditBaseControl) component).setVisible(visible);
        ((gsEditBaseControl) component).setHideCaption(hideCaption);
        ((gsEditBaseControl) component).setIdentifier(id);

    }

    public void setId(int value){
        this.id=value;
    }

    public int getId() {
        return id;
    }

    // Re-sends the current enabled flag to the widget and does nothing while no widget exists.
    public void ChangeEnabled() {
        if (component != null) {
            //noinspection ConstantConditions
            ((gsEditBaseControl) component).setEnabled(enabled);
        }
    }

    // Passes the value straight to the widget. With no widget the value is dropped, not stored for
    // later.
    public void SetValue(Object Valor) {
        if (component != null) {
            //noinspection ConstantConditions
            ((gsEditBaseControl) component).SetValue(Valor);
        }
    }

    // Returns null both when no widget exists and when the widget itself reports null, so callers
    // cannot tell the two apart.
    public Object GetValue() {
        return component != null ? ((gsEditBaseControl) component).GetValue() : null;
    }

    // Updates the stored size and, if the widget exists, resizes it through its int overload. That
    // overload is separate from the Camera.Size property set by setSize.
    public void SetSize(int width, int height) {
        setWidth(width);
        setHeight(height);

        if (component != null)
            //noinspection ConstantConditions
            ((gsEditBaseControl) component).setSize(width, height);
    }

    // This and the layout helpers below pass their argument unchanged to the widget. They do
    // nothing before the widget is created or after Dispose.
    public void toRightOf(int rof) {
        if (component != null && component instanceof gsEditBaseControl)
            ((gsEditBaseControl) component).toRightOf(rof);
    }

    public void toBelowOf(int rof) {
        if (component != null && component instanceof gsEditBaseControl)
            ((gsEditBaseControl) component).toBelowOf(rof);
    }

    public void toTopOf(int rof) {
        if (component != null && component instanceof gsEditBaseControl)
            ((gsEditBaseControl) component).toTopOf(rof);
    }

    public void toLeftAlign() {
        if (component != null && component instanceof gsEditBaseControl)
            ((gsEditBaseControl) component).toLeftAlign();
    }

    // Lets the widget release itself, then drops the reference, so later SetValue calls are
    // ignored and GetValue returns null. A second call does nothing because of the null check.
    public void Dispose() {
        if (component != null && component instanceof gsEditBaseControl)
            ((gsEditBaseControl) component).Dispose();

        component = null;
    }

    // Holds a single click listener, which each setOnControlClickListener call replaces rather
    // than adds to. AssignEvents puts the editor's internal listener here when an editor is
    // attached.
    public OnAbstractControlClickListener onAbstractControlClickListener = null;

    public void setOnControlClickListener(OnAbstractControlClickListener listener) {
        onAbstractControlClickListener = listener;
    }

    // Holds a single value-change listener, called by ControlChangeValue after the editor has been
    // notified.
    public OnAbstractControlChangeValueListener onAbstractControlChangeValueListener = null;

    public void setOnControlChangeValueListener(OnAbstractControlChangeValueListener listener) {
        onAbstractControlChangeValueListener = listener;
    }

    // Receives value changes relayed from the widget. The editor's CurrentValueChanged runs before
    // the external listener.
    protected void ControlChangeValue(Object sender, Object value) {
        if (editor != null) {
            editor.CurrentValueChanged(sender, value);
        }

        if (onAbstractControlChangeValueListener != null)
            onAbstractControlChangeValueListener.onChangeValue(sender, value);
    }

    // Must run after setComponent and before any click or change can occur. With an editor, it
    // routes this control's clicks to the editor's onEditorControlClickListener, replacing any
    // click listener set earlier, and lets the editor read and write the value through GetValue
    // and SetValue. In every case it subscribes to the widget's click and change events, and those
    // handlers read this wrapper's listener fields when each event fires, so listeners set later
    // still take effect.
    protected void AssignEvents() {
        if (editor != null) {
            //noinspection unchecked
            editor.internalListener = new OnAbstractControlClickListener() {
                @Override
                public void onClick(Object sender, gsEditor editor) {
                    // The editor used here is the one passed with the click, which hides the field
                    // of the same name.
                    if (editor.onEditorControlClickListener != null)
                        editor.onEditorControlClickListener.onClick(sender, editor);
                }
            };

            //noinspection unchecked
            setOnControlClickListener((OnAbstractControlClickListener) editor.internalListener);

            // Gives the editor pull and push access to the current value through this wrapper's
            // null-checked GetValue and SetValue.
            editor.setOnCurrentValueListener(new gsEditor.OnCurrentValueListener() {
                @Override
                public Object onGetCurrentValue() {
                    return GetValue();
                }

                @Override
                public void OnSetCurrentValue(Object value) {
                    SetValue(value);
                }
            });
        }

        //noinspection ConstantConditions
        ((gsEditBaseControl) component).setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (onAbstractControlClickListener != null)
                    onAbstractControlClickListener.onClick(sender, editor);
            }
        });

        //noinspection ConstantConditions
        ((gsEditBaseControl) component).setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                ControlChangeValue(sender, value);
            }
        });
    }

    /*
      Clases.
     */

    public interface OnAbstractControlClickListener {

        void onClick(Object sender, gsEditor editor);
    }

    public interface OnAbstractControlChangeValueListener {

        void onChangeValue(Object sender, Object value);
    }

    // Unlike the single-listener fields above, this list keeps any number of subscribers. A
    // listener added twice is called twice, and remove drops only its first occurrence.
    public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<>();

    public void addOnBindingValueChanged(OnBindingValueChanged listener) {
        onBindingValueChanged.add(listener);
    }

    public void removeOnColumnChange(OnBindingValueChanged listener) {
        onBindingValueChanged.remove(listener);
    }

    public void clearOnBindingValueChanged() {
        onBindingValueChanged.clear();
    }

    // Calls each subscriber in the order added, with the same sender and collection. A subscriber
    // that adds or removes listeners during this loop makes the list iterator throw
    // ConcurrentModificationException.
    public void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap>  valuesCollection) {
        if (onBindingValueChanged != null)
            for (OnBindingValueChanged listener : onBindingValueChanged)
                listener.BindingValueChanged(sender, valuesCollection);
    }

    public interface OnBindingValueChanged {
        void BindingValueChanged(Object sender,  ArrayList<gsSubscriptorFieldMap>  valuesCollection);
    }

}
