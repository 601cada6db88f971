/*
 * Holds one modifier entry of a ticket line: modifier and value codes and names plus a Linea
 * number. Every setter stores its value and then notifies the registered listener, if any, passing
 * this object. compareTo orders entries by Linea, ascending.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketLineaModificador implements Comparable<sdTicketLineaModificador> {
	/**
	 * Transient, so default Java serialization skips it; while it is null, setters notify nobody.
	 */
	transient OnTicketLineaModificadorListener onTicketLineaModificadorListener=null;
	public void setOnTicketLineaModificadorListener(OnTicketLineaModificadorListener onTicketLineaModificadorListener) {this.onTicketLineaModificadorListener = onTicketLineaModificadorListener;}
	public void clearAllListeners(){onTicketLineaModificadorListener=null;}

	private String CodigoModificador;
	private String NombreModificador;
	private String CodigoModificadorValor;
	private Integer Linea;
	private String NombreModificadorValor;

	public Integer getLinea() {return this.Linea;}
	public void setLinea(Integer linea) {this.Linea = linea;doMessage();}
	public String getCodigoModificador() {return this.CodigoModificador;}
	public void setCodigoModificador(String codigoModificador) {this.CodigoModificador = codigoModificador;doMessage();}
	public String getNombreModificador() {return this.NombreModificador;}
	public void setNombreModificador(String nombreModificador) {this.NombreModificador = nombreModificador;doMessage();}
	public String getCodigoModificadorValor() {return this.CodigoModificadorValor;}
	public void setCodigoModificadorValor(String codigoModificadorValor) {this.CodigoModificadorValor = codigoModificadorValor;doMessage();}
	public String getNombreModificadorValor() {return this.NombreModificadorValor;}
	public void setNombreModificadorValor(String nombreModificadorValor) {this.NombreModificadorValor = nombreModificadorValor;doMessage();}
	
	
	/**
	 * Called after each field assignment, so the listener always sees the new value already
	 * stored.
	 */
	private void doMessage(){
		if (onTicketLineaModificadorListener!=null){
			onTicketLineaModificadorListener.onTicketLineaModificadorChanged(this);
		}
	}
	
	//The listener interface
	public interface OnTicketLineaModificadorListener{
		void onTicketLineaModificadorChanged(sdTicketLineaModificador sdTicketLineaModificador);
	}

	//Easiest way to sort the collection
	@Override
	public int compareTo(sdTicketLineaModificador anotherItem) throws ClassCastException {
		// A null argument fails this test and throws ClassCastException instead of
		// NullPointerException.
		if (!(anotherItem instanceof sdTicketLineaModificador)) 
		throw new ClassCastException("A sdTicketLineaModificador object expected.");
		
		// Unboxing throws NullPointerException if the other item's Linea is null; this.Linea must
		// be set too.
		int anotherItemLinea = ((sdTicketLineaModificador) anotherItem).getLinea();
		
		// The difference gives ascending order: Linea 3 against 5 returns -2, so 3 sorts first.
		return this.Linea-anotherItemLinea;
		
	}

}
