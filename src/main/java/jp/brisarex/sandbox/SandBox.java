package jp.brisarex.sandbox;

import java.lang.reflect.ReflectPermission;
import java.net.SocketPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.SecurityPermission;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.brisarex.LogPrint;

public class SandBox extends SecurityManager {
    /**
     * The wildcard host with accept, connect and listen makes one implies check cover every socket
     * use by a privileged class.
     */
    public static final SocketPermission SOCKET_PARMISSION = new SocketPermission("*", "accept,connect,listen");
    public static final ReceiverPermission RECEIVER_PARMISSION = new ReceiverPermission();
    /**
     * Keys are fully qualified class names, matching what StackTraceElement.getClassName reports.
     */
    private static Map classMap;
    private static SandBox instance;

    private SandBox() {
        addPrivilege("java.net.InetAddress", SOCKET_PARMISSION);
        addPrivilege("jp.brisarex.socket.MonitoringInputStream", RECEIVER_PARMISSION);
        addPrivilege("java.net.URL", SOCKET_PARMISSION);
        addPrivilege("java.net.URLConnection", SOCKET_PARMISSION);
        addPrivilege("java.net.HttpURLConnection", SOCKET_PARMISSION);
        addPrivilege("java.net.JarURLConnection", SOCKET_PARMISSION);
        addPrivilege("sun.net.www.http.HttpClient", SOCKET_PARMISSION);
        addPrivilege("SUN", SOCKET_PARMISSION);
    }

    /**
     * Created on the first call and reused afterwards, so the privilege table is seeded once.
     */
    public static SandBox getInstance() {
        if(instance == null) {
            instance = new SandBox();
        }
        return instance;
    }

    private static Map getMap() {
        if(classMap == null) {
            // Each single get or put is synchronized, but getPermissions makes separate get and
            // put calls.
            classMap = Collections.synchronizedMap(new HashMap());
        }
        return classMap;
    }

    /**
     * An unknown name gets a new empty Permissions stored under it, so a lookup here also
     * registers the class.
     */
    private static PermissionCollection getPermissions(String className) {
        if(getMap().get(className) == null) {
            PermissionCollection pc = new Permissions();
            getMap().put(className, pc);
            return pc;
        }
        return (PermissionCollection)getMap().get(className);
    }

    @Override
    public void checkPermission(Permission p) throws SecurityException {
        if(p instanceof SocketPermission) {
            // 名前の「:ポート」を除いたホストで判断する
            String strHost = p.getName().replaceFirst(":[0-9-]*$", "");
            // Local and empty hosts skip the stack inspection. Any other host, including "*", must
            // pass one of the caller checks below.
            if(!strHost.equals("") && !strHost.equals("localhost") && !strHost.equals("127.0.0.1")) {
                // The Jp socket classes are matched by name before the privilege table is
                // consulted.
                if (isJpSocket()) {
                    LogPrint.setLogPrint("JpSocketは例外的に接続を許可されます。", "D");
                } else if (isPrivilegedSocket()) {
                    LogPrint.setLogPrint("特権を与えられたクラスなので接続を許可されます。", "D");
                } else {
                    LogPrint.setLogPrint("通常のソケットを利用したネットワーク接続は許可されません。", "E");
                    LogPrint.setLogPrint("jp.brisarex.socketパッケージ内の各種Socketクラスを利用してください。", "E");
                    // The exception has no message, so the two log lines above carry the reason.
                    throw new SecurityException();
                }
            } else {
                LogPrint.setLogPrint("ローカル接続なので接続を許可されます。", "D");
            }
        } else if(p instanceof SecurityPermission) {
            // Returning here lets every SecurityPermission through without any further check.
            return;
        } else if(p instanceof RuntimePermission){
            //System.exitに対する制限
            if (p.getName().startsWith("exitVM")) {
                //System.exitの前に各ユニットの終了処理を行う
                Terminator.getInstance().terminate();
            }
        } else if(p instanceof ReflectPermission) {
        }
    }

    /**
     * A permission is added only when it is not already implied, so repeated registration adds
     * nothing.
     */
    private static void addPrivilege(String className, Permission permission) {
        PermissionCollection pc = getPermissions(className);
        if(!pc.implies(permission)) {
            pc.add(permission);
        }
    }

    /**
     * Unlike getPermissions, an unknown class returns false without creating a map entry.
     */
    private static boolean isPrivileged(String className, Permission permission) {
        Map map = getMap();
        if(map.get(className) == null) {
            return false;
        }
        PermissionCollection pc = (PermissionCollection)map.get(className);
        return pc.implies(permission);
    }

    //ソケットもしくはレシーバー取得のメソッド呼出元の特権確認
    public static boolean isNetworkedProcess() {
        // Starting at index 2 skips frame 0 (this method) and frame 1 (its direct caller). The
        // result is true at the first deeper frame whose class holds the socket or the receiver
        // permission.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (int i = 2; i < stackTrace.length; i++) {
            if(isPrivileged(stackTrace[i].getClassName(), SOCKET_PARMISSION)) {
                return true;
            }
            if(isPrivileged(stackTrace[i].getClassName(), RECEIVER_PARMISSION)) {
                return true;
            }
        }
        return false;
    }

    // Socketメソッドの呼出元を確認
    public static boolean isPrivilegedSocket() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (int i = 2; i < stackTrace.length; i++) {
            if (isPrivileged(stackTrace[i].getClassName(), SOCKET_PARMISSION)) {
                return true;
            }
        }
        return false;
    }

    //ソケットメソッドの呼出元がJpSocketであるかを確認
    public static boolean isJpSocket() {
        // The class names are compared exactly, so a frame from a subclass method reports the
        // subclass name and does not match here.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (int i = 2; i < stackTrace.length; i++) {
            if (stackTrace[i].getClassName().equals("jp.brisarex.socket.JpSocket")) {
                return true;
            }
            if (stackTrace[i].getClassName().equals("jp.brisarex.socket.JpSSLSocket")) {
                return true;
            }
            if (stackTrace[i].getClassName().equals("jp.brisarex.socket.JpServerSocket")) {
                return true;
            }
            if (stackTrace[i].getClassName().equals("jp.brisarex.socket.JpDatagramSocket")) {
                return true;
            }
            if (stackTrace[i].getClassName().equals("jp.brisarex.socket.JpMulticastSocket")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Registers a class so that isNetworkedProcess accepts stack frames from it.
     */
    public static void addReceiver(String className) {
        PermissionCollection pc = getPermissions(className);
        if(!pc.implies(RECEIVER_PARMISSION)) {
            pc.add(RECEIVER_PARMISSION);
        }
    }

}
