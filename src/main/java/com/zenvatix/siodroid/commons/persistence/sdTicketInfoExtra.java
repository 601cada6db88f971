/*
 * Holds one extra key-and-value pair for a ticket, Clase and Valor, and notifies its single
 * listener on every set, with no freeze mode.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketInfoExtra implements Comparable<sdTicketInfoExtra>
{
	/**
	 * Transient, so Java serialization skips it.
	 */
	transient OnTicketInfoExtraListener onTicketInfoExtraListener = null;
	
	public interface OnTicketInfoExtraListener
	{
		void onTicketInfoExtraChanged(sdTicketInfoExtra record);
	}
	
	public void setOnTicketInfoExtraListener(OnTicketInfoExtraListener onTicketInfoExtraListener)
	{
		this.onTicketInfoExtraListener = onTicketInfoExtraListener;
	}
	
	public void clearAllListeners()
	{
		this.onTicketInfoExtraListener = null;
	}

	/*BEGIN POJO*/
	private String Clase;
	private String Valor;
	/*END POJO*/
	
	public String getClase() {
		return Clase;
	}
	public void setClase(String clase) {
		Clase = clase;
		doMessage();
	}
	public String getValor() {
		return Valor;
	}
	public void setValor(String valor) {
		Valor = valor;
		doMessage();
	}
	
	private void doMessage()
	{
		if (onTicketInfoExtraListener != null)
			onTicketInfoExtraListener.onTicketInfoExtraChanged(this);
	}	
	
	// All items rank equal; there is no ordering key
	@Override
	public int compareTo(sdTicketInfoExtra anotherItem)
			throws ClassCastException {
		
		// A null argument fails instanceof and throws ClassCastException; otherwise every pair
		// compares equal, so a stable sort such as Collections.sort keeps the original order.
		if (!(anotherItem instanceof sdTicketInfoExtra))
			throw new ClassCastException("A sdTicketInfoExtra object expected.");
		return 0;

	}	
}
