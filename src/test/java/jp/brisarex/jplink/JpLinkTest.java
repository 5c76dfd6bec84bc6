/*
 * Tests the line protocol of jplink over TCP port 10412 with SandBox installed as security
 * manager. setUp first plays a server that jplink joins as a client, then closes it so that jplink
 * becomes the server. Each test then connects as a client through Link, which sends JOIN, NAME:
 * and PASS: lines and reads the answer. All tests share one jplink server and static state, and
 * they use waitFor because commands sent over the link take effect asynchronously.
 */
package jp.brisarex.jplink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.brisarex.JpDetailBean;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.common;
import jp.brisarex.sandbox.SandBox;
import jp.brisarex.socket.JpServerSocket;
import jp.brisarex.socket.JpSocket;

/**
 * Jpリンクのプロトコル、パスワード、自閉症モードとSandBoxのテスト
 */
class JpLinkTest {

	/**
	 * テスト側のリンク端（JpSocketでプロトコルを話す）
	 */
	static class Link {
		Socket socket;
		BufferedReader in;
		PrintWriter out;

		Link(Socket tmpSocket) throws IOException {
			socket = tmpSocket;
			// A 10 second read timeout makes a silent peer fail the test instead of hanging it.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		/**
		 * Skips lines until one starts with strStart and returns it; end of stream throws
		 * IOException.
		 */
		String expect(String strStart) throws IOException {
			String strLine;
			while ((strLine = in.readLine()) != null) {
				if (strLine.startsWith(strStart)) {
					return strLine;
				}
			}
			throw new IOException("no " + strStart);
		}

		/**
		 * JOIN から PASS までを送り、最後の応答を返す
		 */
		static Link join(String strName, String strPass, StringBuffer stbAnswer) throws IOException {
			Link link = new Link(new JpSocket("127.0.0.1", 10412));
			link.out.println("JOIN");
			link.expect("NAME?");
			link.out.println("NAME:" + strName);
			link.expect("PASS?");
			link.out.println("PASS:" + strPass);
			stbAnswer.append(link.in.readLine());
			return link;
		}
	}

	static UnitDetailBean udbRoot;

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds, then asserts the condition once more
		// so a timeout fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * 10412でJpサーバが接続を受けるまで待つ
	 */
	static void waitForServer() throws InterruptedException {
		waitFor(() -> {
			try {
				// A connection that opens counts as a ready server; a refused one is retried by
				// waitFor.
				new JpSocket("127.0.0.1", 10412).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	@BeforeAll
	static void setUp() throws Exception {
		System.setSecurityManager(SandBox.getInstance());
		udbRoot = JpDetailBean.getUnitDetail(common.getInstance());
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jplink','jp.brisarex.jplink.jplink','jp.brisarex');");
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('probe','jp.brisarex.ProbeUnit','jp.brisarex');");

		// 先に待ち受けている相手へjplinkが自分から接続し、相手が終わると自分がサーバになる
		JpServerSocket first = new JpServerSocket(10412);
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink;");
		Link link = new Link(first.accept());
		// jplink speaks the protocol as a client: JOIN, then NAME: with its name, then
		// PASS:anonymous, and after ENGAGE it sends its own information in a
		// setLinkUnitInformation command.
		link.expect("JOIN");
		link.out.println("NAME?");
		String strName = link.expect("NAME:").substring(5);
		link.out.println("PASS?");
		assertEquals("PASS:anonymous", link.in.readLine());
		link.out.println("JPSYSTEM:ENGAGE");
		link.expect("jp.brisarex.jplink.setLinkUnitInformation('" + strName + "'");
		assertTrue(jplink.isAccess(strName));
		first.close();
		link.socket.close();
		// Closing both sockets ends the link; jplink should then drop access for the name and
		// start listening itself.
		waitFor(() -> !jplink.isAccess(strName));
		waitForServer();
	}

	@Test
	void linkCarriesCommandsBothWays() throws Exception {
		StringBuffer stbAnswer = new StringBuffer();
		Link link = Link.join("tester", "anonymous", stbAnswer);
		assertEquals("JPSYSTEM:ENGAGE", stbAnswer.toString());
		String strInfo = link.expect("jp.brisarex.jplink.setLinkUnitInformation('tester','");
		assertTrue(strInfo.contains("JpSystem") || strInfo.contains("common"));
		// 相手のUnitInformationから擬似ユニットができる
		link.out.println("jp.brisarex.jplink.setLinkUnitInformation('tester','jp.brisarex&INFO_THIS_UNIT_NAME=x=common');");
		waitFor(() -> JpDetailBean.getInstance().getUnit("jp.tester") != null);

		link.out.println("jp.brisarex.setString('Said','over the link');");
		waitFor(() -> "over the link".equals(udbRoot.getString("Said")));
		JpDetailBean.JpCommandRunning("jp.tester.brisarex.navigate.setMassage('hello','I');");
		// A local command to jp.tester goes over the link with jp.tester replaced by jp and
		// without the trailing ';'.
		assertEquals("jp.brisarex.navigate.setMassage('hello','I')", link.expect("jp.brisarex.navigate"));

		link.socket.close();
		waitFor(() -> JpDetailBean.getInstance().getUnit("jp.tester") == null);
	}

	@Test
	void passwordDecidesWhoLinks() throws Exception {
		StringBuffer stbAnswer = new StringBuffer();
		// 断られた相手の名前は ' を含んでもそのまま記録される
		Link.join("o'bob", "wrong", stbAnswer);
		UnitDetailBean udbLink = JpDetailBean.getUnitDetail(JpDetailBean.getInstance().getUnit("jp.brisarex.jplink"));
		waitFor(() -> "o'bob".equals(udbLink.getString("JpLinkCutResult")));
		stbAnswer.setLength(0);
		Link.join("bob", "wrong", stbAnswer);
		// bob has no password yet, so a wrong one is refused with JOINERR.
		assertEquals("JOINERR", stbAnswer.toString());
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setNewAccessUnit('bob','secret');");
		stbAnswer.setLength(0);
		// 到達できなくなったソケットはGCで閉じられるので、つながったリンクを持っておく
		Link linkBob = Link.join("bob", "secret", stbAnswer);
		assertEquals("JPSYSTEM:ENGAGE", stbAnswer.toString());
		stbAnswer.setLength(0);
		// A second join under a name already linked is refused even with the right password.
		Link.join("bob", "secret", stbAnswer).in.readLine();
		assertEquals("JOINERR", stbAnswer.toString());
		// 断られた同名の接続は、つながっているリンクを開放しない
		System.gc();
		Thread.sleep(300);
		assertTrue(jplink.isAccess("bob"));
		linkBob.socket.close();
	}

	@Test
	void closedUnitRefusesLinkedCommands() throws Exception {
		StringBuffer stbAnswer = new StringBuffer();
		Link link = Link.join("closer", "anonymous", stbAnswer);
		UnitDetailBean udbProbe = JpDetailBean.getUnitDetail(JpDetailBean.getInstance().getUnit("jp.brisarex.probe"));
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.setClosedMode(true);");
		link.out.println("jp.brisarex.probe.setString('Said','linked');");
		link.out.println("jp.brisarex.setClosedMode(true);");
		link.out.println("jp.brisarex.setString('Barrier','closer');");
		// The Barrier write is sent last, so once it shows, the two earlier linked commands are
		// expected to have been handled.
		waitFor(() -> "closer".equals(udbRoot.getString("Barrier")));
		// Neither the write to the closed probe nor the linked setClosedMode on the root takes
		// effect, while local commands still reach the closed probe.
		assertNull(udbProbe.getString("Said"));
		assertFalse(udbRoot.isClosedMode());
		JpDetailBean.JpCommandRunning("jp.brisarex.probe.setString('Said','local');");
		assertEquals("local", udbProbe.getString("Said"));
		assertTrue(udbProbe.isClosedMode());
	}

	@Test
	void serverAcceptsAgainAfterRestart() throws Exception {
		((jplink) JpDetailBean.getInstance().getUnit("jp.brisarex.jplink")).closeJpServ();
		// 待ち受けスレッドが終わってから、もう一度サーバを起動する
		Thread.sleep(500);
		// doAction on jplink starts the server again.
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink;");
		StringBuffer stbAnswer = new StringBuffer();
		Link.join("again", "anonymous", stbAnswer).socket.close();
		assertEquals("JPSYSTEM:ENGAGE", stbAnswer.toString());
	}

	@Test
	void sandboxRefusesPlainSockets() throws Exception {
		// 他のホストへの通常のソケットは断られ、ローカル接続は許される
		assertThrows(SecurityException.class, () -> new Socket("192.0.2.1", 10412));
		new Socket("localhost", 10412).close();
		assertNotNull(new JpSocket("127.0.0.1", 10412));
		// Port 1 on the local host is expected to refuse the connection, which surfaces as a
		// SocketException.
		assertThrows(SocketException.class, () -> new JpSocket("127.0.0.1", 1).close());
	}
}
