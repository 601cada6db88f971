/*
 * Plain holder of a code, a name, six printer strings, a print type and a grouping value, with no
 * behaviour.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdGrupoProduccion
{
    public String Codigo;
    public String Nombre;
    public String Impresora1;
    public String Impresora2;
    public String Impresora3;
    public String Impresora4;
    public String Impresora5;
    public String Impresora6;
    public String TipoImpresion;

    public String Agrupado;
}
