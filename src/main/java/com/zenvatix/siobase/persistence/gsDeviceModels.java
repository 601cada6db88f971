/*
 * Keeps a list of device models of one kind and finds a model in it by code with a linear scan.
 * The constructor starts with an empty list, and setModels replaces it with the caller's list,
 * which getModels returns as the same reference.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsDeviceModels {
    private pEnum.DeviceKindEnum _deviceKind;
    private ArrayList<gsDeviceModel> _models;
    protected Object modelsSource;

    public pEnum.DeviceKindEnum getDeviceKind() {
        return _deviceKind;
    }

    public void setDeviceKind(pEnum.DeviceKindEnum value) {
        _deviceKind = value;
    }

    public ArrayList<gsDeviceModel> getModels() {
        return _models;
    }

    public void setModels(ArrayList<gsDeviceModel> value) {
        _models = value;
    }

    public Object getModelsSource() {
        return modelsSource;
    }

    public void setModelsSource(Object value) {
        modelsSource = value;
    }

    public gsDeviceModels(pEnum.DeviceKindEnum deviceKind) {
        _deviceKind = deviceKind;
        _models = new ArrayList<gsDeviceModel>();
    }

    /**
     * Returns the first model whose code equals the argument, or null if none matches or the list
     * is empty; each model's code must be non-null, since equals is called on it.
     */
    public gsDeviceModel GetModelByCode(String code) {
        gsDeviceModel result = null;

        for (int i = 0; i < this.getModels().size(); i++) {
            if (this.getModels().get(i).getDeviceCode().equals(code)) {
                result = this.getModels().get(i);

                break;
            }
        }

        return result;
    }
}
