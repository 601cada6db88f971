/*
 * Plain holder linking a tariff code to an article code, with tax and amount kept as strings.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTarifaArticulos 
{
	/*BEGIN POJO*/
	public String Codigo_Tarifa;
	public String Codigo_Articulo;
	public String Impuesto;
	public String Importe;
	/*END POJO*/

}
