/*
 * Empty class with no members or behaviour.
 */
package com.zenvatix.siocloud.commons.sync;

public class cSync
{
}
