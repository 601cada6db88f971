package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

public class cBotoneraPlanoInferior extends gsKeyboardPanel {

    public cBotoneraPlanoInferior(Context mcContext, String id) {
        // Delegates with ispack set to false.
        this(mcContext, id, false);
    }

    public cBotoneraPlanoInferior(Context mcContext, String id, boolean ispack) {
        // Keys of this panel are shown in Text button mode.
        super(mcContext, id, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);

        UPPER_HAS_PARENT = false;

        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market) {
            // The work activity tax setting decides whether the extra German CAJA button is shown
            KeyRegion KR = AddKeyRegion(1, "default");

            KR.mVisorVisible = false;
            KR.mTextoAdaptivo = false;
            // Apps in Germany require a special button
            if (cCommon.IsRegionGermany() &&
                    pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))) {
                // The column count must equal the number of keys added below: eight normally (five
                // action keys, two spacers, OpenCashD), and nine when the German reprint key is
                // added.
                KR.setNumColumns(9);
            } else {
                KR.setNumColumns(8);
            }

            KR.setNumRows(1);

            // Keys fill the row left to right in the order of these AddKey calls, so this order
            // fixes each button's column.
            KR.AddKey("NewTicket", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green)
                    .SetReadableText(cCommon.getLanguageString("KB_NEW_TICKET"));

            // An Empty key takes up a column without acting as a button, leaving a gap between
            // NewTicket and DailyCash.
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);

            KR.AddKey("DailyCash", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
					.SetReadableText(cCommon.getLanguageString("KB_DAILY_CASH"));

            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);

            KR.AddKey("Regalo", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
					.SetReadableText(cCommon.getLanguageString("KB_PRINT_GIFT"));

            KR.AddKey("PrintLastSale", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
					.SetReadableText(cCommon.getLanguageString("KB_PRINT_LAST_SALE"));

            KR.AddKey("EmailLastSale", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
					.SetReadableText(cCommon.getLanguageString("KB_EMAIL_LAST_SALE"));

            // Only in Germany we show the extra button for reprint sale GER
            if (cCommon.IsRegionGermany() &&
                    pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))) {
                // This condition must stay identical to the one that chose nine columns; otherwise
                // the number of keys and the number of columns would differ.
                KR.AddKey("PrintLastSaleGer", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                        .SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red)
						.SetReadableText(cCommon.getLanguageString("KB_PRINT_LAST_SALE_GER"));
            }

            // Added last, so it lands in column 8, or in column 9 when the German key is present.
            KR.AddKey("OpenCashD", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange)
					.SetReadableText(cCommon.getLanguageString("KB_OPEN_CASH_D"));
        } else {
            KeyRegion KR = AddKeyRegion(1, "default");

            KR.mVisorVisible = false;
            KR.mTextoAdaptivo = true;
            // Seven columns match the seven Empty keys added below.
            KR.setNumColumns(7);
            KR.setNumRows(1);

            // Every slot in this layout is a blank spacer, so the row shows no buttons.
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        }
    }

    @Override
    public String getDefaultKeyboard() {
        // Must match the region name passed to AddKeyRegion in the constructor, so that this
        // region is the one selected by default.
        return "default";
    }

}
