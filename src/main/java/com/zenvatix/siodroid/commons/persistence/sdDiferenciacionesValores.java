package com.zenvatix.siodroid.commons.persistence;

/**
 * One value of a differentiation.
 */
public class sdDiferenciacionesValores {

    public String Codigo_Diferenciacion;
    public String Codigo;
    public String Nombre;
    public String Extender_Articulo;
    public String Extender_CodBarras;
}
