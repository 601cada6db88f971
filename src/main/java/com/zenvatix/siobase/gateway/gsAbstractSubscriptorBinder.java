/*
 * Initialize registers a listener with gsSubscriptorWrapper that links subscriptor sources to edit
 * controls. Of the listener's three bind callbacks, only the abstract bind acts. It takes the
 * source's subscriptor origin as a gsAbstractEditBaseControl and adds a binding listener that
 * reports each value change back to the source.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.persistence.gsSubscriptorWrapper;

import java.util.ArrayList;

public class gsAbstractSubscriptorBinder {

    /**
     * Calling it more than once passes the same listener to addOnSubscriptorOriginBindListener
     * again.
     */
    static public void Initialize() {
        //Inicializar el binder
        gsSubscriptorWrapper.addOnSubscriptorOriginBindListener(ORIGIN_BIND);
    }

    static public gsSubscriptorWrapper.OnSubscriptorOriginBindListener ORIGIN_BIND = new gsSubscriptorWrapper.OnSubscriptorOriginBindListener() {
        @Override
        public void onSubscriptorOriginDataBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldValues) {
            //Empty, no hace falta
        }

        @Override
        public void onSubscriptorOriginComponentBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldValues) {
            //Empty, no hace falta
        }

        @Override
        public void onSubscriptorOriginAbstractBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldValues) {
            // Captured in a final local so the anonymous listener can use it. origin must be a
            // gsSubscriptorSource whose subscriptor origin is a gsAbstractEditBaseControl, or the
            // casts fail.
            final Object TEMPORAL=origin;

            ((gsAbstractEditBaseControl) ((gsSubscriptorSource) origin).getSubscriptorOrigin()).addOnBindingValueChanged(new gsAbstractEditBaseControl.OnBindingValueChanged() {
                @Override
                public void BindingValueChanged(Object Sender, ArrayList<gsSubscriptorFieldMap> valuesCollection) {
                    ((gsSubscriptorSource) TEMPORAL).SubscriptorOriginChanged(Sender, valuesCollection);
                }
            });
        }
    };

}
