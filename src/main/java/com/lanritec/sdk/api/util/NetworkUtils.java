/*
 * Sends HTTP or HTTPS requests and returns the status code with the response or error body,
 * trusting only one CA certificate read from an app asset. setContext and setCertificateFile must
 * be called before the first request, because performSslRequest builds the shared SSL context and
 * socket factory lazily from them through initSslContext, getKeyStore, getTrustManagerFactory and
 * getSslContext. Later requests reuse those static objects. performSslRequest then applies
 * headers, cookies and the socket factory, writes any body, and hands the connection to
 * getConnectionResponse. The logging flag decides whether URLs and bodies are logged.
 */
package com.lanritec.sdk.api.util;

import android.content.Context;
import android.os.Build;

import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.TlsSocketFactory;
import com.lanritec.sdk.utils.iM3Logger;
import com.lanritec.sdk.utils.iM3NetHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class NetworkUtils {
    /**
     * Used only to open the certificate asset; if it is still null on first use, getKeyStore
     * throws a NullPointerException, which initSslContext does not catch.
     */
    private static Context sContext;
    private static String sCertificateFile;
    /**
     * Read without a lock by performSslRequest; because it is written after sSslSocketFactory, a
     * non-null value means the factory has already been set.
     */
    private static volatile SSLContext sSslContext;
    private static SSLSocketFactory sSslSocketFactory;
    /**
     * Defaults to false and gates only the URL and body logging; the response code is logged
     * either way.
     */
    private static boolean sIsLoggingEnabled = false;

    /**
     * This is a Util class and can not be instantiated.
     */
    private NetworkUtils() {
    }

    public static void setContext(final Context context) {
        sContext = context;
    }

    public static void setCertificateFile(final String certificateFile) {
        sCertificateFile = certificateFile;
    }

    /**
     * Checked failures are only logged. sSslContext then stays null, so the next request tries
     * again, and an HTTPS request sent meanwhile fails with an IOException.
     */
    private static void initSslContext() {
        try {
            // Load CAs from the certificate asset
            final KeyStore keyStore = getKeyStore(sCertificateFile);

            final TrustManagerFactory tmf = getTrustManagerFactory(keyStore);
            final SSLContext sslContext = getSslContext(tmf);

            // KITKAT_WATCH is API 20, so below it the factory is built by TlsSocketFactory from
            // the same trust managers rather than taken from the context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                // Older API levels use a TLS socket factory built on our trust managers
                sSslSocketFactory = new TlsSocketFactory(tmf);
            } else {
                sSslSocketFactory = sslContext.getSocketFactory();
            }
            // Assigned last, so any exception above leaves it null and the next request runs
            // initialization again.
            sSslContext = sslContext;
        } catch (final KeyStoreException e) {
            iM3Logger.d(e);
        } catch (final IOException e) {
            iM3Logger.d(e);
        } catch (final CertificateException e) {
            iM3Logger.d(e);
        } catch (final NoSuchAlgorithmException e) {
            iM3Logger.d(e);
        } catch (final KeyManagementException e) {
            iM3Logger.d(e);
        }
    }

    private static KeyStore getKeyStore(final String pathToCertificateFile) throws KeyStoreException, IOException,
            CertificateException, NoSuchAlgorithmException {
        // The path is relative to the assets folder; a missing asset makes open throw an
        // IOException, which initSslContext logs.
        final InputStream caInput = new BufferedInputStream(sContext.getAssets().open(pathToCertificateFile));

        if (caInput == null) {
            iM3Logger.d("No input stream found..");
        }

        final Certificate certificate;
        try {
            // Load CAs from an InputStream
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // generateCertificate reads a single certificate, so only the first one in the asset
            // becomes trusted.
            certificate = cf.generateCertificate(caInput);
        } finally {
            // Runs whether or not parsing succeeds, so the asset stream is closed on both paths.
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        final String keyStoreType = KeyStore.getDefaultType();
        final KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with nulls creates an empty keystore; setCertificateEntry throws a
        // KeyStoreException on a keystore that was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", certificate);

        return keyStore;
    }

    private static TrustManagerFactory getTrustManagerFactory(final KeyStore keyStore) throws NoSuchAlgorithmException,
            KeyStoreException {
        // Create a TrustManager that trusts the CAs in our KeyStore
        final String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // With this one-entry keystore, the trust managers accept only server chains anchored on
        // the asset certificate, not the platform's CA store.
        tmf.init(keyStore);

        return tmf;
    }

    private static SSLContext getSslContext(final TrustManagerFactory trustManagerFactory)
            throws NoSuchAlgorithmException, KeyManagementException {
        // Create an SSLContext that uses our TrustManager
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; null randomness selects the
        // default source.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

        return sslContext;
    }

    public static ConnectionResponse performSslRequest(final String webDestination,
                                          final Map<String, String> headers,
                                          final Map<String, String> cookies,
                                          final String requestBody,
                                          final HttpMethod method) throws IOException {

        // initialize the ssl context on first use
        if (sSslContext == null) {
            initSslContext();
        }

        // if logging enabled, log the request body and url
        if (sIsLoggingEnabled) {
            iM3Logger.d("Request URL: " + webDestination);
            iM3Logger.d("Request Body: " + requestBody);
        }

        // open the connection to the server
        final URL url = new URL(webDestination);

        // The cast assumes webDestination uses http or https; any other scheme would not yield an
        // HttpURLConnection.
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // set headers and cookies
        setHeadersAndCookies(connection, headers, cookies);

        // if it is a secure connection, set the socket factory
        if (connection instanceof HttpsURLConnection) {
            // Still null when initialization failed, so the request is aborted before any socket
            // is opened.
            if (sSslSocketFactory == null) {
                throw new IOException("SSL socket factory is not initialized");
            }
            ((HttpsURLConnection) connection).setSSLSocketFactory(sSslSocketFactory);
        }

        // if the request is a post or put, write the request body
        connection.setRequestMethod(method.toString());
        // GET and DELETE never write a body, even if requestBody is non-null.
        if (method == HttpMethod.POST || method == HttpMethod.PUT) {
            connection.setDoOutput(true);
            if (requestBody != null) {
                final byte[] requestBytes = requestBody.getBytes();
                // The length is the encoded byte count, not the character count, so it matches
                // exactly what is written below.
                connection.setFixedLengthStreamingMode(requestBytes.length);
                final OutputStream requestBodyStream = connection.getOutputStream();
                requestBodyStream.write(requestBytes);
            }
        }

        // parse the response
        return getConnectionResponse(connection);
    }

    private static ConnectionResponse getConnectionResponse(final HttpURLConnection connection) throws IOException {

        // This call sends the request if needed and blocks until the status line arrives.
        final int responseCode = connection.getResponseCode();

        iM3Logger.d("ResponseCode: " + responseCode);

        ConnectionResponse response;

        // Only 200 and 201 count as success; any other code, such as 204 or 404, is read from the
        // error stream.
        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
            final InputStream errorStream = connection.getErrorStream();
            final String errorMessage = iM3NetHelper.convertInStreamToString(errorStream);

            if (sIsLoggingEnabled)
                iM3Logger.d("Error Message: " + errorMessage);

            // Error responses are returned rather than thrown, so callers must check the code.
            response = new ConnectionResponse(responseCode, errorMessage);
        } else {

            // get stream
            final InputStream stream = connection.getInputStream();

            // read the body as a string
            final String responseBody = iM3NetHelper.convertInStreamToString(stream);

            if (sIsLoggingEnabled)
                // print the response body.
                iM3Logger.d("Response Body: " + responseBody);

            // create a response.
            response = new ConnectionResponse(responseCode, responseBody);
        }

        return response;
    }

    private static void setHeadersAndCookies(final URLConnection connection,
                                             final Map<String, String> headers,
                                             final Map<String, String> cookies) {

        // add the headers
        if (headers != null) {
            for (final String key : headers.keySet()) {
                connection.addRequestProperty(key, headers.get(key));
            }
        }

        // add the cookies
        if (cookies != null) {
            final StringBuilder cookieString = new StringBuilder();

            for (final String key : cookies.keySet()) {
                // For example, cookies a=1 and b=2 give "a=1;b=2;", in the map's iteration order
                // with a trailing semicolon.
                cookieString.append(key + "=" + cookies.get(key) + ";");
            }

            // Runs after the headers loop, so it replaces any Cookie header that was passed in
            // headers.
            connection.setRequestProperty("Cookie", cookieString.toString());
        }
    }

    public static boolean isLoggingEnabled() {
        return sIsLoggingEnabled;
    }

    public static void setIsLoggingEnabled(final boolean isLoggingEnabled) {
        NetworkUtils.sIsLoggingEnabled = isLoggingEnabled;
    }

    public static enum HttpMethod {
        GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");

        private String mName;

        HttpMethod(final String methodName) {
            mName = methodName;
        }

        @Override
        public String toString() {
            // Returns the verb given to setRequestMethod, e.g. "PUT".
            return mName;
        }
    }
}
