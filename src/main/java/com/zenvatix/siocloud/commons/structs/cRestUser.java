/*
 * Plain holder for a REST user record, with every field a public string.
 */
package com.zenvatix.siocloud.commons.structs;

public class cRestUser
{
    public String id;
    public String name;
    public String surname;
    public String email;
    public String password;
    public String role;
    public String avatar;
}
