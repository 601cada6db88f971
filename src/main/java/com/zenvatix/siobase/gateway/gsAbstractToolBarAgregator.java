package com.zenvatix.siobase.gateway;

import android.content.Context;

import com.zenvatix.siobase.components.gsToolBarAgregator;

/**
 * Holds the floating action button (gsToolBarAgregator) that the toolbars of one view share.
 * The component exists from construction on.
 */
public class gsAbstractToolBarAgregator extends gsAbstractEditBaseControl {

    public gsAbstractToolBarAgregator(Context context) {
        setContext(context);
        setComponent(new gsToolBarAgregator(context));
    }

    @Override
    public void SetValue(Object theValue) {

    }
}
