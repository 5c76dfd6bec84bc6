/*
 * Client end of a link: setGateOpen opens the socket with its reader and writer, then sends JOIN,
 * so it must succeed before run reads from in. run answers the server's handshake: NAME? with the
 * user name, PASS? with the password; JOINERR ends the loop, CHANGLINKNAME: renames the link, and
 * JPSYSTEM:ENGAGE switches to engaged mode. Once engaged, every received line goes to
 * jplink.JpCommandRunning with the unit name. When the loop ends the socket is closed, which also
 * reports the cut once.
 */
package jp.brisarex.jplink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import jp.brisarex.LogPrint;
import jp.brisarex.socket.JpSocket;

/**
 * クライアント側のスレッドクラス
 */
class jpClient extends jpLinkParrent implements Runnable {

	Socket sk = null;
	PrintWriter out;
	BufferedReader in;
	String strUser = "";
	String strPass = "";
	String strOldName = "";
	
	public synchronized boolean setGateOpen(String strServerName,int intPort,String strTmpUsr,String strTmpPass) {
		boolean blnRet = false;
		try{
			strUser = strTmpUsr;
			strPass = strTmpPass;
			sk = openConnection(strServerName,intPort);
			LogPrint.setLogPrint("コネクションを確立しました","I");
			//接続要求をだす
			sendCommand("JOIN");
			blnRet = true;
		}catch(Exception e){
			LogPrint.setLogPrint("コネクションを確立できませんでした","I");
			sk = null;
		}
		return(blnRet);
	}

	@Override
	public String getUnitName() {
		return(this.strUser);
	}
	
	public void setUnitName(String user) {
		this.strUser = user;
	}
	
	@Override
	public String getOldName() {
		return(this.strOldName);
	}
	@Override
	public boolean Close() {
		boolean blnConn = false;
		try{
			setCloseConnection();
			blnConn = true;
		}catch(Exception e){
			blnConn = false;
		}
		return(blnConn);
	}
	
	@Override
	public String JpCommandRunning(String strCommand) {
		sendCommand(strCommand);
		return("");
	}
	
	public void run() {

		boolean blnRoop = true,blnengage = false;
		while (blnRoop) {
			try {

				// Before engage a null line matches no literal and reaches indexOf, which throws;
				// the catch then treats it as a disconnect and removes the link under its
				// toString() name.
				String strWard = in.readLine();
				if(blnengage && strWard != null) {
					jplink.JpCommandRunning(strWard,getUnitName());
				} else if (blnengage == false) {
					if("NAME?".equals(strWard)) {
						sendCommand("NAME:" + strUser);
						// Keeps the name first sent, so getOldName still returns it after a
						// CHANGLINKNAME rename.
						this.strOldName = strUser;
					} else if ("PASS?".equals(strWard)) {
						sendCommand("PASS:" + strPass);
					} else if ("JOINERR".equals(strWard)) {
						LogPrint.setLogPrint("接続できませんでした","E");
						blnRoop = false;
						jplink.setConnResult(getUnitName(),false);
					} else if (strWard.indexOf("CHANGLINKNAME:") >= 0) {
						// Everything after the marker becomes the new name: "CHANGLINKNAME:abc"
						// gives "abc".
						String strChangeName = strWard.substring(strWard.indexOf("CHANGLINKNAME:") + "CHANGLINKNAME:".length(),strWard.length());
						setUnitName(strChangeName);
					} else if ("JPSYSTEM:ENGAGE".equals(strWard)) {
						blnengage = true;
						String linkName = getUnitName();
						// The link is re-keyed from its pre-engage toString() key to the possibly
						// renamed unit name.
						jplink.moveConn(toString(),linkName);
						LogPrint.setLogPrint("接続名[" + linkName + "]として接続に成功しました。","I");
						jplink.setConnResult(linkName ,getOldName(),true);
					}
				}
				// 相手が切断してきたときの処理
				if(blnengage && strWard == null) {
					blnRoop = false;
					jplink.removeViewName(getUnitName());
				}

			}catch(Exception e){
				LogPrint.setLogPrint("コネクションが切断されましたCL","I");
				blnRoop = false;
				// ENGAGE前のリンクはtoString()の名前で保持されている
				jplink.removeViewName(blnengage ? getUnitName() : toString());
			}
		}
		try{
			setCloseConnection();
		}catch(Exception e){}
	}

	public Socket openConnection(String host, int port)
			throws IOException, UnknownHostException {
		Socket socket = new JpSocket(host, port);
		out = new PrintWriter(socket.getOutputStream());
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		return socket;
	}

	public void setCloseConnection(){
		try{
			// Only an open socket is closed, so a second call (from Close and from the end of run)
			// neither logs again nor repeats jpLinkCut.
			if(sk != null && sk.isClosed() == false){
				sk.close();
				LogPrint.setLogPrint("接続[" + getUnitName() + "]が切断しました。","I");
				jpLinkCut();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because the reading thread and callers of JpCommandRunning share the same
	 * writer; a write failure closes the connection.
	 */
	public synchronized void sendCommand(String strWard){
		try{
			out.println(strWard);
			out.flush();
		}catch(Exception e){
			setCloseConnection();
			e.printStackTrace();
		}
	}

}
