/*
 * Holds one payment entry: a line number, payment-method and currency codes, an amount and a
 * currency amount, a state, and display name and image fields. Every setter except setLinea marks
 * the record modified and then notifies the public listener and the internal one, in that order,
 * unless the record is frozen. Freeze lets a caller make several changes silently. UnFreeze ends
 * that and sends one notification, while UnFreezeNoMessage ends it without one. Entries sort by
 * line number ascending.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdPartePago implements Comparable<sdPartePago>
{
	private OnPartePagoListener onPartePagoListener = null;
	
	public interface OnPartePagoListener
	{
		void onPartePagoChanged(sdPartePago record);
	}
	
	/**
	 * Public and without a setter, so it is assigned directly; it is called after
	 * onPartePagoListener and obeys the same freeze check.
	 */
	public OnPartePagoListener onPartePagoListenerINTERNAL = null;
	
	public void setOnPartePagoListener(OnPartePagoListener onPartePagoListener)
	{
		this.onPartePagoListener = onPartePagoListener;
	}
	
	public int getLinea() {
		return linea;
	}
	/**
	 * Does not call doMessage, so renumbering neither sets IsModified nor notifies any listener.
	 */
	public void setLinea(int linea) {
		this.linea = linea;
	}
	private int linea;
	public String getMedioPago() {
		return medioPago;
	}
	public void setMedioPago(String medioPago) {
		this.medioPago = medioPago;
		doMessage();
	}
	public String getDivisa() {
		return divisa;
	}
	public void setDivisa(String divisa) {
		this.divisa = divisa;
		doMessage();
	}
	public Float getImporte() {
		return importe;
	}
	public void setImporte(Float importe) {
		this.importe = importe;
		doMessage();
	}
	public Float getImporteDivisa() {
		return importeDivisa;
	}
	public void setImporteDivisa(Float importeDivisa) {
		this.importeDivisa = importeDivisa;
		doMessage();
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
		doMessage();
	}
	private String medioPago;
	private String divisa;
	/**
	 * Both amounts start at zero, so their getters return non-null until a setter passes null.
	 */
	private Float importe = 0.0f;
	private Float importeDivisa = 0.0f;
	private String estado;
	
	private String medioPago_Nombre;
	private String divisa_Nombre;
	private byte[] medioPago_Imagen;
	public String getMedioPago_Nombre() {
		return medioPago_Nombre;
	}
	public void setMedioPago_Nombre(String medioPago_Nombre) {
		this.medioPago_Nombre = medioPago_Nombre;
		doMessage();
	}
	public String getDivisa_Nombre() {
		return divisa_Nombre;
	}
	public void setDivisa_Nombre(String divisa_Nombre) {
		this.divisa_Nombre = divisa_Nombre;
		doMessage();
	}
	public byte[] getMedioPago_Imagen() {
		return medioPago_Imagen;
	}
	public void setMedioPago_Imagen(byte[] medioPago_Imagen) {
		this.medioPago_Imagen = medioPago_Imagen;
		doMessage();
	}
	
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
	
	/**
	 * Starts true and is only ever set to true in this class; clearing it is up to callers.
	 */
	public Boolean IsModified = true;
	
	private void doMessage()
	{
		// Set before the freeze check, so changes made while frozen still count as modifications.
		this.IsModified = true;
		if (onPartePagoListener != null && !IsFreezed)
			onPartePagoListener.onPartePagoChanged(this);
		if (onPartePagoListenerINTERNAL != null && !IsFreezed)
			onPartePagoListenerINTERNAL.onPartePagoChanged(this);
	}	
	
	@Override
	public int compareTo(sdPartePago anotherItem)
			throws ClassCastException {
		
		// A null argument fails instanceof and so raises ClassCastException rather than
		// NullPointerException.
		if (!(anotherItem instanceof sdPartePago))
			throw new ClassCastException("A sdPartePago object expected.");
		
		int anotherItemLinea = anotherItem.getLinea();
		
		// Ascending by linea: 3 compared with 5 gives -2, so 3 sorts first.
		return this.linea - anotherItemLinea;
		
	}	
	
}
