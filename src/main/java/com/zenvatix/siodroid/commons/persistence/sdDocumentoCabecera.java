/*
 * Holds a document header's identification, amounts and creation data, and reports each change to
 * one listener. Every setter stores its value and then calls LaunchEvent, which calls the listener
 * unless the header is frozen. There is a single listener slot, so setting a listener replaces the
 * previous one.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdDocumentoCabecera {

    /* PROPIEDADES */
    private String Serie;
    private Integer NumDocumento;
    private String FechaDocumento;
    private String Estado;
    private Integer Numfiscal;

    /**
     * These amount fields start null and are written by sdDocumento's recalculation.
     */
    private Float Importe;
    private Float BaseImponible;
    private Float Impuestos;
    private Float Importe_Descuentos;
    private Float Importe_Bruto;

    private String Analitica;
    private String Analitica_Nombre;
    private String UsuarioCreacion;
    private String UsuarioCreacion_Nombre;
    private byte[] UsuarioCreacion_Foto;
    private String Tarifa;
    private String Tarifa_Nombre;

    private String Clase;

    private String FechaCreacion;



    /* EVENTOS */

    public interface OnDocumentoCabeceraListener {
        public abstract void onDocumentoCabeceraChanged(sdDocumentoCabecera cabecera);
    }

    /**
     * Single slot, null while detached; transient keeps it out of serialization.
     */
    transient OnDocumentoCabeceraListener onDocumentoCabeceraListener = null;
    public void setOnDocumentoCabeceraListener(OnDocumentoCabeceraListener listener) { this.onDocumentoCabeceraListener = listener; }
    /**
     * Detaches the listener so setters can run without notice; sdDocumento does this around its
     * own writes to the header.
     */
    public void clearAllListeners() { this.onDocumentoCabeceraListener = null; }


    /* CONSTRUCTORES */
    public sdDocumentoCabecera() {
        super();
        // Numfiscal starts at 0, while the other fields start null.
        this.Numfiscal = 0;
        this.FechaCreacion = null;

        this.IsFreezed = false;
    }


    /* PROPERTIES */

    public Float getImporte_Bruto() { return Importe_Bruto; }
    /**
     * Like every setter here, it fires the listener even when the new value equals the old one.
     */
    public void setImporte_Bruto(Float value) {
        this .Importe_Bruto = value;
        LaunchEvent();
    }

    public Float getImporte_Descuentos() { return Importe_Descuentos; }
    public void setImporte_Descuentos(Float value) {
        this .Importe_Descuentos = value;
        LaunchEvent();
    }

    public byte[] getUsuarioCreacion_Foto() { return UsuarioCreacion_Foto; }
    public void setUsuarioCreacion_Foto(byte[] value) {
        this .UsuarioCreacion_Foto = value;
        LaunchEvent();
    }

    public String getTarifa_Nombre() { return Tarifa_Nombre; }
    public void setTarifa_Nombre(String value) {
        this .Tarifa_Nombre = value;
        LaunchEvent();
    }

    public String getTarifa() { return Tarifa; }
    public void setTarifa(String value) {
        this .Tarifa = value;
        LaunchEvent();
    }

    public String getUsuarioCreacion_Nombre() { return UsuarioCreacion_Nombre; }
    public void setUsuarioCreacion_Nombre(String value) {
        this .UsuarioCreacion_Nombre = value;
        LaunchEvent();
    }

    public String getAnalitica_Nombre() { return Analitica_Nombre; }
    public void setAnalitica_Nombre(String value) {
        this .Analitica_Nombre = value;
        LaunchEvent();
    }

    public String getClase() { return Clase; }
    public void setClase(String value) {
        this .Clase = value;
        LaunchEvent();
    }

    public String getEstado() { return Estado; }
    public void setEstado(String value) {
        this.Estado = value;
        LaunchEvent();
    }

    public String getAnalitica() { return Analitica; }
    public void setAnalitica(String value) {
        this.Analitica = value;
        LaunchEvent();
    }

    public String getFechaCreacion() { return FechaCreacion; }
    public void setFechaCreacion(String value) {
        this.FechaCreacion = value;
        LaunchEvent();
    }

    public Float getImporte() { return Importe; }
    public void setImporte(Float value) {
        this.Importe = value;
        LaunchEvent();
    }

    public Float getBaseImponible() { return BaseImponible; }
    public void setBaseImponible(Float value) {
        this.BaseImponible = value;
        LaunchEvent();
    }

    public Float getImpuestos() { return Impuestos; }
    public void setImpuestos(Float value) {
        this.Impuestos = value;
        LaunchEvent();
    }

    public String getUsuarioCreacion() { return UsuarioCreacion; }
    public void setUsuarioCreacion(String value) {
        this.UsuarioCreacion = value;
        LaunchEvent();
    }

    public Integer getNumfiscal() { return Numfiscal; }
    public void setNumfiscal(Integer value) {
        this.Numfiscal = value;
        LaunchEvent();
    }

    public String getSerie() { return Serie; }
    public void setSerie(String value) {
        this.Serie = value;
        LaunchEvent();
    }

    public Integer getNumDocumento() { return NumDocumento; }
    public void setNumDocumento(Integer value) {
        this.NumDocumento = value;
        LaunchEvent();
    }

    public String getFechaDocumento() { return FechaDocumento; }
    public void setFechaDocumento(String value) {
        this.FechaDocumento = value;
        LaunchEvent();
    }

    /**
     * Separate from sdDocumento's own freeze flag; while it is set, setters store their values
     * silently.
     */
    private boolean IsFreezed = false;
    public void Freeze() { this.IsFreezed = true; }
    /**
     * Notifies the listener once, even if nothing changed, before clearing the flag, so the
     * listener runs while the header still counts as frozen.
     */
    public void UnFreeze() {
        if (this.onDocumentoCabeceraListener != null) this.onDocumentoCabeceraListener.onDocumentoCabeceraChanged(this);
        this.IsFreezed = false;
    }


    /**
     * Fires only when a listener is attached and the header is not frozen.
     */
    private void LaunchEvent() {
        if (this.onDocumentoCabeceraListener != null)
            if (!this.IsFreezed)
                this.onDocumentoCabeceraListener.onDocumentoCabeceraChanged(this);
    }
}
