package com.zenvatix.siodroid.commons.persistence;

/**
 * One permission granted to a user.
 */
public class sdPermisoUsuario {

    public String Codigo_Usuario;
    public String Codigo_Permiso;
    public String Estado;
}
