/*
 * Reads one named attribute from the main section of a jar manifest and returns its value, or ""
 * when the attribute is absent or reading fails. The overloads chain from a file path to a JarFile
 * to a Manifest. The Manifest overload stores the manifest in the shared static field, so the
 * one-argument overload can read further attributes of that same jar without reopening it. Callers
 * must therefore open a jar through one of the longer overloads before using the one-argument
 * form.
 */
package jp.brisarex.unitloader;

import java.util.Iterator;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import jp.brisarex.LogPrint;

/**
 * ユニットのカスタマイズを利用するためのレースにて、Jarの設定情報を取得するモジュール
 * マニフェストを読み込み取得する
 */
public class JarManifest {
	/**
	 * Manifest read most recently, shared by all callers; stays null when the last jar could not
	 * be opened or had no manifest.
	 */
	private static Manifest mfy;
	
	public static String getManifest(String strFile, String strTarget){
		String strReturn = "";
		// 開けなかった場合に前のjarのマニフェストを残さない
		mfy = null;
		// Failures to open the jar are logged, and "" is returned.
		try {
			JarFile jarFile = new JarFile(strFile);
			strReturn = getManifest(jarFile, strTarget);
			jarFile.close();
			
		} catch (Exception e) {
			LogPrint.setLogPrint(e.toString(),"E");
		}
		return strReturn;
	}
	public static String getManifest(JarFile jarFile, String strTarget){
		String strReturn = "";
		try {
			Manifest manifest = jarFile.getManifest();
			strReturn = getManifest(manifest, strTarget);
			
		} catch (Exception e) {
			LogPrint.setLogPrint(e.toString(),"E");
		}
		return strReturn;
	}
	public static String getManifest(Manifest manifest, String strTarget){
		mfy = manifest;
		String strReturn = "";
		try {
			Attributes mainAttributes = manifest.getMainAttributes();
			Set set = mainAttributes.keySet();
			Iterator it = set.iterator();
			// Keys are compared by their spelling as written in the manifest, with a
			// case-sensitive equals.
			while ( it.hasNext() ) {
				Attributes.Name name = (java.util.jar.Attributes.Name) it.next();
				String value = mainAttributes.getValue(name);
				if(name.toString().equals(strTarget)){
					strReturn = value;
				}
			}
			
		} catch (Exception e) {
			LogPrint.setLogPrint(e.toString(),"E");
		}
		return strReturn;
	}
	/**
	 * Reads from the cached manifest only, and returns "" when none is cached.
	 */
	public static String getManifest(String strTarget){
		String strReturn = "";
		if(mfy != null){
			try {
				Attributes mainAttributes = mfy.getMainAttributes();
				Set set = mainAttributes.keySet();
				Iterator it = set.iterator();
				while ( it.hasNext() ) {
					Attributes.Name name = (java.util.jar.Attributes.Name) it.next();
					String value = mainAttributes.getValue(name);
					if(name.toString().equals(strTarget)){
						strReturn = value;
					}
				}
				
			} catch (Exception e) {
				LogPrint.setLogPrint(e.toString(),"E");
			}
		}
		return strReturn;
	}
	
}
