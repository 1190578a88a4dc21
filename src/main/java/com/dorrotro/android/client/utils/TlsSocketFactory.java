/*
 * Wraps a platform SSLSocketFactory so that each socket layered over an existing connection gets
 * an explicit list of enabled TLS protocols. The constructor builds the delegate from an
 * SSLContext, and cipher-suite queries pass straight through to it. setAllowedSslProtocols stores
 * a caller list, and the layered createSocket intersects that list with what the socket supports
 * before enabling the result.
 */
package com.dorrotro.android.client.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS client socket factory
 *
 * The allowed SSL protocols on the socket are configurable through setAllowedSslProtocols.
 * These protocols are filtered by the socket's supported protocols and the result is enabled on the socket.
 *
 * If the allowed SSL protocols are not set, TLSv1.3, TLSv1.2 and TLSv1.1 are allowed by default.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    public SSLSocketFactory delegate;
    public String[] allowedProtocols;
    public final String logTag = "TlsSocketFactory";

    public TlsSocketFactory() {
        SSLContext sslContext;
        try {
            // Asks for a TLSv1.3 context first and falls back to the generic "TLS" context when
            // the provider lacks it; construction fails only if both are missing.
            sslContext = SSLContext.getInstance("TLSv1.3");
        } catch (NoSuchAlgorithmException e) {
            Logger.e(logTag, e.getMessage());
            try {
                sslContext = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e2) {
                throw new RuntimeException("Failed to get SSLContext", e2);
            }
        }
        try {
            // Null arguments make the context use the installed default key managers, trust
            // managers and random source; the context cannot produce sockets until init succeeds.
            sslContext.init(null, null, null);
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize SSLContext", e);
        }
        delegate = sslContext.getSocketFactory();
    }

    public TlsSocketFactory setAllowedSslProtocols(String[] protocols) {
        this.allowedProtocols = protocols;
        return this;
    }


    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        SSLSocket socket = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
        // Default list, used when no caller list was set or the list that was set is empty.
        String[] allowedSslProtocols = {"TLSv1.3", "TLSv1.2", "TLSv1.1"};
        if (allowedProtocols != null && allowedProtocols.length > 0) {
            allowedSslProtocols = allowedProtocols;
        }
        String[] protocolsToAllow = socket.getSupportedProtocols();

        ArrayList<String> enabledProtocols = new ArrayList<>();
        // Keeps the allowed order and spelling, adding each protocol once the socket reports
        // support for it, compared ignoring case; e.g. allowed {TLSv1.3, TLSv1.2} against
        // supported {TLSv1.2} yields {TLSv1.2}.
        for (String protocolToAllow : allowedSslProtocols) {
            for (String supportedProtocol : protocolsToAllow) {
                if (supportedProtocol.equalsIgnoreCase(protocolToAllow)) {
                    enabledProtocols.add(protocolToAllow);
                    break;
                }
            }
        }

        allowedSslProtocols = enabledProtocols.toArray(new String[0]);
        // When nothing overlaps, the socket keeps its own enabled protocols instead of being given
        // an empty list.
        if (allowedSslProtocols.length > 0) {
            StringBuilder enabledProtocolsString = new StringBuilder();
            for (String protocol : allowedSslProtocols) {
                enabledProtocolsString.append(protocol).append(";");
            }
            Logger.i(logTag, "Setting allowed SSL protocols to: " + enabledProtocolsString);
            socket.setEnabledProtocols(allowedSslProtocols);
        }

        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        return null;
    }

    @Override
    public Socket createSocket() {
        return null;
    }
}
