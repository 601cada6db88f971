package com.zenvatix.siobase.common;

import android.graphics.drawable.Drawable;

/**
 * One button of a button grid (gsEditGridView): its code, caption, image, whether it can be
 * pressed, whether it is selected, and any value the screen keeps with it (e.g. the page it launches).
 */
public class pButtonSimple {
    public String Codigo;
    public String Nombre;
    public Drawable Imagen;
    /** Buttons are enabled unless a screen says otherwise. */
    public boolean Enabled = true;
    public Object InfoExtra;
    /** In multi-select grids: "A" when the button is selected, "I" when not. */
    public String Estado;
}
