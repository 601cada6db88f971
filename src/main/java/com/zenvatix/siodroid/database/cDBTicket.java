/*
 * Wraps each ticket operation against the syTickets layer (create, read, lock, save, delete,
 * print, numbering, vouchers, print counts, extra info) in a background job that delivers its
 * outcome on the Android main thread. Two patterns are used: AsyncTask subclasses, where
 * doInBackground stores params[0] in DATA and runs RunThread, and Runnable "_Inner" classes that a
 * small public wrapper starts on a new Thread and that post their result through a main-looper
 * Handler. In both, RunThread calls a syTickets method, turns its raw reply (null, a status
 * String, a Boolean or an object) into a syTickets.syResult, and keeps it in OPResult. On the main
 * thread the job then calls the matching static *Completed method, which shows an error toast and,
 * for saves, deletes and unlocks, refreshes the ticket list. Only after that does it invoke the
 * caller's listener. FillLinea and CalcularCambio are synchronous helpers that fill a line's
 * article data and price and compute the change for a ticket.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.commons.syncro.syTickets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * All members are static nested types and static methods, so callers use the class only as a
 * namespace for the jobs and helpers.
 */
public class cDBTicket {

    /**
     * Parameters for cCommSaveTicketNoKitchen. With the defaults PRINT false and UNLOCK true the
     * task calls saveTicketAndUnlockNoKitchen. Setting UNLOCK false calls saveTicketNoKitchen and
     * ignores PRINT.
     */
    @SuppressWarnings("unused")
    public static class cCommSaveTicketNoKitchenData {
        /**
         * Read on the worker thread and again on the main thread, where the header's caja and
         * numticket build the failure message. numticket must be non-null because doubleValue is
         * called on it.
         */
        public sdTicket TICKET;
        /**
         * Passed unchanged to every syTickets call of the task, like the TRAINING field of every
         * other data class here.
         */
        public Boolean TRAINING;
        public boolean PRINT = false;
        public boolean UNLOCK = true;
    }

    /**
     * Parameters for cCommSaveTicketAndLock. The lock owner is not a field; the task reads
     * cMain.USUARIO on the worker thread at run time.
     */
    @SuppressWarnings("unused")
    public static class cCommSaveTicketAndLockData {
        public sdTicket TICKET;
        public Boolean TRAINING;
    }

    /**
     * Parameters for cCommSaveTicketAndLockNoKitchen. As in cCommSaveTicketAndLockData, the lock
     * owner comes from cMain.USUARIO when the task runs.
     */
    @SuppressWarnings("unused")
    public static class cCommSaveTicketAndLockNoKitchenData {
        public sdTicket TICKET;
        public Boolean TRAINING;
    }

    /**
     * CAJA and CODIGO identify the ticket to proforma and also make up the "caja/number" text of
     * the failure toast.
     */
    @SuppressWarnings("unused")
    public static class cCommProformaTicketData {
        public String CAJA;
        public Integer CODIGO;
        public Boolean TRAINING;
    }

    /**
     * REPRINT defaults to false and is passed as the last argument of syTickets.printTicket.
     */
    @SuppressWarnings("unused")
    public static class cCommPrintTicketData {
        public String CAJA;
        public Integer CODIGO;
        public Boolean TRAINING;
        /**
         * Boxed Boolean with a default, so it is never null unless a caller sets it to null.
         */
        public Boolean REPRINT = false;
    }

    /**
     * Identifies the ticket for syTickets.printTicketRegalo and for the failure toast text.
     */
    @SuppressWarnings("unused")
    public static class cCommPrintTicketRegaloData {
        public String CAJA;
        public Integer CODIGO;
        public Boolean TRAINING;
    }

    /**
     * Both the ticket and the payment go to syTickets.valeTicket; the ticket header also supplies
     * caja and numticket for the failure toast.
     */
    @SuppressWarnings("unused")
    public static class cCommValeTicketData {
        public sdTicket TICKET;
        public sdTicketPago PAGO;
        public Boolean TRAINING;
    }

    /**
     * Parameters for cCommDeleteTicket. The task writes back into ONLYOWNER and CODIGO, so the
     * caller's object is changed after execution.
     */
    @SuppressWarnings("unused")
    public static class cCommDeleteTicketData {
        public String CAJA;
        public Integer CODIGO;
        /**
         * A null or empty value is replaced with "N" on the worker thread before
         * syTickets.deleteTicket is called.
         */
        public String ONLYOWNER;
        public Boolean TRAINING;
        /**
         * The user for the delete comes from this field, while the read-and-lock paths use
         * cMain.USUARIO.
         */
        public String USUARIO;
        /**
         * Defaults to true and is passed as the last argument of syTickets.deleteTicket.
         */
        public boolean PRINTKITCHEN = true;
    }

    /**
     * CODIGO must be non-null: the unlock task calls doubleValue on it when building the failure
     * text.
     */
    @SuppressWarnings("unused")
    public static class cCommUnlockTicketData {
        public String CAJA;
        public Integer CODIGO;
        public Boolean TRAINING;
    }

    /**
     * Parameters for cCommCreateTicket. CAJA drives both numbering (syTickets.nextTicket) and the
     * new header's caja, so the number always belongs to that caja.
     */
    @SuppressWarnings("unused")
    public static class cCommCreateTicketData {
        public String CAJA;
        public String PUESTO;
        public String TARIFA;
        public String ZONA;
        /**
         * Copied into the header's comensales; left at 1 unless the caller overrides it.
         */
        public Integer COMENSALES = 1;
        public Boolean TRAINING;
    }

    /**
     * Tells whether a new ticket may be started: for the remote connection kinds it first checks
     * that the server answers, then asks syTickets whether the journey is open. It produces
     * syERROR, syIOERROR, syOK or syLOCKJOURNEY and reports only through the listener; no
     * *Completed method is called.
     */
    @SuppressWarnings("unused")
    public static class cCommOpenJourney extends AsyncTask<Object, String, syTickets.syResult> {

        /**
         * Called on the main thread from onPostExecute with the same value doInBackground
         * returned.
         */
        @SuppressWarnings("unused")
        public interface OnOpenJourneyListener {
            void onResult(syTickets.syResult TheResultado);
        }

        /**
         * Package-private and null by default; when null the result is simply dropped.
         */
        OnOpenJourneyListener onOpenJourneyListener = null;

        public void setOnOpenJourneyListener(OnOpenJourneyListener listener) {
            onOpenJourneyListener = listener;
        }

        private syTickets.syResult OPResult;

        /**
         * Returns at the first failing step; OPResult always holds the same value that is
         * returned.
         */
        private syTickets.syResult RunThread() {
            // Only the siodroid and sioges connection kinds probe the server version. The switch
            // has no default, so every other kind, such as local, goes straight to the journey
            // query.
            switch ( cCore.ConnectionKind ) {
                case siodroid:
                case sioges:
                    String R = syAdmin.getJsonServerVersion();
                    // The version reply is compared as a status word, case-insensitively. "ERROR"
                    // and "IOERROR" map to different results; any other reply is taken as a
                    // reachable server.
                    if ( "ERROR".equalsIgnoreCase(R) ) {
                        OPResult = syTickets.syResult.syERROR;
                        return OPResult;
                    }

                    if ( "IOERROR".equalsIgnoreCase(R) ) {
                        OPResult = syTickets.syResult.syIOERROR;
                        return OPResult;
                    }
            }

            String RESULTADO;
            // The reply is cast to String, so a non-String reply would throw ClassCastException.
            // Only the value "YES" counts as an open journey; any other reply becomes
            // syLOCKJOURNEY.
            RESULTADO = (String) syTickets.getJourneyIsOpen();
            if (pBasics.isEquals("YES", RESULTADO)) {
                OPResult = syTickets.syResult.syOK;
            } else
                OPResult = syTickets.syResult.syLOCKJOURNEY;

            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(Object... params) {
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            if (onOpenJourneyListener != null)
                onOpenJourneyListener.onResult(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Creates a ticket end to end on a worker thread. It checks the server and the journey,
     * reserves the next number for the caja, builds a header, saves it, and leaves it locked by
     * cMain.USUARIO. The result and the built ticket go to CreateTicketCompleted and then to the
     * listener.
     */
    @SuppressWarnings("unused")
    public static class cCommCreateTicket extends AsyncTask<cCommCreateTicketData, String, syTickets.syResult> {

        @SuppressWarnings("unused")
        public interface OnNewTicketListener {
            /**
             * TheTicket is whatever the TICKET field holds, even when TheResultado is not syOK.
             */
            void onNewTicketCreated(syTickets.syResult TheResultado, sdTicket TheTicket);
        }

        OnNewTicketListener onNewTicketListener = null;

        public void setOnNewTicketListener(OnNewTicketListener listener) {
            onNewTicketListener = listener;
        }

        /**
         * Stays null until a number has been obtained, so early failures (server, journey,
         * numbering) report a null ticket.
         */
        public sdTicket TICKET;

        /**
         * Set from params[0] in doInBackground; any further parameters are ignored.
         */
        private cCommCreateTicketData DATA;

        private syTickets.syResult OPResult;

        /**
         * Order matters: no number is requested unless the server answers and the journey is open,
         * and nothing is saved unless a number was parsed.
         */
        private syTickets.syResult RunThread() {

            // Same server probe as cCommOpenJourney: only siodroid and sioges check the version,
            // and a local connection skips it.
            switch ( cCore.ConnectionKind ) {
                case siodroid:
                case sioges:
                    String R = syAdmin.getJsonServerVersion();
                    if ( "ERROR".equalsIgnoreCase(R) ) {
                        OPResult = syTickets.syResult.syERROR;
                        return OPResult;
                    }

                    if ( "IOERROR".equalsIgnoreCase(R) ) {
                        OPResult = syTickets.syResult.syIOERROR;
                        return OPResult;
                    }
            }

            String RESULTADO;
            // Any reply other than "YES" aborts with syLOCKJOURNEY before a ticket number is
            // requested.
            RESULTADO = (String) syTickets.getJourneyIsOpen();
            if (pBasics.isEquals("YES", RESULTADO) == false) {
                OPResult = syTickets.syResult.syLOCKJOURNEY;
                return OPResult;
            }

            String NUEVOCODIGO;

            // A null reply aborts with syERROR before any text handling, so the String methods
            // below never see null.
            NUEVOCODIGO = syTickets.nextTicket(DATA.TRAINING,DATA.CAJA);
            if ( NUEVOCODIGO == null ) {
                OPResult = syTickets.syResult.syERROR;
                return OPResult;
            }
            // The error marker is the exact text "ERROR" in double quotes followed by a newline; a
            // reply that differs in case or trailing whitespace goes on to parsing.
            if ( NUEVOCODIGO.equals("\"ERROR\"\n") ){
                OPResult = syTickets.syResult.syERROR;
                return OPResult;
            }

            // Strips the JSON quoting and the line break. For example, a reply of "125" in quotes
            // followed by a newline becomes "125" and then 125. Non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
            NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");
            // The ticket object is built only here, after a number is known, which is why TICKET
            // is null on every earlier return.
            TICKET = new sdTicket();
            TICKET.GetCabecera().setCaja(DATA.CAJA);

            // The number parsed from the server reply becomes the ticket number; together with
            // CAJA it identifies the ticket in every later syTickets call.
            TICKET.GetCabecera().setNumticket(Integer.parseInt(NUEVOCODIGO));
            // Estado and tipo are fixed codes for every ticket created by this task.
            TICKET.GetCabecera().setEstado("P");
            TICKET.GetCabecera().setTipo("N");

            // The creation stamp is a 14-digit string running from year down to seconds, in device
            // local time. A new formatter is made on each run, so no SimpleDateFormat instance is
            // shared between worker threads.
            SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
            String newDateStr = postFormater.format(new Date());
            TICKET.GetCabecera().setFechaCreacion(newDateStr);

            // Creator code and display name are read from cMain when the task runs, not when it
            // was created.
            TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
            TICKET.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);

            TICKET.GetCabecera().setTarifa(DATA.TARIFA);

            TICKET.GetCabecera().setZona(DATA.ZONA);
            TICKET.GetCabecera().setPuesto(DATA.PUESTO);
            TICKET.GetCabecera().setComensales(DATA.COMENSALES);

            // Saving differs by connection kind, but every path should end with the ticket stored
            // and locked by cMain.USUARIO.
            switch (cCore.ConnectionKind) {
                case siodroid:
                case sioges:
                    // Remote kinds save and unlock first. The lock is requested only if that save
                    // returned syOK, and the lock's result then becomes the overall result.
                    OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING, TICKET);
                    if ( OPResult == syTickets.syResult.syOK )
                        OPResult = syTickets.lockTicket(DATA.TRAINING, DATA.CAJA,TICKET.GetCabecera().getNumticket(), cMain.USUARIO );
                    break;
                case local:
                    // A local connection saves and locks in one call, passing the current user as
                    // lock owner.
                    OPResult = syTickets.saveTicketAndLock(DATA.TRAINING, TICKET, cMain.USUARIO);
                    break;
                // Any other kind performs no save and leaves OPResult as it was, which for a fresh
                // task is null.
                default:
                    break;
            }

            // Avatar del usuario
            TICKET.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);

            // Runs after the save whatever its outcome, and after the avatar is set on the header.
            TICKET.UnFreeze();

            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommCreateTicketData... params) {
            // Only the first data object is used; RunThread reads it through DATA.
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            if (result == syTickets.syResult.syOK) {
                cDBTicket.CreateTicketCompleted(OPResult, TICKET);
                if (onNewTicketListener != null)
                    onNewTicketListener.onNewTicketCreated(OPResult, TICKET);
            } else {
                cDBTicket.CreateTicketCompleted(OPResult, null);
                if (onNewTicketListener != null)
                    onNewTicketListener.onNewTicketCreated(OPResult, TICKET);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //region "Get Next Ticket Number"

    @SuppressWarnings("unused")
    public static class cCommGetNextFiscalData {
        /**
         * Parameters shared by cCommPrefetchNextFiscal and cCommGetNextFiscal; the latter never
         * reads ISAMMEND.
         */
        public Boolean TRAINING;
        public String CAJA;
        /**
         * In cCommPrefetchNextFiscal, true switches the request from prefetchNextFiscal to
         * prefetchNextAmmend.
         */
        public Boolean ISAMMEND = false;
    }

    /**
     * Parameters for cCommGetNextAmmend, which calls syTickets.nextAmmend.
     */
    @SuppressWarnings("unused")
    public static class cCommGetNextAmmendData {
        public Boolean TRAINING;
        public String CAJA;
    }

    //region "Get Future Next Ticket Number"

    @SuppressWarnings("unused")
    public static class cCommPrefetchNextFiscal extends AsyncTask<cCommGetNextFiscalData, String, Boolean> {

        /**
         * Called only when a number was parsed. On failure the task shows the
         * NumeroFiscalIncorrecto toast through NextFiscalCompleted and never calls this listener.
         */
        @SuppressWarnings("unused")
        public interface OnNextFiscalListener {
            void onNextFiscalReceived(Boolean sucess, Integer TheValor);
        }

        /**
         * Package-private and null by default; set it through setOnNextFiscalListener before
         * execute.
         */
        OnNextFiscalListener onNextFiscalListener = null;

        public void setOnNextFiscalListener(OnNextFiscalListener listener) {
            onNextFiscalListener = listener;
        }

        /**
         * Holds the parsed number after a successful run and stays null otherwise.
         */
        public Integer VALOR;
        private Boolean OPResult;
        private cCommGetNextFiscalData DATA;

        /**
         * Unlike cCommCreateTicket, there is no server-version probe and no journey check; the
         * reply is compared with the error marker at once.
         */
        private Boolean RunThread() {

            String NUEVOCODIGO;

            // Chooses between the two prefetch calls on ISAMMEND; both replies are parsed the same
            // way.
            if (DATA.ISAMMEND == false)
                NUEVOCODIGO =  syTickets.prefetchNextFiscal(DATA.TRAINING, DATA.CAJA);
            else
                NUEVOCODIGO =  syTickets.prefetchNextAmmend(DATA.TRAINING, DATA.CAJA);

            // The error marker is the quoted word "ERROR" followed by a newline, matched exactly.
            if ( NUEVOCODIGO.equals("\"ERROR\"\n") ){
                OPResult = false;
                return false;
            } else {

                // For example, a reply of "88" in quotes followed by a newline becomes the integer
                // 88 in VALOR.
                NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
                NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");
                VALOR = Integer.parseInt(NUEVOCODIGO);
                OPResult = true;
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(cCommGetNextFiscalData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success only the listener is called and NextFiscalCompleted is skipped, which is
            // harmless because it shows nothing on true.
            if (result == true) {
                if (onNextFiscalListener != null)
                    onNextFiscalListener.onNextFiscalReceived(OPResult, VALOR);
            } else {
                cDBTicket.NextFiscalCompleted(false);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    @SuppressWarnings("unused")
    public static class cCommGetNextFiscal extends AsyncTask<cCommGetNextFiscalData, String, Boolean> {

        /**
         * Called with true and the number on success; on failure only the NumeroFiscalIncorrecto
         * toast appears and this listener is not called. This task always uses
         * syTickets.nextFiscal and never reads ISAMMEND.
         */
        @SuppressWarnings("unused")
        public interface OnNextFiscalListener {
            void onNextFiscalReceived(Boolean sucess, Integer TheValor);
        }

        OnNextFiscalListener onNextFiscalListener = null;

        public void setOnNextFiscalListener(OnNextFiscalListener listener) {
            onNextFiscalListener = listener;
        }

        /**
         * Null until a reply other than the error marker is parsed into an integer.
         */
        public Integer VALOR;
        private Boolean OPResult;
        private cCommGetNextFiscalData DATA;

        private Boolean RunThread() {

            String NUEVOCODIGO;
            // Always the fiscal series; callers wanting the amendment series use
            // cCommGetNextAmmend.
            NUEVOCODIGO =  syTickets.nextFiscal(DATA.TRAINING, DATA.CAJA);

            // Same quoted-"ERROR"-plus-newline check as the other numbering tasks.
            if ( NUEVOCODIGO.equals("\"ERROR\"\n") ){
                OPResult = false;
                return false;
            } else {

                // Quotes and newlines are removed before parsing, so a reply of "7" in quotes with
                // a newline yields 7.
                NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
                NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");
                VALOR = Integer.parseInt(NUEVOCODIGO);
                OPResult = true;
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(cCommGetNextFiscalData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success calls NextFiscalCompleted(true), which shows nothing, and then passes true
            // and VALOR to the listener.
            if (result == true) {
                cDBTicket.NextFiscalCompleted(OPResult);
                if (onNextFiscalListener != null)
                    onNextFiscalListener.onNextFiscalReceived(OPResult, VALOR);
            } else {
                cDBTicket.NextFiscalCompleted(false);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Asks syTickets.nextAmmend for the next number of the amendment series of the caja and
     * reports it like cCommGetNextFiscal does.
     */
    @SuppressWarnings("unused")
    public static class cCommGetNextAmmend extends AsyncTask<cCommGetNextAmmendData, String, Boolean> {

        @SuppressWarnings("unused")
        public interface OnNextAmmendListener {
            /**
             * Called only on success, with true and the parsed number.
             */
            void onNextAmmendReceived(Boolean sucess, Integer TheValor);
        }

        OnNextAmmendListener onNextAmmendListener = null;

        public void setOnNextAmmendListener(OnNextAmmendListener listener) {
            onNextAmmendListener = listener;
        }

        /**
         * Null until a reply is parsed successfully.
         */
        public Integer VALOR;
        private Boolean OPResult;
        private cCommGetNextAmmendData DATA;

        private Boolean RunThread() {

            String NUEVOCODIGO;
            // The reply has the same quoted-text shape as the fiscal number replies.
            NUEVOCODIGO =  syTickets.nextAmmend(DATA.TRAINING, DATA.CAJA);

            if ( NUEVOCODIGO.equals("\"ERROR\"\n") ){
                OPResult = false;
                return false;
            } else {

                // Removing quotes and line breaks turns, for example, a quoted "12" with a newline
                // into 12.
                NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
                NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");
                VALOR = Integer.parseInt(NUEVOCODIGO);
                OPResult = true;
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(cCommGetNextAmmendData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Failures also go through NextFiscalCompleted, so the user sees the same
            // NumeroFiscalIncorrecto toast as for fiscal numbers.
            if (result == true) {
                cDBTicket.NextFiscalCompleted(OPResult);
                if (onNextAmmendListener != null)
                    onNextAmmendListener.onNextAmmendReceived(OPResult, VALOR);
            } else {
                cDBTicket.NextFiscalCompleted(false);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    //region "Get Puesto Is Free"

    @SuppressWarnings("unused")
    public static class cCommGetPuestoIsFreeData {
        /**
         * ZONA and PUESTO identify the table whose open tickets are counted.
         */
        public Boolean TRAINING;
        public String ZONA;
        public String PUESTO;
    }

    /**
     * Decides whether a table position has no tickets by counting the tickets for the zone and
     * position, and passes a plain Boolean to the listener.
     */
    public static class cCommGetPuestoIsFree extends AsyncTask<cCommGetPuestoIsFreeData, String, Boolean> {

        @SuppressWarnings("unused")
        public interface OnGetPuestoIsFreeListener {
            /**
             * Receives true when the position is free and false when at least one ticket is found.
             */
            void onGetPuestoIsFreeReceived(Boolean TheValor);
        }

        OnGetPuestoIsFreeListener onGetPuestoIsFreeListener = null;

        public void setOnGetPuestoIsFreeListener(OnGetPuestoIsFreeListener listener) {
            onGetPuestoIsFreeListener = listener;
        }

        public Integer VALOR;
        private Boolean OPResult;
        private cCommGetPuestoIsFreeData DATA;

        //region "Resultados de Get List Table Tickets"

        private Boolean RunThread() {
            // The reply is a count, not a status String, so there is no IOERROR branch here.
            int RESULTADO;
            RESULTADO =  syTickets.getTicketTableListByZonaPuesto(DATA.TRAINING, DATA.ZONA, DATA.PUESTO);

            // Any value at or below zero counts as free. For example, 0 gives true, 2 gives false,
            // and a negative reply is also treated as free.
            if ( RESULTADO <= 0 ){
                OPResult = true;
                return true;
            } else {
                OPResult = false;
                return false;
            }
        }

        //endregion

        @Override
        protected Boolean doInBackground(cCommGetPuestoIsFreeData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both branches only forward the result; no *Completed method or toast is used.
            if (result == true) {
                if (onGetPuestoIsFreeListener != null)
                    onGetPuestoIsFreeListener.onGetPuestoIsFreeReceived(true);
            } else {
                if (onGetPuestoIsFreeListener != null)
                    onGetPuestoIsFreeListener.onGetPuestoIsFreeReceived(false);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    //region "Get Ticket by Puesto"

    @SuppressWarnings("unused")
    public static class cCommGetTicketByPuestoData {
        /**
         * ReadOnly defaults to true, which reads without locking; false reads and locks the ticket
         * on that position for the current user.
         */
        public Boolean TRAINING;
        public String ZONA;
        public String PUESTO;
        public boolean ReadOnly = true;
    }

    /**
     * Loads the ticket that occupies a zone and position, optionally locking it. It turns lock
     * refusals into warning toasts and gives the listener a prepared ticket or null.
     */
    public static class cCommGetTicketByPuesto extends AsyncTask<cCommGetTicketByPuestoData, String, syTickets.syResult> {

        private cCommGetTicketByPuestoData DATA;
        private syTickets.syResult OPResult;
        /**
         * Holds the raw reply between threads: null, a status String, or the ticket object, which
         * onPostExecute inspects again.
         */
        private Object RESULT_TMP;

        /**
         * Set through SetOncCommCompleted; null means the result is not delivered to any listener.
         */
        private OncCommCompleted oncCommCompleted = null;

        private syTickets.syResult RunThread() {

            // The read-only path needs no lock parameters; the lock path reads them from
            // configuration at run time.
            if ( DATA.ReadOnly == true ) {
                RESULT_TMP = syTickets.getTicketByPuesto(DATA.TRAINING, DATA.ZONA, DATA.PUESTO);

            } else {

                // Reads the CLNT/BLOQUEO setting and falls back to "N" when it is null or empty;
                // it goes to the server as the only-owner flag.
                String ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
                if (pBasics.isNotNullAndEmpty(ONLYOWNER) == false)
                    ONLYOWNER = "N";

                String CODIGOUSUARIO = cMain.USUARIO;

                // The terminal's caja comes from the CAJA/CAJA configuration entry, not from DATA,
                // and the lock owner is cMain.USUARIO.
                RESULT_TMP = syTickets.getTicketByPuestoAndLock(DATA.TRAINING, DATA.ZONA, DATA.PUESTO, gsConfigData.GetConfig("CAJA", "CAJA"), ONLYOWNER, CODIGOUSUARIO);
            }

            // A null reply becomes syERROR; onPostExecute then calls the listener with a null
            // ticket and shows no toast.
            if ( RESULT_TMP == null ){
                OPResult = syTickets.syResult.syERROR;
                return OPResult;
            }

            // Any String reply is a failure. "IOERROR" becomes syIOERROR; all others, such as the
            // lock refusals, become syERROR.
            if (RESULT_TMP instanceof String){
                String RR = (String) RESULT_TMP;
                if ("IOERROR".equalsIgnoreCase(RR))
                {
                    // No hay conexion a base de datos
                    OPResult = syTickets.syResult.syIOERROR;
                } else
                    OPResult = syTickets.syResult.syERROR;

            } else {

                // Any non-null, non-String reply is taken as success here; its type is checked
                // only on the main thread.
                OPResult = syTickets.syResult.syOK;
            }

            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommGetTicketByPuestoData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void SetOncCommCompleted(OncCommCompleted listener) {
            oncCommCompleted = listener;
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // Repeats the null test because onPostExecute works from RESULT_TMP, not from the
            // result code.
            if (RESULT_TMP == null) {
                if ( oncCommCompleted != null )
                    oncCommCompleted.onCompleted(result, null);
                return;
            }

            // Only USRBLOCK, TERMBLOCK and NOTEXIST get a warning toast; other strings, including
            // IOERROR, fail silently apart from the listener call.
            if ( RESULT_TMP instanceof String) {
                if (pBasics.isEquals((String) RESULT_TMP, "USRBLOCK")) {
                    gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("USR_LOCK"));
                }
                if (pBasics.isEquals((String) RESULT_TMP, "TERMBLOCK")) {
                    gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("TERM_LOCK"));
                }
                if (pBasics.isEquals((String) RESULT_TMP, "NOTEXIST")) {
                    gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("NOT_EXISTS"));
                }
                if ( oncCommCompleted != null )
                    oncCommCompleted.onCompleted(result, null);
                return;
            }

            // A reply of an unexpected type makes the cast throw ClassCastException. The catch
            // then passes null to the listener together with the result code, which is still syOK.
            try {
                sdTicket TICKETtmp = (sdTicket) RESULT_TMP;
                if ( TICKETtmp != null ) {
                    // Initialize is called before UnFreeze on every loaded ticket, the same order
                    // used by cCommGetTicket_Inner.
                    TICKETtmp.Initialize();

                    TICKETtmp.UnFreeze();

                    if ( oncCommCompleted != null )
                        oncCommCompleted.onCompleted(result, TICKETtmp);
                }
            } catch (Exception e) {
                if ( oncCommCompleted != null )
                    oncCommCompleted.onCompleted(result, null);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    //region "Get Ticket"

    @SuppressWarnings("unused")
    public static class cCommGetTicketData {
        /**
         * CAJA and CODIGO identify the ticket; ReadOnly defaults to true, and false reads and
         * locks it.
         */
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        public boolean ReadOnly = true;
    }

    /**
     * Shared completion callback of most jobs here. TheTICKET is null on failure and for
     * operations that yield no ticket.
     */
    public interface  OncCommCompleted {
        void onCompleted(syTickets.syResult OPResult, sdTicket TheTICKET);
    }

    /**
     * Loads one ticket by caja and number on a plain Thread instead of an AsyncTask. Every exit of
     * RunThread goes through onPostExecute, which moves the listener call and toasts to the main
     * thread.
     */
    private static class cCommGetTicket_Inner implements Runnable {

        private cCommGetTicketData DATA;

        private syTickets.syResult OPResult;
        /**
         * Written on the worker thread and read in the posted Runnable; the Handler post hands it
         * to the main thread.
         */
        private Object RESULT_TMP;

        private OncCommCompleted oncCommCompleted = null;

        /**
         * The listener is captured when the wrapper creates this object, so a listener set on the
         * wrapper after execute is not seen.
         */
        public cCommGetTicket_Inner(cCommGetTicketData TheDATA, OncCommCompleted cb) {
            DATA = TheDATA;
            oncCommCompleted = cb;
        }

        private void RunThread() {

            // Read-only loads skip the lock parameters; lock loads read the CLNT/BLOQUEO and
            // CAJA/CAJA settings as cCommGetTicketByPuesto does.
            if ( DATA.ReadOnly == true ) {
                RESULT_TMP = syTickets.getTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);

            } else {

                String ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
                // A null or empty CLNT/BLOQUEO setting is sent as "N".
                if (pBasics.isNotNullAndEmpty(ONLYOWNER) == false)
                    ONLYOWNER = "N";

                String CODIGOUSUARIO = cMain.USUARIO;

                // Locks under the current cMain.USUARIO and the terminal's configured caja.
                RESULT_TMP = syTickets.getTicketAndLock(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, gsConfigData.GetConfig("CAJA", "CAJA"), ONLYOWNER, CODIGOUSUARIO);
            }

            // The null case is reported at once but still through onPostExecute, so the listener
            // always runs on the main thread.
            if ( RESULT_TMP == null ){
                OPResult = syTickets.syResult.syERROR;
                onPostExecute(OPResult);
                return;
            }

            // "IOERROR" becomes syIOERROR; every other String reply becomes syERROR.
            if (RESULT_TMP instanceof String){
                String RR = (String) RESULT_TMP;
                if ("IOERROR".equalsIgnoreCase(RR))
                {
                    // No hay conexion a base de datos
                    OPResult = syTickets.syResult.syIOERROR;
                } else
                    OPResult = syTickets.syResult.syERROR;

            } else {

                // Any other reply is taken as success; the actual ticket type is checked in the
                // posted Runnable.
                OPResult = syTickets.syResult.syOK;
            }

            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        /**
         * This is a method of the Runnable itself, not an AsyncTask override. It creates a Handler
         * on the main looper and posts the result handling there.
         */
        protected void onPostExecute(final syTickets.syResult result) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // With a null reply the listener gets the error code and no ticket, and no
                    // toast is shown.
                    if ( RESULT_TMP == null ){
                        if ( oncCommCompleted != null )
                            oncCommCompleted.onCompleted(result, null);
                        return;
                    }

                    // Lock and not-found replies each get their own warning toast; other strings
                    // such as IOERROR only reach the listener.
                    if (RESULT_TMP instanceof String){
                        if (pBasics.isEquals((String) RESULT_TMP, "USRBLOCK"))
                        {
                            gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("USR_LOCK"));
                        }
                        if (pBasics.isEquals((String) RESULT_TMP, "TERMBLOCK"))
                        {
                            gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("TERM_LOCK"));
                        }
                        if (pBasics.isEquals((String) RESULT_TMP, "NOTEXIST"))
                        {
                            gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("NOT_EXISTS"));
                        }
                        if ( oncCommCompleted != null )
                            oncCommCompleted.onCompleted(result, null);
                        return;
                    }

                    // A failed cast or an exception in Initialize or UnFreeze is caught, and the
                    // listener then gets null with the result code.
                    try {
                        sdTicket TICKETtmp = (sdTicket) RESULT_TMP;
                        if ( TICKETtmp != null ) {
                            TICKETtmp.Initialize();

                            TICKETtmp.UnFreeze();

                            if ( oncCommCompleted != null )
                                oncCommCompleted.onCompleted(result, TICKETtmp);
                        }
                    } catch (Exception e) {
                        if ( oncCommCompleted != null )
                            oncCommCompleted.onCompleted(result, null);
                    }
                }
            });
        }

    }

    /**
     * Public entry point for cCommGetTicket_Inner: set the listener, then call execute with the
     * data.
     */
    @SuppressWarnings("unused")
    public static class cCommGetTicket {

        /**
         * Handed to the Runnable at execute time; null leaves the load without a callback.
         */
        private  OncCommCompleted oncCommCompleted = null;

        /**
         * Must be called before execute, because execute passes the current value into the new
         * Runnable.
         */
        public void SetOncCommCompleted(OncCommCompleted cb) {
            oncCommCompleted = cb;
        }

        /**
         * Declared void, so it is an ordinary no-op method and not a constructor; the class relies
         * on the implicit default constructor.
         */
        public void cCommGetTicket() {

        }

        /**
         * Each call starts a new, independent Thread; calls are not queued and cannot be cancelled
         * through this class.
         */
        public void execute(cCommGetTicketData DATA) {

            Thread cThread = new Thread(new cCommGetTicket_Inner(DATA, oncCommCompleted));
            cThread.start();

        }
    }

    //endregion

    //region "Save Ticket"
    public static class cCommSaveTicketData {
        /**
         * Used by cCommSaveTicket. With the defaults PRINT false and UNLOCK true a plain call
         * saves and unlocks.
         */
        public sdTicket TICKET;
        public Boolean TRAINING;
        public boolean PRINT = false;
        /**
         * False selects syTickets.saveTicket, which ignores PRINT.
         */
        public boolean UNLOCK = true;
    }

    /**
     * Saves a ticket on a plain Thread, choosing the syTickets save variant from UNLOCK and PRINT,
     * then reports on the main thread.
     */
    private static class cCommSaveTicket_Inner implements Runnable {

        /**
         * The ticket header is read again on the main thread for the failure text and the refresh,
         * so it must still have caja and numticket then.
         */
        private cCommSaveTicketData DATA;
        private syTickets.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        public cCommSaveTicket_Inner(cCommSaveTicketData TheDATA, OncCommCompleted cb) {
            DATA = TheDATA;
            oncCommCompleted = cb;
        }

        private void RunThread() {

            // Variant choice: UNLOCK false gives saveTicket; UNLOCK true with PRINT true gives
            // saveTicketAndUnlockAndPrint; UNLOCK true with PRINT false gives saveTicketAndUnlock.
            if ( DATA.UNLOCK == false ) {
                OPResult = syTickets.saveTicket(DATA.TRAINING, DATA.TICKET);
            }
            else {
                if(DATA.PRINT == true)
                    OPResult = syTickets.saveTicketAndUnlockAndPrint(DATA.TRAINING, DATA.TICKET);
                else
                    OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING, DATA.TICKET);
            }

            // Called on the worker thread; the Handler post inside moves the rest to the main
            // thread.
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        /**
         * The result handling runs later on the main looper, after this method has returned on the
         * worker thread.
         */
        protected void onPostExecute(final syTickets.syResult result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // SaveTicketCompleted runs first, so the error toast and the list refresh
                    // happen before the caller's listener sees the result. The code text is caja,
                    // a slash, then the ticket number formatted by cMain.dFormat.
                    cDBTicket.SaveTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()),
                            DATA.TICKET.GetCabecera());

                    if ( oncCommCompleted != null )
                        oncCommCompleted.onCompleted(result, DATA.TICKET);
                }
            });
        }
    }

    /**
     * Public wrapper that starts cCommSaveTicket_Inner on a new Thread.
     */
    public static class cCommSaveTicket {

        private  OncCommCompleted oncCommCompleted = null;

        /**
         * Set this before execute; the Runnable keeps the listener it was given at construction.
         */
        public void SetOncCommCompleted(OncCommCompleted cb) {
            oncCommCompleted = cb;
        }

        /**
         * A void no-op method, not a constructor.
         */
        public void cCommSaveTicket() {

        }

        /**
         * Every call starts a separate Thread, so two saves of the same ticket may run at once.
         */
        public void execute(cCommSaveTicketData DATA) {

            Thread cThread = new Thread(new cCommSaveTicket_Inner(DATA, oncCommCompleted));
            cThread.start();

        }
    }
    //endregion

    //region "Save Ticket NO KITCHEN"
    public static class cCommSaveTicketNoKitchen extends AsyncTask<cCommSaveTicketNoKitchenData, String, syTickets.syResult> {

        /**
         * Filled from params[0] in doInBackground and read again in onPostExecute for the header
         * fields.
         */
        private cCommSaveTicketNoKitchenData DATA;
        private syTickets.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        /**
         * UNLOCK false gives saveTicketNoKitchen. UNLOCK true with PRINT gives
         * saveTicketAndUnlockAndPrint, the same call cCommSaveTicket uses. Otherwise
         * saveTicketAndUnlockNoKitchen is used.
         */
        private syTickets.syResult RunThread() {

            if ( DATA.UNLOCK == false )
                OPResult = syTickets.saveTicketNoKitchen(DATA.TRAINING, DATA.TICKET);
            else {
                if(DATA.PRINT == true)
                    OPResult = syTickets.saveTicketAndUnlockAndPrint(DATA.TRAINING, DATA.TICKET);
                else
                    OPResult = syTickets.saveTicketAndUnlockNoKitchen(DATA.TRAINING, DATA.TICKET);
            }

            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommSaveTicketNoKitchenData... params) {
            DATA = params[0];

            // Only the first data object is used.
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set before execute; onPostExecute reads it on the main thread.
         */
        public void SetOncCommCompleted(OncCommCompleted listener) {
            oncCommCompleted = listener;
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            // Same reporting order as cCommSaveTicket_Inner: error toast and list refresh, then
            // the listener with the ticket.
            cDBTicket.SaveTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()),
                                            DATA.TICKET.GetCabecera());

            if ( oncCommCompleted != null )
                oncCommCompleted.onCompleted(result, DATA.TICKET);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    //endregion

    //region "Save Ticket Lock"
    public static class cCommSaveTicketAndLock extends AsyncTask<cCommSaveTicketAndLockData, String, syTickets.syResult> {

        /**
         * Parameters for a save that leaves the ticket locked.
         */
        private cCommSaveTicketAndLockData DATA;
        private syTickets.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        private syTickets.syResult RunThread() {
            // The lock owner is whatever cMain.USUARIO holds when the worker thread runs.
            OPResult =  syTickets.saveTicketAndLock(DATA.TRAINING, DATA.TICKET, cMain.USUARIO);
            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommSaveTicketAndLockData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set before execute; onPostExecute reads it on the main thread.
         */
        public void SetOncCommCompleted(OncCommCompleted listener) {
            oncCommCompleted = listener;
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            // The failure text uses the ticket's own caja and number, so the header must be
            // complete when the task finishes.
            cDBTicket.SaveTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()),
                                            DATA.TICKET.GetCabecera());

            if ( oncCommCompleted != null )
                oncCommCompleted.onCompleted(result, DATA.TICKET);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    //endregion

    //region "Save Ticket and Lock NO KITCHEN"
    public static class cCommSaveTicketAndLockNoKitchen extends AsyncTask<cCommSaveTicketAndLockNoKitchenData, String, syTickets.syResult> {

        /**
         * Parameters for a save that leaves the ticket locked and uses the NoKitchen variant.
         */
        private cCommSaveTicketAndLockNoKitchenData DATA;
        private syTickets.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        private syTickets.syResult RunThread() {
            // Like cCommSaveTicketAndLock but through saveTicketAndLockNoKitchen, with the same
            // cMain.USUARIO lock owner.
            OPResult =  syTickets.saveTicketAndLockNoKitchen(DATA.TRAINING, DATA.TICKET, cMain.USUARIO);
            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommSaveTicketAndLockNoKitchenData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set before execute; onPostExecute reads it on the main thread.
         */
        public void SetOncCommCompleted(OncCommCompleted listener) {
            oncCommCompleted = listener;
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            // Reports through SaveTicketCompleted, so success and failure both refresh the ticket
            // list.
            cDBTicket.SaveTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()),
                                            DATA.TICKET.GetCabecera());

            if ( oncCommCompleted != null )
                oncCommCompleted.onCompleted(result, DATA.TICKET);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    //endregion

    //region "Proforma Ticket"

    @SuppressWarnings("unused")
    public static class cCommProformaTicket extends AsyncTask<cCommProformaTicketData, String, syTickets.syResult> {

        /**
         * Proforma job: asks syTickets to produce a proforma for caja and number. It reports
         * failure with the "could not print" toast and gives the listener no ticket.
         */
        private cCommProformaTicketData DATA;
        private syTickets.syResult OPResult;
        /**
         * Null by default; the result is then only shown as a toast.
         */
        private OncCommCompleted oncCommCompleted = null;

        public void SetOncCommCompleted(OncCommCompleted listener) {
            oncCommCompleted = listener;
        }

        private syTickets.syResult RunThread() {
            // The ticket is identified only by caja and number; no ticket object is sent.
            OPResult =  syTickets.proformaTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommProformaTicketData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            // Here CODIGO is passed to dFormat.format as the Integer itself, not through
            // doubleValue as in the other tasks.
            cDBTicket.ProformaTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));

            // The listener always gets a null ticket, because this task loads none.
            if ( oncCommCompleted != null )
                oncCommCompleted.onCompleted(OPResult, null);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    //region "Print Ticket"

    @SuppressWarnings("unused")
    public static class cCommPrintTicket extends AsyncTask<cCommPrintTicketData, String, syTickets.syResult> {

        /**
         * Print job with no listener: the only visible outcome is the failure toast from
         * PrintTicketCompleted.
         */
        private cCommPrintTicketData DATA;
        private syTickets.syResult OPResult;

        private syTickets.syResult RunThread() {
            // REPRINT is forwarded as is; the default false asks for a normal print.
            OPResult =  syTickets.printTicket(DATA.TRAINING,DATA.CAJA, DATA.CODIGO, DATA.REPRINT);
            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommPrintTicketData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            // On syOK PrintTicketCompleted shows nothing, so a successful print gives no feedback
            // from this task.
            cDBTicket.PrintTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    //region "Print Ticket Regalo"

    @SuppressWarnings("unused")
    public static class cCommPrintTicketRegalo extends AsyncTask<cCommPrintTicketRegaloData, String, syTickets.syResult> {

        /**
         * Gift-ticket print job; like cCommPrintTicket it has no listener and reports only a
         * failure toast.
         */
        private cCommPrintTicketRegaloData DATA;
        private syTickets.syResult OPResult;

        private syTickets.syResult RunThread() {
            // Uses syTickets.printTicketRegalo with caja and number; no reprint flag exists for
            // this variant.
            OPResult =  syTickets.printTicketRegalo(DATA.TRAINING,DATA.CAJA, DATA.CODIGO);
            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommPrintTicketRegaloData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            cDBTicket.PrintTicketRegaloCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    //region "Vale Ticket"

    @SuppressWarnings("unused")
    public static class cCommValeTicket extends AsyncTask<cCommValeTicketData, String, syTickets.syResult> {

        /**
         * Voucher job: passes the ticket and one payment to syTickets.valeTicket and reports only
         * through ValeTicketCompleted.
         */
        private cCommValeTicketData DATA;
        private syTickets.syResult OPResult;

        private syTickets.syResult RunThread() {
            // Both objects are sent as given; the task neither reads nor changes the payment.
            OPResult =  syTickets.valeTicket(DATA.TRAINING, DATA.TICKET, DATA.PAGO);
            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommValeTicketData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            // The failure toast is labelled with the Vale string and the ticket's "caja/number"
            // text.
            cDBTicket.ValeTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    //region "Delete Ticket"

    public static class cCommDeleteTicket extends AsyncTask<cCommDeleteTicketData, String, syTickets.syResult> {

        /**
         * Deletes a ticket by caja and number. Lock refusals and connection loss are shown as
         * modal messages; other outcomes go through DeleteTicketCompleted, which refreshes the
         * list.
         */
        private cCommDeleteTicketData DATA;
        private syTickets.syResult OPResult;
        /**
         * Raw reply of syTickets.deleteTicket, kept so onPostExecute can tell status Strings from
         * result codes.
         */
        private Object RESULT_TMP;

        private OncCommCompleted oncCommCompleted = null;

        private syTickets.syResult RunThread() {

            // Writes "N" into the caller's data object when ONLYOWNER is null or empty.
            if ( pBasics.isNotNullAndEmpty(DATA.ONLYOWNER) == false)
                DATA.ONLYOWNER = "N";

            // DATA.USUARIO, not cMain.USUARIO, is sent as the deleting user; PRINTKITCHEN defaults
            // to true.
            RESULT_TMP =  syTickets.deleteTicket(DATA.TRAINING,DATA.CAJA, DATA.CODIGO, DATA.USUARIO, DATA.ONLYOWNER, DATA.PRINTKITCHEN);

            // A null reply becomes syERROR, and onPostExecute then takes the DeleteTicketCompleted
            // path, not the message path.
            if ( RESULT_TMP == null ){
                OPResult = syTickets.syResult.syERROR;
                return OPResult;
            }

            // "IOERROR" becomes syIOERROR; any other String becomes syERROR and is explained to
            // the user on the main thread.
            if (RESULT_TMP instanceof String){
                String RR = (String) RESULT_TMP;
                if ("IOERROR".equalsIgnoreCase(RR))
                {
                    // No hay conexion a base de datos
                    OPResult = syTickets.syResult.syIOERROR;
                } else
                    OPResult = syTickets.syResult.syERROR;

            } else {

                // Any non-String reply is cast to syTickets.syResult, so a reply of another type
                // would throw ClassCastException on the worker thread.
                OPResult = (syTickets.syResult) RESULT_TMP;
            }

            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommDeleteTicketData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // String replies show a modal dialog instead of a toast, IOERROR included. The method
            // then returns before DeleteTicketCompleted, so the ticket list is not refreshed for
            // these replies.
            if ( RESULT_TMP instanceof String) {
                if (pBasics.isEquals((String) RESULT_TMP, "USRBLOCK")) {
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("USR_LOCK"));
                }
                if (pBasics.isEquals((String) RESULT_TMP, "TERMBLOCK")) {
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("TERM_LOCK"));
                }
                if (pBasics.isEquals((String) RESULT_TMP, "NOTEXIST")) {
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("NOT_EXISTS"));
                }
                if (pBasics.isEquals((String) RESULT_TMP, "IOERROR")) {
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));
                }

                if ( oncCommCompleted != null )
                    oncCommCompleted.onCompleted(result, null);

                return;
            }

            // A null CODIGO is set to 0 in the caller's data so doubleValue below cannot fail.
            if ( DATA.CODIGO == null )
                DATA.CODIGO = 0;

            // Shows the failure toast when needed, refreshes the list and notifies cCommon of the
            // deletion of this caja and number.
            cDBTicket.DeleteTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO.doubleValue()),DATA.CAJA, DATA.CODIGO);

            // The listener always gets a null ticket, because a deleted ticket is not returned.
            if ( oncCommCompleted != null )
                oncCommCompleted.onCompleted(result, null);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Set before execute; onPostExecute reads it on the main thread.
         */
        public void SetOncCommCompleted(OncCommCompleted listener) {
            oncCommCompleted = listener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    //endregion

    //region "Unlock Ticket"

    @SuppressWarnings("unused")
    public static class cCommUnlockTicket extends AsyncTask<cCommUnlockTicketData, String, syTickets.syResult> {

        /**
         * Unlock job: releases the lock on a ticket by caja and number and reports through
         * UnlockTicketCompleted.
         */
        private cCommUnlockTicketData DATA;
        private syTickets.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        private syTickets.syResult RunThread() {
            // The result is taken as returned by syTickets with no String handling, unlike the
            // delete and load tasks.
            OPResult =  syTickets.unlockTicket(DATA.TRAINING,DATA.CAJA, DATA.CODIGO);
            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommUnlockTicketData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set before execute; onPostExecute reads it on the main thread.
         */
        public void SetOncCommCompleted(OncCommCompleted listener) {
            oncCommCompleted = listener;
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);
            // CODIGO must not be null here because doubleValue is called on it.
            // UnlockTicketCompleted refreshes the list on every outcome.
            cDBTicket.UnlockTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO.doubleValue()));

            if ( oncCommCompleted != null )
                oncCommCompleted.onCompleted(result, null);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion

    public static void FillLinea (sdTicketLinea TL, String Tarifa, String nombre, cPersistArticulos.cArticulo CV1, Float price, sdTicketCabecera TCAB) {
        //No encuentra articulo.
        if (CV1 == null) {
            // Se duplican las comillas simples para no romper el literal SQL
            String CodigoArticulo = TL.getCodigoArticulo() == null ? null : TL.getCodigoArticulo().replace("'", "''");
            // Runs only when no cached article was given. It reads the line's article code from
            // tm_Articulos on the "main" connection, and only the first matching row is used.
            String Query = "SELECT Nombre, IVA, IVA2, Tipo, TipoPack, UnidadCodigo, UnidadValor from tm_Articulos where Codigo = '" + CodigoArticulo + "'";

            String ConIdTMP = "main";

            // A fresh data source per call; it is closed and destroyed after the cursor is read,
            // whether or not a row was found.
            gsGenericDataSource VACT = new gsGenericDataSource(null);
            VACT.setConnectionId(ConIdTMP);
            VACT.setQuery(Query);
            VACT.ActivateDataConnection();

            Cursor THECURSOR = VACT.GetCursor().getCursor();
            // Tipo is preset to "1" so that a line whose article is not found still gets a type.
            TL.setTipo("1");
            if (THECURSOR.getCount() > 0) {

                THECURSOR.moveToFirst();

                // A caller-supplied nombre always wins over the stored article name, in both
                // branches.
                if(nombre == null) {
                    TL.setNombreArticulo(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                }
                else{
                    TL.setNombreArticulo(nombre);
                }

                String IVA1 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA"));
                String IVA2 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA2"));

                TL.setTipo(THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")));

                // Type "1" clears PerteneceA; type "2" also copies TipoPack and clears PerteneceA.
                // Other types leave both fields as they were.
                if(pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")), "1"))
                    TL.setPerteneceA(null);

                if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")), "2")) {
                    TL.setTipoPack(THECURSOR.getString(THECURSOR.getColumnIndex("TipoPack")));
                    TL.setPerteneceA(null);
                }
                // The unit code and unit value are copied from the row as read; a null UnidadValor
                // column is read through Cursor.getFloat.
                TL.setUnidadCodigo(THECURSOR.getString(THECURSOR.getColumnIndex("UnidadCodigo")));
                TL.setUnidadValor(THECURSOR.getFloat(THECURSOR.getColumnIndex("UnidadValor")));
            }

            // Closing and destroying here releases the cursor's connection before the price step,
            // which may read the article again.
            VACT.CloseDataConnection();
            VACT.Destroy();
        }
        //Encuentras articulo.
        else{
            // The cached-article branch fills the same fields as the query branch, taking them
            // from the cArticulo fields instead.
            if(nombre == null) {
                TL.setNombreArticulo(CV1.nombre);
            }
            else{
                TL.setNombreArticulo(nombre);
            }

            String IVA1 = CV1.IVA1;
            String IVA2 = CV1.IVA2;

            TL.setTipo(CV1.tipo);
            if(pBasics.isEquals(CV1.tipo, "1"))
                TL.setPerteneceA(null);
            if (pBasics.isEquals(CV1.tipo, "2")){
                TL.setTipoPack(CV1.tipopack);
                TL.setPerteneceA(null);
            }
            TL.setUnidadCodigo(CV1.unidadcodigo);
            TL.setUnidadValor(CV1.unidadvalor);
        }

        //Calcula importe articulo.
        if (price == null) {
            // With no explicit price the stored price is computed. By Java's dangling-else rule
            // the first else belongs to the pertenecea test and the second to the CV1 null test.
            // So a cached article with a PerteneceA value is priced under that code, a cached
            // article without one under the line's own code, and an uncached line under its own
            // code after a fresh article lookup.
            if (CV1 != null)
            if ( pBasics.isNotNullAndEmpty(CV1.pertenecea) )
                TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, CV1.pertenecea, TCAB.getTipoImpuesto(), TL.getUnidades(), CV1.pertenecea, CV1.unidadvalor));
            else
                TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, TL.getCodigoArticulo(), TCAB.getTipoImpuesto(), TL.getUnidades(), CV1.pertenecea, CV1.unidadvalor));
            else {
                // The uncached case reads PerteneceA and UnidadValor through
                // cTicket.GetArticuloByCodigo, because there is no CV1 to take them from.
                ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
                TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, TL.getCodigoArticulo(), TCAB.getTipoImpuesto(), TL.getUnidades(), RArt.getAsString("PerteneceA"), RArt.getAsFloat("UnidadValor")));
            }
        }
        else {
            //Aplica impuesto.
            if(cCacheTarifa.GetTarifaIVAINCLUIDO(Tarifa)){
                // When the tariff's prices already include tax, the given price is stored
                // unchanged.
                TL.setImporteArticulo(price);
            }
            else{
                // Otherwise the given price goes through cCacheImpuestos.getImporteConImpuestos
                // with the header's tax type, the line units and the article's unit value, taken
                // from CV1 or from a lookup.
                if (CV1 != null) {
                    TL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), Tarifa, price, TCAB.getTipoImpuesto(), TL.getUnidades(), CV1.unidadvalor));
                }
                else{
                    ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
                    TL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), Tarifa, price, TCAB.getTipoImpuesto(), TL.getUnidades(), RArt.getAsFloat("UnidadValor")));
                }
            }
        }

        // Logs only when extended logging is switched on.
        if(psCommon.isExtendedLog)
            Log.d("cDBTicket-FillLines()", "Price setted" );
    }

    /**
     * Asks the ticket-list adapter in cMain to refresh, if one exists; any exception it throws is
     * swallowed so completion handling goes on.
     */
    private static void ForcePlanoUpdate() {
        // Forzar actualizacion del fragment de plano
        try {
            if ( cMain.LISTATICKETSADAPTER != null )
                cMain.LISTATICKETSADAPTER.Refresh();
        }
        catch (Exception e){
        }
    }

    //region "On Communication Completed"

    public static void SaveTicketCompleted(syTickets.syResult Correcto, String Codigo, sdTicketCabecera TIKETCABECERA) {
        // Shows an error toast with the ticket's "caja/number" text for any result other than
        // syOK, then refreshes the ticket list and passes the header to
        // cCommon.RefreshTicketSaved. The refresh and notification happen on success and failure
        // alike.
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }
        ForcePlanoUpdate();

        cCommon.RefreshTicketSaved(null, null, TIKETCABECERA);
    }

    /**
     * Same pattern as SaveTicketCompleted but with the not-deleted message and
     * cCommon.RefreshTicketDeleted. cCommSaveTicketAndDelete calls it with an empty caja and 0.
     */
    public static void DeleteTicketCompleted(syTickets.syResult Correcto, String Codigo, String CAJA, Integer CODIGO) {
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.noeliminado));
                break;
        }

        ForcePlanoUpdate();
        cCommon.RefreshTicketDeleted(null, null, CAJA, CODIGO);
    }

    /**
     * Shows the not-unlocked toast on failure and always refreshes the ticket list; unlike save
     * and delete, it sends no cCommon refresh notification.
     */
    public static void UnlockTicketCompleted(syTickets.syResult Correcto, String Codigo) {
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nodesbloqueado));
                break;
        }

        ForcePlanoUpdate();
    }

    /**
     * Proforma failures reuse the "could not print" message; no list refresh follows.
     */
    public static void ProformaTicketCompleted(syTickets.syResult Correcto, String Codigo) {

        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }

    /**
     * Toast on any result other than syOK; nothing is refreshed.
     */
    public static void PrintTicketCompleted(syTickets.syResult Correcto, String Codigo) {
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }

    /**
     * Same message and behaviour as PrintTicketCompleted, for the gift-ticket print.
     */
    public static void PrintTicketRegaloCompleted(syTickets.syResult Correcto, String Codigo) {
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }

    /**
     * Uses the Vale label instead of Ticket in the failure toast.
     */
    public static void ValeTicketCompleted(syTickets.syResult Correcto, String Codigo) {
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Vale) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }

    /**
     * The failure toast has only the not-sent text with no ticket code, because on failure the
     * ticket may be null.
     */
    public static void CreateTicketCompleted(syTickets.syResult Correcto, sdTicket TICKET) {
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.noenviado));
                break;
        }

    }

    /**
     * Shows the NumeroFiscalIncorrecto toast only for false. The numbering tasks pass their
     * success flag, so a successful call shows nothing.
     */
    public static void NextFiscalCompleted(Boolean Correcto) {
        if (Correcto == false)
            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.NumeroFiscalIncorrecto));
    }

    /**
     * The code in the message is the bare ticket number, without caja or dFormat formatting.
     */
    public static void SaveTicketExtraCompleted(syTickets.syResult Correcto, Integer Codigo) {
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }
    }

    /**
     * Reports a failed print-count increment with the generic not-sent message and the bare ticket
     * number.
     */
    public static void TicketIncrementaImpresionesCompleted(syTickets.syResult Correcto, Integer Codigo) {
        switch (Correcto) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }
    }

    //endregion

    //region "Helper Functions"

    public static float CalcularCambio(sdTicket TicketActual) {

        // Returns either the amount still owed or the change to hand back, always as a
        // non-negative float; a null ticket gives 0.
        float IMPORTETOTAL;
        float Pagado;
        float Cambio;
        Boolean HayVales;

        if (TicketActual != null) {

            Pagado = 0;
            Cambio = 0;
            // The base is the header total plus the received amount of every payment with estado
            // "G".
            IMPORTETOTAL = (float) TicketActual.GetCabecera().getImporte();
            for (sdTicketPago tPA: TicketActual.GetPagosTicket()) {
                // Estado is compared with equals on the payment's value, so a payment whose estado
                // is null would throw NullPointerException.
                if (tPA.getEstado().equals("G")){
                    IMPORTETOTAL += tPA.getTotalRecibido();
                }
            }
            HayVales = false;

            for (sdTicketPago tPA: TicketActual.GetPagosTicket()) {
                // Only payments with estado "A" or "T" count as paid. Of those, media of type "C"
                // or "V" also add to Cambio, and type "V" marks that vouchers are present.
                if (tPA.getEstado().equals("A") || tPA.getEstado().equals("T")){
                    Pagado += tPA.getTotalRecibido();
                    // CAMBIO = Ritorno sempre i vales
                    String TIPO = cDBMediosPago.getTipoMedio(tPA.getMedioPago());
                    // A medium with no known type adds to Pagado but not to Cambio.
                    if (TIPO != null) {
                        if (TIPO.equals("C") || TIPO.equals("V")) {
                            Cambio += tPA.getTotalRecibido();
                            if (TIPO.equals("V"))
                                HayVales = true;
                        }
                    }
                }
            }

            // Example: total 10, paid 4 gives 6 still owed. Total 10 with 20 paid in type "C"
            // gives Cambio 20, then abs(-10)=10 is not above 20, so 10 is returned.
            if (IMPORTETOTAL - Pagado > 0)
                Cambio = Math.abs(IMPORTETOTAL - Pagado);
            else {
                // The running Cambio is kept only when vouchers were used and the overpayment
                // exceeds it. Example: total 10, paid by a card of another type 20 and a voucher
                // 5: Pagado 25 and Cambio 5. The overpayment 15 is above 5, so 5 is returned
                // instead of 15.
                if (Math.abs(IMPORTETOTAL - Pagado) > Cambio && HayVales == true) {
                    //Hay vales: el cambio se queda en el importe de los medios de cambio y vales.
                }
                else {
                    Cambio = Math.abs(IMPORTETOTAL - Pagado);
                }
            }
        }
        else
            Cambio = 0;

        return Cambio;
    }
    //endregion

    //region "Get Vale"
    public static class cCommGetValeData {
        /**
         * CAJA, CODIGO and TIPO are passed as given to syTickets.getVale to identify the voucher.
         */
        public Integer CODIGO;
        public String CAJA;
        public Integer TIPO;
        public Boolean TRAINING;
    }

    /**
     * ThePAGO is the loaded voucher payment on success and null otherwise.
     */
    public interface OncCommGetValeCompleted {
        void onCompleted(syTickets.syResult OPResult, sdTicketPago ThePAGO);
    }

    /**
     * Loads a voucher as a payment object on a worker thread and hands it to the listener; no
     * toast is shown on failure.
     */
    public static class cCommGetVale extends AsyncTask<cCommGetValeData, String, syTickets.syResult> {

        private cCommGetValeData DATA;
        private syTickets.syResult OPResult;
        private Object RESULT_TMP;

        /**
         * Stays null unless the reply was a non-String object.
         */
        private sdTicketPago PAGO = null;
        private OncCommGetValeCompleted oncCommGetVale = null;

        private syTickets.syResult RunThread() {

            // The reply is null, a status String, or the payment object.
            RESULT_TMP = syTickets.getVale(DATA.TRAINING,  DATA.CAJA, DATA.CODIGO, DATA.TIPO);

            if ( RESULT_TMP == null ){
                OPResult = syTickets.syResult.syERROR;
                return OPResult;
            }

            // "IOERROR" becomes syIOERROR; any other String becomes syERROR.
            if (RESULT_TMP instanceof String){
                String RR = (String) RESULT_TMP;
                if ("IOERROR".equalsIgnoreCase(RR))
                {
                    // No hay conexion a base de datos
                    OPResult = syTickets.syResult.syIOERROR;
                } else
                    OPResult = syTickets.syResult.syERROR;

            } else {

                // Any non-String reply is cast to sdTicketPago, so a reply of another type would
                // throw ClassCastException on the worker thread.
                PAGO = (sdTicketPago) RESULT_TMP;
                OPResult = syTickets.syResult.syOK;
            }

            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommGetValeData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set before execute; onPostExecute reads it on the main thread.
         */
        public void SetOncCommGetValeCompleted(OncCommGetValeCompleted listener) {
            oncCommGetVale = listener;
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // Passes OPResult, which equals the returned result, together with the payment.
            if ( oncCommGetVale != null )
                oncCommGetVale.onCompleted(OPResult, PAGO);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    //endregion

    //region "Set Vale Usado"
    public static class cCommSetValeUsadoData {
        /**
         * Identifies the voucher to mark as used, with the same fields as cCommGetValeData.
         */
        public Integer CODIGO;
        public String CAJA;
        public Integer TIPO;
        public Boolean TRAINING;
    }

    /**
     * Receives only the result code; no object is returned.
     */
    public interface OncCommSetValeUsadoCompleted {
        void onCompleted(syTickets.syResult OPResult);
    }

    /**
     * Marks a voucher as used. The reply may be a String or a Boolean, and both are reduced to
     * syOK, syIOERROR or syERROR.
     */
    public static class cCommSetValeUsado extends AsyncTask<cCommSetValeUsadoData, String, syTickets.syResult> {

        private cCommSetValeUsadoData DATA;
        private syTickets.syResult OPResult;
        private Object RESULT_TMP;

        private OncCommSetValeUsadoCompleted oncCommSetValeUsado = null;

        private syTickets.syResult RunThread() {

            // syTickets.setValeUsado returns Object, so all reply types are handled below.
            RESULT_TMP = syTickets.setValeUsado(DATA.TRAINING,  DATA.CAJA, DATA.CODIGO, DATA.TIPO);

            if ( RESULT_TMP == null ){
                OPResult = syTickets.syResult.syERROR;
                return OPResult;
            }

            // "IOERROR" maps to syIOERROR and "OK" to syOK, both case-insensitively; any other
            // String maps to syERROR.
            if (RESULT_TMP instanceof String){
                String RR = (String) RESULT_TMP;
                if ("IOERROR".equalsIgnoreCase(RR))
                {
                    // No hay conexion a base de datos
                    OPResult = syTickets.syResult.syIOERROR;
                } else {

                    if ("OK".equalsIgnoreCase(RR))
                    {
                        OPResult = syTickets.syResult.syOK;
                    } else {
                        OPResult = syTickets.syResult.syERROR;
                    }
                }

            } else if (RESULT_TMP instanceof Boolean){
                // A Boolean true maps to syOK and false to syERROR.
                if ((Boolean) RESULT_TMP)
                    OPResult = syTickets.syResult.syOK;
                else
                    OPResult = syTickets.syResult.syERROR;
            }
            else {

                // A reply that is neither String nor Boolean is treated as a failure.
                OPResult = syTickets.syResult.syERROR;
            }

            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommSetValeUsadoData... params) {
            DATA = params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set before execute; onPostExecute reads it on the main thread.
         */
        public void SetOncCommSetValeUsadoCompleted(OncCommSetValeUsadoCompleted listener) {
            oncCommSetValeUsado = listener;
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // No *Completed method is called, so the caller alone decides how to show a failure.
            if ( oncCommSetValeUsado != null )
                oncCommSetValeUsado.onCompleted(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    //endregion

    //region "Increment Impresiones Ticket"
    private static class cCommTicketIncrementaImpresiones_Inner implements Runnable {

        /**
         * Increments a ticket's print counter on a plain Thread and reports the result on the main
         * thread.
         */
        private cCommTicketIncrementaImpresionesData DATA;
        private syTickets.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        /**
         * The listener is captured when the wrapper creates this object.
         */
        public cCommTicketIncrementaImpresiones_Inner(cCommTicketIncrementaImpresionesData TheDATA, OncCommCompleted cb) {
            DATA = TheDATA;
            oncCommCompleted = cb;
        }

        private void RunThread() {
            // The ticket is identified only by caja and number.
            OPResult = syTickets.addImpresiones(DATA.TRAINING,  DATA.CAJA, DATA.CODIGO);

            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        protected void onPostExecute(final syTickets.syResult result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Toast on failure with the bare number, then the listener with a null ticket.
                    cDBTicket.TicketIncrementaImpresionesCompleted(OPResult, DATA.CODIGO);

                    if ( oncCommCompleted != null )
                        oncCommCompleted.onCompleted(result, null);
                }
            });
        }
    }

    /**
     * Identifies the ticket whose print count is increased.
     */
    @SuppressWarnings("unused")
    public static class cCommTicketIncrementaImpresionesData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }

    /**
     * Public wrapper that starts cCommTicketIncrementaImpresiones_Inner on a new Thread.
     */
    public static class cCommTicketIncrementaImpresiones {

        private  OncCommCompleted oncCommCompleted = null;

        /**
         * Must be set before execute, because execute passes the current listener into the new
         * Runnable.
         */
        public void SetOncCommCompleted(OncCommCompleted cb) {
            oncCommCompleted = cb;
        }

        /**
         * A void no-op method, not a constructor.
         */
        public void cCommTicketIncrementaImpresiones() {

        }

        /**
         * Each call starts its own Thread; increments for the same ticket are not ordered against
         * each other.
         */
        public void execute(cCommTicketIncrementaImpresionesData DATA) {

            Thread cThread = new Thread(new cCommTicketIncrementaImpresiones_Inner(DATA, oncCommCompleted));
            cThread.start();

        }
    }

    //endregion

    //region "Save Ticket Extra"
    private static class cCommSaveTicketExtra_Inner implements Runnable {

        /**
         * Stores a list of extra-info entries for a ticket on a plain Thread and reports on the
         * main thread.
         */
        private cCommSaveTicketExtraData DATA;
        private syTickets.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        /**
         * The listener is captured when the wrapper creates this object.
         */
        public cCommSaveTicketExtra_Inner(cCommSaveTicketExtraData TheDATA, OncCommCompleted cb) {
            DATA = TheDATA;
            oncCommCompleted = cb;
        }

        private void RunThread() {
            // The list is passed to syTickets.saveTicketExtra as given, together with caja and
            // number.
            OPResult = syTickets.saveTicketExtra(DATA.TRAINING,  DATA.CAJA, DATA.CODIGO, DATA.INFOEXTRA);

            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        protected void onPostExecute(final syTickets.syResult result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Failure shows the not-sent toast with the bare number; the listener then
                    // gets a null ticket.
                    cDBTicket.SaveTicketExtraCompleted(OPResult, DATA.CODIGO);

                    if ( oncCommCompleted != null )
                        oncCommCompleted.onCompleted(result, null);
                }
            });
        }
    }

    /**
     * INFOEXTRA is handed to syTickets.saveTicketExtra as given.
     */
    @SuppressWarnings("unused")
    public static class cCommSaveTicketExtraData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        public List<sdTicketInfoExtra> INFOEXTRA;
    }

    /**
     * Public wrapper that starts cCommSaveTicketExtra_Inner on a new Thread.
     */
    public static class cCommSaveTicketExtra {

        private  OncCommCompleted oncCommCompleted = null;

        /**
         * Must be set before execute, because the Runnable receives the listener when it is built.
         */
        public void SetOncCommCompleted(OncCommCompleted cb) {
            oncCommCompleted = cb;
        }

        /**
         * A void no-op method, not a constructor.
         */
        public void cCommSaveTicketExtra() {

        }

        /**
         * Every call starts a separate Thread.
         */
        public void execute(cCommSaveTicketExtraData DATA) {

            Thread cThread = new Thread(new cCommSaveTicketExtra_Inner(DATA, oncCommCompleted));
            cThread.start();

        }
    }

    //endregion

    //region "Save Ticket and Delete table"
    public static class cCommSaveTicketAndDeleteData {
        /**
         * TICKET must carry caja and numticket, which drive both the save and the delete; USUARIO
         * and ONLYOWNER go only to the delete.
         */
        public sdTicket TICKET;
        public Boolean TRAINING;
        public String USUARIO;
        public String ONLYOWNER;
    }

    /**
     * Two-step job: saves the ticket with estado "d" and unlocks it, then deletes it. Failure of
     * the first step skips the second, and both outcomes end in DeleteTicketCompleted.
     */
    public static class cCommSaveTicketAndDelete extends AsyncTask<cCommSaveTicketAndDeleteData, String, syTickets.syResult> {

        private cCommSaveTicketAndDeleteData DATA;
        private syTickets.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;
        /**
         * Raw delete reply; it stays null if the save step failed.
         */
        private Object RESULT_TMP;

        private syTickets.syResult RunThread() {

            // A null or empty ONLYOWNER is replaced with "N" in the caller's data object.
            if ( pBasics.isNotNullAndEmpty(DATA.ONLYOWNER) == false)
                DATA.ONLYOWNER = "N";

            // Changes the estado on the caller's own header before saving, so the change stays on
            // the object even if the later delete fails.
            DATA.TICKET.GetCabecera().setEstado("d");
            OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING, DATA.TICKET);
            // Any save result other than syOK is returned as is and the delete is not attempted.
            if ( OPResult != syTickets.syResult.syOK ) {
                return OPResult;
            }
            // Deletes by the ticket's own caja and number, always with PRINTKITCHEN set to true.
            RESULT_TMP =  syTickets.deleteTicket(DATA.TRAINING,DATA.TICKET.GetCabecera().getCaja(), DATA.TICKET.GetCabecera().getNumticket(), DATA.USUARIO, DATA.ONLYOWNER, true);
            if ( RESULT_TMP == null ){
                OPResult = syTickets.syResult.syERROR;
                return OPResult;
            }

            // "IOERROR" becomes syIOERROR and any other String becomes syERROR; unlike
            // cCommDeleteTicket, no modal message is shown for these replies.
            if (RESULT_TMP instanceof String){
                String RR = (String) RESULT_TMP;
                if ("IOERROR".equalsIgnoreCase(RR))
                {
                    // No hay conexion a base de datos
                    OPResult = syTickets.syResult.syIOERROR;
                } else
                    OPResult = syTickets.syResult.syERROR;

            } else if (RESULT_TMP instanceof syTickets.syResult){

                // A syResult reply is used as is; any other non-null object counts as syOK.
                OPResult = (syTickets.syResult) RESULT_TMP;
            } else
                OPResult = syTickets.syResult.syOK;

            return OPResult;
        }

        @Override
        protected syTickets.syResult doInBackground(cCommSaveTicketAndDeleteData... params) {
            DATA = params[0];
            return RunThread();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set before execute; onPostExecute reads it on the main thread.
         */
        public void SetOncCommCompleted(OncCommCompleted listener) {
            oncCommCompleted = listener;
        }

        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // Reports with the ticket's "caja/number" text but passes an empty caja and 0 to
            // DeleteTicketCompleted, so cCommon.RefreshTicketDeleted receives those values rather
            // than the ticket's own.
            cDBTicket.DeleteTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()), "", 0);

            if ( oncCommCompleted != null )
                oncCommCompleted.onCompleted(result, null);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //endregion
}
