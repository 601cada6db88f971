/*
 * Provides an assistant page where the user enters the database server address and a two-digit
 * register code. It loads these from the CAJA configuration section and saves them back, and on
 * client builds it licenses the device before closing. The constructor inflates the page into the
 * given parent and wires help text and the action listener. ViewInitialized fills the fields
 * through LoadSelection, which records the stored values in SERVIDOR_ANTERIOR and CAJA_ANTERIOR.
 * CanClose validates the fields, compares them with those stored values and calls SaveSelection or
 * TryToLicenseCli. Licensing runs as a chain of asynchronous calls, and on client builds the page
 * closes only through the OnCloseActions callback that ForceExit invokes.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.pSincronizar;

import java.text.DecimalFormat;

public class aSiogesServer extends gsGenericData {

    /**
     * Server value read by LoadSelection; an empty value marks a first configuration and selects
     * the direct save path in CanClose.
     */
    protected String SERVIDOR_ANTERIOR = "";
    /**
     * Register code read by LoadSelection; it is kept empty whenever no server was stored, so it
     * is never set without SERVIDOR_ANTERIOR.
     */
    protected String CAJA_ANTERIOR = "";
    /**
     * Holds what the inflater returned in InstantiatePage; with a non-null root that is the parent
     * layout itself, which Close empties.
     */
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;

    /**
     * Callback through which the page asks its owner to close, used by ForceExit once licensing or
     * syncing has been handled.
     */
    public interface OnCloseActions{
        public void onClose();
    }
    private OnCloseActions onCloseActions;

    public aSiogesServer(Object theParent, Context theContext, cSiodroidActivity form){
        super(null);

        // Must be set before InstantiatePage, which uses it to get the layout inflater.
        context = theContext;

        // Adds Codigo to the key list inherited from gsGenericData.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout)theParent,R.string._SiogesServer);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___SIOGESSERVER);
        form.setHelpMessage(R.string.HELPSIOGESSERVER);
        form.setSHelpCaption("Ayuda___SIOGESSERVER");
        // The string help message comes from the installation-type section of the help wrapper
        // rather than from a resource id.
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TipoInstalacion));

        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        // ODAEL_MODULE is already assigned here because field initializers run after the super
        // call and before the rest of the constructor body.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void setOnCloseActions(OnCloseActions closeactions){
        onCloseActions = closeactions;
    }

    public void InstantiatePage(LinearLayout root, int idcaption){
        // LayoutInflater.inflate with a non-null root attaches the assistpage layout to that root
        // and returns the root, so TMP refers to the parent, not to the page body.
        TMP = ((LinearLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.assistpage, root));
        viewRoot =(RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    public void Close(){
        super.Close();

        // The null check lets Close run more than once; a second call finds TMP cleared and only
        // runs the base Close.
        if (TMP!=null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    /**
     * Fills the editors from stored configuration; LoadSelection looks them up by name, so they
     * must already exist.
     */
    public void ViewInitialized(){
        LoadSelection();
    }


    public void CreateFields(){
        gsEditor Edt;

        // Two centered information labels sit above the server and register edits, and both edits
        // use the DM_NOMBRE_60 domain.
        EditorAdd("main",  pEnum.EditorKindEnum.Label, "Lbl_0",null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOSIOGESSERVER),null, true,"", 0);
        EditorAdd("main",  pEnum.EditorKindEnum.Label, "Lbl_1",null, 50, 91, -1, -2, cCommon.getLanguageString(R.string.INFOSIOGESSERVERSAMPLE),null, true,"", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Servidor",null, 50, 130, 450,65, cCommon.getLanguageString(R.string.Servidor_de_BBDD_),null, "DM_NOMBRE_60", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Caja",null, 50, 150, 200,65, cCommon.getLanguageString(R.string.codigo_de_caja),null, "DM_NOMBRE_60", 0);

        Edt = GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0");
        Edt.setLabelClass("CENTER");
        gsEditor jAL1 = GetDataViewFindById("main").EditorCollectionFindByName("Lbl_1");
        jAL1.setLabelClass("CENTER_BOLD");

    }

    private void LoadSelection(){

        // Reads the stored server for the CAJA section; this also becomes the baseline that
        // CanClose compares against.
        String resultado = gsConfigData.GetConfig("CAJA","SERVIDORSIOGES");
        SERVIDOR_ANTERIOR = resultado;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").SetCurrentValue(resultado);

        // Without a configured server the register code defaults to "02"
        if (!pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR)){
            // The default is written to the configuration immediately, not only shown in the
            // field.
            gsConfigData.SetConfig("CAJA", "CAJA", "02");
            resultado = "02";
        } else {
            resultado = gsConfigData.GetConfig("CAJA","CAJA");
        }
        // Example: with no stored server, CAJA_ANTERIOR becomes "" even though the field shows
        // "02", so CanClose treats the page as a first configuration.
        CAJA_ANTERIOR = pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR) ? resultado : "";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(resultado);



    }

    private Boolean SaveSelection(){

        String resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();

        // A null server is stored as is; otherwise "srv:8080 " is trimmed and becomes "srv:8080/".
        if (resultado!=null){
            resultado = resultado.trim();
            if (!resultado.endsWith("/")) resultado = resultado + "/";
        }

        gsConfigData.SetConfig("CAJA", "SERVIDORSIOGES", resultado);
        // Besides being persisted, the URL and the SIOGES sync kind are set on the shared static
        // sync settings.
        com.zenvatix.siobase.syncro.cCommon.URL = resultado;
        com.zenvatix.siobase.syncro.cCommon.SyncKind = com.zenvatix.siobase.syncro.cCommon.SyncKindEnum.SIOGES;

        resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();
        // Normalizing and writing back keeps the field and the stored value equal; for example "7"
        // is stored as "07".
        resultado = normalizeCaja(resultado);
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(resultado);
        gsConfigData.SetConfig("CAJA", "CAJA", resultado);

        Boolean b2;
        // On client builds licensing runs asynchronously and closes the page itself through
        // ForceExit, so false is returned to keep the page open for now.
        if (cMain.currentPragma.ISCLI){
            TryToLicenseCli();
            b2 = false;
        } else {
            b2 = true;
        }

        return  b2;
    }

    protected void TryToLicenseCli(){

        // The hardware id identifies this device in both the validity check and the registration
        // call.
        final String HWID = new pUniqueID(getContext()).getHardwareId();
        // The busy indicator is dismissed in every terminal branch below before a message is shown
        // or the page exits.
        final inoutBusy IOB = inoutBusy.show(context, true);

        // Check the license, then look for a free one, then register this device
        cDBCli.cCommIsValid IVAL = new cDBCli.cCommIsValid();
        IVAL.setOnListener(new cDBCli.cCommIsValid.OnListener() {
            @Override
            public void onResult(syClientes.syResult resultado, boolean isvalid) {
                // Already licensed: there is nothing to register, so the page closes at once.
                if (isvalid){
                    if (IOB!=null) IOB.dismiss();
                    ForceExit();
                } else {
                    cDBCli.cCommIsFree IFREE = new cDBCli.cCommIsFree();
                    IFREE.setOnListener(new cDBCli.cCommIsFree.OnListener() {
                        @Override
                        public void onResult(syClientes.syResult resultado, boolean isvalid) {
                            // No free license: the alert is shown and the page stays open, with
                            // the selection already stored.
                            if (!isvalid){
                                if (IOB!=null) IOB.dismiss();
                                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.NO_FREE_LIC));
                                TheMensaje.setExtendedInfo("");
                                TheMensaje.Run();
                            } else {
                                cDBCli.cCommAddCli ADDC = new cDBCli.cCommAddCli();
                                ADDC.setOnListener(new cDBCli.cCommAddCli.OnListener() {
                                    @Override
                                    public void onResult(syClientes.syResult resultado, boolean isvalid) {
                                        if (isvalid){
                                            if (IOB!=null) IOB.dismiss();

                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            TheMensaje.setKind(pEnum.MensajeKind.Information);
                                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.CLI_LICENSED_OK));
                                            TheMensaje.setExtendedInfo("");

                                            TheMensaje.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, Boolean resultado) {

                                                    // A sync is offered only on a reconfiguration, when
                                                    // both previous values were present; on a first
                                                    // setup the page just closes.
                                                    if (pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR) && pBasics.isNotNullAndEmpty(CAJA_ANTERIOR)){
                                                        // The question is posted to the main looper so that
                                                        // it is shown on the UI thread.
                                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Main_Mensaje_Sincronizar"), context, cCommon.getLanguageString("Main_Sincronizar"), cCommon.getLanguageString("Main_NoSincronizar"), new pQuestion.OnDialogResult() {

                                                                    @Override
                                                                    public void onResult(Object sender, pQuestion.DialogResult resultado) {

                                                                        final pQuestion.DialogResult RESULTADO = resultado;

                                                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                if (RESULTADO == pQuestion.DialogResult.OK) {
                                                                                    Intent PSI = new Intent(ActivityForm, pSincronizar.class);
                                                                                    ActivityForm.startActivity(PSI);
                                                                                }

                                                                                // ForceExit runs whether or not the sync activity
                                                                                // was started.
                                                                                ForceExit();

                                                                            }

                                                                        });

                                                                    }
                                                                });
                                                            }
                                                        });

                                                    } else {
                                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ForceExit();
                                                            }
                                                        });

                                                    }
                                                }
                                            });

                                            TheMensaje.Run();
                                        } else {
                                            // Registration failed: an alert is shown and the page
                                            // stays open.
                                            if (IOB!=null) IOB.dismiss();
                                            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                                            TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                            TheMensaje.setMessage(cCommon.getLanguageString(R.string.CLI_LICENSED_KO));
                                            TheMensaje.setExtendedInfo("");
                                            TheMensaje.Run();
                                        }
                                    }
                                });
                                // Registration sends the same hardware id that was checked.
                                ADDC.execute(HWID);
                            }
                        }
                    });
                    // The free-license query takes no argument, so it is not tied to this device.
                    IFREE.execute();
                }
            }
        });

        // Starts the chain; everything after this runs in the listeners, so the method returns
        // before any result arrives.
        IVAL.execute(HWID);

    }

    /**
     * Does nothing when no OnCloseActions callback was set.
     */
    protected void ForceExit(){
        if (this.onCloseActions != null){
            this.onCloseActions.onClose();
        }
    }

    public Boolean CanClose() {

        String SERVIDOR = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
        String CAJA = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();

        // Empty server or register: an alert is shown and, whatever its result, the method ends at
        // the final return false.
        if (!pBasics.isNotNullAndEmpty(SERVIDOR) || !pBasics.isNotNullAndEmpty(CAJA)){
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
            TheMensaje.setExtendedInfo("");
            if (!TheMensaje.Run()) return false;
        } else if (!isValidCajaValue(CAJA)){
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.El_campo_caja_ha_de_contener_un_valor_numerico_entre_01_y_99_));
            TheMensaje.setExtendedInfo("");
            if (!TheMensaje.Run()) return false;
        } else {

            // After validation the code is padded, so "7" becomes "07" and the comparison below
            // matches the normalized stored value.
            CAJA = normalizeCaja(CAJA);
            GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(CAJA);


        // Because CAJA_ANTERIOR is empty whenever SERVIDOR_ANTERIOR is, this is the
        // first-configuration case, and it is saved without asking.
        if (!pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR) && !pBasics.isNotNullAndEmpty(CAJA_ANTERIOR)){

            if (SaveSelection()) return Boolean.valueOf(true);

            return Boolean.valueOf(false);

        } else {

            // Unchanged values: client builds still run the license check and stay open until it
            // finishes, while other builds close at once.
            if (pBasics.isEquals(SERVIDOR_ANTERIOR,SERVIDOR) & pBasics.isEquals(CAJA_ANTERIOR,CAJA)) {
                if (cMain.currentPragma.ISCLI){
                    TryToLicenseCli();
                    return Boolean.valueOf(false);
                } else {
                    return Boolean.valueOf(true);
                }
            } else {

                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                TheMensaje.setExtendedInfo("");
                // A true result from the alert means the user agreed to save; otherwise execution
                // reaches the final return false.
                if (TheMensaje.Run()) {

                    if (SaveSelection()) {

                        // The sync question is non-modal, so true is returned before the user
                        // answers; OK starts the sync activity.
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Main_Mensaje_Sincronizar"), context, cCommon.getLanguageString("Main_Sincronizar"), cCommon.getLanguageString("Main_NoSincronizar"), new pQuestion.OnDialogResult() {

                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        if (resultado == pQuestion.DialogResult.OK) {
                            Intent PSI = new Intent(ActivityForm, pSincronizar.class);
                            ActivityForm.startActivity(PSI);
                        }
                    }

                });
                        return true;
                    } else {
                        // Client builds return false here because TryToLicenseCli closes the page
                        // later.
                        return false;
                    }
                }
            }
        }
        }

        return false;
    }

    /**
     * No toolbar, data connection, footer bar, filter bar or extra actions are built for this
     * page.
     */
    public void CreateToolBar(){
    }

    public void CreateDataConnection(){
    }

    public void CreateFooterBar(){
    }

    public void CreateActions(){

    }

    // Formats the register code with two digits, "02" if it is not numeric
    protected String normalizeCaja(String CAJA){
        // Fallback for a null or non-integer CAJA, since the parse exception is swallowed.
        String s = "02";
        try{
            int caja = Integer.parseInt(CAJA.trim());
            // The pattern "00" pads to at least two digits, so 7 gives "07" and 99 stays "99".
            DecimalFormat valeFormat2 = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
            s = valeFormat2.format(caja);
        } catch (Exception e){}

        return s;
    }

    protected boolean isValidCajaValue(String CAJA){

        boolean b = false;

        if (pBasics.isNotNullAndEmpty(CAJA)){
            try{
                // There is no trimming here, so " 7" is rejected even though normalizeCaja would
                // accept it.
                int caja = Integer.parseInt(CAJA);
                if (caja >= 1 && caja <= 99){
                    b = true;
                }
            } catch (Exception e){}

        }

        return b;
    }

    @Override
    public void CreateFilterBar() {

    }

    /**
     * Listener installed in the constructor; its switch has no cases, so every action returns
     * false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()){

            }
            return false;
        }
    };
}
