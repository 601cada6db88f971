/*
 * Downloads the master data from the configured server into the local tables, showing progress and
 * letting the user cancel. A button click checks that a server address exists for the current
 * connection kind and starts a cSincronizar background task, whose RunThread walks a fixed
 * sequence of fetch-then-store steps and returns early on an "IOERROR" reply, a cancellation or a
 * failed license check. Progress travels as strings from publishProgress to onProgressUpdate,
 * which turns "STEP_n" into the nth status text and bar position. The activity and its inner task
 * share the view fields and the *Persistence fields, so a layout rebuilt after a configuration
 * change shows the last known state. When the task ends, onPostExecute or onCancelled puts the
 * button back, reloads caches and reports the outcome.
 */
package com.zenvatix.siodroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.parsingstructs.sVersion;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dbArticulos;
import com.zenvatix.siodroid.commons.persistence.dbArticulosDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.dbArticulosModificadores;
import com.zenvatix.siodroid.commons.persistence.dbArticulosPacks;
import com.zenvatix.siodroid.commons.persistence.dbArticulosPropiedades;
import com.zenvatix.siodroid.commons.persistence.dbArticulosSuplementos;
import com.zenvatix.siodroid.commons.persistence.dbClientes;
import com.zenvatix.siodroid.commons.persistence.dbConfiguracion;
import com.zenvatix.siodroid.commons.persistence.dbDataInfoEmpresa;
import com.zenvatix.siodroid.commons.persistence.dbDescuentos;
import com.zenvatix.siodroid.commons.persistence.dbDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.dbDiferenciacionesValores;
import com.zenvatix.siodroid.commons.persistence.dbDivisas;
import com.zenvatix.siodroid.commons.persistence.dbFamilias;
import com.zenvatix.siodroid.commons.persistence.dbGruposProduccion;
import com.zenvatix.siodroid.commons.persistence.dbImpuestos;
import com.zenvatix.siodroid.commons.persistence.dbMediosPago;
import com.zenvatix.siodroid.commons.persistence.dbModificadores;
import com.zenvatix.siodroid.commons.persistence.dbModificadoresValores;
import com.zenvatix.siodroid.commons.persistence.dbPacks;
import com.zenvatix.siodroid.commons.persistence.dbPacksValores;
import com.zenvatix.siodroid.commons.persistence.dbPermisos;
import com.zenvatix.siodroid.commons.persistence.dbPropiedades;
import com.zenvatix.siodroid.commons.persistence.dbPropiedadesValores;
import com.zenvatix.siodroid.commons.persistence.dbProveedores;
import com.zenvatix.siodroid.commons.persistence.dbPuestos;
import com.zenvatix.siodroid.commons.persistence.dbTarifas;
import com.zenvatix.siodroid.commons.persistence.dbTarifasArticulos;
import com.zenvatix.siodroid.commons.persistence.dbZonas;
import com.zenvatix.siodroid.commons.persistence.sdArticulo;
import com.zenvatix.siodroid.commons.persistence.sdArticuloDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdArticuloModificadores;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPacks;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPropiedades;
import com.zenvatix.siodroid.commons.persistence.sdArticuloSuplementos;
import com.zenvatix.siodroid.commons.persistence.sdCliente;
import com.zenvatix.siodroid.commons.persistence.sdConfiguracion;
import com.zenvatix.siodroid.commons.persistence.sdDataInfoEmpresa;
import com.zenvatix.siodroid.commons.persistence.sdDescuento;
import com.zenvatix.siodroid.commons.persistence.sdDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdDiferenciacionesValores;
import com.zenvatix.siodroid.commons.persistence.sdDivisa;
import com.zenvatix.siodroid.commons.persistence.sdFamilia;
import com.zenvatix.siodroid.commons.persistence.sdGrupoProduccion;
import com.zenvatix.siodroid.commons.persistence.sdImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdMedioPago;
import com.zenvatix.siodroid.commons.persistence.sdModificadores;
import com.zenvatix.siodroid.commons.persistence.sdModificadoresValores;
import com.zenvatix.siodroid.commons.persistence.sdPacks;
import com.zenvatix.siodroid.commons.persistence.sdPacksValores;
import com.zenvatix.siodroid.commons.persistence.sdPermiso;
import com.zenvatix.siodroid.commons.persistence.sdPermisoUsuario;
import com.zenvatix.siodroid.commons.persistence.sdPropiedades;
import com.zenvatix.siodroid.commons.persistence.sdPropiedadesValores;
import com.zenvatix.siodroid.commons.persistence.sdProveedor;
import com.zenvatix.siodroid.commons.persistence.sdPuesto;
import com.zenvatix.siodroid.commons.persistence.sdTarifa;
import com.zenvatix.siodroid.commons.persistence.sdTarifaArticulos;
import com.zenvatix.siodroid.commons.persistence.sdUsuario;
import com.zenvatix.siodroid.commons.persistence.sdZona;
import com.zenvatix.siodroid.commons.syncro.syArticulos;
import com.zenvatix.siodroid.commons.syncro.syCli;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syConfiguraciones;
import com.zenvatix.siodroid.commons.syncro.syDataInfoEmpresa;
import com.zenvatix.siodroid.commons.syncro.syDescuentos;
import com.zenvatix.siodroid.commons.syncro.syDiferenciaciones;
import com.zenvatix.siodroid.commons.syncro.syDivisas;
import com.zenvatix.siodroid.commons.syncro.syFamilias;
import com.zenvatix.siodroid.commons.syncro.syGruposProduccion;
import com.zenvatix.siodroid.commons.syncro.syImpuestos;
import com.zenvatix.siodroid.commons.syncro.syMediosPago;
import com.zenvatix.siodroid.commons.syncro.syModificadores;
import com.zenvatix.siodroid.commons.syncro.syPacks;
import com.zenvatix.siodroid.commons.syncro.syPermisos;
import com.zenvatix.siodroid.commons.syncro.syPermisosUsuarios;
import com.zenvatix.siodroid.commons.syncro.syPropiedades;
import com.zenvatix.siodroid.commons.syncro.syProveedores;
import com.zenvatix.siodroid.commons.syncro.syPuestos;
import com.zenvatix.siodroid.commons.syncro.syTarifas;
import com.zenvatix.siodroid.commons.syncro.syUsuarios;
import com.zenvatix.siodroid.commons.syncro.syVersion;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Screen that starts, tracks and cancels one synchronisation run. SetScreenView reassigns the view
 * fields whenever it rebuilds the layout. The inner task reads them through the outer instance at
 * each callback, so its updates land on the current views.
 */
public class pSincronizar extends cSiodroidActivity {
    protected ProgressBar pbProgreso;
    protected Button btSincronizar;
    protected TextView tvTexto;
    // PERSISTENCE
    protected Boolean btSincronizarPersistence = true;
    /**
     * Last status text shown, replayed into tvTexto on a rebuild. It starts as the PS300 language
     * string and every progress update overwrites it.
     */
    protected String tvTextoPersistence = cCommon.getLanguageString(R.string.PS300);
    /**
     * Last bar position, replayed on a rebuild. The starting -1 with a maximum of 0 gives an empty
     * bar, because ProgressBar clamps progress into its range.
     */
    protected int pbProgresoPersistence = -1;
    /**
     * Bar maximum used on a rebuild; it is 0 until a run starts, then StatusMax (53).
     */
    protected int pbMaxProgresoPersistence = 0;

    /**
     * This activity, set in onCreate. It is the parent for messages and the source of the hardware
     * id used in the license check.
     */
    private Context context;
    /**
     * Set only when the user confirms cancelling in the question dialog. onCancelled reads it to
     * decide whether to close the screen after its cleanup.
     */
    private Boolean mustExit = false;

    /**
     * Outcome of one run, returned by RunThread and dispatched in onPostExecute. crOK shows a
     * toast and closes the screen; each other value resets the bar and shows its own message.
     */
    protected enum cSincronizarResult {
        crOK, crCANCELLED, crIOERROR, crOTHERERROR, crSERVERNOTSUPPORTED, crCLINOTLICENSED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "Sincronizar";

        Log.d(TAG, "Activity State: onCreate()");

        // context must be set before SetScreenView runs, because MountCabecera receives it when
        // the header is built.
        context = this;

        super.onCreate(savedInstanceState);
        SetTitle(R.string.sincronizarlainformacion);

        SetScreenView();

    }

    /**
     * Intercepts the back key only while a run exists and is not finished. It then asks for
     * confirmation and returns true to consume the key, so the activity stays open while the
     * question is shown. Any other key, or back with no task or a finished one, goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CSIN != null) {
                // A FINISHED task means no run is active, so back behaves normally. A PENDING or
                // RUNNING task leads to the question instead.
                if (CSIN.getStatus() == AsyncTask.Status.FINISHED) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    // Confirming sets mustExit before cancelling, so onCancelled closes the
                    // screen. The Cancelando text and the disabled button show the cancel is
                    // pending until the background loop reaches its next isCancelled check.
                    pQuestion.OnDialogResult onDialogResult = new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult resultado) {
                            if (resultado == pQuestion.DialogResult.OK) {
                                mustExit = true;
                                CSIN.cancel(true);
                                tvTexto.setText(cCommon.getLanguageString(R.string.Cancelando));
                                btSincronizar.setEnabled(false);
                            }
                        }
                    };
                    // The dialog is non-modal, so this returns at once and the answer arrives
                    // later through onDialogResult.
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.PS301), cCommon.getLanguageString(R.string.PS302), cMain.context,
                            cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), onDialogResult);
                    return true;
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Rebuilds the whole layout on a configuration change, relying on the *Persistence fields to
     * restore the text, the button state and the bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SetScreenView();
    }

    /**
     * Inflates the sync layout and rewires every view field from scratch. It restores the values
     * kept in the *Persistence fields, so a rebuild mid-run keeps the last status, bar and button
     * state.
     */
    private void SetScreenView() {
        this.setContentView(R.layout.sincronizar);
        float x;
        float y;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;
        RelativeLayout lv = (RelativeLayout) this.findViewById(R.layout.sincronizar);
        lv.setBackgroundColor(0xFF000080);
        RelativeLayout layout;
        // Picks the background by orientation: portrait or square uses the drawable named
        // background_main_landscape, landscape uses background_main.
        if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_SQUARE) {
            lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
            layout = (RelativeLayout) findViewById(R.id.sincronizar_panel_central);
            if (pBasics.getScreenWidthInches(this) <= 4) {
                x = pBasics.convertDimmension(TypedValue.COMPLEX_UNIT_IN, (float) pBasics.getScreenWidthInches(this) - (float) 0.3);
            } else {
                x = pBasics.convertDimmension(TypedValue.COMPLEX_UNIT_IN, (float) 3.7);
            }

        } else {
            lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
            layout = (RelativeLayout) findViewById(R.id.sincronizar_panel_central);
            if (pBasics.getScreenHeightInches(this) <= 4) {
                y = pBasics.convertDimmension(TypedValue.COMPLEX_UNIT_IN, (float) pBasics.getScreenHeightInches(this) - (float) 0.3);
            } else {
                y = pBasics.convertDimmension(TypedValue.COMPLEX_UNIT_IN, (float) 3.7);
            }
        }

        LinearLayout mCabecera = (LinearLayout) findViewById(R.id.sincronizar_cabecera);
        MountCabecera(context, mCabecera);
        tvTexto = (TextView) this.findViewById(R.id.sincronizar_avance);
        tvTexto.setTypeface(psCommon.tf_Normal);
        // Restores the last status text from the persisted copy rather than a fixed string, so a
        // mid-run rebuild keeps showing the current step.
        tvTexto.setText(tvTextoPersistence);
        // After a mid-run rebuild the button comes back blue, with the sync text and the sync
        // listener, but disabled, since btSincronizarPersistence is false during a run. The back
        // key then remains the way to cancel.
        btSincronizar = (Button) this.findViewById(R.id.sincronizar_aceptar);
        btSincronizar.setEnabled(btSincronizarPersistence);
        btSincronizar.setTypeface(psCommon.tf_Bold);
        btSincronizar.setText(cCommon.getLanguageString(R.string.Sincronizar));
        btSincronizar.setBackgroundResource(R.drawable.btn_siodroid_blue);
        btSincronizar.setTextColor(Color.WHITE);
        btSincronizar.setOnClickListener(onClickPerformSync);
        pbProgreso = (ProgressBar) this.findViewById(R.id.sincronizar_progressbar);
        // The maximum is set before the progress so the restored position is checked against the
        // right range. For example, 28 is kept as 28 of 53 instead of being clamped to a maximum
        // of 0.
        pbProgreso.setMax(pbMaxProgresoPersistence);
        pbProgreso.setProgress(pbProgresoPersistence);
        pbProgreso.invalidate();
    }

    /**
     * Listener for the sync button. The task callbacks swap it with onClickPerformCancel, so the
     * same button both starts and cancels a run.
     */
    View.OnClickListener onClickPerformSync = new View.OnClickListener() {
        public void onClick(View v) {
            ExecuteMain();
        }
    };

    /**
     * Chooses the server setting by connection kind: SERVIDORSIOGES for sioges and
     * SERVIDORSIODROID for siodroid. Any other kind leaves the empty string and gets the
     * server-not-defined message. A fresh cSincronizar is built for each run because an AsyncTask
     * instance can be executed only once.
     */
    protected void ExecuteMain() {
        String resultado = "";
        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.sioges) {
            resultado = gsConfigData.GetConfig("CAJA", "SERVIDORSIOGES");
        }
        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.siodroid) {
            resultado = gsConfigData.GetConfig("CAJA", "SERVIDORSIODROID");
        }

        // Check server
        if (pBasics.isNotNullAndEmpty(resultado)) {
            CSIN = new cSincronizar();
            // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
            // executor. The thread pool executor lets this long run start without queueing behind
            // other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                CSIN.executeOnExecutor(CSIN.THREAD_POOL_EXECUTOR, this);
            } else {
                CSIN.execute(this);
            }
        } else
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SERVIDORNODEFINIDO));


    }

    /**
     * Cancel listener that the task puts on the button while it runs. It does nothing when no task
     * exists or the task has finished; otherwise it asks the same confirmation as the back key.
     */
    View.OnClickListener onClickPerformCancel = new View.OnClickListener() {
        public void onClick(View v) {
            if (CSIN != null) {
                if (CSIN.getStatus() != AsyncTask.Status.FINISHED) {
                    pQuestion.OnDialogResult onDialogResult = new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult resultado) {
                            if (resultado == pQuestion.DialogResult.OK) {
                                mustExit = true;
                                CSIN.cancel(true);
                                tvTexto.setText(cCommon.getLanguageString(R.string.Cancelando));
                                btSincronizar.setEnabled(false);
                            }
                        }
                    };
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.PS301), cCommon.getLanguageString(R.string.PS302), cMain.context,
                            cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), onDialogResult);
                }
            }
        }
    };

    /**
     * Current or most recent task. It is null until the first run, replaced on each run, and
     * checked by both cancel paths.
     */
    protected cSincronizar CSIN = null;

    /**
     * Background task that does the actual synchronisation. onPreExecute turns the button into a
     * cancel button and doInBackground runs RunThread off the UI thread. onProgressUpdate, then
     * onPostExecute or onCancelled, update the views on the UI thread.
     */
    @SuppressLint("NewApi")
    public class cSincronizar extends AsyncTask<Context, String, cSincronizarResult> {
        private ProgressDialog dialog;
        /**
         * Highest step index, used as the bar maximum. Status holds StatusMax + 1 texts, so
         * "STEP_53" maps to its last entry.
         */
        private int StatusMax = 53;
        /**
         * Index 0 is blank and indexes 1 to 53 hold the PS1 to PS53 texts, resolved when the task
         * object is created. onProgressUpdate indexes this array directly with the parsed step
         * number.
         */
        private String[] Status = {"", cCommon.getLanguageString(R.string.PS1), cCommon.getLanguageString(R.string.PS2), cCommon.getLanguageString(R.string.PS3), cCommon.getLanguageString(R.string.PS4), cCommon.getLanguageString(R.string.PS5), cCommon.getLanguageString(R.string.PS6), cCommon.getLanguageString(R.string.PS7), cCommon.getLanguageString(R.string.PS8), cCommon.getLanguageString(R.string.PS9), cCommon.getLanguageString(R.string.PS10), cCommon.getLanguageString(R.string.PS11), cCommon.getLanguageString(R.string.PS12), cCommon.getLanguageString(R.string.PS13), cCommon.getLanguageString(R.string.PS14), cCommon.getLanguageString(R.string.PS15), cCommon.getLanguageString(R.string.PS16), cCommon.getLanguageString(R.string.PS17), cCommon.getLanguageString(R.string.PS18), cCommon.getLanguageString(R.string.PS19), cCommon.getLanguageString(R.string.PS20), cCommon.getLanguageString(R.string.PS21), cCommon.getLanguageString(R.string.PS22), cCommon.getLanguageString(R.string.PS23), cCommon.getLanguageString(R.string.PS24), cCommon.getLanguageString(R.string.PS25), cCommon.getLanguageString(R.string.PS26), cCommon.getLanguageString(R.string.PS27), cCommon.getLanguageString(R.string.PS28), cCommon.getLanguageString(R.string.PS29), cCommon.getLanguageString(R.string.PS30), cCommon.getLanguageString(R.string.PS31), cCommon.getLanguageString(R.string.PS32), cCommon.getLanguageString(R.string.PS33), cCommon.getLanguageString(R.string.PS34), cCommon.getLanguageString(R.string.PS35), cCommon.getLanguageString(R.string.PS36), cCommon.getLanguageString(R.string.PS37), cCommon.getLanguageString(R.string.PS38), cCommon.getLanguageString(R.string.PS39), cCommon.getLanguageString(R.string.PS40), cCommon.getLanguageString(R.string.PS41), cCommon.getLanguageString(R.string.PS42), cCommon.getLanguageString(R.string.PS43), cCommon.getLanguageString(R.string.PS44), cCommon.getLanguageString(R.string.PS45), cCommon.getLanguageString(R.string.PS46), cCommon.getLanguageString(R.string.PS47), cCommon.getLanguageString(R.string.PS48), cCommon.getLanguageString(R.string.PS49), cCommon.getLanguageString(R.string.PS50), cCommon.getLanguageString(R.string.PS51), cCommon.getLanguageString(R.string.PS52), cCommon.getLanguageString(R.string.PS53)};

        /**
         * The sync calls signal a connection failure by returning the string "IOERROR" instead of
         * data. Any other value, null included, counts as a normal reply, and the caller casts it.
         */
        private boolean isIOERROR(Object valor) {
            return ((valor != null) && (valor instanceof String) && ("IOERROR".equals(valor)));
        }

        /**
         * Runs every download in a fixed order, each followed by a store into the local tables. It
         * returns crIOERROR at the first "IOERROR" reply and crCANCELLED at the first check that
         * sees a cancel. Any exception, including a failed cast of an unexpected reply, becomes
         * crOTHERERROR after "STEP_-1" is published.
         */
        private cSincronizarResult RunThread() {
            try {
                //-1. Obtener versión, check licencia.
                Object VERSIONx = syVersion.getVersion();
                // The version reply must be an sVersion. Anything else fails the cast and ends the
                // run through the catch block as crOTHERERROR.
                if (isIOERROR(VERSIONx)) return cSincronizarResult.crIOERROR;
                sVersion VERSION = (sVersion) VERSIONx;
                if (cMain.currentPragma.ISCLI) {
                    boolean RESULTADO = syCli.IsValidCli(cMain.currentPragma.getPragmaId(), new pUniqueID(context).getHardwareId());
                    if (!RESULTADO) return cSincronizarResult.crCLINOTLICENSED;
                }
                //0. Cancelación
                publishProgress("STEP_1");
                // Cancellation is noticed only at these explicit checks between requests and
                // writes. A cancel asked for during a download therefore takes effect once that
                // call returns.
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //1. Descargar información Empresa
                Object INTERMEDIO = syDataInfoEmpresa.getDataInfoEmpresa();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdDataInfoEmpresa[] DataEmpresas = (sdDataInfoEmpresa[]) INTERMEDIO;

                INTERMEDIO = syDataInfoEmpresa.getImage();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                byte[] IMAGENx = (byte[]) INTERMEDIO;
                // The separately downloaded image goes only on the first company record. With an
                // empty array the image is dropped; a null array throws on length and ends as
                // crOTHERERROR.
                if (DataEmpresas.length > 0) DataEmpresas[0].Imagen = IMAGENx;

                //2. Utilizamos la información
                dbDataInfoEmpresa.ToDatabase(DataEmpresas);

                //2. Descargar Usuarios
                INTERMEDIO = syUsuarios.getUsuarios();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdUsuario[] Usuarios = (sdUsuario[]) INTERMEDIO;

                //3. Cancelación
                publishProgress("STEP_2");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //4. Usamos la información
                cSecuence.UsuariosToDatabase(Usuarios);
                // Users are stored before their permissions are requested, and the same Usuarios
                // array supplies the codes for the permission loop below.
                publishProgress("STEP_3");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //4.Y ahora tratamos los permisos de usuario
                cSecuence.ClearPermisosUsuarioDatabase();
                // User permissions are cleared once before the loop and then stored one user at a
                // time, so each fetched set is added to a table emptied for this run. One request
                // is made per user code: three users give three requests.
                sdPermisoUsuario[] PermisosUsuario;
                for (sdUsuario SS : Usuarios) {
                    INTERMEDIO = syPermisosUsuarios.getPermisosUsuario(SS.Codigo);
                    // An IOERROR for any single user aborts the whole run, and the permissions
                    // already written for earlier users are not removed by this code.
                    if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                    PermisosUsuario = (sdPermisoUsuario[]) INTERMEDIO;

                    //1. Utilizamos la información
                    cSecuence.PermisosUsuarioToDatabase(PermisosUsuario);
                }
                publishProgress("STEP_4");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //5. Descargar Diferenciaciones
                INTERMEDIO = syDiferenciaciones.getDiferenciaciones();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdDiferenciaciones[] Diferenciaciones = (sdDiferenciaciones[]) INTERMEDIO;

                // Both halves of each pair, the headers and their values, are downloaded before
                // either is stored. A connection failure on the second request leaves this pair's
                // tables untouched. Modifiers, packs and properties below follow the same order.
                INTERMEDIO = syDiferenciaciones.getDiferenciacionesValores();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdDiferenciacionesValores[] DiferenciacionesValores = (sdDiferenciacionesValores[]) INTERMEDIO;

                //6. Cancelación
                publishProgress("STEP_5");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //7. Usamos la información
                dbDiferenciaciones.ToDatabase(Diferenciaciones);
                dbDiferenciacionesValores.ToDatabase(DiferenciacionesValores);
                publishProgress("STEP_6");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //8. Descargar Modificadores
                INTERMEDIO = syModificadores.getModificadores();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdModificadores[] Modificadores = (sdModificadores[]) INTERMEDIO;

                INTERMEDIO = syModificadores.getModificadoresValores();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdModificadoresValores[] ModificadoresValores = (sdModificadoresValores[]) INTERMEDIO;

                //9. Cancelación
                publishProgress("STEP_7");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //10. Usamos la información
                dbModificadores.ToDatabase(Modificadores);
                dbModificadoresValores.ToDatabase(ModificadoresValores);
                publishProgress("STEP_8");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //11. Descargar Packs
                INTERMEDIO = syPacks.getPacks();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdPacks[] Packs = (sdPacks[]) INTERMEDIO;

                INTERMEDIO = syPacks.getPacksValores();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdPacksValores[] PacksValores = (sdPacksValores[]) INTERMEDIO;

                //12. Cancelación
                publishProgress("STEP_9");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //13. Usamos la información
                dbPacks.ToDatabase(Packs);
                dbPacksValores.ToDatabase(PacksValores);
                publishProgress("STEP_10");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //14. Descargar Propiedades
                INTERMEDIO = syPropiedades.getPropiedades();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdPropiedades[] Propiedades = (sdPropiedades[]) INTERMEDIO;

                INTERMEDIO = syPropiedades.getPropiedadesValores();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdPropiedadesValores[] PropiedadesValores = (sdPropiedadesValores[]) INTERMEDIO;

                //15. Cancelación
                publishProgress("STEP_11");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //16. Usamos la información
                dbPropiedades.ToDatabase(Propiedades);
                dbPropiedadesValores.ToDatabase(PropiedadesValores);
                publishProgress("STEP_12");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //17. Descargar Familias
                INTERMEDIO = syFamilias.getFamilias();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdFamilia[] Familias = (sdFamilia[]) INTERMEDIO;

                //18. Cancelación
                publishProgress("STEP_13");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //19. Usamos la información
                dbFamilias.ToDatabase(Familias);
                // Families are stored before their images are requested, and the image loop reuses
                // the same array; a null array skips that loop entirely.
                publishProgress("STEP_14");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                // 19.1 RESCATA IMAGENES FAMILIA
                if (Familias != null) {
                    // Family images are fetched one request per family code between
                    // BeginImagesFamilias and EndImagesFamilias. Each code is shown as the status
                    // text, PS100 followed by the code, without moving the bar.
                    dbFamilias.BeginImagesFamilias();
                    for (sdFamilia FAMILIA : Familias) {
                        String CODIGO = FAMILIA.Codigo;
                        publishProgress(cCommon.getLanguageString(R.string.PS100) + CODIGO);

                        // Cancellation is checked before each image request, so a cancel stops the
                        // run between two family images.
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        INTERMEDIO = syFamilias.getFamiliaImage(CODIGO);
                        if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                        IMAGENx = (byte[]) INTERMEDIO;

                        //2. Utilizamos la información
                        dbFamilias.FamiliaImageToDatabase(CODIGO, IMAGENx);
                    }
                    dbFamilias.EndImagesFamilias();
                }
                publishProgress("STEP_15");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //20. Descargar Artículos
                String[] lArticulos = null;
                INTERMEDIO = syArticulos.getArticulos();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                // A null reply leaves lArticulos null and skips the whole article phase, including
                // the clearing below, so the existing article data is kept.
                if (INTERMEDIO != null) lArticulos = (String[]) INTERMEDIO;

                if (lArticulos != null) {
                    // 21. Articulos PorDefecto
                    int granularidadArticulos = 30;
                    // Before the first batch, all images and all six article tables are emptied.
                    // From here on, a failure or cancel leaves the articles only partly reloaded.
                    pImageDir.DeleteAllImages();
                    dbArticulos.ClearDatabase(null, dbArticulos.DataTable);
                    dbArticulosDiferenciaciones.ClearDatabase(null, dbArticulosDiferenciaciones.DataTable);
                    dbArticulosModificadores.ClearDatabase(null, dbArticulosModificadores.DataTable);
                    dbArticulosPacks.ClearDatabase(null, dbArticulosPacks.DataTable);
                    dbArticulosPropiedades.ClearDatabase(null, dbArticulosPropiedades.DataTable);
                    dbArticulosSuplementos.ClearDatabase(null, dbArticulosSuplementos.DataTable);
                    // The batch count is the ceiling of count / 30 in integer arithmetic. For
                    // example, 65 codes give (65 + 29) / 30 = 3 batches, with indexes 0 to 2.
                    for (int i = 0; i < (lArticulos.length + (granularidadArticulos - 1)) / granularidadArticulos; i++) {
                        int INIC = i * granularidadArticulos;
                        int END = ((i + 1) * granularidadArticulos) - 1;
                        if (END >= lArticulos.length) END = lArticulos.length - 1;

                        // The batch's codes come from pBasics.getSubArray with the batch index and
                        // size. These same codes drive the card, image and relation requests that
                        // follow.
                        String[] SUBARTICULOS = pBasics.getSubArray(lArticulos, i, granularidadArticulos);

                        //a. Fichas
                        INTERMEDIO = syArticulos.getArticuloFicha(SUBARTICULOS);
                        if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                        sdArticulo[] sARTICULOS = (sdArticulo[]) INTERMEDIO;

                        if (isCancelled()) return cSincronizarResult.crCANCELLED;

                        // 22. ALTA DE ARTÍCULOS
                        if (sARTICULOS != null) dbArticulos.ToDatabase(sARTICULOS);

                        // 23. RESCATAR IMAGENES ARTÍCULO
                        dbArticulos.BeginImagesArticulos();
                        // Article images are fetched one code at a time, with PS101 plus the code
                        // as the status text and a cancellation check before each request.
                        for (String CODIGO : SUBARTICULOS) {
                            publishProgress(cCommon.getLanguageString(R.string.PS101) + CODIGO);
                            if (isCancelled()) return cSincronizarResult.crCANCELLED;
                            INTERMEDIO = syArticulos.getArticuloImage(CODIGO);
                            if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                            IMAGENx = (byte[]) INTERMEDIO;
                            //2. Utilizamos la información
                            dbArticulos.ArticuloImageToDatabase(CODIGO, IMAGENx);
                        }
                        // Each batch opens and closes its own image block, so the Begin/End pair
                        // runs once per batch rather than once for the whole phase.
                        dbArticulos.EndImagesArticulos();

                        //b.1.DIFERENCIACIONES
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        INTERMEDIO = syArticulos.getArticulosDiferenciaciones(SUBARTICULOS);
                        if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                        sdArticuloDiferenciaciones[] sARTICULOSDIFERENCIACIONES = (sdArticuloDiferenciaciones[]) INTERMEDIO;
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        dbArticulosDiferenciaciones.ToDatabase(sARTICULOSDIFERENCIACIONES);

                        //b.2.MODIFICADORES
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        INTERMEDIO = syArticulos.getArticulosModificadores(SUBARTICULOS);
                        if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                        sdArticuloModificadores[] sARTICULOSMODIFICADORES = (sdArticuloModificadores[]) INTERMEDIO;
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        dbArticulosModificadores.ToDatabase(sARTICULOSMODIFICADORES);

                        //b.3.PACKS
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        INTERMEDIO = syArticulos.getArticulosPacks(SUBARTICULOS);
                        if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                        sdArticuloPacks[] sARTICULOSPACKS = (sdArticuloPacks[]) INTERMEDIO;
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        dbArticulosPacks.ToDatabase(sARTICULOSPACKS);

                        //b.4.PROPIEDADES
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        INTERMEDIO = syArticulos.getArticulosPropiedades(SUBARTICULOS);
                        if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                        sdArticuloPropiedades[] sARTICULOSPROPIEDADES = (sdArticuloPropiedades[]) INTERMEDIO;
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        dbArticulosPropiedades.ToDatabase(sARTICULOSPROPIEDADES);

                        //b.5.SUPLEMENTOS
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        INTERMEDIO = syArticulos.getArticulosSuplementos(SUBARTICULOS);
                        if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                        sdArticuloSuplementos[] sARTICULOSSUPLEMENTOS = (sdArticuloSuplementos[]) INTERMEDIO;
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;
                        dbArticulosSuplementos.ToDatabase(sARTICULOSSUPLEMENTOS);
                    }
                }
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                //24. Descargar Tarifas y Tarifas Artículos
                publishProgress("STEP_28");
                // The bar jumps from 15 to 28 here, because the article phase reports only text
                // messages. Steps 16 to 27 and 50 to 52 are never published by this method.
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syTarifas.getTarifas();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdTarifa[] sTARIFAS = (sdTarifa[]) INTERMEDIO;

                // 25. ALTA DE TARIFAS
                dbTarifas.ToDatabase(sTARIFAS);
                // The tariffs were stored right after their download, with no cancellation check
                // in between. STEP_29 then reports the tariff-article phase.
                publishProgress("STEP_29");

                // 26. LECTURA DE TARIFAS ARTÍCULOS
                if (sTARIFAS != null) {
                    // The tariff-article table is cleared only when a tariff list arrived, then
                    // refilled with one request per tariff code. Two tariffs mean two requests and
                    // two stores.
                    dbTarifasArticulos.ClearDatabase(null, dbTarifasArticulos.DataTable);
                    sdTarifaArticulos[] sTARIFASARTICULOS;
                    for (sdTarifa TARIFF : sTARIFAS) {
                        INTERMEDIO = syTarifas.getTarifasArticulos(TARIFF.Codigo);
                        if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                        sTARIFASARTICULOS = (sdTarifaArticulos[]) INTERMEDIO;
                        if (isCancelled()) return cSincronizarResult.crCANCELLED;

                        // ALTA DE TARIFAS ARTÍCULOS
                        dbTarifasArticulos.ToDatabase(sTARIFASARTICULOS);
                    }
                }

                //27.Descargar Impuestos
                publishProgress("STEP_30");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syImpuestos.getImpuestos();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdImpuesto[] sIMPUESTOS = (sdImpuesto[]) INTERMEDIO;

                //28. Utilizamos los impuestos
                publishProgress("STEP_31");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                // Taxes are stored only after the STEP_31 cancellation check, so a cancel seen
                // there discards the downloaded list.
                dbImpuestos.ToDatabase(sIMPUESTOS);

                //30. Descargar Puestos / Zonas
                publishProgress("STEP_32");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syPuestos.getZonas();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdZona[] sZONAS = (sdZona[]) INTERMEDIO;

                INTERMEDIO = syPuestos.getPuestos();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdPuesto[] sPUESTOS = (sdPuesto[]) INTERMEDIO;

                //32. Utilizamos los puestos y las zonas
                publishProgress("STEP_33");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                // Zones and posts are both downloaded before either is stored, and zones are
                // written before posts.
                dbZonas.ToDatabase(sZONAS);
                dbPuestos.ToDatabase(sPUESTOS);

                //33. Descargar Clientes
                publishProgress("STEP_34");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syClientes.getClientes();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdCliente[] sCLIENTES = (sdCliente[]) INTERMEDIO;

                //34. Utilizamos los clientes
                publishProgress("STEP_35");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                dbClientes.ToDatabase(sCLIENTES);

                //36. Descargar Proveedores
                publishProgress("STEP_36");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syProveedores.getProveedores();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdProveedor[] sPROVEEDORES = (sdProveedor[]) INTERMEDIO;

                //37. Utilizamos los proveedores
                publishProgress("STEP_37");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                dbProveedores.ToDatabase(sPROVEEDORES);

                //39. Descargar Descuentos
                publishProgress("STEP_38");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syDescuentos.getDescuentos();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdDescuento[] sDESCUENTOS = (sdDescuento[]) INTERMEDIO;

                //37. Utilizamos los descuentos
                publishProgress("STEP_39");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                dbDescuentos.ToDatabase(sDESCUENTOS);

                //41. Descargar medios de pago :)
                publishProgress("STEP_40");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syMediosPago.getMediosPago();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdMedioPago[] sMEDIOSPAGO = (sdMedioPago[]) INTERMEDIO;

                //42. Utilizamos medios de pago :)
                publishProgress("STEP_41");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                dbMediosPago.ToDatabase(sMEDIOSPAGO);

                // 42.1 RESCATAR IMAGENES MEDIO PAGO
                ArrayList<String> MEDS = new ArrayList<>();
                // Payment-method codes are copied into a list first; then each code's image is
                // requested between BeginImagesMediosPago and EndImagesMediosPago. Unlike the
                // family and article image loops, this loop has no cancellation check or status
                // text per image.
                for (sdMedioPago SS : sMEDIOSPAGO) {
                    MEDS.add(SS.Codigo);
                }
                dbMediosPago.BeginImagesMediosPago();
                for (String CODIGO : MEDS) {
                    INTERMEDIO = syMediosPago.getMedioPagoImage(CODIGO);
                    if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                    IMAGENx = (byte[]) INTERMEDIO;
                    //2. Utilizamos la información
                    dbMediosPago.MedioPagoImageToDatabase(CODIGO, IMAGENx);
                }
                dbMediosPago.EndImagesMediosPago();

                //42. Descargar Divisas :)
                publishProgress("STEP_42");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syDivisas.getDivisas();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdDivisa[] sDIVISAS = (sdDivisa[]) INTERMEDIO;

                //43. Utilizamos las divisas :)
                publishProgress("STEP_43");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                dbDivisas.ToDatabase(sDIVISAS);

                // 43.1 RESCATAR IMAGENES DIVISAS
                dbDivisas.BeginImagesDivisas();
                // Currency images are requested one per currency code inside the
                // BeginImagesDivisas/EndImagesDivisas block, again without per-image cancellation
                // checks.
                for (sdDivisa DIVISA : sDIVISAS) {
                    String CODIGO = DIVISA.Codigo;
                    INTERMEDIO = syDivisas.getDivisaImage(CODIGO);
                    if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                    IMAGENx = (byte[]) INTERMEDIO;

                    //2. Utilizamos la información
                    dbDivisas.DivisaImageToDatabase(CODIGO, IMAGENx);
                }
                dbDivisas.EndImagesDivisas();

                //44. Descargar Grupos de Producción
                publishProgress("STEP_44");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syGruposProduccion.getGruposProduccion();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdGrupoProduccion[] sGRUPOSPRODUCCION = (sdGrupoProduccion[]) INTERMEDIO;

                //45. Utilizamos los grupos de producción
                publishProgress("STEP_45");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                dbGruposProduccion.ToDatabase(sGRUPOSPRODUCCION);

                //46. Descargar Permisos
                publishProgress("STEP_46");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                INTERMEDIO = syPermisos.getPermisos();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdPermiso[] sPERMISOS = (sdPermiso[]) INTERMEDIO;

                //47. Utilizamos los permisos
                publishProgress("STEP_47");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                dbPermisos.ToDatabase(sPERMISOS);

                //48. Descargar Configuración
                publishProgress("STEP_48");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                // The CAJA/CAJA value is read before the downloaded configuration is stored and
                // written back right after. The value read here is therefore what that setting
                // holds once this step ends.
                String CAJAACT = gsConfigData.GetConfig("CAJA", "CAJA");

                //49. Utilizamos la Configuración
                INTERMEDIO = syConfiguraciones.getConfiguraciones();
                if (isIOERROR(INTERMEDIO)) return cSincronizarResult.crIOERROR;
                sdConfiguracion[] sCONFIGURACION = (sdConfiguracion[]) INTERMEDIO;

                //50. Utilizamos la Configuración
                publishProgress("STEP_49");
                if (isCancelled()) return cSincronizarResult.crCANCELLED;
                dbConfiguracion.ToDatabase(sCONFIGURACION);
                gsConfigData.SetConfig("CAJA", "CAJA", CAJAACT);

                if (isCancelled()) return cSincronizarResult.crCANCELLED;

                // STEP_53 is the final status; reaching it means every step above has completed.
                publishProgress("STEP_53");
                return cSincronizarResult.crOK;
            } catch (Exception E) {
                Log.e("SIODROID", "Error al sincronizar: " + E.getMessage());
                E.printStackTrace();
                publishProgress("STEP_-1");
            }
            return cSincronizarResult.crOTHERERROR;
        }

        @Override
        protected cSincronizarResult doInBackground(Context... params) {
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            pbProgreso.setMax(StatusMax);
            pbProgreso.setProgress(0);
            btSincronizar.setText(cCommon.getLanguageString(R.string.Cancelar));
            btSincronizar.setBackgroundResource(R.drawable.btn_siodroid_orange);
            btSincronizar.setOnClickListener(onClickPerformCancel);
            // PERSISTENCE
            btSincronizarPersistence = false;
            pbMaxProgresoPersistence = StatusMax;
            Log.i("cSincronizar", "onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(cSincronizarResult result) {
            super.onPostExecute(result);
            Log.i("cSincronizar", "onPostExecute()");
            btSincronizar.setText(cCommon.getLanguageString(R.string.Sincronizar));
            btSincronizar.setBackgroundResource(R.drawable.btn_siodroid_blue);
            btSincronizar.setOnClickListener(onClickPerformSync);
            btSincronizar.setEnabled(true);
            // PERSISTENCE
            btSincronizarPersistence = true;

            // On a configured PRX device for which IsPRXDallas holds, the CLNT USUARIOSINO setting
            // is set to "S" after each run.
            if (cCommon.IsPRXDeviceConfigured()) {
                if (cCommon.IsPRXDallas()) {
                    gsConfigData.SetConfig("CLNT", "USUARIOSINO", "S");
                }
            }
            //Borrar imágenes
            pImageDir.DeleteAllImages();
            gsConfigData.Clear();
            cDBUsuarios.CheckPermissionTable();
            cSecuence.InitializeDivisa();
            cSecuence.InitializeRegion();
            cPersistMedios.Initialize();
            cPersistFamilias.Initialize();
            cCacheImpuestos.IntializeCache();
            cCacheTarifa.IntializeCache();
            cSecuence.InitializeMarcajes();
            // Region "18" gets four fiscal tax settings. The "00" pattern pads the index, so the
            // keys are FSC_TAX_01 to FSC_TAX_04, with values "1" to "4".
            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "18")) {
                DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(1), "1");
                gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(2), "2");
                gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(3), "3");
                gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(4), "4");
            }

            // A successful run shows the PS200 toast, calls Create_Parte_Caja with true and then
            // with false, and closes the screen.
            if (result == cSincronizarResult.crOK) {
                gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.PS200));
                cTicket.Create_Parte_Caja(true);
                cTicket.Create_Parte_Caja(false);
                finish();
            }

            // Each non-OK result resets the bar and its persisted values to 0 of 53 and shows a
            // modal message; only the message text differs between results.
            if (result == cSincronizarResult.crOTHERERROR) {
                pbProgreso.setProgress(0);
                pbProgresoPersistence = 0;
                pbMaxProgresoPersistence = StatusMax;
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PS201));
            }
            if (result == cSincronizarResult.crCANCELLED) {
                pbProgreso.setProgress(0);
                pbProgresoPersistence = 0;
                pbMaxProgresoPersistence = StatusMax;
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.sincronizacioncancelada));
            }
            if (result == cSincronizarResult.crIOERROR) {
                pbProgreso.setProgress(0);
                pbProgresoPersistence = 0;
                pbMaxProgresoPersistence = StatusMax;
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.falloconexionsincronizacion));
            }
            if (result == cSincronizarResult.crSERVERNOTSUPPORTED) {
                pbProgreso.setProgress(0);
                pbProgresoPersistence = 0;
                pbMaxProgresoPersistence = StatusMax;
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_compatible_con_el_servidor_utilizado_));
            }
            if (result == cSincronizarResult.crCLINOTLICENSED) {
                pbProgreso.setProgress(0);
                pbProgresoPersistence = 0;
                pbMaxProgresoPersistence = StatusMax;
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CLI_NOT_LICENSED));
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.d("cSincronizar", "onProgressUpdate(): " + values[0]);
            if (values[0].toUpperCase().startsWith("STEP_")) {
                // The text after the five-character prefix must parse as an integer. In the
                // default branch it must also lie between 0 and 53 to index Status.
                int STEP = Integer.valueOf(values[0].toUpperCase().substring(5));
                switch (STEP) {
                    // Negative steps select error texts instead of Status entries: -2 a
                    // server-incompatibility text, -1 the PS204 text. Both reset the bar to 0.
                    case -2:
                        tvTexto.setText(cCommon.getLanguageString("No compatible con el servidor utilizado."));
                        tvTextoPersistence = cCommon.getLanguageString("No compatible con el servidor utilizado.");
                        pbProgreso.setProgress(0);
                        pbProgresoPersistence = 0;
                        pbMaxProgresoPersistence = StatusMax;
                        break;
                    case -1:
                        tvTexto.setText(cCommon.getLanguageString(R.string.PS204));
                        tvTextoPersistence = cCommon.getLanguageString(R.string.PS204);
                        pbProgreso.setProgress(0);
                        pbProgresoPersistence = 0;
                        pbMaxProgresoPersistence = StatusMax;
                        break;
                    // Normal steps update both the visible views and their persisted copies, so a
                    // rebuild shows the same step.
                    default: // ok
                        tvTexto.setText(Status[STEP]);
                        tvTextoPersistence = Status[STEP];
                        pbProgreso.setProgress(STEP);
                        pbProgresoPersistence = STEP;
                        pbMaxProgresoPersistence = StatusMax;
                }
            } else {
                tvTexto.setText(values[0]);
                tvTextoPersistence = values[0];
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            tvTexto.setText(cCommon.getLanguageString(R.string.PS203));
            btSincronizar.setText(cCommon.getLanguageString(R.string.Sincronizar));
            btSincronizar.setBackgroundResource(R.drawable.btn_siodroid_blue);
            btSincronizar.setOnClickListener(onClickPerformSync);
            btSincronizar.setEnabled(true);
            pbProgreso.setProgress(0);
            pbProgresoPersistence = 0;
            // PERSISTENCE
            btSincronizarPersistence = true;
            pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.sincronizacioncancelada));

            gsConfigData.Clear();
            cSecuence.InitializeDivisa();
            cSecuence.InitializeRegion();
            cCacheImpuestos.IntializeCache();
            cCacheTarifa.IntializeCache();
            if (mustExit) finish();
        }
    }
}
