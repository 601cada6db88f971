package com.zenvatix.siobase.components.devices;

/**
 * Out-parameter for the devices' receive calls: the caller passes a Holder and reads value after.
 */
public class Holder<T> {

	public T value;

	public Holder(T value) {
		this.value = value;
	}
}
