/*
 * Forms and tracks links between this process and other Jp processes. At start it tries to connect
 * to a server at the local host address on a fixed port. If that fails, it opens its own server
 * socket and accepts links on a background thread. Every link, whether an outgoing client or an
 * accepted server-side connection, is kept in a static map keyed by its name, and commands reach a
 * peer by prefixing them with the sendUnit path and a link name. State lives in static fields
 * driven through the single instance held in me, and link results trigger a unit information
 * exchange, proxy unit registration and copies of the result to every reflect target.
 */
package jp.brisarex.jplink;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.socket.JpServerSocket;

/**
 * Ｊｐパッケージでプロセス間連携を行う。
 * リンクの形成を担う。
 */
public class jplink extends jp.brisarex.UnitBaseCtrl implements Runnable {

	/**
	 * The accept loop in run continues only while both flags are true; initJpServer sets both and
	 * closeJpServ clears both.
	 */
	private static boolean blnJpServLoop = true;
	private static boolean blnJpServ = false;

	/**
	 * Set true by moveConn when a link is renamed to the local unit name; from then on, failed
	 * sendUnit deliveries are retried through that link.
	 */
	private static boolean blnLocalServlink = false;

	/**
	 * JpServerSocketクラス
	 */
	private ServerSocket jpServSoc = null;

	/**
	 * When true, chkAccessUnit accepts any name whose password is the literal "anonymous".
	 */
	private static boolean blnAnonymous = true;

	/**
	 * Used both as the port to connect to and as the port to listen on; initJpServer puts it back
	 * to 10412 if it is zero.
	 */
	private static int intJpPort = 10412;

	/**
	 * Registered access names, their passwords, and a "true"/"false" lock per name; chkAccessUnit
	 * sets the lock to "false" on success, so each registered password works once.
	 */
	private static LinkedList<String> lstUnit = new LinkedList<String>();
	private static HashMap<String, String> hashPass = new HashMap<String, String>();
	private static HashMap<String, String> hashPassLock = new HashMap<String, String>();

	/**
	 * 子ユニットへのlink保持用
	 */
	private static HashMap<String, jpLinkParrent> hashConnLink = new HashMap<String, jpLinkParrent>();
	/**
	 * Ordered link names read by size, get and getConnList; only moveConn adds to it, so a link is
	 * listed once it has been renamed.
	 */
	private static LinkedList<String> lstConn = new LinkedList<String>();


	/**
	 * Link names that receive copies of link results and reflected commands; setReflect keeps each
	 * name at most once.
	 */
	private static LinkedList<String> lstReflect = new LinkedList<String>();

	/**
	 * Static and reassigned by each constructor call and by setLinkUnitInformation, so all
	 * instances share the latest bean.
	 */
	private static UnitDetailBean myUdb;


	/**
	 * 自クラスの静的クラスを保持。同じインスタンスで動作するように。
	 */
	private static jplink me = new jplink();

	/**
	 * コンストラクタ
	 */
	public jplink(){

		//自クラスのUnitDetailBeanを取得し、処理するイベントを設定。
		myUdb = JpDetailBean.getUnitDetail(this);
		// Of these keywords, UnitInterfaceListener here acts only on sendUnit; ConnList and
		// JpLinkResult are written by getConnList and setConnResult.
		myUdb.addUnitListener("sendUnit");
		myUdb.addUnitListener("ConnList");
		myUdb.addUnitListener("JpLinkResult");
		myUdb.addUnitListener("JpLinkCutResult");
		myUdb.setString("version","1.0.7");
		myUdb.setString("UnitName","JpLink");
		myUdb.setString("creator","山田　太郎&SAMPLE");
		myUdb.setString("since","2005.6.11");

	}

	/**
	 * 自インスタンスを保持し、サーバへの接続、或いはサーバ起動を行う。
	 */
	@Override
	public void doAction(){

		//-- リンクコマンドの初期化をします。
		me = this ;

		// me must point at this instance first, because the static doServerLink starts the server
		// thread on me.
		doServerLink();

	}

	/**
	 * Rewrites a command addressed by link name to the local unit name: with linkedId "nodeA",
	 * "jp.nodeA.x.y()" becomes "jp." plus the local unit name plus ".x.y()"; other commands run
	 * unchanged.
	 */
	public static Object JpCommandRunning(String strCommand, String linkedId){
		if (strCommand.indexOf("jp." + linkedId + ".") == 0) {
			LogPrint.setLogPrint("接続名称で指定してきたのでlocalunit(に変換",
								"D");
			strCommand = "jp." + JpDetailBean.getlocalunit() + "."
						+ strCommand.substring(("jp." + linkedId + ".").length());

			LogPrint.setLogPrint("返還後 = " + strCommand,
								"D");
		}
		return jp.brisarex.UnitBaseCtrl.JpCommandRunning(strCommand);
	}

	/**
	 * @param strLinkId LINKID
	 * @param strInformation UnitInformation
	 */
	public void setLinkUnitInformation(String strLinkId, String strInformation){
		// Undoes the escaping done in sendUnitInformation, turning each JpWordCanma2 back into a
		// comma before UnitInformation parses the text.
		strInformation = strInformation.replaceAll(JP_LENGTH_01, JP_BIFORE_LENGTH_01);
		myUdb = JpDetailBean.getUnitDetail(this);
		UnitInformation infoUnit = new UnitInformation(strInformation, false);
		String strUnitName = infoUnit.getInfoFirstValue("INFO_THIS_UNIT_NAME");

		String strLocal = JpDetailBean.getlocalunit();
		// A peer reporting "common" or this unit's own name is named after its link id instead, so
		// it does not clash with a local unit.
		if ("common".equals(strUnitName) || strLocal.equals(strUnitName)) {
			strUnitName = strLinkId;
		}
		// Information arriving over the automatic anonymous link names the root unit.
		if (strLinkId.equals(strAutoEngage)) {
			JpDetailBean.setrootunit(strUnitName);
		}
		myUdb.set(strLinkId + ".UnitInformation",infoUnit);

		UnitBaseImpl Ubc = JpDetailBean.getInstance().getUnit("jp." + strUnitName);

		boolean blnCommon = false;
		if (strUnitName.indexOf("common") == 0) {
			blnCommon = true;
		}

		// If a unit of that name already exists locally and the name does not start with "common",
		// the proxy name gets a date and time suffix, e.g. "nodeA" followed by yyyyMMdd and HHmmss
		// digits.
		if (Ubc != null && !blnCommon) {
			String strProxyUnitName = strUnitName + getNowDate() + getNowTime();
			setProxyUnit(strProxyUnitName, strLinkId);
		}else {
			setProxyUnit(strUnitName, strLinkId);

		}

	}

	/**
	 * Registers the proxy name through setLinkProxyUnit and records the flag and name under the
	 * link name, which removeViewName later reads to kill the proxy unit when the link is
	 * released.
	 */
	private void setProxyUnit(String strProxyUnitName, String strLinkId) {
		String linkName = strLinkId;
		if (!strProxyUnitName.equals(strLinkId))
			if (strProxyUnitName.indexOf(strProxyUnitName) == 0) {
				if (getConn(strProxyUnitName) != null) {
					linkName = strProxyUnitName;
				}
			}
		String strLinkPath = linkcommand + linkName;
		String strRunCommand = "jp.brisarex.setLinkProxyUnit(" + JpCommand.getParamWord(strLinkPath) + ","
								+ JpCommand.getParamWord(strProxyUnitName) + ");";


		JpCommandRunning(strRunCommand);

		myUdb.setboolean(linkName + ".LinkProxyUnit", true);
		myUdb.setString(linkName + ".LinkProxyUnitName", strProxyUnitName);
	}

	public static void setAnonymous(boolean blnTmpAnonymous){
		blnAnonymous = blnTmpAnonymous;
	}

	public static boolean getAnonymous(){
		return blnAnonymous;
	}

	/**
	 * blnLocalServ ends true when this process joined another server as a client, which makes
	 * setNewAccessUnit forward registrations there; it ends false when this process became the
	 * server.
	 */
	private static void doServerLink() {

		String strLocal = JpDetailBean.getlocalunit();
		try {
			strMyIp = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			LogPrint.setLogPrint("IPアドレスを取得できませんでした", "E");
			strMyIp = "localhost";
		}
		// A local unit named "common" gets a timestamp suffix so its connection user name is
		// distinct.
		if("common".equals(strLocal)) {
			strLocal = strLocal + getNowDate() + getNowTime();
		}


		if (!setGateOpen(strMyIp, intJpPort, strLocal, "anonymous")) {
			Thread thread = null;
			try {
				me.initJpServer();
			} catch (IOException e) {
				LogPrint.setLogPrint("Jpサーバ起動に失敗しました。", "E");
				return;
			}

			thread = new Thread(me);
			thread.start();
			blnLocalServ = false;

		}else {
			LogPrint.setLogPrint("Jpネットワーク形成の為、サーバ接続を試行します。", "I");

			blnLocalServ = true;
		}
		// blnLocalLinkRun is still false during the first attempt, so setGateOpen does not report
		// that initial probe as a failed link; later attempts, such as reconnects from
		// removeViewName, do report failures.
		blnLocalLinkRun = true;
	}

	static String  strMyIp = "";
	static boolean blnLocalServ = false;
	static boolean blnLocalLinkRun = false;

	/**
	 * Escape token swapped for commas so a unit information string can travel as one quoted
	 * command parameter.
	 */
	public static final String JP_LENGTH_01 = "JpWordCanma2";
	public static final String JP_BIFORE_LENGTH_01 = ",";



	/**
	 * Forwarding commands are built as this prefix, a link name and a command path.
	 */
	public static final String linkcommand =  "jp.brisarex.jplink.sendUnit.";

	/**
	 * 　JpClientsoc.sendUnit.で送信メッセージを受け取るUnitListener的なメソッドです。
	 * 受け取ったコマンドを実行します。
	 */
	@Override
	public void UnitInterfaceListener(String strKeyWord){

		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);

		// The sendUnit text is split at its first dot. With "nodeA.common.jplink.x()", the part
		// "nodeA" names the link, "jp.common.jplink.x()" is run over it, and the success flag is
		// stored as sendUnit.SendResult.
		if("sendUnit".equals(strKeyWord)){
			String strSndCommand = myUdb.getString("sendUnit");
			String strBefore = getBefore(strSndCommand,".");
			String strAfter  = getAfter(strSndCommand,".");

			if(strBefore != null && strAfter != null ){
				String strCommand = "jp." + strAfter;
				boolean blnSend = JpLinkCommandRunning(strBefore,strCommand);
				JpCommandRunning("jp.brisarex.jplink.setboolean('sendUnit.SendResult'," + blnSend + ");");
				// On failure, once the local server link exists, the whole text is wrapped again
				// and sent through the link named after the local unit, so that peer's jplink
				// delivers it.
				if (!blnSend && blnLocalServlink) {
					String strLocal = JpDetailBean.getlocalunit();

					String strRunCommand = linkcommand + strLocal + ".common.jplink.sendUnit." +strSndCommand;

					JpCommandRunning(strRunCommand);
				}
			}

		}
	}

	/**
	 * Works only for a known link. It refreshes the connection information in jplink's own unit
	 * information, then sends the local unit's information, or jp.brisarex's when the local name
	 * starts with "common".
	 */
	public static void getLinkUnitInformation(String strLinkID, String unitName) {
		if (hashConnLink.get(strLinkID) != null ) {

			UnitBaseImpl unitSuper =
				JpDetailBean.getInstance().getUnit("jp.brisarex.jplink");
			// Superユニットからインフォメーション取得
			UnitInformation infoJplink = JpDetailBean.getUnitInformation(unitSuper);
			// UnitDetailBeanにコネクションインフォ
			infoJplink.addConnectionInformation();
			JpDetailBean.setUnitInformation(unitSuper, infoJplink);

			String strLocal = JpDetailBean.getlocalunit();
			UnitBaseImpl unitTarget = null;
			if (strLocal.indexOf("common") == 0) {
				unitTarget = JpDetailBean.getInstance().getUnit("jp.brisarex");
			} else {
				unitTarget = JpDetailBean.getInstance().getUnit("jp." + strLocal);
			}

			if (unitTarget != null) {
				LogPrint.setLogPrint("インフォメーションを取得します。", "I");
				sendUnitInformation(strLinkID, unitName, unitTarget);
			}
		}
	}

	public static void sendUnitInformation(String strLinkID, String unitName,
			UnitBaseImpl unitTarget) {

		UnitInformation info = JpDetailBean.getUnitInformation(unitTarget);
		String strInformation = info.getInformation();

		// informationに","があるとJpリンク的に通信に支障があるので一度置換
		strInformation = strInformation.replaceAll(JP_BIFORE_LENGTH_01, JP_LENGTH_01);

		// linkIDの方のsetLinkUnitInformationを呼ぶ
		String strCommand = "jp.brisarex.jplink.setLinkUnitInformation(" + JpCommand.getParamWord(strLinkID) + ",'"
		                     + strInformation + "');";


		// The peer runs its own setLinkUnitInformation with this link id, which restores the
		// commas.
		JpLinkCommandRunning(strLinkID, strCommand);
	}

	/**
	 * Returns false without sending when no link has that name; true only means the command was
	 * handed to the link.
	 */
	public static boolean JpLinkCommandRunning(String strUnitName, String strCommand) {

		boolean blnRet = false;
		if (getConn(strUnitName) != null) {
			jpLinkParrent ConnLink = getConn(strUnitName);
			ConnLink.JpCommandRunning(strCommand);
			blnRet = true;
		}

		return blnRet;
	}

	/**
	 * A name already registered keeps its first password; re-registering requires
	 * removeNewAccessUnit first.
	 */
	public static void setNewAccessUnit(String strName, String strPass){

		if (blnLocalServ) {
			String strCommand = linkcommand
				+ JpDetailBean.getlocalunit() + ".common.jplink.setNewAccessUnit('"
				+  strName + "','" + strPass + "');";
			JpCommandRunning(strCommand);
			return;
		}

		if(hashPass.get(strName)==null){
			lstUnit.add(strName);
			hashPass.put(strName , strPass );
			hashPassLock.put(strName , "true");
		}
	}

	/**
	 * Checks live links, not registered passwords.
	 */
	public static boolean isAccess(String strName) {
		boolean blnret = false;
		if(hashConnLink.get(strName) != null ) {
			blnret = true;
		}
		return blnret;
	}

	public static void removeNewAccessUnit(String strName){

		if(hashPass.get(strName)!=null){
			lstUnit.remove(strName);
			hashPass.remove(strName);
		}
	}

	public static boolean chkAccessUnit(String strName , String strPass){

		boolean blnRet = false;

		// The anonymous bypass ignores the name and never touches the one-time lock.
		if (blnAnonymous && "anonymous".equals(strPass)) {
			return true;
		}

		// Succeeds only for a registered name whose lock is still "true" and whose password
		// matches; afterwards the same pair fails.
		if (hashPass.get(strName) != null
			&& "true".equals(hashPassLock.get(strName))
			&& hashPass.get(strName).equals(strPass)){

			blnRet = true;
			hashPassLock.put(strName , "false");
		}

		return blnRet;
	}

	/**
	 * Name of the link made by an anonymous connect while this process is not the server.
	 * removeViewName reconnects when it drops, and moveConn follows its renames.
	 */
	private static String strAutoEngage = null;

	public static boolean setGateOpen
		(String strServerName,int intPort,String strTmpUsr, String strTmpPass){

		boolean blnRet = false;
		jpClient Client = new jpClient();

		if (Client.setGateOpen(strServerName, intPort, strTmpUsr, strTmpPass)) {
			// The client is stored under its toString name before its reader thread starts.
			setConn(Client.toString(), Client);
			blnRet = true;
			if (!blnJpServ && strTmpPass.equals("anonymous")) {
				strAutoEngage = Client.toString();
			}
			// 保持してから読み込みを始める（ENGAGE前の切断もこの名前で開放される）
			new Thread(Client).start();
		}

		// Failures are reported as a JpLinkResult of false only after the first startup attempt
		// has finished.
		if(!(blnRet)& blnLocalLinkRun ){
				setConnResult(strTmpUsr, false);
		}

		return blnRet;
	}

	/**
	 * The peer is told to drop its entry while the link is still in the map, since forwarding
	 * looks the link up by name; only then is the local entry removed and the link closed.
	 */
	public static void setGateClose(String strUnitName){

		if(hashConnLink.get(strUnitName)!= null){
			String strCommand = linkcommand + strUnitName +
				".common.jplink.removeViewName(" + JpCommand.getParamWord(strUnitName) + ");";
			JpCommandRunning(strCommand);
			jpLinkParrent ConnLink = hashConnLink.get(strUnitName);
			removeViewName(strUnitName);
			ConnLink.Close();
		}
	}

	/**
	 * Does nothing for an unknown name, so repeated calls are harmless.
	 */
	public static void removeViewName(String strUnitName){

		if(hashConnLink.get(strUnitName)!= null){
			hashConnLink.remove(strUnitName);
			lstConn.remove(strUnitName);
			lstReflect.remove(strUnitName);

			UnitBaseImpl unitSuper =
				JpDetailBean.getInstance().getUnit("jp.brisarex.jplink");
			// Superユニットからインフォメーション取得
			UnitInformation infoJplink = JpDetailBean.getUnitInformation(unitSuper);
			// UnitDetailBeanにコネクションインフォ
			infoJplink.addConnectionInformation();
			// Publishes the shortened list through the ConnList key.
			getConnList();
			myUdb.remove(strUnitName + ".UnitInformation");
			LogPrint.setLogPrint("Link[" + strUnitName + "]を開放しました", "I");

			// A proxy unit registered for this link is killed, and its bookkeeping keys are
			// removed.
			if(myUdb.getboolean(strUnitName + ".LinkProxyUnit")
				&& myUdb.getString(strUnitName + ".LinkProxyUnitName") != null) {
				String strCommand = "jp.brisarex.doUnitKill(" +
					 JpCommand.getParamWord("jp." + myUdb.getString(strUnitName + ".LinkProxyUnitName")) + ");";

				JpCommandRunning(strCommand);
				myUdb.remove(strUnitName + ".LinkProxyUnit");
				myUdb.remove(strUnitName + ".LinkProxyUnitName");

			}
			// Losing the automatic link reruns doServerLink, which reconnects or makes this
			// process the server.
			if (strUnitName.equals(strAutoEngage)) {
				LogPrint.setLogPrint("ローカルサーバに再接続します。接続不可時には自身がサーバになります。", "I");
				doServerLink();
			}
		}
	}


	public static int size(){
		return lstConn.size();
	}

	public static String get(int iConn){
		if(lstConn.get(iConn)!=null){
			return lstConn.get(iConn);
		}

		return null;
	}

	private static void setConn(String strUnitName, jpLinkParrent ConnLink){
		hashConnLink.put(strUnitName, ConnLink);
	}

	/**
	 * Returns null when no link has that name.
	 */
	public static jpLinkParrent getConn(String strUnitName){

		if(hashConnLink.get(strUnitName)!=null){
			return hashConnLink.get(strUnitName);
		}
		return null;
	}

	public static String getOldLinkName(String strUnitName) {
		String ret = null;
		jpLinkParrent link = getConn(strUnitName);
		if (link != null) {
			ret = link.getOldName();
		}

		return ret;
	}

	public static void setReflect(String strReflect){

		// Removing before adding moves an existing name to the end instead of duplicating it.
		lstReflect.remove(strReflect);
		lstReflect.add(strReflect);

	}

	/**
	 * For each reflect name, the part of the command after its first dot is forwarded. For
	 * example, "jp.x.y()" with reflect "nodeA" becomes the sendUnit prefix plus "nodeA.x.y()".
	 * Returns true only when the list is non-empty.
	 */
	public static boolean JpCommandReflectRunning(String strJpCommand){

		boolean blnRet = false;
		for(int i=0;i<lstReflect.size();i++){
			String strReflect = lstReflect.get(i);
			String strAfter = getAfter(strJpCommand , ".");
			String strSendCommand =
				linkcommand + strReflect + "." + strAfter;
			JpCommandRunning(strSendCommand);
			blnRet = true;
		}
		return blnRet;
	}

	protected static void setConnResult(String strLinkId, boolean blnResult) {
		setConnResult(strLinkId, strLinkId, blnResult);
	}

	/**
	 * On success the unit information exchange runs first. Then the text "linkId:true" or
	 * "linkId:false" is set locally and on every reflect peer.
	 */
	protected static void setConnResult(String strLinkId, String unitName, boolean blnResult){

		if (blnResult) {
			getLinkUnitInformation(strLinkId, unitName);
		}

		JpCommandRunning("jp.brisarex.jplink.setString('JpLinkResult'," + JpCommand.getParamWord(strLinkId + ":" + blnResult) + ");");
		
		for(int i=0;i<lstReflect.size();i++){

			String strReflect = lstReflect.get(i);

			JpCommandRunning(linkcommand + strReflect +
								".common.jplink.setString('JpLinkResult'," + JpCommand.getParamWord(strLinkId + ":" + blnResult) + ");");

		}
	}

	/**
	 * Re-keys a link under its new name and lists it. When the new name equals the local unit
	 * name, the peer is asked to reflect results back to this unit, and blnLocalServlink is
	 * enabled.
	 */
	protected static void moveConn(String strOldUnitName, String strNewUnitName){

		if(getConn(strOldUnitName)!=null){
			jpLinkParrent ConnLink = getConn(strOldUnitName);
			hashConnLink.remove(strOldUnitName);
			lstConn.remove(strOldUnitName);
			hashConnLink.put(strNewUnitName ,ConnLink);
			lstConn.add(strNewUnitName);
			getConnList();
			String strLocal = JpDetailBean.getlocalunit();
			if (strOldUnitName != null && strOldUnitName.equals(strAutoEngage)) {
				strAutoEngage = strNewUnitName;
			}
			if (strLocal.equals(strNewUnitName)) {
				String strCommand = linkcommand
					+ strLocal + ".common.jplink.setReflect('" + strLocal + "');";
				JpCommandRunning(strCommand);
				blnLocalServlink = true;

			}
		}
	}

	public static void getConnList(){
		// Produces a comma-joined list such as "a,b", or an empty string when nothing is listed.
		String strConnList ="";
		for(int i=0;i < size();i++){
			if(i > 0) strConnList +=",";
			strConnList +=  get(i);
		}
		JpCommandRunning("jp.brisarex.jplink.setString('ConnList'," + JpCommand.getParamWord(strConnList) + ");");
	}

	/**
	 * Builds a zero-padded HHmmss text; 9:05:03 gives "090503".
	 */
	public static String getNowTime() {

		Calendar currentTime = Calendar.getInstance();
		String timeString = "";

		String strHOUR = String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY));
		if ( currentTime.get(Calendar.HOUR_OF_DAY) < 10 )
			 strHOUR = "0" + strHOUR;

		String strMINUTE = String.valueOf(currentTime.get(Calendar.MINUTE));
		if ( currentTime.get(Calendar.MINUTE) < 10 )
			 strMINUTE = "0" + strMINUTE;

		String strSECOND = String.valueOf(currentTime.get(Calendar.SECOND));
		if ( currentTime.get(Calendar.SECOND) < 10 )
			 strSECOND = "0" + strSECOND;

		timeString = strHOUR + strMINUTE + strSECOND;

		return timeString;

	}

	protected static String getNowDate(){

		Calendar currentTime = Calendar.getInstance();
		String timeString = "";

		String strYEAR = String.valueOf(currentTime.get(Calendar.YEAR));

		// Calendar months start at 0, so 1 is added; month index 2 gives "03".
		String strMONTH = String.valueOf(currentTime.get(Calendar.MONTH) + 1);
		if ( currentTime.get(Calendar.MONTH) + 1 < 10 )
			 strMONTH = "0" + strMONTH;

		String strDATE = String.valueOf(currentTime.get(Calendar.DATE));
		if ( currentTime.get(Calendar.DATE) < 10 )
			 strDATE = "0" + strDATE;

		timeString = strYEAR + strMONTH + strDATE;

		return timeString;

	}

	/**
	 * 文字列の前、或いは、後ろだけを抜き取ります。
	 */
	private static String getBefore(String strCode,String strFirst){

		if(strCode == null)return null;
		// Returns the text before the first separator, e.g. "nodeA.x" gives "nodeA"; returns null
		// when the separator is missing or comes first.
		int intFirst = strCode.indexOf(strFirst);
		String strRet = null;
		if(intFirst > 0 & strCode.length() >= intFirst){
			strRet = strCode.substring(0,intFirst);
		}

		return strRet;
	}

	private static String getAfter(String strCode,String strFirst){

		if(strCode == null)return null;
		int intFirst = strCode.indexOf(strFirst);
		String strRet = null;

		// Returns the text after the first separator, e.g. "nodeA.x.y" gives "x.y"; returns null
		// under the same conditions as getBefore.
		if(intFirst > 0 & strCode.length() >= intFirst + 1){
			strRet = strCode.substring(intFirst + 1, strCode.length());
		}

		return strRet;
	}


	/**
	*  JpRequest待ち受けようのrequestSocketの初期化をします。
	*  <br>＜入力＞：無し
	*  <br>＜戻り値＞：無し
	*/
	public void initJpServer() throws IOException {

	  	// A second call while the server runs has no effect.
	  	if(blnJpServ)return;

		if (intJpPort == 0) intJpPort = 10412;

	  	jpServSoc = new JpServerSocket(intJpPort);
	  	blnJpServ = true;
	  	blnJpServLoop = true;
	  	// The process that opens the server becomes the root unit.
	  	JpDetailBean.setrootunit(JpDetailBean.getlocalunit());
		LogPrint.setLogPrint("Jpサーバ　Port[" + intJpPort + "]にて起動します。", "I");

	}

	/**
	*　jpServerを終了します。
	*/
	public boolean closeJpServ(){

		try{
			// Returns true also when no server is open.
			if(!(jpServSoc == null) && !jpServSoc.isClosed() ){
					blnJpServLoop = false;
	  				blnJpServ = false;
					jpServSoc.close();
					jpServSoc = null;
			}

			return true;

		}catch(Exception e){
			LogPrint.setLogPrint("Jpサーバのクローズ処理に失敗しました。","F");

			e.printStackTrace();

			return false;
		}

	}

	@Override
	public void run(){
		try{
			// Each accepted socket is wrapped in a jpServ and stored under its toString name. Any
			// exception ends the loop and closes the server.
			while(blnJpServLoop & blnJpServ){
				Socket socConnection = jpServSoc.accept();
				if(!(socConnection == null)){
					jpServ Serv = new jpServ(socConnection);
					setConn(Serv.toString(), Serv);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			LogPrint.setLogPrint("Jpサーバに障害が発生しました。","F");
			this.closeJpServ();
		}
	}
}
