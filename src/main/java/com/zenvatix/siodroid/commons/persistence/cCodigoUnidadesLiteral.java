/*
 * Maps a one-letter unit code to whether quantities in that unit take decimals and to the unit
 * symbol shown beside them. Null or empty codes are treated as "U", and any code other than P, V,
 * M or T falls to the default branch, so both methods agree on which codes are fractional.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;

public class cCodigoUnidadesLiteral {

    public static boolean getHasDecimals(String codigounidades){
        boolean hasdecimals;

        if (!pBasics.isNotNullAndEmpty(codigounidades)){
            codigounidades="U";
        }

        switch (codigounidades){
            case "P": hasdecimals=true; break;
            case "V": hasdecimals=true; break;
            case "M": hasdecimals=true; break;
            case "T": hasdecimals=true; break;
            default: hasdecimals=false; break;
        }

        return hasdecimals;
    }
    public static String getLiteral(String codigounidades){
        String literal;

        if (!pBasics.isNotNullAndEmpty(codigounidades)){
            codigounidades="U";
        }

        switch (codigounidades){
            case "P": literal="kg"; break;
            case "V": literal="L"; break;
            case "M": literal="m"; break;
            case "T": literal="T"; break;
            default: literal="U"; break;
        }

        return literal;
    }

}
