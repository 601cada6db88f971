/*
 * Runs a yes/no wizard step that records whether articles have differentiations, stored under
 * config section "CLNT", key "DIFERENCIACIONESSINO". The constructor inflates the assistant page
 * and sets help and layout. CreateFields declares a label and a two-button grid bound to the
 * botones list. ViewInitialized then takes the grid component, fills botones with the "S" and "N"
 * choices and preselects the stored code. CanClose checks and persists the choice before the page
 * may close, keeping ValorAnterior as the value loaded at start.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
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

import java.util.ArrayList;

public class aDiferenciacionesSINO extends gsGenericData {
    protected gsAbstractEditGridView eGV;
    /**
     * Holds the inflated assistant page so Close can empty it and drop the reference.
     */
    private LinearLayout TMP;
    /**
     * Code loaded from configuration. It stays empty when nothing stored matches a button, and
     * CanClose uses that to tell a first choice from a change.
     */
    protected String ValorAnterior = "";
    /**
     * Same list instance is handed to the grid in CreateFields and refilled by CreateValores.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    // region INIT : Constructor para que todo funcione...Y Cargar Vista Concreta

    public aDiferenciacionesSINO(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);// esta aPlantilla especifica NO TIENE DATAINFO, es un WIZARD
        context = theContext;
        cSiodroidActivity a = form;
        // Registers "Codigo" as the key, the same field that identifies each button's choice.
        Claves.add("Codigo");
        int tmpResText = R.string._Trabaja_con_Diferenciaciones_por_Articulo_;
        InstantiatePage((LinearLayout) theParent, tmpResText);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___DIFERENCIACIONES_SI_NO);
        form.setHelpMessage(R.string.HELPDIFERENCIACIONESSINO);

        form.setSHelpCaption("Ayuda___DIFERENCIACIONES_SI_NO");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MatrixYN));
        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = a.ActivityMenu;
        ActivityForm = a;

        // ODAEL_MODULE is already assigned here, because field initializers run after super() and
        // before the rest of the constructor body.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    // endregion
    // region INIT + CLOSE + FILL : inicializar caption pagina
    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // pagina ASSIST general
        TMP = (LinearLayout) layoutInflater.inflate(R.layout.assistpage, root);
        // Later editors are placed inside this body container rather than in the whole inflated
        // page.
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        // caption normal de PAGINA ASISTENTE
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        super.Close();

        // The null check makes a second Close call skip the view cleanup.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    // endregion
    @Override
    public void ViewInitialized() {
        // editor grid
        eGV = (gsAbstractEditGridView) this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        // The values must exist before LoadSelection, which matches the stored code against the
        // grid's buttons.
        CreateValores();
        LoadSelection();//cargar las opciones de configuracion actuales
    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFields() {
        //LABELs
        //aniadir label
        this.EditorAdd("main",
                pEnum.EditorKindEnum.Label,
                "Lbl_", null,
                50, 90,
                -1, -2,
                cCommon.getLanguageString(R.string.INFODIFERENCIACIONESSINO),
                null, true,
                "", 0);
        //aniadir editor grid view

        this.EditorAdd("main",
                pEnum.EditorKindEnum.ButtonsGrid,
                "Grv_", null,
                50, 130,
                -1, -1,
                "", null, true, "", 0);

        //asignar caption al LABEL
        gsEditor MyEditor = this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
        // Centers the label's text.
        MyEditor.setLabelClass("CENTER");

        //estilo del grid
        MyEditor = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
        MyEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

        MyEditor.setGridViewKind(pEnum.GridViewKind.Buttons);
        MyEditor.setGridItemsType("Button");
        MyEditor.setGridCellsCanDecreaseSize(true);
        MyEditor.setGridCellsCanIncreaseSize(true);
        // Two columns and two rows give room for both buttons.
        MyEditor.setGridCols(2);
        MyEditor.setGridColsLow(2);
        MyEditor.setGridRows(2);

        MyEditor.setGridViewButtons(botones);
    }

    protected void CreateValores() {
        // Clearing first keeps repeated calls from adding duplicate buttons.
        botones.clear();

        pButtonSimple sup = new pButtonSimple();
        sup.Codigo = "S";
        sup.Nombre = cCommon.getLanguageString(R.string.Los_articulos_tienen_diferenciaciones);
        sup.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
        botones.add(sup);

        pButtonSimple pro = new pButtonSimple();
        pro.Codigo = "N";
        pro.Nombre = cCommon.getLanguageString(R.string.Los_articulos_NO_tienen_diferenciaciones);
        pro.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
        botones.add(pro);
    }

    private void LoadSelection() {
        // Example: a stored "N" matches the second button, so index 1 is selected and
        // ValorAnterior becomes "N". With no match, nothing is selected and ValorAnterior stays
        // "".
        String resultado = gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO");
        for (int i = 0; i < eGV.getButtons().size(); i++) {
            if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, resultado)) {
                eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
                this.ValorAnterior = resultado;
            }
        }
    }

    /**
     * Writes the selected button's code. With no selection it writes an empty string. Returns
     * whatever SetConfig reports.
     */
    private Boolean SaveSelection() {
        int i = -1;
        String resultado = "";
        Boolean res = false;
        i = eGV.getSelectedElement();
        if (i >= 0) {
            resultado = eGV.getButtons().get(i).Codigo;
        }
        res = gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", resultado);
        return res;
    }

    @Override
    public Boolean CanClose() {
        // Starts as false, so closing is refused unless a branch below allows it.
        Boolean can = false;

        int VActual = eGV.getSelectedElement();

        if (VActual >= 0) {
            // No prior stored value, so the choice is saved without asking and closing depends on
            // the save succeeding.
            if (pBasics.isEquals(this.ValorAnterior,"")) {
                if (SaveSelection()) {
                    can = true;
                } else {
                    can = false;
                }
            } else {
                // A changed choice asks the user. Yes saves and closes only if the save works. No
                // closes and keeps the old stored value.
                if (!pBasics.isEquals(this.ValorAnterior,eGV.getButtons().get(VActual).Codigo)) {
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Question);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    TheMensaje.setExtendedInfo("");
                    if (TheMensaje.Run()) {
                        if (SaveSelection()) {
                            can = true;
                        } else {
                            can = false;
                        }
                    } else {
                        can = true;
                    }
                } else {
                    // Same choice as loaded, so nothing needs saving.
                    can = true;
                }
            }
        } else {
            // Nothing selected: warn the user and keep the page open.
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
            TheMensaje.setExtendedInfo("");
            TheMensaje.Run();
            can = false;
        }
        return can;
    }

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            // Dispatches on the action's ordinal. Case 0 does nothing, and the method returns
            // false for every action.
            int IACCION = action.getAction().ordinal();
            //cuando pulsamos: un boton TOP, MULTIORDER, SORT...
            //o cualquier tecla de navegacion ABAJO,ARRIBA,ENTER,TAB,...
            switch (IACCION) {
                case 0:
                    break;
            }
            return false;
        }
    };

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }
}
