/*
 * Boots the core: installs SandBox as the JVM security manager, runs a fixed series of command
 * strings through JpDetailBean.JpCommandRunning to set up the navigate, logprint, jplink and jsu
 * units, then reads the manifest tied to a given object's class to choose the top unit. If the
 * manifest names both the unit class and the unit name, that unit becomes the local and root unit,
 * receives the boot arguments, is linked, described and started, and autoexec.jsu is run.
 * Otherwise, or if starting that unit throws, the navigate unit is shown instead. The overloads
 * taking String[] park the arguments in a static field that main(Object) reads later.
 */
package jp.brisarex;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.Manifest;

import jp.brisarex.info.UnitInfoData;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.sandbox.SandBox;
import jp.brisarex.unitloader.UnitJarLoader;

/**
 * JpSystemコア部分の起動クラス
 *
 * ・マニュフェストで指定されたUnitを起動します。 ・指定が無い場合は管理用Unitを暫定起動します。
 *
 */
public class Simplex {
	/**
	 * Shared between the entry points: the overloads taking args store them here and main(Object)
	 * copies them into the top unit as boot.args; it stays null if only main(Object) has been
	 * called.
	 */
	private static String[] argsTmp = null;


	/**
	 * JpSystemコア部提供起動メソッド
	 *
	 * ・Utilクラスより読み出されるマニュフェストをもとに起動時ユニット情報を選択して起動する。
	 *
	 * @param args メインからのコマンドライン起動パラメータ
	 */
	public static void main(String[] args){
		argsTmp = args;
		// The Util instance only supplies a class, so the manifest of the jar holding Util is the
		// one read.
		Util util = new Util();
		main(util);
	}

	/**
	 * JpSystemコア部提供起動メソッド
	 *
	 * ・指定のインスタンスをもとに起動時ユニット情報を選択して起動する。
	 *
	 * @param object 指定インスタンス
	 * @param args メインからのコマンドライン起動パラメータ
	 */
	public static void main(Object object, String[] args){
		argsTmp = args;
		main(object);
	}

	/**
	 * JpSystemコア部提供起動メソッド
	 *
	 * ・指定のインスタンスをもとに起動時ユニット情報を選択して起動する。
	 *
	 * @param object 指定インスタンス
	 */
	public static void main(Object object){
		try {
			// Installed before any unit is set up so every later step runs under the SandBox
			// checks; any exception from this call falls to the outer catch and ends the process
			// with status 1.
			System.setSecurityManager(SandBox.getInstance());
			String strJpUnit=null;
			String strJpUnitName=null;
			//JpSystemのマクロ的処理部
			common cmn = common.getInstance();
			// Run on every start, before the manifest is read, so these units are set up for both
			// the fallback path and the top-unit path; navigate comes first because the logprint
			// replies and logger name jp.brisarex.navigate.default.
			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('navigate','jp.brisarex.navigate.NaviGate','jp.brisarex');");
			JpDetailBean.JpCommandRunning("jp.brisarex.navigate;");
			JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setString('JarUnitList','JarUnitList');");
			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('logprint','jp.brisarex.LogPrint','jp.brisarex');");
			JpDetailBean.JpCommandRunning("jp.brisarex.logprint.setReply('DEFAULT_LOGGER','jp.brisarex.navigate.default','DEFAULT_LOGGER');");
			JpDetailBean.JpCommandRunning("jp.brisarex.logprint.setReply('LOGGER_UNIT_LIST','jp.brisarex.navigate.default','LOGGER_UNIT_LIST');");
			JpDetailBean.JpCommandRunning("jp.brisarex.logprint.setLogger('jp.brisarex.navigate.default');");
			//JpソケットLink部
			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jplink','jp.brisarex.jplink.jplink','jp.brisarex');");
			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jsu','jp.brisarex.js.JsuFactory','jp.brisarex');");
			//マニュフェスト取得部
			InputStream isFile=null;
			// First source: the main attributes of the manifest in the jar that holds object's
			// class; null when that class was not loaded from a jar file.
			Properties prop= Util.getJarManfest(object.getClass());
			if((prop==null) || !(prop.containsKey(UnitJarLoader.TARGET_UNIT)) || !(prop.containsKey(UnitJarLoader.TARGET_UNIT_NAME))){
				// Second source, used only when the jar manifest lacks either key: a MANIFEST.MF,
				// then manifest.mf, resource resolved relative to the package of object's class; a
				// parse failure is ignored and prop keeps its earlier value.
				isFile = object.getClass().getResourceAsStream("MANIFEST.MF");
				if(isFile == null){isFile = object.getClass().getResourceAsStream("manifest.mf");}
				if(isFile != null){
					try {
						prop=Util.getManifestProperties(new Manifest(isFile));
					} catch (Exception e) {
					}finally{
						try {
							isFile.close();
						} catch (Exception e) {}
					}
				}
			}
			//取得マニュフェストにJp-Unit物件が無い場合は管理用Unitのみでまわる
			if((prop==null) || !(prop.containsKey(UnitJarLoader.TARGET_UNIT)) || !(prop.containsKey(UnitJarLoader.TARGET_UNIT_NAME))){
				// Both keys are required; with either one missing the system runs with only its
				// own units, and autoexec runs before the core information is attached.
				doJpLink();
				doAutoexec();
				addInformationJpCore(JpDetailBean.getInstance().getUnit("jp.brisarex"));
				//メッセージ画面を表示する
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.show();");
				LogPrint.setLogPrint("マニフェストが無い、もしくは取得マニフェストにユニット情報がありません。管理用UnitなびGateを暫定起動します","I");
			}else{
				//Jp-Unit物件がマニュフェストにあったときはトップユニットとして起動する。
				strJpUnit = prop.getProperty(UnitJarLoader.TARGET_UNIT);
				strJpUnitName = prop.getProperty(UnitJarLoader.TARGET_UNIT_NAME);
				LogPrint.setLogPrint("strJpUnitName = " +strJpUnitName,"D");
				LogPrint.setLogPrint("JpUnit.common","strJpUnit = " +strJpUnit,"D");
				//例外をキャッチして動かなかった場合は、なびgateを表示する
				try {
					//マニュフェストのトップユニット名をこのクラスの名称とする。
					JpDetailBean.setlocalunit(strJpUnitName);
					JpDetailBean.setrootunit(strJpUnitName);
					//JpSystemカーネルの作成
					UnitBaseImpl objJpUnit = cmn.setUnit(strJpUnitName,strJpUnit);
					//起動クラスにもユニット名を入れておく
					JpDetailBean.setUnitName(objJpUnit,strJpUnitName);
					//ユニットへ起動パラメータを格納
					if(argsTmp!=null) {
						// When the unit has no detail bean the arguments are not stored and
						// startup goes on.
						if(JpDetailBean.getUnitDetail(objJpUnit)!=null) {
							JpDetailBean.getUnitDetail(objJpUnit).set("boot.args",argsTmp);
						}
					}
					//stringなる箱を作成しJpsoceketの中身を定義する箱とする。
					JpDetailBean.JpCommandRunning("jp.common.setString('JarSet','');");
					doJpLink();

					// Order on this path: JarSet box, link, core version information, then
					// doAction, so autoexec runs only after the top unit's action has been
					// invoked.
					addInformationJpCore(objJpUnit);
					//ここで確実にアクションを起動させておく
					objJpUnit.doAction();
					//autoexecを実行する
					doAutoexec();
				} catch (Exception e) {
					//なびゲートを表示する。
					JpDetailBean.JpCommandRunning("jp.brisarex.navigate.show('ローカルユニット( "+strJpUnitName+" )が起動できません。管理用UnitなびGateを暫定起動します');");
					// The failed unit name goes into the message so navigate shows which manifest
					// entry did not start.
					JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setVisible(true);");
					LogPrint.setLogPrint("ローカルユニットが起動出来ませんでした。","E");
					LogPrint.setLogPrint("MANUFEST.MFの起動用ユニットのクラス名( "+strJpUnit+" )が間違っている可能性があります。","W");
				}
			}
		} catch (Exception e) {
			// Catches anything outside the inner try, including failures in the setup commands or
			// on the fallback path: logs at level F, prints the trace and exits with status 1.
			LogPrint.setLogPrint("起動時想定外エラー","F");
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Points jplink's ConnList replies at navigate's ConnList and then runs the bare jplink
	 * command; called on both start paths.
	 */
	private static void doJpLink() {
		//関連付けして起動すべきモノ。ログを表示する結線
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setReply('ConnList','jp.brisarex.navigate','ConnList');");
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink;");
	}

	private static void addInformationJpCore(UnitBaseImpl unit) {
		UnitInformation info = JpDetailBean.getUnitInformation(unit);
		// The version is read back from the jp.brisarex unit; anything but a String, including
		// null, leaves it empty, and the entry is added either way.
		Object objJpVersion = JpDetailBean.JpCommandRunning("jp.brisarex.getString('version');");
		String jpVersion = "";
		if(objJpVersion instanceof String && objJpVersion!=null) {
			jpVersion = (String)objJpVersion;
		}
		UnitInfoData infoData = new UnitInfoData("JP_SYSTEM");
		infoData.add(jpVersion);
		infoData.setTitle("JpSystem Core");
		info.setUnitInfoData(infoData);
	}

	private static boolean doAutoexec() {
		boolean ret = false;
		// Looks only in the working directory, for example /home/app/autoexec.jsu when user.dir is
		// /home/app.
		String autoexec = System.getProperty("user.dir") + System.getProperty("file.separator") + "autoexec.jsu";
		File fileAutoexec = new File(autoexec);//autoexec名で起動ディレクトリに存在するか調べる
		if(fileAutoexec.isFile()) {
			LogPrint.setLogPrint("起動時自動実行スクリプトを実施します。","I");
			//autoexecの準備　nameをautoexecとする
			String setJpCommand = "jp.brisarex.jsu.doLoadUnit('jp.brisarex',"+JpCommand.getParamWord(autoexec)+",'autoexec');";
			JpDetailBean.JpCommandRunning( setJpCommand);
			//autoexecの起動実施
			JpDetailBean.JpCommandRunning( "jp.brisarex.autoexec.main();");
			//autoexec（自分自身）を削除する
			JpDetailBean.JpCommandRunning("jp.brisarex.doUnitKill('jp.brisarex.autoexec');");
			ret = true;
		}
		return ret;
	}
}
