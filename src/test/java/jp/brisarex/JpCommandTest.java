/*
 * Drives commands through JpDetailBean.JpCommandRunning against units placed under the root by
 * setUnit. It checks placement, proxy forwarding, listeners, argument conversion, error logging
 * and the UnitInformation text round trip. setUp places the units once and keeps the probe. The
 * tests share it and may run in any order, so they check counts taken relative to before, or use
 * containment or frequency, rather than whole lists.
 */
package jp.brisarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.ParsingException;

/**
 * Jpコマンドとルートユニット（common）のテスト
 */
class JpCommandTest {

	static ProbeUnit probe;

	@BeforeAll
	static void setUp() {
		common.getInstance();
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('logprint','jp.brisarex.LogPrint','jp.brisarex');");
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jplink','jp.brisarex.jplink.jplink','jp.brisarex');");
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jsu','jp.brisarex.js.JsuFactory','jp.brisarex');");
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('probe','jp.brisarex.ProbeUnit','jp.brisarex');");
		probe = (ProbeUnit) JpDetailBean.getInstance().getUnit("jp.brisarex.probe");
	}

	/**
	 * Returns what the command printed to standard output, where these tests look for parse
	 * errors; System.out is restored even if the command throws.
	 */
	static String run(String strCommand) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			JpDetailBean.JpCommandRunning(strCommand);
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	void setUnitPlacesUnitUnderParent() {
		UnitDetailBean udb = JpDetailBean.getUnitDetail(JpDetailBean.getInstance().getUnit("jp.brisarex.logprint"));
		assertTrue(JpDetailBean.getInstance().getUnit("jp.brisarex.logprint") instanceof LogPrint);
		assertEquals("logprint", udb.getString("ThisUnitName"));
		assertEquals("brisarex.logprint", udb.getString("MyJpPath"));
		assertEquals("brisarex", udb.getString("ParentJpPath"));
	}

	@Test
	void commonProxyReachesRoot() {
		assertEquals("1.0.0", JpDetailBean.JpCommandRunning("jp.common.getString('version');"));
		// Both proxy names are expected to reach the same root data.
		assertEquals("1.0.0", JpDetailBean.JpCommandRunning("jp.localunit.getString('version');"));
	}

	@Test
	void replyRunsOnTargetAndCallsListener() {
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.setReply('Color','jp.brisarex.jsu','Colour');");
		// Color replies to jsu's Colour, so setting it on the probe should copy the value and also
		// call the probe's listener exactly once.
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.setString('Color','red');");
		assertEquals("red", JpDetailBean.JpCommandRunning("jp.brisarex.jsu::Colour;"));
		assertEquals(1, java.util.Collections.frequency(probe.lstListener, "Color"));
	}

	@Test
	void listenerRemovedThenAddedAgainIsCalled() {
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.addUnitListener('Shape');");
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.removeUnitListener('Shape');");
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.addUnitListener('Shape');");
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.setString('Shape','round');");
		assertTrue(probe.lstListener.contains("Shape"));
	}

	@Test
	void listenerKeyFollowedByTokensStoresTheRest() {
		// A listener key followed by more tokens stores the rest of the command instead of calling
		// a method.
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink.sendUnit.x.brisarex.navigate.show();");
		UnitDetailBean udb = JpDetailBean.getUnitDetail(JpDetailBean.getInstance().getUnit("jp.brisarex.jplink"));
		assertEquals("x.brisarex.navigate.show()", udb.getString("sendUnit"));
		// リスナーが送信を試み、リンクが無いため失敗を記録する
		assertFalse(udb.getboolean("sendUnit.SendResult"));
		assertTrue(udb.get("sendUnit.SendResult") instanceof Boolean);
	}

	@Test
	void barePathRunsDoActionAndDataFormReads() {
		int intBefore = probe.intAction;
		JpDetailBean.JpCommandRunning("jp.brisarex.probe;");
		assertEquals(intBefore + 1, probe.intAction);
		assertEquals("probe", JpDetailBean.JpCommandRunning("jp.brisarex.probe::ThisUnitName;"));
	}

	@Test
	void argumentsFitParameterTypes() {
		// 3 fits int, 5000000000 only fits long, 1.5 is a double and true a boolean. The Java
		// literal holds one backslash, kept as written, and the comma stays inside the quoted
		// string.
		Object result = JpDetailBean.JpCommandRunning("jp.brisarex.probe.call(3, 5000000000, 1.5, true, 'a,b\\c');");
		assertEquals("called", result);
		assertEquals(Arrays.asList(3, 5000000000L, 1.5, true, "a,b\\c"), probe.lstCall);
		assertEquals("'x'", jp.brisarex.jpcommand.JpCommand.getParamWord("x"));
		assertEquals("null", jp.brisarex.jpcommand.JpCommand.getParamWord(null));
		// メソッドではないリスナーキーは引数（無ければ空文字）を格納してリスナーを呼ぶ
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.addUnitListener('hello');");
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.hello();");
		assertEquals("", JpDetailBean.JpCommandRunning("jp.brisarex.probe.getString('hello');"));
		assertTrue(probe.lstListener.contains("hello"));
	}

	@Test
	void errorsAreLoggedWithTheirMessages() {
		// Each message constant must appear in the output, for in turn: empty text, a missing jp.
		// prefix, an unknown unit, an unknown name, an unquoted word, and a known name with
		// unfitting arguments.
		assertTrue(run("").contains(ParsingException.NULL_COMMAND));
		assertTrue(run("abc.x();").contains(ParsingException.SYNTAX_ERROR));
		assertTrue(run("jp.nounit.x();").contains(ParsingException.UNIT_NOT_FOUND));
		assertTrue(run("jp.brisarex.noSuchMethod();").contains(ParsingException.METHOD_NOT_FOUND));
		assertTrue(run("jp.brisarex.getString(abc);").contains(ParsingException.ILLEGAL_ARGUMENT));
		assertTrue(run("jp.brisarex.probe.call('a');").contains(ParsingException.ILLEGAL_ARGUMENT));
		// Reading unset data gives null without an error.
		assertNull(JpDetailBean.JpCommandRunning("jp.brisarex.getString('a');"));
	}

	@Test
	void informationReadsBackFromItsText() {
		UnitInformation info = JpDetailBean.getUnitInformation(JpDetailBean.getInstance().getUnit("jp.brisarex"));
		// 擬似ユニットは参照先の情報を共有し、更新しても参照先の情報は変わらない
		assertTrue(info == JpDetailBean.getUnitInformation(JpDetailBean.getInstance().getUnit("jp.common")));
		assertEquals("jp.brisarex", info.getTreePath());
		UnitInformation copy = new UnitInformation(info.getInformation(), false);
		// The text carries no quote, so it can sit inside a quoted command argument.
		assertFalse(info.getInformation().contains("'"));
		// The root's unit name is common while its tree path is jp.brisarex.
		assertEquals("common", copy.getInfoFirstValue("INFO_THIS_UNIT_NAME"));
		assertEquals("jp.brisarex", copy.getTreePath());
		assertEquals(info.getTitle("INFO_METHOD"), copy.getTitle("INFO_METHOD"));
		assertEquals(info.getInfoValueList("INFO_CHILD_UNIT"), copy.getInfoValueList("INFO_CHILD_UNIT"));
		// INFO_JS_FUNCTION has no record here, yet its default title still comes back.
		assertEquals("JavaScript関数", copy.getTitle("INFO_JS_FUNCTION"));
	}
}
