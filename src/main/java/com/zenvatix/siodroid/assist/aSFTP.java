/*
 * Builds a settings page that lets the user turn data export and SFTP transfer on or off and enter
 * the SFTP host, port, user and password, all kept under the CLNT section of gsConfigData. The
 * constructor inflates the page and registers the action listener; CreateFields then adds the
 * editors and their listeners, and ViewInitialized calls LoadSelection to fill them from stored
 * config. AjustaEstados reruns whenever either main switch changes, so the enabled fields follow
 * those values. The test button passes the entered values to the static Test method, which
 * connects and disconnects on a worker thread and reports back through toasts and a callback
 * posted to the main thread. CanClose checks the fields and asks whether to save, and
 * SaveSelection writes every editor value back to the same config keys.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cSFTPSender;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

import java.util.ArrayList;

public class aSFTP extends gsGenericData {

    /**
     * Receives the outcome of Test on the main thread: true only when both connecting and closing
     * the connection succeeded, false on either failure.
     */
    public static interface iSFTPCallback {
        void completed(boolean res);
    }

    /**
     * Static lock shared by every instance; it keeps the check-then-show of the busy indicator and
     * the destroy-then-clear pairs from interleaving between the click handler and the completion
     * callback.
     */
    private static final Object IOBOBJECT = new Object();

    private OnCloseActions onCloseActions;

    protected gsAbstractEditGridView eGV;

    public void setOnCloseActions(OnCloseActions value) {
        this.onCloseActions = value;
    }

    public static interface OnCloseActions {
        public void onClose();
    }

    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Busy indicator shown while a connection test is running; it is null whenever no test is in
     * progress, which lets the click handler avoid showing a second one.
     */
    inoutBusy IOB = null;

    public aSFTP(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        //Define Context
        this.context = theContext;

        //Clave de grid
        this.Claves.add("Codigo");

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // The page must be inflated before the help text and menu are wired up, because
        // InstantiatePage sets viewRoot and the card caption that the base class works with.
        InstantiatePage((LinearLayout) theParent, R.string.Configuracion_parametros_envio_tickets);

        //Help
        form.setHelpCaption(R.string.Ayuda___Parametos_envio_tickets);
        form.setHelpMessage(R.string.HELPENVIOTICKETS);

        //AUTOMATICO (Amplia menu)
        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;
        // ODAEL_MODULE is an instance field initializer, so it has already run right after
        // super(null) and is non-null by the time this line registers it.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout root, int idcaption) {
        //Infla el asistente
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with root as parent attaches the page to root and returns root itself, so TMP
        // is the caller's layout and Close later clears its children.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        //Titulo de pantalla
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(com.zenvatix.siodroid.cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same translated caption is shown in the header text view and passed to the card
        // caption, so both always match.
        this.setCardCaption(com.zenvatix.siodroid.cCommon.getLanguageString(idcaption));
    }

    private LinearLayout TMP;

    @Override
    public void Close() {
        // The base class closes first; only then are the inflated views removed and the reference
        // dropped. A second Close finds TMP null and skips the cleanup.
        super.Close();

        if (this.TMP != null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }
    }

    @Override
    public void ViewInitialized() {
        // Runs after the view exists, so every editor created in CreateFields can be found by name
        // when LoadSelection fills them.
        this.LoadSelection();
    }

    @Override
    public void CreateFields() {
        //Define formularios de datos
        //Datos principales
        this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Activo", null, 10, 60, 350, 70, com.zenvatix.siodroid.cCommon.getLanguageString("Permitir_exportacion"), null, "JSON_EXPORT_ESTADO", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_SFTPActivo", null, 10, 61, 350, 70, com.zenvatix.siodroid.cCommon.getLanguageString("Transferencia_sftp"), null, "JSON_EXPORT_SFTP_ESTADO", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_SFTPAutomatico", null, 10, 61, 350, 70, com.zenvatix.siodroid.cCommon.getLanguageString("Transferencia_automatica"), null, "JSON_EXPORT_SFTP_MODO", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel", null, 10, 62, -1, -2, null, null, "DM_NOMBRE_50", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Host", (this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel")), 10, 190, 350, 60, com.zenvatix.siodroid.cCommon.getLanguageString("SFTP_HOST"), null, "DM_NOMBRE_50", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Port", (this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel")), 11, 190, 350, 60, com.zenvatix.siodroid.cCommon.getLanguageString("SFTP_PORT"), null, "DM_NUMERIC_0DEC", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_User", (this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel")), 10, 290, 350, 60, com.zenvatix.siodroid.cCommon.getLanguageString("SFTP_USER"), null, "DM_NOMBRE_50", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Pass", (this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel")), 11, 290, 350, 60, com.zenvatix.siodroid.cCommon.getLanguageString("SFTP_PASS"), null, "DM_PASSWORD_100A", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Test", (this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel")), 11, 390, 350, 65, com.zenvatix.siodroid.cCommon.getLanguageString("TEST_SFTP"), null, "DM_NUMERIC_0DEC", 0);
        // Applies a padded row style to the panel that groups the connection fields.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel").setLabelClass("RowOddPadding");

        //Manejador de valores
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object value) {
                AjustaEstados();

            }
        });
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object value) {
                AjustaEstados();

            }
        });

        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // Any exception from here on, including a null or non-numeric port, falls to the
                // catch block, which removes the busy indicator and shows an invalid-data alert.
                try {
                    // The indicator is created only if none is showing, so repeated clicks before
                    // a test finishes reuse the same one.
                    synchronized (IOBOBJECT) {
                        if (IOB == null) {
                            IOB = inoutBusy.show(ActivityForm, true);
                        }
                    }
                    String HOST = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue();
                    String PORT = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue();
                    String USER = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue();
                    String PASS = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue();
                    // Integer.valueOf turns the port text into a number, for example "22" becomes
                    // 22, while "abc" or an empty value throws NumberFormatException and leads to
                    // the alert below.
                    aSFTP.Test(HOST, Integer.valueOf(PORT), USER, PASS, new iSFTPCallback() {
                        @Override
                        public void completed(boolean res) {
                            // The callback is posted to the main thread by SendCompletedCallback,
                            // so the indicator is destroyed there on success and on failure alike;
                            // errors while destroying it are ignored.
                            try {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    // The indicator may already be null if the failure happened before it was
                    // shown; any exception from destroy is swallowed so the alert is still
                    // displayed.
                    try {
                        synchronized (IOBOBJECT) {
                            inoutBusy.destroy(IOB);
                            IOB = null;
                        }
                    } catch (Exception ee) {
                    }
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.SFTP_DATOS_NO_VALIDOS));
                    TheMensaje.setExtendedInfo("");
                    TheMensaje.Run();
                }

            }
        });
    }

    /**
     * Enables or disables the fields in two levels. When export is "I", every field below it is
     * disabled; otherwise the SFTP switch is enabled and the connection fields follow it. For
     * example, export "A" with SFTP "I" leaves only the SFTP switch usable. Any value other than
     * "I", including null, counts as on. The export switch itself is never disabled here.
     */
    private void AjustaEstados() {
        String MODO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue();
        String ESTADO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue();
        if (pBasics.isEquals("I", ESTADO)) {
            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").getComponentReference()).setEnabled(false);
            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(false);
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(false);
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(false);
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(false);
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(false);
            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(false);
        } else {
            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").getComponentReference()).setEnabled(true);
            if (pBasics.isEquals("I", MODO)) {
                ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(false);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(false);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(false);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(false);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(false);
                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(false);
            } else {
                ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(true);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(true);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(true);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(true);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(true);
                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(true);
            }
        }

    }

    /**
     * Reads each setting, normalises the two on/off flags so that anything other than "A" (null,
     * empty or any other text) becomes "I", and the mode so that anything other than "A" becomes
     * "M". The normalised value is written back before it is shown, so stored config always holds
     * one of those values afterwards. Host, port, user and password are shown exactly as stored.
     */
    private void LoadSelection() {
        String VALOR;
        VALOR = gsConfigData.GetConfig("CLNT", "EXP_JSON_ESTADO");
        if (!pBasics.isEquals("A", VALOR)) {
            VALOR = "I";
        }
        gsConfigData.SetConfig("CLNT", "EXP_JSON_ESTADO", VALOR);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "EXP_JSON_SFTP_ESTADO");
        if (!pBasics.isEquals("A", VALOR)) {
            VALOR = "I";
        }
        gsConfigData.SetConfig("CLNT", "EXP_JSON_SFTP_ESTADO", VALOR);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "EXP_JSON_SFTP_MODO");
        if (!pBasics.isEquals("A", VALOR)) {
            VALOR = "M";
        }
        gsConfigData.SetConfig("CLNT", "EXP_JSON_SFTP_MODO", VALOR);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "EXP_SFTP_HOST");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "EXP_SFTP_PORT");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "EXP_SFTP_USER");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").SetCurrentValue(VALOR);

        VALOR = gsConfigData.GetConfig("CLNT", "EXP_SFTP_PASS");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").SetCurrentValue(VALOR);

        // Must come last, after every editor has its value, because the enabled states are derived
        // from the switch values just set.
        this.AjustaEstados();
    }

    /**
     * Copies each editor's current value to its config key with no further checks; the result is
     * always true, which is what CanClose relies on when deciding whether closing may proceed
     * after saving.
     */
    private Boolean SaveSelection() {
        String VALOR = "";

        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "EXP_JSON_ESTADO", VALOR);

        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "EXP_JSON_SFTP_ESTADO", VALOR);
        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "EXP_JSON_SFTP_MODO", VALOR);

        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "EXP_SFTP_HOST", VALOR);
        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "EXP_SFTP_PORT", VALOR);
        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "EXP_SFTP_USER", VALOR);
        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "EXP_SFTP_PASS", VALOR);

        return true;
    }

    @Override
    public Boolean CanClose() {
        Boolean b;
        boolean canclose = true;

        boolean ismodified = true;

        String MODO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue();
        String ESTADO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue();

        // With export "A" but SFTP "I", for example, this block is skipped, so empty connection
        // fields do not stop the page from closing.
        if (pBasics.isEquals("A", ESTADO) && pBasics.isEquals("A", MODO)) {
            String VALOR;

            VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue();
            if (!pBasics.isNotNullAndEmpty(VALOR)) canclose = false;

            VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue();
            if (!pBasics.isNotNullAndEmpty(VALOR)) canclose = false;

            VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue();
            if (!pBasics.isNotNullAndEmpty(VALOR)) canclose = false;

            VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue();
            if (!pBasics.isNotNullAndEmpty(VALOR)) canclose = false;
        }

        if (!canclose) {
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Question);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            TheMensaje.setExtendedInfo("");
            b = TheMensaje.Run() ? true : false;
        } else if (ismodified) { //Pregunta si desea guardar los cambios al salir de la pantalla

            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Question);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            TheMensaje.setExtendedInfo("");
            // Both answers let the page close; only a true answer writes the values through
            // SaveSelection.
            b = TheMensaje.Run() ? (SaveSelection() ? true : false) : true;
        } else {
            b = SaveSelection() ? true : false;
        }
        return b;
    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateDataConnection() {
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

    /**
     * Handles data actions for this page: every Custom action is reported as handled by returning
     * true, and every other action kind returns false so it is left to the default handling.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(final gsAction Action) {
            Boolean b;
            switch (Action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(Action.getCodigo(), "testButton")) {
                    }

                    b = true;
                    break;
                default:
                    b = false;
                    break;
            }
            return b;
        }
    };

    /**
     * True only for non-empty text that contains a comma, such as "3,5".
     */
    private static boolean isValidValue(String value) {
        return pBasics.isNotNullAndEmpty(value) && value.contains(",");
    }

    /**
     * Parses the text before the first comma, so "3,5" gives 3. Unparseable text such as "x,5"
     * gives 0, and text without a comma also gives 0 because substring(0, -1) throws.
     */
    private static Integer getLeftValue(String value) {
        Integer valor;
        try {
            valor = Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception ex) {
            valor = 0;
        }
        return valor;
    }

    /**
     * Parses the text after the first comma, so "3,5" gives 5. Without a comma indexOf returns -1,
     * the substring starts at 0 and the whole text is parsed, so "7" gives 7; anything unparseable
     * gives 0.
     */
    private static Integer getRightValue(String value) {
        Integer valor;
        try {
            valor = Integer.parseInt(value.substring(value.indexOf(",") + 1));
        } catch (Exception ex) {
            valor = 0;
        }
        return valor;
    }

    /**
     * Work starts only when called from the UI thread; from any other thread the method returns at
     * once without connecting and without calling back. The network steps run on a new thread, and
     * each message and the callback are posted back to the main Looper.
     */
    public static void Test(final String SERVER, final int PORT, final String USER, final String PASSWORD, final iSFTPCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) { // checking if the current thread is UI thread
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // run this task in a separate thread
                    Looper.prepare();

                    cSFTPSender mSFTPSender = new cSFTPSender(SERVER, PORT);
                    mSFTPSender.setUserName(USER);
                    mSFTPSender.setPassword(PASSWORD);
                    // Each failing step posts an error toast and then a false result and stops, so
                    // the connection is not closed when it could not be opened.
                    if (!mSFTPSender.Connect()) {
                        ShowErrorMessage("SFTP_UNABLE_CONNECT_HOST");
                        SendCompletedCallback(callback, false);
                        return;
                    }
                    if (!mSFTPSender.CloseConnection()) {
                        ShowErrorMessage("SFTP_UNABLE_CLOSE_CONNECTION");
                        SendCompletedCallback(callback, false);
                        return;
                    }
                    // The toast is posted before the callback to the same main Looper, so it is
                    // queued ahead of the callback and both run in that order.
                    ShowInformationMessage("SFTP_CONNECTION_SUCCESS");
                    SendCompletedCallback(callback, true);
                }
            };
            thread.start();
        }

    }

    /**
     * Toasts must be shown on the UI thread, so the message is posted to the main Looper of the
     * shared psCommon context; the argument is a language key translated when the runnable runs.
     */
    public static void ShowErrorMessage(final String error) {
        Handler mainHandler = new Handler(psCommon.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(error));
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Same posting pattern as ShowErrorMessage, but shows an information toast; the parameter
     * holds a language key, not an error text.
     */
    public static void ShowInformationMessage(final String error) {
        Handler mainHandler = new Handler(psCommon.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(error));
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Delivers the result on the main thread so the receiver can update views directly; a null
     * callback is accepted and the posted runnable then does nothing.
     */
    public static void SendCompletedCallback(final iSFTPCallback callback, final boolean estado) {
        Handler mainHandler = new Handler(psCommon.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.completed(estado);
                }
            }
        };
        mainHandler.post(myRunnable);
    }

}
