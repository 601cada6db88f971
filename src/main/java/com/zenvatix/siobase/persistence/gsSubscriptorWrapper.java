/*
 * Holds process-wide static registries for origin-bind and destination-bind listeners, and
 * broadcasts each bind kind to all of them in add order. gsSubscriptorSource's default bind
 * listener and gsSubscriptor's default destination listener call these broadcasts. One
 * registration here therefore receives binds from every source and subscriptor. Registrations
 * persist until removed or cleared.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsSubscriptorWrapper {

	/*Eventos*/
	
	//Bind del orígen
	public interface OnSubscriptorOriginBindListener {
		void onSubscriptorOriginDataBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues);
		void onSubscriptorOriginAbstractBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues);
		void onSubscriptorOriginComponentBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues);
	}
	public static ArrayList<OnSubscriptorOriginBindListener> onSubscriptorOriginBindListener = new ArrayList<OnSubscriptorOriginBindListener>();
	public static void addOnSubscriptorOriginBindListener(
			OnSubscriptorOriginBindListener listener) {
		onSubscriptorOriginBindListener.add(listener);
	}		
	public static void removeOnSubscriptorOriginBindListener(OnSubscriptorOriginBindListener listener) {
		onSubscriptorOriginBindListener.remove(listener);
	}
	public static void clearOnSubscriptorOriginBindListener() {
		// Clears only the origin-bind registry; destination listeners stay registered.
		if (onSubscriptorOriginBindListener!=null) {
			onSubscriptorOriginBindListener.clear();
		}
	}
	
	//Bind del destino
	public interface OnSubscriptorDestinoBindListener {
		void onSubscriptorDestinoBind(Object destination,gsSubscriptor subscriptor);
	}
	public static ArrayList<OnSubscriptorDestinoBindListener> onSubscriptorDestinoBindListener = new ArrayList<OnSubscriptorDestinoBindListener>();
	public static void addOnSubscriptorDestinoBindListener(
			OnSubscriptorDestinoBindListener listener) {
		onSubscriptorDestinoBindListener.add(listener);
	}		
	public static void removeOnSubscriptorDestinoBindListener(OnSubscriptorDestinoBindListener listener) {
		onSubscriptorDestinoBindListener.remove(listener);
	}
	public static void clearOnSubscriptorDestinoBindListener() {
		if (onSubscriptorDestinoBindListener!=null) {
			onSubscriptorDestinoBindListener.clear();
		}
	}
	
	//1) Data Source
	public static void SubscriptorOriginDataBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues) {
		// Listeners must not change the registry while it is iterated, or the ArrayList iterator
		// throws ConcurrentModificationException.
		for (OnSubscriptorOriginBindListener OB:onSubscriptorOriginBindListener){
			OB.onSubscriptorOriginDataBind(origin, fieldValues);
		}
	}
	//2) Abstract
	public static void SubscriptorOriginAbstractBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues) {
		for (OnSubscriptorOriginBindListener OB:onSubscriptorOriginBindListener){
			OB.onSubscriptorOriginAbstractBind(origin, fieldValues);
		}
	}
	//3) Component
	public static void SubscriptorOriginComponentBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues) {
		for (OnSubscriptorOriginBindListener OB:onSubscriptorOriginBindListener){
			OB.onSubscriptorOriginComponentBind(origin, fieldValues);
		}		
	}
	//4) Destinos
	public static void SubscriptorDestinoBind(Object destino,gsSubscriptor subscriptor) {
		for (OnSubscriptorDestinoBindListener OB:onSubscriptorDestinoBindListener){
			OB.onSubscriptorDestinoBind(destino, subscriptor);
		}		
	}

}
