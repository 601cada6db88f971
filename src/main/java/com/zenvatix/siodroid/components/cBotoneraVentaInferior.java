package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

public class cBotoneraVentaInferior extends gsKeyboardPanel {

    /**
     * Two-argument form; delegates with isPackage set to false.
     */
    public cBotoneraVentaInferior(Context mcontext, String inflaterTag) {
        this(mcontext, inflaterTag, false);
    }

    public cBotoneraVentaInferior(Context mcontext, String inflaterTag, boolean isPackage) {

        // Keys are shown in text button mode. The rest of the constructor decides how many columns
        // the single row has and fills them in order.
        super(mcontext, inflaterTag, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
        if ( cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market ) {
            KeyRegion KR = AddKeyRegion(1, "default");
            KR.mVisorVisible = false;
            KR.mTextoAdaptivo = false;
            // The column count must equal the number of keys added below. The usual set is 8 keys:
            // DailyCash, UserReport, the spacer, Proforma, Regalo, PrintLastSale, EmailLastSale
            // and OpenCashD. The German fiscal case adds PrintLastSaleGer, giving 9.
            if( cCommon.IsRegionGermany() && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT") )  ) {
                KR.setNumColumns(9);
            } else {
                KR.setNumColumns(8);
            }
            KR.setNumRows(1);
            KR.AddKey("DailyCash", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .SetReadableText(cCommon.getLanguageString("KB_DAILY_CASH"));

            KR.AddKey("UserReport", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .SetReadableText(cCommon.getLanguageString("KB_USER_REPORT"));

            // Empty key that acts as a spacer in the third slot, between the report keys and the
            // print keys.
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);

            KR.AddKey("Proforma", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .SetReadableText(cCommon.getLanguageString("KB_PRINT_PROFORMA"));
            KR.AddKey("Regalo", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .SetReadableText(cCommon.getLanguageString("KB_PRINT_GIFT"));
            KR.AddKey("PrintLastSale", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red)
                    .SetReadableText(cCommon.getLanguageString("KB_PRINT_LAST_SALE"));
            KR.AddKey("EmailLastSale", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red)
                    .SetReadableText(cCommon.getLanguageString("KB_EMAIL_LAST_SALE"));

            // Must use the same test as the column choice above, or the German key would land in a
            // row with one column too few or leave one empty.
            if( cCommon.IsRegionGermany() && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT") )  ) {
                KR.AddKey("PrintLastSaleGer", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                        .SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red)
                        .SetReadableText(cCommon.getLanguageString("KB_PRINT_LAST_SALE_GER"));
            }

            // Always the last key, so it takes column 8, or column 9 in the German fiscal case.
            KR.AddKey("OpenCashD", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key)
                    .SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange)
                    .SetReadableText(cCommon.getLanguageString("KB_OPEN_CASH_D"));
        } else {


            // The vendingjura_market layout has seven columns filled by seven empty keys, with
            // adaptive text switched on.
            KeyRegion KR = AddKeyRegion(1, "default");
            KR.mVisorVisible = false;
            KR.mTextoAdaptivo = true;
            KR.setNumColumns(7);
            KR.setNumRows(1);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
            KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);

        }

    }

    /**
     * Must match the region name passed to AddKeyRegion in the constructor.
     */
    @Override
    public String getDefaultKeyboard() {
        return "default";
    }
}
