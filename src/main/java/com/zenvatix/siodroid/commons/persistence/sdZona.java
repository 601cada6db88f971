package com.zenvatix.siodroid.commons.persistence;

/**
 * Zone record.
 */
public class sdZona {

    public String Codigo;
    public String Nombre;
    public String Tarifa;
}
