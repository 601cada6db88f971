/*
 * Holds one device model's code, name, kind, connection kind and image bytes, and the command set
 * built from them, through plain getters and setters. The command set is built by LoadCommands
 * from the kind and code held at that moment, so set both first; changing them afterwards leaves
 * the commands as they were.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

public class gsDeviceModel {
    private String _deviceCode;
    private pEnum.DeviceConnectionKindEnum _deviceModelConnectionKind;
    private byte[] _deviceImage;
    private pEnum.DeviceKindEnum _deviceKind;
    /**
     * Null until LoadCommands or setDeviceCommands assigns it.
     */
    private gsDeviceCommands _deviceCommands;
    private String _deviceName;

    public String getDeviceCode() {
        return _deviceCode;
    }

    public void setDeviceCode(String value) {
        _deviceCode = value;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public void setDeviceName(String value) {
        _deviceName = value;
    }

    public pEnum.DeviceConnectionKindEnum getDeviceModelConnectionKind() {
        return _deviceModelConnectionKind;
    }

    public void setDeviceModelConnectionKind(pEnum.DeviceConnectionKindEnum value) {
        _deviceModelConnectionKind = value;
    }

    public byte[] getDeviceImage() {
        return _deviceImage;
    }

    public void setDeviceImage(byte[] value) {
        _deviceImage = value;
    }

    public pEnum.DeviceKindEnum getDeviceKind() {
        return _deviceKind;
    }

    public void setDeviceKind(pEnum.DeviceKindEnum value) {
        _deviceKind = value;
    }

    /**
     * Comandos
     */
    public gsDeviceCommands getDeviceCommands() {
        return _deviceCommands;
    }

    public void setDeviceCommands(gsDeviceCommands value) {
        _deviceCommands = value;
    }

    public gsDeviceModel() {

    }

    /**
     * Sets only the name and kind; the code, connection kind, image and commands stay null.
     */
    public gsDeviceModel(String deviceName, pEnum.DeviceKindEnum deviceModelKind) {
        this();
        this._deviceName = deviceName;
        this._deviceKind = deviceModelKind;

    }

    /**
     * Replaces any earlier command set with a new one that reads _deviceKind and _deviceCode as
     * they are now.
     */
    public void LoadCommands() {
        _deviceCommands = new gsDeviceCommands(_deviceKind, _deviceCode);
    }
}
