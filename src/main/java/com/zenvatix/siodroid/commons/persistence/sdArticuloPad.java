package com.zenvatix.siodroid.commons.persistence;

/**
 * Pad page of an article.
 */
public class sdArticuloPad {

    public String Codigo;
    public String Info;
    /**
     * Image kept as raw bytes.
     */
    public byte[] Imagen;
}
