package com.zenvatix.siodroid.database;

import android.os.AsyncTask;

import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.syncro.syCli;
import com.zenvatix.siodroid.commons.syncro.syClientes;

public class cDBCli {

    //////////////////////////////////////////////
    // ISPRAGMASUITABLE
    ////////////////////////////////////////////////

    public static class cCommPragmaSuitable extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;

        // this listener informs its listeners when the response has been completed
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean value);
        }

        // variable holding the reference to the instance of that inout listener
        OnListener listener = null;

        // registers a new listener that observes the change (invoked from AsyncTask above)
        public void setOnListener(OnListener value) {
            listener = value;
        }

        private syClientes.syResult RunThread() {

            // cMain.currentPragma is read on the background thread, so it must be set before
            // execute is called.
            boolean isvalid = syCli.IsPragmaSuitable(cMain.currentPragma.getPragmaId());
            // The boolean from syCli is the only outcome. A negative answer and any other failure
            // both arrive as syERROR.
            return isvalid ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
        }


        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            syClientes.syResult RR = RunThread();

            return RR;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * AsyncTask runs this on the UI thread, so listeners may touch views here. A listener set
         * after the task finishes is never called.
         */
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            //lanzo el evento para indicar el result.
            if (listener != null) {
                listener.onResult(result, result == syClientes.syResult.syOK);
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


    //////////////////////////////////////////////
    // ISFREECLI
    ////////////////////////////////////////////////


    public static class cCommIsFree extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;

        // this listener informs its listeners when the response has been completed
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean value);
        }

        // variable holding the reference to the instance of that inout listener
        OnListener listener = null;

        // registers a new listener that observes the change (invoked from AsyncTask above)
        public void setOnListener(OnListener value) {
            listener = value;
        }

        private syClientes.syResult RunThread() {

            boolean isvalid = syCli.IsFreeCli(cMain.currentPragma.getPragmaId());
            return isvalid ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
        }


        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            syClientes.syResult RR = RunThread();

            return RR;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            //lanzo el evento para indicar el result.
            if (listener != null) {
                listener.onResult(result, result == syClientes.syResult.syOK);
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


    //////////////////////////////////////////////
    // ISVALIDCLI
    ////////////////////////////////////////////////


    public static class cCommIsValid extends AsyncTask<Object, String, syClientes.syResult> {

        /**
         * Filled from the first execute argument inside doInBackground, not by the caller.
         */
        String HWID;
        private syClientes.syResult OPResult;

        // this listener informs its listeners when the response has been completed
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean value);
        }

        // variable holding the reference to the instance of that inout listener
        OnListener listener = null;

        // registers a new listener that observes the change (invoked from AsyncTask above)
        public void setOnListener(OnListener value) {
            listener = value;
        }

        private syClientes.syResult RunThread() {

            boolean isvalid = syCli.IsValidCli(cMain.currentPragma.getPragmaId(), HWID);
            return isvalid ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
        }


        /**
         * execute must receive at least one argument and it must be a String. Otherwise the index
         * or the cast fails on the background thread and no result is delivered.
         */
        @Override
        protected syClientes.syResult doInBackground(Object... params) {

            //el primer parametro es el HWID
            HWID = (String) params[0];

            syClientes.syResult RR = RunThread();

            return RR;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            //lanzo el evento para indicar el result.
            if (listener != null) {
                listener.onResult(result, result == syClientes.syResult.syOK);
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


    //////////////////////////////////////////////
    // ADDCLI
    ////////////////////////////////////////////////


    public static class cCommAddCli extends AsyncTask<Object, String, syClientes.syResult> {

        String HWID;
        private syClientes.syResult OPResult;

        // this listener informs its listeners when the response has been completed
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean value);
        }

        // variable holding the reference to the instance of that inout listener
        OnListener listener = null;

        // registers a new listener that observes the change (invoked from AsyncTask above)
        public void setOnListener(OnListener value) {
            listener = value;
        }

        private syClientes.syResult RunThread() {

            // Depends on HWID having been set from params[0] just before this call.
            boolean isvalid = syCli.AddCli(cMain.currentPragma.getPragmaId(), HWID);
            return isvalid ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
        }


        /**
         * The same precondition applies as for cCommIsValid: the first execute argument is the
         * String HWID.
         */
        @Override
        protected syClientes.syResult doInBackground(Object... params) {

            //el primer parametro es el HWID
            HWID = (String) params[0];

            syClientes.syResult RR = RunThread();

            return RR;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            //lanzo el evento para indicar el result.
            if (listener != null) {
                listener.onResult(result, result == syClientes.syResult.syOK);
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


}
