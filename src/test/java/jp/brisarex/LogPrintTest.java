/*
 * Checks that LogPrint prints INFO to standard output and drops DEBUG while no logger unit is
 * placed. Once a UnitLogBase unit is placed, both levels must go to that unit instead. TestLog
 * records info and debug messages with a level prefix in a static list and ignores the other
 * levels.
 */
package jp.brisarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * LogPrintの出力先（ロガーユニットが無ければ標準出力）のテスト
 */
class LogPrintTest {

	/**
	 * テスト用ロガーユニット
	 */
	public static class TestLog implements UnitBaseImpl, UnitLogBase {
		/**
		 * Static and never cleared, so the test reads only the last two entries.
		 */
		static List<String> lstLog = new ArrayList<String>();

		public TestLog() {
			JpDetailBean.getUnitDetail(this).setString("UnitName", "TestLog");
		}

		public void doAction() {
		}

		public void UnitInterfaceListener(String strKey) {
		}

		public boolean isUse() {
			return true;
		}

		public void info(String strTag, String strMessage) {
			lstLog.add("I:" + strMessage);
		}

		public void info(String strTag, Object objMessage) {
			lstLog.add("I:" + objMessage);
		}

		public void debug(String strTag, String strMessage) {
			lstLog.add("D:" + strMessage);
		}

		public void debug(String strTag, Object objMessage) {
			lstLog.add("D:" + objMessage);
		}

		public void error(String strTag, String strMessage) {
		}

		public void error(String strTag, Object objMessage) {
		}

		public void fatal(String strTag, String strMessage) {
		}

		public void fatal(String strTag, Object objMessage) {
		}

		public void warn(String strTag, String strMessage) {
		}

		public void warn(String strTag, Object objMessage) {
		}

		public void trace(String strTag, String strMessage) {
		}

		public void trace(String strTag, Object objMessage) {
		}
	}

	@Test
	void placedLoggerUnitReceivesLogsInsteadOfStandardOutput() {
		common.getInstance();
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('logprint','jp.brisarex.LogPrint','jp.brisarex');");
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			LogPrint.setLogPrint("to standard output", LogPrint.INFO);
			LogPrint.setLogPrint("debug is not printed", LogPrint.DEBUG);
			// The binary name with $ names the nested class.
			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('mylog','jp.brisarex.LogPrintTest$TestLog','jp.brisarex');");
			LogPrint.setLogPrint("to the logger", LogPrint.INFO);
			LogPrint.setLogPrint("debug too", LogPrint.DEBUG);
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString().contains("to standard output"));
		// DEBUG is expected to be dropped while output still goes to standard output.
		assertFalse(bytes.toString().contains("debug is not printed"));
		assertFalse(bytes.toString().contains("to the logger"));
		// After mylog is placed, both levels reach TestLog and neither reaches standard output.
		assertEquals(List.of("I:to the logger", "D:debug too"), TestLog.lstLog.subList(TestLog.lstLog.size() - 2, TestLog.lstLog.size()));
	}
}
