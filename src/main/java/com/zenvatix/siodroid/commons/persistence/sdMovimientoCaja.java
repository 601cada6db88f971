package com.zenvatix.siodroid.commons.persistence;

/**
 * One cash movement line (td_LineasParte) as sent to the server; the numbers are floats.
 */
public class sdMovimientoCaja {

    public String CodigoCaja;
    public Float CodigoParte;
    public Float Linea;
    public String UsuarioCreacion;
    public String FechaCreacion;
    public String Tipo;
    public String Nombre;
    public Float ImporteTotal;
    public String Estado;
    public String Analitica;
    public String MedioPago;
}
