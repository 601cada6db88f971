/*
 * Plain holder of public String fields plus one byte array, Imagen.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdDivisa {

	public String Codigo;
	public String Nombre;
	public String Simbolo;
	public String Conversion;
	public String Estado;
	public String Derecha;
	public String Decimales;

	public byte[] Imagen;

}
