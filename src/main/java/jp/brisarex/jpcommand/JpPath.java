/*
 * Turns a jp path string such as "jp.a.b" or "jp.a.b::key" into a reference to a unit and, when
 * "::" is present, to one data key of that unit. The constructor checks the whole string against
 * PATH_SYNTAX, drops a trailing ";", splits off the key and resolves the unit through initUnit.
 * Later calls read the resolved unit's JpDetailBean detail to fetch the data value or to rebuild
 * the path text. extract() resolves a unit path without throwing when the unit is missing.
 */
package jp.brisarex.jpcommand;

import java.util.regex.Pattern;

import jp.brisarex.JpDetailBean;
import jp.brisarex.UnitBaseImpl;

/**
 * Unitまたはデータへのパスを表すクラスです。
 * このクラスは、コマンド文字列内に記載された「jp」からはじまるパスを示す文字列から
 * パスが指し示すUnitやデータへの参照を提供します。
 */
public class JpPath {
	/**
	 * データ指定子
	 */
	public static final String DATA_SEPARATOR = "::";
	
	/**
	 * パス形式指定子（RegEx）
	 */
	public static final Pattern PATH_SYNTAX = Pattern.compile("jp(\\.\\w+)+(" + DATA_SEPARATOR + "\\w+)?;?");
	
	/**
	 * is_data is true only when the path had a "::" part; dataKey then holds the text after it and
	 * unit the owning unit, while for unit paths dataKey stays null.
	 */
	private boolean is_data;
	private UnitBaseImpl unit;
	private String dataKey;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param path
	 * @throws ParsingException 文字列のパース中に例外が発生した場合。
	 */
	protected JpPath(String path) throws ParsingException {
		this(path, false);
	}

	/**
	 * コンストラクタ。
	 * 
	 * @param path
	 * @param extract 対象のユニットが存在しないときに抽出処理とみなすかどうか。
	 * @throws ParsingException
	 */
	protected JpPath(String path, boolean extract) throws ParsingException {
		// matches() needs the whole string to fit, so "jp.a.b::x;" passes while "jp" alone or
		// "jp.a::x::y" fails.
		if(!PATH_SYNTAX.matcher(path).matches()) {
			throw new ParsingException(path, ParsingException.SYNTAX_ERROR);
		}
		// 末尾の ; はパスに含めない
		if(path.endsWith(";")) path = path.substring(0, path.length() - 1);
		if(path.indexOf(DATA_SEPARATOR) != -1) {
			// データ参照の場合
			String[] str = path.split(DATA_SEPARATOR);
			// The pattern allows a single "::" followed by word characters, so the split always
			// gives two parts: "jp.a.b::x" yields "jp.a.b" and "x". The unit lookup always passes
			// false here, so extract() still returns null for a data path whose unit is missing.
			dataKey = str[1];
			unit = initUnit(str[0], false);
			is_data = true;
		} else {
			unit = initUnit(path, extract);
			is_data = false;
		}
	}

	/**
	 * コンストラクタ用のunitの初期化。<br>
	 * 2番目の要素には localunit と記載可能です。
	 * 
	 * @param path
	 * @param extract 対象のユニットが存在しないときに抽出処理とみなすかどうか。
	 * @return ユニットオブジェクト
	 * @throws ParsingException
	 */
	private UnitBaseImpl initUnit(String path, boolean extract)
			throws ParsingException {
		String[] pathToken = path.split("\\.");
		UnitBaseImpl unitObj = null;
		JpDetailBean JpSystemDetail = null;
		if(pathToken.length > 1 && pathToken[0].equals("jp")) {
			// Token 1 is looked up in the root JpDetailBean instance and each later token inside
			// the detail of the unit found so far; the walk stops at the first missing name and
			// keeps the deepest match, so "jp.a.b.c" with no c under b resolves to b.
			for(int i=0; i<pathToken.length; i++) {
				if(i==1){
					//localunitを実際のユニット名に置き換え
					if(pathToken[i].equals("localunit")) pathToken[i] = JpDetailBean.getlocalunit();
					
					JpSystemDetail  = JpDetailBean.getInstance();
					unitObj = JpSystemDetail.get(pathToken[1]);
				}
				if(i>1){
					JpSystemDetail = JpDetailBean.getInstance(unitObj);
					if(JpSystemDetail == null) break;
					UnitBaseImpl u = JpSystemDetail.get(pathToken[i]);
					if(u != null){
						unitObj = u;
					} else {
						break;
					}
				}
			}
		}
		// A null result only gets past here when extract is true.
		if(unitObj == null && !extract) throw new ParsingException(path, ParsingException.UNIT_NOT_FOUND);
		return unitObj;
	}
	
	/**
	 * パスがデータを示すときtrue
	 * @return パスがデータを示すとき true
	 */
	public boolean isData() {
		return is_data;
	}
	
	/**
	 * パスがユニットを示すときtrue
	 * @return パスがユニットを示すとき true
	 */
	public boolean isUnit() {
		return !is_data;
	}
	
	/**
	 * ユニットまたはデータがアクセス可能かを表します。
	 * TODO 未実装
	 * @return ユニットまたはデータがアクセス可能な場合 true
	 */
	public boolean isAvailable() {
		return false;
	}
	
	/**
	 * 参照先のデータオブジェクトを取得します。
	 * @return 参照先のデータオブジェクト。jpパスがユニットを指す場合はnull
	 */
	public Object getDataObject() {
		if(!is_data) {
			return null;
		} else {
			return JpDetailBean.getUnitDetail(unit).get(dataKey);
		}
	}
	
	/**
	 * 参照先のデータのキーを返します。
	 * @return 参照先のデータのキー。jpパスがユニットを指す場合はnull
	 */
	public String getDataKey() {
		return dataKey;
	}
	
	/**
	 * 参照先のユニットのパスを返します。
	 * @return 参照先のユニットのパス。jpパスがデータを指す場合は、参照先データの親ユニット
	 */
	public String geUnitPath() {
		// Built from the unit's stored MyJpPath, so it shows the unit actually resolved (localunit
		// replaced, deeper missing tokens dropped) rather than the input text.
		return "jp." + JpDetailBean.getUnitDetail(unit).getString("MyJpPath");
	}
	
	/**
	 * 参照ユニットのオブジェクトを返します
	 * @return 参照先のユニットオブジェクト
	 */
	public UnitBaseImpl getUnit() {
		return unit;
	}
	
	/**
	 * "jp."からはじまるパスを、対象のユニットが無くても例外とせずに解析します。
	 * @param path
	 * @return パスオブジェクト。パスとして不正な場合null
	 */
	protected static JpPath extract(String path) {
		try {
			return new JpPath(path, true);
		} catch (ParsingException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		if(is_data) {
			return ("jp."+JpDetailBean.getUnitDetail(unit).getString("MyJpPath") + DATA_SEPARATOR + dataKey);
		} else {
			return ("jp."+JpDetailBean.getUnitDetail(unit).getString("MyJpPath"));
		}
	}
}
