/*
 * Ties one origin object to a list of field maps, each pairing an origin field name with a
 * destination field name. AttachBinding registers a default bind listener that forwards to the
 * static registries of gsSubscriptorWrapper. It then chooses data, abstract or component binding
 * from the origin's runtime class name and broadcasts it to every bind listener of this instance.
 * SubscriptorOriginChanged later copies incoming values into the matching maps and passes the
 * change on to change listeners, such as the one gsSubscriptor.AddSource registers to trigger
 * destination binding.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsSubscriptorSource {

	// Origen del suscriptor
	private Object subscriptorOrigin;
	public Object getSubscriptorOrigin() {
		return subscriptorOrigin;
	}
	public void setSubscriptorOrigin(Object subscriptorOrigin) {
		this.subscriptorOrigin = subscriptorOrigin;
	}
	
	// Nombre de la fuente
	private String sourceName;
	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	//Coleccion de campos
	private ArrayList<gsSubscriptorFieldMap> fieldMaps = new ArrayList<gsSubscriptorFieldMap>();
	public ArrayList<gsSubscriptorFieldMap> getFieldMaps() {
		return fieldMaps;
	}
	public void setFieldMaps(ArrayList<gsSubscriptorFieldMap> fieldMaps) {
		this.fieldMaps = fieldMaps;
	}
	
	/**
	 * No duplicate check: two maps with the same origin field both receive the value in
	 * SubscriptorOriginChanged.
	 */
	public gsSubscriptorFieldMap AddFieldMap(String fOrigen, String fDestino) {
		gsSubscriptorFieldMap newFieldMap = new gsSubscriptorFieldMap();
		newFieldMap.setFieldOrigen(fOrigen);
		newFieldMap.setFieldDestino(fDestino);
		fieldMaps.add(newFieldMap);
		return newFieldMap;
	}

	/**
	 * Created once per instance and reused, so the identity-based contains check in AttachBinding
	 * finds it on later calls.
	 */
	private OnSubscriptorOriginBindListener defaultBindListener;

	//Enlace de orígenes predefinidos
	public void AttachBinding () {
		
		//Solamente si hay orígen
		if (subscriptorOrigin!= null) {
		
			//Indicamos por defecto el listener
			if (defaultBindListener == null) defaultBindListener = new OnSubscriptorOriginBindListener() {			
				// Each callback forwards to the same-named static broadcast in
				// gsSubscriptorWrapper, bridging this class's listener interface to the wrapper's
				// separate interface of the same shape.
				@Override
				public void onSubscriptorOriginDataBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldValues) {
					gsSubscriptorWrapper.SubscriptorOriginDataBind(origin, fieldValues);
				}
				
				@Override
				public void onSubscriptorOriginComponentBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldValues) {
					gsSubscriptorWrapper.SubscriptorOriginComponentBind(origin, fieldValues);
				}
				
				@Override
				public void onSubscriptorOriginAbstractBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldValues) {
					gsSubscriptorWrapper.SubscriptorOriginAbstractBind(origin, fieldValues);
				}
			};
			if (!this.onSubscriptorOriginBindListener.contains(defaultBindListener))
				this.addOnSubscriptorOriginBindListener(defaultBindListener);
			
			//Dependiendo de la clase en "Origen"
			//Elegimos binding
			
			// 1) Data: CollectionViewSource
			if (subscriptorOrigin.getClass().getName().equals("CollectionViewSource") || 
					subscriptorOrigin.getClass().getName().equals("com.zenvatix.siobase.data.database.gsGenericDataSource"))
			{
				// Matching is by exact runtime class name, so a subclass of these types binds
				// nothing. The forwarding listener is added before dispatch so the static wrapper
				// sees this bind. It is added only once, so later calls do not forward binds
				// twice.
				AttachBinding_Data();
			}
			// 2) Abstracto
			else if (subscriptorOrigin.getClass().getName().equals("com.zenvatix.siobase.gateway.gsAbstractEditGridView") ||
					subscriptorOrigin.getClass().getName().equals("com.zenvatix.siobase.gateway.gsAbstractEditComboBox"))
			{
				AttachBinding_Abstract();
			}
			// 3) Android componentes
			else if (subscriptorOrigin.getClass().getName().equals("com.zenvatix.siobase.components.gsEditComboBox"))
			{
				// If the class name matches none of the five listed, no bind event is sent, though
				// the default listener is already registered.
				AttachBinding_Component();
			}
		}
	}
	
	//Distintos bindings dependiendo del tipo de origen
	
	//1) DataSource
	private void AttachBinding_Data() {	
		// The origin argument listeners receive is this gsSubscriptorSource, not the raw origin
		// object, so they reach the origin through getSubscriptorOrigin and the mappings through
		// the list passed alongside.
		SubscriptorOriginDataBind(this,this.getFieldMaps());
	}
	//2) Abstract
	private void AttachBinding_Abstract() {	
		SubscriptorOriginAbstractBind(this,this.getFieldMaps());
	}
	//3) Component
	private void AttachBinding_Component() {	
		SubscriptorOriginComponentBind(this,this.getFieldMaps());
	}
	
	
	/*Eventos*/
	
	//Bind del orígen
	public interface OnSubscriptorOriginBindListener {
		void onSubscriptorOriginDataBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues);
		void onSubscriptorOriginAbstractBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues);
		void onSubscriptorOriginComponentBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues);
	}
	//Uno para cada uno de los orígenes
	public ArrayList<OnSubscriptorOriginBindListener> onSubscriptorOriginBindListener = new ArrayList<OnSubscriptorOriginBindListener>();
	public void addOnSubscriptorOriginBindListener(
			OnSubscriptorOriginBindListener listener) {
		this.onSubscriptorOriginBindListener.add(listener);
	}		
	public void removeOnSubscriptorOriginBindListener(OnSubscriptorOriginBindListener listener) {
		this.onSubscriptorOriginBindListener.remove(listener);
	}
	
	//1) Data
	public void SubscriptorOriginDataBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues) {
		// Calls listeners in add order, the default forwarding listener included; a listener must
		// not add or remove bind listeners during the loop, since the ArrayList iterator would
		// throw ConcurrentModificationException.
		for (OnSubscriptorOriginBindListener OB:onSubscriptorOriginBindListener){
			OB.onSubscriptorOriginDataBind(origin, fieldValues);
		}
	}
	//2) Abstract
	public void SubscriptorOriginAbstractBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues) {
		for (OnSubscriptorOriginBindListener OB:onSubscriptorOriginBindListener){
			OB.onSubscriptorOriginAbstractBind(origin, fieldValues);
		}
	}
	//3) Component
	public void SubscriptorOriginComponentBind(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues) {
		for (OnSubscriptorOriginBindListener OB:onSubscriptorOriginBindListener){
			OB.onSubscriptorOriginComponentBind(origin, fieldValues);
		}		
	}
	
	
	//Cambio en el origen
	public interface OnSubscriptorOriginChangedListener {
		void onSubscriptorOriginChanged(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues);
	}
	public ArrayList<OnSubscriptorOriginChangedListener> onSubscriptorOriginChangedListener = new ArrayList<OnSubscriptorOriginChangedListener>();
	public void addOnSubscriptorOriginChangedListener(
			OnSubscriptorOriginChangedListener listener) {
		this.onSubscriptorOriginChangedListener.add(listener);
	}		
	public void removeOnSubscriptorOriginChangedListener(OnSubscriptorOriginChangedListener listener) {
		this.onSubscriptorOriginChangedListener.remove(listener);
	}	
	/**
	 * Matches by origin field name in a nested loop over incoming values and own maps, so cost
	 * grows with their product. Example: incoming [{origen "id", value 5}] against maps [{origen
	 * "id", destino "code"}, {origen "name", destino "title"}] sets valueOrigen 5 on the first map
	 * only; incoming names with no map are ignored.
	 */
	public void SubscriptorOriginChanged(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues) {
		
		//Actualizamos Origen
		for (gsSubscriptorFieldMap fOrg:fieldValues) {
			for (gsSubscriptorFieldMap fDes:fieldMaps) {
				// Every map must have a non-null origin field name, or this equals call throws
				// NullPointerException.
				if (fDes.getFieldOrigen().equals(fOrg.getFieldOrigen())) {
					fDes.setValueOrigen(fOrg.getValueOrigen());
				}
			}
		}
		
		//Notificamos a todos
		for (OnSubscriptorOriginChangedListener OB:onSubscriptorOriginChangedListener){
			// Listeners get the incoming fieldValues list, not this source's updated fieldMaps,
			// and run only after all copies are done.
			OB.onSubscriptorOriginChanged(origin, fieldValues);
		}
	}
}
