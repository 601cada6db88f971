package com.zenvatix.siodroid.commons.persistence;

/**
 * Pack record.
 */
public class sdPacks {

    public String Codigo;
    public String Nombre;
}
