/*
 * Builds a fixed document keypad on the shared keyboard panel by registering four key regions in
 * the constructor: a numeric pad with the visor shown, a one-row "mini" strip, a two-row "line"
 * strip and a one-row "header" strip. Each region is sized by columns and rows and then filled
 * with exactly that many AddKey calls. The Descartar and Save keys appear in all four regions, and
 * the panel names "mini" as its default.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cBotoneraDocumentoAC extends cBotoneraDocumento {
	public cBotoneraDocumentoAC(Context mcontext, String id) {
		// The parent constructor must finish before AddKeyRegion can be called on this panel, so
		// the regions are built only after it.
		super(mcontext, id);
		
		//Documento
		KeyRegion KR = AddKeyRegion(1, "default");
		// Only this numeric region turns mVisorVisible on; the other three set it false, and
		// mTextoAdaptivo is false in every region.
		KR.mVisorVisible=true;
		KR.mTextoAdaptivo=false;
		// Five columns by four rows gives twenty cells, and the twenty AddKey calls below fill
		// them exactly, written in runs of five.
		KR.setNumColumns(5);
		KR.setNumRows(4);
		// Digit and symbol keys pass the same string as id and text, no drawable, and the Key
		// kind.
		KR.AddKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("*", "*", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		// Custom keys pass an empty text and an icon instead; SetButtonColor returns the key,
		// which lets SetReadableText be chained onto it.
		KR.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
		KR.AddKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("%", "%", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		// An Empty key takes up a cell with no label or icon, keeping the count at twenty for the
		// 5x4 grid.
		KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("-", "-", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
		KR.AddKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
		// Del and Enter use their own Delete and Enter kinds rather than the plain Key kind.
		KR.AddKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete);
		KR.AddKey("Enter", "Enter", null, gsKeyboardPanelKeyButtonKindEnum.Enter);
		KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
		
		//Seccion mini
		KR = AddKeyRegion(2, "mini");
		// The mini strip hides the visor and holds one row of five: Park2, two Empty cells,
		// Descartar and Save.
		KR.mVisorVisible=false;
		KR.mTextoAdaptivo=false;
		KR.setNumColumns(5);
		KR.setNumRows(1);
		// Park2 gets the KB_NUMERIC text here, while the line and header regions give the same id
		// the KB_BACK_NUMERIC_KEYBOARD text.
		KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_NUMERIC"));
		KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
		KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
		
		//Seccion linea
		KR = AddKeyRegion(3, "line");
		// Five by two means ten cells, matched by the ten AddKey calls below, with Empty cells as
		// padding.
		KR.mVisorVisible=false;
		KR.mTextoAdaptivo=false;
		KR.setNumColumns(5);
		KR.setNumRows(2);
		// Plus and Minus assign buttonColor directly instead of calling SetButtonColor, and no
		// readable text is set on either of them.
		KR.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanelKeyButtonColorEnum.Blue;
		KR.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline),gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanelKeyButtonColorEnum.Blue;
		KR.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
		KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("Precio", "", cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(cCommon.getLanguageString("KB_CHANGEPRICE"));
		// From here the last five keys repeat the mini strip's pattern of Park2, two Empty cells,
		// Descartar and Save.
		KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
		KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
		KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
		
		//Seccion header
		KR = AddKeyRegion(4, "header");
		// The header strip is one row of five: Park2, Fecha, one Empty cell, then Descartar and
		// Save.
		KR.mVisorVisible=false;
		KR.mTextoAdaptivo=false;
		KR.setNumColumns(5);
		KR.setNumRows(1);
		KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
		// Fecha appears only in this region, with the kb_fecha1 icon, orange colour and
		// KB_FECHA_DOCUMENTO text.
		KR.AddKey("Fecha", "", cCommon.getDrawable(R.drawable.kb_fecha1), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(cCommon.getLanguageString("KB_FECHA_DOCUMENTO"));
		KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
		KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
		
	}
	
	
	/**
	 * Returns "mini", the same name the parent returns and the name given to region 2 above.
	 */
	@Override
	public String getDefaultKeyboard()
	{
		return "mini";
	}
}
