/*
 * Collects what is known about one unit as a tree path plus an ordered map from key to
 * UnitInfoData (a title and a list of values), and turns it into one line of text and back. Built
 * from a unit, it reads the tree path, unit name and child names from the unit's detail beans and
 * the public methods declared by the unit's class. Built from text, it decodes each record in
 * turn. setUnitInfoData is the single write path, so every entry passes its default-title rule.
 */
package jp.brisarex.info;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jp.brisarex.JpDetailBean;
import jp.brisarex.ProxyUnit;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.jplink.jplink;

/**
 * ユニットの情報（ツリーパスとUnitInfoDataの集まり）
 * リンク先へは getInformation() の一行の文字列で渡し、new UnitInformation(文字列, false)で復元する。
 */
public class UnitInformation implements Serializable {

	private static final HashMap<String, String> hashTitle = new HashMap<String, String>();
	static {
		hashTitle.put("INFO_THIS_UNIT_NAME", "ユニット名");
		hashTitle.put("INFO_METHOD", "メソッド");
		hashTitle.put("INFO_JS_FUNCTION", "JavaScript関数");
		hashTitle.put("JP_SYSTEM", "JpSystem Core");
		hashTitle.put("INFO_CHILD_UNIT", "下層ユニット");
		hashTitle.put("INFO_CONNECTION", "接続");
	}

	private String strTreePath = "";
	/**
	 * Insertion-ordered, so getInformation writes records in the order keys were first added;
	 * replacing a key with put keeps its first position.
	 */
	private LinkedHashMap<String, UnitInfoData> mapInfoData = new LinkedHashMap<String, UnitInfoData>();

	/**
	 * ユニットから情報を作成する
	 */
	public UnitInformation(UnitBaseImpl unit) {
		// Runs before the method list is added; for a ProxyUnit it returns at once, leaving the
		// tree path empty and only INFO_METHOD set.
		addChildUnitInformation(unit);
		UnitInfoData infoData = new UnitInfoData("INFO_METHOD");
		for (Method method : unit.getClass().getDeclaredMethods()) {
			if (Modifier.isPublic(method.getModifiers())) {
				infoData.add(method.getName());
			}
		}
		setUnitInfoData(infoData);
	}

	/**
	 * getInformation()の文字列から情報を復元する
	 *
	 * @param strInformation getInformation()の文字列
	 * @param blnRefresh 呼び出し元（リンク）は常に false
	 */
	public UnitInformation(String strInformation, boolean blnRefresh) {
		// The text is the encoded tree path, then one '&key=title=value=...' record per entry, and
		// the -1 limit keeps empty trailing fields. For example
		// 'jp.brisarex&INFO_THIS_UNIT_NAME=x=common' gives tree path jp.brisarex, title x and the
		// single value common. Each record needs at least one '=', or strFields[1] is out of
		// range.
		String[] strRecords = strInformation.split("&", -1);
		strTreePath = decode(strRecords[0]);
		for (int i = 1; i < strRecords.length; i++) {
			String[] strFields = strRecords[i].split("=", -1);
			UnitInfoData infoData = new UnitInfoData(decode(strFields[0]));
			// タイトルの無い情報は空で渡される
			if (!"".equals(strFields[1])) {
				infoData.setTitle(decode(strFields[1]));
			}
			for (int j = 2; j < strFields.length; j++) {
				infoData.add(decode(strFields[j]));
			}
			setUnitInfoData(infoData);
		}
	}

	/**
	 * ユニットのツリーパス、ユニット名、下層ユニットを最新にする。
	 * ProxyUnitは参照先の情報を共有するため更新しない。
	 */
	public void addChildUnitInformation(UnitBaseImpl unit) {
		if (unit instanceof ProxyUnit) {
			return;
		}
		UnitDetailBean udb = JpDetailBean.getUnitDetail(unit);
		// MyJpPath carries no jp. prefix, so brisarex.logprint becomes jp.brisarex.logprint.
		strTreePath = "jp." + udb.getString("MyJpPath");
		UnitInfoData infoName = new UnitInfoData("INFO_THIS_UNIT_NAME");
		infoName.add(udb.getUnitNM());
		setUnitInfoData(infoName);
		UnitInfoData infoChild = new UnitInfoData("INFO_CHILD_UNIT");
		JpDetailBean jdb = JpDetailBean.getInstance(unit);
		for (int i = 0; jdb != null && i < jdb.size(); i++) {
			infoChild.add(jdb.getUnitName(i));
		}
		setUnitInfoData(infoChild);
	}

	/**
	 * Jpリンクの接続一覧を情報に加える
	 */
	public void addConnectionInformation() {
		UnitInfoData infoData = new UnitInfoData("INFO_CONNECTION");
		for (int i = 0; i < jplink.size(); i++) {
			infoData.add(jplink.get(i));
		}
		setUnitInfoData(infoData);
	}

	public String getTreePath() {
		return strTreePath;
	}

	public void setTreePath(String strTmpTreePath) {
		strTreePath = strTmpTreePath;
	}

	/**
	 * 情報を設定する（同じキーは置き換え）。タイトルが無い場合は既定のタイトルとする。
	 */
	public void setUnitInfoData(UnitInfoData infoData) {
		// A record without a title takes the title of the entry it replaces, or else the default
		// from hashTitle, because getTitle checks the stored entry first.
		if (infoData.strTitle == null) {
			infoData.setTitle(getTitle(infoData.strKey));
		}
		mapInfoData.put(infoData.strKey, infoData);
	}

	public void remove(String strKey) {
		mapInfoData.remove(strKey);
	}

	/**
	 * キーのタイトル。データが無くても既知のキーはタイトルを返す。
	 */
	public String getTitle(String strKey) {
		UnitInfoData infoData = mapInfoData.get(strKey);
		if (infoData != null && infoData.strTitle != null) {
			return infoData.strTitle;
		}
		return hashTitle.get(strKey);
	}

	/**
	 * キーの最初の値。無い場合はnull。
	 */
	public String getInfoFirstValue(String strKey) {
		UnitInfoData infoData = mapInfoData.get(strKey);
		if (infoData == null || infoData.lstValue.isEmpty()) {
			return null;
		}
		return infoData.lstValue.get(0);
	}

	public List<String> getInfoKeyList() {
		return new ArrayList<String>(mapInfoData.keySet());
	}

	public List<String> getInfoValueList(String strKey) {
		UnitInfoData infoData = mapInfoData.get(strKey);
		if (infoData == null) {
			return new ArrayList<String>();
		}
		// Returns the stored list itself, so changes to it change this information; a missing key
		// gives a fresh empty list instead.
		return infoData.lstValue;
	}

	/**
	 * 情報を一行の文字列にする（' や改行を含まない）
	 */
	public String getInformation() {
		StringBuffer stbInfo = new StringBuffer(encode(strTreePath));
		for (UnitInfoData infoData : mapInfoData.values()) {
			// URL encoding turns &, =, ' and line breaks into %-escapes, so the separators stay
			// unambiguous; a null title is written as an empty field and reads back as the default
			// title.
			stbInfo.append("&" + encode(infoData.strKey) + "=" + (infoData.strTitle == null ? "" : encode(infoData.strTitle)));
			for (String strValue : infoData.lstValue) {
				stbInfo.append("=" + encode(strValue));
			}
		}
		return stbInfo.toString();
	}

	private static String encode(String strValue) {
		// String.valueOf writes a null value as the text null, which decodes to that text, not to
		// null.
		return URLEncoder.encode(String.valueOf(strValue), StandardCharsets.UTF_8);
	}

	private static String decode(String strValue) {
		return URLDecoder.decode(strValue, StandardCharsets.UTF_8);
	}
}
