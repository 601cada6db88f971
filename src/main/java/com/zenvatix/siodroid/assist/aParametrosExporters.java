/*
 * Builds a settings page for the payment terminal attached as the TEF device. A payment exporter
 * chosen by the device code supplies the caption, help texts and a list of field definitions, and
 * each definition becomes an editor. LoadSelection copies stored parameter values into the editors
 * and snapshots them as old values. CanClose compares the editors with those snapshots, checks
 * mandatory fields, asks the user as needed and saves through the exporter. A Custom action named
 * "testButton" runs a test payment with the values currently shown.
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
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.exporters.cExporterSkeleton;

import java.util.ArrayList;

public class aParametrosExporters extends gsGenericData {
    private LinearLayout TMP;
    /**
     * Stays null when no TEF device or device model is configured. Most methods branch on this,
     * and then show an empty page that always closes.
     */
    protected cExporterPaymentSkeleton mEXPY = null;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    public cCommon.AssistPagesEnum page;
    protected gsAbstractEditGridView eGV;

    public aParametrosExporters(Object theParent, Context theContext,
                                cSiodroidActivity form, cCommon.AssistPagesEnum thepage) {
        super(null);
        page = thepage;
        // Reference to the context
        context = theContext;

        Claves.add("Codigo");

        super.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // The page is only inflated when both the device and its model exist, so without them TMP
        // remains null and Close skips its cleanup.
        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
        if (DeviceTEF != null) {
            if (DeviceTEF.getDeviceModel() != null) {
                mEXPY = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), "");
                InstantiatePage((LinearLayout) theParent,
                        mEXPY.getConfigurationCaption(""));
                form.setSHelpCaption(mEXPY.getConfigurationHelpCaption(""));
                form.setSHelpMessage(mEXPY.getConfigurationHelpContent(""));
            }
        }

        super.AddLayer(false, -1, true);

        // Define the layout of the PageCardView
        super.PageLayout = pEnum.pageLayout.Manual;

        super.ActivityMenu = form.ActivityMenu;
        super.ActivityForm = form;

        super.setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout root, String idcaption) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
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

        // Label text is the exporter caption plus a line break, or just a line break when there is
        // no exporter.
        String LB;
        if (mEXPY != null) {
            LB = mEXPY.getConfigurationCaption() + "\n";
        } else {
            LB = "\n";
        }

        super.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, LB, null, true, "", 0);

        if (mEXPY != null) {
            // Each definition becomes an editor at x 1, with its own y position and width and a
            // height of 70. Button definitions also get a Custom action named after the field,
            // wired to the click, so ODAEL_MODULE receives that name as the action code.
            for (cExporterSkeleton.fieldDefinition fd : mEXPY.getFields()) {
                super.EditorAdd("main", fd.editorKind, fd.fieldName, null, 1, fd.editorYPos, fd.editorWidth, 70
                        , fd.editorLabel, null, false, fd.editorDomain, 0);
                if (fd.editorKind == pEnum.EditorKindEnum.Button) {
                    super.ActionAdd("main", 0, fd.fieldName, fd.fieldName, pEnum.ToolBarAction.Custom, "main");
                    super.GetDataViewFindById("main").EditorCollectionFindByName(fd.fieldName).setActionOnClick(super.GetDataActionFindById("main").ActionCollectionFindByName(fd.fieldName));
                }
            }

        }

        gsEditor lblEditor = super.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0");
        lblEditor.setLabelClass("CENTER");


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
    public void ViewInitialized() {
        LoadSelection();
    }

    @Override
    public void CreateActions() {

    }

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            Boolean result = false;
            switch (action.getAction()) {
                case Custom:
                    // Editor values are copied into the definitions first, so the test uses what
                    // is on screen even if it has not been saved. The exporter is then started and
                    // given an invoice number, an empty result callback and the caller activity
                    // before doTest runs.
                    if (pBasics.isEquals(action.getCodigo(), "testButton")) {
                        for (cExporterSkeleton.fieldDefinition fd : mEXPY.getFields()) {
                            fd.value = (String) aParametrosExporters.this.GetDataViewFindById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                        }
                        mEXPY.startPaymentProcedure(ActivityForm);
                        mEXPY.setInvoiceNumber("0001");
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {

                            }
                        });
                        mEXPY.mCallerActivity = ActivityForm;
                        mEXPY.doTest(context, 1d, -1);
                    }
                    // Any Custom action, not only the test button, is reported as handled.
                    result = true;
                    break;
            }
            return result;
        }
    };

    /**
     * loadParameters fills each fd.value, which is shown in its editor and also kept in oldValue
     * for change detection in CanClose.
     */
    private void LoadSelection() {
        if (mEXPY != null) {
            mEXPY.loadParameters();
            for (cExporterSkeleton.fieldDefinition fd : mEXPY.getFields()) {
                super.GetDataViewFindById("main").EditorCollectionFindByName(fd.fieldName).SetCurrentValue(fd.value);
                fd.oldValue = fd.value;
            }
        }
    }

    /**
     * Always returns true; with an exporter it copies every editor value into its definition
     * before saveParameters.
     */
    private Boolean SaveSelection() {

        if (mEXPY == null) {
            return true;
        } else {
            for (cExporterSkeleton.fieldDefinition fd : mEXPY.getFields()) {
                fd.value = (String) super.GetDataViewFindById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
            }
            mEXPY.saveParameters();


            return true;
        }

    }

    @Override
    public Boolean CanClose() {

        Boolean result = true;
        boolean canclose = true, ismodified=false;

        if (mEXPY == null) {
            return true;
        } else {

            // Only definitions with a non-empty variableName are checked. Example: a mandatory
            // field left empty sets canclose to false, and a field changed from "A" to "B" sets
            // ismodified.
            for (cExporterSkeleton.fieldDefinition fd : mEXPY.getFields()) {
                if (pBasics.isNotNullAndEmpty(fd.variableName)) {
                    String AA = (String) super.GetDataViewFindById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();

                    if (!pBasics.isNotNullAndEmpty(AA)&& fd.mandatory) {
                        canclose = false;
                    }
                    if (!pBasics.isEquals(AA, fd.oldValue)){
                        ismodified = true;
                    }

                }
            }

            if (!canclose) {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Question);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
                TheMensaje.setExtendedInfo("");
                // Answering yes discards the edits and closes without saving; no keeps the page
                // open.
                result=TheMensaje.Run()?true:false;
            } else {
                if (ismodified) {
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Question);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    TheMensaje.setExtendedInfo("");
                	// Declining leaves result true, so the page closes without saving the changes.
                	if(TheMensaje.Run()){
                		result = SaveSelection()?true:false;
                	}
                } else {
                    // With nothing modified the parameters are still written back before closing.
                    result = SaveSelection()?true:false;
                }
            }
        }
    	return result;
    }


}
