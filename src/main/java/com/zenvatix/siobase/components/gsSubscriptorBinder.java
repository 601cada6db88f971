/*
 * Registers one shared listener with gsSubscriptorWrapper that links component-backed subscriptor
 * sources to their edit controls. Data and abstract binds do nothing. On a component bind, the
 * source's origin, cast to gsEditBaseControl, gets a change listener that forwards each change to
 * the source's SubscriptorOriginChanged. Its starting value is then set up. Initialize must run
 * before binds happen for the callbacks to arrive.
 */
package com.zenvatix.siobase.components;

import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.persistence.gsSubscriptorWrapper;

import java.util.ArrayList;

public class gsSubscriptorBinder {

    public static gsSubscriptorWrapper.OnSubscriptorOriginBindListener ORIGIN_BIND = new gsSubscriptorWrapper.OnSubscriptorOriginBindListener() {
        @Override
        public void onSubscriptorOriginDataBind(Object sendervalue, ArrayList<gsSubscriptorFieldMap> valuescollection) {
        }

        @Override
        public void onSubscriptorOriginAbstractBind(Object sendervalue, ArrayList<gsSubscriptorFieldMap> valuescollection) {
        }

        @Override
        public void onSubscriptorOriginComponentBind(Object sendervalue, ArrayList<gsSubscriptorFieldMap> valuescollection) {
            //Binding de componentes.
            //En este caso sí que estamos interesados en retener las modificaciones
            //para invocar a la source SubscriptorOriginChanged(sendervalue, valuesCollection)
            final Object TEMPORAL = sendervalue;
            ((gsEditBaseControl) ((gsSubscriptorSource)sendervalue).getSubscriptorOrigin()).addOnBindingValueChanged(new gsEditBaseControl.OnBindingValueChanged() {
                @Override
                public void BindingValueChanged(Object sendervalue, ArrayList<gsSubscriptorFieldMap> valuescollection) {
                    ((gsSubscriptorSource)TEMPORAL).SubscriptorOriginChanged(sendervalue,valuescollection);
                }
            });

            //Y con esto inicializamos el valor inicial que tiene el componente en el ArrayList
            ((gsEditBaseControl) ((gsSubscriptorSource)sendervalue).getSubscriptorOrigin()).InitializeSubscriptorValue();
        }
    };

    public static void Initialize() {
        gsSubscriptorWrapper.addOnSubscriptorOriginBindListener(ORIGIN_BIND);
    }
}
