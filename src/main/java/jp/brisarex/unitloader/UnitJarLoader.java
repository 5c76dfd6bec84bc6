/*
 * Turns jar files into unit instances, steered by the Jp-Unit-Name, Jp-Unit, Jp-Unit-Group and
 * Class-Path manifest attributes. getJarUnit opens the manifest through JarManifest.getManifest
 * with a path, then reads the other attributes through the cached one-argument form, so that first
 * call has to come first. It picks the class name and class loader, instantiates the unit through
 * UnitLoader and records name, group and loader in the unit's UnitDetailBean. setJarFileUnit also
 * caches the unit by name in the JpDetailBean registry, and the folder methods repeat this for
 * every jar found in a directory under user.dir.
 */
package jp.brisarex.unitloader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.common;

/**
 * JARファイルにより、目的のユニットのインスタンスを取得するクラス
 */
public class UnitJarLoader {
	
	 private static final String UNIT_LOAD_COMPLETED = "UnitLoading Completed :";
	 /**
	  * Shared registry that holds units by name and group class loaders by group name.
	  */
	 private static JpDetailBean JpUnit = JpDetailBean.getInstance();
	 // Unit関係
	 public static final String TARGET_UNIT = "Jp-Unit";
	 public static final String TARGET_UNIT_NAME = "Jp-Unit-Name";
	 public static final String TARGET_UNIT_GROUP = "Jp-Unit-Group";
	 public static final String TARGET_UNIT_CLASS_PATH = "Class-Path";
	
	/**
	 * Unitを読み込む
	 * @param strFilePath
	 * @return なし
	 */
	public static void setJarFileUnit(String strFilePath){
		
		String strUnitNM = "";
		
		// UNITの読み込み
		UnitBaseImpl ctrl = UnitJarLoader.getJarUnit(strFilePath);
		
		// A null unit means loading failed and nothing is cached.
		if(ctrl != null){
			// ユニットをキャッシュ
			UnitDetailBean Udb = JpDetailBean.getUnitDetail(ctrl);
			// The registry key is the name that getJarUnit stored, which is either the manifest
			// name or the jar file name.
			strUnitNM = Udb.getUnitNM();
			JpUnit.set(strUnitNM, ctrl);
			LogPrint.setLogPrint(UNIT_LOAD_COMPLETED+strUnitNM, "D");
		}
		
		return;
	}
	
	/**
	 * Unitインスタンスを取得する
	 * @param strFilePath
	 * @return ユニットのインスタンス、取得できない場合はnull
	 */
	public static UnitBaseImpl getJarUnit(String strFilePath){
		UnitBaseImpl ctrl = null;
		String strUnitNM = "";
		String strUnitKeepNM = "";
		try {
			// jarファイルのファイルパスからユニット名を取得
			if(strFilePath.lastIndexOf(System.getProperty("file.separator")) > 0 && strFilePath.indexOf(".jar") > 0){
				strUnitNM = strFilePath.substring(strFilePath.lastIndexOf(System.getProperty("file.separator")) + 1, strFilePath.indexOf(".jar"));
				strUnitKeepNM = strUnitNM;
			}

			// ユニットの読み込み
			String strLoadClass = "";
			File baseDir = new File(strFilePath).getCanonicalFile();
			
			// ユニットの名前
			strUnitNM = JarManifest.getManifest(baseDir.toString(), TARGET_UNIT_NAME);
			if("".equals(strUnitNM)){
				strUnitNM = strUnitKeepNM;
			}
			
			// クラス名の指定より取得
			strLoadClass = JarManifest.getManifest(TARGET_UNIT);
			if("".equals(strLoadClass)){
				// Without Jp-Unit, the class follows the convention jp.<name>.<name>, so "Foo"
				// gives "jp.Foo.Foo".
				strLoadClass = "jp."+strUnitNM+"."+strUnitNM;
			}
			URL baseURL = baseDir.toURI().toURL();

			// グルーピングの取得
			URLClassLoader loader = null;
			String strGroup = JarManifest.getManifest(TARGET_UNIT_GROUP);
			// A unit with no group gets a private loader that holds only this jar.
			if("".equals(strGroup)){
				loader = new URLUnitLoader(new URL[]{baseURL});
			}
			else{
				// Jars in the same group share one loader, and this jar's URL is added to it, so
				// their classes resolve against each other. The loader is registered again under
				// the group before loading, even if loading later fails.
				URLUnitLoader UnitLoader = JpUnit.getGroupClassLoader(strGroup); 
				if(UnitLoader == null){
					UnitLoader = new URLUnitLoader(new URL[]{baseURL});
					loader = UnitLoader;
				}
				else{
					UnitLoader.setURL(baseURL);
					loader = UnitLoader;
				}
				JpUnit.setGroupClassLoader(strGroup, UnitLoader);
			}
			
			// 踏み台クラス群をLoaderに追加
			String strClassPath = JarManifest.getManifest(TARGET_UNIT_CLASS_PATH);
			// Class-Path entries are split on single spaces. Each entry is resolved as a File,
			// with relative paths taken against the working directory, and only entries that are
			// existing files are added to the loader.
			if(strClassPath != null && !"".equals(strClassPath.trim())){
				String strClassPaths[] = strClassPath.split(" ");
				if(strClassPaths.length > 0){
					for(int intClassPaths = 0 ; intClassPaths < strClassPaths.length ; intClassPaths++){
						File fileTargetClassPath = new File(strClassPaths[intClassPaths]);
						if(fileTargetClassPath.isFile() && loader != null && loader instanceof URLUnitLoader){
							((URLUnitLoader)loader).setURL(fileTargetClassPath.toURI().toURL());
						}
					}
				}
			}
			
			ctrl = UnitLoader.getUnitBaseImpl(strLoadClass,loader);
			// Only a private loader is closed on failure, to release the jar. A group loader stays
			// open because other jars share it.
			if(ctrl == null){
				// グループで共有しないローダはjarを開放する
				if("".equals(strGroup)){
					loader.close();
				}
				return null;
			}
			// ユニットの種別設定
			JpDetailBean.setUnitName(ctrl, strUnitNM);
			UnitDetailBean Udb = JpDetailBean.getUnitDetail(ctrl);
			Udb.setUnitNM(strUnitNM);
			// The empty ParentJpPath marks this as a top-level unit path.
			Udb.setString("MyJpPath", strUnitNM);
			Udb.setString("ParentJpPath", "");
			Udb.set("GroupName", strGroup);
			Udb.set("URLClassLoader", loader);
			
			JpDetailBean.setUnitDetail(ctrl, Udb);

		} catch (Exception e) {
			// Any exception during loading is logged and turns into a null result.
			LogPrint.setLogPrint("[UNIT取得エラー]"+e,"E");
			return null;
		}
		
		return ctrl;
		
	}
	
	/**
	 * 特定のフォルダの下にあるjarをUnitに追加する
	 * @param strJarFolder フォルダの名称
	 * @return なし
	 */
	public static void setJarFolderUnit(String strJarFolder){
		
		try {
			List<String> listJarFileName = new ArrayList<String>();
			
			// フォルダの一覧表示
		    String path = System.getProperty("user.dir");
		    // The folder is taken relative to user.dir, and an empty folder name means user.dir
		    // itself.
		    if(!"".equals(strJarFolder)){
		    	path += System.getProperty("file.separator") + strJarFolder;
		    }
		    String name = "";
		    File file = new File(path , name);
		    String fileNameList[] = file.list();

		    // list returns null when the path is not a directory, and then nothing is loaded.
		    if(fileNameList != null){
			    for(int ii = 0 ; ii < fileNameList.length ; ii++){
			    	// Any name containing ".jar" is truncated at its first ".jar" before ".jar" is
			    	// appended again, so "a.jar.bak" loads "a.jar".
			    	if(fileNameList[ii].indexOf(".jar") != -1){
			    		listJarFileName.add(fileNameList[ii].substring(0, fileNameList[ii].indexOf(".jar")));
			    	}
			    }
		    }
		    
		    for(String strUnitNM : listJarFileName){
		    	String strFilePath = path + System.getProperty("file.separator") + strUnitNM+".jar";
		    	// Each jar gets its own try, so one failing jar does not stop the rest.
		    	try{
		    		UnitJarLoader.setJarFileUnit(strFilePath);
		    	}catch(Exception e){
		    		LogPrint.setLogPrint("Jarが読み込めませんでした"+e,"E");
		    	}
		    }
		    
		} catch (Exception exp) {
			LogPrint.setLogPrint("Jarが読み込めませんでした"+exp,"E");
			exp.printStackTrace();
		}
		return;
	}
	
	/**
	 * 特定のフォルダの下にあるjarをsubUnitに追加する
	 * @param strSuperUnit 親ユニットの名称
	 * @param strJarFolder フォルダの名称
	 * @return なし
	 */
	public static void setJarFolderSubUnit(String strSuperUnit, String strJarFolder){
		String strSubUnitFile = "";
		UnitBaseImpl ctrlSuperUnit = null;
		UnitBaseImpl ctrlSubUnit = null;
		
		// Both a parent name and a folder are required.
		if("".equals(strSuperUnit) || "".equals(strJarFolder)){
			return;
		}
		
		// The parent is looked up in the registry, so it must already have been loaded.
		ctrlSuperUnit = JpDetailBean.getInstance().getUnit(strSuperUnit);
		try {
			List<String> listJarName = new ArrayList<String>();
			
		    String path = System.getProperty("user.dir");
		    if(!"".equals(strJarFolder)){
		    	path += System.getProperty("file.separator") + strJarFolder;
		    }
		    String name = "";
		    File file = new File(path , name);
		    String fileNameList[] = file.list();
		    
		    if(fileNameList != null){
			    for(int ii = 0 ; ii < fileNameList.length ; ii++){
			    	if(fileNameList[ii].indexOf(".jar") != -1){
			    		listJarName.add(fileNameList[ii].substring(0, fileNameList[ii].indexOf(".jar")));
			    	}
			    }
		    }
		    
		    for(String strUnitNM : listJarName){
		    	strSubUnitFile = path + System.getProperty("file.separator") + strUnitNM + ".jar";
		    	// UNITの読み込み
		    	ctrlSubUnit = UnitJarLoader.getJarUnit(strSubUnitFile);
		    	common cmn = common.getInstance();
				cmn.setUnit(ctrlSuperUnit, ctrlSubUnit);
			}
		    
		} catch (Exception e) {
			LogPrint.setLogPrint("[UNIT取得エラー]"+e,"E");
		}
		
		return;
	}
	

	
}
