/*
 * Defines a numeric keypad panel on top of gsKeyboardPanel. The constructor builds one key region
 * named "default" and picks its layout from pBasics.IsFullSize(). Full size gives a 3×4 grid of
 * digits, decimal point and a red Del key. The other layout is a 4×4 grid that adds a fourth
 * column holding three blank cells and a green Finalizar key with an icon and a localized label.
 * getDefaultKeyboard returns the same name the constructor gives its only region.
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

public class cBotoneraCaja extends gsKeyboardPanel {
    public cBotoneraCaja(Context mcontext, String id)
    {
        super(mcontext, id);
        // Full size: twelve keys fill the 3 columns by 4 rows exactly, with no action key.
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
            KeyRegion KR = AddKeyRegion(1, "default");
            KR.mVisorVisible = true;
            KR.mTextoAdaptivo = false;
            KR.setNumColumns(4);
            KR.setNumRows(4);
            KR.AddKey("7", "7", null, Key);
            KR.AddKey("8", "8", null, Key);
            KR.AddKey("9", "9", null, Key);
            // Empty keys fill the fourth slot of the first three groups of four, so sixteen keys
            // fill the 4×4 grid and Finalizar comes last.
            KR.AddKey("", "", null, Empty);
            KR.AddKey("4", "4", null, Key);
            KR.AddKey("5", "5", null, Key);
            KR.AddKey("6", "6", null, Key);
            KR.AddKey("", "", null, Empty);
            KR.AddKey("1", "1", null, Key);
            KR.AddKey("2", "2", null, Key);
            KR.AddKey("3", "3", null, Key);
            KR.AddKey("", "", null, Empty);
            KR.AddKey("0", "0", null, Key);
            KR.AddKey(".", ".", null, Key);
            KR.AddKey("Del", "Del", null, Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

            // Custom key with an empty value; it shows the drawable, is green and takes its
            // readable label from the KB_FINALIZE language string.
            KeyDefinition TB = KR.AddKey("Finalizar", "", cCommon.getDrawable(R.drawable.kb_finalizar), Custom);
            TB.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green);
            TB.SetReadableText(cCommon.getLanguageString("KB_FINALIZE"));
        }
    }
    @Override
    public String getDefaultKeyboard() {
        return "default";
    }
}
