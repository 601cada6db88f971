/*
 * Builds an assistant page that offers three import choices and loads a chosen file into one of
 * three tables. Tapping a choice asks the user to confirm, then opens a file selector tagged
 * Btn_1, Btn_2 or Btn_3. The selector's callback maps that tag to Mode 1 to 3. An AsyncTask then
 * parses the file into rows, clears the matching table, inserts each row on the main connection
 * and reports the result through a listener that shows a message. Most grid hooks inherited from
 * the base class are left empty because the page inflates its own layout.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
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
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsGenericImportExport;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class aImport extends gsGenericData {

    //region CLASSES
    public interface OnTaskCompleted {
        /**
         * Called on the UI thread from onPostExecute with the background result; true means every
         * row was inserted and the commit was reached.
         */
        void TaskCompleted(Boolean resultado);
    }
    //endregion CLASSES

    //region PROPERTIES
    private LinearLayout TMP;

    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";

    protected OnRestartEvent onRestartEvent = null;

    public interface OnRestartEvent {
        public void OnRestart();
    }

    public void setOnRestartEvent(OnRestartEvent listener) {
        onRestartEvent = listener;
    }

    protected sioFileSelector sFS = null;
    //endregion PROPERTIES

    public aImport(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        this.context = theContext;

        Claves.add("Codigo");

        // Must run after context is set, because InstantiatePage reads this.context to get the
        // layout inflater.
        InstantiatePage((LinearLayout) theParent, R.string.Importacion_de_Datos);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Definir texto ayuda contextual del asistente
        form.setHelpCaption(R.string.Ayuda);
        form.setHelpMessage(R.string.HELPIMPORTAR);

        // Help is set twice: once by resource id and once as plain text plus the help section
        // returned by cHelpWrapper.
        form.setSHelpCaption("Ayuda");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DataImport));

        pEnum.pageLayout layout = PageLayout;
        // The page is shown as a single pane.
        PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // ODAEL_MODULE already holds its listener here, because instance field initializers run
        // right after the super call and before the rest of this body.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout root, int idcaption) {
        // With a non-null root, LayoutInflater.inflate attaches assistpage to root and returns
        // root itself, so TMP is the parent layout passed in, not the inflated page; Close
        // therefore clears everything in that parent.
        TMP = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
        // viewRoot is the body container that ManuallyCreateComponents fills and RefreshView
        // empties.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        super.Close();

        // The guard lets Close run more than once, since TMP is nulled after the first call.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void RefreshView() {
        // Clearing first keeps repeated refreshes from stacking a second copy of importtables into
        // viewRoot.
        if (viewRoot != null)
            viewRoot.removeAllViews();
        ManuallyCreateComponents();
    }

    @Override
    public void ManuallyCreateComponents() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating into viewRoot returns viewRoot, so the lookups below search the whole body.
        View layout = inflater.inflate(R.layout.importtables, viewRoot);

        LinearLayout ll_familias = (LinearLayout) layout.findViewById(R.id.ll_import_familias);
        LinearLayout ll_articulos = (LinearLayout) layout.findViewById(R.id.ll_import_articulos);
        LinearLayout ll_tarifas = (LinearLayout) layout.findViewById(R.id.ll_import_tarifas);

        //region BUTTONS

        ll_familias.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each row sends a fixed tag: ActivityBackExecute turns Btn_1, Btn_2 and Btn_3
                // into Mode 1, 2 and 3, and doInBackground maps them to tm_familias, tm_articulos
                // and tm_tarifasarticulos.
                onOptionClick("Btn_1");
            }
        });

        ll_articulos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onOptionClick("Btn_2");
            }
        });

        ll_tarifas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onOptionClick("Btn_3");
            }
        });

        //endregion

    }

    @Override
    public void CreateFields() {
    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateActions() {

    }

    @Override
    public Boolean CanClose() {
        // Nothing pending on this page blocks closing.
        return true;
    }

    /**
     * Carries one import request to the task: Path and File are joined by plain concatenation, and
     * Mode 1 to 3 selects the target table.
     */
    public class cCallExportInfo {
        String Path;
        String File;
        Integer Mode;
    }

    // esta funcion recibe el evento de cuando se pulsan los botones
    public void onOptionClick(String editorName) {
        // Confirmación del usuario
        pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.DESEAIMPORTARDATOS), context);
        // Only a yes from PQ.Run opens the selector. context must be a cSiodroidActivity or the
        // cast below throws ClassCastException.
        if (PQ.Run()) {
            ((cSiodroidActivity) context).LaunchFileSelectorDirectory(editorName, pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int result, String path, String file, String infoextra) {
                    // The callback only forwards; ActivityBackExecute reads the import choice from
                    // infoextra.
                    ActivityBackExecute(result, path, file, infoextra);
                }
            });
        }
    }

    private void ActivityBackExecute(int result, String path, String file, String infoextra) {
        // Any other result, such as a cancelled selection, ends here with no import and no
        // message.
        if (result == Activity.RESULT_OK) {
            // A new task is built for each import, since an AsyncTask instance can be executed
            // only once.
            cCallExport cws = new cCallExport();
            cws.theContext = getContext();
            cws.setOnTaskCompleted(new OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean resultado) {
                    if (resultado) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS));
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONFAILURE));
                    }
                }
            });
            cCallExportInfo cCEI = new cCallExportInfo();
            cCEI.Path = path;
            cCEI.File = file;
            // Tags are compared one by one; for "Btn_2" only the second test matches and Mode
            // becomes 2.
            if (pBasics.isEquals(infoextra, "Btn_1")) cCEI.Mode = 1;
            if (pBasics.isEquals(infoextra, "Btn_2")) cCEI.Mode = 2;
            if (pBasics.isEquals(infoextra, "Btn_3")) cCEI.Mode = 3;

            // execute runs onPreExecute on the UI thread, doInBackground on a worker thread, and
            // onPostExecute back on the UI thread.
            cws.execute(cCEI);
        }
    }

    public class cCallExport extends AsyncTask<cCallExportInfo, String, Boolean> {
        /**
         * Created in onPreExecute and cancelled in onPostExecute; onProgressUpdate writes its
         * message.
         */
        private ProgressDialog dialog;

        public Context theContext;

        cCallExportInfo INFO;

        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted listener) {
            onTaskCompleted = listener;
        }

        protected void onPreExecute() {
            // Indeterminate spinner dialog built on theContext, so theContext must be set before
            // execute.
            this.dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___),
                    cCommon.getLanguageString(R.string.IMPORTANDODATOS), true);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dialog.setMessage(progress[0]);
        }

        @Override
        protected Boolean doInBackground(cCallExportInfo... arg0) {

            INFO = arg0[0];

            ArrayList<ContentValues> aCV;
            try {
                // Import parses the file into one ContentValues per row; a read failure ends the
                // task with false before any table is touched.
                aCV = gsGenericImportExport.Import(INFO.Path + INFO.File);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if (aCV != null) {
                // The target table is emptied before any row is inserted. The clear and the
                // inserts run in one transaction on the main connection, so a file that parses
                // but then fails on an insert leaves the table as it was.
                switch (INFO.Mode) {
                    // Each case opens its own data source on main, starts a transaction, clears
                    // the table, then closes and destroys that source before the inserts begin.
                    case 1:
                        gsGenericDataSource DEL = new gsGenericDataSource(null);
                        DEL.setConnectionId("main");
                        DEL.StartTransaction();
                        DEL.Clear("tm_familias");
                        DEL.CloseDataConnection();
                        DEL.Destroy();
                        break;
                    case 2:
                        DEL = new gsGenericDataSource(null);
                        DEL.setConnectionId("main");
                        DEL.StartTransaction();
                        DEL.Clear("tm_articulos");
                        DEL.CloseDataConnection();
                        DEL.Destroy();
                        break;
                    case 3:
                        DEL = new gsGenericDataSource(null);
                        DEL.setConnectionId("main");
                        DEL.StartTransaction();
                        DEL.Clear("tm_tarifasarticulos");
                        DEL.CloseDataConnection();
                        DEL.Destroy();
                        break;
                }
                // TABLE repeats the Mode-to-table mapping of the clear step and is used for both
                // the query and every insert.
                String TABLE = "";
                switch (INFO.Mode) {
                    case 1:
                        TABLE = "tm_familias";
                        break;
                    case 2:
                        TABLE = "tm_articulos";
                        break;
                    case 3:
                        TABLE = "tm_tarifasarticulos";
                        break;
                }
                // DS, also on main, is activated with a query over the same table and its cursor
                // moved to the first row before inserting.
                gsGenericDataSource DS = new gsGenericDataSource(null);
                DS.setConnectionId("main");
                DS.setQuery("SELECT * from " + TABLE);
                DS.ActivateDataConnection();
                DS.GetCursor().moveToFirst();

                for (ContentValues CV : aCV) {

                    // Holds the parsed colour for this row; stays null when there is no usable
                    // Color value.
                    Integer COLORSELECTED = null;

                    if (CV.containsKey("Color")) {
                        // A null or empty Color becomes SQL NULL and no image is built.
                        if (!pBasics.isNotNullAndEmpty(CV.getAsString("Color"))) {
                            CV.putNull("Color");
                        } else {

                            try {
                                String COLORSELECTEDSTR = CV.getAsString("Color");

                                if (pBasics.isNotNullAndEmpty(COLORSELECTEDSTR)) {
                                    // Every '#' is stripped and one is added back, so "FF0000",
                                    // "#FF0000" and "##FF0000" all reach parseColor as "#FF0000".
                                    COLORSELECTEDSTR = COLORSELECTEDSTR.replace("#", "");
                                    COLORSELECTED = Color.parseColor("#" + COLORSELECTEDSTR);
                                }

                            } catch (Exception E) {
                                // A bad value such as "#XYZ" makes parseColor throw; it is only
                                // logged, and the row is then stored with a null Color.
                                Log.e("aimport", "Error converting COLOR value");
                            }

                            if (COLORSELECTED != null) {
                                // An 80 by 80 square filled with the colour is PNG-encoded into
                                // Imagen, replacing any Imagen read from the file, and Color is
                                // stored as the parsed int instead of the text.
                                Bitmap BB = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
                                BB.eraseColor(COLORSELECTED);
                                ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                                BB.compress(Bitmap.CompressFormat.PNG, 100, bos1);
                                byte[] bitmapdata1 = bos1.toByteArray();
                                CV.put("Imagen", bitmapdata1);
                                CV.put("Color", COLORSELECTED);
                            } else {
                                CV.putNull("Color");
                            }
                        }
                    }

                    try {
                        //Se inserta directamente en lugar de comprobar si existe o no
                        //Cambiar esto si se quiere cambiar comportamiento de importacion
                        if (!DS.Insert(TABLE, CV)) {
                            // A false from Insert, or an exception, rolls back, releases DS and
                            // returns false, so later rows are not tried and the failure message
                            // is shown.
                            DS.RollbackTransaction();
                            DS.CloseDataConnection();
                            DS.Destroy();
                            return false;
                        }
                    } catch (Exception E) {
                        E.printStackTrace();
                        DS.RollbackTransaction();
                        DS.CloseDataConnection();
                        DS.Destroy();
                        return false;
                    }


                }
                // Reached only when every row was inserted; a file with no rows inserts nothing
                // and still commits and returns true.
                DS.CommitTransaction();
                DS.CloseDataConnection();
                DS.Destroy();
                return true;
            } else return false;

        }

        private String getKey(String input, boolean training) {
            // Appends T only when training is true, so "X" becomes "XT"; otherwise input is
            // returned unchanged.
            return (training) ? input + "T" : input;
        }

        private String getCaja() {
            // Reads the CAJA setting; a null or empty value falls back to "01".
            String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
            if (!pBasics.isNotNullAndEmpty(CAJA)) CAJA = "01";
            return CAJA;
        }

        protected void onPostExecute(final Boolean result) {
            // The dialog is dismissed before the listener runs, so the result message is not shown
            // under the spinner.
            dialog.cancel();
            if (onTaskCompleted != null) {
                onTaskCompleted.TaskCompleted(result);
            }
        }
    }

    //region setOnDataActionAlternative
    //Implementamos el interface para poder asociar acciones
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            // The switch has no cases, so result stays false and is returned for every action
            // code.
            Boolean result = false;
            pEnum.ToolBarAction CodigoAccion = action.getAction();
            switch (CodigoAccion) {
            }
            return result;
        }
    };
    //endregion setOnDataActionAlternative

}
