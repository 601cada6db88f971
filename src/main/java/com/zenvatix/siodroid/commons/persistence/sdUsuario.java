package com.zenvatix.siodroid.commons.persistence;

/**
 * User record; TipoAcceso and Mano are held as text.
 */
public class sdUsuario {

    public String Codigo;
    public String Nombre;
    public String Direccion;
    public String Poblacion;
    public String CPostal;
    public String Provincia;
    public String Telefono;
    public String Password;
    public String Estado;
    public String TipoAcceso;
    public String CodigoTarjeta;
    public String SSOC;
    public String Mano;
    /**
     * Image kept as raw bytes.
     */
    public byte[] Imagen;
}
