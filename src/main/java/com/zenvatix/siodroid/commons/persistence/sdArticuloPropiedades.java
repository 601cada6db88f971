package com.zenvatix.siodroid.commons.persistence;

/**
 * Property value assigned to an article.
 */
public class sdArticuloPropiedades {

    public String Codigo_Articulo;
    public String Codigo_Propiedad;
    public String Valor_Propiedad;
}
