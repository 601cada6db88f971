/*
 * Holds process-wide static state: the IVAINCLUIDO flag (default true), a gsPuestos instance, one
 * gsDeviceModels slot per device type, and an optional callback that supplies strings and
 * drawables by id. Callers register the callback with setOnMasterResourceCall, then use
 * getMasterLanguageString and getMasterDrawable, which return fixed fallbacks when no callback is
 * set.
 */
package com.zenvatix.siobase.persistence;

import android.graphics.drawable.Drawable;

public class gsCore {

    /**
     * Implemented by the host to resolve ids to strings and drawables; only one implementation is
     * held at a time.
     */
    public interface OnMasterResourceCall {

        String onGetLanguageString(String id);
        Drawable onGetDrawable(String id);

    }

    public static Boolean IVAINCLUIDO = true;
    
    public static gsPuestos Puestos;
    
    public static gsDeviceModels DeviceModels_PRINTER;
    public static gsDeviceModels DeviceModels_VMACHINE;
    public static gsDeviceModels DeviceModels_NANO;
    public static gsDeviceModels DeviceModels_TEF;
    public static gsDeviceModels DeviceModels_WAND;
    public static gsDeviceModels DeviceModels_SCANNER;
    public static gsDeviceModels DeviceModels_CASHDRAWER;
    public static gsDeviceModels DeviceModels_VFD;
    public static gsDeviceModels DeviceModels_PROXIMITY;
    public static gsDeviceModels DeviceModels_SCALE;
    
    /**
     * Null until set; a later setOnMasterResourceCall replaces it, and passing null brings back
     * the fallbacks.
     */
    public static OnMasterResourceCall onMasterResourceCall = null;

    /**
     * Each call replaces Puestos with a new gsPuestos, so every reader of the field sees the new
     * instance.
     */
    public static void InitializePuestos(){
        Puestos = new gsPuestos();
    }

    public static void InitializeDevices(){
    }

    public static void setOnMasterResourceCall(OnMasterResourceCall listener){
        onMasterResourceCall = listener;
    }

    public static String getMasterLanguageString(String id){
        if (onMasterResourceCall != null){
            return onMasterResourceCall.onGetLanguageString(id);
        }else{
            // Placeholder text when no resource provider is registered
            return "ZZZZ";
        }
    }

    public static Drawable getMasterDrawable(String id){
        if (onMasterResourceCall != null){
            return onMasterResourceCall.onGetDrawable(id);
        }else{
            // Callers get null when no provider is registered and must handle it.
            return null;
        }
    }

}
