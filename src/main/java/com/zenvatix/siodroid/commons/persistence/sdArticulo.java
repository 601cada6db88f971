/*
 * Row holder with public mutable fields and no behavior. Every field is a String except Imagen,
 * which is a byte array, so every other value is kept as text and any conversion falls to the code
 * that reads it.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdArticulo {

    public String CodBarras;
    public String Codigo;
    public String Nombre;
    public String GrupoProd;
    public String Familia;
    public String Tipo;
    public String PerteneceA;
    public String NombreCocina;
    public String StMin;
    public String StMax;
    public String VenderSinStock;
    public String FuerzaModificadores;
    public String FuerzaSuplementos;
    public String Visible;
    public String ControlaStock;
    public String IVA;
    public String IVA2;
    public String Estado;
    public String Favorito;
    public String AgeVerification;
    public String PrecioLibre;
    public String Orden;
    public String Color;
    public String Balanza;
    public String UnidadCodigo;
    public String UnidadValor;
    public String UVendidas;
    public String TipoPack;
    public byte[] Imagen;
    public String VendingCode;
    public String HasChildren;
    public String Devolucion;
}
