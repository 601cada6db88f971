/*
 * Maps four currencies to their three-digit ISO 4217 numeric codes, kept as strings, and finds a
 * currency from such a code.
 */
package com.lanritec.sdk.swiper.enums;

public enum CurrencyCode
{
    USD("840"),
    EUR("978"),
    CAD("124"),
    GBP("826");

    private String mCode;

    CurrencyCode(String code)
    {
        mCode = code;
    }

    public String getCode()
    {
        return mCode;
    }

    /**
     * Scans values in declaration order and compares ignoring case, e.g. "978" gives EUR. An
     * unknown code or null returns null, because equalsIgnoreCase(null) is false.
     */
    public static CurrencyCode fromKey(String value)
    {
        for (CurrencyCode type : CurrencyCode.values())
        {
            if (type.getCode().equalsIgnoreCase(value))
            {
                return type;
            }
        }
        return null;
    }
}
