/*
 * Test unit whose public fields record each doAction, each listener key and the arguments of call,
 * so tests can read what commands did.
 */
package jp.brisarex;

import java.util.ArrayList;
import java.util.List;

/**
 * テスト用ユニット：doAction、リスナー、メソッド呼び出しを記録する
 */
public class ProbeUnit extends UnitBaseCtrl {

	public int intAction = 0;
	public List<String> lstListener = new ArrayList<String>();
	public List<Object> lstCall = new ArrayList<Object>();

	public void doAction() {
		intAction++;
	}

	public void UnitInterfaceListener(String strKey) {
		lstListener.add(strKey);
	}

	/**
	 * Five parameters of different types let one command check each argument conversion.
	 */
	public String call(int intValue, long lngValue, double dblValue, boolean blnValue, String strValue) {
		lstCall.add(intValue);
		lstCall.add(lngValue);
		lstCall.add(dblValue);
		lstCall.add(blnValue);
		lstCall.add(strValue);
		return "called";
	}
}
