package com.zenvatix.siodroid.commons.persistence;

/**
 * Permission record.
 */
public class sdPermiso {

    public String Codigo;
    public String Nombre;
}
