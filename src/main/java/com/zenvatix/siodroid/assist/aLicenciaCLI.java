/*
 * Runs the license registration page of a setup assistant: it shows a device hardware key and
 * takes a license number. It activates the license either online, in two server calls, or offline
 * from a typed key. ViewInitialized fills the fields, copies the hardware key to the clipboard and
 * starts an asynchronous server check. The check's result decides between PreFetchLicense followed
 * by FetchLicense, or FetchLicenseOffLine. A successful activation writes the "licensedef" shared
 * preferences and sets the cMain.isDemo and cMain.isLicensed flags. CanClose then stores the final
 * demo or licensed choice, and blocks leaving while neither holds.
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

/**
 * Grid-kind generic data page built in manual layout; every editor lives in the single data view
 * named "main", which all methods look up by editor name.
 */
public class aLicenciaCLI extends gsGenericData {

    /**
     * The view returned by inflating the page layout; Close clears its children and drops the
     * reference.
     */
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";
    /**
     * Set by the identity server check in ViewInitialized. It chooses the online path
     * (PreFetchLicense) over the offline one (FetchLicenseOffLine), and whether Edit_Contraclave
     * can be typed into.
     */
    protected boolean IsConnected = false;
    /**
     * Login code returned by a successful identity check and sent with both server license
     * requests; reset to "" when the check fails.
     */
    protected String LOGINCODE = "";

    /**
     * Click handler of the activation button Btn_. In the Belgium region, once the
     * CLNT/ASISTENTEFINALIZADO config value is "S", licensing is preceded by a confirmed deletion
     * of all sales. Otherwise it goes straight to InitiateLicensingProcess.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND = new gsEditor.OnEditorControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {

            String resultado = gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO");
            // Both conditions must hold; a missing config value or anything but "S" skips the
            // deletion and its dialog.
            if (cCommon.IsRegionBelgica() && pBasics.isEquals("S", resultado)) {
                pQuestion PQ = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario")
                        , cComponentsCommon.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_)
                        , context);
                // Only an OK answer continues; any other answer ends the click with no deletion
                // and no licensing attempt.
                PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        if (resultado == pQuestion.DialogResult.OK) {

                            // Queues the deletion on the main thread's looper, so it starts after
                            // the dialog callback has returned.
                            Handler h = new Handler(context.getMainLooper());
                            h.post(new Runnable() {
                                public void run() {
                                    final aBorradoParcial.cCallDelete cws = new aBorradoParcial.cCallDelete();
                                    cws.theContext = getContext();

                                    // Licensing continues only after a successful deletion; a
                                    // failed deletion shows a message and the license is not
                                    // requested.
                                    cws.setOnTaskCompleted(new aBorradoParcial.OnTaskCompleted() {
                                        public void TaskCompleted(Boolean iOK) {
                                            if (iOK) {
                                                pMessage.ShowMessageModal(context
                                                        , cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                                        , cCommon.getLanguageString(R.string.BORRADOSUCESSCONTINUE));
                                                // Runs after the modal message call, so the license
                                                // check follows the confirmation text.
                                                InitiateLicensingProcess();
                                            } else
                                                pMessage.ShowMessage(context
                                                        , cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                                        , cCommon.getLanguageString(R.string.BORRADOFAILURE));
                                        }
                                    });

                                    cws.execute(3);
                                }
                            });
                        }
                    }
                });
                // Shows the question; the rest of the flow happens in the result callback above.
                PQ.Run();
            } else {
                // Outside the Belgium case, or before the assistant is finished, licensing starts
                // immediately.
                InitiateLicensingProcess();
            }
        }
    };

    /**
     * Click handler of Btn_Historial: opens the activation history page as an unbound card under
     * the same window parent, with its own "main" layout.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND_HISTORIAL = new gsEditor.OnEditorControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            aLicenciasJSONHistorial cIF_I = new aLicenciasJSONHistorial(getWindowParent(), context);
            cIF_I.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
            cIF_I.setCardKind(pEnum.CardKind.Unbound);
            cIF_I.setCardParent(getWindowParent());
            cIF_I.CreateLayout("main");
        }
    };

    /**
     * Recomputes which controls are enabled from three inputs: the Switch_Demo value,
     * cMain.isLicensed and IsConnected. LoadSelection calls it directly, the identity check calls
     * it again once IsConnected is known, and it also runs on switch clicks. Any exception, for
     * example an editor lookup that fails, is swallowed and leaves the controls as they were.
     */
    gsAbstractEditBaseControl.OnAbstractControlClickListener OACCL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            try {
                // Demo mode ("D") locks every input and the activation button, since there is
                // nothing to activate.
                if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                } else {
                    // Unlicensed and not demo: the license number can be typed and the hardware
                    // key stays read-only.
                    if (!cMain.isLicensed) {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                        // The registration key is typed only when the server was not reached,
                        // because only the offline path reads it; online, FetchLicense fills it
                        // in.
                        if (!IsConnected)
                        {
                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(true);
                        } else {
                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                        }
                        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                    } else {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);

                        // Already licensed: all edits are locked, and the button caption, history
                        // button and expiry label follow the stored license persistence kind.
                        switch (cLicenseManager.getLicensePersistence()) {
                            case SAAS:
                                Date UNTIL1 = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL1.toLocaleString());
                                break;
                            case INICIAL:
                                Date UNTIL2 = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                // Perpetual initial licenses show an open-ended text instead of a
                                // date, although UNTIL2 is still read.
                                if (cLicenseManager.isLicensePerpetual()) //indefinida
                                    ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
                                else
                                    ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL2.toLocaleString());
                                break;
                            // Expiring licenses keep the history button visible but cannot be
                            // renewed from here.
                            case EXPIRATION:
                                Date UNTIL3 = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL3.toLocaleString());
                                break;
                            // Any other persistence kind hides the history and disables
                            // activation; Label_Until keeps whatever value it had.
                            default:
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
                                break;
                        }

                    }
                }
            } catch (Exception ignored) {
            }

        }
    };

    /**
     * Alternative data-action listener registered in the constructor; it reads the action and
     * always returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            action.getAction();
            return false;
        }
    };

    /**
     * Builds the page inside theParent, and points the hosting activity's help at the licensing
     * section. It takes over the activity's menu and form reference, which ClipboardManager
     * lookups and RestartApp use later.
     */
    public aLicenciaCLI(Object theParent, Context theContext, final cSiodroidActivity form) {
        super(null);

        context = theContext;
        // Registers "Codigo" as the key column of the generic data page.
        Claves.add("Codigo");

        // Must run before any field work, because it sets viewRoot, which the page content is
        // placed into.
        InstantiatePage((LinearLayout) theParent, R.string.Registro_de_la_aplicacion);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___Registro_de_la_aplicacion);
        form.setHelpMessage(R.string.HELPREGISTRODROID);
        form.setSHelpCaption("Ayuda___Registro_de_la_aplicacion");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Licensing));
        AddLayer(false, -1, true);
        pEnum.pageLayout lPAGELAYOUT = PageLayout;
        // The previous layout value is kept in lPAGELAYOUT before switching to manual placement,
        // which matches the explicit coordinates given in CreateFields.
        PageLayout = pEnum.pageLayout.Manual;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = (cSiodroidActivity) form;

        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * The page has no toolbar, filter bar, data connection or footer; these overrides are
     * intentionally empty so the base class builds none of them.
     */
    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateDataConnection() {

    }

    /**
     * Inflates the assistant page template into root, binds the body container as viewRoot and
     * writes the localized caption both into the bold header text and as the card caption.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {
        // With a non-null root, LayoutInflater.inflate attaches the layout to root and returns
        // root itself, so TMP refers to the parent passed in.
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void CreateFooterBar() {

    }

    /**
     * Lets the base class close first, then empties the inflated container so its views are
     * released with the page.
     */
    @Override
    public void Close() {
        super.Close();

        // The null check makes a second Close call harmless.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Runs once the editors exist: sets the switch and fields, derives the hardware key, copies it
     * to the clipboard, then asks the server asynchronously whether licensing is reachable.
     */
    @Override
    @SuppressLint("NewApi")
    public void ViewInitialized() {

        CreateValores();

        // Sets the controls once with IsConnected still false; the identity callback below repeats
        // this with the real connection state.
        LoadSelection();

        pUniqueID uni = new pUniqueID(getContext());
        uni.getDeviceUuid();

        // The hardware key is the decimal absolute value of the UUID's high 64 bits followed by
        // that of its low 64 bits. Example: high bits -5 and low bits 42 give A1 "5", A2 "42" and
        // A3 "542".
        String A1 = String.valueOf(Math.abs(uni.getDeviceUuid().getMostSignificantBits()));
        String A2 = String.valueOf(Math.abs(uni.getDeviceUuid().getLeastSignificantBits()));

        final String A3 = A1 + A2;
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(A3);

        // Copy the hardware key to the clipboard
        if (Build.VERSION.SDK_INT < 11) {
            // Below API 11 only the older text-only android.text.ClipboardManager exists.
            ClipboardManager clipboard = (ClipboardManager) ActivityForm.getSystemService(ActivityForm.CLIPBOARD_SERVICE);
            clipboard.setText(A3);
        } else {
            // From API 11 the content ClipboardManager takes a labelled ClipData item.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ActivityForm.getSystemService(ActivityForm.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Hardware KEY", A3);
            clipboard.setPrimaryClip(clip);
        }

        // Call to testing connection with the server
        final cJsonIdentity IDENTITY = new cJsonIdentity();
        IDENTITY.theContext = getContext();
        final cJsonIdentity.cInfo IDENTITYINFO = IDENTITY.new cInfo();
        // The callback runs after the asynchronous identity request finishes, so IsConnected and
        // LOGINCODE are not valid until then.
        IDENTITY.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {
            @Override
            public void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode rCode, Object resultado) {
                switch (rCode) {
                    case Successful:
                        // On success the result is a cStructs.Data whose login code authorizes the
                        // later license requests.
                        LOGINCODE = ((cStructs.Data)resultado).loginCode;
                        gsSioToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
                        IsConnected = true;
                        break;
                    // Every non-success code is treated as offline, which routes activation
                    // through the typed registration key.
                    default:
                        LOGINCODE = "";
                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
                        IsConnected = false;
                        break;
                }
                // Re-applies control states now that IsConnected is known, for example locking
                // Edit_Contraclave when online.
                OACCL.onClick(null, null);
            }
        });
        IDENTITY.execute(IDENTITYINFO);
    }

    @Override
    public void CreateActions() {
    }

    /**
     * Declares the page editors with their kinds, positions, sizes and captions. Switch_Demo takes
     * its values from the "DM_DEMO" domain, which yields "D" for demo and "L" for licensed, and
     * two labels carry the final true flag. Btn_ and Btn_Historial share the same coordinates.
     */
    @Override
    public void CreateFields() {
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.TextoLicenciar), null, true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Switch_Demo", null, 50, 95, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_licencia), null, false, "DM_DEMO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia", null, 50, 100, 380, 65, cCommon.getLanguageString(R.string.Numero_de_licencia_), null, false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Hardware", null, 50, 110, -1, -2, cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Contraclave", null, 50, 120, 300, 65, cCommon.getLanguageString(R.string.Clave_de_Registro_), null, false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_", null, 50, 140, -2, 65, cCommon.getLanguageString(R.string.Activar), null, false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_Historial", null, 50, 140, -2, 65, cCommon.getLanguageString("Historial"), null, false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Label_Until", null, 50, 141, -2, 35, "", null, false, "", 0);

        // Wires click handlers after all editors exist, since the lookups by name would find
        // nothing earlier.
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OCCL_LICENSEKIND);
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").setOnControlClickListener(OCCL_LICENSEKIND_HISTORIAL);
    }

    /**
     * Entry point of an activation attempt. It trims the license and hardware fields and writes
     * them back, checks the license number's kind and brand, then goes online or offline by
     * IsConnected.
     */
    protected void InitiateLicensingProcess() {
        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        // A null field value is left untouched; only non-null text is trimmed and written back.
        if (LL != null) {
            LL = LL.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);
        }
        if (HH != null) {
            HH = HH.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);
        }

        // Only the four listed license kinds proceed; any other kind derived from the number shows
        // the invalid-code warning.
        cJsonAction.LicenseKind RST = cJsonAction.getLicenseKind(LL);
        switch (RST) {
            case SiodroidOne:
            case SiodroidPro:
            case SiodroidServer:
            case SiodroidCli:
                if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(LL)))
                {
                    // Online activation asks the server first. Offline activation decrypts and
                    // checks the key the user typed in Edit_Contraclave.
                    if (IsConnected)
                        PreFetchLicense();
                    else
                    {
                        FetchLicenseOffLine((String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue());
                    }
                }
                else
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                break;
            default:
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                break;
        }
    }

    /**
     * First online step: sends the trimmed license, hardware key and login code with the
     * PrefetchLicense operation. On success it validates the returned activation and hands the
     * still-encrypted activation code to FetchLicense.
     */
    protected void PreFetchLicense() {
        cJsonAction cws = new cJsonAction();
        cws.theContext = getContext();
        final cJsonAction.cInfo cwsinfo = cws.new cInfo();
        cwsinfo.operation = cJsonAction.LicenseOperation.PrefetchLicense;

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

        // These request values come back in the callback as info.license and info.hKey for
        // comparison against the decrypted activation.
        cwsinfo.license = LL;
        cwsinfo.hKey = HH;
        cwsinfo.loginCode = LOGINCODE;

        cws.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
            public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {
                // A null result means no usable reply, whatever the code, and is reported as an
                // invalid code.
                if (resultado != null) {
                    // Label targeted by break l1 in the nested persistence switch, so that a
                    // rejected activation leaves both switches at once.
                    l1:
                    switch (rCode) {
                        case Error:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case InvalidUsrPwd:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Timeout:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case ErrorNoLicense:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        // Activation limit reached and license already in use share the "already
                        // used" warning; every other failure uses the invalid-code one.
                        case ErrorLimitActivations:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case ErrorAlreadyLicensed:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case Successful:
                            try {
                                // The server's activation code goes through cCrypt.Decrypt and is
                                // then parsed into license, hardware key and since/until fields; a
                                // null parse means unreadable content.
                                String ACODEUNCRY = new cCrypt().Decrypt(((cStructs.Data)resultado).activationCode);
                                cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
                                if (AD != null) {
                                    // The activation must name exactly the license and hardware
                                    // key that were sent; otherwise a license-type mismatch is
                                    // reported.
                                    if (pBasics.isEquals(AD.license, info.license) &&
                                            pBasics.isEquals(AD.hardwareKey, info.hKey)) {

                                        // Rejected activations leave the outer switch without fetching the license
                                        switch (cLicenseManager.getLicensePersistence(AD.license))
                                        {
                                            case SAAS:
                                            case INICIAL:
                                                // For SAAS and INICIAL licenses, an activation
                                                // already stored for this license, key and period is
                                                // never fetched again. Expired ones get a contact
                                                // message; current ones are reported as already
                                                // applied.
                                                if (cLicenseManager.isAlreadyInserted(AD.license,AD.hardwareKey,AD.since,AD.until)) {
                                                    // compareTo below zero means the until date lies
                                                    // before now.
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                        break l1;
                                                    }
                                                    else {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                        break l1;
                                                    }
                                                }
                                                else {
                                                    // A new activation that has already expired is
                                                    // refused, with a hint that the device clock may be
                                                    // wrong.
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                        break l1;
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        // Reached for other persistence kinds, or for a new SAAS
                                        // or INICIAL activation that has not expired. The
                                        // encrypted code is passed on unchanged.
                                        FetchLicense(((cStructs.Data)resultado).activationCode);

                                    } else {
                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                    }
                                } else {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                            } catch (NoSuchAlgorithmException e) {
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            }
                            break;
                        default:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                    }
                }
                else
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            }
        });
        cws.execute(cwsinfo);
    }

    /**
     * Second online step: shows the activation key in Edit_Contraclave and requests it with the
     * FetchLicense operation. After the same checks as PreFetchLicense it stores the license
     * locally and reports completion.
     */
    protected void FetchLicense(final String ActivationKey) {
        cJsonAction cws = new cJsonAction();
        cws.theContext = getContext();
        final cJsonAction.cInfo cwsinfo = cws.new cInfo();
        cwsinfo.operation = cJsonAction.LicenseOperation.FetchLicense;

        String LL1 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH1 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LL1 != null) {
            LL1 = LL1.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL1);
        }
        if (HH1 != null) {
            HH1 = HH1.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH1);
        }

        // Final copies so the anonymous callback can read the trimmed values when the request
        // finishes.
        final String LL = LL1;
        final String HH = HH1;

        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(ActivationKey);

        cwsinfo.license = LL;
        cwsinfo.hKey = HH;
        // Sends the activation key received from the prefetch, together with the login code from
        // the identity check.
        cwsinfo.activation = ActivationKey;
        cwsinfo.loginCode = LOGINCODE;

        cws.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
            public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {
                if (resultado != null) {
                    l1:
                    switch (rCode) {
                        case Error:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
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
                        case ErrorAlreadyLicensed:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case Successful:
                            try {
                                String ACODEUNCRY = new cCrypt().Decrypt(((cStructs.Data)resultado).activationCode);
                                cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
                                if (AD != null) {
                                    if (pBasics.isEquals(AD.license, info.license) &&
                                            pBasics.isEquals(AD.hardwareKey, info.hKey)) {
                                        // Rejected activations leave the outer switch without storing the license
                                        switch (cLicenseManager.getLicensePersistence(AD.license))
                                        {
                                            case SAAS:
                                            case INICIAL:
                                                if (cLicenseManager.isAlreadyInserted(AD.license,AD.hardwareKey,AD.since,AD.until)) {
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                        break l1;
                                                    }
                                                    else {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                        break l1;
                                                    }
                                                }
                                                else {
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                        break l1;
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        // Persists the activation in the private "licensedef"
                                        // preferences. LoadSelection reads LICENSE back, and
                                        // CanClose rewrites LICENSED.
                                        SharedPreferences SP = context.getSharedPreferences("licensedef", context.MODE_PRIVATE);
                                        SharedPreferences.Editor EDT = SP.edit();
                                        EDT.putBoolean("LICENSED", true);
                                        EDT.putString("LICENSE", LL);
                                        EDT.putString("HARDWAREID", HH);
                                        EDT.putString("KEY", ActivationKey);
                                        // commit writes synchronously, so the values are stored
                                        // before the flags change and the completion message
                                        // appears.
                                        EDT.commit();

                                        // Process-wide flags read by LoadSelection, OACCL and
                                        // CanClose; after this CanClose allows leaving the page.
                                        cMain.isDemo = false;
                                        cMain.isLicensed = true;

                                        cLicenseManager.addActivationInfo(LL, HH, ActivationKey);

                                        gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                                        // Runs last, once preferences, flags and license manager
                                        // all hold the new activation.
                                        OnRegisterComplete(ActivationKey);

                                    } else {
                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                    }
                                } else {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                            } catch (NoSuchAlgorithmException e) {
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            }
                            break;
                        default:
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                    }
                } else {
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                }
            }
        });
        cws.execute(cwsinfo);
    }

    /**
     * Activates without the server, using the key the user typed. The decrypted activation must
     * name the same license, and the device hardware key must start with the activation's
     * non-empty hardware key. Example: an activation key "5423" matches the device key "542317".
     * On a match it stores the license exactly as FetchLicense does.
     */
    protected void FetchLicenseOffLine(String ActivationKey) {
        String LL1 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH1 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LL1 != null) {
            LL1 = LL1.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL1);
        }
        if (HH1 != null) {
            HH1 = HH1.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH1);
        }

        final String LL = LL1;
        final String HH = HH1;

        try {
            String ACODEUNCRY = new cCrypt().Decrypt(ActivationKey);
            cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
            if (AD != null) {
                // Unlike the online path, no expiry or already-inserted check is made here, and a
                // failed match produces no message.
                if (pBasics.isEquals(AD.license, LL) &&
                        AD.hardwareKey != null && !AD.hardwareKey.isEmpty() &&
                        HH != null && HH.startsWith(AD.hardwareKey)) {

                    SharedPreferences SP = context.getSharedPreferences("licensedef", context.MODE_PRIVATE);
                    SharedPreferences.Editor EDT = SP.edit();
                    EDT.putBoolean("LICENSED", true);
                    EDT.putString("LICENSE", LL);
                    EDT.putString("HARDWAREID", HH);
                    EDT.putString("KEY", ActivationKey);
                    EDT.commit();

                    cMain.isDemo = false;
                    cMain.isLicensed = true;

                    cLicenseManager.addActivationInfo(LL, HH, ActivationKey);

                    gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                    OnRegisterComplete(ActivationKey);
                }

            } else {
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            }
        } catch (NoSuchAlgorithmException e) {
            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        }

    }

    /**
     * Hook called first by ViewInitialized; empty here.
     */
    protected void CreateValores() {
    }

    /**
     * Tells a perpetual activation from a dated one: true only when the decrypted activation's
     * until value equals "2999-12-31 23:59:59". A parse failure or a NoSuchAlgorithmException
     * gives false.
     */
    private boolean getIndefinida(String ACODE)
    {
        boolean resultado = false;
        try {
            String ACODEUNCRY = new cCrypt().Decrypt(ACODE);
            cJsonAction.ParseActivationKey localAD = cJsonAction.getActivation(ACODEUNCRY);
            if (localAD != null) {
                resultado = pBasics.isEquals(localAD.until,"2999-12-31 23:59:59");
            }
        }
        catch (NoSuchAlgorithmException e) {}
        return resultado;
    }
    /**
     * Decrypts and parses the activation and converts its until text to a Date for display. On
     * NoSuchAlgorithmException it returns 1900-01-01 00:00:00 instead.
     */
    private Date getUntilDate(String ACODE)
    {
        Date resultado = null;
        try {
            String ACODEUNCRY = new cCrypt().Decrypt(ACODE);
            cJsonAction.ParseActivationKey localAD = cJsonAction.getActivation(ACODEUNCRY);
            resultado = cLicenseManager.convertToDateTime(localAD.until);
        }
        catch (NoSuchAlgorithmException e) {
            resultado = cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
        }
        return resultado;
    }

    /**
     * Final step of both activation paths. It tells the user how long the license lasts by its
     * persistence kind, notifies the Belgium-region listener when one is set, and for server
     * licenses restarts the app after the user closes a notice.
     */
    void OnRegisterComplete(String ACODE)
    {
        // INICIAL licenses can be perpetual or dated; SAAS and EXPIRATION always show a date;
        // other kinds show no message.
        switch (cLicenseManager.getLicensePersistence())
        {
            case INICIAL:
                if (getIndefinida(ACODE))
                {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa permanentemente."),"");
                }
                else
                {
                    Date UNTIL = getUntilDate(ACODE);
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + UNTIL.toLocaleString(),"");
                }
                break;
            case SAAS:
            case EXPIRATION:
                Date UNTIL = getUntilDate(ACODE);
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + UNTIL.toLocaleString(),"");
                break;
        }

        // The listener is optional; without one the Belgium case simply continues.
        if (cCommon.IsRegionBelgica() && onLicenseCompletedListener != null) {
            onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
        }

        // The restart runs only from the message callback, so it waits for the user to dismiss the
        // notice.
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    ((cMain)context.getApplicationContext()).RestartApp(ActivityForm);
                }
            });
    }

    /**
     * Puts the stored state on screen. Switch_Demo is set to "D" in demo and to read-only "L"
     * otherwise, and licensed installs lock the switch and show the saved license number. The
     * final OACCL call then sets the other controls.
     */
    private void LoadSelection() {

        ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setOnControlClickListener(OACCL);

        if (cMain.isDemo)
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("D");
        else {
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("L");
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").setEditorReadOnly(true);
        }

        if (cMain.isLicensed) {
            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setEnabled(false);

            // The default "" leaves Edit_Licencia empty when nothing was saved.
            SharedPreferences SP = context.getSharedPreferences("licensedef", context.MODE_PRIVATE);
            String CADE = SP.getString("LICENSE", "");

            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(CADE);

        }
        OACCL.onClick(null, null);
    }

    /**
     * Always returns true; nothing is saved here.
     */
    private Boolean SaveSelection() {
        Boolean Result = true;

        return Result;
    }

    /**
     * Decides whether the page may close, and stores the chosen mode. Demo mode always closes and
     * marks the install unlicensed. An unlicensed non-demo choice shows an alert and keeps the
     * page open. A licensed install closes and rewrites LICENSED as true.
     */
    @Override
    public Boolean CanClose() {
        Boolean iOK = true;

        // Demo is checked first, so picking "D" drops an earlier licensed state in both
        // preferences and flags.
        if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {

            iOK = true;

            SharedPreferences SP = context.getSharedPreferences("licensedef", context.MODE_PRIVATE);
            SharedPreferences.Editor EDT = SP.edit();
            EDT.putBoolean("LICENSED", false);
            EDT.commit();

            cMain.isDemo = true;
            cMain.isLicensed = false;

        } else if (!cMain.isLicensed) {
            // Alert shown when neither demo nor an activated license is chosen; returning false
            // keeps the user on this page.
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.ParaPoderContinuar));
            TheMensaje.setExtendedInfo("");
            TheMensaje.Run();
            iOK = false;
        }
        else
        {
            // Only LICENSED and isDemo are touched here; the license, hardware and key values
            // saved at activation stay as they are.
            iOK = true;

            SharedPreferences SP = context.getSharedPreferences("licensedef", context.MODE_PRIVATE);
            SharedPreferences.Editor EDT = SP.edit();
            EDT.putBoolean("LICENSED", true);
            EDT.commit();

            cMain.isDemo = false;

        }
        return iOK;
    }

    /**
     * Callback for pages that must continue after a license completes in the Belgium region;
     * OnRegisterComplete calls it with this page.
     */
    public interface OnLicenseCompletedListener {
        void onLicensedOnBelgiumRegion(Object page);
    }

    public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener) {
        this.onLicenseCompletedListener = listener;
    }

    /**
     * Null by default, meaning no Belgium-region follow-up is run.
     */
    public OnLicenseCompletedListener onLicenseCompletedListener = null;

}
