/*
 * Wraps the socket factory of a TLS SSLContext built from the given trust managers. Every created
 * socket runs through enable, which switches on all protocols the socket reports as supported.
 * Cipher-suite queries pass straight to the wrapped factory, so the enabled protocols are the only
 * difference from it.
 */
package com.syvitia.util.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS sockets that trust the given managers and have every protocol the platform supports enabled,
 * so TLS 1.2 is on for old Android versions too.
 */
public class IGGSSLSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory factory;

    public IGGSSLSocketFactory(TrustManager[] trustManagers) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its default source.
        context.init(null, trustManagers, null);
        factory = context.getSocketFactory();
    }

    private Socket enable(Socket socket) {
        // Plain sockets pass through unchanged; the enabled list is replaced before the handshake,
        // which starts on first I/O or on startHandshake.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getSupportedProtocols());
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes that one.
        return enable(factory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enable(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enable(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enable(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enable(factory.createSocket(address, port, localAddress, localPort));
    }
}
