package com.lanritec.sdk.utils;

/**
 * One name and value of a query string.
 */
public class NameValuePair {
    private final String mName;
    private final String mValue;

    public NameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
