package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditDummy;

/**
 * A blank line between two rows of editors. Its component is a plain LinearLayout, not a
 * gsEditBaseControl, so no common properties or events are applied.
 */
public class gsAbstractEditDummy extends gsAbstractEditBaseControl {

    public void CreateVisualComponent() {
        setComponent(gsEditDummy.getComponent(this.getContext()));
    }
}
