/*
 * Holds one mutable key/value label pair; both fields default to empty strings.
 */
package com.zenvatix.siobase.components.printerlib;

public class LocalizeLabelItem {
    public String key;
    public String value;

    public LocalizeLabelItem() {
        key = "";
        value = "";
    }

    public LocalizeLabelItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
