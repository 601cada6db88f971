package com.zenvatix.siodroid.commons.persistence;

/**
 * Modifier record.
 */
public class sdModificadores {

    public String Codigo;
    public String Nombre;
}
