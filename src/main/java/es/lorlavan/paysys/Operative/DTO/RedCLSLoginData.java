package es.lorlavan.paysys.Operative.DTO;

import android.content.Context;

import java.util.Locale;

/**
 * Datos del usuario a emplear para login
 */
public class RedCLSLoginData {
    private Context context = null;
    private String user = null;
    private String pass = null;

    /**
     * Construye el objeto de datos para el proceso de login.
     *
     * @param context Original Application Context
     * @param user    user code
     * @param pass    password
     */
    public RedCLSLoginData(Context context, String user, String pass) {
        // Runs through the setters, so user is upper-cased at construction. A null user throws
        // NullPointerException before pass is stored.
        setContext(context);
        setUser(user);
        setPass(pass);
    }

    /**
     * @return instancia del contexto de aplicación
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return Contraseña del usuario
     */
    public String getPass() {
        return pass;
    }

    /**
     * @return Nombre del usuario
     */
    public String getUser() {
        return user;
    }

    /**
     * @param context contexto de aplicación
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param pass contraseña
     */
    public void setPass(String pass) {
        this.pass = pass;
    }

    /**
     * @param userName nombre de usuario; se guarda en mayúsculas
     */
    public void setUser(String userName) {
        // Uses the device's default locale, so the same input can upper-case differently between
        // devices; this matches toUpperCase() with no argument.
        this.user = userName.toUpperCase(Locale.getDefault());
    }
}
