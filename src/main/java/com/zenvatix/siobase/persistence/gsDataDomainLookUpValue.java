package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;

/**
 * One entry of a list lookup (gsDataDomainLookUp): the key stored in the field, the text shown
 * for it, and the status it stands for (True/False/None, for on/off fields).
 */
public class gsDataDomainLookUpValue {

    private String key;
    private String value;
    private gsDataDomainLookUpValueStatEnum stat;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public gsDataDomainLookUpValueStatEnum getStat() {
        return stat;
    }

    public void setStat(gsDataDomainLookUpValueStatEnum stat) {
        this.stat = stat;
    }
}
