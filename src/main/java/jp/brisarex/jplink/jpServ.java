/*
 * Server end of one accepted connection: the constructor wraps the socket's streams and starts a
 * thread running run. run drives the handshake: JOIN is answered with NAME?, NAME: stores the name
 * and asks PASS?, and PASS: is checked by jplink.chkAccessUnit. On success the link may be
 * renamed, the client is told, and JPSYSTEM:ENGAGE is sent; on failure JOINERR ends the loop.
 * After engage each line is forwarded to jplink.JpCommandRunning, and a null line or exception
 * closes the socket and removes the link.
 */
package jp.brisarex.jplink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import jp.brisarex.LogPrint;

/**
 * サーバ側のスレッドクラス
 */
// サーバーの接続スレッド
class jpServ extends jpLinkParrent implements Runnable {
	private Socket socConnection = null;
	PrintWriter out;
	BufferedReader in;
	String strOldName = "";
	String strUser = "";
	String strPass = "";

	/**
	 * With a null socket no streams are made and no thread starts; run also returns at once in
	 * that case.
	 */
	public jpServ(Socket sock) {
		this.socConnection = sock;

		if (socConnection == null) return;

		try {
			out = new PrintWriter(socConnection.getOutputStream());
			in = new BufferedReader(new InputStreamReader(socConnection.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		Thread thread = new Thread(this);
		thread.start();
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

		boolean blnConn = true,blnLink = false;

		if (socConnection == null) return;

		while (blnConn) {
			try {
				String strWard = in.readLine();
				if (strWard != null) {
					if(blnLink) {
						jplink.JpCommandRunning(strWard,getUnitName());
					} else {
						// The three checks are separate ifs using indexOf, so a line containing
						// several markers triggers each in turn.
						if(strWard.indexOf("JOIN") >= 0) sendCommand("NAME?");
						if(strWard.indexOf("NAME:") >= 0) {
							strUser = strWard.substring(strWard.indexOf("NAME:") + "NAME:".length(),strWard.length());
							this.strOldName = strUser;
							sendCommand("PASS?");
						}
						if(strWard.indexOf("PASS:") >= 0) {
							strPass = strWard.substring(strWard.indexOf("PASS:") + "PASS:".length(),strWard.length());
							if(jplink.chkAccessUnit(strUser,strPass)){
								blnLink = true;
								String unitName = getUnitName();
								String linkName = getUnitName();
								// A name already in use gets the current date and time appended,
								// for example unitA becomes unitA followed by getNowDate() and
								// getNowTime().
								if(jplink.getConn(linkName) != null){
									linkName += jplink.getNowDate() + jplink.getNowTime();
									setUnitName(linkName);
								}
								jplink.moveConn(toString(),linkName);
								// The client is only sent CHANGLINKNAME when the name changed,
								// while unitName keeps the original for setConnResult.
								if(unitName.equals(linkName) == false) sendCommand("CHANGLINKNAME:" + linkName);
								LogPrint.setLogPrint("JPSYSTEM:ENGAGE:LinkName[" + linkName + "]","I");
								sendCommand("JPSYSTEM:ENGAGE");
								jplink.setConnResult(linkName ,unitName,true);
							} else {
								sendCommand("JOINERR");
								blnConn = false;
								jplink.setConnResult(getUnitName(),false);
							}
						}
					}
				} else {
					blnConn = false;
				}
			} catch (Exception e){
				blnConn = false;
			}
		}
		try{
			setCloseConnection();
		}catch(Exception e){}
		// ENGAGE前の接続はtoString()の名前で保持されている
		jplink.removeViewName(blnLink ? getUnitName() : toString());
	}
	
	public void setCloseConnection(){
		try{
			if(socConnection != null && socConnection.isClosed() == false){
				socConnection.close();
				LogPrint.setLogPrint("接続[" + getUnitName() + "]を切断しました。","I");
				jpLinkCut();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public synchronized void sendCommand(String strWard){
		try{
			out.println(strWard);
			out.flush();
		}catch(Exception e){
			setCloseConnection();
		}
	}
}
