/*
 * Plain holder for a REST error reply: status, error and message text.
 */
package com.zenvatix.siocloud.commons.structs;

public class cRestError
{
    public String    status;
    public String    error;
    public String message;
}
