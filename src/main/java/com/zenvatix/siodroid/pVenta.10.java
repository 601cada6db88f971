package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.fiscalization.Transmission;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sales screen activity: it opens or creates a ticket for a till and closes itself with a result
 * intent.
 */
public class pVenta extends cSiodroidActivity {

    //Clavadas las clases
    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;
    cCustomViewPager vPager;
    private cBotoneraTicket cMV;

    private boolean LOADED = false;
    private sdTicket TICKET;
    private String CAJA;
    private String ZONA;
    private String PUESTO;
    private Integer CODIGO;
    private Boolean AUTOCREATE = false;

    private static final Object IOBOBJECT = new Object();
    inoutBusy IOB = null;

    private boolean GUARDANDO_TICKET = false;

    private Context context;

    /**
     * Resets the screen to a new ticket for the given till. CODIGO is -1 and AUTOCREATE is true
     * here, so the branch below always calls CreateNewTicket.
     */
    private void CreateTicket(String caja) {
        CAJA = caja;
        ZONA = "";
        PUESTO = "";
        CODIGO = -1;

        AUTOCREATE = true;

        LOADED = false;

        // Demo mode: count the tickets created today and stop after the daily limit
        if (cMain.isDemo && (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)) {
            // The key is today's date as yyyyMMdd, so the counter starts over each calendar day.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(new Date()));
            String CAD = nowYYYYMMDD.toString();

            SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);

            int VECES = 0;
            // The first ticket of the day stores 1; later ones add one. commit() writes
            // synchronously, so the count is saved before the limit check.
            if (!SP.contains(CAD)) {
                SharedPreferences.Editor EDT = SP.edit();
                EDT.putInt(CAD, 1);
                EDT.commit();
                VECES = 1;
            } else {
                VECES = SP.getInt(CAD, 0);
                ++VECES;
                SharedPreferences.Editor EDT = SP.edit();
                EDT.putInt(CAD, VECES);
                EDT.commit();
            }

            // The 21st demo ticket of a day is refused. The callback is registered before the
            // message is shown, and it closes the screen once the message is dismissed.
            if (VECES > 20) {

                pMessage.setOnMessageCallback(

                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                ForceCerrarPantalla();
                            }
                        }

                );

                pMessage.ShowMessage(this,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("MAX_DAY_TICKETS"));

                this.SetActionBar();

                return;
            }
        }

        // Checks license expiry every 20th daily ticket (counts 0, 20, 40 and so on).
        if (cTicket.getzTicket().NumeroTicketsDiario() % 20 == 0) {
            cCommon.CheckExpireLicense(this, true);
        }

        if (CODIGO == -1) {
            if (AUTOCREATE) {
                // Locking on the shared static object means only one busy dialog is created.
                // ForceCerrarPantalla destroys it under the same lock.
                synchronized (IOBOBJECT) {
                    if (this.IOB == null) {
                        this.IOB = inoutBusy.show(this, true);
                    }
                }
                CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
            } else {
                CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);

                LOADED = true;
            }
            // Only smaller screens that have a pager switch to page 1.
            if (!pBasics.isPlus8Inch() && (vPager != null)) {
                vPager.setCurrentItem(1);
            }
        } else {
            if (TICKET == null) {
                android.util.Log.d("pVenta", "Ticket = null");
                synchronized (IOBOBJECT) {
                    if (this.IOB == null) {
                        this.IOB = inoutBusy.show(this, true);
                    }
                }
                CTICKET.ShowTicket(CAJA, CODIGO);
            } else {
                android.util.Log.d("pVenta", "Ticket != null");
                synchronized (IOBOBJECT) {
                    if (this.IOB == null) {
                        this.IOB = inoutBusy.show(this, true);
                    }
                }
                CTICKET.ShowTicket(TICKET);
            }
        }

    }

    protected Intent callingIntent;

    /**
     * Closes without the normal save path. It returns result code 1 with LASTACTION "LOCK", the
     * till and the code, and releases the product view first.
     */
    protected void ForceCerrarPantalla(){
        synchronized (IOBOBJECT) {
            inoutBusy.destroy(this.IOB);
            this.IOB = null;
        }
        callingIntent = new Intent();
        callingIntent.putExtra("CAJA", CAJA);
        callingIntent.putExtra("CODIGO", CODIGO);
        callingIntent.putExtra("LASTACTION", "LOCK");
        CTICKET = null;
        if (CPRODUCTOS != null) {
            CPRODUCTOS.CloseView();
            CPRODUCTOS.Destroy();
        }
        CPRODUCTOS = null;
        cMV = null;
        setResult(1,callingIntent);
        finish();
    }
    /**
     * With the Belgium fiscal engine, the screen closes only when the fiscal device reports OK or
     * WARNING.
     */
    protected void CerrarPantalla(final String lastAction) {
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                @Override
                public void onStatus(Transmission.Status status) {
                    if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
                        // The status callback may run off the main thread, so UI work is posted to
                        // the main looper. Clearing GUARDANDO_TICKET lets a later save be retried.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                            GUARDANDO_TICKET = false;
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                    GUARDANDO_TICKET = false;
                                }
                            });
                        }
                    } else {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            CerrarPantalla_Internal(lastAction);
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    CerrarPantalla_Internal(lastAction);
                                }
                            });
                        }
                    }
                }
            });
        }else {
            CerrarPantalla_Internal(lastAction);
        }
    }

}
