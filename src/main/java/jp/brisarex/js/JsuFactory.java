/*
 * Builds JavaScript units from script files or text and attaches them under a parent unit.
 * doLoadUnit reads a file and setJavaScriptUnit resolves the parent by path. The script-text
 * addJavaScriptUnit evaluates a bundled default script and then the given script in a new
 * JavaScriptUnit. The other addJavaScriptUnit overload registers that unit, publishes its script
 * functions as unit information and adds one unit listener per function name. Those listeners make
 * data changes reach the function of the same name through JavaScriptUnit.UnitInterfaceListener.
 */
package jp.brisarex.js;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseCtrl;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.common;
import jp.brisarex.info.UnitInfoData;
import jp.brisarex.info.UnitInformation;

public class JsuFactory extends UnitBaseCtrl {
	private static final long serialVersionUID = 6874699364247430461L;

	/**
	 * Stores the unit's display name and descriptive metadata in its detail bean.
	 */
	public JsuFactory() {
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);

		myUdb.setString("UnitName","jsuユニットファクトリー");	//ユニット名

		//バージョン
		myUdb.setString("version","1.0.6");


		//作者；作成日
		myUdb.setString("creator","山田太郎");
		myUdb.setString("since","2009.11.01");

	}
	/** メイン処理 **/
	@Override
	public void doAction() {

	}
	/** インターフェースリスナ **/
	@Override
	public void UnitInterfaceListener(String tmpUnitNm) {
		/** なにもしない **/
	}

	/**
	 * Returns false and logs when the file cannot be read, and exceptions from loading the script
	 * propagate.
	 */
	public boolean doLoadUnit(String strSuperUnit, String jsuSoucePath,String unitName) throws Exception {
		boolean result = false;

		String strJavaScriot = readScript(jsuSoucePath);

		if (strJavaScriot != null){
			setJavaScriptUnit(strSuperUnit,strJavaScriot,unitName);
			result = true;
		}else{
			LogPrint.setLogPrint("ファイルの読み取りに失敗しました。","E");
		}
		return result;
	}

	/**
	 * Returns false and logs when no unit exists at the parent path.
	 */
	public boolean setJavaScriptUnit(String strSuperUnit,String JavaScript,String unitName) throws Exception {
		boolean result = false;
		UnitBaseImpl unitSuper = JpDetailBean.getInstance().getUnit(strSuperUnit);

		if (unitSuper != null){
			addJavaScriptUnit(unitSuper,JavaScript,unitName);
			result = true;
		}else{
			LogPrint.setLogPrint("親となるユニットが存在しません。","E");
		}
		return result;
	}

	public boolean addJavaScriptUnit(UnitBaseImpl unitSuper,String JavaScript,String unitname) throws Exception{
		boolean result = false;

		try {
			JavaScriptUnit jsu = new JavaScriptUnit(unitSuper);
			// The default script is evaluated first, so its definitions are in scope for the user
			// script that follows.
			String defalucode = getDefaltCommand();
			if (defalucode != null) {
				LogPrint.setLogPrint("defalucode："+defalucode,"D");
				defalucode = jsu.changeJpCommandLine(defalucode);

				jsu.eval(defalucode);
			}

			// The whole script goes through changeJpCommandLine as a single string rather than
			// line by line. Because it is evaluated last, its functions and text replace the
			// default script's in the function list and in what doAction re-runs.
			JavaScript = jsu.changeJpCommandLine(JavaScript);
			jsu.eval(JavaScript);
			UnitDetailBean udbJSU = JpDetailBean.getUnitDetail(jsu);
			udbJSU.setString("UnitName", "jsu_" + unitname);
			udbJSU.setString("ThisUnitName",unitname);
			addJavaScriptUnit(unitSuper,jsu,unitname);
			result = true;
		} catch (Exception e) {
			LogPrint.setLogPrint("スクリプトの読込に失敗しました："+e.getClass().getName()+"："+e.getMessage(),"E");
			// The failure is logged and then rethrown, so callers still see it.
			throw e;
		}
		return result;
	}
	public boolean addJavaScriptUnit(UnitBaseImpl unitSuper,JavaScriptUnit jsu,String unitname) {
		boolean result = false;
		common cmn = (common)JpDetailBean.getInstance().getUnit("jp.brisarex");

		//unit.unitname
		UnitDetailBean superUdb = JpDetailBean.getUnitDetail(unitSuper);
		// Example: a parent MyJpPath of "brisarex.tools" with name "calc" gives
		// "jp.brisarex.tools.calc".
		String unitPath = "jp." + superUdb.getString("MyJpPath") + "." + unitname;

		//同じ名前のものがあったら削除する
		UnitBaseImpl unitSame = JpDetailBean.getInstance().getUnit(unitPath);
		// An existing unit at the same path is killed first, so reloading a script replaces it.
		if (unitSame != null) {
			cmn.doUnitKill(unitPath);
		}

		cmn.setUnit(unitSuper,jsu,unitname);

		//setInfo INFO_JS_FUNCTION

		UnitInformation info = JpDetailBean.getUnitInformation(jsu);
		// Method information is dropped and replaced by entries such as
		// "jp.brisarex.tools.calc.add(a,b);", one per script function.
		info.remove("INFO_METHOD");
		UnitInfoData infoData = new UnitInfoData("INFO_JS_FUNCTION");
		infoData.setTitle(info.getTitle("INFO_JS_FUNCTION"));
		String strFunctionPath;

		for (String function :jsu.getFunctionList()) {
			strFunctionPath = unitPath + "." + function +";";
			infoData.add(strFunctionPath);
		}
		info.setUnitInfoData(infoData);

		//setListener
		UnitDetailBean udbJSU = JpDetailBean.getUnitDetail(jsu);
		List<String> lstFunc = jsu.getFunctionList();

		// Each function name becomes a listened key, so a change to that key calls the function
		// with the key's value.
		for (String func : lstFunc){
			int intFirst = func.indexOf("(");
		
			if (intFirst > 0) {
				String functin = func.substring(0, intFirst).trim();
				LogPrint.setLogPrint("add UnitListener [" + functin +"]","D");
				udbJSU.addUnitListener(functin);
			}
		}

		// Redraws the unit tree so the new unit appears.
		JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");

		result = true;
		return result;
	}
	/** スクリプトファイルの読み込み **/
    protected String readScript(String strFile) {
    	// Returns null when the path is not an existing regular file.
    	File file = new File(strFile);	// File オブジェクト生成

    	if ( file.isFile() ) {	// file が存在するかをチェック
    		return readScript(file);
    	}
    	return null;
    }
	/**
	 * Loads "defaltcommand.jsu" relative to the package of the common instance's class, and
	 * returns null when it is missing or reading fails.
	 */
	protected String getDefaltCommand() {
		String result = null;
		try {

			InputStream in = common.getInstance().getClass().getResourceAsStream("defaltcommand.jsu");
			 if (in != null) {
				 StringBuffer buf = new StringBuffer();
				 BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				 String line;
				 while ((line = reader.readLine()) != null) {
				  buf.append(line);
				  buf.append("\n");
				 }
				 reader.close();

				 result = buf.toString();
			 }

		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
        }

		return result;

	}
	/**
	 * Returns the text with "\n" after each line, or null and a printed stack trace on any read
	 * failure.
	 */
	protected String readScript(File file) {
    	StringBuffer stbScript = new StringBuffer();
    	String strLine;
        BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(file));
			while ((strLine = br.readLine()) != null) {
	    		stbScript.append(strLine + "\n");
	    	}
	    	br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return stbScript.toString();
	}

}
