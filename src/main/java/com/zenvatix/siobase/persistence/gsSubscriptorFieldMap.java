package com.zenvatix.siobase.persistence;

/**
 * One link of a subscription: the origin field (in the source that is followed), the destination
 * field (in the subscriber) and the origin's current value, which the destination is filtered by.
 */
public class gsSubscriptorFieldMap {

	private String fieldOrigen;
	private String fieldDestino;
	private Object valueOrigen;

	public String getFieldOrigen() {
		return fieldOrigen;
	}

	public void setFieldOrigen(String fieldOrigen) {
		this.fieldOrigen = fieldOrigen;
	}

	public String getFieldDestino() {
		return fieldDestino;
	}

	public void setFieldDestino(String fieldDestino) {
		this.fieldDestino = fieldDestino;
	}

	public Object getValueOrigen() {
		return valueOrigen;
	}

	public void setValueOrigen(Object valueOrigen) {
		this.valueOrigen = valueOrigen;
	}
}
