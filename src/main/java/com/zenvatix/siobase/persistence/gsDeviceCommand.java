/*
 * Carries one command for a device: its kind, device code, command name and a value held as text.
 * The value getters pass that text to pBasics with base 16 and return a String or raw bytes.
 * Nothing is cached, so a setValue shows up on the next call.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

public class gsDeviceCommand {

    public gsDeviceCommand() {
    }

    public gsDeviceCommand(pEnum.DeviceKindEnum __deviceKind, String __deviceCode, String __command, String __value) {
        this._deviceKind = __deviceKind;
        this._deviceCode = __deviceCode;
        this._command = __command;
        this._value = __value;
    }

    private pEnum.DeviceKindEnum _deviceKind;
    public pEnum.DeviceKindEnum getDeviceKind(){
        return this._deviceKind;
    }
    public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
        this._deviceKind=deviceKind;
    }

    private String _deviceCode;
    public String getDeviceCode(){
        return this._deviceCode;
    }
    public void setDeviceCode(String deviceCode) {
        this._deviceCode=deviceCode;
    }

    private String _command;
    public String getCommand(){
        return this._command;
    }
    public void setCommand(String command) {
        this._command=command;
    }

    private String _value;
    public String getValue(){
        return this._value;
    }
    public void setValue(String value) {
        this._value=value;
    }
    public String getValueConverted(){
        return this.GetValueConverted();
    }

    public byte[] getValueConvertedBytes(){
        return this.GetValueConvertedNoString();
    }

    /**
     * Capitalised ToString is an ordinary method, not an override of Object.toString, and it
     * returns only the command text, whatever the value.
     */
    public String ToString() {
        return String.format("%s",_command);
    }

    private String GetValueConverted(){
        return pBasics.TextToByteArray(this.getValue(), pEnum.StringBase.Base16);
    }
    private byte[] GetValueConvertedNoString(){
        return pBasics.TextToByteArrayNoString(this.getValue(), pEnum.StringBase.Base16);
    }


}
