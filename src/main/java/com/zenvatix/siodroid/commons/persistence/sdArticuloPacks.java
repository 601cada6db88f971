/*
 * Plain holder of four public String fields, with no behavior.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdArticuloPacks {
    public String Grupo;
    public String Codigo_Articulo;
    public String Codigo_Pack;
    public String Recargo;
}
