/*
 * Abstract SSLSocket base whose constructors only forward to SSLSocket's. Its class name is one
 * that SandBox.isJpSocket recognizes, so SandBox allows non-local connections made while its
 * frames are on the stack. Reads are routed through MonitoringInputStream.
 */
package jp.brisarex.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

public abstract class JpSSLSocket extends SSLSocket{
    //コンストラクタ

    public JpSSLSocket(){
        super();
    }

    public JpSSLSocket(String host, int port) throws IOException, UnknownHostException {
        super(host, port);
    }

    public JpSSLSocket(InetAddress address, int port) throws IOException, UnknownHostException {
        super(address, port);
    }

    public JpSSLSocket(String host, int port, InetAddress localAddr,int localPort) throws IOException, UnknownHostException {
        super(host, port, localAddr, localPort);
    }

    public JpSSLSocket(InetAddress address, int port, InetAddress localAddr,int localPort) throws IOException, UnknownHostException {
        super(address, port, localAddr, localPort);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream in = super.getInputStream();
        if(in != null) {
            // Each call returns a new wrapper around the underlying stream. A null stream from
            // super is returned unwrapped as null.
            return new MonitoringInputStream(in);
        } else {
            return null; 
        }
    }
}
