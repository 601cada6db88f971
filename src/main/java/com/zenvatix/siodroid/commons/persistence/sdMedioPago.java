package com.zenvatix.siodroid.commons.persistence;

/**
 * Payment method record; Valor is held as text.
 */
public class sdMedioPago {

    public String Codigo;
    public String Nombre;
    public String Tipo;
    public String Valor;
    public String Estado;
}
