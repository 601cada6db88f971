/*
 * Sets up the keypads for a document screen by adding four key regions to the inherited keyboard
 * panel, all inside the constructor. Each region is a five-column grid, and each one gets exactly
 * as many AddKey calls as its columns times rows. Region 1 is a 5x4 numeric pad that shows the
 * visor. Regions 2 to 4 are one- or two-row bars of custom action keys with the visor hidden. Each
 * custom key is styled by chaining SetButtonColor and SetReadableText onto the key that AddKey
 * returns. getDefaultKeyboard returns "mini", the name given to region 2, so renaming that region
 * means changing the return value too.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

/**
 * Adds no fields of its own: all its work is the constructor plus one override.
 */
public class cBotoneraDocumentoPC extends cBotoneraDocumento {

    /**
     * The super call comes first, as Java requires. The regions are then built in id order from 1
     * to 4.
     */
    public cBotoneraDocumentoPC(Context mcontext, String id) {
        super(mcontext, id);

        // KR is reassigned by each AddKeyRegion call, so every AddKey below goes to whichever
        // region was returned last.
        gsKeyboardPanel.KeyRegion KR = null;

        //DEFAULT KEYBOARD
        KR = this.AddKeyRegion(1, "default");
        // Only this region turns the visor on. The other three set mVisorVisible to false, and all
        // four set mTextoAdaptivo to false.
        KR.mVisorVisible = true;
        KR.mTextoAdaptivo = false;
        // Five columns by four rows gives 20 cells, matching the 20 AddKey calls below. Adding or
        // removing a key means updating these counts, or the grid size and key list disagree.
        KR.setNumColumns(5);
        KR.setNumRows(4);
        // Plain character keys pass the same string as id and caption, with no drawable and kind
        // Key.
        KR.AddKey("7", "7", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("8", "8", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("9", "9", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("*", "*", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Custom keys pass an empty caption plus a drawable, then style the returned key in place.
        // The readable text is fetched once by language key when this constructor runs.
        KR.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
        KR.AddKey("4", "4", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("5", "5", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("6", "6", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("%", "%", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // The Empty key has no id, caption or drawable, yet it still fills one of the 20 cells.
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR.AddKey("1", "1", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("2", "2", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("3", "3", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("-", "-", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Descartar and Save repeat with the same id, drawable, color and readable text in every
        // region, so any change to them has to be made in each region.
        KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        KR.AddKey("0", "0", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey(".", ".", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Del and Enter use their own kinds, Delete and Enter, rather than Key.
        KR.AddKey("Del", "Del", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Delete);
        KR.AddKey("Enter", "Enter", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter);
        KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //MINI KEYBOARD
        KR = this.AddKeyRegion(2, "mini");
        // One row of five: Park2, two Empty cells, then Descartar and Save.
        KR.mVisorVisible = false;
        KR.mTextoAdaptivo = false;
        KR.setNumColumns(5);
        KR.setNumRows(1);
        // Here Park2 carries the KB_NUMERIC readable text, while the line and header regions give
        // the same key KB_BACK_NUMERIC_KEYBOARD.
        KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_NUMERIC"));
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //LINE KEYBOARD
        KR = this.AddKeyRegion(3, "line");
        // Five columns by two rows gives 10 cells, matching the 10 AddKey calls that follow, two
        // of which are Empty.
        KR.mVisorVisible = false;
        KR.mTextoAdaptivo = false;
        KR.setNumColumns(5);
        KR.setNumRows(2);
        // Plus and Minus assign the buttonColor field directly rather than calling SetButtonColor,
        // and they set no readable text, unlike the other custom keys.
        KR.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Precio is the only orange key in this region.
        KR.AddKey("Precio", "", cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(cCommon.getLanguageString("KB_CHANGEPRICE"));
        KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //HEADER KEYBOARD
        KR = this.AddKeyRegion(4, "header");
        // One row of five: Park2, Fecha, one Empty cell, Descartar and Save.
        KR.mVisorVisible = false;
        KR.mTextoAdaptivo = false;
        KR.setNumColumns(5);
        KR.setNumRows(1);
        KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        // Fecha uses the kb_fecha1 drawable and is orange.
        KR.AddKey("Fecha", "", cCommon.getDrawable(R.drawable.kb_fecha1), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(cCommon.getLanguageString("KB_FECHA_DOCUMENTO"));
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

    }

    /**
     * Returns the name given to region 2, not the "default" name of region 1.
     */
    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }

}
