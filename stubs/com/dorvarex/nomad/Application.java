package com.dorvarex.nomad;

/**
 * Stand-in part of the Nomad reader SDK (no registry serves it): an EMV application on the card,
 * offered for selection.
 */
public class Application {
	private final int index;
	private final String name;

	public Application(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
