/*
 * File-chooser filter that shows directories, so they can still be browsed, plus files ending in
 * ".jsu" in any letter case.
 */
package jp.brisarex.navigate;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ファイル選択でjsuファイルとフォルダのみを表示するフィルタ
 */
class JsuFilter extends FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".jsu");
	}

	@Override
	public String getDescription() {
		return "JavaScriptUnit (*.jsu)";
	}
}
