package com.zenvatix.siodroid.commons.persistence;

/**
 * Supplement article assigned to an article.
 */
public class sdArticuloSuplementos {

    public String Codigo_Articulo;
    public String Codigo_Suplemento;
}
