/*
 * Builds the jars once in a temporary start folder: a helper library, two plugin jars in group g,
 * and gamma.jar. alpha names its class and unit name; beta gives only a group and a Class-Path to
 * the helper. The tests load the plugin folder as top units, attach jars as child units, kill a
 * subtree, run the exit check through SandBox, and try the file and manifest helpers. All tests
 * share one unit registry, so units loaded in one test remain for the others.
 */
package jp.brisarex.unitloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.brisarex.JpDetailBean;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.Util;
import jp.brisarex.common;
import jp.brisarex.sandbox.SandBox;

/**
 * jarユニットの読込、削除、終了処理とファイル補助のテスト
 */
class UnitJarLoaderTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception {
		System.setProperty("user.dir", dir.toString());
		common.getInstance();
		// The helper jar's manifest has only the version line; beta's Class-Path holds its
		// absolute path.
		Path helper = JarBuilder.jar(dir.resolve("lib/helper.jar"), "",
				"package ph; public class Helper { }");
		JarBuilder.jar(dir.resolve("plugins/a.jar"), "Jp-Unit: pa.Alpha\nJp-Unit-Name: alpha\nJp-Unit-Group: g\n",
				JarBuilder.container("pa", "Alpha"));
		// beta.jar names no Jp-Unit; its class jp.beta.beta is expected to be registered at
		// jp.beta.
		JarBuilder.jar(dir.resolve("plugins/beta.jar"), "Jp-Unit-Group: g\nClass-Path: " + helper + "\n",
				JarBuilder.container("jp.beta", "beta"));
		JarBuilder.jar(dir.resolve("gamma.jar"), "Jp-Unit: pc.Gamma\n", JarBuilder.container("pc", "Gamma"));
	}

	/**
	 * Detail bean of the unit registered at strPath.
	 */
	static UnitDetailBean udb(String strPath) {
		return JpDetailBean.getUnitDetail(JpDetailBean.getInstance().getUnit(strPath));
	}

	@Test
	void folderLoadsTopUnitsSharingGroupLoader() throws Exception {
		// Setting JarSet to 'plugins' is expected to load every jar in that folder as a top unit;
		// alpha takes its Jp-Unit-Name, so MyJpPath is "alpha".
		JpDetailBean.JpCommandRunning("jp.brisarex.setString('JarSet','plugins');");
		assertEquals("pa.Alpha", JpDetailBean.getInstance().getUnit("jp.alpha").getClass().getName());
		assertEquals("jp.beta.beta", JpDetailBean.getInstance().getUnit("jp.beta").getClass().getName());
		assertEquals("alpha", udb("jp.alpha").getString("MyJpPath"));
		// Both jars are in group g, so they share one loader, and through beta's Class-Path that
		// loader also finds ph.Helper.
		ClassLoader loader = (ClassLoader) udb("jp.alpha").get("URLClassLoader");
		assertSame(loader, udb("jp.beta").get("URLClassLoader"));
		assertNotNull(loader.loadClass("ph.Helper"));
	}

	@Test
	void childUnitsLoadAndKillRemovesThemWithChildren() {
		// gamma.jar loaded under jp.brisarex gets MyJpPath "brisarex.gamma" and ParentJpPath
		// "brisarex"; the plugins folder loaded under it then gives brisarex.gamma.alpha and
		// brisarex.gamma.beta.
		JpDetailBean.JpCommandRunning("jp.brisarex.setSubUnit('jp.brisarex','" + dir.resolve("gamma.jar") + "');");
		assertEquals("brisarex.gamma", udb("jp.brisarex.gamma").getString("MyJpPath"));
		assertEquals("brisarex", udb("jp.brisarex.gamma").getString("ParentJpPath"));
		JpDetailBean.JpCommandRunning("jp.brisarex.setSubFolderUnit('jp.brisarex.gamma','plugins');");
		assertEquals("brisarex.gamma.alpha", udb("jp.brisarex.gamma.alpha").getString("MyJpPath"));
		assertNotNull(JpDetailBean.getInstance().getUnit("jp.brisarex.gamma.beta"));
		// Killing gamma must remove it from the registry and its name from the unit name list of
		// common.
		JpDetailBean.JpCommandRunning("jp.brisarex.doUnitKill('jp.brisarex.gamma');");
		assertNull(JpDetailBean.getInstance().getUnit("jp.brisarex.gamma"));
		assertFalse(JpDetailBean.getInstance(common.getInstance()).getJpUnitNameList().contains("gamma"));
	}

	@Test
	void exitCallsDoQuitOfTerminableUnits() {
		JpDetailBean.JpCommandRunning("jp.brisarex.setSubUnit('jp.brisarex','" + dir.resolve("gamma.jar") + "');");
		// The exit permission is checked directly, and that check alone is expected to call
		// gamma's doQuit, leaving quit-Gamma in the start folder.
		SandBox.getInstance().checkPermission(new RuntimePermission("exitVM.0"));
		assertTrue(Files.exists(dir.resolve("quit-Gamma")));
	}

	@Test
	void fileAndManifestHelpers() throws Exception {
		// 同名のファイルは削除してフォルダを作る
		Files.writeString(dir.resolve("x"), "file in the way");
		// A plain file named x is in the way; md is expected to remove it, make the folder and
		// return true.
		assertTrue(Util.md(dir.resolve("x").toString()));
		Util.mkdir(dir.resolve("x/y").toString());
		assertTrue(Files.isDirectory(dir.resolve("x/y")));
		Files.writeString(dir.resolve("x/y/a.txt"), "abc");
		assertTrue(Util.cp(dir.resolve("x/y/a.txt").toString(), dir.resolve("x/y/b.txt").toString()));
		assertEquals("abc", Files.readString(dir.resolve("x/y/b.txt")));
		// Copying a missing file returns false, and so does a second rm of the same file.
		assertFalse(Util.cp(dir.resolve("none.txt").toString(), dir.resolve("x/c.txt").toString()));
		assertTrue(Util.rm(dir.resolve("x/y/a.txt").toString()));
		assertFalse(Util.rm(dir.resolve("x/y/a.txt").toString()));
		assertEquals("g", JarManifest.getManifest(dir.resolve("plugins/a.jar").toString(), "Jp-Unit-Group"));
		// A header that is absent gives an empty string, not null.
		assertEquals("", JarManifest.getManifest(dir.resolve("plugins/a.jar").toString(), "Nothing"));
		// The test loader is the parent so pa.Alpha can resolve UnitContainer; getJarManfest reads
		// the manifest of the jar holding the class.
		ClassLoader loader = new java.net.URLClassLoader(new java.net.URL[] { dir.resolve("plugins/a.jar").toUri().toURL() }, getClass().getClassLoader());
		assertEquals("alpha", Util.getJarManfest(loader.loadClass("pa.Alpha")).getProperty("Jp-Unit-Name"));
	}
}
