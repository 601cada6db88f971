package es.lorlavan.paysys.Operative.DTO;

import android.content.Context;

/**
 * RedCLSChangePassData es la clase que contiene los datos necesarios para realizar un
 * cambio de clave por parte del usuario. Requiere la introducción del usuario,
 * clave actual de acceso y clave nueva que se quiere emplear.
 */
public class RedCLSChangePassData {
    private Context context = null;

    private String user = null;

    private String oldPass = null;

    private String newPass = null;

    /**
     * The no-argument constructor leaves every field null, so getUser returns null until setUser
     * is called.
     */
    public RedCLSChangePassData() {
    }

    /**
     * Datos para el proceso de modificación de password.
     *
     * @param context Contexto de aplicación
     * @param user    Usuario
     * @param oldPass Antigua contraseña
     * @param newPass Nueva contraseña
     */
    public RedCLSChangePassData(Context context, String user, String oldPass, String newPass) {
        this.context = context;
        // Goes through setUser, so the stored user is upper-cased and a null user throws
        // NullPointerException here; the passwords are stored as given.
        setUser(user);
        this.oldPass = oldPass;
        this.newPass = newPass;
    }

    /**
     * @return Contexto de aplicación
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return La nueva contraseña a emplear
     */
    public String getNewPass() {
        return newPass;
    }

    /**
     * @return Contraseña actual
     */
    public String getOldPass() {
        return oldPass;
    }

    /**
     * @return Usuario utilizado para la modificación, en mayúsculas
     */
    public String getUser() {
        return user;
    }

    /**
     * @param context Original Application Context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param newPass la nueva clave a emplear
     */
    public void setNewPass(String newPass) {
        this.newPass = newPass;
    }

    /**
     * @param oldPass la contraseña actual del usuario
     */
    public void setOldPass(String oldPass) {
        this.oldPass = oldPass;
    }

    /**
     * @param userName Usuario para cambiar; se guarda en mayúsculas
     */
    public void setUser(String userName) {
        // Upper-cases with the device's default locale, so the same name can give different
        // results on different devices; userName must not be null.
        this.user = userName.toUpperCase();
    }

}
