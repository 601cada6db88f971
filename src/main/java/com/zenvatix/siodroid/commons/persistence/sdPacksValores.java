/*
 * Plain data holder with four public string fields and no behaviour.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdPacksValores
{
    public String Codigo;
    public String Codigo_Pack;
    public String Nombre;
    public String Orden;

}
