/*
 * Holds one tax entry of a ticket line. Each setter stores its value and calls the single
 * listener, which sdTicketLinea.AddImpuestoLinea sets to forward the change to the owning line.
 * The entry has no freeze, so every set notifies.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketLineaImpuesto implements Comparable<sdTicketLineaImpuesto>{
	// listeners //
	transient OnTicketLineaImpuestoListener onTicketLineaImpuestoListener = null;

	/**
	 * Replaces any previous listener, because only one is kept.
	 */
	public void setOnTicketLineaImpuestoListener(OnTicketLineaImpuestoListener listener) {
		this.onTicketLineaImpuestoListener = listener;
	}
	
	/**
	 * After this, setters store values without notifying anyone.
	 */
	public void clearAllListeners(){
		this.onTicketLineaImpuestoListener = null;
	}
		
	// interface OnTicketLineaImpuestoListener //
	public interface OnTicketLineaImpuestoListener {
		void onTicketLineaImpuestoChanged(sdTicketLineaImpuesto elemento);
	}
	
	private String Impuesto;
	public String getImpuesto() { return Impuesto; }
	public void setImpuesto(String value) { 
		this.Impuesto = value;
		this.doMessage();
	}	

	private String TipoImpuesto;
	public String getTipoImpuesto() { return TipoImpuesto; }
	public void setTipoImpuesto(String value) { 
		this.TipoImpuesto = value;
		this.doMessage();
	}
	
	private String TipoCalculo;
	public String getTipoCalculo() { return TipoCalculo; }
	public void setTipoCalculo(String value) { 
		this.TipoCalculo = value;
		this.doMessage();
	}

	private Float PorcentajeIVA = new Float(0);
	public Float getPorcentajeIVA() { return PorcentajeIVA; }
	public void setPorcentajeIVA(Float value) { 
		this.PorcentajeIVA = value;
		this.doMessage();
	}
	
	private Float PorcentajeRECARGO = new Float(0);
	public Float getPorcentajeRECARGO() { return PorcentajeRECARGO; }
	public void setPorcentajeRECARGO(Float value) { 
		this.PorcentajeRECARGO = value;
		this.doMessage();
	}
	
	private Float ImpuestoLINEAL = new Float(0);
	public Float getImpuestoLINEAL() { return ImpuestoLINEAL; }
	public void setImpuestoLINEAL(Float value) { 
		this.ImpuestoLINEAL = value;
		this.doMessage();
	}
	
	/**
	 * Does nothing when no listener is set.
	 */
	private void doMessage() {
		if (this.onTicketLineaImpuestoListener != null) {
			this.onTicketLineaImpuestoListener.onTicketLineaImpuestoChanged(this);
		}
	}

	/**
	 * Because every pair compares equal, a stable sort such as Collections.sort keeps the list in
	 * insertion order.
	 */
	public int compareTo(sdTicketLineaImpuesto anotherItem) throws ClassCastException {
		if (!(anotherItem instanceof sdTicketLineaImpuesto)){
			throw new ClassCastException("A sdTicketLineaImpuesto object expected.");
		}
		
		// Todos los impuestos se consideran iguales a efectos de orden
		return 0;
	}	

}
