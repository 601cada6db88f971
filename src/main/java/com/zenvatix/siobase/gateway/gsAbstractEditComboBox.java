/*
 * Wraps a gsEditComboBox, creating it in the shared order and relaying the widget's domain-refresh
 * requests to a listener set on this wrapper. That listener receives the wrapper rather than the
 * widget. Item data and refresh calls go straight to the widget and are ignored while it does not
 * exist.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.components.gsEditComboBox;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class gsAbstractEditComboBox extends gsAbstractEditBaseControl{

    public void CreateVisualComponent() {
        setComponent(new gsEditComboBox(getContext()));

        AssignEvents();
        SetCommonProperties();

        ((gsEditComboBox) getComponent()).setOnDataDomainRefreshListener(new gsEditComboBox.OnDataDomainRefreshListener() {
            @Override
            public void onRefresh(gsEditComboBox self) {
                // Invoked from the widget's event. With no wrapper listener set, the refresh
                // request is dropped without notice.
                ForceDomainRefresh();

            }
        });

        ((gsEditComboBox) getComponent()).CreateVisualComponent();
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void Dispose() {
        super.Dispose();
    }

    public void setDataSourceList(Object dataSourceList) {
    }

    public void setDataSourceListKey(Object dataSourceListKey) {
    }

    public void setDataSourceListPath(Object dataSourceListPath) {
    }

    /**
     * Data passed before CreateVisualComponent is not kept, so it must be set again after
     * creation.
     */
    public void setComboBoxData(ArrayList<pCommonClases.ComboBoxData> data) {

        if (getComponent() != null)
            ((gsEditComboBox) getComponent()).setComboBoxData(data);
    }

    public void RefreshData (){
        if (getComponent() != null)
            ((gsEditComboBox) getComponent()).RefreshData();
    }

    public OnDataDomainRefreshListener onDataDomainRefreshListener = null;

    public void setOnDataDomainRefreshListener(OnDataDomainRefreshListener listener) {
        onDataDomainRefreshListener = listener;
    }

    public void ForceDomainRefresh() {
        if (onDataDomainRefreshListener != null) onDataDomainRefreshListener.onRefresh(this);
    }

    public interface OnDataDomainRefreshListener {
        void onRefresh(gsAbstractEditComboBox self);
    }
}
