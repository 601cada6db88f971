package com.zenvatix.siodroid.commons.persistence;

/**
 * One configuration value (Clase, Codigo, Valor).
 */
public class sdConfiguracion {

    public String Clase;
    public String Codigo;
    public String Valor;
}
