package com.zenvatix.siodroid.commons.persistence;

/**
 * Customer record; every value, including Descuento and Recargo, is held as text.
 */
public class sdCliente {

    public String Codigo;
    public String Nombre;
    public String Direccion;
    public String Poblacion;
    public String CPostal;
    public String Provincia;
    public String Telefono;
    public String Tarifa;
    public String Descuento;
    public String Email;
    public String NIF;
    public String NIF2;
    public String Estado;
    public String Recargo;
    public String CodigoTarjeta;
    public String Observaciones;
    public String TipoImpuesto;
}
