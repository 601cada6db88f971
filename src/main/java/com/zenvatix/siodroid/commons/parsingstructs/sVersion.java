package com.zenvatix.siodroid.commons.parsingstructs;

/**
 * Version answer of the sync server (and of this till's own server): the version name, the build
 * number and the kind of server, all as text.
 */
public class sVersion {

    public String version;
    public String build;
    public String kind;
}
