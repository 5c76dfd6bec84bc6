/*
 * Keeps a unit's named values in a map, with their first-insertion order in a list for index
 * access, and fires replies: whenever a value that has reply targets is set or read, invokeReply
 * builds one command per target and runs it through JpDetailBean.JpCommandRunning. setReply
 * records targets in the same map under derived keys, '<name>.ReplyToLst' for the target list and
 * '<name>.ReplyKeyHash' for the key each target receives, then registers the name as a listener. A
 * closed flag, kept outside the map, can be changed only by a process the sandbox does not mark as
 * networked.
 */
package jp.brisarex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.sandbox.SandBox;

/**
 *
 * Unitのデータをキーと値の組で保存し、変更時にリプライを発行する
 *
 */
public class UnitDetailBean implements Serializable{
	/**
	 * Holds every value, including the reply bookkeeping and listener flags that setReply and
	 * addUnitListener store under derived keys.
	 */
	private HashMap<String, Object> UnitObject = new HashMap<String, Object>();
	/**
	 * Key names in the order they were first given a non-null value; backs get(int), getUnitName
	 * and size.
	 */
	private List<String> listDataName = new ArrayList<String>();
	/**
	 * Names registered by addUnitListener, in registration order; kept apart from the data map.
	 */
	private LinkedList<Object> lstUnit = new LinkedList<Object>();
	private boolean closed;


	public List<String> getDataList() {
		return listDataName;
	}

	/**
	 * 汎用のデータを登録する
	 *
	 * @param strDataName
	 *            UnitNM文字列(key)
	 * @param objUnit
	 *            データ(value)として登録
	 */
	public void set(String strDataName, Object objUnit) {
		// A name is appended only when the map holds no non-null value for it, so overwriting a
		// value keeps its index.
		if (UnitObject.get(strDataName) == null) {
			listDataName.add(strDataName);
		}
		//Unitのデータセット変更通知
		UnitObject.put(strDataName, objUnit);
		// Runs after the put so the reply carries the new value.
		invokeReply(strDataName);
	}

	/**
	 * @param dataKeyName
	 *            UnitNM文字列(key)
	 * @return　データを取得
	 */
	public Object get(String dataKeyName) {
		// An absent or null value returns null without a reply; a present one fires replies on
		// every read, so getString and getboolean also notify targets.
		if (UnitObject.get(dataKeyName) == null) {
			return null;
		}
		//UnitのデータGet変更通知
		invokeReply(dataKeyName);
		return UnitObject.get(dataKeyName);
	}

	/**
	 * @param　strUnitNM UnitNM文字列(key)
	 */
	public void remove(String strUnitNM) {
		// Fires no reply and leaves any reply bookkeeping stored under derived keys in place.
		UnitObject.remove(strUnitNM);
		listDataName.remove(strUnitNM);
	}

	public Object get(int intUnit) {
		// Only indexes at or past the end map to null; a negative index reaches List.get, which
		// throws.
		if (intUnit >= listDataName.size()) {
			// 該当無しの場合はnullを返す
			return null;
		}
		return UnitObject.get(listDataName.get(intUnit));
	}

	/**
	 * @param strUnitNM
	 *            UnitNM文字列(key)
	 * @param strValue
	 *            該当文字(String)
	 */
	public void setString(String strUnitNM, String strValue) {
		set(strUnitNM, strValue);
	}

	/**
	 * @param strUnitNM
	 *            UnitNM文字列(key)
	 * @param strValue
	 *            該当文字(String)
	 */
	public void setValue(String strUnitNM, String strValue) {
		setString(strUnitNM, strValue);
	}

	/**
	 * @param strUnitNM
	 *            UnitNM文字列(key)
	 * @return 取得属性
	 */
	public String getString(String strUnitNM) {
		Object obj = get(strUnitNM);
		if (obj == null) {
			return null;
		}
		// A non-String value, such as the Boolean stored by setboolean, reads as null, though the
		// read has already fired replies.
		if (obj instanceof String) {
			return (String) obj;
		} else {
			return null;
		}
	}

	/**
	 * @param strUnitNM
	 *            UnitNM文字列(key)
	 * @param boolValue
	 *            boolean式データ(value)
	 */
	public void setboolean(String strUnitNM, boolean boolValue) {
		set(strUnitNM, new Boolean(boolValue));
	}

	/**
	 * @param strUnitNM
	 *            UnitNM文字列(key)
	 * @param boolValue
	 *            boolean式データ(value)
	 */
	public void setValue(String strUnitNM, boolean boolValue) {
		set(strUnitNM, new Boolean(boolValue));
	}

	/**
	 * @param strUnitNM
	 *            UnitNM文字列(key)
	 * @return 取得データ
	 */
	public boolean getboolean(String strUnitNM) {
		Object obj = get(strUnitNM);
		if (obj == null) {
			return false;
		}
		// A stored string 'true' is not converted here; only a Boolean can give true.
		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * UnitListenerのサイズ取得
	 *
	 * @return
	 */
	public int getUnitListenerSize() {
		return lstUnit.size();
	}

	/**
	 * UnitListenerの取得
	 *
	 * @param intAction
	 * @return
	 */
	public Object getUnitListener(int intAction) {
		return lstUnit.get(intAction);
	}

	/**
	 * アクションメッセージを受け取りたいUnitを登録する。登録済みの場合は何もしない。
	 *
	 * @param strUnitNM
	 *            strUnitNMを登録する（メッセージを送ってもらうUnitの名称）。
	 */
	public void addUnitListener(String strUnitNM) {
		// The flag key doubles as the registered check, so a repeat call with the same name adds
		// nothing; setting the flag fires a reply for the flag key like any other set.
		if (getboolean(strUnitNM + ".UnitInterfaceListener")) {
			return;
		}
		set(strUnitNM + ".UnitInterfaceListener", true);
		lstUnit.add(strUnitNM);
	}

	/**
	 * アクションメッセージを受け取りたいUnitを削除する。
	 *
	 * @param strUnitNM
	 *            strUnitNMを削除する（メッセージを送ってもらうUnitの名称）。
	 */
	public void removeUnitListener(String strUnitNM) {
		set(strUnitNM + ".UnitInterfaceListener", false);
		// The flag is set to false rather than removed, so the flag key keeps its slot in the data
		// list.
		lstUnit.remove(strUnitNM);
	}

	public void setDaemon(boolean boolValue) {
		setValue("Daemon", boolValue);
	}

	public boolean isDaemon() {
		return getboolean("Daemon");
	}

	/**
	 * 指定された変数名のデータが設定・取得されると、ReplyTo(strReplyTo)の指定名のUnitへリプライを発行する。<br>
	 * 同じ宛先に対しては一つのキーのみ保持し、再設定時は上書きされる。<br>
	 *
	 * @param strUnitValueNM アクション変更を起こす変数名
	 * @param strReplyTo     アクション変更を通知する結線先のUnit名
	 * @param strReplyKey    結線先へ渡すキー名
	 *
	 */
	public void setReply(String strUnitValueNM, String strReplyTo, String strReplyKey) {
		try {
			Object objBase;
			LinkedList<String> ReplyToLst;
			HashMap<String, String> ReplyKeyHash;
			// Listener登録をする
			if (get(strUnitValueNM + ".ReplyToLst") == null) {
				ReplyToLst = new LinkedList<String>();
				ReplyToLst.add(strReplyTo);
				ReplyKeyHash = new HashMap<String, String>();
				ReplyKeyHash.put(strUnitValueNM + ".Reply." + strReplyTo, strReplyKey);
				set(strUnitValueNM + ".ReplyToLst", ReplyToLst);
				set(strUnitValueNM + ".ReplyKeyHash", ReplyKeyHash);
			} else {
				// Later targets modify the stored list and map in place, so no set call follows; a
				// value of another type under these keys throws ClassCastException, which is
				// logged.
				objBase = get(strUnitValueNM + ".ReplyToLst");
				ReplyToLst = (LinkedList) objBase;
				objBase = get(strUnitValueNM + ".ReplyKeyHash");
				ReplyKeyHash = (HashMap<String, String>) objBase;
				// 現在指定の取り出し

				String strKey = ReplyKeyHash.get(strUnitValueNM + ".Reply." + strReplyTo);
				// A target that already holds a non-null key only has its key replaced, so it is
				// not added to the list a second time.
				if (strKey != null) {
					// アップデート（同じ宛先なのでキーを入れ替えるだけでよい。）
					ReplyKeyHash.put(strUnitValueNM + ".Reply." + strReplyTo, strReplyKey);
				} else {
					// インサート（キーを登録し、宛先をリストに追加する）
					ReplyKeyHash.put(strUnitValueNM + ".Reply." + strReplyTo, strReplyKey);
					ReplyToLst.add(strReplyTo);
				}
			}
		} catch (Exception e) {
			LogPrint.setLogPrint(e.getMessage(),"E");
		}
		// Runs even after a logged failure and registers the value name itself as a listener.
		addUnitListener(strUnitValueNM);
	}

	/**
	 * 変更データレプライを実行する。エラーが出なかった場合trueを返す<br>
	 *
	 * 呼び出し元のメソッド名にsetを含む場合はそのメソッド名で、それ以外はsetValueでリプライ先へ送る。
	 */
	public boolean invokeReply(String unitValueNM) {
		Object objJpRet;
		String strReplyKey = null;
		LinkedList<String> lstReplyTo;
		HashMap<String, String> hashReplyKey;
		boolean result=false;
		Throwable t = new Throwable();
		// Frame 0 is invokeReply and frame 1 its direct caller (set or get), so frame 2 is the
		// method that called that one: setString, then set, then invokeReply gives 'setString',
		// and getString through get gives 'getString'. When set is called directly, frame 2 is the
		// outside caller, for example 'main' when Simplex stores boot.args.
		StackTraceElement element = t.getStackTrace()[2];
		String methodName = element.getMethodName();
		try {

			lstReplyTo = (LinkedList<String>) UnitObject
					.get(unitValueNM + ".ReplyToLst");
			// No targets counts as success; a target list without its key map returns false and
			// sends nothing.
			if (lstReplyTo == null) {
				// リプライ先が無い場合は成功とする
				result = true;
				return result;
			}
			hashReplyKey = (HashMap<String, String>) UnitObject
					.get(unitValueNM + ".ReplyKeyHash");
			if (hashReplyKey == null) {
				return result;
			}
			// Listenerの中身を選択する
			for (String strReplyTo : lstReplyTo) {
				strReplyKey = null;
				if (hashReplyKey.get(unitValueNM + ".Reply." + strReplyTo) != null) {
					// リプライ先へ渡すキー名を取得する
					strReplyKey = hashReplyKey
							.get(unitValueNM + ".Reply." + strReplyTo);
				}

				if (strReplyTo != null) {
					// A '<name>.ReplyValue' entry, when present, is sent instead of the value
					// itself.
					if (UnitObject.get(unitValueNM + ".ReplyValue") != null) {
						// リプレイ元の設定値優先、無ければ元のＩＤから取り出す
						objJpRet = UnitObject.get(unitValueNM + ".ReplyValue");
					} else {
						objJpRet = UnitObject.get(unitValueNM);
					}

					// With no stored key for this target, the target receives the value under the
					// same name.
					if (strReplyKey == null) {
						// 指定がなければ問合わせ元のＩＤをキーとする
						strReplyKey = unitValueNM;
					}

					String strExecMethod = "setValue";
					// A caller name containing 'set', such as setboolean or setString, is reused
					// as the target method; reads and other callers fall back to setValue.
					if (methodName.indexOf("set")>=0) {
						strExecMethod = methodName;
					}

					// String 'true' and 'false' are turned into Booleans before being formatted as
					// the command parameter.
					if ("true".equals(objJpRet)) {
						objJpRet = new Boolean(true);
					}
					if ("false".equals(objJpRet)) {
						objJpRet = new Boolean(false);
					}

					// For target T, key K and value V the command is 'T.<method>(K,V);' with K and
					// V formatted by JpCommand.getParamWord.
					String strCommand = strReplyTo + "." + strExecMethod + "(" + JpCommand.getParamWord(strReplyKey) + "," + JpCommand.getParamWord(objJpRet) + ");";
					LogPrint.setLogPrint("JpCommand :: 実行", "リプライの発行："+ strReplyTo +"::"+ strReplyKey,"D");
					JpDetailBean.JpCommandRunning(strCommand);
				}
			}
			// True only when every target's command was built and run without throwing; one
			// exception stops the loop, so later targets get no reply.
			result=true;
		} catch (Exception e) {
			result=false;
			LogPrint.setLogPrint("JpCommand :: 実行", "リプレイ実行が失敗しました。" + e.getMessage(),"E");
			StackTraceElement stack[] = e.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				LogPrint.setLogPrint(e.getClass().getName(), stack[i].toString(), "E");
			}
		}
		return result;
	}

	public int size() {
		return listDataName.size();
	}

	public String getUnitName(int intUnit) {
		if (intUnit >= listDataName.size()) {
			// 該当無しの場合はnullを返す
			return null;
		}
		return listDataName.get(intUnit);
	}

	/**
	 * @param tmpUnitNM
	 */
	public void setUnitNM(String tmpUnitNM) {
		setString("ThisUnitName", tmpUnitNM);
	}

	/**
	 * @return
	 */
	public String getUnitNM() {
		try {
			// A non-String ThisUnitName makes the cast throw, and null is returned.
			return (String) get("ThisUnitName");
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isClosedMode() {
		return closed;
	}

	/**
	 * 自閉症モードを設定する
	 * @param closed
	 */
	public void setClosedMode(boolean closed) {
		// ネットワーク越しのプロセスからは設定できない
		if (!SandBox.isNetworkedProcess()) {
			// Only a real change is applied and logged; setting the current mode again does
			// nothing.
			if (this.closed != closed) {
				this.closed = closed;
				if (closed) {
					LogPrint.setLogPrint("jp." + getString("MyJpPath"),"自閉症モードを設定しました。","I");
				} else {
					LogPrint.setLogPrint("jp." + getString("MyJpPath"),"自閉症モードを解除しました。","I");
				}
			}
		} else {
			// Networked processes are refused with an error log and the mode stays as it was.
			LogPrint.setLogPrint("jp." + getString("MyJpPath"),"ネットワーク越しの自閉症モードの設定は出来ません。","E");
		}
	}
}
