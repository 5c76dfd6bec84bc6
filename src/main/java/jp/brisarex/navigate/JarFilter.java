/*
 * File-chooser filter that shows directories, so they can still be browsed, plus files ending in
 * ".jar" in any letter case.
 */
package jp.brisarex.navigate;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ファイル選択でjarファイルとフォルダのみを表示するフィルタ
 */
class JarFilter extends FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".jar");
	}

	@Override
	public String getDescription() {
		return "Unit jarファイル (*.jar)";
	}
}
