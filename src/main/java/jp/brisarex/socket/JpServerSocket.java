/*
 * Server socket whose accept returns a JpSocket instead of a plain Socket. It fills that socket
 * through implAccept, so each accepted connection has that type.
 */
package jp.brisarex.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Jpリンク待ち受け用のサーバソケット
 * acceptはJpSocketを返す（SandBoxはこのクラス内からのacceptのみ許可する）
 */
public class JpServerSocket extends ServerSocket {

    public JpServerSocket(int port) throws IOException {
        super(port);
    }

    @Override
    public Socket accept() throws IOException {
        Socket socket = new JpSocket();
        implAccept(socket);
        return socket;
    }
}
