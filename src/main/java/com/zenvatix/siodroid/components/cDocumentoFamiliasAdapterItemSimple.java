package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;

import com.zenvatix.siodroid.database.cPersistDocFamilias;

/**
 * Per-family data of the document screen shared between item views. It also holds the cached bitmap, so views bound to
 * the same object reuse one decoded image.
 */
public class cDocumentoFamiliasAdapterItemSimple {

    private String codigo;
    private String nombre;
    private byte[] imagen;
    public boolean hasimage;
    public boolean hascolor;
    public int color;
    cPersistDocFamilias.cFamilia FAMILIA;
    /**
     * Set after a lookup finds no image. The synchronous path then skips further queries.
     */
    public boolean imageIsNull = false;
    private Bitmap BITMAP;

    public Bitmap getBITMAP() {
        return BITMAP;
    }

    public void setBITMAP(Bitmap value) {
        BITMAP = value;
    }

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

    public boolean getHasImage() {
        return hasimage;
    }

    public void setHasImage(boolean value) {
        hasimage = value;
    }

    public boolean getHasColor() {
        return hascolor;
    }

    public void setHasColor(boolean value) {
        hascolor = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int value) {
        color = value;
    }
}
