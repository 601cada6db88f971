package com.zenvatix.siodroid.components;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBTicket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

public class cTicketVista {

    public sdTicket TICKET;
    OnLineaDescartadaListener onLineaDescartada = null;
    private Boolean CONSOLIDAR = true;

    // Serializes adding new lines and recalculating the ticket
    private static Object sRecalculaLock = new Object();

    gsActionBar ABAR;

    public interface OnLineaDescartadaListener {
        void LineaDescartada(sdTicketLinea line);

    }

    /**
     * This holds the input for one add. isIncDec selects the path that changes liIncDec by
     * vaIncDec. A non-null ipc makes the new line a pack child of ipc.lineamaster, and a null
     * price leaves pricing to FillLinea.
     */
    private class AddProductoTaskInfo {
        public String producto;
        public String nombre;
        public Float unidades;
        public Float vaIncDec;
        public sdTicketLinea liIncDec;
        public cPersistArticulos.cArticulo CV = null;
        public InfoPackChildren ipc = null;
        public Float price = null;
        public Boolean isIncDec = false;
    }

    /**
     * This adds, consolidates or adjusts one ticket line off the caller's thread. Every exit must
     * end in a UI message or SendFinishSignal so the caller is released.
     */
    private class AddProductoThread extends Thread {

        private Semaphore SEMAPHORE;
        private int ICOUNTER;
        private sdTicketLinea result = null;
        private boolean FULLWAIT = true;


        private AddProductoTaskInfo APTI;

        @Override
        public void run() {

            // checkValues() sets the sign rule for every path below: a positive result rejects a
            // line whose units times price would be below zero, a negative result rejects one
            // above zero, and zero allows both. A product of exactly zero always passes.
            int onlyValues = checkValues();

            if (APTI.isIncDec) {

                if (onlyValues != 0) {
                    // The check uses the units the line will have after the change. For example, 3
                    // units at a positive price with vaIncDec -5 gives -2 times the price, which
                    // is rejected when only positive lines are allowed. Nothing has been changed
                    // yet when this returns.
                    if (onlyValues > 0 && (((APTI.liIncDec.getUnidades() + APTI.vaIncDec) * APTI.liIncDec.getImporteArticulo()) < 0)) {
                        cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                        SendFinishSignal();
                        return;
                    }
                    if (onlyValues < 0 && (((APTI.liIncDec.getUnidades() + APTI.vaIncDec) * APTI.liIncDec.getImporteArticulo()) > 0)) {
                        cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                        SendFinishSignal();
                        return;
                    }
                }

                APTI.liIncDec.Freeze();

                // A decrement that leaves units on the line also records the removed quantity as
                // its own line with state "D". For example, 5 units with vaIncDec -2 appends a "D"
                // line of 2 units, and the original line drops to 3.
                if (APTI.vaIncDec < 0 && (APTI.liIncDec.getUnidades() + APTI.vaIncDec) != 0) {

                    sdTicketLinea tNew = new sdTicketLinea();
                    tNew.Freeze();

                    cTicket.getzTicket().DuplicateLinea(APTI.liIncDec, tNew);
                    tNew.setEstado("D");
                    tNew.setUnidades(-1 * APTI.vaIncDec);

                    tNew.Freeze();

                    TICKET.AddTicketLineaNoNotifyCreation(tNew);

                    // The number is taken after the add, so it equals the new list size and
                    // numbering starts at 1.
                    tNew.setLinea(TICKET.GetLineasTicket().size());
                    tNew.setEstado("D");

                    tNew.UnFreezeNoMessage();
                }

                // A line whose units would reach exactly zero is not set to zero here. It is
                // discarded in the else branch instead.
                if ((APTI.liIncDec.getUnidades() + APTI.vaIncDec) != 0) {

                    APTI.liIncDec.setUnidades(APTI.liIncDec.getUnidades() + APTI.vaIncDec);


                    // The display is only updated for a line attached to a ticket that has a
                    // header. The price shown includes tax or is the base price, following the
                    // header's ImpuestoIncluido flag.
                    if (APTI.liIncDec.TicketRef != null && APTI.liIncDec.TicketRef.GetCabecera() != null) {
                        if (pBasics.isEquals(APTI.liIncDec.TicketRef.GetCabecera().getImpuestoIncluido(), "S")) {
                            VFD_Display(APTI.liIncDec.TicketRef.GetCabecera().getNumticket().intValue(), APTI.liIncDec.getUnidades(), APTI.liIncDec.getNombreArticulo(), APTI.liIncDec.getImporteArticulo(), APTI.liIncDec.getCodigoArticulo());
                        } else {
                            VFD_Display(APTI.liIncDec.TicketRef.GetCabecera().getNumticket().intValue(), APTI.liIncDec.getUnidades(), APTI.liIncDec.getNombreArticulo(), APTI.liIncDec.ImporteArticuloBase, APTI.liIncDec.getCodigoArticulo());
                        }
                    }

                } else {

                    // Negative units on a discarded line are clamped to 0. Positive units are kept
                    // as they are.
                    if (APTI.liIncDec.getUnidades() < 0)
                        APTI.liIncDec.setUnidades(0F);
                    APTI.liIncDec.setEstado("D");

                    if (onLineaDescartada != null)
                        onLineaDescartada.LineaDescartada(APTI.liIncDec);


                    // The action bar must be hidden on the main thread, so the call is posted
                    // there when this runs on a worker thread.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (ABAR != null)
                            ABAR.Hide();
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (ABAR != null)
                                    ABAR.Hide();
                            }
                        };

                        mainHandler.post(myRunnable);
                    }

                }


                setProgress(APTI.liIncDec, false);

            } else {

                Boolean hay = false;
                if (APTI.ipc != null) {


                    sdTicketLinea tNew = new sdTicketLinea();
                    tNew.Freeze();

                    tNew.setUsuarioCreacion(cMain.USUARIO);
                    tNew.setTarifa(TICKET.GetCabecera().getTarifa());
                    // A new SimpleDateFormat is built on each call because the class is not
                    // thread-safe, and this runs on its own thread. The result is a 14-digit
                    // year-to-second stamp.
                    SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                    tNew.setFechaCreacion(postFormater.format(new Date()));
                    tNew.setCodigoArticulo(APTI.producto);
                    tNew.setUnidades(APTI.unidades);

                    cDBTicket.FillLinea(tNew, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, APTI.price, TICKET.GetCabecera());

                    if (onlyValues != 0) {
                        if (onlyValues > 0 && ((tNew.getUnidades() * tNew.getImporteArticulo()) < 0)) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                            SendFinishSignal();
                            return;
                        }
                        if (onlyValues < 0 && ((tNew.getUnidades() * tNew.getImporteArticulo()) > 0)) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                            SendFinishSignal();
                            return;
                        }
                    }

                    tNew.setInvitacion("");


                    tNew.setGrupoPack(APTI.ipc.grupopack);
                    tNew.setGrupoPackNombre(APTI.ipc.grupopacknombre);
                    // A pack child points at its master through the master's line number, so the
                    // master must already be numbered.
                    tNew.setPerteneceA(APTI.ipc.lineamaster.getLinea());
                    tNew.setTipoPack(APTI.ipc.codigopack);
                    // Lines of tipo "3" are pack children. The consolidation loop skips them, so a
                    // child is never merged with a later sale of the same article.
                    tNew.setTipo("3");


                    cCacheImpuestos.fillTicketArticuloImpuestos(APTI.producto, TICKET.GetCabecera().getTarifa(), tNew, APTI.CV);

                    if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                        VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, tNew.getNombreArticulo(), tNew.getImporteArticulo(), tNew.getCodigoArticulo());
                    }

                    setProgress(tNew,true);

                } else {

                    // Only articles of tipo "1" are consolidated into an existing line
                    boolean BB = false;
                    if (APTI.CV != null) {
                        if (pBasics.isEquals(APTI.CV.tipo, "1")) {
                            BB = true;
                        }
                    }

                    // Only tipo "1" articles merge into an existing line, and only while
                    // CONSOLIDAR holds. Every other article always gets a new line.
                    if (CONSOLIDAR && BB) {

                        // The lines are walked under the ticket's lines lock, so the list cannot
                        // change while a match is searched for and updated.
                        synchronized (TICKET.lineasLockObject) {
                            Iterator<sdTicketLinea> iterator = TICKET.GetLineasTicket().iterator();

                            sdTicketLinea TL;
                            while (iterator.hasNext()) {

                                TL = iterator.next();

                                // Discarded lines ("D") are never reused for consolidation.
                                if (TL.getEstado().equals("D")) {
                                    continue;
                                }

                                if( pBasics.isEquals( TL.getTipo(),  "3")){
                                    continue;
                                }


                                // We check id + price
                                if (TL.getCodigoArticulo().equals(APTI.producto)) {
                                    // When a price is given, only a line with that exact price
                                    // matches. Without a price, the first line with the same
                                    // article code matches.
                                    if (!TL.getImporteArticulo().equals(APTI.price) && APTI.price != null) {
                                        continue;
                                    }

                                    if (onlyValues != 0) {
                                        // This is the same sign rule, applied to the merged units.
                                        // For example, 4 units plus -1 gives 3 and passes under
                                        // the positive-only rule.
                                        if (onlyValues > 0 && ((((TL.getUnidades() + APTI.unidades)) * TL.getImporteArticulo()) < 0)) {
                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                                            SendFinishSignal();
                                            return;
                                        }
                                        if (onlyValues < 0 && ((((TL.getUnidades() + APTI.unidades)) * TL.getImporteArticulo()) > 0)) {
                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                                            SendFinishSignal();
                                            return;
                                        }
                                    }


                                    // CONSOLIDATE AND UPDATE
                                    TL.Freeze();

                                    TL.setUnidades(TL.getUnidades() + APTI.unidades);


                                    if (APTI.price != null) {
                                        TL.setImporteArticulo(APTI.price);
                                    }


                                    if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                                        VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, TL.getNombreArticulo(), TL.getImporteArticulo(), TL.getCodigoArticulo());
                                    }

                                    setProgress(TL, false);

                                    // Only the first matching line is updated, and no new line is
                                    // created.
                                    return;
                                }
                            }
                        }
                    }

                    if (!hay) {
                        Log.d("cTicketVista->AddProductThread()->run()", "Begin inserting procedure");
                        sdTicketLinea tNew = new sdTicketLinea();
                        tNew.Freeze();

                        tNew.setUsuarioCreacion(cMain.USUARIO);
                        tNew.setTarifa(TICKET.GetCabecera().getTarifa());
                        SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                        tNew.setFechaCreacion(postFormater.format(new Date()));
                        tNew.setCodigoArticulo(APTI.producto);

                        tNew.setTipo("1");
                        tNew.setUnidades(APTI.unidades);


                        cDBTicket.FillLinea(tNew, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, APTI.price, TICKET.GetCabecera());

                        if (onlyValues != 0) {
                            if (onlyValues > 0 && ((tNew.getUnidades() * tNew.getImporteArticulo()) < 0)) {
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                                SendFinishSignal();
                                return;
                            }
                            if (onlyValues < 0 && ((tNew.getUnidades() * tNew.getImporteArticulo()) > 0)) {
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                                SendFinishSignal();
                                return;
                            }
                        }
                        
                        cCacheImpuestos.fillTicketArticuloImpuestos(APTI.producto, TICKET.GetCabecera().getTarifa(), tNew, APTI.CV);

                        if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                            VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, tNew.getNombreArticulo(), tNew.getImporteArticulo(), tNew.getCodigoArticulo());
                        }

                        setProgress(tNew, true);
 
                    } else {

                        setProgress(null, true);
                    }
                }

            }

        }

        /*
        Hands the line over to the UI: an incremented/decremented line (message 2),
        a newly created line that is added to the ticket first (message 0),
        or an existing line that was consolidated (message 1).
        The message is sent once the semaphore has been acquired.
        */
        private void setProgress(final sdTicketLinea lin, Boolean justCreated) {
            // A null line only releases the waiting caller and sends no UI message.
            if (lin == null) {
                SendFinishSignal();
            } else {
                result = lin;

                //CASE isIncDec 
                if (APTI.isIncDec)
                {
                    Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE1");

                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            // In this mode, up to 10 attempts are made 100 ms apart, each one
                            // posting a tryAcquire to the main thread. That gives about one second
                            // before giving up.
                            if (!FULLWAIT) {
                                ICOUNTER = 10;
                                while (ICOUNTER > 0) {
                                    Handler HDMAIN = new Handler(Looper.getMainLooper());
                                    HDMAIN.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SEMAPHORE.tryAcquire()) {
                                                // Setting the counter to -10 ends the polling loop
                                                // once a post has acquired the semaphore.
                                                ICOUNTER = -10;
                                                Log.d("cTicketVista", "SEMAPHORE1 ADQUIRED");
                                                mHandler.sendEmptyMessage(2);
                                            }
                                        }
                                    });
                                    if (ICOUNTER > 0) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The finish signal is sent only on the last attempt, so it
                                    // goes out once if no post has acquired the semaphore by then.
                                    if (ICOUNTER == 1) {
                                        SendFinishSignal();
                                    }
                                    ICOUNTER--;
                                }
                            } else {
                                // With FULLWAIT, the wait blocks this helper thread rather than
                                // the caller. An interrupt still releases the caller through the
                                // finish signal.
                                try {
                                    SEMAPHORE.acquire();
                                    Log.d("cTicketVista", "SEMAPHORE1 ADQUIRED");
                                    mHandler.sendEmptyMessage(2);
                                } catch (InterruptedException e) {
                                    SendFinishSignal();
                                }
                            }
                        }
                    };

                    thread.start();
                //CASE new line
                } else if (justCreated) {
                    // A line that already has a TicketRef belongs to a ticket and must not be
                    // added twice.
                    if (lin != null && lin.TicketRef == null) {
                        // The lock is static, so line insertion and recalculation are serialized
                        // across all instances.
                        synchronized (sRecalculaLock) {

                            lin.Freeze();

                            TICKET.AddTicketLineaNoNotifyCreation(lin);
                            // The number is the list size after the add, which makes it 1-based
                            // and leaves it last in the list.
                            lin.setLinea(TICKET.GetLineasTicket().size());

                            lin.UnFreezeNoMessage();

                            // Taxes are recalculated before totals so the header amount shown on
                            // the display below reflects the new line.
                            TICKET.RecalculaImpuestos();
                            TICKET.RecalculaTotales();

                            // Without tax included, the display shows the line with its base
                            // price. With tax included, it shows the ticket total instead.
                            if (!pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                                VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, lin.getNombreArticulo(), lin.ImporteArticuloBase, lin.getCodigoArticulo());
                            } else {
                                VFD_Display(TICKET.GetCabecera().getImporte());
                            }
                        }
                    }

                    Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE2");
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            if (!FULLWAIT) {
                                ICOUNTER = 10;
                                while (ICOUNTER > 0) {
                                    Handler HDMAIN = new Handler(Looper.getMainLooper());
                                    HDMAIN.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SEMAPHORE.tryAcquire()) {
                                            ICOUNTER = -10;
                                            Log.d("cTicketVista", "SEMAPHORE2 ADQUIRED");
                                            mHandler.sendEmptyMessage(0);
                                        }
                                        }
                                    });
                                    if (ICOUNTER > 0) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (ICOUNTER == 1) {
                                        SendFinishSignal();
                                    }
                                    ICOUNTER--;
                                }
                            } else {
                                try {
                                    SEMAPHORE.acquire();
                                    Log.d("cTicketVista", "SEMAPHORE2 ADQUIRED");
                                    mHandler.sendEmptyMessage(0);
                                } catch (InterruptedException e) {
                                    SendFinishSignal();
                                }
                            }
                        }
                    };
                    thread.start();
                     //CASE consolidated line
                } else {
                    Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE3");

                    // Unlike the new-line case, no recalculation happens before this display. So
                    // with tax included, the total shown is the header amount as it stood before
                    // the merge.
                    if (!pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                        VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, lin.getNombreArticulo(), lin.ImporteArticuloBase, lin.getCodigoArticulo());
                    } else {
                        VFD_Display(TICKET.GetCabecera().getImporte());
                    }

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            if (!FULLWAIT) {

                                ICOUNTER = 10;
                                while (ICOUNTER > 0) {
                                    Handler HDMAIN = new Handler(Looper.getMainLooper());
                                    HDMAIN.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SEMAPHORE.tryAcquire()) {
                                            ICOUNTER = -10;
                                            Log.d("cTicketVista", "SEMAPHORE3 ADQUIRED");
                                            mHandler.sendEmptyMessage(1);
                                        }
                                        }
                                    });
                                    if (ICOUNTER > 0) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (ICOUNTER == 1) {
                                        SendFinishSignal();
                                    }
                                    ICOUNTER--;
                                }
                            } else {
                                try {
                                    SEMAPHORE.acquire();
                                    Log.d("cTicketVista", "SEMAPHORE3 ADQUIRED");
                                    mHandler.sendEmptyMessage(1);
                                } catch (InterruptedException e) {
                                    SendFinishSignal();
                                }
                            }
                        }
                    };
                    thread.start();
                }
                
                if (psCommon.isExtendedLog) 
 
                    Log.d("cTicketVista->AddProductThread()->setProgress()", "End inserting procedure");
            }
        }
    }


    protected interface AvailableStockListener {
        void resultDelivery(boolean available);
    }

    interface OnShowPackListener {
        void Completed();
    }

    /**
     * This describes the pack a child line joins. lineamaster must already be on the ticket,
     * because its line number is copied into the child.
     */
    public class InfoPackChildren {
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLinea lineamaster;
    }

    private interface IShowTicketListener {

        void Continue(boolean doIt);
    }

    public interface OnTicketListener {

        void onJornadaClosed();

        void onTicketChanged(sdTicket ticket);

        void onTicketReaded(sdTicket ticket);

        boolean onCabeceraClicked();

        boolean onLineClicked(sdTicketLinea linea);

        void onTicketSaved();


    }

    public interface OnNewTicketListener {

        void onNewTicketCreated(sdTicket ticket);

    }


    public interface AddProductoThreadListener {
        void OnFinish();
    }



    public interface OnInternalNewTicketListener {

        void onNewTicketCreated(sdTicket ticket);

    }

}
