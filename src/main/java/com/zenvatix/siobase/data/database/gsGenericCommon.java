/*
 * Holds process-wide shared state and thin static helpers. A single static genericCommonValues
 * instance carries the context and the external-storage flag, and a static flag makes the
 * missing-storage alert fire only once. The message helpers each build a gsAbstractMessage, set
 * its kind, text and either a stack trace or extended info, then run it through the default, modal
 * or non-modal path. A replaceable listener resolves master strings and drawables by string key.
 */
package com.zenvatix.siobase.data.database;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.gateway.gsAbstractMessage;

public class gsGenericCommon {

    /**
     * Set to true the first time gsGenericDataConnection schedules the missing-storage toast, so
     * that alert is shown at most once per process.
     */
    public static boolean alreadySDCARDALERTED=false;
    public static class genericCommonValues {
        /**
         * When true, database files are opened under the external storage path instead of being
         * passed to SQLiteOpenHelper as a bare file name.
         */
        public Boolean onSDCARD = false;
        public Context context = null;
        public Context context_old = null;
        public pCursor cursorImagenes=null;
        public pCursor cursorCategorias=null;
    }
    /**
     * Null until some caller assigns it. getLanguageString and gsGenericDataConnection dereference
     * it without a check, so it must be set before either is used.
     */
    public static genericCommonValues gsGenericCommonValues=null;
    /**
     * Resolves an Android string resource id through the shared context's resources.
     */
    public static String getLanguageString(int referencia) {
        return gsGenericCommonValues.context.getResources().getString(referencia);
    }

    /**
     * Returns whatever Run returns. The overloads differ only in whether a stack trace or extended
     * text is attached and which Run variant is called.
     */
    public static Boolean ShowMessage(pEnum.MensajeKind kind, String message, StackTraceElement[] trace,Context contexto) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(contexto);
        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setStackTrace(trace);
        return TheMensaje.Run();
    }

    public static Boolean ShowMessage(pEnum.MensajeKind kind, String message, String extendedInfo,Context contexto) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(contexto);
        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setExtendedInfo(extendedInfo);
        return TheMensaje.Run();
    }

    public static Boolean ShowMessageNoModal(pEnum.MensajeKind kind, String message, StackTraceElement[] trace,Context contexto) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(contexto);
        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setStackTrace(trace);
        return TheMensaje.RunNoModal();
    }

    public static Boolean ShowMessageNoModal(pEnum.MensajeKind kind, String message, String extendedInfo,Context contexto) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(contexto);
        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setExtendedInfo(extendedInfo);
        return TheMensaje.RunNoModal();
    }

    /**
     * Same as the other non-modal overload with extended info, but also passes a language value to
     * the message before showing it.
     */
    public static Boolean ShowMessageNoModal(pEnum.MensajeKind kind, String message, String extendedInfo,Context contexto, int language) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(contexto);
        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setExtendedInfo(extendedInfo);
        TheMensaje.setLanguage(language);
        return TheMensaje.RunNoModal();
    }

    public static Boolean ShowMessageModal(pEnum.MensajeKind kind, String message, StackTraceElement[] trace,Context contexto) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(contexto);
        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setStackTrace(trace);
        return TheMensaje.RunModal();
    }

    public static Boolean ShowMessageModal(pEnum.MensajeKind kind, String message, String extendedInfo,Context contexto) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(contexto);
        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setExtendedInfo(extendedInfo);
        return TheMensaje.RunModal();
    }

    /**
     * Lets the host application supply strings and drawables by string key rather than by resource
     * id.
     */
    public interface  OnMasterResourceCall{
            public String onGetLanguageString(String referencia);
            public Drawable onGetDrawable(String reference);
    };

    public static OnMasterResourceCall onMasterResourceCall = null;
    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public static void setOnMasterResourceCall(OnMasterResourceCall listener) {onMasterResourceCall=listener; }
    /**
     * With no listener set, this returns the literal "ZZZZ" rather than null, so callers get a
     * non-null string in that case.
     */
    public static String getMasterLanguageString(String referencia) {if(onMasterResourceCall != null)return onMasterResourceCall.onGetLanguageString(referencia);else return "ZZZZ";};
    /**
     * With no listener set, this returns null, so callers must handle a missing drawable.
     */
    public static Drawable getMasterDrawable(String referencia) {if(onMasterResourceCall != null)return onMasterResourceCall.onGetDrawable(referencia);else return null;};


}
