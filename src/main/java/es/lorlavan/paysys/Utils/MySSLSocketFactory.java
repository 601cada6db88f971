/*
 * Supplies Apache HttpClient with TLS sockets made by its own SSLContext rather than by the
 * parent's. The constructor initialises that context, and both createSocket overrides draw their
 * sockets from its factory. The layered variant also checks the host with the parent's hostname
 * verifier.
 */
package es.lorlavan.paysys.Utils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
* Clase MySSLSocketFactory. SSLSocket para acceder al server.
 * 
*/

public class MySSLSocketFactory extends SSLSocketFactory {  
    SSLContext sslContext = SSLContext.getInstance("TLS"); 

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {  
        super(truststore);  

        // Null arguments make the context use the platform's default key managers, trust managers
        // and random source.
        sslContext.init(null, null, null);  
    }   

    @Override  
    public Socket createSocket() throws IOException {  
        return sslContext.getSocketFactory().createSocket();  
    }   

    @Override  
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {  
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);  
            // Wraps an existing socket, then checks the host with the verifier from the parent, so
            // a setHostnameVerifier call changes this check.
            getHostnameVerifier().verify(host, sslSocket);  
            return sslSocket;  
    }  
}
