/*
 * Holds shared sync settings: the transport kind that RestClient switches on and a base server
 * URL. It also cleans strings returned by the server and keeps a static hook through which the
 * host app supplies language strings and drawables.
 */
package com.zenvatix.siobase.syncro;

import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pBasics;

public class cCommon {
    public enum SyncKindEnum {
        SIOGES,
        SIODROID
    }

    /**
     * RestClient reads this on every call, so changing it switches the transport for later
     * requests.
     */
    public static SyncKindEnum SyncKind = SyncKindEnum.SIOGES;
    public static String URL = "http://sync.example/JSON_WEBSERVER/Json.svc/";

    public static String ClearJSONString ( String cadena )
    {
        String result = cadena;

        if( !pBasics.isNotNullAndEmpty( result ) )
        {
            result = "";
        }
        else
        {
            // Math.max keeps the end index at least 1, so a lone quote becomes "" instead of
            // throwing.
            if( result.startsWith( "\"" ) ) result = result.substring( 1, Math.max( 1, result.length() - 1 ) );
            // A closing quote that is preceded by a backslash is kept.
            if( result.endsWith( "\"" ) && !result.endsWith( "\\\"" ) ) result = result.substring( 0, result.length() - 1 );

            result = result.replace( "\\u", "**/u**" ).replace("\\", "").replace("**/u**", "\\u");

            if( pBasics.isEquals( result, "" + (char)2 + (char)3 ) )
            {
                result = "";
            }
        }

        return result;
    }

    public static String ClearJSONStringCRLF ( String cadena )
    {
        String result = cadena;

        if( !pBasics.isNotNullAndEmpty( result ) )
        {
            result = "";
        }
        else
        {
            result = result.replace( "\n", "" ).replace( "\r", "" );
        }

        return result;
    }

    public interface OnMasterResourceCall
    {
        String onGetLanguageString( String referencia );
        Drawable onGetDrawable( String reference );
    }

    public static OnMasterResourceCall onMasterResourceCall = null;

    public static void setOnMasterResourceCall( OnMasterResourceCall listener )
    {
        onMasterResourceCall = listener;
    }

    /**
     * Falls back to "ZZZZ" when no listener has been set; getMasterDrawable falls back to null.
     */
    public static String getMasterLanguageString( String referencia )
    {
        if( onMasterResourceCall != null )
        {
            return onMasterResourceCall.onGetLanguageString( referencia );
        }
        else
        {
            return "ZZZZ";
        }
    }

    public static Drawable getMasterDrawable( String reference )
    {
        if( onMasterResourceCall != null )
        {
            return onMasterResourceCall.onGetDrawable( reference );
        }
        else
        {
            return null;
        }
    }
}
