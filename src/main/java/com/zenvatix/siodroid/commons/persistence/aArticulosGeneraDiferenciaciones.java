/*
 * Pairs a value row and a property row, both ContentValues, with two integer sort keys. The
 * natural order and one comparator sort by OrderCodigo, and the other comparator sorts by
 * OrderCBarra, so a list can be ordered by either key with Collections.sort.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import java.util.Comparator;

public class aArticulosGeneraDiferenciaciones implements Comparable<aArticulosGeneraDiferenciaciones> {
	public int OrderCBarra;
	public int OrderCodigo;
	public ContentValues ValorRow;
	public ContentValues PropiedadRow;

		// For Sort 
		public static Comparator<aArticulosGeneraDiferenciaciones> aArticulosGeneraDiferenciacionesComparatorByOrderCBarra   = new Comparator<aArticulosGeneraDiferenciaciones>() {
			@Override
			public int compare(aArticulosGeneraDiferenciaciones item, aArticulosGeneraDiferenciaciones anotherItem) {
				// Boxing to Integer and using compareTo gives the sign without subtracting.
				Integer valor1 = item.OrderCBarra;
				Integer valor2 = anotherItem.OrderCBarra;					
				return valor1.compareTo(valor2);
			}  
		};
		public static Comparator<aArticulosGeneraDiferenciaciones> aArticulosGeneraDiferenciacionesComparatorByOrderCodigo  = new Comparator<aArticulosGeneraDiferenciaciones>() {
			@Override
			public int compare(aArticulosGeneraDiferenciaciones item, aArticulosGeneraDiferenciaciones anotherItem) {
				Integer valor1 = item.OrderCodigo;
				Integer valor2 = anotherItem.OrderCodigo;					
				return valor1.compareTo(valor2);
			}  
		};
		
		@Override
		public int compareTo(aArticulosGeneraDiferenciaciones anotherItem)  throws ClassCastException {
			// This check is false only for null, which then throws ClassCastException rather than
			// NullPointerException.
			if (!(anotherItem instanceof aArticulosGeneraDiferenciaciones)) {
				throw new ClassCastException("A sdTicketLinea object expected.");				
			} else {	
				int anotherItemLinea = anotherItem.OrderCodigo;
				// Negative when this key is smaller: OrderCodigo 3 against 7 gives -4, which puts
				// this item first.
				return this.OrderCodigo - anotherItemLinea;
			}
		}
}
