package com.zenvatix.siodroid.commons.persistence;

/**
 * Differentiation value assigned to an article.
 */
public class sdArticuloDiferenciaciones {

    public String Codigo_Articulo;
    public String Codigo_Diferenciacion;
    public String Valor_Diferenciacion;
}
