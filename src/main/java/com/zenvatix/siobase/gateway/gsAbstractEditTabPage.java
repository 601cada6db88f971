package com.zenvatix.siobase.gateway;

/**
 * One page of a tab component (gsAbstractEditTabComponent): the editors placed in it go to the
 * component's page named codigo. It has no view of its own.
 */
public class gsAbstractEditTabPage extends gsAbstractEditBaseControl {

    public String codigo;
    public gsAbstractEditTabComponent tabComponent;
}
