/*
 * Plain public-field holder for tariff data, all stored as strings, with no logic or change
 * notification.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTarifa 
{
	/*BEGIN POJO*/
	public String Codigo;
	public String Nombre;
	public String Tipo;
	public String ImpuestoIncluido;
	public String Impuesto;
	public String ImpuestoTarifa;
	public String Estado;
	/*END POJO*/

}
