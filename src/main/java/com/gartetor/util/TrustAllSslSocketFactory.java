/*
 * Provides an Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext.
 * Initialising it with nulls selects the JSSE default key managers, trust managers and random
 * source. The layered createSocket wraps an existing connection and runs the inherited hostname
 * verifier before returning. The truststore given to the constructor goes only to the superclass,
 * not to the context these two methods use.
 */
package com.gartetor.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSslSocketFactory extends SSLSocketFactory {  
    /**
     * SSLContext.getInstance can throw NoSuchAlgorithmException during construction, which the
     * constructor declares.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");  
  
    public TrustAllSslSocketFactory(KeyStore truststore)  
            throws NoSuchAlgorithmException, KeyManagementException,  
            KeyStoreException, UnrecoverableKeyException {  
        super(truststore);  
  
        sslContext.init(null, null, null);  
    }  
  
    @Override  
    public Socket createSocket(Socket socket, String host, int port,  
            boolean autoClose) throws IOException, UnknownHostException {  
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,  
                autoClose);  
        // Verification runs before the socket is returned; if the host name doesn't match, verify
        // throws an IOException and the caller never gets the socket.
        getHostnameVerifier().verify(host, sslSocket);  
        return sslSocket;  
    }  
  
    @Override  
    public Socket createSocket() throws IOException {  
        return sslContext.getSocketFactory().createSocket();  
    }  
}
