/*
 * Defines a numeric keypad panel with payment action keys, built in the constructor on
 * gsKeyboardPanel. When pBasics.IsFullSize() is true it adds only a "default" region: a 3×4 grid
 * of digits, decimal point and a red Del. Otherwise it adds three 4×4 regions: "default" with a
 * fourth column of custom keys, and "actions" and "actionsnoprt", action grids that differ only in
 * the Print key's icon, colour and label. Key ids such as Proforma and Finalizar repeat across
 * regions, and getDefaultKeyboard returns "default", the region built first in both layouts.
 */
package com.zenvatix.siodroid.components;

import static com.zenvatix.siobase.components.gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom;
import static com.zenvatix.siobase.components.gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Delete;
import static com.zenvatix.siobase.components.gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty;
import static com.zenvatix.siobase.components.gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cBotoneraCobro extends gsKeyboardPanel {
    public cBotoneraCobro(Context mcontext, String id)
    {
        super(mcontext, id);
        // The full-size branch has no custom keys at all, so none of the action regions exist
        // there.
        if (pBasics.IsFullSize()) {

            KeyRegion KR = AddKeyRegion(1,"default");
            KR.mVisorVisible = true;
            KR.mTextoAdaptivo = false;
            KR.setNumColumns(3);
            KR.setNumRows(4);

            KR.AddKey("7", "7", null, Key);
            KR.AddKey("8", "8", null, Key);
            KR.AddKey("9", "9", null, Key);
            KR.AddKey("4", "4", null, Key);
            KR.AddKey("5", "5", null, Key);
            KR.AddKey("6", "6", null, Key);
            KR.AddKey("1", "1", null, Key);
            KR.AddKey("2", "2", null, Key);
            KR.AddKey("3", "3", null, Key);
            KR.AddKey("0", "0", null, Key);
            KR.AddKey(".", ".", null, Key);
            KR.AddKey("Del", "Del", null, Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
        }
        else {
            // Each 4×4 region below is filled with exactly sixteen AddKey calls, in groups of
            // four.
            KeyRegion KR = AddKeyRegion(1, "default");
            KR.mVisorVisible = true;
            KR.mTextoAdaptivo = false;
            KR.setNumColumns(4);
            KR.setNumRows(4);

            KR.AddKey("7", "7", null, Key);
            KR.AddKey("8", "8", null, Key);
            KR.AddKey("9", "9", null, Key);

            // Custom keys here pass an empty value string and show a drawable instead of text;
            // Alternate1 uses the numeric icon with the KB_CHANGE_KEYBOARD label.
            KeyDefinition TB = KR.AddKey("Alternate1", "", cCommon.getDrawable(R.drawable.kb_numeric), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
            TB.SetReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));

            KR.AddKey("4", "4", null, Key);
            KR.AddKey("5", "5", null, Key);
            KR.AddKey("6", "6", null, Key);

            // Dividir gets no SetButtonColor call, so it keeps whatever colour gsKeyboardPanel
            // gives by default.
            TB = KR.AddKey("Dividir", "", cCommon.getDrawable(R.drawable.kb_dividir), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_DIVIDIR_COMENSALES"));

            KR.AddKey("1", "1", null, Key);
            KR.AddKey("2", "2", null, Key);
            KR.AddKey("3", "3", null, Key);

            // Proforma and Finalizar below use the same ids, icons, colours and labels as in both
            // action regions.
            TB = KR.AddKey("Proforma", "", cCommon.getDrawable(R.drawable.kb_proforma), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
            TB.SetReadableText(cCommon.getLanguageString("KB_PROFORMA"));

            KR.AddKey("0", "0", null, Key);
            KR.AddKey(".", ".", null, Key);
            KR.AddKey("Del", "Del", null, Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

            // Uses KB_FINALIZE_RECEIPT, not the KB_FINALIZE label of cBotoneraCaja, under the same
            // key id.
            TB = KR.AddKey("Finalizar", "", cCommon.getDrawable(R.drawable.kb_finalizar), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green);
            TB.SetReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));

            // Its first four keys are three blanks and Alternate2, the next four are blank, and
            // the last eight are action keys with one blank among them.
            KeyRegion KR1 = AddKeyRegion(2, "actions");
            KR1.mVisorVisible = true;
            KR1.mTextoAdaptivo = false;
            KR1.setNumColumns(4);
            KR1.setNumRows(4);

            KR1.AddKey("", "", null, Empty);
            KR1.AddKey("", "", null, Empty);
            KR1.AddKey("", "", null, Empty);

            // Alternate2 differs from Alternate1 only in its id; both use the numeric icon, blue
            // and KB_CHANGE_KEYBOARD.
            TB = KR1.AddKey("Alternate2", "", cCommon.getDrawable(R.drawable.kb_numeric), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
            TB.SetReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));

            KR1.AddKey("", "", null, Empty);
            KR1.AddKey("", "", null, Empty);
            KR1.AddKey("", "", null, Empty);
            KR1.AddKey("", "", null, Empty);

            // Customer and Discount, like Fraccionar and Drawer, keep the default button colour.
            TB = KR1.AddKey("Customer", "", cCommon.getDrawable(R.drawable.kb_customer), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_CUSTOMER"));
            TB = KR1.AddKey("Discount", "", cCommon.getDrawable(R.drawable.kb_discount), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_DISCOUNT"));
            KR1.AddKey("", "", null, Empty);
            TB = KR1.AddKey("Proforma", "", cCommon.getDrawable(R.drawable.kb_proforma), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
            TB.SetReadableText(cCommon.getLanguageString("KB_PROFORMA"));
            TB = KR1.AddKey("Fraccionar", "", cCommon.getDrawable(R.drawable.kb_fraccionar), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_SPLITRECEIPT"));
            TB = KR1.AddKey("Drawer", "", cCommon.getDrawable(R.drawable.kb_drawer), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_DRAWER"));

            // This Print key uses the kb_prton icon, green and KB_PRINT_ACTIVE; it is the only key
            // that differs from the actionsnoprt region.
            TB = KR1.AddKey("Print", "", cCommon.getDrawable(R.drawable.kb_prton), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green);
            TB.SetReadableText(cCommon.getLanguageString("KB_PRINT_ACTIVE"));

            TB = KR1.AddKey("Finalizar", "", cCommon.getDrawable(R.drawable.kb_finalizar), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green);
            TB.SetReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));

            // Repeats the actions region key for key under id 3 and name actionsnoprt, except for
            // the Print key below.
            KeyRegion KR2 = AddKeyRegion(3, "actionsnoprt");
            KR2.mVisorVisible = true;
            KR2.mTextoAdaptivo = false;
            KR2.setNumColumns(4);
            KR2.setNumRows(4);

            KR2.AddKey("", "", null, Empty);
            KR2.AddKey("", "", null, Empty);
            KR2.AddKey("", "", null, Empty);

            TB = KR2.AddKey("Alternate2", "", cCommon.getDrawable(R.drawable.kb_numeric), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
            TB.SetReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));

            KR2.AddKey("", "", null, Empty);
            KR2.AddKey("", "", null, Empty);
            KR2.AddKey("", "", null, Empty);
            KR2.AddKey("", "", null, Empty);

            TB = KR2.AddKey("Customer", "", cCommon.getDrawable(R.drawable.kb_customer), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_CUSTOMER"));
            TB = KR2.AddKey("Discount", "", cCommon.getDrawable(R.drawable.kb_discount), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_DISCOUNT"));
            KR2.AddKey("", "", null, Empty);
            TB = KR2.AddKey("Proforma", "", cCommon.getDrawable(R.drawable.kb_proforma), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
            TB.SetReadableText(cCommon.getLanguageString("KB_PROFORMA"));
            TB = KR2.AddKey("Fraccionar", "", cCommon.getDrawable(R.drawable.kb_fraccionar), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_SPLITRECEIPT"));
            TB = KR2.AddKey("Drawer", "", cCommon.getDrawable(R.drawable.kb_drawer), Custom);
            TB.SetReadableText(cCommon.getLanguageString("KB_DRAWER"));

            // Same Print id as in actions, but with the kb_prtoff icon, red and KB_PRINT_INACTIVE.
            TB = KR2.AddKey("Print", "", cCommon.getDrawable(R.drawable.kb_prtoff), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);
            TB.SetReadableText(cCommon.getLanguageString("KB_PRINT_INACTIVE"));

            TB = KR2.AddKey("Finalizar", "", cCommon.getDrawable(R.drawable.kb_finalizar), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green);
            TB.SetReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));

        }
    }

    /**
     * Both layouts create a region named default, so this name matches a region in either case.
     */
    @Override
    public String getDefaultKeyboard() {
        return "default";
    }
}
