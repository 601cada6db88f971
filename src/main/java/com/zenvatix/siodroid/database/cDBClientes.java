/*
 * Sends customer inserts, updates and next-code requests to the server through syClientes from
 * AsyncTask background threads. Each task maps the server's text reply to syOK or syERROR,
 * treating only the ERROR and IOERROR markers as failure, and hands the result to its listener.
 * The listener is called inside doInBackground, so it runs on the background thread before
 * onPostExecute, which adds nothing to the base class. A listener has to be set before execute to
 * be called, and insert and update take a ContentValues as the first execute argument.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.commons.syncro.syClientes;

/**
 * Set of data base methods dealing with Customers in the server side
 */
public class cDBClientes {

    ////////////////////////////////////////////////
    //// INSERT
    ////////////////////////////////////////////////

    public static class cCommInsert extends AsyncTask<Object, String, syClientes.syResult> {

        /**
         * Last mapped result, the same value doInBackground returns.
         */
        private syClientes.syResult OPResult;
        /**
         * Customer columns taken from the first execute argument before RunThread sends them.
         */
        private ContentValues CV;

        /**
         * this listener informs its listeners when the response has been completed
         */
        public interface OnInsertListener {
            /**
             * Called once per run, on the background thread, with the mapped result.
             */
            void onResult(syClientes.syResult result);
        }

        /**
         * variable holding the reference to the instance of that inout listener
         */
        OnInsertListener onInsertListener = null;

        /**
         * registers a new listener that observes the change (invoked from AsyncTask below)
         */
        public void setOnInsertListener(OnInsertListener value) {
            onInsertListener = value;
        }

        /**
         * Sends CV and maps the reply: ERROR or IOERROR gives syERROR, and any other text gives
         * syOK, so success is recognized only by the absence of those two markers.
         */
        private syClientes.syResult RunThread() {

            String RESULTADO = syClientes.insertServerCustomer(CV);
            if (pBasics.isEquals("ERROR", RESULTADO) || pBasics.isEquals("IOERROR", RESULTADO)) {
                OPResult = syClientes.syResult.syERROR;
                return OPResult;
            } else {
                OPResult = syClientes.syResult.syOK;
                return OPResult;
            }
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            // The cast throws ClassCastException if the first argument is not a ContentValues, and
            // calling execute with no arguments throws ArrayIndexOutOfBoundsException here.
            CV = (ContentValues) params[0];

            syClientes.syResult RESULT = RunThread();
            // The listener fires here rather than in onPostExecute, so it runs off the main thread
            // and cannot touch views directly.
            if (onInsertListener != null) {
                onInsertListener.onResult(RESULT);
            }

            return RESULT;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Adds nothing, because the result was already delivered to the listener in
         * doInBackground.
         */
        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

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

    ////////////////////////////////////////////////
    //// UPDATE
    ////////////////////////////////////////////////

    public static class cCommUpdate extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;
        private ContentValues CV;

        /**
         * this listener informs its listeners when the response has been completed
         */
        public interface OnUpdateListener {
            void onResult(syClientes.syResult result);
        }

        /**
         * variable holding the reference to the instance of that inout listener
         */
        OnUpdateListener onUpdateListener = null;

        /**
         * registers a new listener that observes the change (invoked from AsyncTask below)
         */
        public void setOnUpdateListener(OnUpdateListener value) {
            onUpdateListener = value;
        }

        /**
         * Same mapping as insert, applied to the updateServerCustomer reply: only the ERROR and
         * IOERROR markers count as failure.
         */
        private syClientes.syResult RunThread() {

            String RESULTADO = syClientes.updateServerCustomer(CV);
            if (pBasics.isEquals("ERROR", RESULTADO) || pBasics.isEquals("IOERROR", RESULTADO)) {
                OPResult = syClientes.syResult.syERROR;
                return OPResult;
            } else {
                OPResult = syClientes.syResult.syOK;
                return OPResult;
            }
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            // Requires a ContentValues as the first execute argument, as insert does.
            CV = (ContentValues) params[0];

            syClientes.syResult RESULT = RunThread();
            // The listener is called on the background thread, before onPostExecute runs.
            if (onUpdateListener != null) {
                onUpdateListener.onResult(RESULT);
            }

            return RESULT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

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

    ////////////////////////////////////////////////
    //// GetNextCode
    ////////////////////////////////////////////////

    public static class cCommNextCode extends AsyncTask<Object, String, syClientes.syResult> {

        /**
         * this listener informs its listeners when the response has been completed
         */
        public interface OnNextCodeListener {
            /**
             * nextCode is the server's code with quotes removed on syOK, and null on syERROR.
             */
            void onResult(syClientes.syResult result, String nextCode);
        }

        private syClientes.syResult OPResult;
        /**
         * Stays null unless RunThread reaches the success branch; an AsyncTask instance can
         * execute only once, so it never needs resetting.
         */
        private String NEXT_CODE = null;
        /**
         * variable holding the reference to the instance of that inout listener
         */
        OnNextCodeListener onNextCodeListener = null;

        /**
         * registers a new listener that observes the change (invoked from AsyncTask below)
         */
        public void setOnNextCodeListener(OnNextCodeListener value) {
            onNextCodeListener = value;
        }

        private syClientes.syResult RunThread() {

            String RESULTADO = syClientes.getNextServerCode();

            // Quotes are stripped before the marker check, so a quoted ERROR reply is still
            // recognized; a reply of 000123 wrapped in quotes becomes 000123.
            if (pBasics.isNotNullAndEmpty(RESULTADO)) {
                RESULTADO = RESULTADO.replace("\"", "");
            }
            // verifico errores y result.
            if (pBasics.isEquals("ERROR", RESULTADO) || pBasics.isEquals("IOERROR", RESULTADO)) {
                OPResult = syClientes.syResult.syERROR;
                return OPResult;
            } else {
                // Any text other than the two markers becomes the next code.
                NEXT_CODE = RESULTADO;
                OPResult = syClientes.syResult.syOK;
                return OPResult;
            }
        }


        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            syClientes.syResult RR = RunThread();

            // Passes NEXT_CODE together with the result, on the background thread.
            if (onNextCodeListener != null) {
                onNextCodeListener.onResult(RR, NEXT_CODE);
            }

            return RR;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);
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

}
