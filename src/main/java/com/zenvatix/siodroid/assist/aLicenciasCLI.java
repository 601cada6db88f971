/*
 * Lists the client license slots for the current server license, with a fixed image above them.
 * Each slot row shows its number, its status, the stored hardware key and a disconnect button.
 * CreateFields sets MAX_LICENSES from the license kind and adds one group of editors per slot, in
 * one of two layouts chosen by screen size. ViewInitialized numbers the rows and calls
 * LoadInformation. LoadInformation reads each slot from cLicenseManager, styles the row and
 * attaches a click handler. That handler erases the slot after confirmation and reloads every row.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.lang.reflect.Method;

public class aLicenciasCLI extends gsGenericData {
    gsDeviceSCN DeviceSCN;
    /**
     * Stays 0 unless CreateFields finds one of the two server license kinds. Every per-slot loop
     * is bounded by this value, so any other license shows no rows.
     */
    int MAX_LICENSES = 0;

    public aLicenciasCLI(Object theParent, Context theContext, cSiodroidActivity form) {

        super(null);

        context = theContext;

        Claves.add("Codigo");

        InstantiatePage((LinearLayout) theParent, R.string.LICENCIASCLI);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Licencias_Cli);
        form.setHelpMessage(R.string.HELPLICENCIASCLI);
        form.setSHelpCaption("Ayuda___Licencias_Cli");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.UsersFast));

        AddLayer(false, -1, true);

        pEnum.pageLayout ttt = PageLayout;
        PageLayout = pEnum.pageLayout.Manual;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

    }

    private LinearLayout TMP;
    public void InstantiatePage(LinearLayout root, int idcaption) {
        // As in the other assist pages, inflate with a non-null root returns that root, so TMP is
        // the parent layout and Close empties it.
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(
                cCommon.getLanguageString(idcaption)
        );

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

        // Only SiodroidServer3 (3 slots) and SiodroidServer6 (6 slots) set a count.
        if (cLicenseManager.getLicenseKindExtended(cLicenseManager.getLicense())== cLicenseManager.LicenseKindExtended.SiodroidServer3) {
            MAX_LICENSES=3;
        }
        if (cLicenseManager.getLicenseKindExtended(cLicenseManager.getLicense())== cLicenseManager.LicenseKindExtended.SiodroidServer6) {
            MAX_LICENSES=6;
        }

        EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Cabecera", null, 19, 60, -1, -2, cCommon.getLanguageString(R.string.HEADER_LICENCIASCLI), null, "DM_NOMBRE_20", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cabecera").setLabelClass("CENTER_CENTER_2BIG");

        EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_QrCode", null, 19, 61, -1, 150, null, null, "DM_NOMBRE_20", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_QrCode").setEditorReadOnly(true);

        // On screens that pass isPlus8Inch, each slot takes one line, with the second numeric
        // argument set to i + 70. Otherwise each slot spans i * 5 + 70 and i * 5 + 71; for
        // example, i = 2 gives 80 and 81.
        if (pBasics.isPlus8Inch()) {
            for (int i = 0; i < MAX_LICENSES; i++) {

                EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, i + 70, -1, -2, null, null, "DM_NOMBRE_20", 0);

                // The child editors are parented to the slot panel found by name, so the panel
                // must be added before them.
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, i + 70, 80, 80, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Estado_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, i + 70, 150, 80, cCommon.getLanguageString(R.string.Estado), null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_HardwareId_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, i + 70, 360, 80, cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, "DM_NOMBRE_20", true, 0);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_HardwareId_" + i).setLabelClass("VCENTER_BOLD");

                EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Liberar_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, i + 70, 180, 65, cCommon.getLanguageString(R.string.Desconectar), null, "DM_NOMBRE_20", 0);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");

                // Index 0 gets RowOdd because the row is shown to the user as number 1.
                if (i % 2 == 0) {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOdd");
                } else {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEven");
                }

            }

        } else {

            for (int i = 0; i < MAX_LICENSES; i++) {

                EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, (i * 5 + 70), -1, -2, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, (i * 5 + 70), 65, 65, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_HardwareId_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, (i * 5 + 70), -1, 65, cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, "DM_NOMBRE_20", true, 0);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_HardwareId_" + i).setLabelClass("VCENTER_BOLD");

                // Ed_Numero2_ exists only in this layout, and nothing in this file sets its value.
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero2_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, (i * 5 + 71), 65, 65, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Estado_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, (i * 5 + 71), 110, 65, cCommon.getLanguageString(R.string.Estado), null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Liberar_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, (i * 5 + 71), -1, 65, cCommon.getLanguageString(R.string.Desconectar), null, "DM_NOMBRE_20", 0);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");

                if (i % 2 == 0) {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOdd");
                } else {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEven");
                }

            }

        }

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    /**
     * Hides the soft keyboard. It needs a window token, so it falls back to a new View when
     * nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void ViewInitialized() {

        for (int i = 0; i < MAX_LICENSES; i++) {
            // The labels are 1-based: the editor with suffix 0 shows "1".
            gsAbstractEditLabel LB = (gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + String.valueOf(i)).getComponentReference();
            LB.SetValue(String.valueOf(i + 1));
        }

        LoadInformation();
        // The keyboard is hidden after the rows are filled, so the page opens without the keyboard
        // over it.
        hideKeyboard(ActivityForm);

    }

    @Override
    public void CreateFilterBar() {
        //No hay FilterBar en este módulo
    }

    @Override
    public void CreateActions() {
        //No hay acciones en este módulo
    }

    @Override
    public void BeforeClose() {

    }

    @Override
    public Boolean CanClose() {
        Boolean b;

        // There is nothing to save on this page, so it can always close.
        b = true;

        return b;
    }

    /**
     * Safe to call again: it rewrites every row's text, style and button visibility, and sets the
     * click handler once more, which is why the click handler calls it to refresh the page.
     */
    private void LoadInformation() {

        for (int i = 0; i < MAX_LICENSES; i++) {
            // The license slot number is i + 1, while the editor suffixes start at 0.
            String VAL = cLicenseManager.getLicenseCliByNumber(i + 1);

            gsAbstractEditLabel T_STAT = (gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + String.valueOf(i)).getComponentReference();
            gsAbstractEditLabel T_HWID = (gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_HardwareId_" + String.valueOf(i)).getComponentReference();
            gsAbstractEditButton T_LIBE = (gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Liberar_" + String.valueOf(i)).getComponentReference();

            String CAB = "HWID:\n";

            // When the check passes, the row shows the key under the "HWID:" prefix, an orange tag
            // and a visible disconnect button. Otherwise the key is cleared, the tag is green and
            // the button is hidden.
            if (pBasics.isNotNullAndEmpty(VAL)) {
                T_HWID.SetValue(CAB + VAL);
                T_STAT.SetValue(cCommon.getLanguageString(R.string.LIC_EN_USO));
                T_LIBE.setVisible(true);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + String.valueOf(i)).setLabelClass("TAG_ORANGE");
                // Both branches use the same margins and then call UpdateLayoutClass, so the new
                // class and margins take effect.
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + String.valueOf(i)).setLabelTopMargin(48);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + String.valueOf(i)).setLabelBottomMargin(38);
                T_STAT.UpdateLayoutClass();


            } else {
                T_HWID.SetValue("");
                T_STAT.SetValue(cCommon.getLanguageString(R.string.LIC_NOT_EN_USO));
                T_LIBE.setVisible(false);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + String.valueOf(i)).setLabelClass("TAG_GREEN");
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + String.valueOf(i)).setLabelTopMargin(48);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + String.valueOf(i)).setLabelBottomMargin(38);
                T_STAT.UpdateLayoutClass();
            }

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Liberar_" + String.valueOf(i)).setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                @Override
                public void onClick(Object sender, gsEditor editor) {
                    // The slot is worked out from the editor name, not from the loop variable. For
                    // example, "Ed_Liberar_2" gives "2" and slot 3.
                    String sNumero = editor.getEditorName().replace("Ed_Liberar_", "");
                    int iNumero = Integer.parseInt(sNumero) + 1;

                    pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.DELETE_CLI), context);
                    // The slot is erased and the rows reloaded only if the user confirms.
                    // Declining changes nothing.
                    if (PQ.Run()) {
                        cLicenseManager.eraseAllCliLicensesByNumber(iNumero);
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CLI_DELETED));
                        LoadInformation();
                    }

                }
            });

        }

        // The image is set after the loop, so it appears even when MAX_LICENSES is 0.
        Drawable D = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "siodroid_cli", "");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_QrCode").SetCurrentValue(D);

    }

    protected void DisableTextEdit(TextView editText) {
        // From API 21 the method is called directly. Below that it is looked up by reflection, and
        // any exception is ignored, so the keyboard behavior stays as it was.
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            try {
                final Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                // ignore
            }
        }
    }

}
