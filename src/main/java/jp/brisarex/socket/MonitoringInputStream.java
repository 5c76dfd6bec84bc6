/*
 * Input stream wrapper that watches the first read calls. It walks the current call stack and
 * registers with SandBox the first caller class outside this class and outside the java., sun. and
 * jdk. packages. After that, reads only pass through to the wrapped stream.
 */
package jp.brisarex.socket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.brisarex.sandbox.SandBox;

/**
 * Jpソケットの受信ストリーム
 * 受信データを読み出したクラスをレシーバーとしてSandBoxへ登録する。
 * 登録されたクラスから実行されたコマンドはネットワーク越しの処理として扱われる。
 */
public class MonitoringInputStream extends FilterInputStream {

    /**
     * Becomes true once a receiver is registered; if no matching class is found, it stays false
     * and the search repeats on the next read.
     */
    private boolean blnReceiver = false;

    public MonitoringInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        setReceiver();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        setReceiver();
        return super.read(b, off, len);
    }

    /**
     * 読み出し元（java以外の最初の呼び出し元クラス）をレシーバーとして登録する
     */
    private void setReceiver() {
        if (blnReceiver) {
            return;
        }
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        // Starts at 1 to skip setReceiver's own frame; the frame of read itself is skipped by the
        // class-name check.
        for (int i = 1; i < stackTrace.length; i++) {
            String strClassName = stackTrace[i].getClassName();
            if (!strClassName.equals(getClass().getName()) && !strClassName.startsWith("java.")
                    && !strClassName.startsWith("sun.") && !strClassName.startsWith("jdk.")) {
                SandBox.addReceiver(strClassName);
                blnReceiver = true;
                return;
            }
        }
    }
}
