/*
 * Registers two static listeners with gsSubscriptorWrapper that connect subscriptions to
 * gsGenericDataSource. On the origin side, the data source behind a data-bound origin gets a
 * value-change listener that forwards changes to the gsSubscriptorSource. On the destination side,
 * the subscriptor is handed to the data source behind the destination, either a lookup domain's
 * source or a source passed directly.
 */
package com.zenvatix.siobase.data.database;

import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.persistence.gsSubscriptorWrapper;

import java.util.ArrayList;

public class gsGenericDataSubscriptorBinder {

	static gsSubscriptorWrapper.OnSubscriptorOriginBindListener ORIGIN_BIND = new gsSubscriptorWrapper.OnSubscriptorOriginBindListener()
	{

		@Override
		public void onSubscriptorOriginDataBind(Object origin,
				ArrayList<gsSubscriptorFieldMap> fieldValues)
		{
			final Object temporal = origin;			
			// origin must be a gsSubscriptorSource whose origin is a gsGenericDataSource;
			// otherwise the casts throw ClassCastException.
			gsGenericDataSource DS = (gsGenericDataSource)((gsSubscriptorSource)origin).getSubscriptorOrigin();
			
			DS.addOnBindingValueChanged(new gsGenericDataSource.OnBindingValueChanged() {
				
				@Override
				public void BindingValueChanged(Object sender,
						ArrayList<gsSubscriptorFieldMap> valuesCollection) {
					((gsSubscriptorSource)temporal).SubscriptorOriginChanged(sender, valuesCollection);					
				}
			});
						
		}

		// Component and abstract origins get no handling in this binder.
		@Override
		public void onSubscriptorOriginComponentBind(Object origin,
                                                     ArrayList<gsSubscriptorFieldMap> fieldValues) {
			
		}

		@Override
		public void onSubscriptorOriginAbstractBind(Object origin,
													ArrayList<gsSubscriptorFieldMap> fieldValues) {
			
		}		
	};
	
	static gsSubscriptorWrapper.OnSubscriptorDestinoBindListener DESTINO_BIND = new gsSubscriptorWrapper.OnSubscriptorDestinoBindListener()
	{

		@Override
		public void onSubscriptorDestinoBind(Object destino,
                                             gsSubscriptor subscriptor) 
		{
			
			// A domain is routed to its lookup's data source, set when the domain was created. If
			// that source is null, the call throws.
			if (destino instanceof gsDataDomain)
			{
				((gsGenericDataSource)((gsDataDomain)destino).getDomain_Lookup().getLookBBDD()).subscriptorItem_OnSubscriptorOriginChanged(null, subscriptor);
			}
			
			// Both checks run independently, so an object matching both types would be notified
			// twice.
			if (destino instanceof gsGenericDataSource)
			{
				((gsGenericDataSource)destino).subscriptorItem_OnSubscriptorOriginChanged(null, subscriptor);
			}			

		}
		
	};

	
	/**
	 * Clearing first drops earlier registrations, so repeated calls do not stack listeners.
	 */
	public static void Initialize()
	{
		gsSubscriptorWrapper.clearOnSubscriptorDestinoBindListener();
		gsSubscriptorWrapper.clearOnSubscriptorOriginBindListener();
		gsSubscriptorWrapper.addOnSubscriptorOriginBindListener(ORIGIN_BIND);
		gsSubscriptorWrapper.addOnSubscriptorDestinoBindListener(DESTINO_BIND);
	}
}
