package com.zenvatix.siobase.persistence;

/**
 * The set of places (tables, points of sale) that gsCore.InitializePuestos starts afresh.
 * Nothing in the program reads from it yet.
 */
public class gsPuestos {

    public gsPuestos() {
    }
}
