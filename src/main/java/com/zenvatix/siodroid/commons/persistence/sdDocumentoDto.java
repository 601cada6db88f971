/*
 * Holds one document discount, either a percentage or a fixed amount chosen by Tipo, and reports
 * every change to a single listener. Discounts order by Linea, so a list of them can be sorted.
 * There is no freeze, so every setter notifies at once.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdDocumentoDto implements Comparable<sdDocumentoDto> {
    /* PROPIEDADES */
    private Integer Linea;
    private String Tipo;
    private Float Descuento_Percent;
    private Float Descuento_Importe;
    private String Descuento;
    private String Descuento_Nombre;



    /**
     * Orders ascending by Linea: Linea 3 against Linea 5 gives -2, so 3 sorts first.
     */
    @Override
    	public int compareTo(sdDocumentoDto anotherItem) {
        if (!(anotherItem instanceof sdDocumentoDto))
            throw new ClassCastException("A sdDocumentoDto object expected.");
        int anotherItemLinea = ((sdDocumentoDto) anotherItem).getLinea();
        return this.Linea - anotherItemLinea;


    }

    /* EVENTOS */
    public interface OnDocumentoDtoListener {
        public abstract void onDocumentoDtoChanged(sdDocumentoDto elemento);
    }

    /**
     * Single slot: setting a listener replaces any previous one, and transient keeps it out of
     * serialization.
     */
    transient OnDocumentoDtoListener onDocumentoDtoListener = null;
    public void setOnDocumentoDtoListener(OnDocumentoDtoListener listener) { this.onDocumentoDtoListener = listener; }
    public void clearAllListeners() { this.onDocumentoDtoListener = null; }


    /* CONSTRUCTORES */
    public sdDocumentoDto() {
        super();
    }

    /* PROPIEDADES */

    public Integer getLinea() { return Linea; }
    public void setLinea(Integer value) {
        this.Linea = value;
        LaunchEvent();
    }

    public String getTipo() { return Tipo; }
    public void setTipo(String value) {
        this.Tipo = value;
        LaunchEvent();
    }

    public Float getDescuento_Percent() { return Descuento_Percent; }
    public void setDescuento_Percent(Float value) {
        this.Descuento_Percent = value;
        LaunchEvent();
    }

    public Float getDescuento_Importe() { return Descuento_Importe; }
    public void setDescuento_Importe(Float value) {
        this.Descuento_Importe = value;
        LaunchEvent();
    }

    public String getDescuento() { return Descuento; }
    public void setDescuento(String value) {
        this.Descuento = value;
        LaunchEvent();
    }

    public String getDescuento_Nombre() { return Descuento_Nombre; }
    public void setDescuento_Nombre(String value) {
        this.Descuento_Nombre = value;
        LaunchEvent();
    }


    /**
     * Runs on every setter call while a listener is attached; in sdDocumento that listener
     * rebuilds all taxes and totals.
     */
    private void LaunchEvent() {
        if (this.onDocumentoDtoListener != null)
            this.onDocumentoDtoListener.onDocumentoDtoChanged(this);
    }
}
