/*
 * Connects to a host, loads a pinned X.509 certificate picked by fingerprint, and exchanges
 * packets that start with a two-byte length. The constructor stores host, port and fingerprint.
 * getCertificates puts the matching certificate into a static field shared by every instance.
 * getConnection builds a TLS socket whose trust check compares server certificates against that
 * field, so it throws IOException if getCertificates never loaded one. startComm opens mSocket,
 * which sendDataPacketAndReceive uses and cancel closes.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class IPAYUpdateHostComm {
	//
	//Constants
	//
	public static final int LENGHT_OF_SIZE_HEADER = 2;
	
	//
	//Data member
	//
	private Socket mSocket = null;
	private String	mHostAddress;
	private int		mHostPort;
	/**
	 * Compared byte-for-byte with the fingerprints read by MPOSGetCertificate to choose the
	 * certificate slot.
	 */
	private byte[]	mCertificateFingerPrint;
	
	/**
	 * Static, so a certificate loaded by one instance is the one getConnection pins for all
	 * callers.
	 */
	private static X509Certificate mCertificate = null;
	private boolean mIsFingerprintFound = true;

	public IPAYUpdateHostComm(String strHostAddress, int nHostPort, byte[] certificateFingerprint){
		mHostAddress = strHostAddress;
		mHostPort = nHostPort;
		mCertificateFingerPrint=certificateFingerprint;
	}
	
	public void startComm(){
        if (mCertificateFingerPrint == null || mCertificateFingerPrint.length == 20) {
            // the fingerprint is not used to choose the connection
        }
        boolean DO=true;
        if (DO) {
            try {
                // If connecting fails the exception is only printed and mSocket is not assigned.
                mSocket = new Socket(mHostAddress, mHostPort);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            try {
                mSocket = getConnection(mHostAddress, mHostPort);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

	}

	/**
	 * Tries the primary slot first and falls back to the secondary one only when the primary
	 * fingerprint differs. If neither matches, mCertificate keeps whatever it held before.
	 */
	public void getCertificates(){
		try {
			MPOSGetCertificate oCert=new MPOSGetCertificate();

			if (mCertificateFingerPrint!=null){
				byte[] bytes;
				boolean mbIsPrimary=true;
				bytes = oCert.ReadFingerprints(mbIsPrimary, 1);
				if (oCert.equals(bytes, mCertificateFingerPrint))
				{
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					InputStream in = new ByteArrayInputStream(oCert.ReadCertificate(mbIsPrimary,1));
					mCertificate = (X509Certificate)certFactory.generateCertificate(in);
					in.close();
				}
				else{
					mbIsPrimary=false;
					bytes = oCert.ReadFingerprints(mbIsPrimary, 1);
					if (oCert.equals(bytes, mCertificateFingerPrint))
					{
						CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
						InputStream in = new ByteArrayInputStream(oCert.ReadCertificate(mbIsPrimary,1));
						mCertificate = (X509Certificate)certFactory.generateCertificate(in);
						in.close();
					}
				}
			}
			else{
				// Set only when no fingerprint was supplied; a fingerprint that matches no slot
				// leaves this flag unchanged.
				mIsFingerprintFound=false;

				Log.e("Stage 4/5 Update: ", "No fingerprint found.");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole packet, then, unless isSendOnly, reads a reply framed by a big-endian
	 * two-byte length. It returns null on a short write, on send-only calls, or on a short read.
	 */
	public byte[] sendDataPacketAndReceive(byte[] data, boolean isSendOnly) {
		byte[] header = new byte[LENGHT_OF_SIZE_HEADER];
		byte[] oDataBuf = null;
		int nSentData = 0;
		int nTotalBytesRec = 0;
		int nTotalExtraDataToRead = 0;
		nSentData = IPAYHostCommunication.Write(mSocket, data, 0, data.length);
		if(nSentData != data.length){
			oDataBuf = null;
		}else{
			//Hook the socket stream to get ready for reading
			InputStream inStream = null;
			try {
				inStream = mSocket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			//Read answer from host
			if(!isSendOnly){
				try {
					// A single read may return fewer than two bytes, or -1 at end of stream.
					// Either way the length check below fails and null is returned.
					nTotalBytesRec = inStream.read(header, 0, LENGHT_OF_SIZE_HEADER);
				} catch (IOException e) {
					e.printStackTrace();
					if(oDataBuf != null){
						Arrays.fill(oDataBuf, 0, oDataBuf.length, new Byte("0").byteValue());
						oDataBuf =  null;
					}
				}
				if(nTotalBytesRec == LENGHT_OF_SIZE_HEADER){
					// The header is parsed as base-16 text. For example, bytes 0x01 0x2C give
					// "012C", which is 300. Adding the two header bytes makes a 302-byte buffer.
					nTotalExtraDataToRead = Integer.parseInt(MPOSCommunication.bytesToHex(header),16);
					nTotalExtraDataToRead += LENGHT_OF_SIZE_HEADER;
					//Read the rest of the data
					oDataBuf = new byte[nTotalExtraDataToRead];
					System.arraycopy(header, 0, oDataBuf, 0, LENGHT_OF_SIZE_HEADER);
					// Reads the body into the buffer after the copied header, asking for exactly
					// the bytes still missing (300 in the example above).
					nTotalBytesRec += IPAYHostCommunication.Read(inStream, oDataBuf, nTotalBytesRec, 
							(nTotalExtraDataToRead - nTotalBytesRec));
					if(nTotalBytesRec != nTotalExtraDataToRead){
						// A partial reply is zeroed before being dropped, so the caller never
						// receives a truncated packet.
						Arrays.fill(oDataBuf, 0, oDataBuf.length, new Byte("0").byteValue());
						oDataBuf =  null;
					}
				}
			}
		}
		return oDataBuf;
	}
	
	public void cancel(){
		try {
			if(mSocket != null){
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get an SSLSocket
	 * 
	 * @param ip     The IP address.
	 * @param port   The port number.
	 *
	 * @return                  The SSLSocket or null.
	 *
	 * @throws IOException      In case of an I/O error.
	 */
	public static SSLSocket getConnection(
			String ip,  int port) throws IOException
	{
		TrustManagerFactory tmf = null;

		X509TrustManager x509Tm;
		
		SSLSocket socket = null;

		try {
			// The in-memory keystore starts empty and holds only the pinned certificate, so the
			// default trust manager built from it trusts nothing else.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);

			if (mCertificate == null) {
				throw new IOException("No certificate loaded");
			}
			String alias = mCertificate.getSubjectX500Principal().getName();

			keyStore.setCertificateEntry(alias, mCertificate);

			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			tmf.init(keyStore);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		x509Tm = null;

		// Takes the first X509TrustManager the factory offers and logs the subject and issuer of
		// each issuer it accepts.
		for (TrustManager tm : tmf.getTrustManagers())
		{
			if (tm instanceof X509TrustManager)
			{
				x509Tm = (X509TrustManager)tm;
				X509Certificate[] acceptedX509Certs =
						x509Tm.getAcceptedIssuers();
				for (X509Certificate cert : acceptedX509Certs)
				{
					String certStr =
							"S:" + cert.getSubjectDN().getName() +
									"\nI:" + cert.getIssuerDN().getName();
					Log.d("ANCHOR", certStr);
				}
				break;
			}
		}

		final X509TrustManager finalTm = x509Tm;
		TrustManager[] customTm = new TrustManager[] {
				new X509TrustManager()
				{
					public X509Certificate[] getAcceptedIssuers()
					{
						return finalTm.getAcceptedIssuers();
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType)
							throws CertificateException
					{
						// A self-signed leaf, whose issuer equals its subject, is accepted only if
						// its issuer name matches the pinned one case-insensitively after a text
						// substitution and its encoded public key is identical.
						if (chain[0].getIssuerDN().equals( chain[0].getSubjectDN())){
							if (!chain[0].getIssuerDN().toString().replace("Intercard","ICARD").equalsIgnoreCase(mCertificate.getIssuerDN().toString())
									|| !Arrays.equals(chain[0].getPublicKey().getEncoded(), mCertificate.getPublicKey().getEncoded())){
								throw new CertificateException("Anchor check failed");
							}
						}
						else{
							// Any other chain is checked by the trust manager backed by the
							// single-certificate keystore.
							finalTm.checkServerTrusted(chain, authType);
						}
					}

					public void checkClientTrusted(X509Certificate[] chain, String authType)
							throws CertificateException
					{
						finalTm.checkClientTrusted(chain, authType);
					}
				}
		};

		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");

			// No key managers are passed, so the client presents no certificate of its own, and
			// the default random source is used.
			sslContext.init(null, customTm, null);

			socket = (SSLSocket)sslContext.getSocketFactory().createSocket(
					ip, 
					port
			);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return socket;
	}
}
