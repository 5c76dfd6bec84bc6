/*
 * Keeps a tree of named units. One master registry, returned by the no-argument getInstance, holds
 * the top-level units, and each unit may own a child registry kept in a static map. A dotted path
 * such as jp.a.b is resolved by finding a in the master registry, then b in a's registry. A unit's
 * detail bean comes from the unit itself when it is a UnitBaseCtrl, otherwise from a static map.
 * Unit information is cached inside those detail beans, and text commands run through JpCommand
 * with any failure sent to LogPrint.
 */
package jp.brisarex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.unitloader.URLUnitLoader;

public class JpDetailBean {
	// 共用部 ******************************************************
	// ローカルユニット名
	private static String localunit = "common";
	/**
	 * Both names start as common. searchUnit substitutes localunit for a path segment named
	 * localunit, and this class reads rootunit only in its getter.
	 */
	private static String rootunit = "common";

	// JpDetailBeanオブジェクトのインスタンス(マスタ用)
	private static JpDetailBean JpUnit = null;

	// プライベート変数の宣言
	// ユニット名称リスト
	private List<String> listJpUnitName = new ArrayList<String>();
	// オブジェクト格納マップ
	private HashMap<String, UnitBaseImpl> mapUnitObject = new HashMap<String, UnitBaseImpl>();
	// URLUnitLoader格納マップ
	private HashMap<String, URLUnitLoader> mapClassLoader = new HashMap<String, URLUnitLoader>();

	// ユニット個別のインスタンス保存マップを宣言
	private static HashMap<UnitBaseImpl, JpDetailBean> mapJpDetailInstance = new HashMap<UnitBaseImpl, JpDetailBean>();
	/**
	 * Detail beans for units that are not UnitBaseCtrl, keyed by the unit object itself.
	 */
	private static HashMap<UnitBaseImpl, UnitDetailBean> mapUnitDetailBean = new HashMap<UnitBaseImpl, UnitDetailBean>();

	// コンストラクタ(ユニット個別のインスタンスを作成)
	private JpDetailBean() {
	}

	// JpBeanオブジェクトのゲットメソッド**************************************
	// マスタクラス用
	public static JpDetailBean getInstance() {
		if (JpUnit == null) {
			JpUnit = new JpDetailBean();
		}
		return JpUnit;
	}

	// オブジェクト個別用
	public static JpDetailBean getInstance(UnitBaseImpl objUnit) {
		if (objUnit != null) {
			// ユニット指定時はマップ内のオブジェクトを返す(存在しなければnull)
			return mapJpDetailInstance.get(objUnit);
		} else {
			// ユニット未指定時は新しくオブジェクトを生成(マップには追加しない)
			return new JpDetailBean();
		}
	}

	/**
	 * Drops only the unit's child registry; the unit stays in whatever registry holds it by name.
	 */
	public static void setRemoveInstance(UnitBaseImpl objUnit) {
		// マップからJpUnitBean削除
		mapJpDetailInstance.remove(objUnit);
	}

	// オブジェクト個別用

	public static void setInstance(UnitBaseImpl objUnit) {
		// マップに存在しなければ新しく生成したオブジェクトを追加
		if (mapJpDetailInstance.get(objUnit) == null) {
			// An existing child registry is kept, unlike the two-argument setInstance, which
			// replaces it.
			mapJpDetailInstance.put(objUnit, new JpDetailBean());
		}
	}

	public static void setInstance(UnitBaseImpl objUnit, JpDetailBean jdb) {
		// マップにオブジェクトを追加
		mapJpDetailInstance.put(objUnit, jdb);
	}

	// JPユニット一覧リストのゲットメソッド
	public List<String> getJpUnitNameList() {
		return listJpUnitName;
	}

	// URLUnitLoaderのセットメソッド
	public void setGroupClassLoader(String strGroup,
			URLUnitLoader cldGroup) {
		// One loader per group name; a later call for the same group replaces the earlier loader.
		mapClassLoader.put(strGroup, cldGroup);
	}

	// URLUnitLoaderのゲットメソッド
	public URLUnitLoader getGroupClassLoader(
			String strGroup) {
		URLUnitLoader cldGroup = null;

		// Returns null for an unknown group, the same result as a plain map lookup.
		if (mapClassLoader.get(strGroup) != null) {
			cldGroup = mapClassLoader
					.get(strGroup);
		}

		return cldGroup;
	}

	// JPユニットセットメソッド
	public void set(String strUnitNM, UnitBaseImpl objUnit) {

		// For a UnitLogBase whose detail bean has a MyJpPath, registration also tells the logprint
		// unit to adopt the new unit as a logger.
		if (mapUnitObject.get(strUnitNM) == null) {
			// ユニット名があるかどうかチェック
			// リストにユニット名を保存して順列の番号と同期をとっているため
			// listJpUnitName.indexOf(strUnitNM)は使不能
			listJpUnitName.add(strUnitNM);

			// マップにオブジェクトを保存します
			mapUnitObject.put(strUnitNM, objUnit);

			UnitDetailBean Udb = getUnitDetail(objUnit);

			// ロガーユニットはロガー登録
			if (Udb != null && Udb.getString("MyJpPath") != null
					&& objUnit instanceof UnitLogBase) {

				// Example: MyJpPath x.y gives the command
				// jp.brisarex.logprint.setLogger('jp.x.y');. It runs through JpCommandRunning, so
				// a failure is logged rather than thrown.
				String strMyJpPath = "jp." + Udb.getString("MyJpPath");

				String strJpCommand = "jp.brisarex.logprint.setLogger('"
						+ strMyJpPath + "');";

				JpCommandRunning(strJpCommand);
			}

		}
	}

	// JPユニットゲットメソッド
	// 文字列で取得
	public UnitBaseImpl get(String strUnitNM) {
		return (mapUnitObject.get(strUnitNM));
	}

	// JPユニットゲットメソッド
	// 数値で取得
	public UnitBaseImpl get(int intUnit) {
		// An index past the end yields null instead of an exception.
		if (intUnit >= listJpUnitName.size()) {
			return null;
		}

		return (mapUnitObject.get(listJpUnitName.get(intUnit)));
	}

	// JPユニット削除メソッド
	public void remove(String strUnitNM) {
		// Removes the first matching name, then the mapping; every later position moves down by
		// one.
		listJpUnitName.remove(strUnitNM);
		mapUnitObject.remove(strUnitNM);
		return;
	}

	// ユニットの表示名を取得するメソッド
	// 引数...strUnitPlgName 文字列型。ユニット名を指定。ex:JpBeans,online等。
	// 戻り値...文字列型。ユニットの表示名を戻り値として返します。
	public String getUnitViewName(String strUnitPlgName) {
		String strUnitName = null;

		// Looks the name up in the master registry, whichever instance this method is called on.
		UnitBaseImpl unit = JpUnit.get(strUnitPlgName);

		if (unit != null) {
			UnitDetailBean Udb = getUnitDetail(unit);

			if (Udb != null) {
				strUnitName = Udb.getString("UnitName");
			}
		}

		return strUnitName;
	}

	// ユニット数取得
	// マスタから起動しているユニット数取得
	public int size() {
		// Counts only the names in this registry, not the units in child registries.
		return listJpUnitName.size();
	}

	// 指定番目のユニット名称を取得
	public String getUnitName(int intUnit) {
		if (intUnit >= listJpUnitName.size()) {
			return null;
		}

		return listJpUnitName.get(intUnit);
	}

	// ローカルユニット名の変更
	static public void setlocalunit(String arglocalunit) {
		JpDetailBean.localunit = arglocalunit;
	}

	// ローカルユニット名の取得
	static public String getlocalunit() {
		return JpDetailBean.localunit;
	}

	// ルートユニットコードの変更
	static public void setrootunit(String argrootunit) {
		JpDetailBean.rootunit = argrootunit;
	}

	// ルートユニットコードの取得
	static public String getrootunit() {
		return JpDetailBean.rootunit;
	}

	/**
	 * UnitDetailBeanの取得
	 * 
	 * @param objUnit
	 * @return
	 */
	static public UnitDetailBean getUnitDetail(UnitBaseImpl objUnit) {
		// For a non-null unit that is not a UnitBaseCtrl, the result is never null, because a
		// missing bean is created and stored on first request.
		if (objUnit == null) {
			return null;
		}

		UnitDetailBean udb = null;
		// A UnitBaseCtrl keeps its own detail bean, so the static map is not used for it.
		if (objUnit instanceof UnitBaseCtrl) {
			udb = ((UnitBaseCtrl) objUnit).getUnitDetail();
		} else {
			udb = mapUnitDetailBean.get(objUnit);
			if (udb == null) {
				udb = new UnitDetailBean();

				setUnitDetail(objUnit, udb);
			}
		}
		return udb;
	}

	/**
	 * UnitInformationの取得
	 * 
	 * @param strUnitPath
	 * @return
	 */
	static public UnitInformation getUnitInformation(String strUnitPath) {
		// 指定されたストリングからユニットを取得
		final JpDetailBean master = JpDetailBean.getInstance();
		// The path is resolved strictly: any missing segment gives null, which the overload below
		// returns as null.
		final UnitBaseImpl unit = master.getUnit(strUnitPath);

		return getUnitInformation(unit);

	}

	/**
	 * UnitInformationの取得
	 * 
	 * @param unit
	 * @return
	 */
	static public UnitInformation getUnitInformation(UnitBaseImpl unit) {

		if (unit == null) {
			return null;
		}

		// Unitの詳細を取得する
		final UnitDetailBean udb = getUnitDetail(unit);

		// ユニットInfoの取得
		UnitInformation info = null;
		// The info is cached in the detail bean under UnitInformation; a missing entry, or an
		// entry of another type, is replaced by a new instance built from the unit.
		if (udb.get("UnitInformation") != null
				&& udb.get("UnitInformation") instanceof UnitInformation) {
			info = (UnitInformation) udb.get("UnitInformation");
		} else {
			info = new UnitInformation(unit);
			udb.set("UnitInformation", info);
		}

		// Runs on every call, whether the info was cached or not; a RuntimeException is printed
		// and the info is still returned.
		try {
			info.addChildUnitInformation(unit);
		} catch (RuntimeException e) {
			e.printStackTrace();

		}

		return info;
	}

	/**
	 * UnitInformationのセット
	 * 
	 * @param unit
	 * @param info
	 */
	static public void setUnitInformation(UnitBaseImpl unit,
			UnitInformation info) {

		// A null unit or null info is ignored rather than clearing the cached value.
		if (unit != null && info != null) {
			// Unitの詳細を取得する
			final UnitDetailBean udb = getUnitDetail(unit);
			udb.set("UnitInformation", info);

		}

	}

	/**
	 * UnitDetailBeanのセット
	 * 
	 * @param objUbi
	 * @param objUdb
	 */
	static public void setUnitDetail(UnitBaseImpl objUbi, UnitDetailBean objUdb) {
		// Mirrors getUnitDetail, so a bean set here is the one later returned for the same unit.
		if (objUbi instanceof UnitBaseCtrl) {
			((UnitBaseCtrl) objUbi).setUnitDetail(objUdb);
		} else {
			mapUnitDetailBean.put(objUbi, objUdb);
		}

	}

	/**
	 * ユニット名のセット。(JPパスではないほう)
	 * 
	 * @param objUbi
	 * @param tmpUnitname
	 */
	static public void setUnitName(UnitBaseImpl objUbi, String tmpUnitname) {
		// getUnitDetail is called twice. For a non-UnitBaseCtrl unit the first call creates the
		// bean if needed, so the check passes for any non-null unit of that kind.
		if (getUnitDetail(objUbi) != null) {
			getUnitDetail(objUbi).setUnitNM(tmpUnitname);
		}
	}

	/**
	 * ユニット名を取得(JPパスではないほう)
	 * 
	 * @param objUbi
	 * @return
	 */
	static public String getUnitName(UnitBaseImpl objUbi) {
		if (getUnitDetail(objUbi) != null) {
			return getUnitDetail(objUbi).getUnitNM();
		}

		return null;
	}

	/**
	 * Jpコマンドの実行
	 * 
	 * @param strCommand
	 */

	static public Object JpCommandRunning(String strCommand) {
		// コマンドを発行
		JpCommand cmd = null;
		// Stays null on failure, so callers get null both when the command yields nothing and when
		// it throws.
		Object result = null;

		try {
			cmd = new JpCommand(strCommand);// コマンドオブジェクトのインスタンス化
			cmd.run();// コマンドの実行
			result = cmd.getResult();
			return result;
		} catch (Exception e) {
			// コマンドの実行に失敗
			LogPrint.setLogPrint("コマンドの実行に失敗しました："
					+ e.getClass().getName() + "：" + e.getMessage(),
					LogPrint.ERR);// ログ出力
			// The two-argument setLogPrint labels each entry with its caller, so this entry and
			// the one above appear as JpDetailBean :: JpCommandRunning.
			LogPrint.setLogPrint("失敗したコマンド：" + e.getClass().getName() + "："
					+ strCommand, LogPrint.ERR);// ログ出力
			// Each stack frame is logged as a separate ERR entry whose target is the exception
			// class name; the cause, if present, is logged the same way.
			StackTraceElement[] stack = e.getStackTrace();// スタックを取得
			for (int i = 0; i < stack.length; i++) {
				LogPrint.setLogPrint(e.getClass().getName(),
						stack[i].toString(), LogPrint.ERR);// ログ出力
			}

			if (e.getCause() != null) {
				LogPrint.setLogPrint("原因となる例外があります："
						+ e.getCause().getClass().getName() + "："
						+ e.getCause().getMessage(), LogPrint.ERR);// ログ出力

				stack = e.getCause().getStackTrace();// スタックを取得
				for (int i = 0; i < stack.length; i++) {
					LogPrint.setLogPrint(e.getCause().getClass().getName(),
							stack[i].toString(), LogPrint.ERR);// ログ出力
				}
			}
			return result;
		}
	}

	// ユニットをパスでサーチ
	public UnitBaseImpl searchUnit(String path) {

		// Splits on literal dots. Example: for jp.localunit.b, localunit is first replaced by the
		// current local unit name, say common; common is looked up in the master registry, then b
		// in common's child registry.
		String[] pathToken = path.split("\\.");

		UnitBaseImpl unit = null;

		// A path needs at least two segments and must start with jp, otherwise null is returned.
		if (pathToken.length > 1 && pathToken[0].equals("jp")) {
			// 上位ユニットのゲット
			JpDetailBean JpSystemDetail = null;

			for (int pathLengh = 1; pathLengh < pathToken.length; pathLengh++) {
				String StringPathToken = pathToken[pathLengh];
				if (pathLengh == 1) {
					if (pathToken[pathLengh].equals("localunit")) {
						// アプリケーションの実体パスを指定したKeyWordのための再代入
						pathToken[pathLengh] = JpDetailBean.getlocalunit();
					}
					StringPathToken = pathToken[pathLengh];
					// JpSystemDetailブロック
					// このプロセスに存在するjpDetailBeanをゲット
					JpSystemDetail = JpDetailBean.getInstance();

					// ユニットを取得
					unit = JpSystemDetail
							.get(StringPathToken);
				} else if (pathLengh > 1) {
					// JpUnitDetailブロック
					JpSystemDetail = JpDetailBean.getInstance(unit);

					// Reached when the parent has no child registry. If the parent itself was
					// null, getInstance(null) returns a new empty bean instead, and the lookup
					// below yields null.
					if (JpSystemDetail == null) {
						return null;
					} else {
						// 上位ユニットにカレントユニットが存在するかの確認
						UnitBaseImpl u = JpSystemDetail
								.get(StringPathToken);

						if (u != null) {
							// 親の順序を降りる
							unit = u;
						} else {
							// A missing child stops the walk and returns the deepest unit found so
							// far, unlike getUnit: jp.a.x with a present and x absent returns a.
							break;
						}
					}
				}
			}
		}

		// ユニットをリターン
		return unit;
	}

	/**
	 * ユニットをさがして返す 存在しなければNull
	 * 
	 * @param strUnitPath
	 * @return
	 */
	public UnitBaseImpl getUnit(String strUnitPath) {
		// Segment 0 is skipped, segment 1 is read from the master registry, and each later segment
		// from the previous unit's child registry; the localunit keyword is not translated here.
		String[] strSuper = strUnitPath.split("[.]");
		int intCount;
		// 上位ユニットのゲット
		UnitBaseImpl ctrlUnit = null;
		JpDetailBean JpSystemDetail = null;

		if (strSuper.length > 1 && strSuper[0].equals("jp")) {
			// strSuperの最大添数の回数だけユニットをゲット
			for (intCount = 0; intCount < strSuper.length; intCount++) {
				if (intCount == 1) {
					// ************************************jpDetailBeanブロック
					// このプロセスに存在するjpBeanをゲット
					JpSystemDetail = JpDetailBean.getInstance();
					ctrlUnit = JpSystemDetail.get(strSuper[intCount]);
				}
				if (intCount > 1) {
					// jpCtrlUnitブロック*************************************************************
					JpSystemDetail = JpDetailBean.getInstance(ctrlUnit);

					if (JpSystemDetail == null) {
						// Moving the counter past the end stops the loop, and clearing ctrlUnit
						// makes any missing level give null: jp.a.x returns null even when a
						// exists.
						intCount = strSuper.length + 1;
						ctrlUnit = null;
					} else {
						// イベント起動ユニットにカレントユニットが存在するかの確認
						if (JpSystemDetail.get(strSuper[intCount]) != null) {
							// カレントユニットに存在する場合はctrlUnitに再代入
							ctrlUnit = JpSystemDetail
									.get(strSuper[intCount]);
						} else {
							ctrlUnit = null;
							intCount = strSuper.length + 1;
						}
					}
				}
			}
		}

		return ctrlUnit;
	}

}
