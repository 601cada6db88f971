/*
 * Runs cash-register server calls from syCaja on new threads and reports each outcome through a
 * callback: a client balance lookup, and setting or deleting a movement line. Each public wrapper
 * keeps one callback, and its execute method hands that callback and the data object to a private
 * Runnable started on a fresh Thread. The Runnable calls syCaja, turns the reply into a syResult
 * and then invokes the callback. Only the balance path posts the callback to the main looper; the
 * movement paths call it on the worker thread.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siodroid.commons.syncro.syCaja;

public class cDBCaja {
    /**
     * Receives the balance lookup outcome; SALDO is 0 whenever the result is syERROR.
     */
    public interface OncCommCompletedSaldo {
        void onCompleted(syCaja.syResult result, Float SALDO);
    }

    public interface OncCommCompleted {
        void onCompleted(syCaja.syResult result);
    }

    public static class cCommGetSaldoClienteData {
        public boolean TRAINING;
        public String ANALITICA;
    }

    /**
     * Does one balance lookup per run, using the callback captured when execute built it, so a
     * later SetOncCommCompleted call does not reach a lookup already started.
     */
    private static class cCommGetSaldoCliente_Inner implements Runnable {

        private String OPResult;
        private OncCommCompletedSaldo oncCommCompleted = null;
        private cCommGetSaldoClienteData DATA;

        public cCommGetSaldoCliente_Inner(cCommGetSaldoClienteData data, OncCommCompletedSaldo oncCommCompleted) {
            this.DATA = data;
            this.oncCommCompleted = oncCommCompleted;
        }

        private void RunThread() {

            OPResult = syCaja.GetSaldoCliente(DATA.TRAINING, DATA.ANALITICA);
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }


        protected void onPostExecute(final String result) {

            final String NUEVOVALOR = result;
            Float VALOR = 0.0f;
            syCaja.syResult RESULTADO = syCaja.syResult.syOK;

            // No reply at all is reported as syERROR with a balance of 0.
            if (NUEVOVALOR == null) {
                VALOR = 0.0f;
                RESULTADO = syCaja.syResult.syERROR;
            } else {
                // Only this exact quoted ERROR token followed by a newline is taken as a server
                // error, and VALOR keeps its initial 0.
                if (NUEVOVALOR.equals("\"ERROR\"\n")) {
                    RESULTADO = syCaja.syResult.syERROR;
                } else {
                    // Strips quotes and newlines and turns a decimal comma into a dot, so a reply
                    // of "12,50" in quotes plus a newline becomes 12.50 and parses to 12.5; any
                    // text Float.parseFloat rejects becomes syERROR with 0.
                    String s = NUEVOVALOR.replaceAll("\"", "").replaceAll("\n", "").replaceAll(",", ".");
                    try {
                        VALOR = Float.parseFloat(s);
                        RESULTADO = syCaja.syResult.syOK;
                    } catch (Exception e) {
                        VALOR = 0.0f;
                        RESULTADO = syCaja.syResult.syERROR;
                    }
                }
            }

            // Final copies are needed because the anonymous Runnable below can capture only final
            // locals.
            final Float fVALOR = VALOR;
            final syCaja.syResult fRESULTADO = RESULTADO;

            //ahora se lanza el oncompleted en el thread prncipal.
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting to the main looper lets the callback update views; post returns at once and
            // the worker thread then ends.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (oncCommCompleted != null)
                        oncCommCompleted.onCompleted(fRESULTADO, fVALOR);
                }
            });
        }

    }

    //Clase contenedora para acceso publico
    public static class cCommGetSaldoCliente {

        private OncCommCompletedSaldo oncCommCompleted = null;

        public void SetOncCommCompleted(OncCommCompletedSaldo CALLBACK) {
            oncCommCompleted = CALLBACK;
        }

        /**
         * Starts a new thread per call, so two calls can finish in any order; set the callback
         * first, because its current value is copied into the Runnable here.
         */
        public void execute(cCommGetSaldoClienteData DATA) {
            Thread cThread = new Thread(new cCommGetSaldoCliente_Inner(DATA, oncCommCompleted));
            cThread.start();
        }
    }


    ////////////////////////////////////////////////
    //// SET MOVIMIENTO
    ////////////////////////////////////////////////

    public static class cCommMovimientoData {
        public boolean TRAINING;
        public String CAJA;
        public Integer PARTE;
        public Integer LINEA;
        /**
         * Column values sent only by the set request; the delete request ignores this field.
         */
        public ContentValues MOVIMIENTO;
    }

    private static class cCommSetMovimiento_Inner implements Runnable {

        private syCaja.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;
        private cCommMovimientoData DATA;

        public cCommSetMovimiento_Inner(cCommMovimientoData data, OncCommCompleted oncCommCompleted) {
            this.DATA = data;
            this.oncCommCompleted = oncCommCompleted;
        }

        private void RunThread() {

            OPResult = syCaja.SetMovimiento(DATA.TRAINING, DATA.CAJA, DATA.PARTE, DATA.LINEA, DATA.MOVIMIENTO);
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }


        /**
         * Hands the syResult straight through on the worker thread, so any view update needs its
         * own switch to the main thread.
         */
        protected void onPostExecute(final syCaja.syResult result) {

            if (oncCommCompleted != null)
                oncCommCompleted.onCompleted(result);

        }

    }

    //Clase contenedora para acceso publico
    public static class cCommSetMovimiento {

        private OncCommCompleted oncCommCompleted = null;

        public void SetOncCommCompleted(OncCommCompleted CALLBACK) {
            oncCommCompleted = CALLBACK;
        }

        /**
         * Copies the current callback into a new Runnable and starts it on its own thread, which
         * reads DATA after this call returns.
         */
        public void execute(cCommMovimientoData DATA) {
            Thread cThread = new Thread(new cCommSetMovimiento_Inner(DATA, oncCommCompleted));
            cThread.start();
        }
    }

    ////////////////////////////////////////////////
    //// DELETE MOVIMIENTO
    ////////////////////////////////////////////////

    private static class cCommDeleteMovimiento_Inner implements Runnable {

        private syCaja.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;
        private cCommMovimientoData DATA;

        public cCommDeleteMovimiento_Inner(cCommMovimientoData data, OncCommCompleted oncCommCompleted) {
            this.DATA = data;
            this.oncCommCompleted = oncCommCompleted;
        }

        private void RunThread() {

            // Deletes the line identified by CAJA, PARTE and LINEA; the result goes to the
            // callback unchanged, on this worker thread.
            OPResult = syCaja.DeleteMovimiento(DATA.TRAINING, DATA.CAJA, DATA.PARTE, DATA.LINEA);
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }


        protected void onPostExecute(final syCaja.syResult result) {
            if (oncCommCompleted != null)
                oncCommCompleted.onCompleted(result);
        }

    }

    //Clase contenedora para acceso publico
    public static class cCommDeleteMovimiento {

        private OncCommCompleted oncCommCompleted = null;

        public void SetOncCommCompleted(OncCommCompleted CALLBACK) {
            oncCommCompleted = CALLBACK;
        }

        public void execute(cCommMovimientoData DATA) {
            Thread cThread = new Thread(new cCommDeleteMovimiento_Inner(DATA, oncCommCompleted));
            cThread.start();
        }
    }

}
