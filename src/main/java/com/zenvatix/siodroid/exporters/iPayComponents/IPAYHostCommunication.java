/*
 * Sends one request to a payment host as a background task and returns the framed reply.
 * doInBackground checks the host, data and port, opens a socket, writes the whole request, then
 * reads a two-byte length header followed by that many payload bytes, and returns header plus
 * payload, or null on failure. Because the fingerprint branch is off, a plain socket is opened and
 * getConnection is not reached. getConnection builds a TLS socket whose trust manager sends chains
 * that are not self-signed to a manager built from a key store holding only mCertificate, and
 * checks self-signed chains by issuer name. Read and Write are blocking helpers with time limits
 * in milliseconds.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IPAYHostCommunication extends AsyncTask<Void, Void, byte[]> {

    /**
     * The host reply is parsed from the hex text of these two bytes, and that length counts only
     * the bytes after the header.
     */
    public static final int LENGHT_OF_SIZE_HEADER = 2;
    /**
     * Static, so a certificate set by one task is used by later getConnection calls from any
     * instance; it stays null unless the fingerprint branch runs.
     */
    private static X509Certificate mCertificate = null;



    private String mHostAddress;
    private int mHostPort;
    private byte[] mCertificateFingerPrint;
    private byte[] mData;

    /**
     * Only stores the arguments; nothing is checked or opened until the task executes.
     */
    public IPAYHostCommunication(String hostAddress, int hostPort, byte[] data, byte[] certificateFingerprint) {
        mHostAddress = hostAddress;
        mHostPort = hostPort;
        mCertificateFingerPrint = certificateFingerprint;
        mData = data;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        byte[] oDataBuf = null;
        byte[] headerBuffer = new byte[LENGHT_OF_SIZE_HEADER];
        Socket socket = null;

        try {
            Log.v("Stage 4/5 Update: ", "Just entered in doInBackground routine.");
            // Each invalid input returns null before any socket opens; a port of 0 passes this
            // check.
            if (mHostAddress == null || mHostAddress.equalsIgnoreCase("")) {
                Log.e("Stage 4/5 Update: ", "Invalid Host Address.");
                return null;
            }
            if (mData == null || mData.length == 0) {
                return null;
            }
            if (mHostPort < 0) {
                Log.e("Stage 4/5 Update: ", "Invalid Host Port.");
                return null;
            }

            MPOSGetCertificate oCert = new MPOSGetCertificate();

            if(mCertificateFingerPrint == null || mCertificateFingerPrint.length == 20){
            }

            // Certificate lookup by fingerprint is switched off; a plain socket is opened instead
            boolean DO = true;
            if (!DO) {
                boolean bPrimary = true;
                byte[] arrFingerprintHost = oCert.ReadFingerprints(bPrimary, 1);
                // The primary fingerprint set is tried first and the secondary set second; when
                // neither matches, mCertificate keeps its earlier value.
                if (oCert.equals(arrFingerprintHost, mCertificateFingerPrint)) {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    InputStream in = new ByteArrayInputStream(oCert.ReadCertificate(bPrimary, 1));
                    mCertificate = (X509Certificate) certFactory.generateCertificate(in);
                    in.close();
                } else {
                    bPrimary = false;
                    arrFingerprintHost = oCert.ReadFingerprints(bPrimary, 1);
                    if (oCert.equals(arrFingerprintHost, mCertificateFingerPrint)) {
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        InputStream in = new ByteArrayInputStream(oCert.ReadCertificate(bPrimary, 1));
                        mCertificate = (X509Certificate) certFactory.generateCertificate(in);
                        in.close();
                    }
                }
            } else {
                Log.e("Stage 4/5 Update: ", "No fingerprint found.");
                socket = new Socket(mHostAddress, mHostPort);
            }

            Log.v("Stage 4/5 Update: ", "Before getConnection().");
            // A null socket is reached only after the fingerprint branch, and the TLS socket then
            // relies on mCertificate.
            if (socket == null) {
                socket = getConnection(mHostAddress, mHostPort);
            }

            Log.v("Stage 4/5 Update: ", "Before write().");
            int oSent = Write(socket, this.mData, 0, this.mData.length);
            Log.v("Stage 4/5 Update: ", "After write().");

            // Write returns either the full size or 0, so any failure there becomes an IOException
            // that is caught below.
            if (oSent != this.mData.length) {
                throw new IOException("Incomplete write to host.");
            }

            // The 40-second timeout is set after the write, so it bounds only the reads; a read
            // that stalls throws a SocketTimeoutException, which is handled as an IOException.
            socket.setSoTimeout(40000);

            InputStream inStream = socket.getInputStream();
            int nTotalBytesRec = 0;

            Log.v("Stage 4/5 Update: ", "Before read().");
            // One read may return fewer than two bytes; the header check then fails and null is
            // returned.
            nTotalBytesRec = inStream.read(headerBuffer, 0, LENGHT_OF_SIZE_HEADER);
            Log.v("Stage 4/5 Update: ", "After read().");
            if (nTotalBytesRec == LENGHT_OF_SIZE_HEADER) {
                // Buffer size is the parsed length plus the header. If bytesToHex renders the
                // bytes 01 2C as "012C", the parsed length is 300 and the buffer holds 302 bytes,
                // with the first 2 copied from the header.
                int lenght = Integer.parseInt(MPOSCommunication.bytesToHex(headerBuffer), 16) + LENGHT_OF_SIZE_HEADER;
                oDataBuf = new byte[lenght];
                System.arraycopy(headerBuffer, 0, oDataBuf, 0, LENGHT_OF_SIZE_HEADER);

                int oBytesReceived = Read(inStream, oDataBuf, nTotalBytesRec, lenght - nTotalBytesRec);
                // A short payload zeroes the buffer before dropping it, so partial reply bytes are
                // not left in memory.
                if (nTotalBytesRec + oBytesReceived != lenght) {
                    Arrays.fill(oDataBuf, 0, oDataBuf.length, new Byte("0"));
                    oDataBuf = null;
                }
            }

        } catch (CertificateException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (oDataBuf != null) {
                Arrays.fill(oDataBuf, 0, oDataBuf.length, new Byte("0"));
                oDataBuf = null;
            }
        }
        // Cleanup runs on every path, and any error while closing is ignored.
        try {
            socket.getOutputStream().close();
            socket.getInputStream().close();
            socket.close();

        } catch (Exception e) {

        }

        return oDataBuf;
    }

    /**
     * Builds trust from a key store that holds mCertificate or nothing, logs the accepted issuers
     * of the derived manager, and returns a TLS socket that uses a wrapping trust manager, or null
     * if setting up the TLS context fails.
     */
    public static SSLSocket getConnection(String ip, int port) throws IOException {

        KeyStore keyStore = null;
        TrustManagerFactory tmf = null;
        X509TrustManager x509Tm = null;
        SSLSocket socket = null;

        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the derived manager trusts only
            // mCertificate when it is set.
            keyStore.load(null, null);

            if (mCertificate != null) {
                String alias = mCertificate.getSubjectX500Principal().getName();
                keyStore.setCertificateEntry(alias, mCertificate);
            }

            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Takes the first X509TrustManager; the inner loop only logs the subject and issuer of
        // each accepted certificate.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                x509Tm = (X509TrustManager) tm;
                for (X509Certificate cert : x509Tm.getAcceptedIssuers()) {
                    String certStr = "S:" + cert.getSubjectDN().getName() + "\nI:" + cert.getIssuerDN().getName();
                    android.util.Log.d("ANCHOR", certStr);
                }
                break;
            }
        }

        final X509TrustManager finalTm = x509Tm;
        TrustManager[] customTm = new TrustManager[] { new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return finalTm.getAcceptedIssuers();
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // A chain whose first certificate has an issuer different from its subject goes to
                // the store-based check. A self-signed one is compared by issuer name instead,
                // with "Intercard" replaced by "ICARD" before a comparison that ignores case.
                if (!chain[0].getIssuerDN().equals(chain[0].getSubjectDN())) {
                    finalTm.checkServerTrusted(chain, authType);
                } else if (mCertificate == null || !chain[0].getIssuerDN().toString().replace("Intercard", "ICARD").equalsIgnoreCase(mCertificate.getIssuerDN().toString())) {
                    // Self-signed certificates are only accepted when they match the pinned host certificate
                    throw new CertificateException("Untrusted self-signed server certificate");
                }
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                finalTm.checkClientTrusted(chain, authType);
            }
        } };

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is presented, and the null
            // random source selects the default.
            sslContext.init(null, customTm, null);

            Log.v("getConnection Update: ", "Before sslContext.getSocketFactory().createSocket('" + ip + "', " + port + ").");
            socket = (SSLSocket) sslContext.getSocketFactory().createSocket(ip, port);
            Log.v("getConnection Update: ", "After sslContext.getSocketFactory().createSocket('" + ip + "', " + port + ").");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * Reads repeatedly into the buffer until size bytes arrive, a read returns 0 or less, or 40
     * seconds of uptime pass. Time is checked only before each read, so one blocked read can run
     * past the limit until the socket timeout fires. For example, a size of 300 filled by reads of
     * 200 and 100 returns 300.
     */
    public static int Read(InputStream in, byte[] buffer, int offset, int size) {
        int oRet = 0;
        long nLastTick = SystemClock.uptimeMillis();
        try {
            int nReceivedAux = 0;
            do {
                if (SystemClock.uptimeMillis() > nLastTick + 40000L)
                    break;

                // Each read targets the unfilled tail: the offset plus the bytes read so far, up
                // to the remaining count.
                nReceivedAux = in.read(buffer, offset + oRet, size - oRet);
                oRet += nReceivedAux;
            } while (nReceivedAux > 0 && oRet < size);
        } catch (Exception e) {
            // An exception ends the loop, and the count gathered so far is returned.
            e.printStackTrace();
        }
        return oRet;
    }

    /**
     * Returns size after a successful write and flush, or 0 on any exception. The 20-second check
     * measures only the time spent getting the stream, never the write itself.
     */
    public static int Write(Socket socket, byte[] buffer, int offset, int size) {

        int oRet = 0;
        long nLastTick = SystemClock.uptimeMillis();
        try {
            Log.v("Write Update: ", "Before socket.getOutputStream().");
            OutputStream outStream = socket.getOutputStream();
            Log.v("Write Update: ", "After socket.getOutputStream().");
            if (SystemClock.uptimeMillis() > nLastTick + 20000L) {
                Log.v("Write Update: ", "BREAK TIMEOUT.");
            } else {
                Log.v("Write Update: ", "Before outStream.write().");
                outStream.write(buffer, offset, size);
                Log.v("Write Update: ", "After outStream.write().");
                outStream.flush();
                Log.v("Write Update: ", "After outStream.flush().");
                oRet = size;
            }
        } catch (Exception e) {
            Log.v("Write Update: ", "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }

        return oRet;
    }
}
