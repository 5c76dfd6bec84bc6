/*
 * A Socket whose getInputStream gives callers a MonitoringInputStream around the underlying
 * stream; each constructor only forwards its arguments to the matching Socket constructor.
 */
package jp.brisarex.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

public class JpSocket extends Socket {

    public JpSocket() {
        super();
    }

    public JpSocket(String host, int port) throws UnknownHostException, IOException {
        super(host, port);
    }

    public JpSocket(InetAddress address, int port) throws IOException {
        super(address, port);
    }

    public JpSocket(SocketImpl impl) throws SocketException {
        super(impl);
    }

    public JpSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        super(host, port, localAddr, localPort);
    }

    public JpSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        super(address, port, localAddr, localPort);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call builds a new wrapper around the stream from Socket, so two calls give two
        // separate wrapper objects.
        InputStream in = super.getInputStream();
        // A null stream is returned as null rather than wrapped.
        if(in != null) {
            return new MonitoringInputStream(in);
        } else {
            return null;
        }
    }
}
