package com.zenvatix.siodroid.commons.persistence;

/**
 * One value of a modifier.
 */
public class sdModificadoresValores {

    public String Codigo_Modificador;
    public String Codigo;
    public String Nombre;
}
