package com.zenvatix.siodroid.commons.persistence;

/**
 * Family record; Orden and Color are held as text.
 */
public class sdFamilia {

    public String Codigo;
    public String Nombre;
    public String Visible;
    public String Orden;
    public String Color;
    /**
     * Image kept as raw bytes.
     */
    public byte[] Imagen;
}
