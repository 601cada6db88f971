package com.zenvatix.siodroid.commons.persistence;

/**
 * Modifier assigned to an article.
 */
public class sdArticuloModificadores {

    public String Codigo_Articulo;
    public String Codigo_Modificador;
}
