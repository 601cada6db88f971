/*
 * Holds the header values of an aggregate: a number, text fields, a photo byte array and two Float
 * totals. Every setter stores its value and calls doMessage, which marks the header modified and,
 * unless it is frozen, notifies each registered listener synchronously. Freeze and the two
 * UnFreeze variants let callers batch several changes into one notification or none.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.ArrayList;

public class sdParteCabecera
{
    public ArrayList<OnParteCabeceraListener> onParteCabeceraListener = new ArrayList<OnParteCabeceraListener>();
    public void addOnParteCabeceraListener(OnParteCabeceraListener listener)
    {
        if(!onParteCabeceraListener.contains(listener))
            onParteCabeceraListener.add(listener);
    }
    public void removeOnParteCabeceraListener(OnParteCabeceraListener listener)
    {
        onParteCabeceraListener.remove(listener);
    }
    /**
     * Clears every listener; the argument is not used.
     */
    public void clearOnParteCabeceraListener(OnParteCabeceraListener listener)
    {
        onParteCabeceraListener.clear();
    }

    /**
     * numParte and both totals start at zero rather than null, so a fresh header can be read
     * without null checks.
     */
    private Integer numParte = new Integer(0);
    private String caja;
    private String fechaApertura;
    private String usuarioCierre;
    private String fechaCierre = null;
    private String estado;
    private String usuarioCierre_Nombre;
    private byte[] usuarioCierre_Foto;
    private Float importeTickets = new Float(0.0f);
    private Float importeParte = new Float(0.0f);

    /**
     * Controls only notification; IsModified is still set while frozen.
     */
    private Boolean IsFreezed = false;

    /**
     * Starts true and is set again by every setter, even when the new value equals the old one;
     * nothing here resets it.
     */
    public Boolean IsModified = true;

    public sdParteCabecera()
    {
    }

    public String getCaja()
    {
        return caja;
    }

    public void setCaja(String caja)
    {
        this.caja = caja;
        doMessage();
    }

    public Integer getNumParte()
    {
        return numParte;
    }

    public void setNumParte(Integer numParte)
    {
        this.numParte = numParte;
        doMessage();
    }

    public String getFechaApertura()
    {
        return fechaApertura;
    }

    public void setFechaApertura(String fechaApertura)
    {
        this.fechaApertura = fechaApertura;
        doMessage();
    }

    public String getUsuarioCierre()
    {
        return usuarioCierre;
    }

    public void setUsuarioCierre(String usuarioCierre)
    {
        this.usuarioCierre = usuarioCierre;
        doMessage();
    }

    public String getFechaCierre()
    {
        return fechaCierre;
    }

    public void setFechaCierre(String fechaCierre)
    {
        this.fechaCierre = fechaCierre;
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

    public String getUsuarioCierre_Nombre()
    {
        return usuarioCierre_Nombre;
    }

    public void setUsuarioCierre_Nombre(String usuarioCierre_Nombre)
    {
        this.usuarioCierre_Nombre = usuarioCierre_Nombre;
        doMessage();
    }

    public byte[] getUsuarioCierre_Foto()
    {
        return usuarioCierre_Foto;
    }

    public void setUsuarioCierre_Foto(byte[] usuarioCierre_Foto)
    {
        this.usuarioCierre_Foto = usuarioCierre_Foto;
        doMessage();
    }

    public Float getImporteTickets()
    {
        return importeTickets;
    }

    /**
     * sdParte writes this repeatedly during a recalculation, so each write fires doMessage; its
     * listener stays quiet only because sdParte is frozen at that time.
     */
    public void setImporteTickets(Float importeTickets)
    {
        this.importeTickets = importeTickets;
        doMessage();
    }

    public Float getImporteParte()
    {
        return importeParte;
    }

    public void setImporteParte(Float importeParte)
    {
        this.importeParte = importeParte;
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

    /**
     * Releases silently; frozen changes remain visible through IsModified.
     */
    public void UnFreezeNoMessage()
    {
        IsFreezed = false;
    }

    /**
     * Listeners run in registration order on the caller's thread, after the field has already been
     * updated.
     */
    private void doMessage()
    {
        IsModified = true;

        // Send event
        if (this.onParteCabeceraListener != null && !IsFreezed)
        {
            for (OnParteCabeceraListener TL : this.onParteCabeceraListener)
            {
                TL.onParteCabeceraChanged(this);
            }
        }
    }

    public interface OnParteCabeceraListener
    {
        void onParteCabeceraChanged(sdParteCabecera T);
    }
}
