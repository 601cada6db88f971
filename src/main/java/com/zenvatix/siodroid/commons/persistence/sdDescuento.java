package com.zenvatix.siodroid.commons.persistence;

/**
 * Discount record; Porcentaje and Importe are held as text.
 */
public class sdDescuento {

    public String Codigo;
    public String Nombre;
    public String Tipo;
    public String Porcentaje;
    public String Importe;
}
