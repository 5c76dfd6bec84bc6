/*
 * Parses one command string and carries it out on the unit its path names. run splits off the
 * argument list, resolves the unit through JpPath and counts how many path tokens name that unit.
 * It then forwards to a proxy's target, reads data, calls doAction, stores text under a listener
 * key, or calls a public method on the unit or its UnitDetailBean, keeping the method's return
 * value in result. getArgs and convert turn the argument text into fitting Java values, and
 * getParamWord writes values back in the form getArgs reads.
 */
package jp.brisarex.jpcommand;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jp.brisarex.JpDetailBean;
import jp.brisarex.ProxyUnit;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.sandbox.SandBox;

/**
 * Jpコマンドの解析と実行を行うクラスです。
 * 書式： jp.ユニットのパス[.メソッド名またはリスナーキー][(引数,...)][;]
 * または jp.ユニットのパス::データキー[;]
 */
public class JpCommand {

	private String strCommand;
	private Object result = null;

	/**
	 * コンストラクタ。
	 * @param command コマンド文字列
	 * @throws ParsingException コマンドが空の場合
	 */
	public JpCommand(String command) throws ParsingException {
		if (command == null || "".equals(command.trim())) {
			throw new ParsingException(command, ParsingException.NULL_COMMAND);
		}
		strCommand = command.trim();
		if (strCommand.endsWith(";")) {
			strCommand = strCommand.substring(0, strCommand.length() - 1).trim();
		}
	}

	/**
	 * 実行結果（呼び出したメソッドの戻り値）
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * コマンドを実行します。
	 * @throws Exception 解析の失敗（ParsingException）、または呼び出したメソッドの例外
	 */
	public void run() throws Exception {
		if (!strCommand.startsWith("jp.")) {
			throw new ParsingException(strCommand, ParsingException.SYNTAX_ERROR);
		}
		// パス部分と引数部分に分ける
		int intKakko = strCommand.indexOf('(');
		String strPath = strCommand;
		String strArgs = null;
		if (intKakko >= 0) {
			if (!strCommand.endsWith(")")) {
				throw new ParsingException(strCommand, ParsingException.SYNTAX_ERROR);
			}
			strPath = strCommand.substring(0, intKakko).trim();
			strArgs = strCommand.substring(intKakko + 1, strCommand.length() - 1);
		}
		JpPath path = new JpPath(strPath);
		UnitBaseImpl unit = path.getUnit();
		String[] strTokens = strPath.split(JpPath.DATA_SEPARATOR)[0].split("\\.");
		// ユニットまでに使ったトークン数を求める
		int intUsed = 2;
		while (intUsed < strTokens.length && JpPath.extract(join(strTokens, intUsed)).getUnit() != unit) {
			intUsed++;
		}
		String strUnitPath = join(strTokens, intUsed);

		if (unit instanceof ProxyUnit) {
			// 擬似ユニットは参照先へ転送する
			JpCommand cmd = new JpCommand(((ProxyUnit) unit).getStrReflectUnit() + strCommand.substring(strUnitPath.length()));
			cmd.run();
			result = cmd.getResult();
			return;
		}
		UnitDetailBean udb = JpDetailBean.getUnitDetail(unit);
		// Checked after proxy forwarding, so the closed flag of the target unit applies, not that
		// of the proxy.
		if (udb.isClosedMode() && SandBox.isNetworkedProcess()) {
			throw new ParsingException(strCommand, ParsingException.UNIT_CLOSED);
		}
		if (path.isData()) {
			result = path.getDataObject();
			return;
		}
		// A bare path runs doAction, with or without an argument list; any arguments are ignored.
		if (intUsed == strTokens.length) {
			unit.doAction();
			return;
		}
		String strName = strTokens[intUsed];
		boolean blnListener = udb.getboolean(strName + ".UnitInterfaceListener");
		if (intUsed + 1 < strTokens.length) {
			// リスナーキーの後に続く文字列は全てキーに格納する
			if (!blnListener) {
				throw new ParsingException(strCommand, ParsingException.METHOD_NOT_FOUND);
			}
			// The +2 skips the dots before and after the key, and the text comes from strCommand
			// so arguments are kept: jp.brisarex.jplink.sendUnit.x.brisarex.navigate.show() stores
			// x.brisarex.navigate.show().
			udb.setString(strName, strCommand.substring(strUnitPath.length() + strName.length() + 2));
			unit.UnitInterfaceListener(strName);
			return;
		}
		Object[] objArgs = getArgs(strArgs);
		if (invoke(unit, strName, objArgs) || invoke(udb, strName, objArgs)) {
			// UnitDetailBeanでリスナーキーのデータを設定した場合はリスナーを呼ぶ
			if (!hasMethod(unit, strName) && strName.startsWith("set") && objArgs.length == 2
					&& objArgs[0] instanceof String && udb.getboolean(objArgs[0] + ".UnitInterfaceListener")) {
				unit.UnitInterfaceListener((String) objArgs[0]);
			}
			return;
		}
		// Reached only when no method fits. The arguments are stored joined by commas, with null
		// written as null and no arguments giving an empty string.
		if (blnListener) {
			// JavaScriptの関数など、メソッドではないリスナーキー
			List<String> lstArgs = new ArrayList<String>();
			for (Object objArg : objArgs) {
				lstArgs.add(String.valueOf(objArg));
			}
			udb.setString(strName, String.join(",", lstArgs));
			unit.UnitInterfaceListener(strName);
			return;
		}
		if (hasMethod(unit, strName) || hasMethod(udb, strName)) {
			throw new ParsingException(strCommand, ParsingException.ILLEGAL_ARGUMENT);
		}
		throw new ParsingException(strCommand, ParsingException.METHOD_NOT_FOUND);
	}

	private static String join(String[] strTokens, int intCount) {
		StringBuffer stbPath = new StringBuffer(strTokens[0]);
		for (int i = 1; i < intCount && i < strTokens.length; i++) {
			stbPath.append("." + strTokens[i]);
		}
		return stbPath.toString();
	}

	private static boolean hasMethod(Object target, String strName) {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(strName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 名前と引数の合う公開メソッドを呼び出す。無ければfalse。
	 */
	private boolean invoke(Object target, String strName, Object[] objArgs) throws Exception {
		// getMethods has no defined order, so when two overloads with the same parameter count
		// both fit, which one runs is not fixed.
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(strName) || method.getParameterCount() != objArgs.length) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] objParams = new Object[objArgs.length];
			boolean blnMatch = true;
			for (int i = 0; i < objArgs.length && blnMatch; i++) {
				objParams[i] = convert(objArgs[i], types[i]);
				blnMatch = objParams[i] != NO_MATCH;
			}
			if (blnMatch) {
				try {
					method.trySetAccessible();
					result = method.invoke(target, objParams);
				} catch (InvocationTargetException e) {
					// The target's own Exception is rethrown unwrapped; an Error stays wrapped in
					// the InvocationTargetException.
					if (e.getCause() instanceof Exception) {
						throw (Exception) e.getCause();
					}
					throw e;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks a failed conversion; null cannot serve, because null is a valid argument for reference
	 * parameters.
	 */
	private static final Object NO_MATCH = new Object();

	/**
	 * 引数を型に合わせる。合わない場合は NO_MATCH
	 */
	private static Object convert(Object objArg, Class<?> type) {
		if (objArg == null) {
			return type.isPrimitive() ? NO_MATCH : null;
		}
		// Integer text arrives as a Long. 3 fits an int parameter; 5000000000 changes when cast to
		// int, so it only matches long, Long or double.
		if (objArg instanceof Long) {
			long lngArg = (Long) objArg;
			if ((type == int.class || type == Integer.class) && lngArg == (int) lngArg) {
				return (int) lngArg;
			} else if (type == long.class || type == Long.class) {
				return lngArg;
			} else if (type == double.class || type == Double.class) {
				return (double) lngArg;
			}
		}
		if (objArg instanceof Double && (type == double.class || type == Double.class)) {
			return objArg;
		}
		if (objArg instanceof Boolean && type == boolean.class) {
			return objArg;
		}
		// Wrapper and reference parameters such as Boolean, String or Object match by isInstance;
		// a primitive parameter never matches here.
		return type.isInstance(objArg) ? objArg : NO_MATCH;
	}

	/**
	 * 引数部分を値の配列にする
	 */
	private Object[] getArgs(String strArgs) throws ParsingException {
		List<Object> lstArgs = new ArrayList<Object>();
		if (strArgs == null || "".equals(strArgs.trim())) {
			return lstArgs.toArray();
		}
		int intPos = 0;
		while (true) {
			int intEnd;
			String strArg = strArgs.substring(intPos).trim();
			if (strArg.startsWith("'")) {
				int intOpen = strArgs.indexOf('\'', intPos);
				int intQuote = strArgs.indexOf('\'', intOpen + 1);
				// '' は文字としての '
				while (intQuote >= 0 && strArgs.startsWith("''", intQuote)) {
					intQuote = strArgs.indexOf('\'', intQuote + 2);
				}
				if (intQuote < 0) {
					throw new ParsingException(strCommand, ParsingException.ILLEGAL_ARGUMENT);
				}
				lstArgs.add(strArgs.substring(intOpen + 1, intQuote).replace("''", "'"));
				intEnd = strArgs.indexOf(',', intQuote);
				String strRest = strArgs.substring(intQuote + 1, intEnd < 0 ? strArgs.length() : intEnd);
				if (!"".equals(strRest.trim())) {
					throw new ParsingException(strCommand, ParsingException.ILLEGAL_ARGUMENT);
				}
			} else {
				intEnd = strArgs.indexOf(',', intPos);
				lstArgs.add(getValue(strArgs.substring(intPos, intEnd < 0 ? strArgs.length() : intEnd).trim()));
			}
			if (intEnd < 0) {
				return lstArgs.toArray();
			}
			intPos = intEnd + 1;
		}
	}

	private Object getValue(String strValue) throws ParsingException {
		if ("true".equals(strValue) || "false".equals(strValue)) {
			return Boolean.valueOf(strValue);
		} else if ("null".equals(strValue)) {
			return null;
		}
		try {
			// Integers too long for a long fail in Long.valueOf and end as ILLEGAL_ARGUMENT;
			// decimals need a digit after the point, so 1.5 and .5 pass but 1. and 1e5 fail.
			if (strValue.matches("-?\\d+")) {
				return Long.valueOf(strValue);
			} else if (strValue.matches("-?\\d*\\.\\d+")) {
				return Double.valueOf(strValue);
			}
		} catch (NumberFormatException e) {
		}
		throw new ParsingException(strCommand, ParsingException.ILLEGAL_ARGUMENT);
	}

	/**
	 * 値をコマンドの引数として読み戻せる形で書く（' は '' とする）
	 */
	public static String getParamWord(Object value) {
		if (value instanceof Double || value instanceof Float) {
			// 指数表記は読み戻せないため小数で書く
			String strValue = new BigDecimal(value.toString()).toPlainString();
			return strValue.indexOf('.') < 0 ? strValue + ".0" : strValue;
		}
		if (value == null || value instanceof Boolean || value instanceof Number) {
			return String.valueOf(value);
		}
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
