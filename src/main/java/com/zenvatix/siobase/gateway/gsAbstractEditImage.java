package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.components.gsEditImage;

public class gsAbstractEditImage extends gsAbstractEditBaseControl {

    /**
     * Categories and images offered by the image picker; passed to the component when it is built.
     */
    public pCursor cursorCategorias = null;
    public pCursor cursorImagenes = null;

    public void CreateVisualComponent() {
        setComponent(new gsEditImage(this.getContext()));

        ((gsEditImage) getComponent()).cursorCategorias = cursorCategorias;
        ((gsEditImage) getComponent()).cursorImagenes = cursorImagenes;

        AssignEvents();
        SetCommonProperties();
        ((gsEditImage) this.getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }
}
