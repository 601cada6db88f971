/*
 * Holds one line of an aggregate: a number, a name, creation data, a Float total, type and status
 * codes and payment-related strings. Every setter except setLinea marks the line modified and,
 * unless it is frozen, notifies each registered listener synchronously. Lines sort by number
 * through compareTo.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.ArrayList;

public class sdParteLinea implements Comparable<sdParteLinea>
{
    @Override
    public int compareTo(sdParteLinea another) throws ClassCastException
    {
        if (!(another instanceof sdParteLinea))
            throw new ClassCastException("A sdParteLinea object expected.");
        int anotherItem = another.getLinea();
        return this.linea - anotherItem;
    }

    public ArrayList<OnParteLineaListener> onParteLineaListener = new ArrayList<OnParteLineaListener>();
    /**
     * Ignores a duplicate, so sdParte's LPL stays attached once per line even if it is added
     * again.
     */
    public void addOnParteLineaListener(OnParteLineaListener listener)
    {
        if(!onParteLineaListener.contains(listener))
            onParteLineaListener.add(listener);
    }
    public void removeOnParteLineaListener(OnParteLineaListener listener)
    {
        onParteLineaListener.remove(listener);
    }
    /**
     * Clears every listener; the argument is not used.
     */
    public void clearOnParteLineaListener(OnParteLineaListener listener)
    {
        onParteLineaListener.clear();
    }

    /**
     * A primitive, so a new line is numbered 0 until a number is assigned.
     */
    private int linea;
    private String nombre;
    private String fechaCreacion;
    private String usuarioCreacion;
    /**
     * Starts at zero, so a new line adds nothing to sdParte's totals until it is set.
     */
    private Float importeTotal = new Float(0.0f);
    private String tipo;
    private String estado;
    private String analitica;
    private String medioPago;
    private String medioPagoNombre;

    private Boolean IsFreezed = false;

    public Boolean IsModified = true;

    public sdParteLinea()
    {
    }

    public int getLinea()
    {
        return linea;
    }

    /**
     * Unlike the other setters, this fires no event and leaves IsModified alone, so sdParte can
     * renumber lines during a sort without triggering recalculations.
     */
    public void setLinea(int linea)
    {
        this.linea = linea;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
        doMessage();
    }

    public String getFechaCreacion()
    {
        return fechaCreacion;
    }

    public void setFechaCreacion(String fechaCreacion)
    {
        this.fechaCreacion = fechaCreacion;
        doMessage();
    }

    public String getUsuarioCreacion()
    {
        return usuarioCreacion;
    }

    public void setUsuarioCreacion(String usuarioCreacion)
    {
        this.usuarioCreacion = usuarioCreacion;
        doMessage();
    }

    public Float getImporteTotal()
    {
        return importeTotal;
    }

    public void setImporteTotal(Float importeTotal)
    {
        this.importeTotal = importeTotal;
        doMessage();
    }

    public String getTipo()
    {
        return tipo;
    }

    public void setTipo(String tipo)
    {
        this.tipo = tipo;
        doMessage();
    }

    public String getEstado()
    {
        return estado;
    }

    public void setEstado(String estado)
    {
        this.estado = estado;
        doMessage();
    }

    public String getAnalitica()
    {
        return analitica;
    }

    public void setAnalitica(String analitica)
    {
        this.analitica = analitica;
        doMessage();
    }

    public String getMedioPago()
    {
        return medioPago;
    }

    public void setMedioPago(String medioPago)
    {
        this.medioPago = medioPago;
        doMessage();
    }

    public String getMedioPagoNombre()
    {
        return medioPagoNombre;
    }

    public void setMedioPagoNombre(String medioPagoNombre)
    {
        this.medioPagoNombre = medioPagoNombre;
        doMessage();
    }

    public void Freeze()
    {
        IsFreezed = true;
    }

    /**
     * Sends one notification on release, whether or not anything changed in the meantime.
     */
    public void UnFreeze()
    {
        IsFreezed = false;
        doMessage();
    }

    public void UnFreezeNoMessage()
    {
        IsFreezed = false;
    }

    /**
     * Sets IsModified even while frozen; only the notification is suppressed.
     */
    private void doMessage()
    {
        IsModified = true;

        // Send event
        if (this.onParteLineaListener != null && !IsFreezed)
        {
            for (OnParteLineaListener TL : this.onParteLineaListener)
            {
                TL.onParteLineaChanged(this);
            }
        }
    }

    public interface OnParteLineaListener
    {
        void onParteLineaChanged(sdParteLinea T);
    }
}
