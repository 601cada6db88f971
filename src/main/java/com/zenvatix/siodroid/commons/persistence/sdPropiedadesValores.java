package com.zenvatix.siodroid.commons.persistence;

/**
 * One value of a property.
 */
public class sdPropiedadesValores {

    public String Codigo_Propiedad;
    public String Codigo;
    public String Nombre;
}
