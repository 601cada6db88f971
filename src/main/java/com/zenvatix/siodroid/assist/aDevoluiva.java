/*
 * Shows an assistant page where the user switches the Devoluiva option on or off and fills in nine
 * supplier fields, all stored as "CLNT" configuration entries through gsConfigData. The
 * constructor inflates the page and registers the action listener. CreateFields builds one label,
 * one switch and nine text editors on the "main" view, and ViewInitialized later finds those
 * editors by the same names. ViewInitialized makes the switch enable or disable the nine text
 * editors, then calls LoadSelection, which fills the editors and keeps a snapshot of each stored
 * value in the *_ANTERIOR fields. CanClose compares the editors with those snapshots to decide
 * whether to block closing, save silently, skip saving or ask the user first.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

//Asistente
public class aDevoluiva extends gsGenericData {

    /**
     * Result of the inflate call in InstantiatePage, kept so Close can empty it.
     */
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;
    /**
     * Raw stored value of DEVOLUIVA_ACTIVADO as LoadSelection read it, before it is turned into
     * "S" or "N" for the switch; CanClose reads an empty or null value here as the first time the
     * page is used.
     */
    protected String ACTIVADO_ANTERIOR = "";

    /**
     * Snapshots of the stored supplier values, one per text editor, taken in LoadSelection and
     * compared field by field in CanClose to detect edits.
     */
    protected String ID_ANTERIOR = "";
    protected String NAME_ANTERIOR = "";
    protected String COMPANYNAME_ANTERIOR = "";
    protected String TAXID_ANTERIOR = "";
    protected String ADDRESS_ANTERIOR = "";
    protected String CITY_ANTERIOR = "";
    protected String PROVINCE_ANTERIOR = "";
    protected String ZIPCODE_ANTERIOR = "";
    protected String COUNTRY_ANTERIOR = "";


    /**
     * The ODAEL_MODULE field initializer runs after super() and before this body, so the listener
     * is already built when setOnDataActionAlternative receives it.
     */
    public aDevoluiva(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        // Must be assigned before InstantiatePage, which gets the layout inflater from context.
        context = theContext;

        Claves.add("Codigo");
        // Adds the assistant page layout into the parent passed in and sets the page caption.
        InstantiatePage((LinearLayout) theParent, R.string.Devoluiva);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___DEVOLUIVA);
        form.setHelpMessage(R.string.HELPDEVOLUIVA);

        AddLayer(false, -1, true);
        PageLayout = pEnum.pageLayout.Manual;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        //Capturamos el evento onDataActionExecute
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Because inflate is called with a non-null root, the layout is attached to root and root
     * itself is returned, so TMP is the parent container and the caption and body views are looked
     * up inside it.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {

        TMP = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setTypeface(psCommon.tf_Bold);

        // The card caption gets the same localized string as the visible caption text.
        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    /**
     * The null check makes a second Close call skip the clean-up. Because TMP is the parent given
     * to InstantiatePage, this removes every child of that container, not only the inflated page.
     */
    @Override
    public void Close() {

        super.Close();

        if (TMP != null) {

            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }


    /**
     * The page has no data connection of its own; LoadSelection and SaveSelection read and write
     * gsConfigData directly.
     */
    @Override
    public void CreateDataConnection() {
    }


    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateFields() {

        // The trailing newline adds a blank line under the information text. Editor names given
        // here are the keys ViewInitialized, LoadSelection, SaveSelection and CanClose use for
        // lookups, so renaming one means changing every lookup.
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFODEVOLUIVA) + "\n", null, true, "", 0);
        // The switch holds the strings "S" and "N"; the change listener and CanClose compare
        // against "S".
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Devoluiva_Activado", null, 50, 91, 450, 65, cCommon.getLanguageString(R.string.devoluiva_activado), null, "DM_ACTIVO", 0);
        // Edt_Id and Edt_Nombre share the value 100 and differ only in the value before it (50 and
        // 51). Edt_Ciudad and Edt_Provincia share 104 in the same way, and Edt_Postal and Edt_Pais
        // share 105.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Id", null, 50, 100, 200, 65, cCommon.getLanguageString(R.string.devoluiva_identificador), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Nombre", null, 51, 100, 400, 65, cCommon.getLanguageString(R.string.devoluiva_nombre), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_NombreCompany", null, 50, 101, 400, 65, cCommon.getLanguageString(R.string.devoluiva_nombrecompanyia), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_NIF", null, 50, 102, 400, 65, cCommon.getLanguageString(R.string.devoluiva_nif), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Direccion", null, 50, 103, 400, 65, cCommon.getLanguageString(R.string.devoluiva_direccion), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Ciudad", null, 50, 104, 200, 65, cCommon.getLanguageString(R.string.devoluiva_ciudad), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Provincia", null, 51, 104, 200, 65, cCommon.getLanguageString(R.string.devoluiva_provincia), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Postal", null, 50, 105, 200, 65, cCommon.getLanguageString(R.string.devoluiva_cpostal), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Pais", null, 51, 105, 200, 65, cCommon.getLanguageString(R.string.devoluiva_pais), null, "DM_NOMBRE_60", 0);
        // Centers the information label.
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateActions() {

    }

    /**
     * Reaches the switch widget through editor, component reference and component, because the
     * change listener is set on the gsEditSwitch itself.
     */
    @Override
    public void ViewInitialized() {

        gsEditor jAL0 = this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Devoluiva_Activado");
        final gsAbstractEditSwitch AES = (gsAbstractEditSwitch) jAL0.getComponentReference();
        gsEditSwitch ES = (gsEditSwitch) AES.getComponent();
        ES.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {

            @Override
            public void onChangeValue(Object sender, Object value) {
                // Only "S" enables the nine text editors; any other value, such as "N", disables
                // all of them, so the supplier fields can be edited only while the option is on.
                String V = (String) value;
                if (pBasics.isEquals("S", V)) {
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Id").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Nombre").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_NombreCompany").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_NIF").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Direccion").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Ciudad").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Provincia").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Postal").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Pais").getComponentReference()).setEnabled(true);
                } else {
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Id").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Nombre").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_NombreCompany").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_NIF").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Direccion").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Ciudad").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Provincia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Postal").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aDevoluiva.this.GetDataViewFindById("main").EditorCollectionFindByName("Edt_Pais").getComponentReference()).setEnabled(false);
                }
            }
        });

        // Runs last, so the *_ANTERIOR snapshots are filled once the view is ready and before
        // CanClose compares against them.
        LoadSelection();

    }


    /**
     * Reads ten CLNT keys in a fixed order. Each value is stored raw in its *_ANTERIOR field and
     * then put into the matching editor.
     */
    private void LoadSelection() {

        String resultado;

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_ACTIVADO");
        ACTIVADO_ANTERIOR = resultado;
        // Only the value shown in the switch is normalized: a stored "" or "X" shows as "N", while
        // ACTIVADO_ANTERIOR keeps the raw "" or "X". An empty raw value is what CanClose detects
        // as a first visit.
        if (!pBasics.isEquals(resultado, "S")) resultado = "N";
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Devoluiva_Activado").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ID");
        ID_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Id").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_NAME");
        NAME_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Nombre").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COMPANYNAME");
        COMPANYNAME_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NombreCompany").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_TAXID");
        TAXID_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NIF").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ADDRESS");
        ADDRESS_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Direccion").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_CITY");
        CITY_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Ciudad").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_PROVINCE");
        PROVINCE_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Provincia").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ZIPCODE");
        ZIPCODE_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Postal").SetCurrentValue(resultado);

        resultado = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COUNTRY");
        COUNTRY_ANTERIOR = resultado;
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Pais").SetCurrentValue(resultado);
    }

    /**
     * Writes the current editor values back to the same ten keys LoadSelection reads; the switch
     * value is written as it is, "S" or "N". Returns true once all ten are written.
     */
    private Boolean SaveSelection() {
        String resultado;

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Devoluiva_Activado").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_ACTIVADO", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Id").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ID", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Nombre").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_NAME", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NombreCompany").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COMPANYNAME", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NIF").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_TAXID", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Direccion").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ADDRESS", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Ciudad").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_CITY", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Provincia").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_PROVINCE", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Postal").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ZIPCODE", resultado);

        resultado = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Pais").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COUNTRY", resultado);

        return true;
    }


    /**
     * Registered in the constructor. It handles no action: the switch has only a default branch,
     * and every action returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            // Ninguna accion necesita tratamiento especial
            switch (action.getAction()) {
                default:
                    break;
            }
            return false;
        }
    };


    /**
     * Decides whether the page may close and saves on the way out. Every current editor value is
     * read first, so both checks work on one consistent set.
     */
    @Override
    public Boolean CanClose() {

        String ACTIVADO_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Devoluiva_Activado").GetCurrentValue();
        String ID_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Id").GetCurrentValue();
        String NAME_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Nombre").GetCurrentValue();
        String COMPANYNAME_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NombreCompany").GetCurrentValue();
        String TAXID_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NIF").GetCurrentValue();
        String ADDRESS_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Direccion").GetCurrentValue();
        String CITY_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Ciudad").GetCurrentValue();
        String PROVINCE_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Provincia").GetCurrentValue();
        String ZIPCODE_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Postal").GetCurrentValue();
        String COUNTRY_NUEVO = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Pais").GetCurrentValue();

        // Every branch below assigns b, so this starting value never decides the result by itself.
        Boolean b = true;

        // Check 1: si ha activado devoluIva, tiene que tener todos los campos informados
        if (pBasics.isEquals("S", ACTIVADO_NUEVO) && (
                !pBasics.isNotNullAndEmpty(ID_NUEVO) ||
                        !pBasics.isNotNullAndEmpty(NAME_NUEVO) ||
                        !pBasics.isNotNullAndEmpty(COMPANYNAME_NUEVO) ||
                        !pBasics.isNotNullAndEmpty(TAXID_NUEVO) ||
                        !pBasics.isNotNullAndEmpty(ADDRESS_NUEVO) ||
                        !pBasics.isNotNullAndEmpty(CITY_NUEVO) ||
                        !pBasics.isNotNullAndEmpty(PROVINCE_NUEVO) ||
                        !pBasics.isNotNullAndEmpty(ZIPCODE_NUEVO) ||
                        !pBasics.isNotNullAndEmpty(COUNTRY_NUEVO)
        )) {
            // Blocking case: the switch is "S" and at least one of the nine fields is null or
            // empty. For example, with the switch on and only Edt_Pais blank, the alert is shown,
            // nothing is saved and the page stays open. With the switch at "N", empty fields pass
            // this check.
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
            TheMensaje.setExtendedInfo("");
            TheMensaje.Run();
            b = false;
        }
        // Check 2: si ha cambiado la informacion nueva con respecto a la anterior, tiene que asegurarse que desea guardar la informacion
        else {

            //  Si esta vacia significa que entre por primera vez
            if (!pBasics.isNotNullAndEmpty(ACTIVADO_ANTERIOR)) {
                // First visit (nothing stored for DEVOLUIVA_ACTIVADO): all ten values are saved
                // without asking. This includes a switch left at "N" with blank fields, so the
                // next visit is no longer treated as the first.
                if (SaveSelection())
                    b = true;
                else
                    b = false;
            }
            // Si no esta vacia, pero la informacion es la misma: no hay problema
            else if (
                    pBasics.isEquals(ACTIVADO_ANTERIOR, ACTIVADO_NUEVO) &&
                            pBasics.isEquals(ID_ANTERIOR, ID_NUEVO) &&
                            pBasics.isEquals(NAME_ANTERIOR, NAME_NUEVO) &&
                            pBasics.isEquals(COMPANYNAME_ANTERIOR, COMPANYNAME_NUEVO) &&
                            pBasics.isEquals(TAXID_ANTERIOR, TAXID_NUEVO) &&
                            pBasics.isEquals(ADDRESS_ANTERIOR, ADDRESS_NUEVO) &&
                            pBasics.isEquals(CITY_ANTERIOR, CITY_NUEVO) &&
                            pBasics.isEquals(PROVINCE_ANTERIOR, PROVINCE_NUEVO) &&
                            pBasics.isEquals(ZIPCODE_ANTERIOR, ZIPCODE_NUEVO) &&
                            pBasics.isEquals(COUNTRY_ANTERIOR, COUNTRY_NUEVO)
            ) {
                // Nothing changed since LoadSelection, so closing is allowed without writing. Any
                // single difference, such as a switch moved from stored "S" to "N", falls through
                // to the question below.
                b = true;
            }
            // Si no esta vacia, y la informacion es diferente: el usuario tiene que decidir si guarda la informacion o no
            else {
                // Something differs from the stored values, so the user is asked whether to save;
                // the result of Run() chooses the branch.
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Question);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                TheMensaje.setExtendedInfo("");
                if (TheMensaje.Run()) {
                    if (SaveSelection()) {
                        b = true;
                    } else {
                        b = false;
                    }
                } else {
                    // Declining still lets the page close, but nothing is written; the
                    // configuration keeps the values LoadSelection read, and the edits are
                    // dropped.
                    b = true;
                }
            }
        }

        return b;
    }


}
