/*
 * Builds four key regions on the inherited keyboard panel, all from the constructor. Region 1 is a
 * 5x4 numeric pad with the visor shown; regions 2 to 4 (mini, line and header) are bars of custom
 * action keys with the visor hidden. Each region gets exactly columns times rows keys. Unlike
 * cBotoneraDocumentoPC, every region here adds a blue Generar key with the kb_generar drawable and
 * KB_GENERAR_DOCUMENTO text, in a cell that the PC layout leaves Empty. getDefaultKeyboard returns
 * "mini", the name of region 2, so renaming that region means changing the return value too.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

/**
 * Adds no fields: the constructor and one override hold all its behavior.
 */
public class cBotoneraDocumentoPP extends cBotoneraDocumento {

    /**
     * The super call runs first, as Java requires, and the regions are then added in id order from
     * 1 to 4.
     */
    public cBotoneraDocumentoPP(Context mcontext, String id) {
        super(mcontext, id);

        // KR holds whichever region AddKeyRegion returned last, so each AddKey lands in the region
        // set up just before it.
        gsKeyboardPanel.KeyRegion KR = null;

        //DEFAULT KEYBOARD
        KR = this.AddKeyRegion(1, "default");
        // Only this region shows the visor. All four regions set mTextoAdaptivo to false.
        KR.mVisorVisible = true;
        KR.mTextoAdaptivo = false;
        // Five by four gives 20 cells, matching the 20 AddKey calls below. Adding Generar did not
        // change the count, because it takes the place of the Empty key the PC layout puts tenth.
        KR.setNumColumns(5);
        KR.setNumRows(4);
        // Character keys reuse one string for id and caption, with no drawable and kind Key.
        KR.AddKey("7", "7", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("8", "8", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("9", "9", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("*", "*", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Custom keys pass an empty caption and a drawable, then chain SetButtonColor and
        // SetReadableText on the key that AddKey returns. The readable text is looked up once,
        // while this constructor runs.
        KR.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
        KR.AddKey("4", "4", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("5", "5", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("6", "6", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("%", "%", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Generar is the tenth call, so it stands where an Empty key would otherwise keep the cell
        // count at 20.
        KR.AddKey("Generar", "", cCommon.getDrawable(R.drawable.kb_generar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_GENERAR_DOCUMENTO"));
        KR.AddKey("1", "1", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("2", "2", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("3", "3", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey("-", "-", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Descartar and Save carry the same id, drawable, color and text in all four regions, so
        // editing one means editing every copy.
        KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        KR.AddKey("0", "0", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR.AddKey(".", ".", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Del and Enter use the Delete and Enter kinds instead of Key.
        KR.AddKey("Del", "Del", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Delete);
        KR.AddKey("Enter", "Enter", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter);
        KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //MINI KEYBOARD
        KR = this.AddKeyRegion(2, "mini");
        // One row of five: Park2, one Empty cell, Generar, Descartar and Save.
        KR.mVisorVisible = false;
        KR.mTextoAdaptivo = false;
        KR.setNumColumns(5);
        KR.setNumRows(1);
        // In this region Park2 uses KB_NUMERIC as its readable text, while the line and header
        // regions use KB_BACK_NUMERIC_KEYBOARD for the same key.
        KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_NUMERIC"));
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Generar takes the third cell, leaving a single Empty key where the PC mini bar has two.
        KR.AddKey("Generar", "", cCommon.getDrawable(R.drawable.kb_generar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_GENERAR_DOCUMENTO"));
        KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //LINE KEYBOARD
        KR = this.AddKeyRegion(3, "line");
        // Five by two gives 10 cells. The ten calls below include two Empty keys and Generar in
        // the eighth position.
        KR.mVisorVisible = false;
        KR.mTextoAdaptivo = false;
        KR.setNumColumns(5);
        KR.setNumRows(2);
        // Plus and Minus set the buttonColor field directly instead of calling SetButtonColor, and
        // they get no readable text, unlike the other custom keys.
        KR.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Precio is the only orange key in this region.
        KR.AddKey("Precio", "", cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(cCommon.getLanguageString("KB_CHANGEPRICE"));
        KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        // Generar sits in the second row just before Descartar and Save, keeping the same order
        // those three have in the mini bar.
        KR.AddKey("Generar", "", cCommon.getDrawable(R.drawable.kb_generar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_GENERAR_DOCUMENTO"));
        KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //HEADER KEYBOARD
        KR = this.AddKeyRegion(4, "header");
        // One row of five with no Empty key left: Park2, Fecha, Generar, Descartar and Save.
        KR.mVisorVisible = false;
        KR.mTextoAdaptivo = false;
        KR.setNumColumns(5);
        KR.setNumRows(1);
        KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        // Fecha uses the kb_fecha1 drawable and is orange.
        KR.AddKey("Fecha", "", cCommon.getDrawable(R.drawable.kb_fecha1), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(cCommon.getLanguageString("KB_FECHA_DOCUMENTO"));
        // Generar takes the third cell, which the PC header leaves Empty.
        KR.AddKey("Generar", "", cCommon.getDrawable(R.drawable.kb_generar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_GENERAR_DOCUMENTO"));
        KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

    }

    /**
     * Returns the name of region 2, not the "default" name used for region 1.
     */
    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }

}
