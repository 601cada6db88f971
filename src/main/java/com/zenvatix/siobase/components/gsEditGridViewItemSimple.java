package com.zenvatix.siobase.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

/**
 * The data of one cell of a gsEditGridView, read once from its row and kept while the grid lives:
 * code, name, image bytes, own colour; plus what drawing it produced (decoded bitmap, coloured
 * background and its text colour), so that a cell shown again is not rebuilt.
 */
public class gsEditGridViewItemSimple {

    private String codigo;
    private String nombre;
    private byte[] imagen;
    private boolean hascolor;
    private int color;
    private Bitmap BITMAP;

    /**
     * True once loading the image failed, so it is not tried again.
     */
    public boolean imageIsNull = false;

    /**
     * Background built for the cell's colour and the text colour that goes with it.
     */
    public LayerDrawable COLORDRAWABLE = null;
    public int COLORTEXTO = Color.BLACK;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public byte[] getImagen() {
        return imagen;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    public boolean getHasColor() {
        return hascolor;
    }

    public void setHasColor(boolean hascolor) {
        this.hascolor = hascolor;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Bitmap getBITMAP() {
        return BITMAP;
    }

    public void setBITMAP(Bitmap BITMAP) {
        this.BITMAP = BITMAP;
    }
}
