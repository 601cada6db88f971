/*
 * Holds static settings read by the adapter subclasses: the Android context, activity, certificate
 * streams and key store password. The static setters fill them, and every adapter instance shares
 * the same values.
 */
package bratavo;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;

public class RBASDKAdapter
{
    protected static Context m_ctx = null;
    protected static Activity m_act = null;
    protected static InputStream m_caCertFile = null;
    protected static InputStream m_LocalCertKeyFile = null;
    protected static char[] m_keystorepass = null;

    public static void SetApplicationContext(Context ctx)
    {
        m_ctx = ctx;
    }
    public static void SetActivity(Activity act)
    {
        m_act = act;
    }

    public static void SetCaCerticicate(InputStream CertificateStream)
    {
        m_caCertFile = CertificateStream;
    }

    /**
     * Stores the stream and password array references as given; a later call replaces both.
     */
    public static void SetLocalCerticicate(InputStream LocalCertKeyFile, char[] keystorepass)
    {
        m_LocalCertKeyFile = LocalCertKeyFile;
        m_keystorepass = keystorepass;
    }
}
