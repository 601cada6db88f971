/*
 * Groups the commands for one device, identified by kind and code; neither has a setter, so both
 * are fixed at construction.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsDeviceCommands {

    private pEnum.DeviceKindEnum _deviceKind;
    public pEnum.DeviceKindEnum  getDeviceKind(){
        return this._deviceKind;
    }

    private String _deviceCode;
    public String  getDeviceCode(){
        return this._deviceCode;
    }

    private ArrayList<gsDeviceCommand> _commands;
    public ArrayList<gsDeviceCommand>  getCommands(){
        return this._commands;
    }

    public gsDeviceCommands(pEnum.DeviceKindEnum __deviceKind, String __deviceCode) {
        this._deviceKind=__deviceKind;
        this._deviceCode=__deviceCode;
        // Starts empty; with no setter, callers add commands through the list that getCommands
        // returns.
        this._commands=new ArrayList<gsDeviceCommand>();
    }

}
