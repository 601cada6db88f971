package com.zenvatix.compliant.citaq.ds.data;

/**
 * What the display app on the Sunmi second screen is asked to show; the name travels as the
 * "dataModel" of the JSON message (UPacketFactory).
 */
public enum DataModel {
    TEXT,
    QRCODE,
    IMAGES,
    VIDEO,
    SHOW_IMG_WELCOME,
    SHOW_IMG_LIST,
    SHOW_IMGS_LIST,
    SHOW_VIDEO_LIST
}
