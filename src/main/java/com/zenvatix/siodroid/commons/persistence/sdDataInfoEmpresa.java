/*
 * Plain holder with public fields and no behavior: String values for each entry plus one byte
 * array, Imagen.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdDataInfoEmpresa {

	public String NombreFiscal;
	public String NombreComercial;
	public String Direccion;
	public String Poblacion;
	public String CPostal;
	public String Provincia;
	public String Telefono;
	public String Fax;
	public String NIF;
	public String Email;
	public String PIE1;
	public String PIE2;
	public String PIE3;
	
	// Cabecera y Pie libre
	public String UsaCabeceraLibre;
	public String CabeceraLibre;
	public String PieLibre;
	
	public byte[] Imagen;

}
