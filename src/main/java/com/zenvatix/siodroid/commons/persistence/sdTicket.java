/*
 * Keeps one sales ticket in memory, a header plus lines with supplements, header discounts,
 * payments, tax summary rows and extra-info entries, and recalculates its taxes and totals. Child
 * records call back through listeners set in the constructor, Initialize and the Add methods;
 * while IsFreezed is false, a line, discount or header change runs RecalculaImpuestos,
 * RecalculaTotales and doMessage in that order. RecalculaImpuestos converts active lines between
 * tax-included and net prices to suit the header tax type, rebuilds the rows, fills the header and
 * spreads header discounts; RecalculaTotales then sets the header base and amount. Freeze and
 * UnFreeze bracket batch edits.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.Collections;

public class sdTicket {
	/**
	 * Registered ticket observers. The field is transient, so Java serialization skips it. Every
	 * walk over it holds onTicketListenerLockObject and calls the listeners while holding it, so a
	 * callback must not add or remove listeners on the same ticket, since the list would change
	 * under the running for-each.
	 */
	public transient ArrayList<OnTicketListener> onTicketListener = new ArrayList<OnTicketListener>() ;
	private transient final Object onTicketListenerLockObject = new Object();

    /**
     * Field initializers run before this body, so TicketCabecera already exists here. Its change
     * listener is set so that header edits reach TicketCabecera_TicketCabeceraRecordChanged. Lines
     * get their listener only through the Add methods or Initialize.
     */
    public sdTicket() {
    	TicketCabecera.setOnTicketCabeceraListener(new sdTicketCabecera.OnTicketCabeceraListener() {
			@Override
			public void onTicketCabeceraChanged(sdTicketCabecera elemento) {
				TicketCabecera_TicketCabeceraRecordChanged(elemento);
			}
    	});
	}

	/**
	 * onTicketChanged comes from doMessage. onLineaAdded comes from AddLineaTicket (only while
	 * unfrozen), AddTicketLinea and notifyTicketLineaAdded. onCobroAdded comes from AddLineaPago
	 * and onInfoExtraAdded from AddLineaInfoExtra, both only while unfrozen. Adding discounts or
	 * tax rows raises no callback.
	 */
	public interface OnTicketListener {
		void onTicketChanged(sdTicket elemento);
		void onLineaAdded(sdTicketLinea elemento);
		void onCobroAdded(sdTicketPago elemento);
		void onInfoExtraAdded(sdTicketInfoExtra elemento);
	}

	public void addOnTicketListener(OnTicketListener l)
	{
        synchronized (onTicketListenerLockObject) {
            onTicketListener.add(l);
        }
	}
	
	public void removeOnTicketListener(OnTicketListener l)
	{
        synchronized (onTicketListenerLockObject) {
            onTicketListener.remove(l);
        }
	}

	/**
	 * The argument is not used and the whole listener list is emptied, which is why
	 * clearAllListeners can pass null.
	 */
	public void clearOnTicketListener(OnTicketListener l)
	{
        synchronized (onTicketListenerLockObject) {
            onTicketListener.clear();
        }
	}

	/**
	 * Detaches this ticket's own observers, then asks the header and every record in each child
	 * list to drop theirs. The child lists are walked without their lock objects, so this should
	 * not run while another thread is adding records.
	 */
	public void clearAllListeners()
	{
		clearOnTicketListener(null);
		if (TicketCabecera!=null) TicketCabecera.clearAllListeners();
		if (TicketLineas!=null)
			for (sdTicketLinea TL: TicketLineas)
				 TL.clearAllListeners();
		if (TicketDtos!=null)
			for (sdTicketDto TLD: TicketDtos)
				TLD.clearAllListeners();
		if (TicketImpuestos!=null)
			for (sdTicketImpuesto TLI: TicketImpuestos)
				TLI.clearAllListeners();
		if (TicketPagos!=null)
			for (sdTicketPago TLP: TicketPagos)
				TLP.clearAllListeners();
		if (TicketInfoExtra!=null)
			for (sdTicketInfoExtra TLX: TicketInfoExtra)
				TLX.clearAllListeners();
	}
	
	/**
	 * Rewires an existing ticket. The header listener is set again, and the shared OTLL is
	 * attached to every top-level line under lineasLockObject. InitializeCamposCalculados then
	 * points the lines and supplements back at this ticket. Supplements get no OTLL here, so their
	 * own changes do not reach gsTL_TicketLineaRecordChanged by this path.
	 */
	public void Initialize()
	{
    	TicketCabecera.setOnTicketCabeceraListener(new sdTicketCabecera.OnTicketCabeceraListener() {
			@Override
			public void onTicketCabeceraChanged(sdTicketCabecera elemento) {
				TicketCabecera_TicketCabeceraRecordChanged(elemento);
			}
    	});
    	synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea gsTL : TicketLineas)
    			gsTL.addOnTicketLineaListener(OTLL);
    	}
		InitializeCamposCalculados();
	}

    /**
     * One listener instance, shared by every line this ticket registers. Each line change lands in
     * gsTL_TicketLineaRecordChanged, which recalculates only while the ticket is unfrozen.
     */
    protected transient sdTicketLinea.OnTicketLineaListener OTLL = new sdTicketLinea.OnTicketLineaListener() {
		@Override
		public void onTicketLineaChanged(sdTicketLinea elemento) {
			gsTL_TicketLineaRecordChanged(elemento);
		}
    };

    /**
     * Starts true, so a new ticket neither recalculates nor notifies until UnFreeze or
     * UnFreezeNoRecalc runs. It is a boxed Boolean that every check unboxes, so it must never be
     * set to null.
     */
    public Boolean IsFreezed = true;

    /**
     * Created eagerly so the constructor can attach its listener. GetCabecera hands out this same
     * instance.
     */
    private sdTicketCabecera TicketCabecera = new sdTicketCabecera();

	public void recalculateBaseFromTotal()
	{
	}
	
	/**
	 * Acts only when the header's ImpuestoIncluido is "N". Every line and supplement, whatever its
	 * state, is flagged as net, and its article price is put back to ImporteArticuloBase, the net
	 * price last stored by getArticuloSinIva. Each record is frozen during its change and released
	 * with UnFreezeNoMessage. The second loop then calls UnFreeze on all of them, so whatever that
	 * triggers runs only after every price has been reset.
	 */
	public void resetIvaPorLinea()
	{
		if (pBasics.isEquals("N",  GetCabecera().getImpuestoIncluido()))
		{
	    	synchronized (lineasLockObject)
	    	{
	    		for (sdTicketLinea gsTL : TicketLineas)
	    		{
	    			gsTL.Freeze();
	    			gsTL.setIsSinIva(true);
	    			gsTL.setImporteArticulo(gsTL.ImporteArticuloBase);
	    			gsTL.UnFreezeNoMessage();
	    			for (sdTicketLinea TLS:gsTL.GetSuplementos())
	    			{
	    				TLS.Freeze();
	    				TLS.setIsSinIva(true);
	    				TLS.setImporteArticulo(TLS.ImporteArticuloBase);
	    				TLS.UnFreezeNoMessage();
	    			}
	    		}
	    		for (sdTicketLinea gsTL : TicketLineas)
	    		{
	    			gsTL.UnFreeze();
	    			for (sdTicketLinea TLS:gsTL.GetSuplementos())
	    				TLS.UnFreeze();
	    		}
	    	}
		}
	}

	/**
	 * Sets the back reference TicketRef on each line and its supplements. Unlike the other walks
	 * over the line list, it takes no lock.
	 */
	public void InitializeCamposCalculados()
	{
        for (sdTicketLinea TL : GetLineasTicket())
        {
       		TL.TicketRef = this;
       		for (sdTicketLinea TL1 : TL.GetSuplementos())
	    		TL1.TicketRef = this;
        }
	}

	/**
	 * Only raises the flag; nothing is computed. Record callbacks that arrive while frozen are
	 * dropped, not queued, so UnFreeze must run afterwards to bring the totals up to date.
	 */
	public void Freeze()
    {
		IsFreezed = true;
    }

    /**
     * Recalculates while the flag is still set. This way, price changes made by the conversion
     * helpers and callbacks from header setters cannot start a nested recalculation. The flag is
     * cleared only afterwards, and listeners are told once.
     */
    public void UnFreeze()
    {
    	RecalculaImpuestos();
    	RecalculaTotales();
		IsFreezed = false;
		doMessage();
    }

    /**
     * Clears the flag without recalculating or notifying. CalculaBrutoCabecera,
     * DistribuyeDescuentoCabecera and RecalculaTotales use it to restore the unfrozen state they
     * found on entry.
     */
    public void UnFreezeNoRecalc()
    {
		IsFreezed = false;
    }

    public sdTicketCabecera GetCabecera()
    {return TicketCabecera;}

    public void ModifyCabeceraTicket()
    {
    }

	/**
	 * AjustaImportesIva runs even while frozen, so line prices follow a new header tax type at
	 * once. The tax rows, the totals and the notification wait until the ticket is unfrozen.
	 */
	public void TicketCabecera_TicketCabeceraRecordChanged(sdTicketCabecera elemento)
	{
        AjustaImportesIva();
		if (!IsFreezed)
		{
			RecalculaImpuestos();
			RecalculaTotales();
			doMessage();
		}
	}

    /**
     * Top-level lines only; supplements hang off each line's GetSuplementos. The list is guarded
     * by lineasLockObject, which is public so that callers of GetLineasTicket can hold it while
     * iterating.
     */
    private ArrayList<sdTicketLinea> TicketLineas = new ArrayList<sdTicketLinea>() ;
    public final transient Object lineasLockObject = new Object();
    /**
     * Held only by CalculaBrutoCabecera, around each line's supplement walk.
     */
    public final transient Object suplementosLockObject = new Object();
    public final transient Object modificadoresLockObject = new Object();

	/**
	 * Creates an active ("A") line already linked to this ticket and to OTLL, then appends it
	 * under the lock. Listeners hear of it only while the ticket is unfrozen. No recalculation
	 * runs here; that waits for a change reported through OTLL or for UnFreeze.
	 */
	public sdTicketLinea AddLineaTicket()
    {
        sdTicketLinea gsTL = new sdTicketLinea();
        gsTL.TicketRef = this;
        gsTL.setEstado("A");
		gsTL.addOnTicketLineaListener(OTLL);
		synchronized (lineasLockObject) {
			TicketLineas.add(gsTL);
		}
		if (!IsFreezed && onTicketListener!=null)
		{
	        synchronized (onTicketListenerLockObject) {
	        	for (OnTicketListener TL: onTicketListener)
	        		TL.onLineaAdded(gsTL);
	        }
	    }
    	return gsTL;
    }
	
	/**
	 * Adopts a line built elsewhere: it links the line, forces state "A", attaches OTLL and
	 * appends it. Unlike AddLineaTicket, it notifies listeners even while the ticket is frozen.
	 */
	public sdTicketLinea AddTicketLinea(sdTicketLinea gsTL)
    {
        gsTL.TicketRef = this;
        gsTL.setEstado("A");
    	gsTL.addOnTicketLineaListener(OTLL);
		synchronized (lineasLockObject) {
			TicketLineas.add(gsTL);
		}
		if (onTicketListener!=null)
		{
	        synchronized (onTicketListenerLockObject) {
				for (OnTicketListener TL: onTicketListener)
					TL.onLineaAdded(gsTL);
	        }
		}
    	return gsTL;
    }
	
	/**
	 * Same adoption as AddTicketLinea, but silent. notifyTicketLineaAdded can announce the line
	 * once the caller has finished filling it.
	 */
	public sdTicketLinea AddTicketLineaNoNotifyCreation(sdTicketLinea gsTL)
    {
        gsTL.TicketRef = this;
        gsTL.setEstado("A");
    	gsTL.addOnTicketLineaListener(OTLL);
		synchronized (lineasLockObject) {
			TicketLineas.add(gsTL);
    	}
		return gsTL;
    }

    public void notifyTicketLineaAdded(sdTicketLinea gsTL)
	{
        if (onTicketListener!=null)
		{
            synchronized (onTicketListenerLockObject) {
	        	for (OnTicketListener TL: onTicketListener)
	        		TL.onLineaAdded(gsTL);
	        }
		}
	}

    /**
     * Line-change handler fed by OTLL. When unfrozen it runs a full recalculation and
     * notification; when frozen it does nothing.
     */
    public void gsTL_TicketLineaRecordChanged(sdTicketLinea elemento)
    {
		if (!IsFreezed)
		{
			if (showLog) Log.d("sdTicket", "gsTL_TicketLineaRecordChanged");
			RecalculaImpuestos();
			RecalculaTotales();
			doMessage();
		}
    }

    /**
     * Linear search of the top-level lines by number, under the lock. Supplements are not
     * searched, and null means no match.
     */
    public sdTicketLinea GetLineaTicket(Integer linea)
    {
		synchronized (lineasLockObject) {

			for (sdTicketLinea gsTL : TicketLineas)
				if (gsTL.getLinea() == linea)
					return gsTL;
		}
    	return null;
    }

    /**
     * Returns the live list, not a copy. Callers that iterate or modify it should hold
     * lineasLockObject, as this class does.
     */
    public ArrayList<sdTicketLinea> GetLineasTicket()
    {return TicketLineas;}

    /**
     * Returns the first active line with the given article code, in list order; lines in any other
     * state are passed over.
     */
    public sdTicketLinea GetLineaTicketByArticulo(String articulo)
    {
    	synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea linea : GetLineasTicket())
    			if (linea.getCodigoArticulo().equals(articulo) && pBasics.isEquals("A", linea.getEstado()))
    				return linea;
    	}
    	return null;
    }

    /**
     * Same search, but the line type must also match tipo.
     */
    public sdTicketLinea GetLineaTicketByArticulo(String articulo, String tipo)
    {
    	synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea linea : GetLineasTicket())
    			if (linea.getCodigoArticulo().equals(articulo) && pBasics.isEquals("A", linea.getEstado()) && (pBasics.isEquals(linea.getTipo(), tipo)))
    				return linea;
    	}
    	return null;
    }

	/**
	 * Finds an active line for the article whose PerteneceA equals the given pack line's number.
	 * PERTENECEA must not be null.
	 */
	public sdTicketLinea GetLineaTicketByArticuloInPack(String articulo, sdTicketLinea PERTENECEA)
    {
    	synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea linea : GetLineasTicket())
    			if (linea.getCodigoArticulo().equals(articulo) && pBasics.isEquals("A", linea.getEstado()) && pBasics.isEquals(linea.getPerteneceA(), PERTENECEA.getLinea()))
    				return linea;
    	}
    	return null;
    }

    /**
     * Removes the line and renumbers the rest through SortLineasTicket. Neither overload
     * recalculates taxes or notifies listeners, so the totals stay stale until a recalculation
     * runs.
     */
    public void DeleteLineaTicket(sdTicketLinea linea)
    {
    	if (linea!=null)
    	{
			synchronized (lineasLockObject)
			{
				GetLineasTicket().remove(linea);
			}
			SortLineasTicket();
    	}
    }

    /**
     * Looks the line up by number first; an unknown number leaves the list untouched.
     */
    public void DeleteLineaTicket(Integer linea)
    {
    	sdTicketLinea gTL = GetLineaTicket(linea);
    	if (gTL!=null)
    	{
    		synchronized (lineasLockObject)
    		{
    			GetLineasTicket().remove(gTL);
    		}
    		SortLineasTicket();
    	}
    }

    /**
     * Sorts the lines with their own compareTo, then renumbers each one by its position, starting
     * at 0. For example, three lines numbered 1, 2 and 5 become 0, 1 and 2. The first block
     * re-points every line at this ticket before the sort.
     */
    public void SortLineasTicket()
    {
    	synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea TL: GetLineasTicket())
    		{
    			TL.TicketRef = this;
    		}
        }
    	synchronized (lineasLockObject)
    	{
		      Collections.sort(GetLineasTicket());
		      for (sdTicketLinea TL: GetLineasTicket())
		    	  TL.setLinea(GetLineasTicket().indexOf(TL));
        }
    }


    /**
     * Returns one more than the highest line number, and never less than 1, because the running
     * maximum starts at 0. An empty ticket gives 1, and lines numbered 0, 1, 2 give 3.
     */
    public int GetNextLineaCode()
    {
    	int i = 0;
    	synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea TL: GetLineasTicket())
    			if (i<TL.getLinea())
    				i = TL.getLinea();
        }
    	return i+1;
    }
    
    /**
     * Counts the top-level lines in state "A"; supplements are not counted.
     */
    public int GetActiveLinesCount()
    {
    	int i = 0;
    	synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea TL: GetLineasTicket())
    			if (pBasics.isEquals(TL.getEstado(), "A"))
    				i++;
        }
    	return i;
    }
    
    /**
     * Returns the line at a zero-based position among the active lines. With states A, D, A and
     * value 1, the counter goes to 0, stays at 0 on the D line and reaches 1 on the third line,
     * which is returned. Past the last active line the result is null.
     */
    public sdTicketLinea GetActiveLine(int value)
    {
    	int i = -1;
    	synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea TL: GetLineasTicket())
    		{
    			if (pBasics.isEquals(TL.getEstado(), "A"))
    				i++;
    			if (i==value)
    				return TL;
    		}
        }
    	return null;
    }

    /**
     * Header discounts. RecalculaImpuestos and DistribuyeDtoTipoFijo read type "1" as a
     * percentage, and types "2" and "3" as amounts taken with and without tax respectively.
     */
    private ArrayList<sdTicketDto> TicketDtos = new ArrayList<sdTicketDto>() ;
    public final transient Object descuentosLockObject = new Object();
    
    /**
     * Creates a discount whose changes go to gsTL_TicketDtoRecordChanged. No listener callback is
     * raised and nothing is recalculated when it is added.
     */
    public sdTicketDto AddLineaDto()
    {
        sdTicketDto gsTL = new sdTicketDto();
		gsTL.setOnTicketDtoListener(new sdTicketDto.OnTicketDtoListener() {
			
			@Override
			public void onTicketDtoChanged(sdTicketDto elemento) {
				gsTL_TicketDtoRecordChanged(elemento);
			}
		});
		synchronized (descuentosLockObject)
        {
			TicketDtos.add(gsTL);
        }
		return gsTL;
    }

    /**
     * Discount changes follow the same recalculation path as line changes, and only when the
     * ticket is unfrozen.
     */
    public void gsTL_TicketDtoRecordChanged(sdTicketDto elemento)
    {
		if (!IsFreezed)
		{
			RecalculaImpuestos();
			RecalculaTotales();
			doMessage();
		}
    }

    /**
     * Linear search by number under descuentosLockObject; returns null when absent.
     */
    public sdTicketDto GetDtoTicket(Integer linea)
    {
        synchronized (descuentosLockObject)
        {
    		for (sdTicketDto gsTL : TicketDtos)
    			if (gsTL.getLinea() == linea)
    				return gsTL;
        }
    	return null;
    }

    public ArrayList<sdTicketDto> GetDtosTicket()
    {return TicketDtos;}

    /**
     * Removes by number and renumbers; the totals are not recalculated here.
     */
    public void DeleteDtoTicket(Integer linea)
    {
    	sdTicketDto gTL = GetDtoTicket(linea);
    	if (gTL!=null)
    	{
    		synchronized (descuentosLockObject)
    		{
    			GetDtosTicket().remove(gTL);
    		}
    		SortDtosTicket();
    	}
    }

    /**
     * Sorts by the discounts' own ordering and sets each number to its new position, starting at
     * 0.
     */
    public void SortDtosTicket()
    {
    	synchronized (descuentosLockObject)
    	{
		    Collections.sort(GetDtosTicket());
		    for (sdTicketDto TL : GetDtosTicket())
		    	TL.setLinea(GetDtosTicket().indexOf(TL));
        }
    }

    private ArrayList<sdTicketPago> TicketPagos = new ArrayList<sdTicketPago>() ;
    public final transient Object pagosLockObject = new Object();

   	/**
   	 * Creates a payment whose changes reach gsTL_TicketPagoRecordChanged through a single assigned
   	 * listener field. Listeners hear onCobroAdded only while the ticket is unfrozen.
   	 */
   	public sdTicketPago AddLineaPago()
    {
        sdTicketPago gsTL = new sdTicketPago();
        gsTL.onTicketPagoListenerINTERNAL = new sdTicketPago.OnTicketPagoListener() {
			
			@Override
			public void onTicketPagoChanged(sdTicketPago elemento) {
				gsTL_TicketPagoRecordChanged(elemento);
			}
		};
		synchronized (pagosLockObject)
        {
			TicketPagos.add(gsTL);
        }
		if (!IsFreezed && onTicketListener!=null)
		{
            synchronized (onTicketListenerLockObject) {
            	for (OnTicketListener TL: onTicketListener)
            		TL.onCobroAdded(gsTL);
            }
	    }
		return gsTL;
    }

    /**
     * Payments do not enter the tax rows or the header totals, so a payment change only notifies
     * listeners, and only while unfrozen.
     */
    public void gsTL_TicketPagoRecordChanged(sdTicketPago elemento)
    {
		if (!IsFreezed)
		{
			doMessage();
		}
    }

    public sdTicketPago GetPagoTicket(Integer linea)
    {
    	synchronized (pagosLockObject)
    	{
    		for (sdTicketPago gsTL : TicketPagos)
    			if (gsTL.getLinea() == linea)
    				return gsTL;
        }
    	return null;
    }

    public ArrayList<sdTicketPago> GetPagosTicket()
    {return TicketPagos;}

    /**
     * Removes by number and renumbers the payments from 0 through SortPagosTicket.
     */
    public void DeletePagoTicket(Integer linea)
    {
    	sdTicketPago gTL = GetPagoTicket(linea);
    	if (gTL!=null)
    	{
    		synchronized (pagosLockObject)
    		{
    			GetPagosTicket().remove(gTL);
    		}
    		SortPagosTicket();
    	}
    }

    public void SortPagosTicket()
    {
    	synchronized (pagosLockObject)
    	{
		    Collections.sort(GetPagosTicket());
		    for (sdTicketPago TL : GetPagosTicket())
		    	TL.setLinea(GetPagosTicket().indexOf(TL));
        }
    }

    /**
     * Tax summary rows, one per tax code and group. RecalculaImpuestos clears and rebuilds this
     * list on every pass, so rows added or edited by hand do not survive the next recalculation.
     * impuestosTicketLockObject guards this list, and impuestosLineasLockObject is held while
     * walking a line's own tax entries.
     */
    private ArrayList<sdTicketImpuesto> TicketImpuestos = new ArrayList<sdTicketImpuesto>() ;
    public final transient Object impuestosLineasLockObject = new Object();
    public final transient Object impuestosTicketLockObject = new Object();

    /**
     * Appends a row with its change listener; the next RecalculaImpuestos discards it along with
     * all the others.
     */
    public sdTicketImpuesto AddLineaImpuesto()
    {
    	sdTicketImpuesto gsTL = new sdTicketImpuesto();
		gsTL.setOnTicketImpuestoListener(new sdTicketImpuesto.OnTicketImpuestoListener() {
			
			@Override
			public void onTicketImpuestoChanged(sdTicketImpuesto elemento) {
				gsTL_TicketImpuestoRecordChanged(elemento);
			}
		});
		synchronized (impuestosTicketLockObject)
        {
			TicketImpuestos.add(gsTL);
        }
		return gsTL;
    }

    public void gsTL_TicketImpuestoRecordChanged(sdTicketImpuesto elemento)
    {
    }

    public sdTicketImpuesto GetImpuestoTicket(Integer linea)
    {
    	synchronized (impuestosTicketLockObject)
    	{
    		for (sdTicketImpuesto gsTL : TicketImpuestos)
    			if (gsTL.getLinea() == linea)
    				return gsTL;
        }
    	return null;
    }

    public ArrayList<sdTicketImpuesto> GetImpuestosTicket()
    {return TicketImpuestos;}

    /**
     * Removes by number and renumbers the remaining rows from 0.
     */
    public void DeleteImpuestoTicket(Integer linea)
    {
    	sdTicketImpuesto gTL = GetImpuestoTicket(linea);
    	if (gTL!=null)
    	{
    		synchronized (impuestosTicketLockObject)
    		{
    			GetImpuestosTicket().remove(gTL);
    		}
    		SortImpuestosTicket();
    	}
    }

    public void SortImpuestosTicket()
    {
    	synchronized (impuestosTicketLockObject)
    	{
		    Collections.sort(GetImpuestosTicket());
		    for (sdTicketImpuesto TL : GetImpuestosTicket())
		    	TL.setLinea(GetImpuestosTicket().indexOf(TL));
        }
    }

    /**
     * Extra-information entries keyed by clase. The methods below walk and change this list
     * without taking any lock.
     */
    private ArrayList<sdTicketInfoExtra> TicketInfoExtra = new ArrayList<sdTicketInfoExtra>() ;
    public final transient Object infoextraLockObject = new Object();

    /**
     * The entry starts empty. Its changes reach gsTL_TicketInfoExtraRecordChanged, and listeners
     * hear of it only while the ticket is unfrozen.
     */
    public sdTicketInfoExtra AddLineaInfoExtra()
    {
        sdTicketInfoExtra gsTL = new sdTicketInfoExtra();
        gsTL.onTicketInfoExtraListener = new sdTicketInfoExtra.OnTicketInfoExtraListener() {
			
			@Override
			public void onTicketInfoExtraChanged(sdTicketInfoExtra elemento) {
				gsTL_TicketInfoExtraRecordChanged(elemento);
			}
		};
		TicketInfoExtra.add(gsTL);
		if (!IsFreezed && onTicketListener!=null)
		{
            synchronized (onTicketListenerLockObject) {
    	        for (OnTicketListener TL: onTicketListener)
    	            TL.onInfoExtraAdded(gsTL);
            }
	    }
    	return gsTL;
    }

    /**
     * Removes the first entry with that clase. The break right after remove is needed, because
     * continuing a for-each over an ArrayList after removing from it throws
     * ConcurrentModificationException.
     */
    public void DeleteLineaInfoExtra(String clase)
    {
        for (sdTicketInfoExtra TL: TicketInfoExtra)
            if (pBasics.isEquals(TL.getClase(), clase))
            {
                TicketInfoExtra.remove(TL);
                break;
            }
    }

    /**
     * Extra info does not affect any amount, so a change only notifies listeners, and only while
     * unfrozen.
     */
    public void gsTL_TicketInfoExtraRecordChanged(sdTicketInfoExtra elemento)
    {
		if (!IsFreezed)
		{
			doMessage();
		}
    }

	/**
	 * Returns the first entry whose clase matches, or null.
	 */
	public sdTicketInfoExtra GetInfoExtraTicket(String clase)
	{
		for (sdTicketInfoExtra gsTL : TicketInfoExtra)
			if (pBasics.isEquals(gsTL.getClase(), clase))
				return gsTL;
    	return null;
	}

	/**
	 * Updates the first entry with that clase, or creates one. A new entry is announced by
	 * AddLineaInfoExtra before its clase and valor are set here, so a listener that reads it
	 * during onInfoExtraAdded sees it empty.
	 */
	public sdTicketInfoExtra SetInfoExtraTicket(String clase, String valor)
    {
        sdTicketInfoExtra TL;
        for (sdTicketInfoExtra gsTL : TicketInfoExtra)
            if (pBasics.isEquals(gsTL.getClase(), clase))
            {
                TL = gsTL;
                gsTL.setValor(valor);
                return TL;
            }
        TL = AddLineaInfoExtra();
        TL.setClase(clase);
        TL.setValor(valor);
        return TL;
    }

	public ArrayList<sdTicketInfoExtra> GetInfoExtraTicket()
	{return TicketInfoExtra;}

	/**
	 * Same removal as DeleteLineaInfoExtra, followed by a sort; the entries are only reordered,
	 * not renumbered.
	 */
	public void DeleteInfoExtraTicket(String clase)
    {
    	sdTicketInfoExtra gTL = GetInfoExtraTicket(clase);
    	if (gTL!=null)
    	{
    		GetInfoExtraTicket().remove(gTL);
    		SortInfoExtraTicket();
    	}
    }

	public void SortInfoExtraTicket()
    {
		Collections.sort(GetInfoExtraTicket());
    }

	/**
	 * Brings active lines and their supplements to the price form the header asks for. Only
	 * records whose IsSinIva flag disagrees are converted, so repeated calls change nothing. Lines
	 * in other states keep their form.
	 */
	private void AjustaImportesIva()
    {
    	// Ajusta los precios en funcion del tipo de impuesto de la cabecera: "2" sin IVA, resto con IVA
        if (!pBasics.isEquals(GetCabecera().getTipoImpuesto(), "2"))
        {
        	// PASA A IVA
        	synchronized (lineasLockObject)
        	{
        		for (sdTicketLinea TL:TicketLineas)
        		{
            		if (pBasics.isEquals(TL.getEstado(), "A"))
            		{
                		if (TL.getIsSinIva())
                			fromSinIvaToIva(TL);
                		for (sdTicketLinea TLS:TL.GetSuplementos())
                			if (TLS.getIsSinIva())
                				fromSinIvaToIva(TLS);
            		}
        		}
        	}
        }
        else
        {
        	// PASA A SIN_IVA
        	synchronized (lineasLockObject)
        	{
        		for (sdTicketLinea TL:TicketLineas)
        		{
            		if (pBasics.isEquals(TL.getEstado(), "A"))
            		{
	        			if (!TL.getIsSinIva())
	        				fromIvaToSinIva(TL);
	        			for (sdTicketLinea TLS:TL.GetSuplementos())
	        				if (!TLS.getIsSinIva())
	        					fromIvaToSinIva(TLS);
            		}
        		}
        	}
        }
    }

	// ACUMULADOS POR IMPUESTOS
	private transient Float BASE_TOTAL = Float.valueOf(0);
	/**
	 * Ends each pass equal to BASE_TOTAL, since every line's rounded net base is added once to
	 * each. CalculaBrutoCabecera copies it into the header as the undiscounted base, and
	 * RecalculaTotales subtracts the discounts from it.
	 */
	private transient Float BASE_TOTAL_DTO = Float.valueOf(0);
	/**
	 * Amount discount still to be taken from exempt lines in the current pass. It is set from the
	 * last type "2" or "3" discount, consumed line by line by AcumulaLineaExentoIva, and reset to
	 * 0 at the start of every pass.
	 */
	private transient Float A_DESCONTAR = Float.valueOf(0);
	/**
	 * True when the pending amount came from a type "2" discount, false when it came from type
	 * "3".
	 */
	private transient boolean A_DESCONTAR_CON_IVA = true;
	/**
	 * Rebuilds the tax rows from zero. It clears the rows and the pass accumulators, reads the
	 * amount discount, then walks the active lines and their supplements. Each is converted to the
	 * header's price form if needed, has its net prices stored, adds its total to
	 * TOTAL_TICKET_CON_IVA and feeds its base and taxes into rows. A restart after a conversion
	 * clears everything again, and the converted record no longer disagrees, so the recursion
	 * depth is at most one more than the number of conversions.
	 */
	public void RecalculaImpuestos()
	{
		TicketImpuestos.clear();
		BASE_TOTAL = 0F;
		BASE_TOTAL_DTO = 0F;
		A_DESCONTAR = 0F;
		A_DESCONTAR_CON_IVA = true;
		TOTAL_TICKET_CON_IVA = 0;

        synchronized (descuentosLockObject)
        {
        	// Percentage discounts (type "1") are read later by AcumulaLinea and
        	// DistribuyeDtoTipoFijo. When several amount discounts exist, the last one in list
        	// order sets A_DESCONTAR and its tax flag.
        	for (sdTicketDto DT : TicketDtos)
        	{
        		if (pBasics.isEquals(DT.getTipo(), "1"))
        			continue;
        		if (pBasics.isEquals(DT.getTipo(), "2"))
				{
					A_DESCONTAR = DT.getDescuento_Importe();
					A_DESCONTAR_CON_IVA = true;
				}
        		if (pBasics.isEquals(DT.getTipo(), "3"))
				{
					A_DESCONTAR = DT.getDescuento_Importe();
					A_DESCONTAR_CON_IVA = false;
				}
        	}
        }

		// Any header tax type other than "2" prices lines with tax included and splits each line
		// into per-tax rows. Type "2" prices lines net and puts them all into the single exempt
		// row.
		if (!pBasics.isEquals(GetCabecera().getTipoImpuesto(), "2"))
        {
        	// PASA A IVA
        	synchronized (lineasLockObject)
        	{
	        	for (sdTicketLinea TL:TicketLineas)
	        	{
	        		if (pBasics.isEquals(TL.getEstado(), "A"))
	        		{
		        		// A line still priced without IVA is converted and the pass starts again
		        		// from the beginning, so every line and the steps after the loop run on
		        		// converted prices.
		        		if (TL.getIsSinIva())
		        		{
		        			fromSinIvaToIva(TL);
		        			RecalculaImpuestos();
		        			return;
		        		}
	
		        		// Only stores the net unit and total prices in ImporteArticuloBase and
		        		// ImporteTotalBase; the line's own prices are left as they are.
		        		getArticuloSinIva(TL);
	
		        		TOTAL_TICKET_CON_IVA += TL.getImporteTotal();
		        		AcumulaLinea(TL);
	
		        		// Supplements are taken only under an active parent line, and their own
		        		// state is not checked here.
		        		for(sdTicketLinea TLS:TL.GetSuplementos())
		        		{
		        			if (TLS.getIsSinIva())
			        		{
			        			fromSinIvaToIva(TLS);
			        			RecalculaImpuestos();
			        			return;
			        		}
	
			        		getArticuloSinIva(TLS);
	
			        		TOTAL_TICKET_CON_IVA += TLS.getImporteTotal();
			        		AcumulaLinea(TLS);
		        		}
	        		}
	        	}
        	}
        }
        else
        {
        	// PASA A SIN_IVA
        	synchronized (lineasLockObject)
        	{
        		// With the lines net, TOTAL_TICKET_CON_IVA sums net totals in this branch,
        		// matching the exempt row's TotalConIva.
        		for (sdTicketLinea TL:TicketLineas)
        		{
            		if (pBasics.isEquals(TL.getEstado(), "A"))
            		{
                		if (!TL.getIsSinIva())
                		{
                			fromIvaToSinIva(TL);
                			RecalculaImpuestos();
                			return;
                		}
                		
                		getArticuloSinIva(TL);
                		
                		TOTAL_TICKET_CON_IVA += TL.getImporteTotal();
                		AcumulaLineaExentoIva(TL);
                		
                		for (sdTicketLinea TLS:TL.GetSuplementos())
                		{
                			if (!TLS.getIsSinIva())
                			{
                				fromIvaToSinIva(TLS);
                				RecalculaImpuestos();
                				return;
                			}

							getArticuloSinIva(TLS);

							TOTAL_TICKET_CON_IVA += TLS.getImporteTotal();
	                		AcumulaLineaExentoIva(TLS);
                		}
            		}
        		}
        	}
        }
        // The order matters. The cuotas are rounded before CalculaBrutoCabecera sums them into the
        // header. CalculaBrutoCabecera also puts BASE_TOTAL_DTO into the header base, which is
        // where the closing check in DistribuyeDtoTipoFijo starts.
        RegularizaLineasImpuestos();
		CalculaBrutoCabecera();        
		DistribuyeDescuentoCabecera();
	}

	/**
	 * Rounds every row's cuota and recargo to the currency decimals. With two decimals, dec is
	 * 100, so a cuota of 2.1049 becomes 2.10.
	 */
	private void RegularizaLineasImpuestos()
	{
		double dec = cCore.pow(10, cCore.currencyDecimals);
		try
		{
			for (sdTicketImpuesto TImp : GetImpuestosTicket())
			{
				TImp.setCuota(cCore.round(TImp.getCuota(), dec));
				TImp.setRecargo(cCore.round(TImp.getRecargo(), dec));
			}
		}
		catch (Exception ex)
		{}
	}	

	/**
	 * All exempt lines go into one tax row with empty code and 0%. A pending amount discount in
	 * A_DESCONTAR is consumed line by line: with 5.00 to take, a 3.00 line drops to 0 leaving
	 * 2.00, and a following 10.00 line drops to 8.00. BASE_TOTAL_DTO and the tax row still
	 * receive the undiscounted base.
	 */
	private void AcumulaLineaExentoIva(sdTicketLinea linea)
    {
		// DESCUENTOS... 
		Float NUEVA_BASE = linea.getImporteTotal();
		Float descuento_a_aplicar = Float.valueOf(0);

        synchronized (descuentosLockObject)
        {
	    	for (sdTicketDto DT:TicketDtos)
	    	{
	    		if (pBasics.isEquals(DT.getTipo(), "1"))
	    			descuento_a_aplicar += DT.getDescuento_Percent();
	    	}
        }
    	// REDONDEA LA PRIMERA BASE
		double dec = cCore.pow(10, cCore.currencyDecimals);
    	NUEVA_BASE = (float)cCore.round(NUEVA_BASE, dec);

		BASE_TOTAL += NUEVA_BASE;

		// A zero pending amount skips the consumption below. A positive amount is taken only from
		// positive bases, and a negative amount only from negative bases. For example, with -5.00
		// pending, a -3.00 line drops to 0 leaving -2.00, while a following 10.00 line is left
		// alone.
		if (A_DESCONTAR.equals(Float.valueOf(0))) 
			BASE_TOTAL_DTO += NUEVA_BASE;
		else
		{
			BASE_TOTAL_DTO += NUEVA_BASE;

			if (A_DESCONTAR.compareTo(Float.valueOf(0))>0)
			{
				// cantidad positiva
				if (NUEVA_BASE.compareTo(A_DESCONTAR)>=0)
				{
					NUEVA_BASE-=A_DESCONTAR;
					A_DESCONTAR = Float.valueOf(0);
				} else {
					if (NUEVA_BASE.compareTo(Float.valueOf(0))>0)
					{
						Float CUANTO = NUEVA_BASE;
						NUEVA_BASE = NUEVA_BASE - CUANTO;
						A_DESCONTAR = A_DESCONTAR - CUANTO;
					}
				}
			} else {
				// cantidad negativa
				if (NUEVA_BASE.compareTo(A_DESCONTAR)<=0)
				{
					NUEVA_BASE-=A_DESCONTAR;
					A_DESCONTAR = Float.valueOf(0);
				} else {
					if (NUEVA_BASE.compareTo(Float.valueOf(0))<0)
					{
						Float CUANTO = NUEVA_BASE;
						NUEVA_BASE = NUEVA_BASE - CUANTO;
						A_DESCONTAR = A_DESCONTAR - CUANTO;
					}
				}
			}
		}

		// Looks for the exempt row, which is the one with an empty tax code; if several matched,
		// the last would win. The row is created once per pass when missing.
		sdTicketImpuesto TI = null;
    	
        synchronized (impuestosTicketLockObject)
        {
		    for (sdTicketImpuesto TImp : TicketImpuestos)
		    	if (pBasics.isEquals(TImp.getCodigo_Impuesto(), ""))
		    		TI = TImp;

		    if (TI==null)
		    {
			    TI = new sdTicketImpuesto();
			    TI.setCodigo_Impuesto("");
			    TI.setPorcentaje(0f);
			    TI.setBase_Imponible(0f);
			    TI.setCuota(0f);
			    TI.setRecargo(0f);
			    TI.setTipo("");
			    TicketImpuestos.add(TI);
		    }
        }

    	// TotalConIva receives the same undiscounted base, since exempt lines carry no tax; the
    	// header discount is spread over the row later.
    	TI.setBase_Imponible(TI.getBase_Imponible() + (float)cCore.round(linea.getImporteTotal(), dec));
    	TI.TotalConIva += (float)cCore.round(linea.getImporteTotal(), dec);
    }

    /**
     * Turns a tax-included line total into its net base and adds the base and taxes to the rows. A
     * "G" entry marks a multi-tax line. If that "G" entry has calculation type "A", the line uses
     * cascaded accumulation, where each tax is charged on the price including the taxes before it.
     * The net base is found by undoing the taxes in the same way the mode applied them. It is then
     * rounded, added to both base totals and charged once per tax entry into the row for that
     * entry's code and group.
     */
    private void AcumulaLinea(sdTicketLinea linea)
    {
		// DESCUENTOS... 
		Float descuento_a_aplicar = Float.valueOf(0);
		
        // Summing the type "1" percentages only decides which base-total condition below is true;
        // the percentage itself is spread later by DistribuyeDtoTipoFijo.
        synchronized (descuentosLockObject)
        {
	    	for (sdTicketDto DT:TicketDtos)
	    	{
	    		if (pBasics.isEquals(DT.getTipo(), "1"))
	    			descuento_a_aplicar += DT.getDescuento_Percent();
	    		if (pBasics.isEquals(DT.getTipo(), "2"))
				{
				}
	    	}
        }

    	Float NUEVA_BASE = linea.getImporteTotal();
    	
    	Float DESCUENTO_BASE = linea.getImporteTotal();
    	Float DESCUENTO_TOTAL = Float.valueOf(0);

        Float POR_POR;
        
        boolean IS_MULTI_IMPUESTO = false;
        // ACUMULACION_TRADICIONAL or ACUMULACION_FLEXIBLE
        boolean ACUMULACION_TRADICIONAL = true; 
        
        synchronized (impuestosLineasLockObject)
        {
			for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
			{
				if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
				{
					if (pBasics.isEquals(TLI.getTipoImpuesto(), "G"))
					{
						IS_MULTI_IMPUESTO = true;
						if (pBasics.isEquals(TLI.getTipoCalculo(), "A"))
							ACUMULACION_TRADICIONAL = false;
					}
				}
			}
        }

        // lineas multimpuesto con acumulacion tradicional
		if (IS_MULTI_IMPUESTO && ACUMULACION_TRADICIONAL)
		{
	        // Descontamos los fijos
	        synchronized (impuestosLineasLockObject)
	        {
		        // Traditional multi-tax: fixed "F" amounts and per-unit "I" amounts are subtracted
		        // first, then the summed "N" rates are divided out. With entries G, F 1.00 and N
		        // 10%, a total of 12.10 gives (12.10 - 1.00) / 1.10 = 10.09 after rounding.
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
		        {
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
					        NUEVA_BASE -= TLI.getImpuestoLINEAL();
					}
		        }
	        }
	        // Descontamos los lineales
	        synchronized (impuestosLineasLockObject)
	        {
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
		        {
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
					        NUEVA_BASE -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
					}
		        }
	        }
	        // quitamos el iva y recargo aplicable (ojo si fuera de varios ivas....)
			POR_POR = 0F;
	        synchronized (impuestosLineasLockObject)
	        {
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
				{
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
						{
					        POR_POR += TLI.getPorcentajeIVA();
							// Recargo percentages are folded into the divisor only when the header
							// tax type is "3".
							if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
								POR_POR += TLI.getPorcentajeRECARGO();
						}
					}
				}
	        }
			if (POR_POR.compareTo(Float.valueOf(0))!=0)
				NUEVA_BASE = NUEVA_BASE / ((float)(1 + POR_POR/100));
		}

        // lineas multimpuesto  ACUMULACION_FLEXIBLE
		if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
		{
	        // quitamos impuestos de atras a delante...
			// primero los impuesto "N", luego "F" y "I"
			synchronized (impuestosLineasLockObject)
	        {
			    // Cascaded mode: entries are undone from last to first. Each "N" entry has its
			    // rate divided out, and each "F" or "I" entry has its amount subtracted. With
			    // entries G, I 0.50 and N 10% on one unit of unit value 1, a total of 11.55
			    // becomes 11.55 / 1.10 = 10.50, and then 10.00.
			    for (int ii = linea.GetImpuestos().size()-1; ii>=0; ii--)
			    {
				    sdTicketLineaImpuesto TLI = linea.GetImpuestos().get(ii);

					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
						// quitamos el iva y recargo aplicable (ojo si fuera de varios ivas....)
						POR_POR = 0F;
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
						{
					        POR_POR += TLI.getPorcentajeIVA();
							if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
								POR_POR += TLI.getPorcentajeRECARGO();
							if (!POR_POR.equals(Float.valueOf(0)))
								NUEVA_BASE = NUEVA_BASE / ((float)(1 + POR_POR/100));
						}
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
							NUEVA_BASE -= TLI.getImpuestoLINEAL();
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
							NUEVA_BASE -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
					}
			    }
	        }
		}
		
		// Single-tax line: "F" and "I" amounts are subtracted during the walk, and the summed
		// rates are divided out after it. A 12.10 total with one N 21% entry gives 10.00.
		if (!IS_MULTI_IMPUESTO)
		{
			// 1 SOLO IMPUESTO
			POR_POR = 0F;
	        synchronized (impuestosLineasLockObject)
	        {
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
		        {
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
				        {
							POR_POR += TLI.getPorcentajeIVA();
							if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
								POR_POR += TLI.getPorcentajeRECARGO();
				        }
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
					        NUEVA_BASE -= TLI.getImpuestoLINEAL();
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
					        NUEVA_BASE -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
					}
		        }
	        }
			if (!POR_POR.equals(Float.valueOf(0)))
				NUEVA_BASE = NUEVA_BASE / ((float)(1 + POR_POR/100));
		}

		// REDONDEA LA PRIMERA BASE
		double dec = cCore.pow(10, cCore.currencyDecimals);
    	NUEVA_BASE = (float)cCore.round(NUEVA_BASE, dec);
    	
		BASE_TOTAL += NUEVA_BASE;

		// The four conditions cover every combination of percentage discount and pending amount,
		// and they exclude one another, so each line's base is added to BASE_TOTAL_DTO exactly
		// once.
		if (descuento_a_aplicar.equals(Float.valueOf(0)) && A_DESCONTAR.equals(Float.valueOf(0)))
            // Si no hay descuento se acumula
            BASE_TOTAL_DTO += NUEVA_BASE;

		if (!descuento_a_aplicar.equals(Float.valueOf(0)) && A_DESCONTAR.equals(Float.valueOf(0)))
    	    // Si hay descuento se acumula directamente
			BASE_TOTAL_DTO += NUEVA_BASE;

		if (!A_DESCONTAR.equals(Float.valueOf(0)) && !A_DESCONTAR_CON_IVA)
			BASE_TOTAL_DTO += NUEVA_BASE;
		if (!A_DESCONTAR.equals(Float.valueOf(0)) && A_DESCONTAR_CON_IVA)
			BASE_TOTAL_DTO += NUEVA_BASE;

        // grupoImpuesto is the code of the last "G" entry on the line, or empty when there is
        // none. Rows are matched on tax code and group together, so the same code under two groups
        // keeps two separate rows.
        synchronized (impuestosLineasLockObject)
        {
	        String grupoImpuesto = "";
	        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
	        {
				if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
				{
			        if (pBasics.isEquals(TLI.getTipoImpuesto(), "G"))
			        	grupoImpuesto = TLI.getImpuesto();
				}
	        }

	        // The "G" marker and null or blank entries carry no amount, so they are skipped.
	        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
	        {
				if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
				{
		    		if (pBasics.isEquals(TLI.getTipoImpuesto(), "G"))
		            	continue;
				}
				else
					continue;

			    sdTicketImpuesto TI = null;
		    	
			    // A new row copies its rates and linear amount from the first entry that creates
			    // it; later lines with the same code and group only add to its sums.
			    synchronized (impuestosTicketLockObject)
		        {
			    	// ACUMULANDO POR IMPUESTOS
				    for (sdTicketImpuesto TImp : TicketImpuestos)
				        if (pBasics.isEquals(TImp.getCodigo_Impuesto(), TLI.getImpuesto()) && pBasics.isEquals(grupoImpuesto, TImp.grupoImpuesto))
				            TI = TImp;
				    
				    // NUEVO IMPUESTO...
				    if (TI==null)
				    {
					    TI = new sdTicketImpuesto();
					    TI.setCodigo_Impuesto(TLI.getImpuesto());
					    TI.setPorcentaje(TLI.getPorcentajeIVA());
					    TI.setPorcentajeRECARGO(TLI.getPorcentajeRECARGO());
					    TI.setImpuestoLineal(TLI.getImpuestoLINEAL());
					    TI.setBase_Imponible(0f);
					    TI.setCuota(0f);
					    TI.setRecargo(0f);
					    TI.setTipo(TLI.getTipoImpuesto());
					    TI.grupoImpuesto = grupoImpuesto;
					    TicketImpuestos.add(TI);
				    }
		        }

				Float LACUOTA = Float.valueOf(0);
				Float ELRECARGO = Float.valueOf(0);

		    	// Rate taxes: the cuota is the base times the IVA rate, and whenever the header
		    	// tax type is not "1" a recargo is also charged at its own rate. In cascaded mode
		    	// the base then grows by both, so with a base of 10.00 at 10% the next entry is
		    	// charged on 11.00.
		    	if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
		    	{
		    		if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "1"))
		    		{
				    	LACUOTA = NUEVA_BASE * (TLI.getPorcentajeIVA()/100);
		    		} else {
				    	LACUOTA = NUEVA_BASE * (TLI.getPorcentajeIVA()/100);
				    	ELRECARGO = NUEVA_BASE * (TLI.getPorcentajeRECARGO()/100);
		    		}

			    	TI.setBase_Imponible(TI.getBase_Imponible() + NUEVA_BASE);
			    	TI.setCuota(TI.getCuota() + LACUOTA);
			    	TI.setRecargo(TI.getRecargo() + ELRECARGO);
					// ACUMULACION_FLEXIBLE
			    	if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
						NUEVA_BASE = NUEVA_BASE + LACUOTA + ELRECARGO;
	        	}

		    	// Per-unit taxes: the cuota is the amount times the units times the unit value.
		    	// The row also receives the current base.
		    	if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
		    	{
			    	LACUOTA = TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();

			    	TI.setBase_Imponible(TI.getBase_Imponible() + NUEVA_BASE);
			    	TI.setCuota(TI.getCuota() + LACUOTA);
					// ACUMULACION_FLEXIBLE
			    	if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
						NUEVA_BASE = NUEVA_BASE + LACUOTA;
	        	}

		    	// Fixed taxes: the cuota is the amount itself. The break leaves the entry loop, so
		    	// entries listed after a fixed one are not accumulated, and the rounding and
		    	// TotalConIva step below is skipped for this row.
		    	if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
		    	{
			    	LACUOTA = TLI.getImpuestoLINEAL();

			    	TI.setBase_Imponible(TI.getBase_Imponible() + NUEVA_BASE);
			    	TI.setCuota(TI.getCuota() + LACUOTA);
					// ACUMULACION_FLEXIBLE
			    	if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
			    	{
			    	    Float NUEVO_VALOR = NUEVA_BASE + LACUOTA;
				    	ELRECARGO = NUEVO_VALOR;
			    	}
		    		break;
	        	}
		    	
		    	// size() counts every entry, including the "G" marker and blanks. With more than
		    	// one entry, the row's cuota and recargo are rounded and TotalConIva is replaced
		    	// by base plus cuota plus recargo. With a single entry, the line's tax-included
		    	// total is added instead, so a 10% line of 11.00 adds 11.00.
		    	if (linea.GetImpuestos().size()>1)
		    	{
					double dec_i = cCore.pow(10, cCore.currencyDecimals);
				    TI.setCuota((float)cCore.round(TI.getCuota(), dec_i));
				    TI.setRecargo((float)cCore.round(TI.getRecargo(), dec_i));

			        TI.TotalConIva = TI.getBase_Imponible() + TI.getCuota() + TI.getRecargo();
				}
		    	else
			    	TI.TotalConIva += linea.getImporteTotal();
	        }
        }
	}

    /**
     * Tax-included total of all active lines and supplements for the current pass.
     * DistribuyeDtoTipoFijo lowers it by the header discounts and then uses it as the target the
     * rows must add up to.
     */
    transient float TOTAL_TICKET_CON_IVA = 0;
    
    /**
     * Adds the line's taxes to its net unit price and total, walking the entries in list order.
     * The multi-tax flags are set when the "G" entry is met, so cascading applies only to entries
     * after it. Taxes are normally summed on the side and added at the end. In cascaded mode each
     * tax goes straight into the price, so the next one is charged on it. The line is frozen
     * during the change and marked tax-included at the end.
     */
    private void fromSinIvaToIva(sdTicketLinea linea)
    {
        float NUEVO_PRECIO_ART = linea.getImporteArticulo();
        float NUEVO_PRECIO_TOT = linea.getImporteTotal();

        float ACUMULADO_IMPUESTO_ART = 0;
        float ACUMULADO_IMPUESTO_TOT = 0;
        
        boolean IS_MULTI_IMPUESTO = false;
        // ACUMULACION_TRADICIONAL or ACUMULACION_FLEXIBLE
        boolean ACUMULACION_TRADICIONAL = true; 

        linea.Freeze();
        
        synchronized (impuestosLineasLockObject)
        {
	        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
	        {
				if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
				{
					if (pBasics.isEquals(TLI.getTipoImpuesto(), "G"))
					{
						IS_MULTI_IMPUESTO = true;
						if (pBasics.isEquals(TLI.getTipoCalculo(), "A"))
							ACUMULACION_TRADICIONAL = false;
					}
					else
					{
				    	float LACUOTA_ART = 0;
				    	float LACUOTA_TOT = 0;

				        float ELRECARGO_ART = 0;
				    	float ELRECARGO_TOT = 0;

				    	if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
				    	{
				    		// Unit price and total are taxed separately, each at the IVA rate,
				    		// plus the recargo rate for any header type other than "1". A net
				    		// total of 10.00 at 21% becomes 12.10.
				    		if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "1"))
				    		{
						    	LACUOTA_ART = NUEVO_PRECIO_ART * (TLI.getPorcentajeIVA()/100);
						    	LACUOTA_TOT = NUEVO_PRECIO_TOT * (TLI.getPorcentajeIVA()/100);
				    		} else {
						    	LACUOTA_ART = NUEVO_PRECIO_ART * (TLI.getPorcentajeIVA()/100);
						    	LACUOTA_TOT = NUEVO_PRECIO_TOT * (TLI.getPorcentajeIVA()/100);

						    	ELRECARGO_ART = NUEVO_PRECIO_ART * (TLI.getPorcentajeRECARGO()/100);
						    	ELRECARGO_TOT = NUEVO_PRECIO_TOT * (TLI.getPorcentajeRECARGO()/100);
				    		}

					    	// ACUMULACION_FLEXIBLE: el impuesto se suma al precio sobre el que se calcula el siguiente
					    	if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
						    {
					    		NUEVO_PRECIO_ART = NUEVO_PRECIO_ART + LACUOTA_ART + ELRECARGO_ART;
					    		NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT + LACUOTA_TOT + ELRECARGO_TOT;
						    } else {
						    	ACUMULADO_IMPUESTO_ART = ACUMULADO_IMPUESTO_ART + LACUOTA_ART + ELRECARGO_ART;
						    	ACUMULADO_IMPUESTO_TOT = ACUMULADO_IMPUESTO_TOT + LACUOTA_TOT + ELRECARGO_TOT;
						    }
				    	}

				    	// Per-unit taxes: the unit price gains the amount times the unit value,
				    	// and the total gains that times the units as well.
				    	if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
				    	{
					    	LACUOTA_ART = TLI.getImpuestoLINEAL()*linea.getUnidadValor();
					    	LACUOTA_TOT = TLI.getImpuestoLINEAL()*linea.getUnidades()*linea.getUnidadValor();

					    	if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
						    {
					    		NUEVO_PRECIO_ART = NUEVO_PRECIO_ART + LACUOTA_ART + ELRECARGO_ART;
					    		NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT + LACUOTA_TOT + ELRECARGO_TOT;
						    } else {
						    	ACUMULADO_IMPUESTO_ART = ACUMULADO_IMPUESTO_ART + LACUOTA_ART + ELRECARGO_ART;
						    	ACUMULADO_IMPUESTO_TOT = ACUMULADO_IMPUESTO_TOT + LACUOTA_TOT + ELRECARGO_TOT;
						    }
				    	}

				    	// Fixed taxes add the same amount to the unit price and the total, and the
				    	// break skips every entry listed after them.
				    	if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
				    	{
					    	LACUOTA_ART = TLI.getImpuestoLINEAL();
					    	LACUOTA_TOT = TLI.getImpuestoLINEAL();

					    	if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
						    {
					    		NUEVO_PRECIO_ART = NUEVO_PRECIO_ART + LACUOTA_ART + ELRECARGO_ART;
					    		NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT + LACUOTA_TOT + ELRECARGO_TOT;
						    } else {
						    	ACUMULADO_IMPUESTO_ART = ACUMULADO_IMPUESTO_ART + LACUOTA_ART + ELRECARGO_ART;
						    	ACUMULADO_IMPUESTO_TOT = ACUMULADO_IMPUESTO_TOT + LACUOTA_TOT + ELRECARGO_TOT;
						    }

				            break;
				    	}
					}
				}
	        }
        }
        
        // In cascaded mode the taxes are already inside the prices; in the other two modes the
        // side sums are added now.
        if (IS_MULTI_IMPUESTO && ACUMULACION_TRADICIONAL)
	    {
        	NUEVO_PRECIO_ART+= ACUMULADO_IMPUESTO_ART;
			NUEVO_PRECIO_TOT+= ACUMULADO_IMPUESTO_TOT;
	    }

	    if (!IS_MULTI_IMPUESTO)
	    {
			NUEVO_PRECIO_ART+= ACUMULADO_IMPUESTO_ART;
			NUEVO_PRECIO_TOT+= ACUMULADO_IMPUESTO_TOT;
	    }	    	
	    
        linea.setImporteArticulo(NUEVO_PRECIO_ART);
        linea.setImporteTotal(NUEVO_PRECIO_TOT);
        linea.setIsSinIva(false);
        linea.UnFreeze();
    }
    
    /**
     * Strips the taxes from the line's unit price and total, using the same three modes
     * AcumulaLinea uses for the base, then marks the line net. Per-unit amounts are taken from the
     * unit price once per unit value, and from the total times the units as well. Recargo rates
     * count only for header type "3".
     */
    private void fromIvaToSinIva(sdTicketLinea linea)
    {
        float NUEVO_PRECIO_ART = linea.getImporteArticulo();
        float NUEVO_PRECIO_TOT = linea.getImporteTotal();

    	float LACUOTA_ART = Float.valueOf(0);
    	float LACUOTA_TOT = Float.valueOf(0);

        boolean IS_MULTI_IMPUESTO = false;
        // ACUMULACION_TRADICIONAL or ACUMULACION_FLEXIBLE
        boolean ACUMULACION_TRADICIONAL = true; 

        linea.Freeze();
        
        synchronized (impuestosLineasLockObject)
        {
	        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
	        {
				if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
				{
					if (pBasics.isEquals(TLI.getTipoImpuesto(), "G"))
					{
						IS_MULTI_IMPUESTO = true;
						if (pBasics.isEquals(TLI.getTipoCalculo(), "A"))
							ACUMULACION_TRADICIONAL = false;
					}
				}
	        }
        }

        // lineas multimpuesto con acumulacion tradicional
		if (IS_MULTI_IMPUESTO && ACUMULACION_TRADICIONAL)
		{
	        // Descontamos los fijos en Total y Articulo
	        synchronized (impuestosLineasLockObject)
	        {
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
		        {
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
				        {
					        NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL();
					        NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL();
				        }
					}
		        }
	        }
	        // Descontamos los lineales en Total y Articulo
	        synchronized (impuestosLineasLockObject)
	        {
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
		        {
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
				        {
					        NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
					        NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL() * linea.getUnidadValor();
				        }
					}
		        }
	        }
	        // quitamos el iva y recargo aplicable (ojo si fuera de varios ivas....) en Total y Articulo
			Float POR_POR = Float.valueOf(0);
	        synchronized (impuestosLineasLockObject)
	        {
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
				{
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
						{
					        POR_POR += TLI.getPorcentajeIVA();
							if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
								POR_POR += TLI.getPorcentajeRECARGO();
						}
					}
				}
	        }
			if (!POR_POR.equals(Float.valueOf(0)))
			{
				NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT / ((float)(1 + POR_POR/100));
				NUEVO_PRECIO_ART = NUEVO_PRECIO_ART / ((float)(1 + POR_POR/100));
			}
		}

        // lineas multimpuesto  ACUMULACION_FLEXIBLE
		if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
		{
	        // quitamos impuestos de atras a delante...
			// primero los impuesto "N", luego "F" y "I"
			synchronized (impuestosLineasLockObject)
	        {
			    for (int ii = linea.GetImpuestos().size()-1; ii>=0; ii--)
			    {
					sdTicketLineaImpuesto TLI = linea.GetImpuestos().get(ii);
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
						// quitamos el iva y recargo aplicable (ojo si fuera de varios ivas....)
						Float POR_POR = 0F;
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
				        {
					        POR_POR += TLI.getPorcentajeIVA();
							if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
								POR_POR += TLI.getPorcentajeRECARGO();
							if (!POR_POR.equals(Float.valueOf(0)))
							{
								NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT / ((float)(1 + POR_POR/100));
								NUEVO_PRECIO_ART = NUEVO_PRECIO_ART / ((float)(1 + POR_POR/100));
							}
				        }
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
				        {
							NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL();
							NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL();
				        }
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
				        {
							NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
							NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL() * linea.getUnidadValor();
				        }
					}
			    }
	        }
		}
		
		if (!IS_MULTI_IMPUESTO)
		{
			// 1 SOLO IMPUESTO
			Float POR_POR = Float.valueOf(0);
	        synchronized (impuestosLineasLockObject)
	        {
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
		        {
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
				        {
							POR_POR += TLI.getPorcentajeIVA();
							if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
								POR_POR += TLI.getPorcentajeRECARGO();
				        }
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
				        {
					        NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL();
					        NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL();
				        }
				        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
				        {
					        NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
					        NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL() * linea.getUnidadValor();
				        }
					}
		        }
	        }
			if (!POR_POR.equals(Float.valueOf(0)))
			{
				NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT / ((float)(1 + POR_POR/100));
				NUEVO_PRECIO_ART = NUEVO_PRECIO_ART / ((float)(1 + POR_POR/100));
			}
		}

        linea.setImporteArticulo(NUEVO_PRECIO_ART);
        linea.setImporteTotal(NUEVO_PRECIO_TOT);
        linea.setIsSinIva(true);
        linea.UnFreeze();
    }

    /**
     * Works out the line's net unit price and total without changing the line, and stores them in
     * ImporteArticuloBase and ImporteTotalBase, which resetIvaPorLinea reads back. A net line
     * stores its current prices as they are; a tax-included line goes through the same removal as
     * fromIvaToSinIva.
     */
    public void getArticuloSinIva(sdTicketLinea linea)
    {
        float NUEVO_PRECIO_ART = linea.getImporteArticulo();
        float NUEVO_PRECIO_TOT = linea.getImporteTotal();

    	float LACUOTA_ART = Float.valueOf(0);
    	float LACUOTA_TOT = Float.valueOf(0);

        boolean IS_MULTI_IMPUESTO = false;
        // ACUMULACION_TRADICIONAL or ACUMULACION_FLEXIBLE
        boolean ACUMULACION_TRADICIONAL = true; 

        // Si ya lo tenemos sin iva, el precio base es el importe actual
        if (linea.getIsSinIva())
        {
        	linea.ImporteArticuloBase = linea.getImporteArticulo();
        	linea.ImporteTotalBase = linea.getImporteTotal();
        }
        else
        {
	        synchronized (impuestosLineasLockObject)
	        {
		        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
		        {
					if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
					{
						if (pBasics.isEquals(TLI.getTipoImpuesto(), "G"))
						{
							IS_MULTI_IMPUESTO = true;
							if (pBasics.isEquals(TLI.getTipoCalculo(), "A"))
								ACUMULACION_TRADICIONAL = false;
						}
					}
		        }
	        }
	
	        // lineas multimpuesto con acumulacion tradicional
			if (IS_MULTI_IMPUESTO && ACUMULACION_TRADICIONAL)
			{
		        // Descontamos los fijos en Total y Articulo
		        synchronized (impuestosLineasLockObject)
		        {
			        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
			        {
						if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
						{
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
					        {
						        NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL();
						        NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL();
					        }
						}
			        }
		        }
		        // Descontamos los lineales en Total y Articulo
		        synchronized (impuestosLineasLockObject)
		        {
			        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
			        {
						if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
						{
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
					        {
						        NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
						        NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL() * linea.getUnidadValor();
					        }
						}
			        }
		        }
		        // quitamos el iva y recargo aplicable (ojo si fuera de varios ivas....) en Total y Articulo
				Float POR_POR = Float.valueOf(0);
		        synchronized (impuestosLineasLockObject)
		        {
			        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
					{
						if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
						{
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
							{
						        POR_POR += TLI.getPorcentajeIVA();
								if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
									POR_POR += TLI.getPorcentajeRECARGO();
							}
						}
					}
		        }
				if (!POR_POR.equals(Float.valueOf(0)))
				{
					NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT / ((float)(1 + POR_POR/100));
					NUEVO_PRECIO_ART = NUEVO_PRECIO_ART / ((float)(1 + POR_POR/100));
				}
			}
	
	        // lineas multimpuesto  ACUMULACION_FLEXIBLE
			if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
			{
		        // quitamos impuestos de atras a delante...
				// primero los impuesto "N", luego "F" y "I"
				synchronized (impuestosLineasLockObject)
		        {
				    for (int ii = linea.GetImpuestos().size()-1; ii>=0; ii--)
				    {
						sdTicketLineaImpuesto TLI = linea.GetImpuestos().get(ii);
						if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
						{
							// quitamos el iva y recargo aplicable (ojo si fuera de varios ivas....)
							Float POR_POR = 0F;
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
					        {
						        POR_POR += TLI.getPorcentajeIVA();
								if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
									POR_POR += TLI.getPorcentajeRECARGO();
								if (!POR_POR.equals(Float.valueOf(0)))
								{
									NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT / ((float)(1 + POR_POR/100));
									NUEVO_PRECIO_ART = NUEVO_PRECIO_ART / ((float)(1 + POR_POR/100));
								}
					        }
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
					        {
								NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL();
								NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL();
					        }
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
					        {
								NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
								NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL() * linea.getUnidadValor();
					        }
						}
				    }
		        }
			}

			if (!IS_MULTI_IMPUESTO)
			{
				// 1 SOLO IMPUESTO
				Float POR_POR = Float.valueOf(0);
		        synchronized (impuestosLineasLockObject)
		        {
			        for (sdTicketLineaImpuesto TLI: linea.GetImpuestos())
			        {
						if (TLI!=null && pBasics.isNotNullAndEmpty(TLI.getImpuesto()))
						{
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "N"))
					        {
								POR_POR += TLI.getPorcentajeIVA();
								if (pBasics.isEquals(GetCabecera().getTipoImpuesto() , "3"))
									POR_POR += TLI.getPorcentajeRECARGO();
					        }
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "F"))
					        {
						        NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL();
						        NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL();
					        }
					        if (pBasics.isEquals(TLI.getTipoImpuesto(), "I"))
					        {
						        NUEVO_PRECIO_TOT -= TLI.getImpuestoLINEAL() * linea.getUnidades() * linea.getUnidadValor();
						        NUEVO_PRECIO_ART -= TLI.getImpuestoLINEAL() * linea.getUnidadValor();
					        }
						}
			        }
		        }
				if (!POR_POR.equals(Float.valueOf(0)))
				{
					NUEVO_PRECIO_TOT = NUEVO_PRECIO_TOT / ((float)(1 + POR_POR/100));
					NUEVO_PRECIO_ART = NUEVO_PRECIO_ART / ((float)(1 + POR_POR/100));
				}
			}
	
	        linea.ImporteArticuloBase = NUEVO_PRECIO_ART;
	        linea.ImporteTotalBase = NUEVO_PRECIO_TOT;
        }
    }

    /**
     * Fills the header's gross, taxes and base from the rows just built. Freezing first stops any
     * header-change callback raised by these setters from starting a nested recalculation. The
     * previous state is restored at the end without recalculating.
     */
    private void CalculaBrutoCabecera()
    {
    	Boolean StackIsFreeze = IsFreezed;
    	Freeze();

    	TicketCabecera.setImporte_Bruto(0f);
    	TicketCabecera.setImporte_Descuentos(0f);
    	TicketCabecera.setBaseImponible(0f);
    	
    	// Header taxes start as the row cuotas plus recargos before the header discounts;
    	// DistribuyeDescuentoCabecera sums them again afterwards.
    	TicketCabecera.setImpuestos(0f);
        synchronized (impuestosTicketLockObject)
        {
    	    for (sdTicketImpuesto TImp : TicketImpuestos)
    	    	TicketCabecera.setImpuestos(TicketCabecera.getImpuestos() + TImp.getCuota() + TImp.getRecargo());
        }

        TicketCabecera.setBaseImponible(BASE_TOTAL_DTO);

        synchronized (lineasLockObject)
        {
	        // Gross sums the totals of every line and supplement not in state "D". Lines in states
	        // other than "A" therefore count here, although the tax pass skips them.
	        for (sdTicketLinea TL:GetLineasTicket())
		    {
	        	if (!pBasics.isEquals("D", TL.getEstado()))
	        	{
	        		TicketCabecera.setImporte_Bruto(TicketCabecera.getImporte_Bruto() + TL.getImporteTotal());
	        		synchronized (suplementosLockObject)
			        {
				        for (sdTicketLinea TLS:TL.GetSuplementos())
				        {
				        	if (!pBasics.isEquals("D", TLS.getEstado()))
				        		TicketCabecera.setImporte_Bruto(TicketCabecera.getImporte_Bruto() + TLS.getImporteTotal());
				        }
			        }
	        	}
		    }
        }
    	
        if (!StackIsFreeze) UnFreezeNoRecalc();
    }
    
    /**
     * Spreads the header discounts over the tax rows, then re-sums the header taxes from the
     * discounted rows. The header base is set back to the undiscounted BASE_TOTAL_DTO, and
     * RecalculaTotales later lowers it by the rows' base discounts.
     */
    private void DistribuyeDescuentoCabecera()
    {
	    // Aplica los descuentos de cabecera y recalcula impuestos y base imponible
    	Boolean StackIsFreeze = IsFreezed;
    	Freeze();
    	
    	DistribuyeDtoTipoFijo();

    	TicketCabecera.setBaseImponible(0f);
    	
    	TicketCabecera.setImpuestos(0f);
        synchronized (impuestosTicketLockObject)
        {
    	    for (sdTicketImpuesto TImp : TicketImpuestos)
    	    	TicketCabecera.setImpuestos(TicketCabecera.getImpuestos() + TImp.getCuota() + TImp.getRecargo());
        }

        TicketCabecera.setBaseImponible(BASE_TOTAL_DTO);

        if (!StackIsFreeze) UnFreezeNoRecalc();
    }
    
    /**
     * Applies the header discount to the tax rows, with a percentage discount taking precedence
     * over an amount discount. Locals named like the fields are read afresh from the discounts, so
     * an amount the exempt pass consumed from the field still counts here in full. The last type
     * "1" discount sets the percentage, so several percentage discounts are not summed here as
     * they are in AcumulaLinea.
     */
    private void DistribuyeDtoTipoFijo()
    {
    	float PERCENT_A_DESCONTAR = 0;
    	float A_DESCONTAR = 0;
    	boolean A_DESCONTAR_CON_IVA = false;
    	
    	float CUOTAS_A_RESTAR = 0;
    	
        synchronized (descuentosLockObject)
        {
	    	for (sdTicketDto DT : TicketDtos)
	    	{
	    		if (pBasics.isEquals(DT.getTipo(), "1"))
		    	{
			    	PERCENT_A_DESCONTAR = DT.getDescuento_Percent();
	    			continue;
		    	}
	    		
	    		if (pBasics.isEquals(DT.getTipo(), "2"))
				{
					A_DESCONTAR = DT.getDescuento_Importe();
					A_DESCONTAR_CON_IVA = true;
				}
				if (pBasics.isEquals(DT.getTipo(), "3"))
				{
					A_DESCONTAR = DT.getDescuento_Importe();
					A_DESCONTAR_CON_IVA = false;
				}
	    	}
        }
    	
		double dec = cCore.pow(10, cCore.currencyDecimals);

    	// Moves each row's rounding gap into its cuota, so that base plus cuota plus recargo
    	// equals TotalConIva. A 10.00 line at 21% gives a base of 8.26 and a cuota of 1.73 after
    	// rounding; the 0.01 gap makes the cuota 1.74.
    	synchronized (impuestosTicketLockObject)
        {
	    	for (sdTicketImpuesto TImp : TicketImpuestos)
    		{
	    		float diff = TImp.TotalConIva-TImp.getBase_Imponible()-TImp.getCuota()-TImp.getRecargo();
	            TImp.setCuota(TImp.getCuota() + diff);
    		}
        }    	

		// RECALCULA Y AJUSTA IVAS EN FUNCION DEL DESCUENTO
		if (PERCENT_A_DESCONTAR!=0)
		{
			// Percentage discount: the ticket total loses its rounded share, so 100.00 at 10%
			// becomes 90.00.
			float ANT_TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA; 
			float NUEVO_TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA;
			TOTAL_TICKET_CON_IVA-=(float)cCore.round(NUEVO_TOTAL_TICKET_CON_IVA*PERCENT_A_DESCONTAR/100, dec);

			int NUM_IMP_TODO = TicketImpuestos.size();
			int NUM_IMP_ACTU = 0;

			float A_DESC = (float)cCore.round(ANT_TOTAL_TICKET_CON_IVA*PERCENT_A_DESCONTAR/100, dec); 

			synchronized (impuestosTicketLockObject)
	        {
		        for (sdTicketImpuesto TImp : TicketImpuestos)
			    {
			    	NUM_IMP_ACTU++;

			        // Valores ORIGINALES
			        float _Oimp = TImp.getBase_Imponible();
			        float _Ocuo = TImp.getCuota();
			        float _Orec = TImp.getRecargo();
			        		
			        // Resta al TOTAL ORIGINAL...
			        float _NEWNEW = _Oimp + _Ocuo + _Orec;
			        // Each row's tax-included total is cut by the percentage and split back by its
			        // rates. Take a row with base 100.00 and a 21% cuota of 21.00 at 10% off:
			        // 121.00 - 12.10 = 108.90, of which 108.90 x 21 / 121 = 18.90 is tax, leaving
			        // a base of 90.00.
			        _NEWNEW = (float)cCore.round(_NEWNEW, dec);
        			float _NEWNEW1 = _NEWNEW - (float)cCore.round(_NEWNEW * PERCENT_A_DESCONTAR/100, dec);
					float _NEWNEW1Por1 = _NEWNEW1 * TImp.getPorcentaje() / (100 + TImp.getPorcentaje() + (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()) ? TImp.getPorcentajeRECARGO() : 0f));
					float _NEWNEW1Por2 = 0;
					if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
						_NEWNEW1Por2 = _NEWNEW1 * TImp.getPorcentajeRECARGO() / (100 + TImp.getPorcentaje() + TImp.getPorcentajeRECARGO());
					// NUEVAS BASES
    				float _Nimp = (float)cCore.round(_NEWNEW1-_NEWNEW1Por1-_NEWNEW1Por2, dec);
					float _Ncuo = (float)cCore.round(TImp.getPorcentaje()*_Nimp/100, dec);
					float _Nrec = 0;
					if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
						_Nrec = (float)cCore.round(TImp.getPorcentajeRECARGO()*_Nimp/100, dec);

					// Control de redondeos
    				A_DESC = A_DESC - (_Oimp-_Nimp);
    				A_DESC = A_DESC - (_Orec-_Nrec);
    				A_DESC = A_DESC - (_Ocuo-_Ncuo);
    				
    				if (Math.abs(A_DESC)<0.01) A_DESC = 0;
    				if (NUM_IMP_ACTU==NUM_IMP_TODO && A_DESC!=0)
    					_Ncuo = _Ncuo - A_DESC;

        			// DEBAJO USAR LAS VARIABLES CALCULADAS...
			        TImp.setBase_Imponible(_Nimp);
			        // las cuotas las recalcula con base a las nuevas...
					_Ncuo = (float)cCore.round(TImp.getPorcentaje()*_Nimp/100, dec);
					_Nrec = 0;
					if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
						_Nrec = (float)cCore.round(TImp.getPorcentajeRECARGO()*_Nimp/100, dec);
					TImp.setCuota(_Ncuo);
					TImp.setRecargo(_Nrec);

					// base + cuota o solo base...
					TImp.setDescuentoBase(_Oimp-_Nimp);
					// In the example above, DescuentoBase is 10.00 and DescuentoTotal is 12.10.
					TImp.setDescuentoTotal(_Oimp-_Nimp + _Orec-_Nrec + _Ocuo-_Ncuo);
					
					CUOTAS_A_RESTAR +=  (float)cCore.round(_Orec-_Nrec, dec);
					CUOTAS_A_RESTAR +=  (float)cCore.round(_Ocuo-_Ncuo, dec);
			    }
        	}

			A_DESC = (float)cCore.round(GetCabecera().getBaseImponible()*PERCENT_A_DESCONTAR/100, dec);
    		
			// CUOTAS_A_RESTAR ends up as the rounded share of the undiscounted header base, for
			// example 10.00 of 100.00 at 10%. The closing check below does not use it: the header
			// base drops by the rows' rounded DescuentoBase, which can differ by a cent (4.00 at
			// 10% IVA, 10% off: the base 3.64 becomes 3.27, a drop of 0.37, not 0.36).
			CUOTAS_A_RESTAR = A_DESC;
		}
		else if (A_DESCONTAR!=0)
		{
			// hay descuento a cantidad directo...
			// si no va directo al iva...
			// se distribuye con regla de 3...

			float _totalimp = 0;
			float _descontado = 0;
			int _numimpuestos = 0;

			// The first pass sizes the whole. Ungrouped rows add base, cuota and recargo. The
			// first row of a group adds all three, while later rows of the same group add only
			// their cuota and recargo, so each group's base is counted once. _numimpuestos counts
			// every row.
			ArrayList<String> GRUPOS = new ArrayList<String>();
			
			synchronized (impuestosTicketLockObject)
	        {
				for (sdTicketImpuesto TImp : TicketImpuestos)
			    {
			    	if (!pBasics.isNotNullAndEmpty(TImp.grupoImpuesto)) {
			    		_totalimp =  _totalimp + TImp.getBase_Imponible() + TImp.getCuota()+ TImp.getRecargo();
			    		_numimpuestos++;
			    	} else {
			    		boolean LOCATED = false;
			    		for (String VALOR : GRUPOS)
			    			if (pBasics.isEquals(VALOR, TImp.grupoImpuesto))
			    				LOCATED = true;
			    		
			    		if (!LOCATED)
			    		{
				    		_totalimp =  _totalimp + TImp.getBase_Imponible() + TImp.getCuota()+ TImp.getRecargo();
				    		_numimpuestos++;
				    		GRUPOS.add(TImp.grupoImpuesto);
			    		} else {
				    		_totalimp =  _totalimp + TImp.getCuota()+ TImp.getRecargo();
				    		_numimpuestos++;
			    		}
			    	}
				}
				GRUPOS.clear();
	        }
			
			// por regla de 3... hay q calcular % del total en cada impuesto y original para luego hallar base/iva y recargo...
			if (A_DESCONTAR_CON_IVA)
			{
				// Tax-included amount (type "2"): the ticket total drops by the amount itself.
				// Each ungrouped row and each group takes a share proportional to its weight in
				// the whole, rounded, and the last row takes the remainder so the shares add up
				// exactly. With 10.00 spread over totals of 121.00 and 110.00, the first share is
				// 5.24 and the last is 4.76.
				TOTAL_TICKET_CON_IVA-= A_DESCONTAR;

				int _impactual = 0;
				float CUOTAS_A_DESCONTAR = 0;
				
				synchronized (impuestosTicketLockObject)
		        {
				    for (sdTicketImpuesto TImp : TicketImpuestos)
				    {
						_impactual++;

						boolean LOCATED = false;
	    	    		if (!pBasics.isNotNullAndEmpty(TImp.grupoImpuesto))
	    	    			LOCATED = false;
	    	    		else {
				    		for (String VALOR : GRUPOS)
				    			if (pBasics.isEquals(VALOR, TImp.grupoImpuesto))
				    				LOCATED = true;
				    		
				    		if (!LOCATED)
				    			GRUPOS.add(TImp.grupoImpuesto);
	    	    		}

					    if (!LOCATED)
					    {
	    	    			if (!pBasics.isNotNullAndEmpty(TImp.grupoImpuesto))
	    	    			{
	    						// Valores ORIGINALES
						        float _Oimp = TImp.getBase_Imponible();
						        float _Ocuo = TImp.getCuota();
						        float _Orec = TImp.getRecargo();
	    			
						        // Porcentaje del total general...
	    						float porcentaje = (((TImp.getBase_Imponible() + TImp.getCuota()+ TImp.getRecargo())/_totalimp)*100);
	    						float _rtot = 0;
						        if (_impactual==_numimpuestos)
						        	_rtot = A_DESCONTAR - _descontado;
						        else
						        {
						            _rtot = (float)cCore.round((float)(A_DESCONTAR * porcentaje)/100, dec);
						            _descontado += _rtot;
						        }
	
						        // Resta al TOTAL ORIGINAL...
						        float _Otot = _Oimp + _Ocuo + _Orec;
						        // The reduced total is split back by rate: 121.00 - 5.24 = 115.76
						        // holds 115.76 x 21 / 121 = 20.09 of tax, leaving a base of 95.67.
						        float _Ntot = _Otot - _rtot;
	
						        float _rcuo = (float)cCore.round(_Ntot * TImp.getPorcentaje() / (100 + TImp.getPorcentaje() + (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()) ? TImp.getPorcentajeRECARGO() : 0f)), dec);
						        float _rrec = 0;
						        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
						        	_rrec = (float)cCore.round(_Ntot * TImp.getPorcentajeRECARGO() / (100 + TImp.getPorcentaje() + TImp.getPorcentajeRECARGO()), dec);
	
						        float _rimp = _Ntot - _rcuo - _rrec;
	
						        // NUEVAS BASES
						        float _Nimp = _rimp;
						        float _Ncuo = _rcuo;
						        float _Nrec = _rrec;
	
						        // DEBAJO USAR LAS VARIABLES CALCULADAS...
						        TImp.setBase_Imponible(_Nimp);
						        TImp.setCuota(_Ncuo);
						        TImp.setRecargo(_Nrec);
	
						        // base + cuota o solo base...
						        TImp.setDescuentoBase((float)cCore.round(_Oimp-_Nimp, dec));
						        TImp.setDescuentoTotal((float)cCore.round(_Oimp-_Nimp, dec) + (float)cCore.round((_Orec-_Nrec), dec) + (float)cCore.round((_Ocuo-_Ncuo), dec));

						        CUOTAS_A_RESTAR +=  (float)cCore.round(_Orec-_Nrec, dec);
								CUOTAS_A_RESTAR +=  (float)cCore.round(_Ocuo-_Ncuo, dec);
								CUOTAS_A_DESCONTAR +=  (float)cCore.round(_Orec-_Nrec, dec);
								CUOTAS_A_DESCONTAR +=  (float)cCore.round(_Ocuo-_Ncuo, dec);
	    	    			} else {
	    	    				// Ya LISTO solo faltan las cuotas sumadas de todos los del mismo grupo...
	    	    				float __Oimp = TImp.getBase_Imponible();
	    	    				// A group shares one new base. Its cuotas, recargos (header type
	    	    				// "3" only) and rates are summed, its share is taken off the
	    	    				// grouped total and the base is divided out. A base of 100.00 with
	    	    				// rates of 10% and 5% (cuotas 10.00 and 5.00) and a share of 11.50
	    	    				// gives 100 x 103.50 / 115 = 90.00, then cuotas of 9.00 and 4.50
	    	    				// on the rows of the group.
	    	    				float __Ocuo = 0;
	    	    				float __Orec = 0;

	    	    				float __porrec = 0;
	    	    				float __porcuo = 0;
	    	    				
	    	    			    for (sdTicketImpuesto TImp1 : TicketImpuestos)
						    	{
	    	    			        if (pBasics.isEquals(TImp1.grupoImpuesto, TImp.grupoImpuesto))
						    	    {
	    	    			        	__Ocuo += TImp1.getCuota();
		    	    			        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
		    	    			        	__Orec += TImp1.getRecargo();

		    	    			        __porcuo += TImp1.getPorcentaje();
		    	    			        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
		    	    			        	__porrec += TImp1.getPorcentajeRECARGO();
						    	    }
						    	}

	    	    				// calculamos el % que representa el impuesto respecto al total y descontamos en función de ambos
	    	    				float porcentaje = (((__Oimp + __Orec + __Ocuo)/_totalimp)*100);
						        float _rtot = 0;
						        if (_impactual==_numimpuestos)
						        	_rtot = A_DESCONTAR - _descontado;
						        else
						        {
						            _rtot = (float)cCore.round((float)(A_DESCONTAR * porcentaje)/100, dec);
						            _descontado += _rtot;
						        }
						        
						        float NUEVO_TOTAL = __Oimp + __Orec + __Ocuo - _rtot;
						        // ahora recalculo impuestos...
						        // nueva base
						        float NUEVA_BASE = 100*NUEVO_TOTAL / (100 + __porrec + __porcuo);

						        // ahora recorro de nuevo para imputar la nueva base a todos los tipos de ese impuesto
						        for (sdTicketImpuesto TImp2 : TicketImpuestos)
						    	{
	    	    			        if (pBasics.isEquals(TImp.grupoImpuesto, TImp2.grupoImpuesto))
	    	    			        {
	    	    			        	// Valores originales de este impuesto...
							        	float _Oimp = TImp2.getBase_Imponible();
	    	    			        	float _Ocuo = TImp2.getCuota();
	    	    			        	float _Orec = TImp2.getRecargo();

	    	    			        	float f = _Oimp + _Ocuo + _Orec;
						                
							        	float _rcuo = (float)cCore.round(TImp2.getPorcentaje()*NUEVA_BASE/100, dec);
						    			float _rrec = 0;
						    			if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
						    				_rrec = (float)cCore.round(TImp2.getPorcentajeRECARGO()*NUEVA_BASE/100, dec);

						    			float _rimp = NUEVA_BASE;

						    			float g = NUEVA_BASE + _rcuo + _rrec;
						    			
							            // NUEVAS BASES
							            float _Nimp = _rimp;
							            float _Ncuo = _rcuo;
							            float _Nrec = _rrec;

							            // DEBAJO USAR LAS VARIABLES CALCULADAS...
							            TImp2.setBase_Imponible(_Nimp);
							            TImp2.setCuota(_Ncuo);
							            TImp2.setRecargo(_Nrec);

							            // base + cuota o solo base...
							            TImp2.setDescuentoBase(cCore.round(_Oimp-_Nimp, dec));
							            TImp2.setDescuentoTotal(cCore.round(_Oimp-_Nimp, dec) + cCore.round(_Orec-_Nrec, dec) + cCore.round(_Ocuo-_Ncuo,dec));

							            CUOTAS_A_RESTAR +=  (float)cCore.round(_Orec-_Nrec, dec);
									    CUOTAS_A_RESTAR +=  (float)cCore.round(_Ocuo-_Ncuo, dec);
									    CUOTAS_A_DESCONTAR +=  (float)cCore.round(_Orec-_Nrec, dec);
									    CUOTAS_A_DESCONTAR +=  (float)cCore.round(_Ocuo-_Ncuo, dec);
	    	    			        }
						    	}
	    	    			}
					    }
				    }
				    CUOTAS_A_RESTAR = A_DESCONTAR - CUOTAS_A_DESCONTAR;
	    		}
			} else {
				// si no va directo imputa importes descontados a los impuestos...
				int _impactual = 0;
				
				synchronized (impuestosTicketLockObject)
		        {
		    	    for (sdTicketImpuesto TImp : TicketImpuestos)
				    {
						// Net amount (type "3"): each share is taken off the base, and the cuota
						// and recargo are charged again on the new base. The ticket total drops by
						// the share plus the tax on it. A row with base 100.00 at 21% and a share
						// of 10.00 ends at base 90.00 and cuota 18.90, and the ticket total loses
						// 12.10.
						_impactual++;

	    	    		boolean LOCATED = false;
	    	    		if (!pBasics.isNotNullAndEmpty(TImp.grupoImpuesto))
	    	    			LOCATED = false;
	    	    		else {
				    		for (String VALOR : GRUPOS)
				    			if (pBasics.isEquals(VALOR, TImp.grupoImpuesto))
				    				LOCATED = true;
				    		
				    		if (!LOCATED)
				    			GRUPOS.add(TImp.grupoImpuesto);
	    	    		}
				    	
						if (!LOCATED)
				    	{
	    	    			if (!pBasics.isNotNullAndEmpty(TImp.grupoImpuesto))
	    	    			{
	    						float _Oimp = TImp.getBase_Imponible();
						        float _Ocuo = TImp.getCuota();
						        
						        float _Orec = 0;
						        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
						        	_Orec = TImp.getRecargo();
	
						        // Porcentaje del total general...
	    						float porcentaje = (((TImp.getBase_Imponible() + TImp.getCuota()+ TImp.getRecargo())/_totalimp)*100);
						        
	    						float _rimp = 0;
						        if (_impactual==_numimpuestos)
						        	_rimp = A_DESCONTAR - _descontado;
						        else
						        {
						            _rimp = (float)cCore.round((float)(A_DESCONTAR * porcentaje)/100, dec);
						            _descontado += _rimp;
						        }
						        TOTAL_TICKET_CON_IVA-= _rimp;
						        TOTAL_TICKET_CON_IVA-= (float)cCore.round((TImp.getPorcentaje()*_rimp)/100, dec);

						        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))						        	
						        	TOTAL_TICKET_CON_IVA-= (float)cCore.round((TImp.getPorcentajeRECARGO()*_rimp)/100, dec);

						        float _Nimp = TImp.getBase_Imponible() - _rimp; 
						        float _Ncuo = 0;
						        float _Nrec = 0;
						        
						        _Ncuo = (float)cCore.round((TImp.getPorcentaje()*_Nimp)/100, dec);
						        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))						        	
						        	_Nrec = (float)cCore.round((TImp.getPorcentajeRECARGO()*_Nimp)/100, dec);						        
	    	    				
	    	    				TImp.setBase_Imponible(_Nimp);
						        
    	    					TImp.setCuota(_Ncuo);
						        TImp.setRecargo(_Nrec);

						        TImp.setDescuentoBase((float)cCore.round(_Oimp-_Nimp, dec));
						        TImp.setDescuentoTotal((float)cCore.round(_Oimp-_Nimp, dec) + (float)cCore.round((_Orec-_Nrec), dec) + (float)cCore.round((_Ocuo-_Ncuo), dec));
	    	    				
	    	    				CUOTAS_A_RESTAR +=  (float)cCore.round(_Orec-_Nrec, dec);
	    	    				CUOTAS_A_RESTAR +=  (float)cCore.round(_Ocuo-_Ncuo, dec);

	    	    			} else {
	    	    				// Ya LISTO solo faltan las cuotas sumadas de todos los del mismo grupo...
	    	    				float __Oimp = TImp.getBase_Imponible();
	    	    				float __Ocuo = 0;
	    	    				float __Orec = 0;

	    	    				float __porrec = 0;
	    	    				float __porcuo = 0;
	    	    				
	    	    			    for (sdTicketImpuesto TImp1 : TicketImpuestos)
						    	{
	    	    			        if (pBasics.isEquals(TImp1.grupoImpuesto, TImp.grupoImpuesto))
						    	    {
	    	    			        	__Ocuo += TImp1.getCuota();
		    	    			        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
		    	    			        	__Orec += TImp1.getRecargo();

		    	    			        __porcuo += TImp1.getPorcentaje();
		    	    			        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
		    	    			        	__porrec += TImp1.getPorcentajeRECARGO();
						    	    }
						    	}

	    	    				// calculamos el % que representa el impuesto respecto al total y descontamos en función de ambos
	    	    				float porcentaje = (((__Oimp + __Orec + __Ocuo)/_totalimp)*100);
						        float _rtot = 0;
						        if (_impactual==_numimpuestos)
						        	_rtot = A_DESCONTAR - _descontado;
						        else
						        {
						            _rtot = (float)cCore.round((float)(A_DESCONTAR * porcentaje)/100, dec);
						            _descontado += _rtot;
						        }

						        TOTAL_TICKET_CON_IVA-= _rtot;

						        float f = __Oimp + __Orec + __Ocuo - _rtot;

						        // For a group, the share comes off the shared base once, while the
						        // ticket total loses the tax on that share at each row's rate.
						        float NUEVA_BASE = __Oimp - _rtot;

						        // ahora recorro de nuevo para imputar la nueva base a todos los tipos de ese impuesto
						        for (sdTicketImpuesto TImp2 : TicketImpuestos)
						    	{
	    	    			        if (pBasics.isEquals(TImp.grupoImpuesto, TImp2.grupoImpuesto))
	    	    			        {
	    	    			        	// Valores originales de este impuesto...
							        	float _Oimp = TImp2.getBase_Imponible();
	    	    			        	float _Ocuo = TImp2.getCuota();
	    	    			        	float _Orec = 0;
	    	    			        	if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))
	    	    			            	_Orec = TImp2.getRecargo();
	    	    			        	
	    	    			        	TOTAL_TICKET_CON_IVA-= (float)cCore.round((TImp2.getPorcentaje()*_rtot)/100, dec);
	    	    			        	if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))						        	
	    	    			        		TOTAL_TICKET_CON_IVA-= (float)cCore.round((TImp2.getPorcentajeRECARGO()*_rtot)/100, dec);

	    	    			        	float _Nimp = NUEVA_BASE; 
	    	    			        	float _Ncuo = 0;
	    	    			        	float _Nrec = 0;

							        // las cuotas las recalcula con base a las nuevas...
							        _Ncuo = (float)cCore.round((TImp2.getPorcentaje() * _Nimp)/100, dec);
							        if (pBasics.isEquals("3",GetCabecera().getTipoImpuesto()))						        	
							        	_Nrec = (float)cCore.round((TImp2.getPorcentajeRECARGO() * _Nimp)/100, dec);						        

							        TImp2.setBase_Imponible(_Nimp);
		    					    TImp2.setCuota(_Ncuo);
							        TImp2.setRecargo(_Nrec);

							        TImp2.setDescuentoBase((float)cCore.round(_Oimp-_Nimp, dec));
							        TImp2.setDescuentoTotal((float)cCore.round(_Oimp-_Nimp, dec) + (float)cCore.round((_Orec-_Nrec), dec) + (float)cCore.round((_Ocuo-_Ncuo), dec));

							    	CUOTAS_A_RESTAR +=  (float)cCore.round(_Orec-_Nrec, dec);
				    	    		CUOTAS_A_RESTAR +=  (float)cCore.round(_Ocuo-_Ncuo, dec);
	    	    			        }
						    	}
	    	    			}
				    	}
					}
				    CUOTAS_A_RESTAR = A_DESCONTAR;
				}
	    	}
		}
		
		// POR EL REDONDEO DECIMAL LA SUMA DE BASE E IMPUESTOS PUEDE NO COINCIDIR CON EL TOTAL
        // CON IVA; SI HAY DIFERENCIA SE AJUSTA EN LA CUOTA DEL ULTIMO IMPUESTO DE LA LISTA
		if (!pBasics.isEquals("N",GetCabecera().getImpuestoIncluido()))
		{
	        synchronized (impuestosTicketLockObject)
	        {
		        // At this point the header base is still BASE_TOTAL_DTO, the undiscounted base set
		        // in CalculaBrutoCabecera. Subtracting each row's rounded DescuentoBase (a group's
		        // once), as RecalculaTotales lowers the header base, and adding every row's cuota
		        // and recargo rebuilds the discounted total, which is then compared with
		        // TOTAL_TICKET_CON_IVA.
		        float TOTAL_ACTUAL = GetCabecera().getBaseImponible();
		        ArrayList<String> GRUPOS = new ArrayList<String>();
		        
		        int nIMPUESTOS = TicketImpuestos.size();
		        int nIMPUESTO_ACTUAL = 0;
		
		        for (sdTicketImpuesto TImp : TicketImpuestos)
		    	{
		        	nIMPUESTO_ACTUAL++;
		        	// GRUPOS gains every row's group, blanks included, but blank groups always
		        	// pass the first test. Each ungrouped row and each group's first row therefore
		        	// subtracts its discount.
		        	if (!pBasics.isNotNullAndEmpty(TImp.grupoImpuesto) || !GRUPOS.contains(TImp.grupoImpuesto))
		        		TOTAL_ACTUAL -= (float)cCore.round(TImp.getDescuentoBase(), dec);
		        	GRUPOS.add(TImp.grupoImpuesto);
		        	TOTAL_ACTUAL = TImp.getCuota() + TOTAL_ACTUAL + TImp.getRecargo();
		        	// The comparison is exact, so even a float difference far below a cent is
		        	// moved into the last row's cuota, and into its DescuentoTotal when that is
		        	// non-zero.
		        	if (nIMPUESTO_ACTUAL==nIMPUESTOS && TOTAL_ACTUAL!=TOTAL_TICKET_CON_IVA)
		        	{
		        		float diff = TOTAL_TICKET_CON_IVA - TOTAL_ACTUAL;
		        		TImp.setCuota(TImp.getCuota() + diff);
		        		if (TImp.getDescuentoTotal()!=0)
		        		{
							TImp.setDescuentoTotal(TImp.getDescuentoTotal() + diff);
		        		}
		        	}
		    	}
	        }
		}
    }

    /**
     * Debug logging of recalculation calls, off unless changed here.
     */
    private transient boolean showLog = false;

    /**
     * Derives the header base and amount from the rows left by RecalculaImpuestos, so it must run
     * after it, as every caller here does. The base is BASE_TOTAL_DTO less each row's rounded
     * DescuentoBase, counting a group's only once. The amount is that base plus every rounded
     * cuota and recargo, and the discount figure is the rounded gross minus the amount. With a
     * gross of 121.00, a base of 100.00 cut to 90.00 and taxes of 18.90, the amount is 108.90 and
     * the discounts are 12.10.
     */
    public void RecalculaTotales()
    {
    	if (showLog) Log.d("sdTicket", "RecalculaTotales");
		double dec = cCore.pow(10, cCore.currencyDecimals);

    	Boolean StackIsFreeze = IsFreezed;
    	Freeze();
    	
    	Float temporal = Float.valueOf(0);
    	Float NUEVA_BASE = BASE_TOTAL_DTO;
    	
    	ArrayList<String> FET = new ArrayList<String>();
    	
        synchronized (impuestosTicketLockObject)
        {
	        for (sdTicketImpuesto TImp : TicketImpuestos)
	    	{
	        	temporal+=(float)cCore.round(TImp.getCuota(), dec);
	        	temporal+=(float)cCore.round(TImp.getRecargo(), dec);
	        	
	        	if (!pBasics.isNotNullAndEmpty(TImp.grupoImpuesto))
	        		NUEVA_BASE-=(float)cCore.round(TImp.getDescuentoBase(), dec);
	        	else
	        	{
	        		boolean LOC = false;
	        		for (String str : FET)
	        			if (pBasics.isEquals(str, TImp.grupoImpuesto))
	        				LOC = true;

	        		if (!LOC)
	        		{
	        			NUEVA_BASE-=(float)cCore.round(TImp.getDescuentoBase(), dec);
	        			FET.add(TImp.grupoImpuesto);
	        		}
	        	}
	    	}
        }

        GetCabecera().setBaseImponible(NUEVA_BASE);

        // The amount is set unrounded first so that the discount figure below uses it, then set
        // again rounded.
        GetCabecera().setImporte(TicketCabecera.getBaseImponible() + temporal);
        
    	TicketCabecera.setImporte_Descuentos((float)cCore.round(TicketCabecera.getImporte_Bruto(), dec)-(float)cCore.round(TicketCabecera.getImporte(), dec));

    	GetCabecera().setImporte((float)cCore.round(TicketCabecera.getBaseImponible() + temporal, dec));
    	
        if (!StackIsFreeze) UnFreezeNoRecalc();
    }

    /**
     * Informs every observer while holding the listener lock. It does not check IsFreezed itself;
     * its callers do.
     */
    public void doMessage()
    {
    	if (showLog) Log.d("sdTicket", "doMessage() called");
    	
        if (onTicketListener!=null)
        {
            synchronized (onTicketListenerLockObject) {
	    	for (OnTicketListener TL: onTicketListener)
	    		TL.onTicketChanged(this);
            }
        }
    }

	/**
	 * Drops the header photo, each line's article image and each payment's medium image; each
	 * record is frozen during its change and released without a message. It ends by unfreezing the
	 * ticket without recalculating or notifying, even when the ticket was frozen before.
	 */
	public void ClearImages() 
	{
		Freeze();
		
		GetCabecera().setUsuarioCreacion_Foto(null);
		
		synchronized (lineasLockObject)
    	{
    		for (sdTicketLinea TL : GetLineasTicket())
    		{
    			TL.Freeze();
    			TL.setImagenArticulo(null);
    			TL.UnFreezeNoMessage();
    		}
    	}

		synchronized (pagosLockObject)
    	{
    		for (sdTicketPago TL : GetPagosTicket())
    		{
    			TL.Freeze();
    			TL.setMedioPago_Imagen(null);
    			TL.UnFreezeNoMessage();
    		}
    	}

		UnFreezeNoRecalc();
	}	
}
