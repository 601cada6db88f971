/*
 * Shows a license-registration page on the gsGenericData framework and activates the app either
 * through a license server or offline with a typed activation key. ViewInitialized fills the
 * hardware key from the device UUID and copies it to the clipboard. It then asks cJsonIdentity
 * whether the server is reachable; that callback stores IsConnected and LOGINCODE and reruns OACCL
 * to enable or disable the editors. Pressing Btn_ goes through InitiateLicensingProcess, which
 * either chains PreFetchLicense into FetchLicense or calls FetchLicenseOffLine. Each successful
 * path writes the "licensedef" preferences, sets the cMain flags, records the activation and ends
 * in OnRegisterComplete. CanClose later makes the stored LICENSED value agree with the switch.
 */
package com.zenvatix.siodroid.assist;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siobase.jsonlicense.cJsonIdentity;
import com.zenvatix.siobase.jsonlicense.cStructs;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class aLicenciaJSON extends gsGenericData {

    /**
     * Holds the layout returned by InstantiatePage. Close clears its children and sets it to null,
     * so the cleanup runs only once.
     */
    private LinearLayout TMP;
    protected String ValorAnterior = "";
    /**
     * Set only by the cJsonIdentity callback started in ViewInitialized and false until that reply
     * arrives. If Btn_ is pressed before then, InitiateLicensingProcess takes the offline branch.
     * OACCL also reads it to decide whether Edit_Contraclave is editable.
     */
    protected boolean IsConnected = false;
    /**
     * Login code returned by a successful identity check and sent with every PrefetchLicense and
     * FetchLicense request. It is reset to the empty string whenever the identity check ends with
     * any other result code.
     */
    protected String LOGINCODE = "";

    protected gsAbstractEditGridView eGV;

    public aLicenciaJSON(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        // Must be set before InstantiatePage, which takes the LayoutInflater from
        // context.getSystemService.
        this.context = theContext;

        //Identificadio de la fila en la tabla (ID) (Opcional)
        Claves.add("Codigo");

        //Layout principal
        InstantiatePage((LinearLayout) theParent, R.string.Registro_de_la_aplicacion);
        // Set after InstantiatePage has built the view tree.
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Ayuda de la página (Opcional)
        form.setHelpCaption(R.string.Ayuda___Registro_de_la_aplicacion);
        // Help is set in two forms on the hosting activity: resource ids through setHelpCaption
        // and setHelpMessage, and a caption key plus the licensing section from cHelpWrapper
        // through setSHelpCaption and setSHelpMessage.
        form.setHelpMessage(R.string.HELPREGISTRODROID);
        form.setSHelpCaption("Ayuda___Registro_de_la_aplicacion");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Licensing));

        //Definicion de un layer principal
        this.AddLayer(false, -1, true);

        //Permitimos que dibuje los editores libremente en el layout (sin orden vertical en una columna - FLOW)
        this.PageLayout = pEnum.pageLayout.Manual;

        //Necesario para mostrar información en el mimso menú (Opcional)
        this.ActivityMenu = form.ActivityMenu;
        //Llamada a la activity del formulaario (Opcional)
        this.ActivityForm = form;

        // Instance field initializers run after super(null) returns and before this constructor
        // body, so ODAEL_MODULE is already assigned when it is registered here.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    //Cargamos el layout del xml (Obligatorio)
    public void InstantiatePage(LinearLayout root, int idcaption) {

        // The inflater comes from the stored context, which is why the constructor assigns context
        // first.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a non-null root is passed, inflate attaches the assistpage layout to root and
        // returns root itself. TMP is therefore the parent layout. The findViewById calls below
        // search all of it, and Close empties it.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        // The body container of the inflated page becomes viewRoot, the view that holds the
        // editors.
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        //Datos del título de la tarjeta derecha (Opcional)
        this.setCardCaption(cCommon.getLanguageString(idcaption));

    }

    /**
     * Runs the base cleanup first, then empties the layout held in TMP and drops the reference.
     */
    @Override
    public void Close() {

        super.Close();

        // The null check turns a second Close into a no-op for this block.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    /**
     * NewApi is suppressed for the android.content.ClipboardManager branch below, which runs only
     * on HONEYCOMB or later.
     */
    @SuppressLint("NewApi")
    @Override
    public void ViewInitialized() {

        // CreateValores does nothing in this class. It is protected, so a subclass can add setup
        // that runs before the selection is loaded.
        CreateValores();

        //Carga de los datos elegidos para la pantalla (Opcional)
        LoadSelection();


        //Añadimos el clipboard
        pUniqueID uni = new pUniqueID(getContext());


        uni.getDeviceUuid();
        // The hardware key is the decimal absolute value of the UUID's high 64 bits followed by
        // that of its low 64 bits. For example, a high half of -12 and a low half of 345 give "12"
        // + "345" = "12345". Math.abs(Long.MIN_VALUE) returns Long.MIN_VALUE, so that one value
        // keeps its minus sign.
        String A1 = String.valueOf(Math.abs(uni.getDeviceUuid().getMostSignificantBits()));
        String A2 = String.valueOf(Math.abs(uni.getDeviceUuid().getLeastSignificantBits()));
        String A3 = A1 + A2;

        // This is the only place that fills Edit_Hardware, and OACCL keeps it disabled, so users
        // cannot type this value.
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(A3);

        // Below HONEYCOMB, the older android.text.ClipboardManager and its setText are used. From
        // HONEYCOMB on, a plain-text ClipData labelled "Hardware KEY" is set as the primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)
                    this.ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(A3);

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    this.ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Hardware KEY", A3);
            clipboard.setPrimaryClip(clip);
        }



        //Vamos a comprobar si hay servidor de licencias y tenemos acceso


        cJsonIdentity IDENTITY = new cJsonIdentity();
        // The identity task is given the page's context before execute.
        IDENTITY.theContext = this.getContext();

        // cInfo is an inner class of cJsonIdentity, so it is created through the IDENTITY
        // instance. It is sent without any fields set.
        final cJsonIdentity.cInfo IDENTITYINFO = IDENTITY.new cInfo();

        // Only Successful counts as connected. Every other result code clears LOGINCODE, shows the
        // unreachable-server warning and marks the page offline.
        IDENTITY.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode rCode, Object resultado) {

                switch (rCode) {
                    case Successful:
                        // On success, the result object is cast to cStructs.Data to read its
                        // loginCode.
                        LOGINCODE = ((cStructs.Data) resultado).loginCode;
                        gsSioToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
                        IsConnected = true;
                        break;
                    default:
                        LOGINCODE = "";
                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
                        IsConnected = false;
                        break;
                }

                // Re-runs the enable/disable logic, because whether Edit_Contraclave is editable
                // depends on the IsConnected value just set. OACCL ignores both null arguments.
                OACCL.onClick(null, null);
            }

        });
        // Execution continues in the callback above once the identity task reports its result.
        IDENTITY.execute(IDENTITYINFO);


    }

    //Metodo de creación de los elementos a editar de la pagina (Obligatorio)
    @Override
    public void CreateFields() {

        // Every editor goes into the data view "main", and all other methods look them up by these
        // exact names. Renaming an editor means changing every
        // GetDataViewFindById("main").EditorCollectionFindByName lookup that uses it.
        this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.TextoLicenciar), null, Boolean.valueOf(true), "", 0);
        // Switch_Demo holds "D" or "L". LoadSelection sets it from cMain.isDemo, and both OACCL
        // and CanClose test it for "D".
        this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Switch_Demo", null, 50, 95, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_licencia), null, Boolean.valueOf(false), "DM_DEMO", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia", null, 50, 100, 380, 65, cCommon.getLanguageString(R.string.Numero_de_licencia_), null, Boolean.valueOf(false), "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Hardware", null, 50, 110, -1, -2, cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, Boolean.valueOf(true), "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Contraclave", null, 50, 120, 300, 65, cCommon.getLanguageString(R.string.Clave_de_Registro_), null, Boolean.valueOf(false), "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_", null, 50, 140, -2, 65, cCommon.getLanguageString(R.string.Activar), null, Boolean.valueOf(false), "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_Historial", null, 50, 140, -2, 65, cCommon.getLanguageString("Historial"), null, Boolean.valueOf(false), "", 0);
        // Label_Until starts empty. OACCL fills it with the expiry text once the app is licensed.
        this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Label_Until", null, 50, 141, -2, 35, "", null, Boolean.valueOf(false), "", 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        // Btn_ starts the activation flow. Btn_Historial opens the activation history popup.
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OCCL_LICENSEKIND);
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").setOnControlClickListener(OCCL_LICENSEKIND_HISTORIAL);

    }


    //Funcionamiento del boton activar
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND = new gsEditor.OnEditorControlClickListener() {

        // Reads the CLNT/ASISTENTEFINALIZADO setting. When cCommon.IsRegionBelgica() is true and
        // the value equals "S", activation is allowed only after the user confirms that all sales
        // will be deleted and the deletion succeeds. In every other case it goes straight to
        // InitiateLicensingProcess.
        public void onClick(Object sender, final gsEditor editor) {
            String resultado = gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO");

            //Si es belga y ya se terminó el asistente, preguntamos si quiere borrar todas las ventas antes de activar
            if (cCommon.IsRegionBelgica() && pBasics.isEquals("S", resultado)) {
                pQuestion PQ = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_), context);
                PQ.setOnDialogResult(new pQuestion.OnDialogResult() {

                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        // Any answer other than OK ends the flow here, so no activation is
                        // attempted.
                        if (resultado == pQuestion.DialogResult.OK) {
                            // Posting through a Handler on the main looper makes the delete task
                            // start on the UI thread, whatever thread delivers the dialog result.
                            final Handler h = new Handler(context.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    aBorradoParcial.cCallDelete cws = new aBorradoParcial.cCallDelete();

                                    cws.theContext = aLicenciaJSON.this.getContext();

                                    cws.setOnTaskCompleted(new aBorradoParcial.OnTaskCompleted() {

                                        @Override
                                        public void TaskCompleted(Boolean resultado) {

                                            // Activation continues only when the delete task
                                            // reports true. On false the user sees the failure
                                            // message and nothing else happens.
                                            if (resultado) {
                                                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESSCONTINUE));
                                                InitiateLicensingProcess();
                                            } else
                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE));
                                        }
                                    });
                                    // The argument 3 is passed unchanged to
                                    // aBorradoParcial.cCallDelete.
                                    cws.execute(3);
                                }
                            });
                        }
                    }
                });
                // Only shows the question. The rest of the flow runs inside onResult.
                PQ.Run();
            } else
                InitiateLicensingProcess();
        }
    };

    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND_HISTORIAL = new gsEditor.OnEditorControlClickListener() {

        public void onClick(Object sender, final gsEditor editor) {

            // Opens the activation history as an unbound popup card under the page's window
            // parent. The caption and parent are set before CreateLayout("main") builds it.
            aLicenciasJSONHistorial cIF_I = new aLicenciasJSONHistorial(getWindowParent(), context);
            //Caption del popup (Opcional)
            cIF_I.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
            //Id. de identificador .. (Obligatorio)
            cIF_I.setCardKind(pEnum.CardKind.Unbound);
            //Juego de ordenes a ejecutar al cerrar el popup (Opcional)
            cIF_I.setCardParent(getWindowParent());
            //Layout principal del popup (Opcional)
            cIF_I.CreateLayout("main");

            return;

        }
    };

    /**
     * Normalises the two inputs, checks the license code, then picks the online or offline path.
     * Trimmed values are written back to the editors, so later reads, including those in
     * PreFetchLicense and FetchLicense, see the trimmed text.
     */
    protected void InitiateLicensingProcess() {

        //Compruebo ambos campos
        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        // A null value stays null and is passed on to cJsonAction.getLicenseKind as is.
        if (LL != null) {
            LL = LL.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);
        }

        if (HH != null) {
            HH = HH.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);
        }

        //Miro el tipo de licencia y si no coincide con el tipo de programa la rechazo

        cJsonAction.LicenseKind RST = cJsonAction.getLicenseKind(LL);

        // Only the SiodroidOne, SiodroidPro, SiodroidServer and SiodroidCli kinds go further. Any
        // other kind gets the invalid-code warning.
        switch (RST) {
            case SiodroidOne:
            case SiodroidPro:
            case SiodroidServer:
            case SiodroidCli:
                // Braces are omitted. The first else belongs to "if (IsConnected)" and the second
                // to the brand check. So a suitable brand leads to PreFetchLicense online, or to
                // FetchLicenseOffLine with the typed Edit_Contraclave value offline, and an
                // unsuitable brand gets the warning.
                if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(LL)))
                    if (IsConnected)
                        PreFetchLicense();
                    else
                        FetchLicenseOffLine((String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue());
                else
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                break;
            default:
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                break;
        }

    }


    //Consulta previa de la licencia en el servidor (prefetch)
    //Si la clave de activación recibida es válida, pedimos la activación real
    protected void PreFetchLicense() {

        // Asks the server with PrefetchLicense for the activation code of this license and
        // hardware key. The real activation is requested in FetchLicense only if the decrypted
        // code matches and passes the date checks.
        cJsonAction cws = new cJsonAction();

        cws.theContext = this.getContext();

        // Created through the cws instance because cInfo is an inner class of cJsonAction.
        final cJsonAction.cInfo cwsinfo = cws.new cInfo();

        cwsinfo.operation = cJsonAction.LicenseOperation.PrefetchLicense;

        //Compruebo ambos campos
        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        // The trim is repeated here, so the request carries trimmed values even if this method is
        // called without InitiateLicensingProcess.
        if (LL != null) {
            LL = LL.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);
        }

        if (HH != null) {
            HH = HH.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);
        }


        cwsinfo.license = LL;
        cwsinfo.hKey = HH;
        // LOGINCODE comes from the identity check in ViewInitialized. It is empty if that check
        // did not succeed.
        cwsinfo.loginCode = LOGINCODE;


        cws.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {

                // A null result gets the invalid-code warning whatever rCode says.
                if (resultado != null) {

                    // InvalidUsrPwd, Timeout, ErrorNoLicense and unlisted codes all show the
                    // invalid-code warning. ErrorLimitActivations and ErrorAlreadyLicensed show
                    // the already-used warning.
                    switch (rCode) {
                        case InvalidUsrPwd:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Timeout:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case ErrorNoLicense:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case ErrorLimitActivations:

                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case ErrorAlreadyLicensed:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case Successful:
                            try {

                                // The server sends the activation code encrypted. Decrypt declares
                                // NoSuchAlgorithmException, which the catch below turns into the
                                // invalid-code warning.
                                String ACODEUNCRY = new cCrypt().Decrypt(((cStructs.Data) resultado).activationCode);
                                cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

                                if (AD != null) {
                                    // info is the cInfo sent above, so the decrypted key must name
                                    // exactly the same license and hardware key as the request.
                                    if (pBasics.isEquals(AD.license, info.license) && pBasics.isEquals(AD.hardwareKey, info.hKey)) {
                                        // Only INICIAL and SAAS persistence kinds get the date
                                        // checks. Any other kind goes straight on to FetchLicense.
                                        switch (cLicenseManager.getLicensePersistence(AD.license)) {
                                            case INICIAL:
                                            case SAAS:

                                                //Ahora comprueba si contiene una fecha de activación válida
                                                if (!cLicenseManager.isAlreadyInserted(AD.license, AD.hardwareKey, AD.since, AD.until)) {
                                                    // compareTo below zero means the until date is
                                                    // strictly earlier than the current system time.
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                        // Returning leaves the callback, so FetchLicense is
                                                        // not called.
                                                        return;
                                                    }
                                                } else {
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                        return;
                                                    } else {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                        return;
                                                    }
                                                }

                                                break;
                                        }

                                        // The code is passed still encrypted, exactly as the
                                        // server sent it. FetchLicense stores and sends it in that
                                        // form.
                                        FetchLicense(((cStructs.Data) resultado).activationCode);
                                    } else
                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                } else
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            } catch (NoSuchAlgorithmException e) {
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            }
                            break;
                        default:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                    }
                } else
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));

            }

        });
        cws.execute(cwsinfo);
    }


    //Obtenemos la activación real
    protected void FetchLicense(final String ActivationKey) {

        // Requests the real activation with FetchLicense, sending the activation code obtained by
        // PreFetchLicense. On success it repeats PreFetchLicense's checks on the returned code,
        // then stores the license and sets the cMain flags.
        cJsonAction cws = new cJsonAction();

        cws.theContext = this.getContext();

        final cJsonAction.cInfo cwsinfo = cws.new cInfo();

        cwsinfo.operation = cJsonAction.LicenseOperation.FetchLicense;

        //Compruebo ambos campos
        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LL != null) {
            LL = LL.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);
        }

        if (HH != null) {
            HH = HH.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);
        }

        // LL and HH are reassigned above, so final copies are needed for the anonymous callback to
        // capture them.
        final String LI = LL;
        final String HI = HH;

        // The activation code is shown in Edit_Contraclave before the request starts, so it stays
        // visible even if the request fails.
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(ActivationKey);


        cwsinfo.license = LI;
        cwsinfo.hKey = HI;
        cwsinfo.activation = ActivationKey;
        cwsinfo.loginCode = LOGINCODE;


        cws.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {

                // Same result-code handling as in PreFetchLicense: a null result or any code other
                // than Successful ends with a warning and nothing is stored.
                if (resultado != null) {

                    switch (rCode) {
                        case InvalidUsrPwd:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Timeout:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case ErrorNoLicense:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case ErrorLimitActivations:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case ErrorAlreadyLicensed:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case Successful:
                            try {

                                String ACODEUNCRY = new cCrypt().Decrypt(((cStructs.Data) resultado).activationCode);
                                cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

                                if (AD != null) {
                                    if (pBasics.isEquals(AD.license, info.license) && pBasics.isEquals(AD.hardwareKey, info.hKey)) {
                                        // Same date rules as in PreFetchLicense. A recorded
                                        // activation, or an expired unrecorded one, stops before
                                        // anything is persisted.
                                        switch (cLicenseManager.getLicensePersistence(AD.license)) {
                                            case INICIAL:
                                            case SAAS:

                                                //Ahora comprueba si contiene una fecha de activación válida
                                                if (!cLicenseManager.isAlreadyInserted(AD.license, AD.hardwareKey, AD.since, AD.until)) {
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                        return;
                                                    }
                                                } else {
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                        return;
                                                    } else {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                        return;
                                                    }
                                                }

                                                break;
                                        }



                                        // Stores the activation in the "licensedef" preferences.
                                        // LoadSelection reads LICENSE from there to refill
                                        // Edit_Licencia, and CanClose rewrites LICENSED. commit
                                        // writes synchronously before the flags change.
                                        SharedPreferences SP = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor EDT = SP.edit();
                                        EDT.putBoolean("LICENSED", true);
                                        EDT.putString("LICENSE", LI);
                                        EDT.putString("HARDWAREID", HI);
                                        // The activation code saved under KEY is the encrypted
                                        // form that was sent to the server.
                                        EDT.putString("KEY", ActivationKey);
                                        EDT.commit();

                                        // These static flags on cMain drive OACCL, LoadSelection
                                        // and CanClose.
                                        cMain.isDemo = false;
                                        cMain.isLicensed = true;

                                        cLicenseManager.addActivationInfo(LI, HI, ActivationKey);

                                        gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                                        // OnRegisterComplete decrypts the same code again to build
                                        // the expiry message.
                                        OnRegisterComplete(ActivationKey);

                                    } else
                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                } else
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            } catch (NoSuchAlgorithmException e) {
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            }
                            break;
                        default:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                    }
                } else
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));

            }

        });
        cws.execute(cwsinfo);
    }


    //Creación de los elementos intermedios de un layout y personalizacion del mismo
    protected void CreateValores() {
    }


    //Si no está conectado utilizamos otra técnica para obtener los valores
    protected void FetchLicenseOffLine(final String ActivationKey) {

        //Compruebo ambos campos
        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        // Validates an activation code typed by the user entirely on the device, with no server
        // call and no date checks.
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LL != null) {
            LL = LL.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);
        }

        if (HH != null) {
            HH = HH.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);
        }

        final String LI = LL;
        final String HI = HH;

        try {
            // Decryption and parsing are the same as in the online path. A
            // NoSuchAlgorithmException or a null parse gives the invalid-code warning.
            String ACODEUNCRY = new cCrypt().Decrypt(ActivationKey);
            cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

            if (AD != null) {
                // The license must match exactly, but the hardware key only needs to start with
                // the decoded key. For example, an HH of "12345678" is accepted for a decoded
                // hardwareKey of "1234". If either check fails, the method ends without a message.
                if (pBasics.isEquals(AD.license, LL) && HH.startsWith(AD.hardwareKey)) {
                    // Persists and sets the flags exactly as FetchLicense does on success.
                    // HARDWAREID stores the full trimmed field, not the decoded prefix.
                    SharedPreferences SP = this.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                    SharedPreferences.Editor EDT = SP.edit();
                    EDT.putBoolean("LICENSED", true);
                    EDT.putString("LICENSE", LL);
                    EDT.putString("HARDWAREID", HH);
                    EDT.putString("KEY", ActivationKey);
                    EDT.commit();

                    cMain.isDemo = false;
                    cMain.isLicensed = true;

                    cLicenseManager.addActivationInfo(LI, HI, ActivationKey);

                    gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                    OnRegisterComplete(ActivationKey);
                }
            } else
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));

        } catch (NoSuchAlgorithmException e) {
            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        }

    }


    //Creación de la cabecera
    public void CreateToolBar() {

    }


    //Creación de los elementos intermedios de un layout y personalizacion del mismo
    public void CreateFilterBar() {

    }


    //Creación del pie
    public void CreateFooterBar() {

    }


    //Valores por defecto, obtención o lectura de editores en pantalla para modificar
    public void CreateActions() {
    }


    //Creación de una conexión (todo a la vez)
    public void CreateDataConnection() {
    }


    //Se dispara al pinchar en el switch (animación)
    gsAbstractEditBaseControl.OnAbstractControlClickListener OACCL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {

        // Sets which controls are usable for the current state. In demo mode ("D"), the three
        // edits and Btn_ are disabled. When not licensed, the license field and Btn_ are enabled
        // and the hardware field stays disabled. When licensed, the edits are locked and the
        // buttons and expiry label follow the license persistence kind.
        @Override
        public void onClick(Object sender, gsEditor editor) {
            try {
                // The value is read from Switch_Demo on every call, so a toggle or a call from the
                // identity callback sees the current position.
                if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);

                } else {
                    // A license can still be entered here. Edit_Hardware stays disabled because
                    // ViewInitialized fills it from the device.
                    if (cMain.isLicensed == false) {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(true);


                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);

                        // Offline, the user must type the activation code that FetchLicenseOffLine
                        // reads. Online, FetchLicense fills that field from the server reply, so
                        // it is locked.
                        if (!IsConnected)
                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(true);
                        else
                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);

                        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                    } else {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);

                        Date UNTIL;
                        // SAAS and INICIAL offer "Renovar" on an enabled Btn_. EXPIRATION disables
                        // Btn_. All three show Btn_Historial. Any other kind disables Btn_ and
                        // hides the history button.
                        switch (cLicenseManager.getLicensePersistence()) {
                            case SAAS:
                                UNTIL = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL.toLocaleString());
                                break;
                            case INICIAL:
                                UNTIL = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                // A perpetual INICIAL license shows the "indefinitely" text
                                // instead of a date.
                                if (cLicenseManager.isLicensePerpetual())
                                    ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
                                else
                                    ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL.toLocaleString());
                                break;
                            case EXPIRATION:
                                UNTIL = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL.toLocaleString());
                                break;
                            default:
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
                                break;
                        }
                    }
                }

            } catch (Exception ex) {


            }
        }
    };


    //Listeners por aqui abajo
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            // The switch has only a default branch, so this listener returns false for every
            // action.
            Boolean result = false;

            switch (action.getAction()) {
                default:
                    break;
            }

            return result;

        }
    };


    private Boolean SaveSelection() {

        return true;

    }

    /**
     * Returns true only when the decrypted key's until field equals the literal "2999-12-31
     * 23:59:59" exactly. A decryption failure or a null parse gives false.
     */
    private boolean getIndefinida(String ACODE) {

        boolean result = false;

        try {
            String ACODEUNCRY = new cCrypt().Decrypt(ACODE);
            cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

            if (AD != null) {
                if (pBasics.isEquals(AD.until, "2999-12-31 23:59:59"))
                    result = true;
            }
        } catch (NoSuchAlgorithmException e) {

        }

        return result;
    }

    /**
     * Decrypts the key and converts its until field to a Date. If decryption throws
     * NoSuchAlgorithmException, the result is the date converted from "1900-01-01 00:00:00".
     */
    private Date getUntilDate(String ACODE) {

        Date result = null;

        try {
            String ACODEUNCRY = new cCrypt().Decrypt(ACODE);
            cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

            result = cLicenseManager.convertToDateTime(AD.until);
        } catch (NoSuchAlgorithmException e) {
            result = cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
        }

        return result;
    }

    /**
     * Called after a successful activation, once addActivationInfo has run. It reads the global
     * persistence kind to choose the message. SAAS and EXPIRATION show the until date. INICIAL
     * shows either the permanent text or the date. Any other kind shows no message.
     */
    void OnRegisterComplete(String ACODE) {

        Date UNTIL;

        switch (cLicenseManager.getLicensePersistence()) {
            case SAAS:
            case EXPIRATION:
                UNTIL = getUntilDate(ACODE);

                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + UNTIL.toLocaleString(), "");
                break;
            case INICIAL:

                // getIndefinida and getUntilDate each decrypt the key again rather than reuse the
                // earlier parse.
                if (getIndefinida(ACODE)) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa permanentemente."), "");
                } else {
                    UNTIL = getUntilDate(ACODE);

                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + UNTIL.toLocaleString(), "");

                }

                break;
        }

        //Región belga: avisamos al listener de que se ha licenciado
        if (cCommon.IsRegionBelgica() && onLicenseCompletedListener != null)
            onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);

        //Si es un servidor, reiniciamos el programa
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.El_programa_se_reiniciara),
                    pEnum.MensajeKind.Information,
                    new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            ((cMain) context.getApplicationContext()).RestartApp(ActivityForm);
                        }
                    });
        }

    }

    /**
     * Restores the page from the cMain flags. It attaches OACCL to Switch_Demo so every toggle
     * re-evaluates the controls, and sets the switch to "D" for demo or to read-only "L"
     * otherwise. When licensed, it disables the switch and shows the stored LICENSE, which is the
     * empty string if none was saved.
     */
    private void LoadSelection() {

        //Añadimos la función del Switch y valores.
        ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setOnControlClickListener(OACCL);

        if (cMain.isDemo) {
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("D");
        } else {
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("L");
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").setEditorReadOnly(true);
        }

        if (cMain.isLicensed) {
            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setEnabled(false);

            SharedPreferences SP = this.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
            String CADE = SP.getString("LICENSE", "");
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(CADE);
        }

        // Runs before the server check answers, so IsConnected is still false on this pass. The
        // identity callback runs OACCL again later.
        OACCL.onClick(null, null);

    }


    //Comprueba si se puede cerrar la página y guarda el estado de la licencia
    @Override
    public Boolean CanClose() {
        // Returns true to let the page close. With the switch on "D", it stores LICENSED=false and
        // sets demo mode, even if a license was activated earlier. Otherwise an unlicensed app
        // gets an alert and the page stays open. A licensed one stores LICENSED=true, clears
        // isDemo and closes.
        boolean result = false;
        if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {
            SharedPreferences SP = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
            SharedPreferences.Editor EDT = SP.edit();
            EDT.putBoolean("LICENSED", false);
            EDT.commit();

            cMain.isDemo = true;
            cMain.isLicensed = false;

            result = true;
        } else {
            if (cMain.isLicensed == false) {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.ParaPoderContinuar));
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();
            } else {
                SharedPreferences SP = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                SharedPreferences.Editor EDT = SP.edit();
                EDT.putBoolean("LICENSED", true);
                EDT.commit();

                cMain.isDemo = false;
                result = true;
            }
        }

        return result;

    }

    //Listener que se avisa al licenciar en la región belga
    public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener) {
        // Stores one listener only. A later call replaces the earlier one, and null switches the
        // notification off.
        this.onLicenseCompletedListener = listener;
    }

    /**
     * Checked for null in OnRegisterComplete before it is called.
     */
    public OnLicenseCompletedListener onLicenseCompletedListener = null;

    public interface OnLicenseCompletedListener {
        /**
         * Receives this page as sender after activation completes when cCommon.IsRegionBelgica()
         * is true.
         */
        void onLicensedOnBelgiumRegion(Object sender);
    }


}
