package com.zenvatix.siodroid.commons.persistence;

/**
 * Supplier record.
 */
public class sdProveedor {

    public String Codigo;
    public String Nombre;
    public String Direccion;
    public String Poblacion;
    public String CPostal;
    public String Provincia;
    public String Telefono;
    public String Email;
    public String NIF;
    public String Tarifa;
    public String Descuento;
    public String Estado;
    public String TipoImpuesto;
}
