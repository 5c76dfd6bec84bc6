/*
 * Abstract base for units that forwards command strings to JpDetailBean, keeps a lazily created
 * UnitDetailBean per instance, and reads and writes its unit name via
 * JpDetailBean.getUnitDetail(this) rather than the field directly.
 */
package jp.brisarex;

import java.io.Serializable;

public abstract class UnitBaseCtrl implements Serializable,UnitBaseImpl {
	private UnitDetailBean MyUnitUdb = null;
	
	/**
	 * Jpコマンド呼び出し
	 * 
	 * @param strCommand
	 *            実行したいコマンドをstringで渡す
	 */
	public static Object JpCommandRunning(String strCommand) {
		return JpDetailBean.JpCommandRunning(strCommand);
	}

	/**
	 * JpCommandRunning()の短縮型
	 */
	public static void JpRunning(String strCommand) {
		// Runs the command and discards its returned result.
		JpCommandRunning(strCommand);
	}

	public void setUnitDetail(UnitDetailBean tmpUdb) {
			MyUnitUdb = tmpUdb;
	}
	
	public UnitDetailBean getUnitDetail() {
		// Creates an empty detail on first access, so this getter never returns null.
		if(MyUnitUdb == null) {			
			MyUnitUdb = new UnitDetailBean();
		}
		return MyUnitUdb;
	}
	

	/**
	 * コールバック時のUnitインターフェース名を設定する
	 */
	protected void setUnitName(String tmpUnitname) {
		JpDetailBean.getUnitDetail(this).setUnitNM(tmpUnitname);
	}

	/**
	 * コールバック時のUnitインターフェース名を取得する
	 */
	protected String getUnitName() {
		return JpDetailBean.getUnitDetail(this).getUnitNM();
	}
	
	/**
	 * 全てのUnitが実装しているメソッド
	 */
	abstract public void doAction();
	abstract public void UnitInterfaceListener(String strUnitNM);
}
