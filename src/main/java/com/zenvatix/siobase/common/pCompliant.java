/*
 * Identifies which point-of-sale hardware model the app is running on and converts between that
 * model and a fixed text code. getDeviceIdentifier asks pBasics model checks in a set order and
 * returns the first match, or Unknown. getCodeFromIdentifier turns an identifier into its code,
 * and getIdentificerFromCode turns a code back into an identifier without regard to letter case.
 * Both mappings fall back to Unknown or an empty code.
 */
package com.zenvatix.siobase.common;

public class pCompliant {

    public enum InternalDeviceEnum {
        Unknown,
        Poslab_EcoPlus,
        Poslab_EcoPlus_A9,
        Poslab_Dynamic_A9_10inch,
        Poslab_Dynamic_A9_15inch,
        SAP4000,
        CHDROID,
        Citaq,
        Zonerich,
        P2C,
        FLYTECH,
        PosLab_EcoPlus_8Core,
        CitaqV1,
        SunmiT1,
        Citaq2I
    }

    public static InternalDeviceEnum getDeviceIdentifier()
    {
        // The first check that passes wins, so the order matters. isECOPLUS66 shares the
        // PosLab_EcoPlus_8Core result with isECOPLUSOCTACORE. For a Citaq H or V device the inner
        // condition chooses Citaq2I when isCitaqV2inches is true and Citaq otherwise. That branch
        // is tested before isCitaqV1, so a device passing both yields Citaq or Citaq2I, not
        // CitaqV1. This chain never yields Poslab_Dynamic_A9_15inch.
        return pBasics.isECOPLUS()                  ? InternalDeviceEnum.Poslab_EcoPlus
                : pBasics.isECOPLUSA9()             ? InternalDeviceEnum.Poslab_EcoPlus_A9
                : pBasics.isECOPLUSOCTACORE()       ? InternalDeviceEnum.PosLab_EcoPlus_8Core
                : pBasics.isECOPLUS66()             ? InternalDeviceEnum.PosLab_EcoPlus_8Core
                : pBasics.isDYNAMICA910inch()       ? InternalDeviceEnum.Poslab_Dynamic_A9_10inch
                : pBasics.isSAM4S_SAP4000()         ? InternalDeviceEnum.SAP4000
                : pBasics.isCHDROID()               ? InternalDeviceEnum.CHDROID
                : pBasics.isCitaqH() || pBasics.isCitaqV()  ? pBasics.isCitaqV2inches()  ? InternalDeviceEnum.Citaq2I : InternalDeviceEnum.Citaq
                : pBasics.isCitaqV1()               ? InternalDeviceEnum.CitaqV1
                : pBasics.isSunmiT1()               ? InternalDeviceEnum.SunmiT1
                : pBasics.isZONERICH()              ? InternalDeviceEnum.Zonerich
                : pBasics.isP2C()                   ? InternalDeviceEnum.P2C
                : pBasics.isFLYTECH()               ? InternalDeviceEnum.FLYTECH
                : InternalDeviceEnum.Unknown;
    }

    /**
     * Passing null makes the switch throw NullPointerException. Unknown reaches the default branch
     * and returns an empty string.
     */
    public static String getCodeFromIdentifier(InternalDeviceEnum identifier)
    {
        String ret ;

        // Each code here matches a literal in getIdentificerFromCode. Converting an identifier to
        // its code and back returns the same identifier, so a new device needs entries in both
        // methods.
        switch (identifier) {
            case Poslab_EcoPlus:
                ret = "POSLAB_ECOPLUS";
                break;
            case Poslab_EcoPlus_A9:
                ret = "POSLAB_ECOPLUS_A9";
                break;
            case Poslab_Dynamic_A9_10inch:
                ret = "POSLAB_DYNAMIC_10";
                break;
            case Poslab_Dynamic_A9_15inch:
                ret = "POSLAB_DYNAMIC_15";
                break;
            case PosLab_EcoPlus_8Core:
                ret = "POSLAB_ECOPLUS_8CORE";
                break;
            case SAP4000:
                ret = "SAP4000";
                break;
            case CHDROID:
                ret = "CHDROID";
                break;
            case Citaq:
                ret = "CITAQ";
                break;
            case CitaqV1:
                ret = "CITAQV1";
                break;
            case Citaq2I:
                ret = "CITAQ2I";
                break;
            case SunmiT1:
                ret = "SUNMIT1";
                break;
            case Zonerich:
                ret = "ZONERICH";
                break;
            case P2C:
                ret = "P2C";
                break;
            case FLYTECH:
                ret = "FLYTECH";
                break;
            default:
                ret = "";
                break;

        }

        return ret;
    }

    /**
     * The input is upper-cased before each comparison, so "citaq" and "CITAQ" both give Citaq.
     * Input that pBasics.isNotNullAndEmpty rejects, and any unmatched text, gives Unknown.
     */
    public static InternalDeviceEnum getIdentificerFromCode(String code)
    {
        if (pBasics.isNotNullAndEmpty(code))
            return pBasics.isEquals(code.toUpperCase(),"POSLAB_ECOPLUS")            ? InternalDeviceEnum.Poslab_EcoPlus
                    : pBasics.isEquals(code.toUpperCase(),"POSLAB_ECOPLUS_A9")      ? InternalDeviceEnum.Poslab_EcoPlus_A9
                    : pBasics.isEquals(code.toUpperCase(),"POSLAB_ECOPLUS_8CORE")   ? InternalDeviceEnum.PosLab_EcoPlus_8Core
                    : pBasics.isEquals(code.toUpperCase(),"POSLAB_DYNAMIC_10")      ? InternalDeviceEnum.Poslab_Dynamic_A9_10inch
                    : pBasics.isEquals(code.toUpperCase(),"POSLAB_DYNAMIC_15")      ? InternalDeviceEnum.Poslab_Dynamic_A9_15inch
                    : pBasics.isEquals(code.toUpperCase(),"SAP4000")                ? InternalDeviceEnum.SAP4000
                    : pBasics.isEquals(code.toUpperCase(),"CHDROID")                ? InternalDeviceEnum.CHDROID
                    : pBasics.isEquals(code.toUpperCase(),"CITAQ")                  ? InternalDeviceEnum.Citaq
                    : pBasics.isEquals(code.toUpperCase(),"CITAQ2I")                ? InternalDeviceEnum.Citaq2I
                    : pBasics.isEquals(code.toUpperCase(),"SUNMIT1")                ? InternalDeviceEnum.SunmiT1
                    : pBasics.isEquals(code.toUpperCase(),"CITAQV1")                ? InternalDeviceEnum.CitaqV1
                    : pBasics.isEquals(code.toUpperCase(),"ZONERICH")               ? InternalDeviceEnum.Zonerich
                    : pBasics.isEquals(code.toUpperCase(),"P2C")                    ? InternalDeviceEnum.P2C
                    : pBasics.isEquals(code.toUpperCase(),"FLYTECH")                ? InternalDeviceEnum.FLYTECH
                    : InternalDeviceEnum.Unknown;
        else
            return InternalDeviceEnum.Unknown;
    }

}
