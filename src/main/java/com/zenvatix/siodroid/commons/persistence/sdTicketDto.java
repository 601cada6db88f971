/*
 * Holds one discount line of a ticket: line number, discount code, name, type, percentage and
 * amount. Setters notify the single listener through doMessage unless frozen. UnFreeze sends one
 * catch-up notification and UnFreezeNoMessage sends none. Lines sort by Linea ascending.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketDto implements Comparable<sdTicketDto>
{
	/**
	 * Transient, so Java serialization skips it; a new listener replaces the old one.
	 */
	transient OnTicketDtoListener onTicketDtoListener = null;
	
	public interface OnTicketDtoListener
	{
		void onTicketDtoChanged(sdTicketDto record);
	}
	
	public void setOnTicketDtoListener(OnTicketDtoListener onTicketDtoListener)
	{
		this.onTicketDtoListener = onTicketDtoListener;
	}
	
	public void clearAllListeners()
	{
		this.onTicketDtoListener = null;
	}

	/*BEGIN POJO*/
	private Integer Linea;
	private String Descuento;
	private String Descuento_Nombre;
	private String Tipo;
	/**
	 * Percentage and amount are stored separately; neither setter derives one from the other.
	 */
	private Float Descuento_Percent = new Float(0);
	private Float Descuento_Importe = new Float(0);
	/*END POJO*/
	
	public Integer getLinea() {
		return Linea;
	}
	public void setLinea(Integer linea) {
		Linea = linea;
		doMessage();
	}
	public String getDescuento() {
		return Descuento;
	}
	public void setDescuento(String descuento) {
		Descuento = descuento;
		doMessage();
	}
	public String getDescuento_Nombre() {
		return Descuento_Nombre;
	}
	public void setDescuento_Nombre(String descuento_Nombre) {
		Descuento_Nombre = descuento_Nombre;
		doMessage();
	}
	public String getTipo() {
		return Tipo;
	}
	public void setTipo(String tipo) {
		Tipo = tipo;
		doMessage();
	}
	public Float getDescuento_Percent() {
		return Descuento_Percent;
	}
	public void setDescuento_Percent(Float descuento_Percent) {
		Descuento_Percent = descuento_Percent;
		doMessage();
	}
	public Float getDescuento_Importe() {
		return Descuento_Importe;
	}
	public void setDescuento_Importe(Float descuento_Importe) {
		Descuento_Importe = descuento_Importe;
		doMessage();
	}

	/**
	 * Unlike sdPartePago there is no modified flag; freezing only suppresses notifications.
	 */
	private Boolean IsFreezed = false;
	
	public void Freeze()
	{
		IsFreezed = true;
	}
	
	public void UnFreeze()
	{
		IsFreezed = false;
		doMessage();
	}
	public void UnFreezeNoMessage()
	{
		IsFreezed = false;
	}
	
	private void doMessage()
	{
		if (onTicketDtoListener != null && !IsFreezed)
			onTicketDtoListener.onTicketDtoChanged(this);
	}	
	@Override
	public int compareTo(sdTicketDto anotherItem)
			throws ClassCastException {
		
		if (!(anotherItem instanceof sdTicketDto))
			throw new ClassCastException("A sdTicketDto object expected.");
		
		// Linea must be set on both items: unboxing a null Integer here, or this.Linea below,
		// throws NullPointerException.
		int anotherItemLinea = anotherItem.getLinea();
		
		// Ascending by line: 2 against 7 gives -5.
		return this.Linea - anotherItemLinea;
		
	}	
}
