/*
 * Acts as the root unit: a lazily created singleton that registers itself at the top as
 * "brisarex", and also registers a proxy named "common" that points back at it. It offers methods
 * to place units under a parent path, create proxy units, load units from jar files and remove a
 * unit together with its whole subtree. Placement writes the child's own path and parent path into
 * its detail bean and stores it in the parent's instance map. Most changing methods then ask the
 * navigate unit to rebuild its tree through a Jp command string.
 */
package jp.brisarex;

import jp.brisarex.info.UnitInformation;
import jp.brisarex.unitloader.UnitJarLoader;
import jp.brisarex.unitloader.UnitLoader;

/**
 * JpSystemのルートユニット
 *
 * ・トップに brisarex として配置され、common の名前で擬似ユニットからも参照される。
 * ・ユニットの配置、削除、jarの読込を行う。
 */
public class common extends UnitBaseCtrl {

	/**
	 * Single root instance for the process, created and read only inside the synchronized
	 * getInstance.
	 */
	private static common me = null;

	/**
	 * ルートユニットの取得（初回はトップに配置する）
	 */
	public static synchronized common getInstance() {
		// Order matters: the instance is placed as "brisarex" and renamed "common" before the
		// proxy is built from its UnitInformation, so the proxy points at the root that is already
		// placed.
		if (me == null) {
			me = new common();
			UnitLoader.setUnit("brisarex", me);
			// ユニット名はcommon、パスはbrisarex
			JpDetailBean.setUnitName(me, "common");
			// jp.common.～ をルートへ届ける擬似ユニット
			UnitLoader.setUnit("common", new ProxyUnit(JpDetailBean.getUnitInformation(me), "common"));
		}
		return me;
	}

	private common() {
		// Fills the detail bean with descriptive fields and registers the two listener keywords
		// that UnitInterfaceListener handles.
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
		myUdb.setString("UnitName", "JpSystem");
		myUdb.setString("version", "1.0.0");
		myUdb.setString("creator", "山田太郎");
		myUdb.setString("since", "2005.6.11");
		myUdb.addUnitListener("JarSet");
		myUdb.addUnitListener("SystemExit");
	}

	@Override
	public void doAction() {
	}

	/**
	 * JarSet：指定フォルダ（""は起動フォルダ）のjarをトップユニットとして読み込む
	 * SystemExit：プログラムを終了する
	 */
	@Override
	public void UnitInterfaceListener(String strKeyWord) {
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
		if ("JarSet".equals(strKeyWord)) {
			// The folder comes from the detail field with the same name as the keyword, so a
			// caller must set the JarSet value before firing JarSet.
			UnitJarLoader.setJarFolderUnit(myUdb.getString("JarSet"));
			setTreeRepaint();
		} else if ("SystemExit".equals(strKeyWord)) {
			System.exit(0);
		}
	}

	/**
	 * トップユニットをクラス名から作成して配置する
	 */
	public UnitBaseImpl setUnit(String strUnitName, String strClassName) {
		return UnitLoader.setUnit(strUnitName, strClassName);
	}

	/**
	 * 下層ユニットをクラス名から作成して配置する
	 */
	public UnitBaseImpl setUnit(String strUnitName, String strClassName, String strSuperPath) {
		// The class is loaded with this class's class loader. If strSuperPath does not resolve,
		// the four-argument setUnit only logs an error, and the unit is still returned without
		// being placed.
		UnitBaseImpl unit = UnitLoader.getUnitBaseImpl(strClassName, getClass().getClassLoader());
		setUnit(JpDetailBean.getInstance().getUnit(strSuperPath), unit, strUnitName);
		return unit;
	}

	/**
	 * 下層ユニットをそのユニット名(ThisUnitName)で配置する
	 */
	public void setUnit(UnitBaseImpl unitSuper, UnitBaseImpl unit) {
		setUnit(unitSuper, unit, JpDetailBean.getUnitName(unit));
	}

	/**
	 * 下層ユニットを指定の名前で配置する
	 */
	public void setUnit(UnitBaseImpl unitSuper, UnitBaseImpl unit, String strUnitName) {
		// A missing parent or child is only logged; nothing is placed and no exception is raised.
		if (unitSuper == null || unit == null) {
			LogPrint.setLogPrint("配置する親ユニットまたはユニットがありません：" + strUnitName, LogPrint.ERR);
			return;
		}
		String strSuperPath = JpDetailBean.getUnitDetail(unitSuper).getString("MyJpPath");
		UnitDetailBean udb = JpDetailBean.getUnitDetail(unit);
		udb.setUnitNM(strUnitName);
		// Example: a parent MyJpPath of "jp.brisarex" and the name "navigate" give the child
		// "jp.brisarex.navigate" and a ParentJpPath of "jp.brisarex".
		udb.setString("MyJpPath", strSuperPath + "." + strUnitName);
		udb.setString("ParentJpPath", strSuperPath);
		// The parent's instance map is made sure to exist before the child is stored in it, and
		// the child then gets its own map so it can hold children later.
		JpDetailBean.setInstance(unitSuper);
		JpDetailBean.getInstance(unitSuper).set(strUnitName, unit);
		JpDetailBean.setInstance(unit);
	}

	/**
	 * 指定ユニットを参照する擬似ユニットを下層に配置する
	 */
	public void setProxyUnit(String strTargetPath, String strUnitName, String strSuperPath) {
		UnitBaseImpl unitTarget = JpDetailBean.getInstance().getUnit(strTargetPath);
		if (unitTarget == null) {
			LogPrint.setLogPrint("参照先のユニットがありません：" + strTargetPath, LogPrint.ERR);
			return;
		}
		ProxyUnit proxy = new ProxyUnit(JpDetailBean.getUnitInformation(unitTarget), strUnitName);
		setUnit(JpDetailBean.getInstance().getUnit(strSuperPath), proxy, strUnitName);
	}

	/**
	 * リンク先を参照するトップの擬似ユニットを配置する
	 *
	 * @param strLinkPath jp.brisarex.jplink.sendUnit.リンク名
	 * @param strUnitName 擬似ユニット名
	 */
	public void setLinkProxyUnit(String strLinkPath, String strUnitName) {
		// Keeps the text after the last dot as the link name, so "jp.brisarex.jplink.sendUnit.abc"
		// gives "abc".
		String strLinkName = strLinkPath.substring(strLinkPath.lastIndexOf('.') + 1);
		Object objInfo = JpDetailBean.getUnitDetail(JpDetailBean.getInstance().getUnit("jp.brisarex.jplink"))
				.get(strLinkName + ".UnitInformation");
		ProxyUnit proxy = new ProxyUnit();
		// Uses the UnitInformation stored on the jplink unit under "<name>.UnitInformation" when
		// one is there; otherwise a fresh one is built for the proxy.
		proxy.setUnitInformation(objInfo instanceof UnitInformation ? (UnitInformation) objInfo : new UnitInformation(proxy));
		proxy.setStrReflectUnit(strLinkPath);
		UnitLoader.setUnit(strUnitName, proxy);
		setTreeRepaint();
	}

	/**
	 * jarファイルのユニットを下層に読み込む
	 */
	public void setSubUnit(String strSuperPath, String strJarFile) {
		setUnit(JpDetailBean.getInstance().getUnit(strSuperPath), UnitJarLoader.getJarUnit(strJarFile));
		setTreeRepaint();
	}

	/**
	 * フォルダ内の全jarを下層ユニットとして読み込む
	 */
	public void setSubFolderUnit(String strSuperPath, String strJarFolder) {
		UnitJarLoader.setJarFolderSubUnit(strSuperPath, strJarFolder);
		setTreeRepaint();
	}

	/**
	 * ユニットを下層ごと削除する
	 */
	public void doUnitKill(String strUnitPath) {
		JpDetailBean master = JpDetailBean.getInstance();
		UnitBaseImpl unit = master.getUnit(strUnitPath);
		if (unit == null) {
			LogPrint.setLogPrint("削除するユニットがありません：" + strUnitPath, LogPrint.WARN);
			return;
		}
		// Example: "jp.brisarex.x" gives the parent "jp.brisarex" and the child key "x"; a parent
		// of exactly "jp" means the top-level master map.
		String strSuperPath = strUnitPath.substring(0, strUnitPath.lastIndexOf('.'));
		JpDetailBean jdbSuper = "jp".equals(strSuperPath) ? master : JpDetailBean.getInstance(master.getUnit(strSuperPath));
		jdbSuper.remove(strUnitPath.substring(strUnitPath.lastIndexOf('.') + 1));
		// Runs after the unit has been unlinked from its parent, and drops the instance maps of
		// the unit and every descendant.
		removeInstance(unit);
		setTreeRepaint();
	}

	/**
	 * Depth-first: all children are cleared before the unit's own instance map is dropped.
	 */
	private void removeInstance(UnitBaseImpl unit) {
		JpDetailBean jdb = JpDetailBean.getInstance(unit);
		for (int i = 0; jdb != null && i < jdb.size(); i++) {
			removeInstance(jdb.get(i));
		}
		JpDetailBean.setRemoveInstance(unit);
	}

	private void setTreeRepaint() {
		// Repaint goes through a command string run by JpDetailBean, so this class holds no direct
		// reference to the navigate unit.
		JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
	}
}
