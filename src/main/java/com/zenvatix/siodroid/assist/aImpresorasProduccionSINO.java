/*
 * Asks once whether the site has production printers and stores the answer in the CLNT config key
 * GRUPOSPRODUCCIONSINO. The page has no data source: it shows a label and a two-button grid with
 * codes "S" and "N". Once the view is initialized, the grid component is fetched, the buttons are
 * filled, and the stored value is preselected. CanClose then requires a choice. It saves without
 * asking when nothing was stored before, asks before overwriting a different stored value, and
 * closes without saving when the choice is unchanged.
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

public class aImpresorasProduccionSINO extends gsGenericData {

    private LinearLayout TMP;

    /**
     * Grid component behind the Grv_ editor; null until ViewInitialized runs, and CanClose reads
     * it.
     */
    protected gsAbstractEditGridView eGV;
    /**
     * Code that LoadSelection found stored; it stays "" when the config holds no matching code.
     */
    protected String ValorAnterior = "";
    /**
     * Handed to the grid editor in CreateFields and refilled by CreateValores, which clears this
     * same list instead of assigning a new one.
     */
    protected ArrayList<pButtonSimple> botones=new ArrayList<pButtonSimple>();

    public aImpresorasProduccionSINO(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        context = theContext;
        Claves.add("Codigo");

        InstantiatePage((LinearLayout)theParent, R.string._Tiene_impresoras_de_Produccion_);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___GRUPOS_DE_PRODUCCION_SI_NO);
        form.setHelpMessage(R.string.HELPGRUPOSPRODUCCIONSINO);
        form.setSHelpCaption("Ayuda___GRUPOS_DE_PRODUCCION_SI_NO");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PreparationYN));

        pEnum.pageLayout layout = this.PageLayout;
        // Single layout, with no action set or toolbar; CreateActions and CreateToolBar are empty.
        this.PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        this.setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout root, int idcaption) {
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);

        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(idcaption));

    };

    @Override
    public void Close(){
        super.Close();
        if(TMP != null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }


    @Override
    public void ViewInitialized() {
        // The component is read only here, after the view is built, so eGV is set before any
        // selection code runs.
        eGV = (gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        // The buttons must exist before LoadSelection, because LoadSelection scans
        // eGV.getButtons().
        CreateValores();
        LoadSelection();
    }

    @Override
    public void CreateDataConnection() {
    }

    @Override
    public void CreateFields() {

        // The label spans the page with centred text; Grv_ below is bound to no field, since
        // choices are saved through gsConfigData.
        this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOGRUPOSPRODUCCIONSINO), null, true, "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);

        gsEditor jAL = this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
        jAL.setLabelClass("CENTER");
        gsEditor jAD = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
        jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

        jAD.setGridViewKind(pEnum.GridViewKind.Buttons);
        jAD.setGridItemsType("Button");
        jAD.setGridCellsCanDecreaseSize(true);
        jAD.setGridCellsCanIncreaseSize(true);
        // The grid is 2 by 2 and its cells may grow or shrink.
        jAD.setGridCols(2);
        jAD.setGridColsLow(2);
        jAD.setGridRows(2);
        jAD.setGridViewButtons(botones);
    }

    /**
     * Rebuilds the two choices in a fixed order: index 0 is "S" and index 1 is "N".
     */
    protected void CreateValores(){
        botones.clear();
        pButtonSimple de=null;

        de=new pButtonSimple();
        de.Codigo="S";
        de.Nombre=cCommon.getLanguageString(R.string.Hay_impresoras_de_Produccion);
        de.Imagen=cMain.context.getResources().getDrawable(R.drawable.si);
        botones.add(de);

        de=new pButtonSimple();
        de.Codigo="N";
        de.Nombre=cCommon.getLanguageString(R.string.NO_hay_impresoras_de_Produccion);
        de.Imagen=cMain.context.getResources().getDrawable(R.drawable.no);
        botones.add(de);
    }

    private void LoadSelection(){

        // If the stored value is "N", index 1 is selected and ValorAnterior becomes "N". If the
        // value matches no code, nothing is selected.
        String resultado=gsConfigData.GetConfig("CLNT","GRUPOSPRODUCCIONSINO");
        for (int i=0;i<eGV.getButtons().size();i++){
            if (pBasics.isEquals(eGV.getButtons().get(i).Codigo,resultado)){
                eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
                ValorAnterior=resultado;
            }
        }

    }

    /**
     * Saves the code of the selected button, or "" when the selected index is below zero. Returns
     * whatever SetConfig returns.
     */
    private Boolean SaveSelection(){

        String resultado="";

        int v = eGV.getSelectedElement();

        if (v >= 0) {
            resultado=eGV.getButtons().get(v).Codigo;
        }

        return gsConfigData.SetConfig("CLNT","GRUPOSPRODUCCIONSINO",resultado);
    }

    /**
     * Blocks closing until an option is selected. If the stored value is "S" and the user picks
     * "N", the user is asked first; "no" closes without saving. A failed save keeps the page open.
     */
    @Override
    public Boolean CanClose(){
        int VActual = eGV.getSelectedElement();

        Boolean b;
        if (VActual >= 0) {

            if (pBasics.isEquals(ValorAnterior,"")) {
                if (SaveSelection()) {
                    b = true;
                } else {
                    b = false;
                }
            } else if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(VActual).Codigo)) {

                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Question);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                TheMensaje.setExtendedInfo("");

                Boolean question = TheMensaje.Run();

                if (question) {
                    if (SaveSelection()) {
                        b = true;
                    } else {
                        b = false;
                    }
                } else {
                    b = true;
                }

            } else {
                b = true;
            }

        } else {

            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Alert);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
            TheMensaje.setExtendedInfo("");
            TheMensaje.Run();

            b = false;
        }
        return b;
    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateActions() {



    }

    @Override
    public void CreateToolBar() {


    }

    /**
     * Neither Insert nor Edit is handled here, so the listener always returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            Boolean Fin = false;
            switch (action.getAction()) {
                case Insert:
                    break;
                case Edit:
                    break;

            }

            return Fin;
        }
    };


}
