/*
 * Builds boot.jar, whose manifest names ProbeUnit as Jp-Unit and "probe" as its name, and
 * delta.jar in the start folder, then starts the system with an object whose class comes from
 * boot.jar. The test expects ProbeUnit to run as the local unit at jp.probe with intAction 1 and
 * the arguments stored as "boot.args". delta.jar must also load as jp.delta, and the navi window
 * stays hidden.
 */
package jp.brisarex.unitloader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.brisarex.JpDetailBean;
import jp.brisarex.ProbeUnit;
import jp.brisarex.Simplex;

/**
 * 起動クラスのjarのマニフェストにあるJp-Unitをトップユニットとして起動する（Xvfb上で実行）
 */
class ManifestStartTest {

	@TempDir
	static Path dir;

	@Test
	void manifestUnitStartsAsLocalUnit() throws Exception {
		// user.dir is set before the jars are built and the system starts, so delta.jar lies in
		// the start folder.
		System.setProperty("user.dir", dir.toString());
		JarBuilder.jar(dir.resolve("delta.jar"), "Jp-Unit: pd.Delta\n", JarBuilder.container("pd", "Delta"));
		Path boot = JarBuilder.jar(dir.resolve("boot/boot.jar"), "Jp-Unit: jp.brisarex.ProbeUnit\nJp-Unit-Name: probe\n",
				"package mb; public class Boot { }");
		// A separate URLClassLoader gives mb.Boot a class source inside boot.jar, so the manifest
		// read for it is boot.jar's; Boot itself is empty.
		Object object = new URLClassLoader(new URL[] { boot.toUri().toURL() }).loadClass("mb.Boot").getConstructor().newInstance();
		String[] args = { "a", "b" };
		Simplex.main(object, args);
		SwingUtilities.invokeAndWait(() -> { });

		ProbeUnit probe = (ProbeUnit) JpDetailBean.getInstance().getUnit("jp.probe");
		assertEquals("probe", JpDetailBean.getlocalunit());
		assertEquals(1, probe.intAction);
		assertArrayEquals(args, (String[]) JpDetailBean.getUnitDetail(probe).get("boot.args"));
		assertEquals("probe", JpDetailBean.JpCommandRunning("jp.localunit::ThisUnitName;"));
		assertNotNull(JpDetailBean.getInstance().getUnit("jp.delta"));
		assertFalse(((java.awt.Window) JpDetailBean.getInstance().getUnit("jp.brisarex.navigate")).isVisible());
	}
}
