package com.zenvatix.siodroid.commons.persistence;

/**
 * Table (puesto) record of a zone; positions and sizes are held as text.
 */
public class sdPuesto {

    public String Codigo;
    public String Nombre;
    public String Zona_Codigo;
    public String Tipo;
    public String NumComensales;
    public String Agrupable;
    public String Texto;
    public String Codigo_Grafico;
    public String Color;
    public String ColorTexto;
    public String XPOS;
    public String YPOS;
    public String XRESIZE;
    public String YRESIZE;
    public String WIDTH;
    public String HEIGHT;
}
