/*
 * Static helpers for file handling and manifest reading. md, rm and cp wrap java.io.File and file
 * streams and report success as a boolean instead of throwing. getJarManfest finds the jar a class
 * was loaded from through getParentJarFile, reads its manifest with getJarManifest, turns the main
 * attributes into Properties through getManifestProperties and closes the jar afterwards.
 */
package jp.brisarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 *
 *　UTIL ファイル操作及びマニュフェスト取得の補助クラス
 *
 */
public class Util {

	/**
	 * Mkdir作成関数 mkdirsで多階層作成する。同名のファイルが存在する場合は削除する。<br>
	 *
	 * @param strDir
	 *            ディレクトリ名称
	 * @return success成功 true/false
	 */
	public static boolean md(String strDir) {
		boolean ret = false;
		File dir = new File(strDir);
		// ファイルの存在チェック
		if (dir.isFile()) {
			//ファイルを削除する（失敗したらfalseを返す）
			ret = rm(dir);
			// If deleting the blocking file fails, false is returned without trying mkdirs.
			if (!ret) {
				return ret;
			}
		}
		// ディレクトリが存在していなかったら作成する（既に存在していたらtrue）失敗したらfalseが返る
		if (!dir.isDirectory()) {
			ret = dir.mkdirs();
		} else {
			ret = true;
		}
		return ret;
	}

	public static void mkdir(String strDir) {
		try {
			// The boolean result is discarded; only runtime exceptions such as a SecurityException
			// are caught and printed.
			md(strDir);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public static boolean rm(String strFileName) {
		boolean ret = false;
		File file = new File(strFileName);
		// Nonexistent paths return false without calling delete; File.delete fails on a non-empty
		// directory, so only files and empty directories can be removed.
		if (file.isFile() || file.isDirectory()) {
			ret = rm(file);
		}
		return ret;
	}

	public static boolean rm(File FileObject) {
		return FileObject.delete();
	}

	public static boolean cp(String strFileA,String strFileB) {
		boolean ret = false;
		FileInputStream infile;
		FileOutputStream outfile;
		byte[] buff = new byte[1024];
		boolean cont = true;
		boolean blnComplete = true;
		outfile = null;
		infile = null;
		try {
			infile = new FileInputStream(strFileA);
		} catch (FileNotFoundException e) {
			LogPrint.setLogPrint("入力ファイルがありません","E");
			return false;
		}
		try {
			outfile = new FileOutputStream(strFileB);
		} catch (FileNotFoundException e) {
			LogPrint.setLogPrint("出力ファイルがありません","E");
			try {
				infile.close();
			} catch (IOException e1) {}
			return false;
		}
		while (cont) {
			int n;
			try {
				//読んで書いてと繰り返す。終端で例外となり終了する。
				n = infile.read(buff);
				// At end of input read returns -1, write with length -1 throws
				// IndexOutOfBoundsException, and the general catch ends the loop while blnComplete
				// stays true.
				outfile.write(buff, 0,n);
			} catch (IOException e) {
				//読み書きの失敗は終端ではない
				cont = false;
				blnComplete = false;
			} catch (Exception e) {
				cont = false;
			}
		}
		try {
			infile.close();
			outfile.close();
			// True only when no IOException occurred while copying and both streams closed.
			ret = blnComplete;
		} catch (IOException e) {
			LogPrint.setLogPrint("ファイルのエラーです","E");
		}
		return ret;
	}

	public static Properties getJarManfest(Class content){
		Properties props=null;
		// クラスからjarファイルを取得する
		JarFile jar = getParentJarFile(content);
		// Null when the class did not come from a jar file or the jar has no manifest; the jar is
		// closed after reading.
		if(jar != null){
			props = getJarManifest(jar);
			try {
				jar.close();
			} catch (IOException e) {}
		}
		return props;
	}

	public static Properties getManifestProperties(Manifest manifest) {
		Properties props = new Properties();
		Attributes attr = manifest.getMainAttributes();
		Iterator it = attr.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			// Only the main section is read; keys are attribute names as strings, such as
			// Manifest-Version.
			props.put(key.toString(), attr.get(key).toString());
		}
		return props;
	}

	public static Properties getJarManifest(JarFile jarFile) {
		Properties props = null;
		try {
			// An IOException is printed and gives null, as does a jar without a manifest.
			Manifest mf = jarFile.getManifest();
			if(mf!=null){
				props = getManifestProperties(mf);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}

	public static JarFile getParentJarFile(Class content) {
		JarFile jar = null;
		// クラス名及びクラスの配置位置の相対パスを取得
		String className = content.getName().substring(content.getName().lastIndexOf('.') + 1) + ".class";
		// クラスパス情報からjarを切り出してJarFileを生成
		String jarPath = content.getResource(className).toString();
		// Classes not loaded from a jar, such as a file: URL from a classes directory, give null.
		if (jarPath.startsWith("jar:file:")) {
			// Strips 'jar:file:' and everything from the last '!':
			// 'jar:file:/opt/app/x.jar!/jp/brisarex/Util.class' becomes '/opt/app/x.jar'; on
			// Windows one more character is skipped, so 'jar:file:/C:/app/x.jar!/...' becomes
			// 'C:/app/x.jar'.
			jarPath = jarPath.substring(System.getProperty("file.separator").equals("\\") ? 10 : 9, jarPath.lastIndexOf('!'));
			// jarPathのURLデコード
			try {
				// Percent escapes are decoded, for example %20 to a space.
				jarPath = URLDecoder.decode(jarPath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			// クラスパス情報のスラッシュをシステムに合わせて変更
			if (System.getProperty("file.separator").equals("\\")) {
				// On Windows each slash becomes a backslash, giving C:\app\x.jar.
				jarPath = jarPath.replaceAll("/", "\\\\");
			} else {
				jarPath = jarPath.replaceAll("/", System.getProperty("file.separator"));
			}
			try {
				// If the jar cannot be opened, null is returned.
				jar = new JarFile(jarPath);
			} catch (IOException e) {
			}
		}
		return jar;
	}
}
