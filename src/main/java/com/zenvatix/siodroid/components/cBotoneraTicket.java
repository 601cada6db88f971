package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

/**
 * All layout work happens in the constructor, so the panel's regions are fixed once it is built;
 * only the choice of starting region is made later.
 */
public class cBotoneraTicket extends gsKeyboardPanel {

	/**
	 * Passes ispack as false, so this form always builds the full sixteen-key "line" region.
	 */
	public cBotoneraTicket(Context mcContext, String mOwner) {
		this(mcContext, mOwner, false);
	}

	/**
	 * Region ids 1 to 5 and their names are set here; getDefaultKeyboard returns one of these
	 * names ("default" or "mini").
	 */
	public cBotoneraTicket(Context mcontext, String mOwner, boolean ispack) {
		super(mcontext, mOwner);

		if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market) {
			// Park1 is added as a special key on the panel itself, outside any region; the
			// "header" region also adds a key with the same identifier, icon and text.
			this.AddSpecialKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
					.SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));

			// In the full layout this is the only region with the visor turned on, so typed digits
			// can be shown above the keypad; every other region sets mVisorVisible to false.
			KeyRegion KR = this.AddKeyRegion(1, "default");
			KR.mVisorVisible = true;
			KR.mTextoAdaptivo = false;
			// Twenty keys are added below in groups of five, one group for each of the four rows:
			// three digits or a symbol, then one icon key per group.
			KR.setNumColumns(5);
			KR.setNumRows(4);

			KR.AddKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("*", "*", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			// The setting must equal "S" exactly; any other value, including an absent one, takes
			// the plain Park key in the else branch.
			if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "ZONASPUESTOSSINO"), "S")) {
				// In this case the Park key also gets alternate readable text (KB_RECOVER) and a
				// blue alternate colour, so it can present a second state.
				KeyDefinition KD = KR.AddKey("Park", "",
						cCommon.getDrawable(R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetReadableText(cCommon.getLanguageString("KB_PARK"))
						.SetReadableAltText(cCommon.getLanguageString("KB_RECOVER"));
				KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
				KD.altButtonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
				// Recover is registered on the Park key definition, not on the region, so the row
				// still has exactly five region keys.
				KD.AddKeyOnFill("Recover", "",
						cCommon.getDrawable(R.drawable.kb_recover), gsKeyboardPanelKeyButtonKindEnum.Custom);
			} else {
				KR.AddKey("Park", "",
						cCommon.getDrawable(R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_PARK"));
			}
			KR.AddKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("%", "%", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			// Descartar, FastCash and Cash close the second, third and fourth groups, giving the
			// right-hand column its action keys in red and green.
			KR.AddKey("Descartar", "",
					cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
					.SetReadableText(cCommon.getLanguageString("KB_DESCARTAR"));
			KR.AddKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("-", "-", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey("FastCash", "",
					cCommon.getDrawable(R.drawable.kb_fastcash), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green)
					.SetReadableText(cCommon.getLanguageString("KB_FASTCASH"));
			KR.AddKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			KR.AddKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
			// Del and Enter use the Delete and Enter kinds instead of Key or Custom, so the base
			// panel can treat them differently from plain characters.
			KR.AddKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete);
			KR.AddKey("Enter", "Enter", null, gsKeyboardPanelKeyButtonKindEnum.Enter);
			KR.AddKey("Cash", "",
					cCommon.getDrawable(R.drawable.kb_cobrar), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green)
					.SetReadableText(cCommon.getLanguageString("KB_CASH"));

			// A one-row strip of five keys in the same order as the default keypad's right-hand
			// column, but led by Park2, whose readable text is KB_NUMERIC.
			KeyRegion KR1 = this.AddKeyRegion(2, "mini");
			KR1.mVisorVisible = false;
			KR1.mTextoAdaptivo = false;
			KR1.setNumColumns(5);
			KR1.setNumRows(1);

			KR1.AddKey("Park2", "",
					cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
					.SetReadableText(cCommon.getLanguageString("KB_NUMERIC"));
			KR1.AddKey("Park", "",
					cCommon.getDrawable(R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
					.SetReadableText(cCommon.getLanguageString("KB_PARK"));
			KR1.AddKey("Descartar", "",
					cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
					.SetReadableText(cCommon.getLanguageString("KB_DESCARTAR"));
			// In this region and the following ones, FastCash and Cash get their colour through an
			// AddKey argument instead of SetButtonColor; FastCash also passes an extra argument of
			// 1.
			KR1.AddKey("FastCash", "",
					cCommon.getDrawable(R.drawable.kb_fastcash), gsKeyboardPanelKeyButtonKindEnum.Custom,
					gsKeyboardPanelKeyButtonColorEnum.Green, 1)
					.SetReadableText(cCommon.getLanguageString("KB_FASTCASH"));
			KR1.AddKey("Cash", "",
					cCommon.getDrawable(R.drawable.kb_cobrar), gsKeyboardPanelKeyButtonKindEnum.Custom,
					gsKeyboardPanelKeyButtonColorEnum.Green)
					.SetReadableText(cCommon.getLanguageString("KB_CASH"));

			// Both branches register region id 3 under the name "line". Callers that ask for
			// "line" get whichever variant was built, with sixteen keys when ispack is false or
			// twelve when it is true.
			if (!ispack) {
				KeyRegion KR2 = this.AddKeyRegion(3, "line");
				KR2.mVisorVisible = false;
				KR2.mTextoAdaptivo = false;
				KR2.setNumColumns(4);
				KR2.setNumRows(4);

				// The readable text here is the literal "+1", not a language string, and the
				// colour is set by assigning the field on the returned definition.
				KR2.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText("+1").buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
				KR2.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText("-1").buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
				KR2.AddKey("Delete", "",
						cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
						.SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
				KR2.AddKey("Park2", "",
						cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
				KR2.AddKey("Suplementos", "",
						cCommon.getDrawable(R.drawable.kb_suplemento), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_SUPLEMENTOS"));
				KR2.AddKey("Modificadores", "",
						cCommon.getDrawable(R.drawable.kb_modificador), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_MODIFICADORES"));
				KR2.AddKey("Packs", "",
						cCommon.getDrawable(R.drawable.kb_pack), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_PACKS"));
				// The Empty key fills one slot, so that Invitar, Nombre, Cocina and Precio start
				// the next group of four as a full row.
				KR2.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
				KR2.AddKey("Invitar", "",
						cCommon.getDrawable(R.drawable.kb_invitation), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
						.SetReadableText(cCommon.getLanguageString("KB_INVITATION"));
				KR2.AddKey("Nombre", "",
						cCommon.getDrawable(R.drawable.kb_nombre), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
						.SetReadableText(cCommon.getLanguageString("KB_CHANGENAME"));
				KR2.AddKey("Cocina", "",
						cCommon.getDrawable(R.drawable.kb_cocina), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
						.SetReadableText(cCommon.getLanguageString("KB_NOTACOCINA"));
				KR2.AddKey("Precio", "",
						cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
						.SetReadableText(cCommon.getLanguageString("KB_CHANGEPRICE"));
				KR2.AddKey("Park", "",
						cCommon.getDrawable(R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_PARK"));
				KR2.AddKey("Descartar", "",
						cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
						.SetReadableText(cCommon.getLanguageString("KB_DESCARTAR"));
				KR2.AddKey("FastCash", "",
						cCommon.getDrawable(R.drawable.kb_fastcash), gsKeyboardPanelKeyButtonKindEnum.Custom,
						gsKeyboardPanelKeyButtonColorEnum.Green, 1)
						.SetReadableText(cCommon.getLanguageString("KB_FASTCASH"));
				KR2.AddKey("Cash", "",
						cCommon.getDrawable(R.drawable.kb_cobrar), gsKeyboardPanelKeyButtonKindEnum.Custom,
						gsKeyboardPanelKeyButtonColorEnum.Green)
						.SetReadableText(cCommon.getLanguageString("KB_CASH"));
			} else {
				// Variante reducida de la region de linea para packs
				KeyRegion KR2 = this.AddKeyRegion(3, "line");
				KR2.mVisorVisible = false;
				KR2.mTextoAdaptivo = false;
				KR2.setNumColumns(4);
				KR2.setNumRows(3);

				// Empty keys replace Plus, Minus, Packs, Invitar and Precio, so Delete, Park2,
				// Suplementos, Modificadores, Nombre and Cocina keep the same positions in the add
				// order as in the full variant.
				KR2.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

				KR2.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
				KR2.AddKey("Delete", "",
						cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
						.SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
				KR2.AddKey("Park2", "",
						cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
				KR2.AddKey("Suplementos", "",
						cCommon.getDrawable(R.drawable.kb_suplemento), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_SUPLEMENTOS"));
				KR2.AddKey("Modificadores", "",
						cCommon.getDrawable(R.drawable.kb_modificador), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
						.SetReadableText(cCommon.getLanguageString("KB_MODIFICADORES"));

				// Three empties here: one stands for Packs, one for the slot that is already empty
				// in the full variant, and one for Invitar.
				KR2.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
				KR2.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
				KR2.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
				KR2.AddKey("Nombre", "",
						cCommon.getDrawable(R.drawable.kb_nombre), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
						.SetReadableText(cCommon.getLanguageString("KB_CHANGENAME"));
				KR2.AddKey("Cocina", "",
						cCommon.getDrawable(R.drawable.kb_cocina), gsKeyboardPanelKeyButtonKindEnum.Custom)
						.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
						.SetReadableText(cCommon.getLanguageString("KB_NOTACOCINA"));
				// With this key the count reaches twelve, matching four columns by three rows; the
				// full variant's last row (Park, Descartar, FastCash, Cash) is left out entirely.
				KR2.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

			}

			// Eight keys over four columns and two rows: Comensales, User, a gap and Park1 on the
			// first row, then the four action keys on the second.
			KeyRegion KR3 = this.AddKeyRegion(4, "header");
			KR3.mVisorVisible = false;
			KR3.mTextoAdaptivo = false;
			KR3.setNumColumns(4);
			KR3.setNumRows(2);

			KR3.AddKey("Comensales", "",
					cCommon.getDrawable(R.drawable.kb_comensales), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
					.SetReadableText(cCommon.getLanguageString("KB_NUMCOMENSALES"));
			KR3.AddKey("User", "",
					cCommon.getDrawable(R.drawable.kb_user), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
					.SetReadableText(cCommon.getLanguageString("KB_CHANGEUSER"));
			// This placeholder keeps Park1 in the fourth slot, so it lines up with the right-hand
			// column.
			KR3.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			KR3.AddKey("Park1", "",
					cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
					.SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
			KR3.AddKey("Park", "",
					cCommon.getDrawable(R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue)
					.SetReadableText(cCommon.getLanguageString("KB_PARK"));
			KR3.AddKey("Descartar", "",
					cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom)
					.SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
					.SetReadableText(cCommon.getLanguageString("KB_DESCARTAR"));
			KR3.AddKey("FastCash", "",
					cCommon.getDrawable(R.drawable.kb_fastcash), gsKeyboardPanelKeyButtonKindEnum.Custom,
					gsKeyboardPanelKeyButtonColorEnum.Green, 1)
					.SetReadableText(cCommon.getLanguageString("KB_FASTCASH"));
			KR3.AddKey("Cash", "",
					cCommon.getDrawable(R.drawable.kb_cobrar), gsKeyboardPanelKeyButtonKindEnum.Custom,
					gsKeyboardPanelKeyButtonColorEnum.Green)
					.SetReadableText(cCommon.getLanguageString("KB_CASH"));

			// A named region with zero rows and no keys, which can be selected when nothing should
			// be shown.
			KeyRegion KR4 = this.AddKeyRegion(5, "none");
			KR4.mVisorVisible = false;
			KR4.mTextoAdaptivo = false;
			KR4.setNumColumns(5);
			KR4.setNumRows(0);

		} else {
			// si es el caso que estamos usando el pragma especial vendingjura
			// market
			KeyRegion KR = this.AddKeyRegion(1, "default");
			// With no visor and adaptive text on, the captions below are language strings instead
			// of icons.
			KR.mVisorVisible = false;
			KR.mTextoAdaptivo = true;
			KR.setNumColumns(1);
			KR.setNumRows(2);
			// One entry for each of the two rows set just above; the second row gets 1.8 where the
			// first gets 1.0, so the two rows are not equal in size.
			ROWS_HEIGHTS = new float[2];
			ROWS_HEIGHTS[0] = 1.0f;
			ROWS_HEIGHTS[1] = 1.8f;
			// The identifiers FastCash and Descartar match those in the full layout, while the
			// visible captions come from PAGAR_AHORA and Cancelar.
			KR.AddKey("FastCash", cCommon.getLanguageString("PAGAR_AHORA"),
					null, gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;
			KR.AddKey("Descartar", cCommon.getLanguageString("Cancelar"),
					null, gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

		}
	}

	/**
	 * Picks the starting region by name. For example, a KEYBOARDSIZE of "N" returns "mini", while
	 * "S" or any other value returns "default".
	 */
	@Override
	public String getDefaultKeyboard() {

		// The setting is read on every call, so a change in the CAJA configuration takes effect
		// the next time the default keyboard is requested.
		String mResultado = gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE");
		return pBasics.isEquals("N", mResultado) ? "mini" : "default";
	}

}
