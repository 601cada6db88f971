package com.zenvatix.siodroid.commons.persistence;

/**
 * Property record.
 */
public class sdPropiedades {

    public String Codigo;
    public String Nombre;
}
