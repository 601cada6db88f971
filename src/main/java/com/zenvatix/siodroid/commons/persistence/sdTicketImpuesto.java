/*
 * Holds one tax row of a ticket: line number, tax code, rate, surcharge, taxable base, tax amount,
 * type and discount figures. Most setters notify the single listener straight away. There is no
 * freeze, so every notifying setter call fires. The two discount fields and the transient public
 * fields change silently. Rows sort by Linea ascending.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketImpuesto implements Comparable<sdTicketImpuesto>
{
	transient OnTicketImpuestoListener onTicketImpuestoListener = null;
	
	public interface OnTicketImpuestoListener
	{
		void onTicketImpuestoChanged(sdTicketImpuesto record);
	}
	
	public void setOnTicketImpuestoListener(OnTicketImpuestoListener onTicketImpuestoListener)
	{
		this.onTicketImpuestoListener = onTicketImpuestoListener;
	}
	
	public void clearAllListeners()
	{
		this.onTicketImpuestoListener = null;
	}

	/*BEGIN POJO*/
	private Integer Linea;
	private String Codigo_Impuesto;
	/**
	 * Numeric fields start at zero, so getters return non-null until a setter passes null; Linea
	 * has no default and starts null.
	 */
	private Float Porcentaje = new Float(0);
	private Float Recargo = new Float(0);
	private Float Base_Imponible = new Float(0);
	private Float Cuota = new Float(0);
	/**
	 * Defaults to "N"; other codes are stored unchanged.
	 */
	private String Tipo = "N";
	private Float PorcentajeRECARGO = new Float(0);
	private Float ImpuestoLineal = new Float(0);
	private Float DescuentoBase = new Float(0);
	private Float DescuentoTotal = new Float(0);
	/*END POJO*/
	
	transient public Float TotalConIva = new Float(0);
	transient public String grupoImpuesto = null;
	
	// The discount setters do not notify the listener
	public float getDescuentoBase() {
		return DescuentoBase;
	}
	public void setDescuentoBase(Float descuentoBase) {
		DescuentoBase = descuentoBase;
	}
	public float getDescuentoTotal() {
		return DescuentoTotal;
	}
	public void setDescuentoTotal(Float descuentoTotal) {
		DescuentoTotal = descuentoTotal;
	}
	
	public String getTipo() {
		return Tipo;
	}
	public void setTipo(String tipo) {
		Tipo = tipo;
		doMessage();
	}
	public Float getPorcentajeRECARGO() {
		return PorcentajeRECARGO;
	}
	public void setPorcentajeRECARGO(Float porcentajeRECARGO) {
		PorcentajeRECARGO = porcentajeRECARGO;
		doMessage();
	}
	public Float getImpuestoLineal() {
		return ImpuestoLineal;
	}
	public void setImpuestoLineal(Float impuestoLineal) {
		ImpuestoLineal = impuestoLineal;
		doMessage();
	}
	public Integer getLinea() {
		return Linea;
	}
	public void setLinea(Integer linea) {
		Linea = linea;
		doMessage();
	}
	public String getCodigo_Impuesto() {
		return Codigo_Impuesto;
	}
	public void setCodigo_Impuesto(String codigo_Impuesto) {
		Codigo_Impuesto = codigo_Impuesto;
		doMessage();
	}
	public Float getPorcentaje() {
		return Porcentaje;
	}
	public void setPorcentaje(Float porcentaje) {
		Porcentaje = porcentaje;
		doMessage();
	}
	public Float getRecargo() {
		return Recargo;
	}
	public void setRecargo(Float recargo) {
		Recargo = recargo;
		doMessage();
	}
	public Float getBase_Imponible() {
		return Base_Imponible;
	}
	public void setBase_Imponible(Float base_Imponible) {
		Base_Imponible = base_Imponible;
		doMessage();
	}
	public Float getCuota() {
		return Cuota;
	}
	public void setCuota(Float cuota) {
		Cuota = cuota;
		doMessage();
	}
	
	private void doMessage()
	{
		// No freeze check, unlike the other ticket records, so a batch of edits notifies once per
		// setter.
		if (onTicketImpuestoListener != null)
			onTicketImpuestoListener.onTicketImpuestoChanged(this);
	}	
	
	@Override
	public int compareTo(sdTicketImpuesto anotherItem)
			throws ClassCastException {
		
		if (!(anotherItem instanceof sdTicketImpuesto))
			throw new ClassCastException("A sdTicketImpuesto object expected.");
		
		// Both Linea values must be non-null, otherwise unboxing throws NullPointerException; a
		// null argument is rejected above with ClassCastException.
		int anotherItemLinea = anotherItem.getLinea();
		
		return this.Linea - anotherItemLinea;
		
	}	
}
