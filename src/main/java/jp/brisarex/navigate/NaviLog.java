/*
 * Logging unit placed under the management window as "default". At every level it formats a line
 * "[type] [tag] message", keeps it in memory and appends it to the window's log pane on the event
 * dispatch thread. It reports itself in use until the window is closed.
 */
package jp.brisarex.navigate;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseCtrl;
import jp.brisarex.UnitLogBase;

/**
 * なびGateのログユニット（jp.brisarex.navigate.default）
 * 全レベルのログを種別付きでログ欄へ表示する。
 */
class NaviLog extends UnitBaseCtrl implements UnitLogBase {

	/**
	 * Owning window; its closed flag decides isUse.
	 */
	private NaviGate navi;

	/**
	 * Shown by the window in its lower pane.
	 */
	JTextArea txtLog = new JTextArea();

	/**
	 * Every entry is kept for the life of the unit; nothing here removes any.
	 */
	List<logData> lstLog = new LinkedList<logData>();

	NaviLog(NaviGate tmpNavi) {
		navi = tmpNavi;
		txtLog.setEditable(false);
		JpDetailBean.getUnitDetail(this).setString("UnitName", "NaviGateLog");
	}

	@Override
	public void doAction() {
	}

	@Override
	public void UnitInterfaceListener(String strUnitNM) {
	}

	/**
	 * ウィンドウがある間は使用中
	 */
	public boolean isUse() {
		return !navi.blnClosed;
	}

	/**
	 * ログを保持し、ログ欄に追記する
	 */
	private synchronized void append(String strType, String strTag, Object objMessage) {
		// Runs under this object's lock, so concurrent callers add to lstLog one at a time. The
		// text-area update is queued to the event dispatch thread, where queued updates run in
		// order.
		final logData data = new logData();
		data.setType(strType);
		// Example: type T, tag "net" and message "down" give "[T] [net] down" plus a newline; a
		// null message shows as "null".
		data.setAppend("[" + strType + "] [" + strTag + "] " + objMessage + "\n");
		lstLog.add(data);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				txtLog.append(data.getAppend());
				// Moves the caret to the end so the view follows the newest line.
				txtLog.setCaretPosition(txtLog.getDocument().getLength());
			}
		});
	}

	/**
	 * The String and Object overloads of each level both forward to append with that level's
	 * LogPrint constant.
	 */
	public void info(String strTag, String strMessage) {
		append(LogPrint.INFO, strTag, strMessage);
	}

	public void info(String strTag, Object objMessage) {
		append(LogPrint.INFO, strTag, objMessage);
	}

	public void debug(String strTag, String strMessage) {
		append(LogPrint.DEBUG, strTag, strMessage);
	}

	public void debug(String strTag, Object objMessage) {
		append(LogPrint.DEBUG, strTag, objMessage);
	}

	public void error(String strTag, String strMessage) {
		append(LogPrint.ERR, strTag, strMessage);
	}

	public void error(String strTag, Object objMessage) {
		append(LogPrint.ERR, strTag, objMessage);
	}

	public void fatal(String strTag, String strMessage) {
		append(LogPrint.FATAL, strTag, strMessage);
	}

	public void fatal(String strTag, Object objMessage) {
		append(LogPrint.FATAL, strTag, objMessage);
	}

	public void warn(String strTag, String strMessage) {
		append(LogPrint.WARN, strTag, strMessage);
	}

	public void warn(String strTag, Object objMessage) {
		append(LogPrint.WARN, strTag, objMessage);
	}

	public void trace(String strTag, String strMessage) {
		append(LogPrint.TRACE, strTag, strMessage);
	}

	public void trace(String strTag, Object objMessage) {
		append(LogPrint.TRACE, strTag, objMessage);
	}
}
