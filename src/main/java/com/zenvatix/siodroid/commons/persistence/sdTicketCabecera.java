/*
 * Carries the header of a ticket: series and numbers, dates, cash register and zone, users and
 * client with their display names, totals, tax settings and counters. Every setter stores its
 * value and then calls doMessage, which notifies the single listener unless the record is frozen.
 * Callers that change many fields can Freeze first and UnFreeze after. That sends exactly one
 * notification, if a listener is set, instead of one per setter. No modified flag is kept here,
 * and the setters do no validation or derivation between fields.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketCabecera 
{
	/**
	 * Transient, so Java serialization skips it; only one listener is held, and each call to
	 * setOnTicketCabeceraListener replaces the previous one.
	 */
	transient OnTicketCabeceraListener onTicketCabeceraListener = null;
	
	public interface OnTicketCabeceraListener
	{
		void onTicketCabeceraChanged(sdTicketCabecera record);
	}
	
	public void setOnTicketCabeceraListener(OnTicketCabeceraListener onTicketCabeceraListener)
	{
		this.onTicketCabeceraListener = onTicketCabeceraListener;
	}
	
	/**
	 * Drops the only listener, after which setters still store values but notify no one.
	 */
	public void clearAllListeners()
	{
		this.onTicketCabeceraListener = null;
	}
	
	/**
	 * DividirEntre and TotalDividir start at zero and are stored independently; nothing here
	 * divides one by the other, so a zero divisor is not checked.
	 */
	private Float DividirEntre = new Float(0);
	public Float getDividirEntre() {
		return DividirEntre;
	}
	public void setDividirEntre(Float dividirEntre) {
		DividirEntre = dividirEntre;
		doMessage();
	}

	private Float TotalDividir = new Float(0);
	public Float getTotalDividir() {
		return TotalDividir;
	}
	public void setTotalDividir(Float totalDividir) {
		TotalDividir = totalDividir;
		doMessage();
	}

	/**
	 * Starts at zero like the other numeric fields, so the getter returns non-null until a setter
	 * passes null.
	 */
	private Integer ReportZ = new Integer(0);
	
	public Integer getReportZ() {
		return this.ReportZ;
	}
	public void setReportZ(Integer reportZ) {
		this.ReportZ = reportZ;
		doMessage();
	}

	/*BEGIN POJO*/
	private String Serie;
	/**
	 * Numeric fields start at zero, so getters return non-null until a setter passes null; string
	 * fields without an initializer, such as Serie and FechaTicket, start null.
	 */
	private Integer Numticket = new Integer(0);
	private String FechaTicket;
	private Integer Numfiscal = new Integer(0);
	private String Caja;
	/**
	 * Zona and Puesto, like Owner and CajaFiscal below, start as empty strings rather than null.
	 */
	private String Zona = "";
	private String Puesto = "";
	private String Tarifa;
	private String Cliente;
	private String UsuarioCreacion;
	private String UsuarioCobro;
	private Float Importe = new Float(0);
	private Float BaseImponible = new Float(0);
	private Float Impuestos = new Float(0);
	/**
	 * Dates are kept as plain strings, null until set; no format is checked or parsed here.
	 */
	private String FechaCreacion = null;
	private String FechaCobro = null;
	private String FechaModificacion = null;
	private String Tipo;
	/**
	 * Defaults to "1"; any other code is stored as given.
	 */
	private String TipoTicket = "1";
	private String Estado;
	private String UsuarioCreacion_Nombre;
	private String UsuarioCobro_Nombre;
	private String Cliente_Nombre;
	private String Puesto_Nombre;
	private String Tarifa_Nombre;
	private Float Importe_Bruto = new Float(0);
	private Float Importe_Descuentos = new Float(0);
	private String Jornada;
	private String JornadaTxt;
	/**
	 * The setter stores the array reference it receives, so later changes to that array show
	 * through the getter without any notification.
	 */
	private byte[] UsuarioCreacion_Foto;
	private String CajaAbono;
	private Integer CodigoAbono = new Integer(0);
	private Integer CodigoCocina = new Integer(0);
	private String NombreParking;
	private Float NumImpresiones = new Float(0);
	/**
	 * Both counts start at 1 and have separate setters; changing Comensales leaves
	 * Comensales_originales untouched, so the two can drift apart unless a caller sets both.
	 */
	private Integer Comensales = new Integer(1);
	private Integer Comensales_originales = 1;
	private String Owner = "";
	private String CajaFiscal = "";
	
	/**
	 * Together with TipoImpuesto ("1") and ImpuestoIncluido ("S") below, a new header starts with
	 * fixed code defaults that setters may replace with any string.
	 */
	private String TipoVenta = "00";
	
	public String getTipoVenta() {
		return TipoVenta;
	}
	public void setTipoVenta(String tipoVenta) {
		TipoVenta = tipoVenta;
		doMessage();
	}
	private String TipoImpuesto = "1";
	public String getTipoImpuesto() {
		return TipoImpuesto;
	}
	public void setTipoImpuesto(String tipoImpuesto) {
		TipoImpuesto = tipoImpuesto;
		doMessage();
	}
	/**
	 * This string flag is independent of the boolean IVAINCLUIDO field; setting either one leaves
	 * the other unchanged.
	 */
	private String ImpuestoIncluido = "S";
	public String getImpuestoIncluido() {
		return ImpuestoIncluido;
	}
	public void setImpuestoIncluido(String impuestoIncluido) {
		ImpuestoIncluido = impuestoIncluido;
		doMessage();
	}
	/*END POJO*/
	
	public String getJornadaTxt() {
		return JornadaTxt;
	}
	public void setJornadaTxt(String jornadaTxt) {
		this.JornadaTxt = jornadaTxt;
		doMessage();
	}
	public String getJornada() {
		return Jornada;
	}
	public void setJornada(String jornada) {
		this.Jornada = jornada;
		doMessage();
	}
	public String getSerie() {
		return Serie;
	}
	public void setSerie(String serie) {
		Serie = serie;
		doMessage();
	}
	public Integer getNumticket() {
		return Numticket;
	}
	public void setNumticket(Integer numticket) {
		Numticket = numticket;
		doMessage();
	}
	public String getFechaTicket() {
		return FechaTicket;
	}
	public void setFechaTicket(String fechaTicket) {
		FechaTicket = fechaTicket;
		doMessage();
	}
	public Integer getNumfiscal() {
		return Numfiscal;
	}
	public void setNumfiscal(Integer numfiscal) {
		Numfiscal = numfiscal;
		doMessage();
	}
	public String getUsuarioCreacion() {
		return UsuarioCreacion;
	}
	public void setUsuarioCreacion(String usuarioCreacion) {
		UsuarioCreacion = usuarioCreacion;
		doMessage();
	}
	public String getUsuarioCobro() {
		return UsuarioCobro;
	}
	public void setUsuarioCobro(String usuarioCobro) {
		UsuarioCobro = usuarioCobro;
		doMessage();
	}
	public Float getImporte() {
		return Importe;
	}
	public void setImporte(Float importe) {
		Importe = importe;
		doMessage();
	}
	public Float getBaseImponible() {
		return BaseImponible;
	}
	public void setBaseImponible(Float baseImponible) {
		BaseImponible = baseImponible;
		doMessage();
	}
	public Float getImpuestos() {
		return Impuestos;
	}
	public void setImpuestos(Float impuestos) {
		Impuestos = impuestos;
		doMessage();
	}
	public String getCliente() {
		return Cliente;
	}
	public void setCliente(String cliente) {
		Cliente = cliente;
		doMessage();
	}
	public String getFechaCreacion() {
		return FechaCreacion;
	}
	public void setFechaCreacion(String fechaCreacion) {
		FechaCreacion = fechaCreacion;
		doMessage();
	}
	public String getFechaCobro() {
		return FechaCobro;
	}
	public void setFechaCobro(String fechaCobro) {
		FechaCobro = fechaCobro;
		doMessage();
	}
	public String getFechaModificacion() {
		return FechaModificacion;
	}
	public void setFechaModificacion(String fechaModificacion) {
		FechaModificacion = fechaModificacion;
		doMessage();
	}
	public String getCaja() {
		return Caja;
	}
	public void setCaja(String caja) {
		Caja = caja;
		doMessage();
	}
	public String getZona() {
		return Zona;
	}
	public void setZona(String zona) {
		Zona = zona;
		doMessage();
	}
	public String getPuesto() {
		return Puesto;
	}
	public void setPuesto(String puesto) {
		Puesto = puesto;
		doMessage();
	}
	public String getTarifa() {
		return Tarifa;
	}
	public void setTarifa(String tarifa) {
		Tarifa = tarifa;
		doMessage();
	}
	public String getTipo() {
		return Tipo;
	}
	public void setTipo(String tipo) {
		Tipo = tipo;
		doMessage();
	}
	public String getTipoTicket() {
		return TipoTicket;
	}
	public void setTipoTicket(String tipoTicket) {
		TipoTicket = tipoTicket;
		doMessage();
	}
	public String getEstado() {
		return Estado;
	}
	public void setEstado(String estado) {
		Estado = estado;
		doMessage();
	}
	
	public String getUsuarioCreacion_Nombre() {
		return UsuarioCreacion_Nombre;
	}
	public void setUsuarioCreacion_Nombre(String usuarioCreacion_Nombre) {
		UsuarioCreacion_Nombre = usuarioCreacion_Nombre;
		doMessage();
	}
	public String getUsuarioCobro_Nombre() {
		return UsuarioCobro_Nombre;
	}
	public void setUsuarioCobro_Nombre(String usuarioCobro_Nombre) {
		UsuarioCobro_Nombre = usuarioCobro_Nombre;
		doMessage();
	}
	public String getCliente_Nombre() {
		return Cliente_Nombre;
	}
	public void setCliente_Nombre(String cliente_Nombre) {
		Cliente_Nombre = cliente_Nombre;
		doMessage();
	}
	public String getPuesto_Nombre() {
		return Puesto_Nombre;
	}
	public void setPuesto_Nombre(String puesto_Nombre) {
		Puesto_Nombre = puesto_Nombre;
		doMessage();
	}
	public String getTarifa_Nombre() {
		return Tarifa_Nombre;
	}
	public void setTarifa_Nombre(String tarifa_Nombre) {
		Tarifa_Nombre = tarifa_Nombre;
		doMessage();
	}
	public Float getImporte_Bruto() {
		return Importe_Bruto;
	}
	public void setImporte_Bruto(Float importe_Bruto) {
		Importe_Bruto = importe_Bruto;
		doMessage();
	}
	public Float getImporte_Descuentos() {
		return Importe_Descuentos;
	}
	public void setImporte_Descuentos(Float importe_Descuentos) {
		Importe_Descuentos = importe_Descuentos;
		doMessage();
	}
	public byte[] getUsuarioCreacion_Foto() {
		return UsuarioCreacion_Foto;
	}
	public void setUsuarioCreacion_Foto(byte[] usuarioCreacion_Foto) {
		UsuarioCreacion_Foto = usuarioCreacion_Foto;
		doMessage();
	}
	public String getCajaAbono() {
		return CajaAbono;
	}
	public void setCajaAbono(String cajaAbono) {
		CajaAbono = cajaAbono;
		doMessage();
	}
	public Integer getCodigoAbono() {
		return CodigoAbono;
	}
	public void setCodigoAbono(Integer codigoAbono) {
		CodigoAbono = codigoAbono;
		doMessage();
	}
	public Integer getCodigoCocina() {
		return CodigoCocina;
	}
	public void setCodigoCocina(Integer codigoCocina) {
		CodigoCocina = codigoCocina;
		doMessage();
	}
	public String getNombreParking() {
		return NombreParking;
	}
	public void setNombreParking(String nombreParking) {
		NombreParking = nombreParking;
		doMessage();
	}
	public Float getNumImpresiones() {
		return NumImpresiones;
	}
	public void setNumImpresiones(Float numImpresiones) {
		NumImpresiones = numImpresiones;
		doMessage();
	}
	public Integer getComensales() {
		return Comensales;
	}
	public void setComensales(Integer comensales) {
		Comensales = comensales;
		doMessage();
	}
	public Integer getComensales_originales() {
		return Comensales_originales;
	}
	public void setComensales_originales(Integer comensales_originales) {
		Comensales_originales = comensales_originales;
		doMessage();
	}
	public String getOwner() {
		return Owner;
	}
	public void setOwner(String owner) {
		this.Owner = owner;
		doMessage();
	}
	public String getCajaFiscal() {
		return CajaFiscal;
	}
	public void setCajaFiscal(String cajaFiscal) {
		this.CajaFiscal = cajaFiscal;
		doMessage();
	}
	/**
	 * Public field written directly, so changing it sends no notification even when not frozen.
	 */
	public boolean IVAINCLUIDO = true;
	
	/**
	 * While true, doMessage sends nothing, but setters still store their values.
	 */
	private Boolean IsFreezed = false;
	
	public void Freeze()
	{
		IsFreezed = true;
	}
	
	/**
	 * Clears the freeze and notifies once, even if nothing changed while frozen; there is no
	 * silent variant in this class.
	 */
	public void UnFreeze()
	{
		IsFreezed = false;
		doMessage();
	}
	
	/**
	 * The sole notification path, called at the end of every setter and by UnFreeze.
	 */
	private void doMessage()
	{
		if (onTicketCabeceraListener != null && !this.IsFreezed)
			onTicketCabeceraListener.onTicketCabeceraChanged(this);
	}
	
}
