/*
 * Holds one payment of a ticket: payment method, currency, amounts, cash-register and part
 * references, voucher and transaction data, plus a group of PAYMENT_ fields. The setters of the
 * non-PAYMENT_ fields store the value and then notify both the public and the internal listener
 * through doMessage. The PAYMENT_ setters notify no one. Freeze silences those notifications so
 * several fields can be changed as a batch, and UnFreeze lifts the flag and sends one notification
 * for the whole batch. compareTo orders payments by Linea, ascending.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketPago implements Comparable<sdTicketPago> {
	/**
	 * Transient, so default Java serialization skips it; setOnTicketPagoListener sets it and
	 * clearAllListeners clears it.
	 */
	transient OnTicketPagoListener onTicketPagoListener=null;
	public void setOnTicketPagoListener(OnTicketPagoListener onTicketPagoListener) {this.onTicketPagoListener = onTicketPagoListener;}
	/**
	 * Clears only the public listener; onTicketPagoListenerINTERNAL keeps its value.
	 */
	public void clearAllListeners(){onTicketPagoListener=null;}

	/**
	 * A second listener, assigned directly because it has no setter; doMessage notifies it after
	 * the public one, under the same freeze rule.
	 */
	public transient OnTicketPagoListener onTicketPagoListenerINTERNAL=null;
	
	private String PAYMENT_ID;
	private String PAYMENT_AMOUNT;
	private String PAYMENT_PREAUTH;
	private String PAYMENT_ORDERID;
	private String PAYMENT_AUTHCODE;
	private String PAYMENT_DATETIME;
	private String PAYMENT_CARDHOLDERNAME;
	private String PAYMENT_CARDHOLDERNUMBER;
	private String PAYMENT_INFOEXTRA;
	
	/**
	 * These PAYMENT_ accessors only store and return the value and never call doMessage, so
	 * changing them raises no notification even when unfrozen.
	 */
	public String getPAYMENT_ID() {return this.PAYMENT_ID;}
	public void setPAYMENT_ID(String value) {this.PAYMENT_ID = value;}
	public String getPAYMENT_AMOUNT() {return this.PAYMENT_AMOUNT;}
	public void setPAYMENT_AMOUNT(String value) {this.PAYMENT_AMOUNT = value;}
	public String getPAYMENT_PREAUTH() {return this.PAYMENT_PREAUTH;}
	public void setPAYMENT_PREAUTH(String value) {this.PAYMENT_PREAUTH = value;}
	public String getPAYMENT_ORDERID() {return this.PAYMENT_ORDERID;}
	public void setPAYMENT_ORDERID(String value) {this.PAYMENT_ORDERID = value;}
	public String getPAYMENT_AUTHCODE() {return this.PAYMENT_AUTHCODE;}
	public void setPAYMENT_AUTHCODE(String value) {this.PAYMENT_AUTHCODE = value;}
	public String getPAYMENT_DATETIME() {return this.PAYMENT_DATETIME;}
	public void setPAYMENT_DATETIME(String value) {this.PAYMENT_DATETIME = value;}
	public String getPAYMENT_CARDHOLDERNAME() {return this.PAYMENT_CARDHOLDERNAME;}
	public void setPAYMENT_CARDHOLDERNAME(String value) {this.PAYMENT_CARDHOLDERNAME = value;}
	public String getPAYMENT_CARDHOLDERNUMBER() {return this.PAYMENT_CARDHOLDERNUMBER;}
	public void setPAYMENT_CARDHOLDERNUMBER(String value) {this.PAYMENT_CARDHOLDERNUMBER = value;}
	public String getPAYMENT_INFOEXTRA() {return this.PAYMENT_INFOEXTRA;}
	public void setPAYMENT_INFOEXTRA(String value) {this.PAYMENT_INFOEXTRA = value;}
	
	private Integer Linea;
	private String FechaCreacion;
	private String UsuarioCreacion;
	private String MedioPago;
	private String Divisa;

	/**
	 * Amounts start at 0.0 rather than null, so reading them before any setter gives zero.
	 */
	private Float Importe = new Float(0.0f);
	private Float ImporteDivisa = new Float(0.0f);
	private Float TotalRecibido = new Float(0.0f);
	
	private String Estado;
	
	private String MedioPago_Nombre = null;
	private String Divisa_Nombre;
	private byte[] MedioPago_Imagen;
	
	private String CajaCobro;
	private String CajaParte;
	private Integer CodigoParte;
	private String Vale = "";
	private String TransactionOrder = "";
	private byte[] TransactionSignature = null;
	private String TransactionDateTime;
	/**
	 * The notification gate read by doMessage. It is a plain flag, so one UnFreeze ends any number
	 * of earlier Freeze calls.
	 */
	private Boolean IsFreezed = false;
	
	public Integer getLinea() {return this.Linea;}
	public void setLinea(Integer linea) {this.Linea = linea;doMessage();}
	public String getFechaCreacion() {return this.FechaCreacion;}
	public void setFechaCreacion(String fechaCreacion) {this.FechaCreacion = fechaCreacion;doMessage();}
	public String getUsuarioCreacion() {return this.UsuarioCreacion;}
	public void setUsuarioCreacion(String usuarioCreacion) {this.UsuarioCreacion = usuarioCreacion;doMessage();}
	public String getMedioPago() {return this.MedioPago;}
	public void setMedioPago(String medioPago) {this.MedioPago = medioPago;doMessage();}
	public String getDivisa() {return this.Divisa;}
	public void setDivisa(String divisa) {this.Divisa = divisa;doMessage();}
	public Float getImporte() {return this.Importe;}
	public void setImporte(Float importe) {this.Importe = importe;doMessage();}
	public Float getImporteDivisa() {return this.ImporteDivisa;}
	public void setImporteDivisa(Float importeDivisa) {this.ImporteDivisa = importeDivisa;doMessage();}
	public Float getTotalRecibido() {return this.TotalRecibido;}
	public void setTotalRecibido(Float totalRecibido) {this.TotalRecibido = totalRecibido;doMessage();}
	public String getEstado() {return this.Estado;}
	public void setEstado(String estado) {this.Estado = estado;doMessage();}
	public String getMedioPago_Nombre() {return this.MedioPago_Nombre;}
	public void setMedioPago_Nombre(String medioPagoNombre) {this.MedioPago_Nombre = medioPagoNombre;doMessage();}
	public String getDivisa_Nombre() {return this.Divisa_Nombre;}
	public void setDivisa_Nombre(String divisaNombre) {this.Divisa_Nombre = divisaNombre;doMessage();}
	public byte[] getMedioPago_Imagen() {return this.MedioPago_Imagen;}
	public void setMedioPago_Imagen(byte[] medioPagoImagen) {this.MedioPago_Imagen = medioPagoImagen;doMessage();}
	public String getCajaCobro() {return this.CajaCobro;}
	public void setCajaCobro(String cajaCobro) {this.CajaCobro = cajaCobro;doMessage();}
	public String getCajaParte() {return this.CajaParte;}
	public void setCajaParte(String cajaParte) {this.CajaParte = cajaParte;doMessage();}
	public Integer getCodigoParte() {return this.CodigoParte;}
	public void setCodigoParte(Integer codigoParte) {this.CodigoParte = codigoParte;doMessage();}
	public String getVale() {return this.Vale;}
	public void setVale(String vale) {this.Vale = vale;doMessage();}
	public String getTransactionOrder() {return this.TransactionOrder;}
	public void setTransactionOrder(String transactionOrder) {this.TransactionOrder = transactionOrder;doMessage();}
	public byte[] getTransactionSignature() {return this.TransactionSignature;}
	public void setTransactionSignature(byte[] transactionSignature) {this.TransactionSignature = transactionSignature;doMessage();}
	public String getTransactionDateTime() {return this.TransactionDateTime;}
	public void setTransactionDateTime(String transactionDateTime) {this.TransactionDateTime = transactionDateTime;doMessage();}
	
	/**
	 * Both listeners get the same object. While frozen, neither is called and the changes are not
	 * queued, so only UnFreeze's single call reports them.
	 */
	private void doMessage(){
		if (onTicketPagoListener!=null && IsFreezed==false)
			onTicketPagoListener.onTicketPagoChanged(this);
		if (onTicketPagoListenerINTERNAL!=null && IsFreezed==false)
			onTicketPagoListenerINTERNAL.onTicketPagoChanged(this);
	}
	
	//The listener interface
	public interface OnTicketPagoListener{
		void onTicketPagoChanged(sdTicketPago sdTicketPago);
	}
	
	//Easiest way to sort the collection
	@Override
	public int compareTo(sdTicketPago anotherItem) throws ClassCastException {
		// A null argument fails this test and throws ClassCastException.
		if (!(anotherItem instanceof sdTicketPago)) 
		throw new ClassCastException("A sdTicketPago object expected.");
		
		// Both Linea values must be non-null, since unboxing a null Integer throws
		// NullPointerException.
		int anotherItemLinea = ((sdTicketPago) anotherItem).getLinea();
		
		// Ascending by Linea: 4 against 2 returns 2, so 4 sorts after 2.
		return this.Linea-anotherItemLinea;
		
	}
	
	//Freeze to avoid message bus
	public void Freeze(){
		// From here on, setters still store values but doMessage stays silent.
		this.IsFreezed=true;
	}
	public void UnFreeze(){
		this.IsFreezed=false;
		// One notification after clearing the flag, so listeners see the final state of a batch of
		// edits.
		doMessage();
	}
	public void UnFreezeNoMessage(){
		// Lifts the freeze without notifying; edits made while frozen stay unreported until a
		// later setter fires.
		this.IsFreezed=false;
	}

}
