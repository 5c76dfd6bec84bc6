/*
 * Holds one information item of a unit: a key fixed at construction, a display title that stays
 * null until it is set, and an ordered value list that keeps duplicates.
 */
package jp.brisarex.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ユニット情報の一項目（キー、表示タイトル、値のリスト）
 */
public class UnitInfoData implements Serializable {

	String strKey;
	String strTitle = null;
	List<String> lstValue = new ArrayList<String>();

	public UnitInfoData(String strTmpKey) {
		strKey = strTmpKey;
	}

	/**
	 * 値を追加する
	 */
	public void add(String strValue) {
		lstValue.add(strValue);
	}

	/**
	 * 表示タイトルを設定する
	 */
	public void setTitle(String strTmpTitle) {
		strTitle = strTmpTitle;
	}
}
