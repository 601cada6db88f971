package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

/**
 * Links one destination to any number of named sources; a change in any source asks for the
 * destination to be bound again.
 */
public class gsSubscriptor {


	//Nombre
	private String subscriptorName;
	public String getSubscriptorName() {
		return subscriptorName;
	}
	public void setSubscriptorName(String subscriptorName) {
		this.subscriptorName = subscriptorName;
	}	

	//Fuentes de datos
	private ArrayList<gsSubscriptorSource> sourceCollection = new ArrayList<gsSubscriptorSource>();
	public ArrayList<gsSubscriptorSource> getSourceCollection() {
		return sourceCollection;
	}
	public void setSourceCollection(ArrayList<gsSubscriptorSource> sourceCollection) {
		this.sourceCollection = sourceCollection;
	}

	//Destino
	private Object subscriptorDestination;
	public Object getSubscriptorDestination() {
		return subscriptorDestination;
	}
	public void setSubscriptorDestination(Object subscriptorDestination) {
		this.subscriptorDestination = subscriptorDestination;
	}
	
	//Funciones
	public gsSubscriptor()
	{
		//Indicamos el listener para la notificación que el bindig del destino ha fincalizado
		//Este se configura por defecto pero puede ser de nuevo modificado
		this.setOnSubscriptorDestinoBindListener(new OnSubscriptorDestinoBindListener() {
			@Override
			public void onSubscriptorDestinoBind(Object subscriptordestination,gsSubscriptor subscriptor) {
				gsSubscriptorWrapper.SubscriptorDestinoBind(subscriptordestination,subscriptor);
			}
		});
		
	}
	
	//Añade una fuente de datos
	public gsSubscriptorSource AddSource(String sourcename, Object sourceobject) {
		
		// Each source gets its own forwarding listener, so a change in any one of them rebinds the
		// whole destination.
		gsSubscriptorSource sSource = new gsSubscriptorSource ();
		sSource.setSourceName(sourcename);
		sSource.setSubscriptorOrigin(sourceobject);
		//Añadimos listeners
		sSource.addOnSubscriptorOriginChangedListener(new gsSubscriptorSource.OnSubscriptorOriginChangedListener() {
			@Override
			public void onSubscriptorOriginChanged(Object origin, ArrayList<gsSubscriptorFieldMap> fieldValues) {
				sSource_OnSubscriptorOriginChanged(origin,fieldValues);
			}
		});
		
		//Y lo añadimos
		sourceCollection.add(sSource);
		
		return sSource;
	}
	//Provoca el enlace de todos los orígenes de datos incializados
	public void AttachBinding() {
		// A source whose origin is null skips binding inside its own AttachBinding.
		for (gsSubscriptorSource source:getSourceCollection())
		{
			source.AttachBinding();
		}
	}
	/*Eventos*/

	// Evento OnSubscriptorDestinoBindListener
	// Se notifica que se sea enlazado el destino
	public interface OnSubscriptorDestinoBindListener {
		void onSubscriptorDestinoBind(Object destination,gsSubscriptor subscriptor);
	}
	public OnSubscriptorDestinoBindListener onSubscriptorDestinoBindListener;
	public void setOnSubscriptorDestinoBindListener(
			OnSubscriptorDestinoBindListener listener) {
		this.onSubscriptorDestinoBindListener = listener;
	}
	
	/* Interna Adiministración de eventos */
	void sSource_OnSubscriptorOriginChanged(Object origin,ArrayList<gsSubscriptorFieldMap> fieldValues) {
		// The origin and field values of the change are not passed on; the destination listener
		// gets only the destination and this subscriptor. Setting the listener to null turns
		// rebinding off.
		if (this.onSubscriptorDestinoBindListener!=null) {
			this.onSubscriptorDestinoBindListener.onSubscriptorDestinoBind(this.subscriptorDestination,this);
		}
	}
}
