/*
 * Runs a JavaScript engine as a unit and lets scripts drive other units through the jp command
 * system. The engine binds "jp" to this object and "parent" to the owning unit. eval runs a script
 * and records the function signatures it declares. doAction re-runs the last script, and
 * UnitInterfaceListener calls a script function whose name matches a changed data key.
 * changeJpCommandLine rewrites calls like jp.a.b.m(x) into jp.doJpCommand calls, and doJpCommand
 * rebuilds the command text and hands it to JpDetailBean.JpCommandRunning.
 */
package jp.brisarex.js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseCtrl;
import jp.brisarex.UnitBaseImpl;

public class JavaScriptUnit extends UnitBaseCtrl {

	/**
	 * Name of the script function that invoke calls with args; invoke does nothing while this is
	 * null.
	 */
	private String invokeFunction = null;
	private Object[] args;
	private Class[] argTypes;

	/**
	 * Starts empty, so doAction before any successful eval evaluates an empty script and clears
	 * lstFunc.
	 */
	private String LastEvalScript = "";

	public JpDetailBean system ;
    ScriptEngineManager manager;
    ScriptEngine engine;
    Bindings bindings;

    /**
     * Signatures such as "foo(a)" from the last successful eval, used to decide which changed keys
     * map to script functions.
     */
    List<String> lstFunc = new ArrayList<String>();

	//***メイン処理*********************************************************
	@Override
	public void doAction() {

	    //最後に評価したスクリプトを再評価する
	    try {
			// Re-evaluation runs the script's top-level code again and redefines its functions.
			eval(LastEvalScript);
		} catch (ScriptException e) {
			LogPrint.setLogPrint("スクリプトの実行に失敗しました："+e.getClass().getName()+"："+e.getMessage(),"E");
		}
	}
	//**[ インターフェースリスナー ]*******************************************
	@Override
	public void UnitInterfaceListener(String strCngDataKey){
		//どのパラメータが来たのか解析それに応じた処理を行う。
		//変更内容の判別をすることができる
		LogPrint.setLogPrint("JSUインターフェイスリスナー："+"["+strCngDataKey+"]","D");

		// The changed key's string value becomes the single argument passed to the matching script
		// function.
		Object objArgs = getUnitDetail().getString(strCngDataKey);
		LogPrint.setLogPrint("JSUインターフェイスリスナー："+"objArgs = ["+objArgs+"]","D");

		try {
    		if (strCngDataKey != null) {
    			boolean doFunc = false;

    			Iterator<String> iterator = lstFunc.iterator();

    			while (iterator.hasNext()) {
    				String func = iterator.next();
    				int intFirst = func.indexOf("(");

    				// The name before "(" must match the key exactly, so key "onData" matches
    				// "onData(v)" but not "onDataX(v)".
    				if (intFirst > 0) {
    	    			if (strCngDataKey.equals(func.substring(0, intFirst).trim())) {
    	    				doFunc = true;
    	    			}
    				}
    			}

    			// A matching function is still skipped when the key has no value.
    			if (doFunc) {
    				if (objArgs != null) {
    					invokeFunction(strCngDataKey, objArgs);
    				}
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
			LogPrint.setLogPrint("スクリプトの実行に失敗しました："+e.getClass().getName()+"："+e.getMessage(),"E");

    	}
	}

	public JavaScriptUnit(UnitBaseImpl unitSuper) {
		system = JpDetailBean.getInstance();
		manager = new ScriptEngineManager();
		engine = manager.getEngineByName("js");
		bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
		// Binding "jp" lets rewritten scripts call jp.doJpCommand and jp.getunit on this object.
		bindings.put("jp", this);

		setParent(unitSuper);

	}
	/**
	 * A null parent leaves "parent" unbound rather than binding null.
	 */
	public void setParent(UnitBaseImpl unitSuper){
		if (unitSuper == null) {
			return;
		}
		bindings.put("parent", unitSuper);

	}

	/**
	 * Converts each line separately, and the result always ends with a newline, even for the last
	 * line.
	 */
	public String changeJpCommand(String commands) {
		StringBuffer stbScript = new StringBuffer();

		String[] strLines = commands.split("\n");

		for (String CommandLine : strLines) {
			commands = changeJpCommandLine(CommandLine);
			stbScript.append(commands + "\n");
		}
		return stbScript.toString();
	}

	/**
	 * Example: "jp.a.b.setString('k',1);" becomes "jp.doJpCommand('jp.a.b.setString','"k"' + ',' +
	 * 1);;", which the script evaluates to the argument text "k",1. Lines without "jp." come back
	 * unchanged.
	 */
	public String changeJpCommandLine(String commandLine) {

		int iJpCom = commandLine.indexOf("jp.");

		if (iJpCom >= 0) {
			// Splitting on ";" treats each statement separately, and the semicolons are put back
			// further down.
			String[] jpArgs = commandLine.split(";");
			StringBuffer stbJp = new StringBuffer();

			int count = 1;

			for (String jpCommand : jpArgs){

				// jp.getunit calls, in any letter case, stay direct calls to getunit on this
				// object.
				if (jpCommand.toLowerCase().indexOf("jp.getunit")<0){//getunitを含まない場合
					String chkCommand = jpCommand.replaceAll(" ","");

					// When the piece has no "jp." this becomes 2 and fails the ">= 3" test below,
					// so other statements pass through unchanged.
					int iJpFirst = jpCommand.indexOf("jp.")+3;
					int iJpLast = jpCommand.lastIndexOf(".");
					int iJpFirstKakko = jpCommand.indexOf("(",iJpFirst);

					// Skips dots inside the argument list, so "jp.a.m(1.5)" splits at the dot
					// before "m" and not at the one in "1.5".
					if (iJpLast > iJpFirstKakko && iJpFirstKakko > 0){
						iJpLast = jpCommand.lastIndexOf(".",iJpFirstKakko);
					}

					// Spaces are removed first, so "jp." inside a quoted string or after a slash
					// is left alone.
					int iSinglechk =chkCommand.indexOf("'jp.");
					int iSlashchk = chkCommand.indexOf("/jp.");

					// The last dot must come at or after "jp.", so single-segment calls like
					// jp.eval(x) stay untouched.
					if (iJpFirst >= 3 && iJpLast >= 0 && iJpLast >= iJpFirst && iSinglechk < 0 && iSlashchk < 0){
						String bifore = jpCommand.substring(0,iJpFirst);
						String unitPath = jpCommand.substring(iJpFirst,iJpLast);
						String after = jpCommand.substring(iJpLast);
						String arg = "''";

						String commandPath = "jp."+unitPath;
						int indexBifore = after.indexOf("(");
						int indexAfter = after.indexOf(")");
						// Without "(" the path is sent with the argument '' (as in "x =
						// jp.a.b.c"), and a missing ")" takes the argument text to the end of the
						// piece.
						if (indexBifore >= 0) {
							if (indexAfter < 0) {
								indexAfter = after.length();
							}
							commandPath += after.substring(0,indexBifore);
							String tmparg = after.substring(indexBifore+1,indexAfter);

							// Arguments are joined back with a JavaScript "+ ',' +" concatenation,
							// so the engine produces a single comma-separated string at run time.
							String[] tmpArgs = tmparg.split(",");
							arg = "";
							int intArgCount = 0;
							for (String tmpPara : tmpArgs) {
								if (intArgCount > 0) {
									arg += " + ','" + " + "  ;
								}

								// Single quotes turn into double quotes, and any token that then
								// holds one is wrapped in single quotes so it stays a string
								// literal.
								tmpPara = tmpPara.replaceAll("'","\"");

								if (tmpPara.indexOf("\\") >= 0) {
									tmpPara = cngBackSlash(tmpPara);
								}
								if (tmpPara.indexOf("\"") >= 0) {
									tmpPara = "'" + tmpPara + "'";
								}

								arg += tmpPara;

								intArgCount++;
								LogPrint.setLogPrint("tmpPara\t\t:"+tmpPara,"D");

							}
							// Empty parentheses give arg "" after the split, so the call becomes
							// doJpCommand('jp.a.b.run()', null).
							if (arg.length() == 0) {
								commandPath += "()";
								arg = "null";

							}
						}
						String jsJpCommand =bifore+"doJpCommand("+"'" +commandPath+"'"+","+arg+");";

						LogPrint.setLogPrint("jsJpCommand:"+jsJpCommand , "D");

						stbJp.append(jsJpCommand);
					}else{
						stbJp.append(jpCommand);
					}

				}else{
					stbJp.append(jpCommand);
				}
				// The last piece gets a ";" only when the original line ended with one, because
				// split drops that trailing separator.
				if(jpArgs.length == count) {
					//最後の場合は元の行が ; で終わっている時だけ付ける
					if(commandLine.length() == (commandLine.lastIndexOf(";")+1)) {
						stbJp.append(";");
					}
				} else {
					stbJp.append(";");
				}
				count++;
			}

			commandLine = stbJp.toString();
		}

		return commandLine;
	}
	//　jsuからのコマンド処理
	public Object doJpCommand(String commandPath,String args){
		// Example: commandPath "jp.a.b.setString" with args "k",1 becomes
		// "jp.a.b.setString('k',1);". A null or empty args adds no parentheses, so "jp.a.b.run()"
		// becomes "jp.a.b.run();".
		LogPrint.setLogPrint("commandPath:"+commandPath,"D");
		LogPrint.setLogPrint("args\t\t:"+args,"D");
		Object ret = null;

		if (commandPath == null) {
			return ret;
		}

		String jpConnamd = commandPath;

		if (args != null && args.length() > 0){

			//引数のダブルはシングルに置き換え
			args = args.replaceAll("\"","'");

			String[] tmpArgs = args.split(",");

			int intArgCount = 0;
			jpConnamd += "(";

			for (String tmpPara : tmpArgs) {
				if (intArgCount > 0) {
					jpConnamd += ",";
				}

				// Tokens without quotes are wrapped in quotes unless they parse as numbers, so
				// "abc" becomes 'abc' and "1.5" stays 1.5.
				if (tmpPara.indexOf("'") < 0) {
					if (!check(tmpPara)) {
						jpConnamd += "'" + tmpPara + "'";
					} else {
						jpConnamd += tmpPara ;
					}
				} else {
					jpConnamd += tmpPara ;
				}

				intArgCount++;
			}
			jpConnamd += ")";
		}
		jpConnamd += ";";

		LogPrint.setLogPrint("jpConnamd\t\t:"+jpConnamd,"D");
		ret = JpDetailBean.JpCommandRunning(jpConnamd);
		return ret;
	}

	/**
	 * True when Double.parseDouble accepts the text and false on NumberFormatException.
	 */
	private boolean check(String text){
	    try{
	        Double.parseDouble(text);
	    }catch(NumberFormatException e){
	        return false;
	    }
	    return true;
	}

	//	temp の "\" を "\\" に変換する
	private String cngBackSlash(String temp){
		// Recurses once per backslash, doubling each one, so a\b becomes a\\b.
		String result = "";
		int index = temp.indexOf("\\");

		if (index < 0) {
			return temp;
		}
		String bifore = temp.substring(0,index);
		String after = temp.substring(index+1);

		result += bifore;
		result += "\\\\" + cngBackSlash(after);

		return result;
	}



	/**
	 * Returns true whenever the call completes, and any failure inside the script is thrown to the
	 * caller.
	 */
	public boolean invokeFunction(String function,Object ... args) throws Exception{
		boolean blnRet = false;
		Invocable invocable = (Invocable) engine;
		invocable.invokeFunction(function, args);
		blnRet = true;
		return blnRet;
	}


	/**
	 * The function list and LastEvalScript are replaced only after engine.eval succeeds, so a
	 * ScriptException leaves both at their previous values.
	 */
	public boolean eval(String script) throws ScriptException {
		boolean blnRet = false;
		engine.eval(script);

		lstFunc = getFunctionList(script);
		blnRet = true;
		LastEvalScript = script;
		return blnRet;
	}

	/**
	 * Splits on "function" and, for each piece that has a ")" after its first character, takes the
	 * text up to that ")" as the signature. Example: "function foo(a){}" gives "foo(a)". A later
	 * function with the same name replaces the earlier entry.
	 */
	private List<String> getFunctionList(String strScript){
		List<String> lstFunction = new ArrayList<String>();

		HashMap<String,String> chkMap = new HashMap<String,String>();

		//functionを全て探す

		String[] argsFunction = strScript.split("function");

		if (argsFunction.length > 1) {

			for (int intFunction = 1 ;intFunction < argsFunction.length ; intFunction++) {
				String strTarget = argsFunction[intFunction];

				if (0 < strTarget.indexOf(")")) {

					if (strTarget.length() > 0 && strTarget.length() >= (strTarget.indexOf(")")+1)) {

						String strFunctionName = strTarget.substring(0,strTarget.indexOf(")")+1).trim();
						String strChkName = strTarget.substring(0,strTarget.indexOf("(")).trim();

						String checkFunction  = chkMap.get(strChkName);

						if (checkFunction != null) {
							lstFunction.remove(checkFunction);
							chkMap.remove(checkFunction);
						}

						chkMap.put(strChkName, strFunctionName);
						lstFunction.add(strFunctionName);
					}
				}
			}
		}
		return lstFunction;
	}
	
	public List<String> getFunctionList() {
		return lstFunc;
	}

	/**
	 * The lowercase spelling is the one scripts call, because "jp.getunit" text is not rewritten.
	 */
	public UnitBaseImpl getunit(String strUnitPath) {
		return getUnit(strUnitPath);
	}

	public UnitBaseImpl getUnit(String strUnitPath) {
		
		// Paths without "jp." get it as a prefix, so "a.b" becomes "jp.a.b".
		if (strUnitPath != null && strUnitPath.indexOf("jp.")<0 ) {
			strUnitPath = "jp." + strUnitPath;
		}
		return system.getUnit(strUnitPath);
	}


	//ScriptEngine と Invocable を使えば、JavaScript のコードからオブジェクトを取り出してくることができる。

	public Object invoke(Object[] tmpArg) throws Exception {
		// Stores the arguments even when no function name is set, and always returns null.
		args = tmpArg;
		if (invokeFunction != null) {
			invokeFunction(invokeFunction,args);
		}
		return null;
	}

	public Object[] getArgs() {
		return args;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public Class[] getArgTypes() {
		return argTypes;
	}

	public void setArgTypes(Class[] argTypes) {
		this.argTypes = argTypes;
	}

	public String getInvokeFunction() {
		return invokeFunction;
	}

	public void setInvokeFunction(String invokeFunction) {
		this.invokeFunction = invokeFunction;
	}

	//ユニットの終了
	public void exit(){
		// Sends a fixed command string through JpDetailBean.JpCommandRunning.
		JpDetailBean.JpCommandRunning("jp.brisarex.setString('SystemExit','common');");
	}


}
