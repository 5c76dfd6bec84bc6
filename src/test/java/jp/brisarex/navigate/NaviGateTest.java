/*
 * Starts the whole system once from a temporary folder that holds an autoexec script, then checks
 * the management window: its log area, info text, menu buttons, message line and the dialogs the
 * menu opens. Every test shares the one window fetched in start(), so state left by one test is
 * still there in the next. Swing work runs through invokeAndWait, and the message label is read
 * only after that call returns.
 */
package jp.brisarex.navigate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.Simplex;

/**
 * なびGateの起動、ログ、メッセージ、ダイアログのテスト（Xvfb上で実行）
 */
class NaviGateTest {

	/**
	 * The window registered under "jp.brisarex.navigate", fetched once in start() and shared by
	 * every test.
	 */
	static NaviGate navi;

	@TempDir
	static Path dir;

	/**
	 * The scripts are written and user.dir points at the temporary folder before Simplex.main
	 * runs, so startup finds autoexec.jsu there. The empty invokeAndWait returns only after the
	 * Swing events queued during startup have run.
	 */
	@BeforeAll
	static void start() throws Exception {
		// 起動フォルダの autoexec.jsu が二つ目のスクリプトユニットを読み込む
		Files.writeString(dir.resolve("hello.jsu"), "function greet(name){\n\tjp.brisarex.navigate.setMassage(name,'I');\n}\n");
		// main() first posts a message, then loads hello.jsu as unit 'hello' under 'jp.brisarex',
		// which autoexecRunsThenLeaves later calls as jp.brisarex.hello.greet.
		Files.writeString(dir.resolve("autoexec.jsu"), "function main(){\n"
				+ "\tjp.brisarex.navigate.setMassage('autoexec','I');\n"
				+ "\tvar p = 'jp.brisarex';\n"
				+ "\tjp.brisarex.jsu.doLoadUnit(p, '" + dir.resolve("hello.jsu") + "', 'hello');\n}\n");
		System.setProperty("user.dir", dir.toString());
		Simplex.main(new String[0]);
		navi = (NaviGate) JpDetailBean.getInstance().getUnit("jp.brisarex.navigate");
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void plainStartShowsWindowAndLogsToIt() throws Exception {
		assertTrue(navi.isVisible());
		assertSame(navi.log, JpDetailBean.getInstance().getUnit("jp.brisarex.navigate.default"));
		// The expected log line carries the type and the calling class and method, here "[I]
		// [NaviGateTest :: plainStartShowsWindowAndLogsToIt] ログ欄へ"; the empty invokeAndWait lets
		// the text area update before it is read.
		LogPrint.setLogPrint("ログ欄へ", "I");
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(navi.log.txtLog.getText().contains("[I] [NaviGateTest :: plainStartShowsWindowAndLogsToIt] ログ欄へ"));
		assertTrue(navi.log.txtLog.getText().contains("Jpサーバ　Port[10412]にて起動します。"));
		// No entry of type E or F may appear from startup; a failing entry's text becomes the
		// assertion message.
		for (logData data : navi.log.lstLog) {
			assertTrue(!"E".equals(data.getType()) && !"F".equals(data.getType()), data.getAppend());
		}
		assertTrue(navi.txtInfo.getText().contains("JpSystem Core : 1.0.0"));
		// Seven menu buttons, one for each warning in eachDialogWarnsOfEmptyField.
		assertEquals(7, navi.lstMenu.size());
	}

	@Test
	void autoexecRunsThenLeaves() {
		// The autoexec message is logged with setMassage as its caller. The autoexec unit is no
		// longer registered, while the hello unit it loaded can still be called.
		assertTrue(navi.log.txtLog.getText().contains("[I] [NaviGate :: setMassage] autoexec"));
		assertNull(JpDetailBean.getInstance().getUnit("jp.brisarex.autoexec"));
		JpDetailBean.JpCommandRunning("jp.brisarex.hello.greet('from hello');");
		assertEquals("from hello", navi.lblMassage.getText());
	}

	@Test
	void setMassageReachesMessageLine() {
		JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('こんにちは','I');");
		assertEquals("こんにちは", navi.lblMassage.getText());
	}

	@Test
	void pluginDialogPassesFolderNameAsTyped() throws Exception {
		// Menu button 0 opens the dlgPulgin dialog, which is found among the windows owned by the
		// navi window; a folder name with an apostrophe is typed in and ok is pressed.
		SwingUtilities.invokeAndWait(() -> {
			navi.lstMenu.get(0).doClick();
			for (Window window : navi.getOwnedWindows()) {
				if (window.isVisible() && window instanceof dlgPulgin) {
					((dlgPulgin) window).txtFolder.setText("plug'ins");
					((dlgPulgin) window).ok.doClick();
				}
			}
		});
		// JarSet must come back exactly as typed, apostrophe included.
		assertEquals("plug'ins", JpDetailBean.JpCommandRunning("jp.brisarex.getString('JarSet');"));
	}

	@Test
	void eachDialogWarnsOfEmptyField() throws Exception {
		// 各ダイアログを開き、空のまま実行ボタンを押す
		String[] strWarnings = { "フォルダ名が未入力です", "ファイルが未選択です", "フォルダが未入力です", "ファイルが未選択です",
				"接続情報が未入力です", "コマンドが未入力、もしくは接続がなされていません", "コマンドが未入力、もしくは接続がなされていません" };
		// Menu button i opens dialog i, whose "ok" field is read by reflection and clicked with
		// the fields left empty. The label is cleared first so an earlier message cannot pass the
		// check, and the dialog is disposed so it is not visible in the next round.
		for (int i = 0; i < strWarnings.length; i++) {
			final int intMenu = i;
			SwingUtilities.invokeAndWait(() -> {
				navi.lblMassage.setText("");
				navi.lstMenu.get(intMenu).doClick();
				for (Window window : navi.getOwnedWindows()) {
					if (window.isVisible() && window instanceof JDialog) {
						try {
							((JButton) window.getClass().getDeclaredField("ok").get(window)).doClick();
						} catch (ReflectiveOperationException e) {
							// The lambda cannot throw a checked exception, so the reflection
							// failure is wrapped.
							throw new RuntimeException(e);
						}
						window.dispose();
					}
				}
			});
			assertEquals(strWarnings[i], navi.lblMassage.getText());
		}
	}
}
