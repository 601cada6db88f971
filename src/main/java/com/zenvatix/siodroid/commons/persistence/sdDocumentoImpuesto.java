/*
 * Holds one numbered row of six values (a line number, a code string and four Float amounts) and
 * reports each setter call to at most one listener. Each setter stores its value first and then
 * calls LaunchEvent, so the listener sees the row already updated. Rows sort by line number
 * through compareTo.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdDocumentoImpuesto implements Comparable<sdDocumentoImpuesto> {

    @Override
    public int compareTo(sdDocumentoImpuesto another) throws ClassCastException {
        if (!(another instanceof sdDocumentoImpuesto)) throw new ClassCastException("A sdDocumentoImpuesto object expected.");
        int anotherItem = another.getLinea();
        return this.Linea - anotherItem;
    }

    // listener event
    transient OnDocumentoImpuestoListener onDocumentoImpuestoListener = null;
    /**
     * Replaces any earlier listener rather than adding one, since there is a single listener slot;
     * passing null silences the row just as clearAllListeners does.
     */
    public void setOnDocumentoLineaListener(OnDocumentoImpuestoListener listener) {
        this.onDocumentoImpuestoListener = listener;
    }
    public void clearAllListeners(){
        onDocumentoImpuestoListener = null;
    }

    private Integer Linea;
    public Integer getLinea() {
        return Linea;
    }
    public void setLinea(Integer value) {
        Linea = value;
        LaunchEvent();
    }

    private String Codigo_Impuesto;
    public String getCodigo_Impuesto() {
        return Codigo_Impuesto;
    }
    public void setCodigo_Impuesto(String value) {
        Codigo_Impuesto = value;
        LaunchEvent();
    }

    private Float Porcentaje;
    public Float getPorcentaje() {
        return Porcentaje;
    }
    public void setPorcentaje(Float value) {
        Porcentaje = value;
        LaunchEvent();
    }

    private Float Recargo;
    public Float getRecargo() {
        return Recargo;
    }
    public void setRecargo(Float value) {
        Recargo = value;
        LaunchEvent();
    }

    private Float Cuota;
    public Float getCuota() {
        return Cuota;
    }
    public void setCuota(Float value) {
        Cuota = value;
        LaunchEvent();
    }

    private Float Base_Imponible;
    public Float getBase_Imponible() {
        return Base_Imponible;
    }
    public void setBase_Imponible(Float value) {
        Base_Imponible = value;
        LaunchEvent();
    }

    /**
     * Calls the listener synchronously after the field is assigned; with no listener set the
     * change is silent.
     */
    private void LaunchEvent(){
        if (onDocumentoImpuestoListener!=null){
            onDocumentoImpuestoListener.onDocumentoImpuestoChanged(this);
        }
    }

    public interface OnDocumentoImpuestoListener {
        void onDocumentoImpuestoChanged(sdDocumentoImpuesto TL);
    }

}
