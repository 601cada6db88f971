/*
 * Holds a ticket's header fields in the inner class TicketCabecera: numbers, dates, amounts, users
 * and location codes. Each setter stores its value and then calls the assigned
 * TicketCabeceraCallback, if there is one, so a single listener hears of every header change made
 * through a setter. Getters only read. The constructor sets zona, puesto, owner and cajaFiscal to
 * empty strings, numImpresiones to 0 and both comensales counts to 1. Every other field starts
 * null.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.Date;

/**
 * Holds no state; TicketCabecera is a non-static inner class and needs an enclosing instance, as
 * in ticket.new TicketCabecera().
 */
public class Ticket {

	// Constructor
	public Ticket(){

	}

	// Events
	public interface TicketCabeceraCallback {
		/**
		 * Called with no arguments after each setter, so a listener learns that something changed
		 * but not which field; it has to read the getters.
		 */
		void onChanged();
	}
	
	// Ticket Cabecera
	public class TicketCabecera{
		
		// Private var
		private Float numfiscal;
		private String serie;
		private Float numticket;
		private Date fechaTicket;
		private Float importe_Bruto;
		private Float importe_Descuentos;
		private Float importe;

		// Miembros de la Clase
		private Float baseImponible;
		private Float impuestos;
		private String caja;
		private String zona;
		private String puesto;
		private String tarifa;
		private Date fechaCreacion;
		private Date fechaCobro;
		private String estado;
		private String tipo;
		private String usuarioCreacion;
		private String usuarioCreacion_Nombre;
		private byte[] usuarioCreacion_Foto;
		private String usuarioCobro;
		private String usuarioCobro_Nombre;
		private String cliente;
		private String puesto_Nombre;
		private String tarifa_Nombre;
		private String cliente_Nombre;
		private String cajaAbono;
		private Float codigoAbono;
		private String cajaFiscal;
		private Float numImpresiones;
		/**
		 * Public fields written directly do not trigger the callback, unlike the setters.
		 */
		public int comensales_originales;
		public int comensales;
		private String owner;
		
		// Callback
		public TicketCabeceraCallback onTicketCabeceraCallback;
		
		// Constructor
		public TicketCabecera() {				
			// GetFechaCreacion and GetFechaCobro return null until they are set.
			fechaCreacion = null;
			fechaCobro = null;
			
			zona = "";
			puesto = "";
			numImpresiones = (float) 0;
			comensales = 1;
			comensales_originales = 1;
			owner = "";
			cajaFiscal = "";
		}

		/*
		 * Encaps
		 * 
		 */
		public String GetSerie(){
			return serie;
		}
		/**
		 * Setters notify even when the new value equals the old one or is null.
		 */
		public void SetSerie(String value){
			serie = value;
			TicketCabeceraChanged();
		}
		
		public Float GetNumTicket(){
			return numticket;
		}
		public void SetNumTicket(Float value){
			numticket = value;
			TicketCabeceraChanged();
		}
		
		public Date GetFechaTicket(){
			return fechaTicket;
		}
		public void SetFechaTicket(Date value){
			fechaTicket = value;
			TicketCabeceraChanged();
		}
		
		public Float GetNumFiscal(){
			return numfiscal;
		}
		public void SetNumFiscal(Float value){
			numfiscal = value;
			TicketCabeceraChanged();
		}
		
		public String GetUsuarioCreacion(){
			return usuarioCreacion;
		}
		public void SetUsuarioCreacion(String value){
			usuarioCreacion = value;
			TicketCabeceraChanged();
		}
		
		public String GetUsuarioCobro(){
			return usuarioCobro;
		}
		public void SetUsuarioCobro(String value){
			usuarioCobro = value;
			TicketCabeceraChanged();
		}
		
		/**
		 * Returns null until SetImporte runs; a caller that unboxes it to float then gets a
		 * NullPointerException.
		 */
		public Float GetImporte(){
			return importe;
		}
		public void SetImporte(Float value){
			importe = value;
			TicketCabeceraChanged();
		}
		
		public Float GetBaseImponible(){
			return baseImponible;
		}
		public void SetBaseImponible(Float value){
			baseImponible = value;
			TicketCabeceraChanged();
		}
		
		public Float GetImpuestos(){
			return impuestos;
		}
		public void SetImpuestos(Float value){
			impuestos = value;
			TicketCabeceraChanged();
		}
		
		public String GetCliente(){
			return cliente;
		}
		public void SetCliente(String value){
			cliente = value;
			TicketCabeceraChanged();
		}
		
		public Date GetFechaCreacion(){
			return fechaCreacion;
		}
		public void SetFechaCreacion(Date value){
			fechaCreacion = value;
			TicketCabeceraChanged();
		}
		
		public Date GetFechaCobro(){
			return fechaCobro;
		}
		public void SetFechaCobro(Date value){
			fechaCobro = value;
			TicketCabeceraChanged();
		}
		
		public String GetCaja(){
			return caja;
		}
		public void SetCaja(String value){
			caja = value;
			TicketCabeceraChanged();
		}
		
		public String GetZona(){
			return zona;
		}
		public void SetZona(String value){
			zona = value;
			TicketCabeceraChanged();
		}
		
		public String GetPuesto(){
			return puesto;
		}
		public void SetPuesto(String value){
			puesto = value;
			TicketCabeceraChanged();
		}
		
		public String GetTarifa(){
			return tarifa;
		}
		public void SetTarifa(String value){
			tarifa = value;
			TicketCabeceraChanged();
		}
		
		public String GetTipo(){
			return tipo;
		}
		public void SetTipo(String value){
			tipo = value;
			TicketCabeceraChanged();
		}
		
		public String GetEstado(){
			return estado;
		}
		public void SetEstado(String value){
			estado = value;
			TicketCabeceraChanged();
		}
		
		public String GetUsuarioCreacionNombre(){
			return usuarioCreacion_Nombre;
		}
		public void SetUsuarioCreacionNombre(String value){
			usuarioCreacion_Nombre = value;
			TicketCabeceraChanged();
		}
		
		public String GetUsuarioCobroNombre(){
			return usuarioCobro_Nombre;
		}
		public void SetUsuarioCobroNombre(String value){
			usuarioCobro_Nombre = value;
			TicketCabeceraChanged();
		}
	
		
		// Function Util
		private void TicketCabeceraChanged(){
			// With no callback assigned, setters are plain assignments. When one is assigned, it
			// runs on the caller's thread before the setter returns.
			if(onTicketCabeceraCallback != null){
				onTicketCabeceraCallback.onChanged();
			}
		}
	}
}
