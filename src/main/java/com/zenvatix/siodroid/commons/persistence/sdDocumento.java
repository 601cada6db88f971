/*
 * Holds a sales document made of one header, a list of lines, a list of discounts and a list of
 * tax entries, and keeps the header totals in step with them. The header, lines and discounts are
 * wired to the DCL, DLL and DDL handlers. Each change to them clears and rebuilds the tax entries
 * from the active lines, applies the discounts, rewrites the header totals and then tells the
 * registered OnDocumentoListener objects. RecalculaImpuestos must run before RecalculaTotales,
 * because RecalculaTotales subtracts from the gross amount that RecalculaImpuestos stores. Freeze
 * suspends this chain and UnFreeze runs it once.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class sdDocumento {

    /* EVENTOS */
    private boolean IsFreezed = false;
    /**
     * Callbacks to the document's owners: onDocumentoChanged after each recalculation, and
     * onLineaAdded when a line comes in through AddLineaDocumento or notifyDocumentoLineaAdded.
     */
    public interface OnDocumentoListener {
        public abstract void onDocumentoChanged(sdDocumento elemento);
        public abstract void onLineaAdded(sdDocumentoLinea linea);
    }

    /**
     * Guards the listener list, and each notification loop holds it while calling every listener.
     * A listener must not add or remove listeners from inside its callback, because the list is
     * being iterated at that moment.
     */
    private transient final Object onDocumentoListenerLockObject = new Object();
    /**
     * Public and null-checked before each notification loop; transient keeps listeners out of
     * serialization.
     */
    public transient ArrayList<sdDocumento.OnDocumentoListener> onDocumentoListener = new ArrayList<sdDocumento.OnDocumentoListener>();
    public void addOnDocumentoListener(sdDocumento.OnDocumentoListener listener) {
        synchronized(onDocumentoListenerLockObject) {
            this.onDocumentoListener.add(listener);
        }
    }
    public void removeOnDocumentoListener(sdDocumento.OnDocumentoListener listener) {
        synchronized(onDocumentoListenerLockObject) {
            this.onDocumentoListener.remove(listener);
        }
    }
    /**
     * Empties the whole list and does not use the argument, which is why clearAllListeners can
     * pass null.
     */
    public void clearOnDocumentoListener(sdDocumento.OnDocumentoListener listener) {
        synchronized(onDocumentoListenerLockObject) {
            this.onDocumentoListener.clear();
        }
    }
    public void clearAllListeners() { this.clearOnDocumentoListener(null); }

    /**
     * Each lock is taken only by the lookup-by-Linea, active-line and delete methods of its list;
     * the add methods and the recalculation code use the lists without it.
     */
    public final transient Object lineasLockObject = new Object();
    public final transient Object dtosLockObject = new Object();
    public final transient Object impuestosLockObject = new Object();

    /**
     * Header handler: a header setter fires it, and it rebuilds taxes and totals and then notifies
     * the owners. The rebuild itself writes header fields, so CalculaBrutoCabecera and
     * RecalculaTotales detach it first to avoid coming back in here.
     */
    sdDocumentoCabecera.OnDocumentoCabeceraListener DCL = new sdDocumentoCabecera.OnDocumentoCabeceraListener() {

        @Override
        public void onDocumentoCabeceraChanged(com.zenvatix.siodroid.commons.persistence.sdDocumentoCabecera elemento) {
            if (!IsFreezed) {
                RecalculaImpuestos();
                RecalculaTotales();
                if (onDocumentoListener != null) {
                    synchronized (onDocumentoListenerLockObject) {
                        for (sdDocumento.OnDocumentoListener TL : onDocumentoListener)
                            TL.onDocumentoChanged(sdDocumento.this);
                    }
                }
            }
        }
    };
    /**
     * The same rebuild-and-notify step, fired by changes to any line it is attached to;
     * DeleteLineaDocumento does not detach it from a removed line.
     */
    sdDocumentoLinea.OnDocumentoLineaListener DLL = new sdDocumentoLinea.OnDocumentoLineaListener() {

        @Override
        public void onDocumentoLineaChanged(sdDocumentoLinea elemento) {
            if (!IsFreezed) {
                RecalculaImpuestos();
                RecalculaTotales();
                if (onDocumentoListener != null) {
                    synchronized (onDocumentoListenerLockObject) {
                        for (sdDocumento.OnDocumentoListener TL : onDocumentoListener)
                            TL.onDocumentoChanged(sdDocumento.this);
                    }
                }
            }
        }
    };

    /**
     * The same step for discount changes; a discount only alters amounts when its Tipo is "1" or
     * "2", as handled in DistribuyeDescuentoCabecera.
     */
    sdDocumentoDto.OnDocumentoDtoListener DDL = new sdDocumentoDto.OnDocumentoDtoListener() {

        @Override
        public void onDocumentoDtoChanged(sdDocumentoDto elemento) {
            if (!IsFreezed) {
                RecalculaImpuestos();
                RecalculaTotales();
                if (onDocumentoListener != null) {
                    synchronized (onDocumentoListenerLockObject) {
                        for (sdDocumento.OnDocumentoListener TL : onDocumentoListener)
                            TL.onDocumentoChanged(sdDocumento.this);
                    }
                }
            }
        }
    };

    /**
     * Tax entries are rebuilt from the lines on each recalculation, so their changes need no
     * reaction and this handler is empty.
     */
    sdDocumentoImpuesto.OnDocumentoImpuestoListener DIL = new sdDocumentoImpuesto.OnDocumentoImpuestoListener() {

        @Override
        public void onDocumentoImpuestoChanged(sdDocumentoImpuesto elemento) {
        }
    };


    /* CLASS */
    private sdDocumentoCabecera DocumentoCabecera = new sdDocumentoCabecera();
    private ArrayList<sdDocumentoLinea> DocumentoLineas;
    private ArrayList<sdDocumentoDto> DocumentoDtos;
    /**
     * Derived data: RecalculaImpuestos clears and refills this list, so entries a caller adds
     * through AddImpuestoDocumento do not survive the next recalculation.
     */
    private ArrayList<sdDocumentoImpuesto> DocumentoImpuestos;

    public sdDocumento() {
        super();

        // The header is wired before any line exists, so header edits made right after
        // construction already recalculate.
        this.DocumentoCabecera.setOnDocumentoCabeceraListener(DCL);
        this.DocumentoLineas = new ArrayList<sdDocumentoLinea>();
        this.DocumentoDtos = new ArrayList<sdDocumentoDto>();
        this.DocumentoImpuestos = new ArrayList<sdDocumentoImpuesto>();
    }


    /* CABECERA */
    public sdDocumentoCabecera GetCabecera() { return this.DocumentoCabecera; }
    public void ModifyCabeceraDocumento() {
    }


    /* LINEAS */
    public sdDocumentoLinea AddLineaDocumento() {
        sdDocumentoLinea gsTL = new sdDocumentoLinea();
        // New lines start active ("A"); only active lines count toward taxes and the active-line
        // lookups.
        gsTL.setEstado("A");
        gsTL.addOnDocumentoLineaListener(this.DLL);
        this.DocumentoLineas.add(gsTL);

        // Nothing is recalculated here; the new line affects totals only once DLL fires for it or
        // UnFreeze runs.
        if (!this.IsFreezed)
            if (this.onDocumentoListener != null) {
                synchronized (onDocumentoListenerLockObject) {
                    for (sdDocumento.OnDocumentoListener TL : this.onDocumentoListener)
                        TL.onLineaAdded(gsTL);
                }
            }

        return gsTL;
    }

    /**
     * Attaches an existing line the same way as AddLineaDocumento, forcing its Estado to "A", but
     * sends no onLineaAdded; notifyDocumentoLineaAdded can send that later. A null argument adds
     * nothing and is returned as is.
     */
    public sdDocumentoLinea AddDocumentoLineaNoNotifyCreation(sdDocumentoLinea gsTL) {

        if (gsTL!=null) {
            gsTL.setEstado("A");
            gsTL.addOnDocumentoLineaListener(this.DLL);
            this.DocumentoLineas.add(gsTL);
        }

        return gsTL;
    }

    /**
     * Returns the first line whose Linea number matches, or null; inactive lines are included in
     * the scan.
     */
    public sdDocumentoLinea GetLineaDocumento(int Linea) {
        synchronized (lineasLockObject) {
            for (sdDocumentoLinea gTL : this.DocumentoLineas) {
                if (gTL.getLinea() == Linea) {
                    return gTL;
                }
            }
            return null;
        }
    }

    /**
     * Only active lines match, and the first match in list order wins, so several lines for the
     * same article are not merged.
     */
    public sdDocumentoLinea GetLineaDocumentoByArticulo(String CodigoArticulo) {
        for (sdDocumentoLinea  gTL : this.DocumentoLineas) {
            if (pBasics.isEquals(gTL.getCodigoArticulo(), CodigoArticulo) && pBasics.isEquals(gTL.getEstado(), "A") ) {
                return gTL;
            }
        }
        return null;
    }

    public void notifyDocumentoLineaAdded(sdDocumentoLinea linea) {
        if (!this.IsFreezed)
            if (this.onDocumentoListener != null) {
                synchronized (onDocumentoListenerLockObject) {
                    for (sdDocumento.OnDocumentoListener TL : this.onDocumentoListener)
                        TL.onLineaAdded(linea);
                }
            }
    }

    /**
     * Returns the live list itself; the sort, count and recalculation code all work on this same
     * list.
     */
    public ArrayList<sdDocumentoLinea> GetLineasDocumento() { return this.DocumentoLineas; }

    /**
     * Takes the line out of the list outright rather than changing its Estado, then re-sorts by
     * the lines' natural order. It neither recalculates nor notifies listeners, and an unknown
     * number is ignored.
     */
    public void DeleteLineaDocumento(int Linea) {
        sdDocumentoLinea gTL = this.GetLineaDocumento(Linea);

        if ( gTL != null ) {
            synchronized(lineasLockObject) {
                this.DocumentoLineas.remove(gTL);
            }
            SortLineasDocumento();
        }
    }

    public void ModifyLineaDocumento() {}
    private void SortLineasDocumento() {
        Collections.sort(this.GetLineasDocumento());
    }
    /**
     * Counts lines with Estado "A"; for estados A, B, A it returns 2.
     */
    public int GetActiveLinesCount() {
        synchronized (lineasLockObject) {
            int result = 0;

            for (sdDocumentoLinea TL : GetLineasDocumento()) {
                if (pBasics.isEquals(TL.getEstado(), "A"))
                    result++;
            }

            return result;
        }
    }
    /**
     * pos is zero-based among active lines only. With estados A, B, A and pos 1, i becomes 0 at
     * the first line, stays 0 at the inactive one and reaches 1 at the third, which is returned.
     * Returns null when pos is past the last active line.
     */
    public sdDocumentoLinea GetActiveLine(int pos) {
        synchronized (lineasLockObject) {
            int i = -1;

            for (sdDocumentoLinea TL : GetLineasDocumento()) {
                if (pBasics.isEquals(TL.getEstado(), "A"))
                    i++;
                if (i == pos) {
                    return TL;
                }
            }

            return null;
        }
    }

    /* DTOS */
    public sdDocumentoDto AddDtoDocumento() {
        sdDocumentoDto gsTL = new sdDocumentoDto();
        // New discounts get DDL so later edits to them rebuild the totals; adding one does not
        // recalculate by itself.
        gsTL.setOnDocumentoDtoListener(DDL);
        this.DocumentoDtos.add(gsTL);
        return gsTL;
    }

    /**
     * Scans the discounts for a matching Linea, skipping null entries, and returns null when none
     * match.
     */
    public sdDocumentoDto GetDtoDocumento(int Linea) {
        synchronized (dtosLockObject) {
            if(this.DocumentoDtos!=null)
                for (sdDocumentoDto gTL : this.DocumentoDtos) {
                    if (gTL!=null && gTL.getLinea() == Linea) {
                        return gTL;
                    }
                }
            return null;
        }
    }

    public ArrayList<sdDocumentoDto> GetDtosDocumento() { return this.DocumentoDtos; }

    /**
     * Removes the discount and re-sorts the rest by Linea through sdDocumentoDto.compareTo; no
     * recalculation follows.
     */
    public void DeleteDtoDocumento(int Linea) {
        sdDocumentoDto gTD = this.GetDtoDocumento(Linea);
        if ( gTD != null ) {
            synchronized(dtosLockObject) {
                this.DocumentoDtos.remove(gTD);
            }
            SortDtosDocumento();
        }
    }
    public void ModifyDtoDocumento() {}
    private void SortDtosDocumento() {
        Collections.sort(this.GetDtosDocumento());
    }

    /* IMPUESTOS */
    public sdDocumentoImpuesto AddImpuestoDocumento() {
        // Tax entries get the empty DIL handler, so their setters never trigger a rebuild.
        sdDocumentoImpuesto gsTI = new sdDocumentoImpuesto();
        gsTI.setOnDocumentoLineaListener(DIL);
        this.DocumentoImpuestos.add(gsTI);
        return gsTI;
    }

    /**
     * Matches on the entry's Linea, not on its tax code.
     */
    public sdDocumentoImpuesto GetImpuestoDocumento(int Linea) {
        synchronized (impuestosLockObject) {
            for (sdDocumentoImpuesto gTI : this.DocumentoImpuestos) {
                if (gTI.getLinea() == Linea) {
                    return gTI;
                }
            }
            return null;
        }
    }

    public ArrayList<sdDocumentoImpuesto> GetImpuestosDocumento() { return this.DocumentoImpuestos; }

    public void DeleteImpuestoDocumento(int Linea) {
        sdDocumentoImpuesto gTI = this.GetImpuestoDocumento(Linea);
        if ( gTI != null ) {
            synchronized (impuestosLockObject) {
                this.DocumentoImpuestos.remove(gTI);
            }
            SortImpuestosDocumento();
        }
    }

    public void ModifyImpuestoDocumento() {

    }

    private void SortImpuestosDocumento() {

        Collections.sort(this.GetImpuestosDocumento());
    }

    /* UTILES */
    public void RecalculaImpuestos() {
        // Starts from an empty tax list each time, so amounts are never accumulated twice; then
        // every active line is folded into the entry for its tax code.
        this.DocumentoImpuestos.clear();

        for (sdDocumentoLinea TL : this.DocumentoLineas) {
            if (pBasics.isEquals(TL.getEstado(), "A")) {
                AcumulaLinea(TL);
            }
        }

        // The gross amount is taken here, before the discounts are applied, so it reflects the
        // undiscounted lines.
        CalculaBrutoCabecera();

        // Discounts change the tax entries in place, and RecalculaTotales then sums the changed
        // entries.
        DistribuyeDescuentoCabecera();


    }

    /**
     * Adds one line into the tax entry that has its tax code, creating the entry with the line's
     * VAT and surcharge percentages if none exists yet. If several entries share the code, the
     * last one found is used.
     */
    private void AcumulaLinea(sdDocumentoLinea TL)
    {
        sdDocumentoImpuesto TI = null;

        for (sdDocumentoImpuesto TImp : this.DocumentoImpuestos)
        {
            if (pBasics.isEquals(TImp.getCodigo_Impuesto(), TL.getCodigoImpuesto()))
                TI = TImp;
        }
        if (TI == null)
        {
            TI = this.AddImpuestoDocumento();
            TI.setCodigo_Impuesto(TL.getCodigoImpuesto());
            TI.setPorcentaje(TL.getPorcentajeIva());
            TI.setRecargo(TL.getPorcentajeRecargo());
            TI.setBase_Imponible(0F);
            TI.setCuota(0F);
        }

        // Cuota e Base
        Float LACUOTA;
        Float LABASE;
        // dec is the scale passed to the rounding helpers and is derived from
        // cCore.currencyDecimals.
        double dec = cCore.pow(10.0, cCore.currencyDecimals);
        // The base is the total divided by (Porcentaje+100)/100 and rounded; the quota is whatever
        // is left, so base plus quota equals the line total. With ImporteTotal 121 and Porcentaje
        // 21, the divisor is 1.21, the base 100 and the quota 21. The percentage comes from the
        // entry, which took it from the first line with this code.
        LACUOTA = TL.getImporteTotal() - cCore.round(TL.getImporteTotal() / ((TI.getPorcentaje() + 100F) / 100F), dec);
        LABASE = TL.getImporteTotal() - LACUOTA;

        TI.setBase_Imponible(TI.getBase_Imponible() + LABASE);
        TI.setCuota(TI.getCuota() + LACUOTA);
    }

    /**
     * Importe_Bruto becomes the sum of base plus quota over all tax entries, which is the gross of
     * the active lines before any discount. Importe_Descuentos is reset here and filled in by
     * RecalculaTotales.
     */
    private void CalculaBrutoCabecera()
    {
        //Desenganchamos eventos
        this.DocumentoCabecera.clearAllListeners();


        // These writes run with the header detached. Otherwise each setter would fire DCL, which
        // calls RecalculaImpuestos again and recurses. Reattaching sets DCL, replacing any other
        // header listener.
        this.DocumentoCabecera.setImporte_Bruto(0F);
        this.DocumentoCabecera.setImporte_Descuentos(0F);

        for ( sdDocumentoImpuesto TImp : DocumentoImpuestos )
        {
            this.DocumentoCabecera.setImporte_Bruto(this.DocumentoCabecera.getImporte_Bruto() + TImp.getBase_Imponible() + TImp.getCuota());
        }

        //Enganchamos eventos
        this.DocumentoCabecera.setOnDocumentoCabeceraListener(DCL);
    }

    /**
     * Applies each discount, in list order, to every tax entry; other Tipo values are ignored, and
     * later discounts act on amounts already reduced by earlier ones.
     */
    private void DistribuyeDescuentoCabecera() {
        Float temporal;
        double dec = cCore.pow(10.0, cCore.currencyDecimals);

        for (sdDocumentoDto DT : DocumentoDtos) {
            // Tipo "1" is a percentage: each base drops by its rounded share, and the quota is
            // recomputed from the new base. Base 100, 10 percent and Porcentaje 21 give base 90
            // and quota 18.9.
            if (pBasics.isEquals("1", DT.getTipo())) {
                for (sdDocumentoImpuesto TImp : DocumentoImpuestos) {
                    TImp.setBase_Imponible(TImp.getBase_Imponible() - pBasics.round(TImp.getBase_Imponible() * DT.getDescuento_Percent() / 100, dec));
                    TImp.setCuota(pBasics.round(TImp.getBase_Imponible() * TImp.getPorcentaje()/100,dec));
                }
            }

            // Tipo "2" is a fixed amount split evenly across the entries, with each share rounded.
            // temporal tracks what is left, and the last entry takes it: 10 over three entries
            // gives 3.33, 3.33 and 3.34.
            if (pBasics.isEquals("2", DT.getTipo())) {
                temporal = DT.getDescuento_Importe();
                for (sdDocumentoImpuesto TImp : DocumentoImpuestos) {
                    // El último impuesto absorbe el resto del redondeo
                    if (DocumentoImpuestos.indexOf(TImp)==DocumentoImpuestos.size() - 1) {
                        TImp.setBase_Imponible(TImp.getBase_Imponible() - temporal);
                    }
                    else{
                        Float descuentoPorImpuesto;
                        descuentoPorImpuesto = pBasics.round(DT.getDescuento_Importe()/Float.valueOf(DocumentoImpuestos.size()),dec);
                        TImp.setBase_Imponible(TImp.getBase_Imponible() - descuentoPorImpuesto);
                        temporal = temporal - descuentoPorImpuesto;
                    }
                    TImp.setCuota(pBasics.round(TImp.getBase_Imponible() * TImp.getPorcentaje()/100,dec));
                }

            }
        }
    }


    /**
     * Sums the tax entries into the header's base, taxes and Importe, then sets Importe_Descuentos
     * to gross minus Importe, so it depends on the Importe_Bruto from the latest
     * RecalculaImpuestos. The header is detached during these writes for the same reason as in
     * CalculaBrutoCabecera.
     */
    public void RecalculaTotales() {
        //Desenganchamos eventos
        this.DocumentoCabecera.clearAllListeners();

        Float temporal = 0F;


        this.DocumentoCabecera.setBaseImponible(0F);
        this.DocumentoCabecera.setImpuestos(0F);

        for ( sdDocumentoImpuesto TImp : DocumentoImpuestos )
        {
            temporal += TImp.getBase_Imponible() + TImp.getCuota();
            this.DocumentoCabecera.setImpuestos(this.DocumentoCabecera.getImpuestos()+TImp.getCuota());
            this.DocumentoCabecera.setBaseImponible(this.DocumentoCabecera.getBaseImponible()+TImp.getBase_Imponible());
        }
        this.GetCabecera().setImporte(temporal);
        this.DocumentoCabecera.setImporte_Descuentos(this.DocumentoCabecera.getImporte_Bruto() - this.DocumentoCabecera.getImporte());

        //Enganchamos eventos
        this.DocumentoCabecera.setOnDocumentoCabeceraListener(DCL);
    }


    /**
     * Suspends all recalculation and notices; changes made in the meantime are picked up by
     * UnFreeze.
     */
    public void Freeze() {
        this.IsFreezed = true;
    }
    /**
     * Rebuilds taxes and totals once and sends a single onDocumentoChanged, even if nothing
     * changed. The rebuild runs while still frozen, and onLineaAdded notices skipped during the
     * freeze are not replayed.
     */
    public void UnFreeze() {
        this.RecalculaImpuestos();
        this.RecalculaTotales();

        this.IsFreezed = false;

        if (this.onDocumentoListener != null)
            synchronized(onDocumentoListenerLockObject) {
                for (sdDocumento.OnDocumentoListener TL : this.onDocumentoListener)
                    TL.onDocumentoChanged(this);
            }
    }
}
