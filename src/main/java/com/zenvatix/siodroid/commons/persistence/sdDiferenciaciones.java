package com.zenvatix.siodroid.commons.persistence;

/**
 * Differentiation (size, colour, ...) record; the positions are held as text.
 */
public class sdDiferenciaciones {

    public String Codigo;
    public String Nombre;
    public String PosCodigo;
    public String PosCodBarra;
}
