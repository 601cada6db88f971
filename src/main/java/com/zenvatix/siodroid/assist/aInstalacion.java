/*
 * Shows a page where the user picks one of three installation types from a grid of buttons. The
 * page remembers the choice under config section "CAJA", key "TIPOINSTALACION", and sets the
 * matching cCore.ConnectionKind. CreateFields sets up the "Grv_" grid and gives it the botones
 * list. ViewInitialized then finds that grid, fills the list and preselects the stored code.
 * CanClose decides whether to save, ask first or stay open, using the code loaded at start in
 * ValorAnterior.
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
import com.zenvatix.siobase.common.pPragma;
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
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class aInstalacion extends gsGenericData {

    /**
     * Code that was preselected from config. It stays "" when no stored value matched a button, so
     * CanClose then saves without asking.
     */
    protected String ValorAnterior = "";
    /**
     * The grid gets this same list object in CreateFields, and CreateValores fills it in place
     * later.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Set in ViewInitialized. LoadSelection, SaveSelection and CanClose all read it, so none of
     * them can run before the view is initialized.
     */
    protected gsAbstractEditGridView eGV;

    public aInstalacion (Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        context = theContext;

        Claves.add("Codigo");

        InstantiatePage((LinearLayout) theParent, R.string._Tipo_de_instalacion_);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___TIPOINSTALACION);
        form.setHelpMessage(R.string.HELPTIPOINSTALACION);
        form.setSHelpCaption("Ayuda___TIPOINSTALACION");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TipoInstalacion));

        pEnum.pageLayout ttt = PageLayout;
        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        // The registered listener returns false for every action, so no data action is handled
        // here.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    private LinearLayout TMP;
    public void InstantiatePage(LinearLayout root, int idcaption)
    {
        // A non-null root is passed, so inflate attaches the layout to it and returns root itself.
        // TMP is therefore the parent layout, and Close clears all of its children.
        TMP = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(
                cCommon.getLanguageString(idcaption)
        );

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The card caption gets the same localized text as the header TextView.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        super.Close();

        // The null check and reset make a second Close call do nothing.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction sender) {
            Boolean bRet = false;

            return bRet;
        }
    };

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void ViewInitialized() {

        // The lookup only works because CreateFields added the "Grv_" editor to the "main" data
        // view.
        eGV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();

        // The buttons are built before the selection is loaded, because LoadSelection searches the
        // grid's buttons for the stored code.
        CreateValores();

        LoadSelection();

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFields() {

        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);

        gsEditor jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
        jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jAD.setGridViewKind(pEnum.GridViewKind.Buttons);
        jAD.setGridItemsType("Button");
        jAD.setGridCellsCanDecreaseSize(true);
        jAD.setGridCellsCanIncreaseSize(true);
        jAD.setGridCols(3);
        jAD.setGridColsLow(2);
        jAD.setGridRows(2);
        // The grid receives the list while it is still empty. It is filled later by CreateValores.
        jAD.setGridViewButtons(botones);
        jAD.setGridAutoEdit(false);

    }

    @Override
    public void CreateFilterBar() {
        //No hay FilterBar en este módulo
    }

    @Override
    public void CreateActions() {
        //No hay acciones en este módulo
    }

    protected void CreateValores() {
        // Clearing first keeps a repeated call from adding a second set of three buttons.
        botones.clear();
        pButtonSimple de = new pButtonSimple();
        de.Codigo = "1";
        de.Nombre = cCommon.getLanguageString(R.string.InstalacionIndependiente);
        de.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "modo0","");
        // Option "1" is disabled whenever ISCLI is set.
        if (cMain.currentPragma.ISCLI) de.Enabled = false;
        botones.add(de);

        pButtonSimple de1 = new pButtonSimple();
        de1.Codigo = "2";
        de1.Nombre = cCommon.getLanguageString(R.string.InstalacionSioges);
        de1.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "modo1","");
        if (cMain.currentPragma.ISCLI) if (cMain.currentPragma.PRAGMAKIND== pPragma.pragmaKindEnum.royal_cli_beta || cMain.currentPragma.PRAGMAKIND== pPragma.pragmaKindEnum.royal_cli_market) de1.Enabled = false;
        botones.add(de1);

        pButtonSimple de2 = new pButtonSimple();
        de2.Codigo = "3";
        de2.Nombre = cCommon.getLanguageString(R.string.InstalacionSiodroid);
        de2.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "modo2","");
        botones.add(de2);
    }

    private void LoadSelection() {
        String resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
        // Every button whose code equals the stored value is selected in turn, so the last match
        // wins. With no match, nothing is selected and ValorAnterior stays "".
        for (int i = 0; i < eGV.getButtons().size(); i++) if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, resultado)) { eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i))); ValorAnterior = resultado; }
    }

    private Boolean SaveSelection() {
        String resultado = "";
        int v = eGV.getSelectedElement();
        // With nothing selected, v is negative and resultado stays "". No ConnectionKind branch
        // matches, and "" is written to config.
        if (v >= 0) resultado = eGV.getButtons().get(v).Codigo;

        if (pBasics.isEquals("1", resultado)) cCore.ConnectionKind = cCore.ConnectionKindEnum.local;
        if (pBasics.isEquals("2", resultado)) cCore.ConnectionKind = cCore.ConnectionKindEnum.sioges;
        if (pBasics.isEquals("3", resultado)) cCore.ConnectionKind = cCore.ConnectionKindEnum.siodroid;

        // CanClose closes the page only when this write reports success.
        return gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", resultado);
    }

    @Override
    public Boolean CanClose() {
        Boolean b;

        int VActual = eGV.getSelectedElement();

        // For example, stored "2" and selected "3": the user is asked, and only a confirmed,
        // successful save lets the page close.
        if (VActual >=0 ) {
            if (pBasics.isEquals(ValorAnterior, "")) {
                // There was no earlier value, so the choice is saved without asking.
                if (SaveSelection()) b = true; else b = false;
            } else {
                if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(VActual).Codigo)) {
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    TheMensaje.setExtendedInfo("");
                    if (TheMensaje.Run()) {
                        if (SaveSelection()) b = true; else b = false;
                    } else {
                        //Lo quiere dejar como estaba con lo cual no hago nada y no se cierra el dataview
                        b = false;
                    }
                } else {
                    // The selection is unchanged, so the page closes without writing config again.
                    b = true;
                }
            }

        } else {
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
            TheMensaje.setExtendedInfo("");
            TheMensaje.Run();
            // Nothing is selected: after the alert the page stays open.
            b = false;

        }

        return b;
    }

}
