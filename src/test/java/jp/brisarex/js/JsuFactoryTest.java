/*
 * Loads JavaScript files as units through the jsu factory and runs their functions by command.
 * setUp writes two scripts into a temporary directory that the whole class shares. greet sets Said
 * and Fixed on the root, and shout, declared with a space before its parameter list, sets Shout.
 */
package jp.brisarex.js;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.brisarex.JpDetailBean;
import jp.brisarex.common;
import jp.brisarex.info.UnitInformation;

/**
 * JavaScriptUnit（.jsu）のテスト
 */
class JsuFactoryTest {

	@TempDir
	static Path dir;

	static String strScript;

	@BeforeAll
	static void setUp() throws Exception {
		common.getInstance();
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jsu','jp.brisarex.js.JsuFactory','jp.brisarex');");
		// Path text that is placed inside quoted command arguments.
		strScript = dir.resolve("greet.jsu").toString();
		Files.writeString(dir.resolve("greet.jsu"), "function greet(name){\n"
				+ "\tvar said = 'Hello ' + name;\n"
				+ "\tjp.brisarex.setString('Said', said);\n"
				+ "\tjp.brisarex.setString('Fixed','done');\n"
				+ "}\n");
		Files.writeString(dir.resolve("spaced.jsu"), "function shout (word){\n\tjp.brisarex.setString('Shout', word);\n}\n");
	}

	@Test
	void scriptBecomesUnitWhoseFunctionsRunByCommand() {
		JpDetailBean.JpCommandRunning("jp.brisarex.jsu.doLoadUnit('jp.brisarex','" + strScript + "','greeter');");
		UnitInformation info = JpDetailBean.getUnitInformation("jp.brisarex.greeter");
		// The unit lists its script functions as ready-to-run commands and no Java methods.
		assertEquals("jp.brisarex.greeter.greet(name);", info.getInfoFirstValue("INFO_JS_FUNCTION"));
		assertNull(info.getInfoFirstValue("INFO_METHOD"));
		JpDetailBean.JpCommandRunning("jp.brisarex.greeter.greet('World');");
		assertEquals("Hello World", JpDetailBean.JpCommandRunning("jp.brisarex.getString('Said');"));
		assertEquals("done", JpDetailBean.JpCommandRunning("jp.brisarex.getString('Fixed');"));
		// greet still runs without an argument, and Said ends as Hello followed by a space, so the
		// name adds nothing.
		JpDetailBean.JpCommandRunning("jp.brisarex.greeter.greet();");
		assertEquals("Hello ", JpDetailBean.JpCommandRunning("jp.brisarex.getString('Said');"));
		// 関数名と引数の間に空白があっても呼べる
		JpDetailBean.JpCommandRunning("jp.brisarex.jsu.doLoadUnit('jp.brisarex','" + dir.resolve("spaced.jsu") + "','spaced');");
		JpDetailBean.JpCommandRunning("jp.brisarex.spaced.shout('hey');");
		assertEquals("hey", JpDetailBean.JpCommandRunning("jp.brisarex.getString('Shout');"));
	}

	@Test
	void sameNameReplacesAndMissingFileIsLogged() {
		JpDetailBean.JpCommandRunning("jp.brisarex.jsu.doLoadUnit('jp.brisarex','" + strScript + "','twice');");
		Object first = JpDetailBean.getInstance().getUnit("jp.brisarex.twice");
		JpDetailBean.JpCommandRunning("jp.brisarex.jsu.doLoadUnit('jp.brisarex','" + strScript + "','twice');");
		// Loading under an existing name places a new unit object and keeps one entry for that
		// name in the root's list.
		assertNotSame(first, JpDetailBean.getInstance().getUnit("jp.brisarex.twice"));
		assertEquals(1, JpDetailBean.getInstance(common.getInstance()).getJpUnitNameList().stream().filter("twice"::equals).count());

		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			JpDetailBean.JpCommandRunning("jp.brisarex.jsu.doLoadUnit('jp.brisarex','" + dir.resolve("none.jsu") + "','none');");
		} finally {
			System.setOut(out);
		}
		// A missing file is reported on standard output, and no unit is placed.
		assertTrue(bytes.toString().contains("ファイルの読み取りに失敗しました。"));
		assertFalse(JpDetailBean.getInstance(common.getInstance()).getJpUnitNameList().contains("none"));
	}
}
