/*
 * Aggregates one header, a list of lines and a list of payments, and keeps the header's two totals
 * in step with them. The constructor and the Add methods attach the internal listeners PCL, LPL
 * and PPL. Any change they hear runs RecalculaTotales, which rebuilds both totals while frozen,
 * and then notifies outside OnParteListener subscribers through doMessage. Deleting a line or
 * payment renumbers the rest from zero and fires the matching internal listener by hand, since
 * removal itself raises no event.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class sdParte
{
    public ArrayList<OnParteListener> onParteListener = new ArrayList<OnParteListener>();
    public void addOnParteListener(OnParteListener listener)
    {
        if(!onParteListener.contains(listener))
            onParteListener.add(listener);
    }
    public void removeOnParteListener(OnParteListener listener)
    {
        onParteListener.remove(listener);
    }
    /**
     * Clears every listener; the argument is not used.
     */
    public void clearOnParteListener(OnParteListener listener)
    {
        onParteListener.clear();
    }

    private sdParteCabecera parteCabecera = null;
    private ArrayList<sdParteLinea> parteLineas = new ArrayList<sdParteLinea>();
    private ArrayList<sdPartePago> partePagos = new ArrayList<sdPartePago>();

    /**
     * RecalculaTotales writes to the header, which calls back into PCL; the IsFreezed check turns
     * that callback into a no-op and so prevents endless recursion.
     */
    sdParteCabecera.OnParteCabeceraListener PCL = new sdParteCabecera.OnParteCabeceraListener()
    {
        @Override
        public void onParteCabeceraChanged(sdParteCabecera elemento)
        {
            if (!IsFreezed)
            {
                RecalculaTotales();
                // Each change sends subscribers two onParteChanged calls: one from
                // UnFreezeNoRecalc at the end of RecalculaTotales and one here.
                doMessage();
            }
        }
    };
    sdParteLinea.OnParteLineaListener LPL = new sdParteLinea.OnParteLineaListener()
    {
        @Override
        public void onParteLineaChanged(sdParteLinea elemento)
        {
            if (!IsFreezed)
            {
                RecalculaTotales();
                doMessage();
            }
        }
    };
    sdPartePago.OnPartePagoListener PPL = new sdPartePago.OnPartePagoListener()
    {
        @Override
        public void onPartePagoChanged(sdPartePago elemento)
        {
            if (!IsFreezed)
            {
                RecalculaTotales();
                doMessage();
            }
        }
    };

    private boolean IsFreezed = false;

    public sdParte()
    {
        parteCabecera = new sdParteCabecera();
        parteCabecera.addOnParteCabeceraListener(PCL);
    }

    public sdParteCabecera GetCabecera()
    {
        return parteCabecera;
    }

    public void ModifyCabeceraParte()
    {

    }

    /**
     * Estado is set before LPL is attached, so creating a line triggers no recalculation. The new
     * line keeps number 0 until a delete renumbers the list.
     */
    public sdParteLinea AddLineaParte()
    {
        sdParteLinea gsTL = new sdParteLinea();
        gsTL.setEstado("A");
        gsTL.addOnParteLineaListener(LPL);
        parteLineas.add(gsTL);
        return gsTL;
    }

    /**
     * Returns the first line whose number matches, or null; since new lines all start at 0,
     * several can share a number before any renumbering.
     */
    public sdParteLinea GetLineaParte(int linea)
    {
        for (sdParteLinea TL : parteLineas)
        {
            if (TL.getLinea() == linea)
            {
                return TL;
            }
        }
        return null;
    }

    /**
     * Only lines with estado A match, and the first such name wins.
     */
    public sdParteLinea GetLineaParteByNombre(String nombre)
    {
        for (sdParteLinea TL : parteLineas)
        {
            if (pBasics.isEquals(TL.getNombre(), nombre) && (pBasics.isEquals(TL.getEstado(), "A")))
            {
                return TL;
            }
        }
        return null;
    }

    /**
     * Hands out the internal list itself, so adding or removing through it bypasses the listeners
     * and leaves the totals unchanged.
     */
    public ArrayList<sdParteLinea> GetLineasParte()
    {
        return parteLineas;
    }

    public void DeleteLineaParte(int linea)
    {
        sdParteLinea gTL = GetLineaParte(linea);
        if (gTL != null)
        {
            // Removing a line fires no event, so totals are recalculated explicitly here.
            GetLineasParte().remove(gTL);
            SortLineasParte();
            // Fired after the removal so RecalculaTotales no longer counts the deleted line.
            LPL.onParteLineaChanged(gTL);
        }
    }

    public void ModifyLineaParte()
    {

    }

    /**
     * Sorts by current number, then sets each number to its position: after deleting 1 from 0, 1,
     * 2 the rest become 0, 1. sdParteLinea.setLinea raises no event, so renumbering triggers no
     * recalculation.
     */
    private void SortLineasParte()
    {
        Collections.sort(GetLineasParte());
        for (sdParteLinea TL : GetLineasParte())
        {
            TL.setLinea(GetLineasParte().indexOf(TL));
        }
    }

    /**
     * Wires PPL straight into the payment's field and tells subscribers through onCobroAdded, but
     * runs no recalculation, unlike the overload that takes an existing payment.
     */
    public sdPartePago AddPagoParte()
    {
        sdPartePago gsTP = new sdPartePago();
        gsTP.onPartePagoListenerINTERNAL = PPL;
        partePagos.add(gsTP);

        if (onParteListener != null)
            for (OnParteListener TL : onParteListener)
                TL.onCobroAdded(gsTP);

        return gsTP;
    }

    public sdPartePago AddPagoParte(sdPartePago gsTP)
    {
        gsTP.onPartePagoListenerINTERNAL = PPL;
        partePagos.add(gsTP);

        if (onParteListener != null)
            for (OnParteListener TL : onParteListener)
                TL.onCobroAdded(gsTP);

        // A passed-in payment may already carry an amount, so totals are recalculated at once.
        PPL.onPartePagoChanged(gsTP);

        return gsTP;
    }

    public sdPartePago GetPagoParte(int linea)
    {
        for (sdPartePago TL : partePagos)
        {
            if (TL.getLinea() == linea)
            {
                return TL;
            }
        }
        return null;
    }

    public ArrayList<sdPartePago> GetPagosParte()
    {
        return partePagos;
    }

    public void DeletePagoParte(int linea)
    {
        sdPartePago gTL = GetPagoParte(linea);
        if (gTL != null)
        {
            GetPagosParte().remove(gTL);
            // Renumbers the remaining payments from zero in sorted order, as for lines.
            SortPagosParte();
            PPL.onPartePagoChanged(gTL);
        }
    }

    public void ModifyPagoParte()
    {

    }

    private void SortPagosParte()
    {
        Collections.sort(GetPagosParte());
        for (sdPartePago TL : GetPagosParte())
        {
            TL.setLinea(GetPagosParte().indexOf(TL));
        }
    }

    private void RecalculaTotales()
    {
        Freeze();

        parteCabecera.setImporteTickets(0.0f);
        parteCabecera.setImporteParte(0.0f);

        if (GetLineasParte() != null)
        {
            for (sdParteLinea PL : GetLineasParte())
            {
                if (pBasics.isEquals(PL.getEstado(), "A"))
                {
                    if (pBasics.isEquals(PL.getTipo(), "P"))
                    {
                        parteCabecera.setImporteTickets((parteCabecera.getImporteTickets() - PL.getImporteTotal()));
                    }
                    if (pBasics.isEquals(PL.getTipo(), "I"))
                    {
                        parteCabecera.setImporteTickets((parteCabecera.getImporteTickets() + PL.getImporteTotal()));
                    }
                }
            }
        }

        if (GetPagosParte() != null)
        {
            for (sdPartePago PP : GetPagosParte())
            {
                if (pBasics.isEquals(PP.getEstado(), "T") && PP.getImporte() != null)
                    parteCabecera.setImporteTickets((parteCabecera.getImporteTickets() + PP.getImporte()));
                if (pBasics.isEquals(PP.getEstado(), "A") && PP.getImporte() != null)
                    parteCabecera.setImporteParte((parteCabecera.getImporteParte() + PP.getImporte()));
            }
        }

        // Clears the freeze flag whatever its earlier state and sends one onParteChanged.
        UnFreezeNoRecalc();
    }

    public void Freeze()
    {
        IsFreezed = true;
    }

    /**
     * Recalculates first, then notifies; since RecalculaTotales already unfreezes and notifies,
     * subscribers receive onParteChanged twice.
     */
    public void UnFreeze()
    {
        RecalculaTotales();
        IsFreezed = false;
        doMessage();
    }

    public void UnFreezeNoRecalc()
    {
        IsFreezed = false;
        doMessage();
    }

    /**
     * Silent while frozen; each subscriber receives this aggregate, not the part that changed.
     */
    public void doMessage()
    {
        if (onParteListener != null && !IsFreezed)
        {
            for (OnParteListener TL : onParteListener)
            {
                TL.onParteChanged(this);
            }
        }
    }

    /**
     * onCobroAdded is raised only by the AddPagoParte overloads, before any recalculation.
     */
    public interface OnParteListener
    {
        void onParteChanged(sdParte T);

        void onCobroAdded(sdPartePago T);
    }
}
