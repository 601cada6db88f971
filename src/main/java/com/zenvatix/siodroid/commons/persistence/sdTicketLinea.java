/*
 * Holds one line of a ticket together with its supplements (nested lines of the same class),
 * modifiers and taxes. Most setters finish in doMessage, which flags the line as modified and
 * notifies its listeners unless the line or its ticket is frozen. The setters for units, discount,
 * tariff, state, invitation and creation date or user first copy the value to every supplement
 * through ReplicateSuplementos. The setters for units, article price and discount then recompute
 * ImporteTotal. Children made by the Add* methods get a listener that calls this line's doMessage,
 * so a change in any child reaches the parent's listeners.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;

import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class sdTicketLinea implements Comparable<sdTicketLinea>{
	// listeners //
	public transient ArrayList<OnTicketLineaListener> onTicketLineaListener = new ArrayList<OnTicketLineaListener>();
	public void addOnTicketLineaListener(OnTicketLineaListener listener) {
		// A listener already in the list is not added again, so it is called once per change.
		if(!this.onTicketLineaListener.contains(listener)){ this.onTicketLineaListener.add(listener); }
	}
	public void removeOnTicketLineaListener(OnTicketLineaListener listener){
		this.onTicketLineaListener.remove(listener);
	}
	public void clearOnTicketLineaListener(){
		if(this.onTicketLineaListener != null) this.onTicketLineaListener.clear();
	}
	public void clearAllListeners(){
		if(this.onTicketLineaListener != null) this.onTicketLineaListener.clear();
	}

	/**
	 * Ignores the argument and clears every listener of this line, then the listeners of each
	 * supplement, modifier and tax, so none of them keeps calling out.
	 */
	public void clearOnTicketLineaListener(OnTicketLineaListener listener){ 
		this.onTicketLineaListener.clear();

		if(this.Suplementos != null) for(sdTicketLinea TL : this.Suplementos) TL.clearAllListeners();
		if(this.Modificadores != null) for(sdTicketLineaModificador TLM : this.Modificadores) TLM.clearAllListeners();
		if(this.Impuestos != null) for(sdTicketLineaImpuesto TLI : this.Impuestos) TLI.clearAllListeners();
	}
	// interface OnTicketLineaListener //
	public interface OnTicketLineaListener {
		void onTicketLineaChanged(sdTicketLinea elemento);
	}
	
	/**
	 * Referencia al ticket al que está enlazada esta linea
	 */
	public transient sdTicket TicketRef;
	/**
	 * The discard, unit code and IsSinIva setters below only store the value, while the
	 * UnidadValor and pack setters also notify listeners.
	 */
	private String UsuarioDescarte;
	private String FechaDescarte;
	private String UnidadCodigo;
	private Float UnidadValor = new Float(0);
	private boolean IsSinIva;
	private String TipoPack;
	private String GrupoPack;
	private String GrupoPackNombre;
	
	public String getUsuarioDescarte()
	{
		return UsuarioDescarte;
	}
	public void setUsuarioDescarte(String usuarioDescarte)
	{
		this.UsuarioDescarte = usuarioDescarte;
	}
	
	public String getFechaDescarte()
	{
		return FechaDescarte;
	}
	public void setFechaDescarte(String fechaDescarte)
	{
		this.FechaDescarte = fechaDescarte;
	}
	
	public String getUnidadCodigo()
	{
		return UnidadCodigo;
	}
	public void setUnidadCodigo(String unidadCodigo)
	{
		this.UnidadCodigo = unidadCodigo;
	}
	public Float getUnidadValor()
	{
		return UnidadValor;
	}
	public void setUnidadValor(Float unidadValor)
	{
		this.UnidadValor = unidadValor;
		this.doMessage();
	}
	public boolean getIsSinIva()
	{
		return IsSinIva;
	}
	public void setIsSinIva(boolean isSinIva)
	{
		this.IsSinIva = isSinIva;
	}	
	
	public String getTipoPack() {
		return this.TipoPack;
	}
	public void setTipoPack(String value) {
		this.TipoPack = value;
		this.doMessage();
	}
	public String getGrupoPack() {
		return this.GrupoPack;
	}
	public void setGrupoPack(String value) {
		this.GrupoPack = value;
		this.doMessage();
	}
	public String getGrupoPackNombre() {
		return this.GrupoPackNombre;
	}
	public void setGrupoPackNombre(String value) {
		this.GrupoPackNombre = value;
		this.doMessage();
	}
	
	private String Tipo = "";
	public String getTipo() { return Tipo; }
	public void setTipo(String value) { 
		this.Tipo = value;
		this.doMessage(); 
	}
	
	/**
	 * Holds the Linea number of the line this one hangs from; -1 means none. setLinea rewrites it
	 * on type "3" lines when their parent is renumbered.
	 */
	private Integer PerteneceA = -1;
	public Integer getPerteneceA() { return PerteneceA; }
	public void setPerteneceA(Integer value) { 
		
		this.PerteneceA = value;
		this.doMessage(); 
	}

	private Integer Linea = -1;
	public Integer getLinea() { return Linea; }
	public void setLinea(final Integer value) {
		
		if(this.TicketRef == null) { 
			Log.e("sdTicketLinea", "setLinea -- TicketRef IS NULL"); 
			Crashlytics.log("setLinea -- TicketRef IS NULL");
			this.Linea = value;
			return;
		}
		
		// Las lineas de tipo "3" que colgaban del numero anterior pasan a colgar del nuevo
		synchronized (TicketRef.lineasLockObject) {
			// The scan is tried up to three times. Each exception is logged and followed by a 100
			// ms pause. After three failures the new number is still assigned.
			int NPASOS = 3;
			while(NPASOS>0){
				try{
					if(TicketRef.GetLineasTicket()!=null){
						for(sdTicketLinea TL : TicketRef.GetLineasTicket())
						{
							if ((TL.getPerteneceA() != null) && TL.getPerteneceA().equals(Linea)){
								if(TL.Tipo.equals("3")){
									TL.setPerteneceA(value);
								} 
							}
						}
					} else 
						Crashlytics.log("setLinea (inner) -- TicketRef IS NULL"); 
					
					// Success ends the retry loop.
					NPASOS=0;
				} catch (Exception E) {
					Crashlytics.logException(E);
					NPASOS--;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		this.Linea = value; 
	}
	

	private Float Unidades = new Float(0);
	public Float getUnidades() { return Unidades; }
	/**
	 * Copies the units to the supplements before recalculating this line's total. Supplements
	 * added through AddSuplementoLinea forward their own notifications here, so listeners can be
	 * called several times for one change.
	 */
	public void setUnidades(Float value) { 
		this.Unidades = value; 
		this.ReplicateSuplementos();
		this.RecalculaTotal();
		this.doMessage(); 
	}
	
	private String CodigoArticulo;
	public String getCodigoArticulo() { return CodigoArticulo; }
	public void setCodigoArticulo(String value) { 
		this.CodigoArticulo = value;
		this.doMessage(); 
	}
	
	private String NombreArticulo;
	public String getNombreArticulo() { return NombreArticulo; }
	public void setNombreArticulo(String value) { 
		this.NombreArticulo = value;
		this.doMessage(); 
	}
	
	private Float ImporteArticulo = new Float(0);
	public Float getImporteArticulo() { return ImporteArticulo; }
	public void setImporteArticulo(Float value) {
		
		// Null is stored as 0 so the multiplication in RecalculaTotal never unboxes null.
		if(value==null){
			this.ImporteArticulo = 0F;
		}else{
			this.ImporteArticulo = value;
		}
		
		this.RecalculaTotal();
		this.doMessage(); 
	}
	
	private String CodigoImpuesto;
	public String getCodigoImpuesto() { return CodigoImpuesto; }
	public void setCodigoImpuesto(String value) { 
		this.CodigoImpuesto = value;
		this.doMessage(); 
	}
	
	private Float PorcentajeIva = new Float(0);
	public Float getPorcentajeIva() { return PorcentajeIva; }
	public void setPorcentajeIva(Float value) { 
		this.PorcentajeIva = value;
		this.doMessage(); 
	}
	
	private Float PorcentajeRecargo = new Float(0);
	public Float getPorcentajeRecargo() { return PorcentajeRecargo; }
	public void setPorcentajeRecargo(Float value) { 
		this.PorcentajeRecargo = value;
		this.doMessage(); 
	}
	

	private String FechaCreacion;
	public String getFechaCreacion() { return FechaCreacion; }
	public void setFechaCreacion(String value) { 
		this.FechaCreacion = value;
		this.ReplicateSuplementos();
		this.doMessage(); 
	}
	
	private String UsuarioCreacion;
	public String getUsuarioCreacion() { return UsuarioCreacion; }
	public void setUsuarioCreacion(String value) { 
		this.UsuarioCreacion = value;
		this.ReplicateSuplementos();
		this.doMessage(); 
	}
	
	private Float ImporteTotal = new Float(0);
	public Float getImporteTotal() { return ImporteTotal; }
	public void setImporteTotal(Float value) { 
		this.ImporteTotal = value;
		this.doMessage(); 
	}
	
	private String Tarifa;
	public String getTarifa() { return Tarifa; }
	public void setTarifa(String value) { 
		this.Tarifa = value;
		this.ReplicateSuplementos();
		this.doMessage(); 
	}

	private String Estado;
	public String getEstado() { return Estado; }
	public void setEstado(String value) { 
		this.Estado = value;
		this.ReplicateSuplementos();
		this.doMessage(); 
	}
	
	private byte[] ImagenArticulo;
	public byte[] getImagenArticulo() { return ImagenArticulo; }
	public void setImagenArticulo(byte[] value) { 
		this.ImagenArticulo = value;
		this.doMessage(); 
	}
	/**
	 * Transient display cache; setting it does not notify listeners.
	 */
	private transient Drawable ImagenArticuloDrawable = null;
	public Drawable getImagenArticuloDrawable() { return this.ImagenArticuloDrawable; }
	public void setImagenArticuloDrawable(Drawable value) {
		this.ImagenArticuloDrawable = value;
	}	

	
	private Boolean IsPackComplete = false;
	public Boolean getIsPackComplete() { return IsPackComplete; }
	public void setIsPackComplete(Boolean value) { 
		this.IsPackComplete = value;
		this.doMessage(); 
	}

	private Float PorcentajeDescuento = new Float(0);
	public Float getPorcentajeDescuento() { return PorcentajeDescuento; }
	public void setPorcentajeDescuento(Float value) { 
		this.PorcentajeDescuento = value;
		this.ReplicateSuplementos();
		this.RecalculaTotal();		
		this.doMessage(); 
	}

	private String Nombre = null;
	public String getNombre() { return Nombre; }
	public void setNombre(String value) { 
		this.Nombre = value;
		this.doMessage(); 
	}
	
	private String Invitacion = null;
	public String getInvitacion() { return Invitacion; }
	public void setInvitacion(String value) {
		this.Invitacion = value;
		this.ReplicateSuplementos();
		this.doMessage(); 
	}
	
	private String TextoCocina = null;
	public String getTextoCocina() { return TextoCocina; }
	public void setTextoCocina(String value) { 
		this.TextoCocina = value;
		this.doMessage(); 
	}	

	private Float UnidadesCocina = new Float(0);
	public Float getUnidadesCocina() { return UnidadesCocina; }
	public void setUnidadesCocina(Float value) { 
		this.UnidadesCocina = value;
		this.doMessage(); 
	}	

	private ArrayList<sdTicketLineaModificador> Modificadores = new ArrayList<sdTicketLineaModificador>();
	public ArrayList<sdTicketLineaModificador> getModificadores() { 
		return Modificadores; 
	}
	public void setModificadores(ArrayList<sdTicketLineaModificador> value) {
		this.Modificadores = value;
		this.doMessage(); 
	}

	private ArrayList<sdTicketLinea> Suplementos = new ArrayList<sdTicketLinea>();
	public ArrayList<sdTicketLinea> getSuplementos() { return Suplementos; }
	public void setSuplementos(ArrayList<sdTicketLinea> value) {
		this.Suplementos = value;
		this.doMessage(); 
	}	

	private ArrayList<sdTicketLineaImpuesto> Impuestos = new ArrayList<sdTicketLineaImpuesto>();
	public ArrayList<sdTicketLineaImpuesto> getImpuestos() { return Impuestos; }
	public void setImpuestos(ArrayList<sdTicketLineaImpuesto> value) {
		this.Impuestos = value;
		this.doMessage(); 
	}

	
	/**
	 * While set, doMessage still marks the line modified but calls no listener. UnFreeze sends one
	 * notification covering changes made in the meantime, and UnFreezeNoMessage sends none.
	 */
	private transient Boolean IsFreezed = false;
	public void Freeze(){ this.IsFreezed = true; }
	public void UnFreeze(){ this.IsFreezed = false; this.doMessage(); }	
	public void UnFreezeNoMessage(){ this.IsFreezed = false; }
	
	public Float ImporteArticuloBase = new Float(0);
	public Float ImporteTotalBase = new Float(0);

	/**
	 * Each supplement setter also replicates to that supplement's own supplements and recalculates
	 * its total. A supplement's total is therefore its own price times the parent's units, less
	 * the parent's discount.
	 */
	private void ReplicateSuplementos(){
		if(this.getSuplementos() != null)
		{		
			for(sdTicketLinea TLS : this.getSuplementos())
			{
				
				TLS.setUnidades(this.getUnidades());
				TLS.setPorcentajeDescuento(this.getPorcentajeDescuento());
				TLS.setTarifa(this.getTarifa());
				TLS.setEstado(this.getEstado());
				TLS.setInvitacion(this.getInvitacion());
				TLS.setFechaCreacion(this.getFechaCreacion());
				TLS.setUsuarioCreacion(this.getUsuarioCreacion());
				
			}
		}
	}
	
	/**
	 * The total is the units times the price, passed through cCore.round with factor 10^3. When
	 * the discount is not zero, that percentage is then taken off. For example, 3 units at 2.5
	 * give 7.5, and with a 10 discount the total becomes 7.5 - 0.75 = 6.75.
	 */
	private void RecalculaTotal()
	{
		Float temporal = new Float(0);
		
		MathContext mc2Decimales; 
		MathContext mc3Decimales = new MathContext( 5,RoundingMode.HALF_DOWN);
		  
		try{
			mc2Decimales = new MathContext(cCore.currencyDecimals,RoundingMode.HALF_DOWN);
		}
		catch (Exception E)
		{
			mc2Decimales = new MathContext(2,RoundingMode.HALF_DOWN);
		}
		
		double dec3 = cCore.pow(10, 3);
		
		if(this.getImporteArticulo().equals(0)){
			this.setImporteTotal(new Float(0));
		}
		else
		{
			temporal = cCore.round(this.getUnidades() * this.getImporteArticulo(), dec3);
			if(!this.getPorcentajeDescuento().equals(0)){
				temporal = cCore.round(temporal - (temporal * this.getPorcentajeDescuento() / 100)  , dec3) ; 
			}
		
			// Goes through setImporteTotal, which notifies on its own, so callers that then call
			// doMessage cause a second notification.
			this.setImporteTotal(temporal);
		}
		
	}
	
	/**
	 * IsModified is set before the freeze checks, so frozen changes are still recorded. A line
	 * with no ticket notifies whenever it is itself unfrozen.
	 */
	private void doMessage() {
		
		this.IsModified = true;
		if ((this.onTicketLineaListener != null) && !this.IsFreezed) {
			if (this.TicketRef != null){
				if (!this.TicketRef.IsFreezed) {
					for (sdTicketLinea.OnTicketLineaListener TL : this.onTicketLineaListener) {
						TL.onTicketLineaChanged(this);
					}
				}
			} else {
				for (sdTicketLinea.OnTicketLineaListener TL : this.onTicketLineaListener) {
					TL.onTicketLineaChanged(this);
				}
			}
		}
	}
	
	/**
	 * Starts true for a new line and is set by every doMessage; this class never clears it.
	 */
	public transient Boolean IsModified = true;
 	
	/**
	 * Returns false for both a null list and an empty list.
	 */
	public Boolean HasModificadores(){
	 	return (this.getModificadores() != null ? (this.getModificadores().size() == 0 ? false : true) : false);
	}
	
	public Boolean HasSuplementos(){
	 	return (this.getSuplementos() != null ? (this.getSuplementos().size() == 0 ? false : true) : false);
	}
	
	/**
	 * The new modifier's changes are forwarded to this line's doMessage. Its Linea is not set
	 * here.
	 */
	public sdTicketLineaModificador AddModificadorLinea() {
		sdTicketLineaModificador gsTI = new sdTicketLineaModificador();
		gsTI.setOnTicketLineaModificadorListener(new sdTicketLineaModificador.OnTicketLineaModificadorListener() {
			public void onTicketLineaModificadorChanged(sdTicketLineaModificador elemento) {
				gsTI_TicketLineaModificadorRecordChanged(elemento);
			}
		});
		this.getModificadores().add(gsTI);
		return gsTI;
	}
	void gsTI_TicketLineaModificadorRecordChanged(sdTicketLineaModificador elemento) {
		this.doMessage();
	}

	/**
	 * Returns the first modifier whose Linea matches, or null when none does.
	 */
	public sdTicketLineaModificador GetModificadorLinea(Integer linea){
		
		for (sdTicketLineaModificador modificador : this.getModificadores()) {
			if(modificador.getLinea() == linea){
				return modificador;
			}
		}

		return null;
	}

	public ArrayList<sdTicketLineaModificador> GetModificadores(){
		return this.getModificadores();
	}
	
	/**
	 * After removal the list is renumbered, so Linea values stay equal to list positions.
	 */
	public void DeleteModificador(Integer linea) {
		sdTicketLineaModificador TL=GetModificadorLinea(linea);
		if (TL!=null){
			this.getModificadores().remove(TL);
			SortModificadores();
		}
	}

	public void ModifyModificador(){
		
	}

	public void SortModificadores(){
		Collections.sort(this.getModificadores());
		for (sdTicketLineaModificador TL : this.getModificadores()) {
			TL.setLinea(this.getModificadores().indexOf(TL));
		}
	}
	
	
	/**
	 * The new supplement shares this line's ticket. Estado is written to the field directly, which
	 * skips replication and notification. Its Linea stays -1 until the caller sets it.
	 */
	public sdTicketLinea AddSuplementoLinea() {
		sdTicketLinea gsTL = new sdTicketLinea();
		gsTL.TicketRef = this.TicketRef;
		gsTL.Estado = "A";
		gsTL.addOnTicketLineaListener(new OnTicketLineaListener() {
			public void onTicketLineaChanged(sdTicketLinea elemento) {
				gsTL_TicketLineaSuplementoRecordChanged(elemento);
			}
		});
		this.getSuplementos().add(gsTL);
		return gsTL;
	}
	void gsTL_TicketLineaSuplementoRecordChanged(sdTicketLinea elemento) {
		this.doMessage();
	}
	/**
	 * Compares numbers by value and treats two nulls as equal.
	 */
	public sdTicketLinea GetSuplementoLinea(Integer linea) {
		for (sdTicketLinea mod : this.getSuplementos()) {
			if(mod.getLinea() == null ? linea == null : mod.getLinea().equals(linea)){
				return mod;
			}
		}
		return null;
	}
	public ArrayList<sdTicketLinea> GetSuplementos(){
		return this.getSuplementos();
	}
	public void DeleteSuplemento(Integer linea){
		sdTicketLinea TL=GetSuplementoLinea(linea);
		if (TL!=null){
			this.getSuplementos().remove(TL);
			SortSuplementos();
		}
	}
	public void ModifySuplemento(){
		
	}
	/**
	 * Sorting uses compareTo on Linea. Each renumbering goes through setLinea, which, because
	 * supplements share the ticket, also re-points type "3" ticket lines that referred to the old
	 * number.
	 */
	public void SortSuplementos(){
		Collections.sort(this.getSuplementos());
		for(sdTicketLinea TL : this.getSuplementos()) TL.setLinea(this.getSuplementos().indexOf(TL));
	}
	/**
	 * Orders lines by article code, ascending and ignoring case through toUpperCase. Both codes
	 * must be non-null.
	 */
	public static Comparator<sdTicketLinea> ArticuloComparator = new Comparator<sdTicketLinea>() {
		public int compare(sdTicketLinea item, sdTicketLinea anotherItem) {
			String articulo1 = item.getCodigoArticulo().toUpperCase();
			String articulo2 = anotherItem.getCodigoArticulo().toUpperCase();
			//ascending order
			return articulo1.compareTo(articulo2);
		}};
		
		
	
	/**
	 * Orders by the difference of Linea values: 2 against 5 gives -3, so 2 sorts first. Both Linea
	 * values must be non-null to unbox.
	 */
	public int compareTo(sdTicketLinea anotherItem) throws ClassCastException {
		if (!(anotherItem instanceof sdTicketLinea)){
			throw new ClassCastException("A sdTicketLinea object expected.");
		}
		
		int anotherItemLinea = ((sdTicketLinea)anotherItem).getLinea();

		//ascending order
		return this.Linea - anotherItemLinea;
	}	
	
	/**
	 * The tax holds a single listener, which forwards its changes to this line's doMessage.
	 */
	public sdTicketLineaImpuesto AddImpuestoLinea() {
		sdTicketLineaImpuesto gsTI = new sdTicketLineaImpuesto();
		gsTI.setOnTicketLineaImpuestoListener(new sdTicketLineaImpuesto.OnTicketLineaImpuestoListener() {
			public void onTicketLineaImpuestoChanged(sdTicketLineaImpuesto elemento) {
				gsTI_TicketLineaImpuestoRecordChanged(elemento);
			}
		});
		this.getImpuestos().add(gsTI);
		return gsTI;
	}
	void gsTI_TicketLineaImpuestoRecordChanged(sdTicketLineaImpuesto elemento) {
		this.doMessage();
	}

	/**
	 * Matches by tax code through pBasics.isEquals and returns the first hit, or null.
	 */
	public sdTicketLineaImpuesto GetImpuestoLineaByImpuesto(String impuesto){
		
		for (sdTicketLineaImpuesto modificador : this.getImpuestos()) {
			if(pBasics.isEquals(modificador.getImpuesto(), impuesto)) return modificador;
		}
		
		return null;
	}

	public ArrayList<sdTicketLineaImpuesto> GetImpuestos(){
		return this.getImpuestos();
	}
	
	/**
	 * Only the first tax with that code is removed, and taxes are not renumbered.
	 */
	public void DeleteImpuesto(String impuesto) {
		sdTicketLineaImpuesto TL = GetImpuestoLineaByImpuesto(impuesto);
		if (TL!=null){
			this.getImpuestos().remove(TL);
			SortImpuestos();
		}
	}

	public void ModifyImpuesto(){
		
	}

	/**
	 * Taxes compare as equal and Collections.sort is stable, so their order does not change.
	 */
	public void SortImpuestos(){
		Collections.sort(this.getImpuestos());
	}
	
	

}
