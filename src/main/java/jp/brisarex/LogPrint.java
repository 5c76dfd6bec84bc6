/*
 * Routes log messages to a logger unit chosen by name, falling back to standard output. setLogger
 * registers a logger unit: it records the unit's jp path under its ThisUnitName, makes it the
 * default, and publishes a comma-separated list of loggers to this unit's detail bean through
 * commands. The static setLogPrint overloads find the current default through getLogger on every
 * call and dispatch by level code. The shorter overloads label each message with the calling class
 * and method, taken from the stack.
 */
package jp.brisarex;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * ログ出力ユニット
 */
public class LogPrint implements UnitBaseImpl {

	/**
	 * Shared by all instances. The constructor, isEnable and addLogger reassign it, and setEnable
	 * writes through whatever it last held.
	 */
	private static UnitDetailBean myUdb;

	/**
	 * INFO
	 */
	public static final String INFO = "I";

	/**
	 * ERR
	 */
	public static final String ERR = "E";

	/**
	 * DEBUG
	 */
	public static final String DEBUG = "D";

	/**
	 * FATAL
	 */
	public static final String FATAL = "F";

	/**
	 * WARN
	 */
	public static final String WARN = "W";

	/**
	 * TRACE
	 */
	public static final String TRACE = "T";
	
	/**
	 * Used both as the listener keyword and as the detail-bean key that holds the name of the
	 * default logger.
	 */
	public static final String DEFAULT = "DEFAULT_LOGGER";
	
	/**
	 * Detail-bean key under which the list of registered loggers is stored.
	 */
	public static final String LOGGER_LIST = "LOGGER_UNIT_LIST";

	enum LOGTYPE {
		INFO, ERR, DEBUG, FATAL, WARN, TRACE
	}

	/**
	 * Loggers registered on this instance, ordered by last registration; created on the first
	 * addLogger.
	 */
	LinkedList<UnitLogBase> lstLogBase;

	/**
	 * Key into hmapJppath naming the current default logger; UnitInterfaceListener changes it.
	 */
	private static String DefalutLog = "default";
	
	/**
	 * Maps each registered logger's ThisUnitName to its jp path. It is static, so all instances
	 * share it, and it is emptied whenever a LogPrint is constructed.
	 */
	private static HashMap<String, String> hmapJppath = new HashMap<String, String>();

	public LogPrint() {
		myUdb = JpDetailBean.getUnitDetail(this);

		myUdb.setString("LogPrint", "logprint");

		myUdb.setString("version", "1.0.2");
		myUdb.setString("since", "2006.9.25");
		myUdb.setString("creator", "山田太郎");
		myUdb.setDaemon(true);

		// ユニットリスナーへ登録
		myUdb.addUnitListener(DEFAULT);

		// setEnable writes through the static myUdb, which must already have been assigned above.
		setEnable(true);

		hmapJppath.clear();
		
	}

	/**
	 * 処理実行
	 */
	public void doAction() {
	}

	public void UnitInterfaceListener(String strKeyWord) {

		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);

		// Only the DEFAULT keyword is handled; a missing value leaves the current default logger
		// unchanged.
		if (DEFAULT.equals(strKeyWord)) {

			String strDefalutLog = myUdb.getString(DEFAULT);

			if (strDefalutLog != null) {
				DefalutLog = strDefalutLog;
			}

		}

	}

	private static UnitLogBase getLogger() {

		// Example: with DefalutLog set to a and a registered under jp.x.a, that path is looked up.
		// An unregistered name or an unresolved path falls back to the fixed navigate default
		// path, and a unit that is not a UnitLogBase gives null.
		String strTargetLogger = hmapJppath.get(DefalutLog);

		if (strTargetLogger == null) {
			strTargetLogger = "jp.brisarex.navigate.default";
		}

		UnitBaseImpl LoggerUnit = JpDetailBean.getInstance().getUnit(
				strTargetLogger);

		if (LoggerUnit == null) {
			LoggerUnit = JpDetailBean.getInstance().getUnit(
					"jp.brisarex.navigate.default");
		}

		if (LoggerUnit != null && LoggerUnit instanceof UnitLogBase) {
			return ((UnitLogBase) LoggerUnit);
		} else {
			return null;
		}

	}

	public void setLogger(String strLoggerUnitPath) {

		UnitBaseImpl logUnit = JpDetailBean.getInstance().getUnit(
				strLoggerUnitPath);

		if (logUnit instanceof UnitLogBase) {
			UnitDetailBean logUnitUdb = JpDetailBean.getUnitDetail(logUnit);

			// A logger is accepted only if its detail bean has all three names; otherwise the call
			// does nothing.
			if (logUnitUdb.getString("UnitName") != null
					&& logUnitUdb.getString("ThisUnitName") != null
					&& logUnitUdb.getString("MyJpPath") != null) {
				addLogger((UnitLogBase) logUnit);
				addLogger(logUnitUdb.getString("UnitName"), logUnitUdb
						.getString("ThisUnitName"), "jp."
						+ logUnitUdb.getString("MyJpPath"));
			}
		}

		return;
	}

	private void addLogger(String UnitName, String ThisUnitName, String JpPath) {

		// 入出力ユニット毎に擬似的な内部処理を作成
		JpDetailBean.JpCommandRunning("jp.brisarex.setProxyUnit('" + JpPath
				+ "'" + "," + "'" + ThisUnitName + "'"
				+ ",'jp.brisarex.logprint'" + ");");

		// The most recently registered logger becomes the default, and its path is recorded so
		// getLogger can resolve it by name.
		setDefaultLogger(ThisUnitName);

		hmapJppath.put(ThisUnitName, JpPath);

	}

	public void setDefaultLogger(String DefaultLogger) {
		// Example: with this unit at jp.x, the command is
		// jp.x.setString('DEFAULT_LOGGER','name');.
		JpDetailBean.JpCommandRunning(getMyJpPath() + ".setString('"
				+ DEFAULT + "'" + ",'" + DefaultLogger + "');");
	}

	private void addLogger(UnitLogBase LogBase) {

		myUdb = JpDetailBean.getUnitDetail(this);

		if (lstLogBase == null) {
			lstLogBase = new LinkedList<UnitLogBase>();
		}

		// 追加もしくは更新時にリスト内から削除
		lstLogBase.remove(LogBase);
		// リスト末尾に追加
		lstLogBase.add(LogBase);

		// Removing before adding moves a re-registered logger to the end without duplicating it.
		// The list is then written as UnitName:ThisUnitName pairs, for example A:a,B:b for two
		// loggers.
		String strLogBaseList = "";
		for (UnitLogBase tmpLogBase : lstLogBase) {

			if (tmpLogBase instanceof UnitBaseImpl) {

				if (!"".equals(strLogBaseList)) {
					strLogBaseList += ",";
				}

				UnitBaseImpl tmpUnitLogBase = (UnitBaseImpl) tmpLogBase;
				UnitDetailBean logUnitUdb = JpDetailBean
						.getUnitDetail(tmpUnitLogBase);
				strLogBaseList += logUnitUdb.getString("UnitName") + ":"
						+ logUnitUdb.getString("ThisUnitName");
			}

		}

		JpDetailBean.JpCommandRunning(getMyJpPath() + ".setString('"
				+ LOGGER_LIST + "'" + ",'" + strLogBaseList + "');");

	}

	/**
	 * ログ表示
	 * 
	 * @param strTarget
	 * @param strOut
	 * @param strType
	 */
	public static void setLogPrint(String strTarget, Object strOut,
			String strType) {

		UnitLogBase logger = getLogger();

		// A logger that exists but is not in use is treated the same as no logger.
		if (logger != null && logger.isUse()) {

			if (INFO.equals(strType)) {
				logger.info(strTarget, strOut);
			} else if (ERR.equals(strType)) {
				logger.error(strTarget, strOut);

			} else if (DEBUG.equals(strType)) {
				logger.debug(strTarget, strOut);
			} else if (FATAL.equals(strType)) {
				logger.fatal(strTarget, strOut);
			} else if (WARN.equals(strType)) {
				logger.warn(strTarget, strOut);
			} else if (TRACE.equals(strType)) {
				logger.trace(strTarget, strOut);
			} else {
				// An unknown level code still reaches standard output when a logger is active, but
				// is dropped when there is none.
				System.out.println("[" + strTarget + "]" + " " + strOut
						+ ":TYPE = " + strType);
			}
		} else {

			// ロガー未使用時はDEBUG以外を標準出力へ
			if (INFO.equals(strType) || ERR.equals(strType)
					|| FATAL.equals(strType) || WARN.equals(strType)
					|| TRACE.equals(strType)) {
				System.out.println("[" + strTarget + "]" + " " + strOut
						+ ":TYPE = " + strType);
			}

		}

	}

	/**
	 * ログ表示
	 * 
	 * @param objTarget
	 * @param objOut
	 * @param strType
	 */
	public static void setLogPrint(Object objTarget, Object objOut,
			String strType) {
		// A null target or output raises an exception here, which is caught and reported on
		// standard output instead of being thrown.
		try {
			setLogPrint(objTarget.getClass().getName(), objOut.toString(),
					strType);
		} catch (Exception e) {
			System.out.println("ログ障害");
			e.printStackTrace();
		}
	}

	/**
	 * 簡易ログ表示 引数１：出力文字列、引数２：ログのレベル情報
	 * 
	 * @param strOut
	 * @param strType
	 */
	public static void setLogPrint(String strOut, String strType) {
		// ログ表示の欄にデフォルトで出力者を表示する
		setLogPrint(getClassNames() + " :: " + getMethodNames(), strOut,
				strType);
	}

	/**
	 * 簡易ログ表示 引数１：出力文字列。レベル情報は標準パラメータ
	 * 
	 * @param strOut
	 */
	public static void setLogPrint(String strOut) {
		// DEBUGレベルの設定。出力者はこのメソッドの呼び出し元
		setLogPrint(getClassNames() + " :: " + getMethodNames(), strOut, DEBUG);
	}

	/**
	 * 簡易ログ表示 引数１：出力オブジェクト型
	 * 
	 * @param objOut
	 * @param strType
	 */
	public static void setLogPrint(Object objOut, String strType) {
		// ログ表示の欄にデフォルトで出力者を表示する
		setLogPrint(getClassNames() + " :: " + getMethodNames(), objOut,
				strType);
	}

	/**
	 * クラス名を取得する
	 * 
	 * @return
	 */
	private static String getClassNames() {
		Throwable t = new Throwable();
		// Index 2 skips this helper and the setLogPrint overload, so this must be called directly
		// from an overload that user code invoked; a caller class of jp.brisarex.Foo yields Foo.
		StackTraceElement element = t.getStackTrace()[2];
		final String ClassName = element.getClassName()
				.substring(element.getClassName().lastIndexOf('.') + 1);
		return ClassName;
	}

	/**
	 * メソッド名を取得する
	 * 
	 * @return
	 */
	private static String getMethodNames() {
		Throwable t = new Throwable();
		// Same frame as in getClassNames, giving the method that called the setLogPrint overload.
		StackTraceElement element = t.getStackTrace()[2];
		final String MethodName = element.getMethodName();
		return MethodName;
	}

	/**
	 * マスタに有効な出力であるかを確認するためのメソッド
	 * 
	 * @return
	 */
	public boolean isEnable() {
		myUdb = JpDetailBean.getUnitDetail(this);
		// Reads the flag that the constructor set to true through setEnable.
		return myUdb.getboolean("LogPrint.Enable");
	}

	/**
	 * マスタに有効な出力であるかをセットするためのメソッド
	 * 
	 * @param blnEnable
	 */
	public void setEnable(boolean blnEnable) {
		// Bean変数セット
		myUdb.setboolean("LogPrint.Enable", blnEnable);
	}

	/**
	 * ユニットのJPパスを取得
	 * 
	 * @return JPパス
	 */
	public String getMyJpPath() {

		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);

		final String MyJpPath = myUdb.getString("MyJpPath");

		if (MyJpPath != null) {
			// Detail beans store the path without its jp prefix; the result is null when the path
			// was never set.
			return "jp." + MyJpPath;
		} else {
			return null;
		}

	}

}
