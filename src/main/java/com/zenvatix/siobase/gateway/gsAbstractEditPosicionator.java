package com.zenvatix.siobase.gateway;

import android.view.View;

import com.zenvatix.siobase.components.gsEditPosicionator;

/**
 * An empty place holder that takes a position in the layout. Its component is a plain
 * LinearLayout; it gets the id given with setId, so that the next editors can be placed beside it.
 */
public class gsAbstractEditPosicionator extends gsAbstractEditBaseControl {

    public void CreateVisualComponent() {
        setComponent(gsEditPosicionator.getComponent(this.getContext()));
        if (getId() != 0)
            ((View) getComponent()).setId(getId());
    }
}
