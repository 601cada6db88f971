/*
 * Shows a Yes/No choice of whether there are pack-type articles as a two-button grid. It keeps the
 * choice in the CLNT/PACKSSINO config entry. The framework calls CreateFields first, which hands
 * the button list to the grid editor. ViewInitialized then gets the grid component, fills that
 * same list with the "S" and "N" buttons, and preselects the stored code. CanClose decides whether
 * the page may close. It refuses when nothing is selected and saves silently on first setup. When
 * the choice differs from the one loaded, it asks before saving.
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

public class aPacksSINO extends gsGenericData {
    
    /**
     * Root of the inflated assist page; Close clears its children and drops the reference, and the
     * null check there makes a second Close harmless.
     */
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;
    /**
     * Code loaded from config by LoadSelection. It stays "" when the stored value matches no
     * button, and CanClose treats that as first-time setup and saves without asking.
     */
    protected String ValorAnterior = "";
    /**
     * Same list instance is passed to the grid in CreateFields and filled later by CreateValores,
     * so its contents are only present once ViewInitialized has run.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    public aPacksSINO(Object theParent, Context theContext,
                        cSiodroidActivity form){
        super(null);
        // Reference to the context
        context= theContext;

        Claves.add("Codigo");

        // The page must be inflated before setCardCaption and before the framework builds fields
        // into viewRoot.
        InstantiatePage((LinearLayout)theParent,
                R.string._Trabaja_con_Packs_de_Articulos_);

        super.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___PACKS_SI_NO);
        form.setHelpMessage(R.string.HELPPACKSSINO);
        form.setSHelpCaption("Ayuda___PACKS_SI_NO");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PacksYN));


        // Define the layout of the PageCardView
        super.PageLayout = pEnum.pageLayout.Single;

        super.ActivityMenu = form.ActivityMenu;
        super.ActivityForm = form;

        // Routes data actions to ODAEL_MODULE, which handles none of them.
        super.setOnDataActionAlternative(ODAEL_MODULE);



    }

    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(idcaption));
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
    public void CreateFields() {

        super.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOPACKSSINO), null, true, "", 0);
        // A grid of two columns and two rows holds the two option buttons, with cells allowed to
        // shrink or grow to fit.
        super.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);

        gsEditor lblEditor = super.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
        lblEditor.setLabelClass("CENTER");
        gsEditor grvEditor = super.GetDataViewFindById("main").EditorCollectionFindByName("Grv_");

        grvEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

        grvEditor.setGridViewKind(pEnum.GridViewKind.Buttons);
        grvEditor.setGridItemsType("Button");

        grvEditor.setGridCellsCanDecreaseSize(true);
        grvEditor.setGridCellsCanIncreaseSize(true);
        grvEditor.setGridCols(2);
        grvEditor.setGridColsLow(2);
        grvEditor.setGridRows(2);
        // The list is still empty here; CreateValores adds the buttons after the view exists.
        grvEditor.setGridViewButtons(botones);

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }


    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void ViewInitialized() {

        // The grid component only exists once the view is initialized. CreateValores must run
        // before LoadSelection, because LoadSelection scans the grid's buttons for the stored
        // code.
        eGV = (gsAbstractEditGridView) super.GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        CreateValores();
        LoadSelection();

    }

    protected void CreateValores() {

        // Cleared first so a repeated call leaves exactly the two buttons, not four.
        botones.clear();

        pButtonSimple botonSi = new pButtonSimple();
        botonSi.Codigo = "S";
        botonSi.Nombre = cCommon.getLanguageString(R.string.Hay_articulos_de_tipo_Pack);
        botonSi.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
        botones.add(botonSi);

        pButtonSimple botonNo = new pButtonSimple();
        botonNo.Codigo = "N";
        botonNo.Nombre = cCommon.getLanguageString(R.string.NO_hay_articulos_de_tipo_Pack);
        botonNo.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
        botones.add(botonNo);

    }


    /**
     * Every action falls through to default, so the listener always reports false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
        Boolean result = false;
        switch (action.getAction()) {
            default:
                break;
        }
        return result;
        }
    };

    /**
     * Example: a stored value of "N" matches button index 1, which gets selected, and
     * ValorAnterior becomes "N". If there is no match, nothing is selected and ValorAnterior stays
     * "".
     */
    private void LoadSelection() {

        String resultado = com.zenvatix.siobase.data.gsConfigData.GetConfig("CLNT", "PACKSSINO");

        for (int i = 0; i < eGV.getButtons().size(); i++) {
            if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, resultado)) {
                eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
                ValorAnterior = resultado;
            }
        }
    }

    /**
     * Writes the selected button's code, or "" when no button is selected, and returns whatever
     * SetConfig reports as success.
     */
    private Boolean SaveSelection() {

        String resultado = "";

        int v = eGV.getSelectedElement();

        if (v >= 0) {
            resultado = eGV.getButtons().get(v).Codigo;
        }

        return com.zenvatix.siobase.data.gsConfigData.SetConfig("CLNT", "PACKSSINO", resultado);

    }


    @Override
    public Boolean CanClose() {

        Boolean result = true;

        int VActual = eGV.getSelectedElement();

        // A selection plus an empty ValorAnterior means nothing valid was stored, so the selection
        // is saved without asking.
        if (VActual >= 0) {
            if (pBasics.isEquals(ValorAnterior, "")) {
                if (SaveSelection()) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                // Only a changed selection triggers the question. If the user declines, result
                // stays true and the page closes without writing. An unchanged selection also
                // closes with no write.
                if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(VActual).Codigo)) {
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Question);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    TheMensaje.setExtendedInfo("");
                    if (TheMensaje.Run()) {
                        if (SaveSelection()) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                }
            }
        } else {
            // With no selection the page cannot close: the alert is shown and false is returned.
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
            TheMensaje.setExtendedInfo("");
            TheMensaje.Run();
            result = false;
        }

        return result;

    }


}
