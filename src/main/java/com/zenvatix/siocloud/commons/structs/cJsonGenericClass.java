package com.zenvatix.siocloud.commons.structs;

/**
 * Common header of the JSON structures sent to the cloud: the kind of structure and its version.
 */
public class cJsonGenericClass
{
    public String classname;
    public String version;
}
