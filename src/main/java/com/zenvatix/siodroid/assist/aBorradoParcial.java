/*
 * Page that erases sales history. It offers three choices, for the normal data, the training data
 * or both, hides the last two when the region config sets NO_TRAINING, and asks for confirmation
 * before running cCallDelete with the matching mode. The task clears a fixed list of tables in the
 * "main" and/or "training" connection, removes presence data and the NTICKET, NFISCAL and NCOCINA
 * config entries, and reports each table in a progress dialog. On success the page empties parked
 * tickets, informs the user and fires the restart listener; on failure it only shows a message.
 */
package com.zenvatix.siodroid.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cDBInOut;

import java.text.DecimalFormat;

public class aBorradoParcial extends gsGenericData {
    public aBorradoParcial(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        this.context = theContext;

        Claves.add("Codigo");

        this.InstantiatePage((LinearLayout) theParent, R.string.Eliminar_historicos);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda);
        form.setHelpMessage(R.string.HELPELIMINARHISTORICOS);

        form.setSHelpCaption( "Ayuda");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DeleteSales));


        this.PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // ODAEL_MODULE is already set here because field initializers run right after super(),
        // before the rest of the constructor body.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";


    /**
     * Notified only after a successful deletion; stays null unless setOnRestartEvent is called.
     */
    protected OnRestartEvent onRestartEvent = null;
    public void setOnRestartEvent(OnRestartEvent listener) {
        onRestartEvent = listener;
    }
    public interface OnRestartEvent {
        void OnRestart();
    }



    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null root means inflate attaches the page and returns root, so TMP is the parent
        // layout that Close later empties.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateActions() {
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateDataConnection() {
    }

    @Override
    public void CreateFields() {
    }

    /**
     * Background deletion task: the Integer parameter is the mode, progress values are dialog
     * messages, and the result is true only if every table clear succeeded. It is static, so
     * callers must assign theContext before execute, since onPreExecute needs it for the dialog.
     */
    public static class cCallDelete extends AsyncTask<Integer, String, Boolean> {

        // Constantes
        // Métodos de borrado
        public static final int METHOD_NORMAL = 1;
        public static final int METHOD_TRAINING = 2;
        /**
         * Every condition tests these with ==, so BOTH is its own value and is not read as NORMAL
         * and TRAINING combined.
         */
        public static final int METHOD_BOTH = 3;

        public OnTaskCompleted onTaskCompleted = null;
        public void setOnTaskCompleted(OnTaskCompleted listener) {
            onTaskCompleted = listener;
        }

        /**
         * Assigned at the start of doInBackground and read by doDeleteTable, so it must be set
         * before any table is cleared.
         */
        Integer MODE;
        public Context theContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the dialog is indeterminate and its
            // message is later replaced by the table being cleared.
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.Eliminar_todos_los_datos), true);
        }

        protected void onProgressUpdate(String... progress) {
            // Receives the text passed to publishProgress in doDeleteTable; only the first value
            // is shown.
            dialog.setMessage(progress[0]);
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            Boolean resultado;

            // Only the first argument is read; execute(METHOD_TRAINING) gives 2.
            MODE = arg0[0];

            // Starts true and turns false on any failed table, but the remaining tables are still
            // processed, so one failure does not stop the run.
            resultado=true;

            if(!doDeleteTable("td_CabecerasDocumento")) resultado=false;
            if(!doDeleteTable("td_CabecerasParte")) resultado=false;
            if(!doDeleteTable("td_CabecerasTicket")) resultado=false;

            if(!doDeleteTable("td_CobrosTicket")) resultado=false;
            if(!doDeleteTable("td_DescuentosDocumento")) resultado=false;
            if(!doDeleteTable("td_DescuentosTicket")) resultado=false;

            if(!doDeleteTable("td_ImpuestosDocumento")) resultado=false;
            if(!doDeleteTable("td_ImpuestosTicket")) resultado=false;

            if(!doDeleteTable("td_LineasDocumento")) resultado=false;
            if(!doDeleteTable("td_LineasParte")) resultado=false;
            if(!doDeleteTable("td_LineasTicket")) resultado=false;

            if(!doDeleteTable("td_LineasTicketModificadores")) resultado=false;

            if(!doDeleteTable("td_MediosParte")) resultado=false;
            if(!doDeleteTable("td_PartesCaja")) resultado=false;

            if(!doDeleteTable("td_Stocks")) resultado=false;
            if(!doDeleteTable("td_StocksMovimientos")) resultado=false;

            if(!doDeleteTable("td_StocksMovimientos")) resultado=false;
            if(!doDeleteTable("ts_Logger")) resultado=false;

            // The onlyMain flag keeps these two tables from being cleared in the training
            // connection.
            if(!doDeleteTable("tm_Presence",true)) resultado=false;

            if(!doDeleteTable("td_InformesZ",true)) resultado=false;

            // First flag selects normal data, second training data; METHOD_BOTH sets both.
            cDBInOut.DeletePresence(MODE == METHOD_NORMAL || MODE == METHOD_BOTH, MODE == METHOD_TRAINING || MODE == METHOD_BOTH);

            // Covers suffixes 00 to 99 inclusive, 100 values; for example i = 7 in training mode
            // deletes key "NTICKETT07" under "CAJA".
            for(int i = 0; i<=99; i++) {
                if (MODE == METHOD_NORMAL || MODE == METHOD_BOTH)
                    gsConfigData.DelConfig("CAJA", this.getKey("NTICKET",false) + getCaja(i));
                if (MODE == METHOD_TRAINING || MODE == METHOD_BOTH)
                    gsConfigData.DelConfig("CAJA", this.getKey("NTICKET",true) + getCaja(i));

                if (MODE == METHOD_NORMAL || MODE == METHOD_BOTH)
                    gsConfigData.DelConfig("CAJA", this.getKey("NFISCAL",false) + getCaja(i));
                if (MODE == METHOD_TRAINING || MODE == METHOD_BOTH)
                    gsConfigData.DelConfig("CAJA", this.getKey("NFISCAL",true) + getCaja(i));
            }

            // NCOCINA has no numeric suffix and is removed under both the "CAJA" and "CLNT"
            // groups.
            if (MODE == METHOD_NORMAL || MODE == METHOD_BOTH)
                gsConfigData.DelConfig("CAJA", this.getKey("NCOCINA",false));
            if (MODE == METHOD_TRAINING || MODE == METHOD_BOTH)
                gsConfigData.DelConfig("CAJA", this.getKey("NCOCINA",true));

            if (MODE == METHOD_NORMAL || MODE == METHOD_BOTH)
                gsConfigData.DelConfig("CLNT", this.getKey("NCOCINA",false));
            if (MODE == METHOD_TRAINING || MODE == METHOD_BOTH)
                gsConfigData.DelConfig("CLNT", this.getKey("NCOCINA",true));

            // Config deletions do not affect the returned value; only table clears do.
            return resultado;
        }

        /**
         * Appends "T" for training keys, so "NFISCAL" becomes "NFISCALT".
         */
        private String getKey(String input, boolean training){
            if (training) input = input + "T";
            return input;
        }

        private String getCaja() {
            String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
            if (!pBasics.isNotNullAndEmpty(CAJA)) CAJA = "01";
            return CAJA;
        }

        private String getCaja(int i){
            // The "00" pattern pads to at least two digits: 5 becomes "05", 42 stays "42".
            DecimalFormat DF = new DecimalFormat("00");
            return DF.format(i);
        }

        protected boolean doDeleteTable(String TableName){
            return this.doDeleteTable(TableName, false);
        }

        /**
         * Clears the table on each connection the mode selects, skipping training when onlyMain is
         * true; returns false if any clear reports failure or an exception is thrown.
         */
        protected boolean doDeleteTable(String TableName, boolean onlyMain){
            gsGenericDataSource DS;
            boolean resultado;

            resultado=true;

            try {
                this.publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " " + TableName);

                if(MODE == METHOD_NORMAL || MODE == METHOD_BOTH){
                    // A separate data source is created and destroyed around each connection's
                    // clear.
                    DS = new gsGenericDataSource(null);
                    DS.setConnectionId("main");
                    if(!DS.ClearData(TableName)) resultado=false;
                    DS.Destroy();
                }

                // With onlyMain and METHOD_TRAINING neither branch runs, nothing is cleared and
                // the method returns true.
                if((MODE == METHOD_TRAINING || MODE == METHOD_BOTH) && !onlyMain){
                    DS = new gsGenericDataSource(null);
                    DS.setConnectionId("training");
                    if(!DS.ClearData(TableName)) resultado=false;
                    DS.Destroy();
                }
            }catch (Exception ex2){
                resultado=false;
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground; dismisses the dialog before handing the
            // overall result to the listener.
            dialog.cancel();
            if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(result);
        }
    }

    @Override
    public void ManuallyCreateComponents() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to viewRoot; each option reports a fixed editor name that onOptionClick maps to
        // a mode: Btn_1 normal, Btn_2 training, Btn_3 both.
        View layout = inflater.inflate(R.layout.deleteventas, viewRoot);

        LinearLayout ll_normal = (LinearLayout) layout.findViewById(R.id.ll_delete_normal);
        LinearLayout ll_training = (LinearLayout) layout.findViewById(R.id.ll_delete_training);
        LinearLayout ll_both = (LinearLayout) layout.findViewById(R.id.ll_delete_both);

        // When the region disables training, only the normal option stays visible.
        if(gsRegionData.GetConfigBoolean("NO_TRAINING")){
            ll_training.setVisibility(View.GONE);
            ll_both.setVisibility(View.GONE);
        }

        ll_normal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onOptionClick("Btn_1");
            }
        });

        ll_training.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onOptionClick("Btn_2");
            }
        });

        ll_both.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onOptionClick("Btn_3");
            }
        });
    }

    @Override
    public void RefreshView() {
        // Clearing first keeps repeated refreshes from stacking a second copy of the options under
        // viewRoot.
        if(viewRoot!= null)
            viewRoot.removeAllViews();

        this.ManuallyCreateComponents();
    }

    public void onOptionClick(String editorName){
        pQuestion PQ = new pQuestion(
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_),
                this.context
        );

        // Nothing is deleted unless the user confirms the question.
        if (PQ.Run()) {

            // A new task per click is needed because an AsyncTask instance can be executed only
            // once.
            final cCallDelete cws = new cCallDelete();
            cws.theContext = this.getContext();
            cws.setOnTaskCompleted(new OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean resultado) {
                    if (resultado) {

                        // Parked tickets are cleared for both getzTicket(false) and
                        // getzTicket(true), whichever mode was deleted.
                        if (cTicket.getzTicket(false).TicketsAparcados != null) {
                            cTicket.getzTicket(false).TicketsAparcados.clear();
                        }
                        if (cTicket.getzTicket(true).TicketsAparcados != null) {
                            cTicket.getzTicket(true).TicketsAparcados.clear();
                        }

                        pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESS));

                        if (onRestartEvent != null)
                            onRestartEvent.OnRestart();
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE));

                    }
                }
            });

            // At most one branch matches; an unknown name leaves the task unexecuted, so nothing
            // is deleted and no dialog appears.
            if(pBasics.isEquals(editorName, "Btn_1"))  cws.execute(cCallDelete.METHOD_NORMAL);
            if(pBasics.isEquals(editorName, "Btn_2"))  cws.execute(cCallDelete.METHOD_TRAINING);
            if(pBasics.isEquals(editorName, "Btn_3"))  cws.execute(cCallDelete.METHOD_BOTH);
        }
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public Boolean CanClose() {
        // Returns true unconditionally, so the page can be closed even while a deletion task is
        // running.
        return true;
    }

    /**
     * Registered in the constructor; with only a default case it returns false for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            Boolean Result = false;

            switch (action.getAction()) {
                default:
                    break;
            }

            return Result;

        }
    };

    /**
     * Called from onPostExecute with the task's overall result.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(Boolean done);
    }

}
