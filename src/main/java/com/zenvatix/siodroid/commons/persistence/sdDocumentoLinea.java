/*
 * Holds one row of a document: a code and name, Unidades, ImporteArticulo, discount and percentage
 * values, a total and some bookkeeping strings. Changing Unidades, ImporteArticulo or
 * PorcentajeDescuento recomputes ImporteTotal through RecalculaTotal. Every setter marks the row
 * modified and, unless the row is frozen, notifies each registered listener. Freeze lets callers
 * set many fields quietly, and UnFreeze then sends one notification. Rows sort by line number, or
 * by CodigoArticulo with ArticuloComparator.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.ArrayList;
import java.util.Comparator;

public class sdDocumentoLinea implements Comparable<sdDocumentoLinea> {

    @Override
    public int compareTo(sdDocumentoLinea another) throws ClassCastException {
        if (!(another instanceof sdDocumentoLinea))
            throw new ClassCastException("A sdDocumentoLinea object expected.");
        int anotherItem = another.getLinea();
        return this.Linea - anotherItem;
    }

    /**
     * Case-insensitive order on CodigoArticulo, made by upper-casing both codes; a row with a null
     * code throws NullPointerException.
     */
    public static Comparator<sdDocumentoLinea> ArticuloComparator = new Comparator<sdDocumentoLinea>() {
        @Override
        public int compare(sdDocumentoLinea arg0, sdDocumentoLinea arg1) {
            String t1 = arg0.getCodigoArticulo().toUpperCase();
            String t2 = arg1.getCodigoArticulo().toUpperCase();
            return t1.compareTo(t2);
        }
    };

    // listener event
    public transient ArrayList<OnDocumentoLineaListener> onDocumentoLineaListener = new ArrayList<>();

    /**
     * Ignores a listener that is already registered, so each one is notified at most once per
     * change.
     */
    public void addOnDocumentoLineaListener(OnDocumentoLineaListener listener) {
        if (!onDocumentoLineaListener.contains(listener))
            onDocumentoLineaListener.add(listener);
    }

    public void removeOnDocumentoLineaListener(OnDocumentoLineaListener listener) {
        onDocumentoLineaListener.remove(listener);
    }

    public void clearOnDocumentoLineaListener() {
        if (this.onDocumentoLineaListener != null) this.onDocumentoLineaListener.clear();
    }

    public void clearAllListeners() {
        clearOnDocumentoLineaListener();
    }

    /**
     * While true, LaunchEvent still sets IsModified but sends no notifications.
     */
    private boolean IsFreezed = false;

    private byte[] ImagenArticulo;

    public byte[] getImagenArticulo() {
        return ImagenArticulo;
    }

    public void setImagenArticulo(byte[] value) {
        ImagenArticulo = value;

        LaunchEvent();
    }

    private String CodigoImpuesto;

    public String getCodigoImpuesto() {
        return CodigoImpuesto;
    }

    public void setCodigoImpuesto(String value) {
        CodigoImpuesto = value;

        LaunchEvent();
    }

    private Float PorcentajeIva = new Float(0.0f);

    public Float getPorcentajeIva() {
        return PorcentajeIva;
    }

    public void setPorcentajeIva(Float value) {
        PorcentajeIva = value;

        LaunchEvent();
    }

    private Float PorcentajeRecargo = new Float(0.0f);

    public Float getPorcentajeRecargo() {
        return PorcentajeRecargo;
    }

    public void setPorcentajeRecargo(Float value) {
        PorcentajeRecargo = value;

        LaunchEvent();
    }

    private String FechaCreacion;

    public String getFechaCreacion() {
        return FechaCreacion;
    }

    public void setFechaCreacion(String value) {
        FechaCreacion = value;

        LaunchEvent();
    }

    private String UsuarioCreacion;

    public String getUsuarioCreacion() {
        return UsuarioCreacion;
    }

    public void setUsuarioCreacion(String value) {
        UsuarioCreacion = value;

        LaunchEvent();
    }

    private Float ImporteTotal = new Float(0.0f);

    public Float getImporteTotal() {
        return ImporteTotal;
    }

    public void setImporteTotal(Float value) {
        ImporteTotal = value;

        LaunchEvent();
    }

    private String Tarifa;

    public String getTarifa() {
        return Tarifa;
    }

    public void setTarifa(String value) {
        Tarifa = value;

        LaunchEvent();
    }

    private String Estado;

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String value) {
        Estado = value;

        LaunchEvent();
    }

    private Float PorcentajeDescuento = 0.0f;

    public Float getPorcentajeDescuento() {
        return PorcentajeDescuento;
    }

    /**
     * Stores the discount before recalculating, so the new total already uses it. Listeners get
     * two notifications: one from setImporteTotal inside RecalculaTotal and one here.
     */
    public void setPorcentajeDescuento(Float value) {
        PorcentajeDescuento = value;
        RecalculaTotal();

        LaunchEvent();
    }

    /**
     * Unidades, ImporteArticulo and PorcentajeDescuento start at zero rather than null because
     * RecalculaTotal unboxes all three; setting any of them to null makes the next recalculation
     * throw NullPointerException.
     */
    private Float ImporteArticulo = new Float(0.0f);

    public Float getImporteArticulo() {
        return ImporteArticulo;
    }

    public void setImporteArticulo(Float value) {
        ImporteArticulo = value;
        RecalculaTotal();

        LaunchEvent();
    }

    private Integer Linea;

    public Integer getLinea() {
        return Linea;
    }

    public void setLinea(Integer value) {
        Linea = value;

        LaunchEvent();
    }

    private String CodigoArticulo;

    public String getCodigoArticulo() {
        return CodigoArticulo;
    }

    public void setCodigoArticulo(String value) {
        CodigoArticulo = value;

        LaunchEvent();
    }

    private String NombreArticulo;

    public String getNombreArticulo() {
        return NombreArticulo;
    }

    public void setNombreArticulo(String value) {
        NombreArticulo = value;

        LaunchEvent();
    }

    private Float Unidades = new Float(0.0f);

    public Float getUnidades() {
        return Unidades;
    }

    public void setUnidades(Float value) {
        Unidades = value;
        RecalculaTotal();

        LaunchEvent();
    }

    /**
     * Total is Unidades times ImporteArticulo less PorcentajeDescuento percent: 3 units at 10 with
     * 15 gives 30 - 4.5 = 25.5. Rounding with a factor of 10 to the power cCore.currencyDecimals
     * runs only when a discount is set, so with no discount 30 is stored unrounded. The result
     * goes through setImporteTotal, which fires its own event.
     */
    private void RecalculaTotal() {
        Float valorImporte = new Float(0.0f);
        valorImporte = this.Unidades * this.ImporteArticulo;

        if (this.PorcentajeDescuento != 0.0f) {
            valorImporte = valorImporte - ((valorImporte * this.PorcentajeDescuento) / 100.0f);

            // Redondeo previo
            double params = cCore.pow(10, cCore.currencyDecimals);
            valorImporte = (float) cCore.round(valorImporte, params);
        }

        setImporteTotal(valorImporte);
    }

    public void Freeze() {
        IsFreezed = true;
    }

    /**
     * Notifies every listener once before clearing the flag, whether or not any field changed
     * while frozen.
     */
    public void UnFreeze() {
        if (this.onDocumentoLineaListener != null) {
            for (OnDocumentoLineaListener TL : this.onDocumentoLineaListener) {
                TL.onDocumentoLineaChanged(this);
            }
        }
        IsFreezed = false;
    }

    /**
     * Lifts the freeze without notifying; changes made in the meantime show only through
     * IsModified.
     */
    public void UnFreezeNoMessage() {
        IsFreezed = false;
    }

    /**
     * IsModified is set even while frozen, so frozen edits are still recorded.
     */
    private void LaunchEvent() {
        IsModified = true;

        if (this.onDocumentoLineaListener != null && !IsFreezed) {
            for (OnDocumentoLineaListener TL : this.onDocumentoLineaListener) {
                TL.onDocumentoLineaChanged(this);
            }
        }
    }

    /**
     * Starts true and is never reset here, so a new row counts as modified; transient keeps it out
     * of Java serialization.
     */
    public transient Boolean IsModified = true;
    /**
     * Plain public field outside the event mechanism: assigning it neither marks the row modified
     * nor notifies listeners.
     */
    public String ArticuloPertenece = null;

    public interface OnDocumentoLineaListener {
        void onDocumentoLineaChanged(sdDocumentoLinea TL);
    }
}
