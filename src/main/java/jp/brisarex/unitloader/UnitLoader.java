/*
 * Creates unit instances from a class name and registers them by name in the JpDetailBean
 * singleton. The static loader field ties the methods together: registering a unit through
 * setUnit(String, UnitBaseImpl) records that unit's class loader, and later name-based creation
 * loads classes through it instead of through Class.forName. Every instance created through an
 * explicit loader gets that loader stored in its UnitDetailBean under "ClassLoader".
 */
package jp.brisarex.unitloader;

import java.net.URLClassLoader;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;

/**
 * 全てのロードを担うクラスローダー
 */
public class UnitLoader{
	
	/**
	 * Null until a unit is first registered, and overwritten by each registration after that.
	 */
	private static ClassLoader LocalLoader= null;

	/***
	 * クラスのインスタンスを取得
	 * @param UnitClassNM クラスの名称
	 * @return ユニットのインスタンス
	 */
	protected static UnitBaseImpl getUnitBaseImpl(String UnitClassNM) {
		String strCtrlClass = "jp." + UnitClassNM+"."+UnitClassNM;
		return UnitLoader.getUnitBaseImpl(UnitClassNM, strCtrlClass);
	}

	/**
	 * ユニット個別の設定を行う
	 * @param UnitClassNM クラスの名称
	 * @return ユニットのインスタンス
	 */
	public static UnitBaseImpl setUnit(String UnitClassNM) {
		JpDetailBean JpUnit =  JpDetailBean.getInstance();
		// A unit already in the registry is returned as is, without creating a new instance.
		UnitBaseImpl ctrl = JpUnit.get(UnitClassNM);
		if (ctrl == null && !UnitClassNM.equals("")){
			try {
				ctrl = UnitLoader.getUnitBaseImpl(UnitClassNM);
				// A null instance is turned into an exception so the failure is logged by the
				// single catch.
				if(ctrl == null)
					throw new Exception();
				UnitLoader.setUnit(UnitClassNM,ctrl);
			} catch (Exception e) {
				LogPrint.setLogPrint("JpUnit.setUnit" ,"[UNITクラス作製エラー]：オブジェクトの生成ができませんでした。" ,"E" );
			}
		}
		return ctrl;
	}
	
	/***
	 * クラスのリソースの名称を設定
	 * @param UnitClassNM クラスの名称
	 * @param ctrl クラスインスタンス取得
	 * @return なし
	 */
	public static void setUnit(String UnitClassNM,UnitBaseImpl ctrl) {
		JpDetailBean JpUnit =  JpDetailBean.getInstance();
		if(ctrl != null){
			JpUnit.set(UnitClassNM, ctrl);
			// This also replaces the shared loader with the loader of this unit's class.
			UnitLoader.setClassLoader(ctrl);
			// ユニットにユニット名をセット
			JpDetailBean.setUnitName(ctrl, UnitClassNM);
			UnitDetailBean Udb = JpDetailBean.getUnitDetail(ctrl);
			Udb.setString("MyJpPath", UnitClassNM);
			Udb.setString("ParentJpPath", "");
			JpDetailBean.setUnitDetail(ctrl, Udb);
			
			JpDetailBean.setInstance(ctrl);
		}
		else{
			LogPrint.setLogPrint("JpUnit.setUnit", "設定する対象のユニットがnullでした。", "E");
		}
		return;
	}
	
	/**
	 * クラスのインスタンスを取得する
	 * @param UnitClassNM クラスの名称
	 * @param strCtrlClass クラスのフルパス
	 * @return ユニットのインスタンス
	 */
	public static UnitBaseImpl setUnit(String UnitClassNM,String strCtrlClass) {
		JpDetailBean JpUnit =  JpDetailBean.getInstance();
		UnitBaseImpl ctrl = JpUnit.get(UnitClassNM);
		if (ctrl == null && !UnitClassNM.equals("")){
			try {
				ctrl = UnitLoader.getUnitBaseImpl(UnitClassNM, strCtrlClass);
				// If creation returned null, the call below only logs it and registers nothing.
				UnitLoader.setUnit(UnitClassNM,ctrl);
			} catch (Exception e) {
				LogPrint.setLogPrint("JpUnit.setUnit" ,"[UNITクラス作製エラー]：オブジェクトの生成ができませんでした。" ,"E" );
			}
		}
		if(ctrl != null) {
			JpUnit.set(UnitClassNM, ctrl);
		}
		
		return ctrl;
	}
	
	/***
	 * クラスのインスタンスを取得
	 * @param UnitNM クラスの名称
	 * @param strCtrlClass クラスのフルパス
	 * @return ユニットのインスタンス
	 */
	protected static UnitBaseImpl getUnitBaseImpl(String UnitNM,String strCtrlClass) {
		// Once a shared loader exists, UnitNM is unused and the class is resolved through that
		// loader.
		if (LocalLoader != null){
			return getUnitBaseImpl(strCtrlClass, LocalLoader);
		}
		
		UnitBaseImpl unit = null;
		try { 
			// The class needs a public no-argument constructor; on failure the error is logged and
			// null is returned.
			unit = (UnitBaseImpl)Class.forName(strCtrlClass).newInstance();
		} catch (Exception e) {
			LogPrint.setLogPrint(new UnitLoader(), "[UNIT取得エラー:"+strCtrlClass+"]="+e,"E");
		}
		return unit;
	}
	
	/**
	 * ユニットインスタンスを取得
	 * @param strUnitPath クラスのフルパス
	 * @param LocalLoader Class Loader
	 * @return ユニットのインスタンス
	 */
	public static UnitBaseImpl getUnitBaseImpl(String strUnitPath, ClassLoader LocalLoader) {
		UnitBaseImpl unit = null;
		try { //非推奨メソッドとなるが、URLClassLoaderを通すために、クラス名は利用しない
			// Loading through the given loader finds classes that exist only in that jar.
			Class clazz = LocalLoader.loadClass(strUnitPath);
			unit = (UnitBaseImpl)clazz.newInstance();
			
			// The parameter hides the static field, so here only the unit's detail records the
			// loader and the shared field stays unchanged.
			UnitLoader.setClassLoader(unit, LocalLoader);
			
			JpDetailBean.setInstance(unit);
			
		} catch (Exception e) {
			LogPrint.setLogPrint(new UnitLoader(), "[UNIT取得エラー:"+strUnitPath+"]="+e,"E");
			e.printStackTrace();
		}catch (Error e) {
			LogPrint.setLogPrint(new UnitLoader(), "[UNIT取得障害:"+strUnitPath+"]="+e,"F");
			e.printStackTrace();
		}
		return unit;
	}
	
	/**
	 * Unit毎にClassLoaderをセットする。因みに、Unit毎のclass classLoader == unit毎のclaass Loader
	 * Jar等のPackage毎の細かくクラスパスを意識したクラスの取得は従来のようにパッケージを設定することとなる
	 * @param unit ユニット
	 * @return なし
	 */
	private static void setClassLoader(UnitBaseImpl unit){
		LocalLoader = unit.getClass().getClassLoader();
		
		UnitLoader.setClassLoader(unit, LocalLoader);
	}
	
	/**
	 * ClassLoaderを保有するUnit毎に保管する
	 * @param unit ユニット
	 * @return なし
	 */
	private static void setClassLoader(UnitBaseImpl unit, ClassLoader LocalLoader){
		UnitDetailBean Udb = JpDetailBean.getUnitDetail(unit);
		// Stored under "ClassLoader" in the unit's detail bean, which is written back below.
		Udb.set("ClassLoader", LocalLoader);
		JpDetailBean.setUnitDetail(unit, Udb);
	}
	
	/**
	 * ユニットインスタンスを取得
	 * @param UnitNM クラスの名前
	 * @param loader Class Loader
	 * @return ユニットのインスタンス、取得できない場合はnull
	 */
	protected static UnitBaseImpl getUnitBaseImpl(String UnitNM,URLClassLoader loader) {
		try {
			// Widening to ClassLoader selects the (String, ClassLoader) overload instead of
			// calling this method again.
			ClassLoader TmpLoader = loader;
			if(TmpLoader != null){
				return UnitLoader.getUnitBaseImpl(UnitNM, TmpLoader);
			}
			else{
				LogPrint.setLogPrint(new UnitLoader(), "[UNIT取得エラー"+UnitNM+"]","E");
			}
		} catch (Exception e) {
			LogPrint.setLogPrint(new UnitLoader(), "[UNIT取得エラー:"+UnitNM+"]="+e,"E");
		}
		return null;
	}
	
	
}
