/*
 * Plays a peer that accepts jplink's connection and reads its JOIN, then stops listening and drops
 * the connection before answering. The test passes when jplink then starts its own server on port
 * 10412, as waitForServer observes.
 */
package jp.brisarex.jplink;

import org.junit.jupiter.api.Test;

import jp.brisarex.JpDetailBean;
import jp.brisarex.common;
import jp.brisarex.sandbox.SandBox;
import jp.brisarex.socket.JpServerSocket;

/**
 * ENGAGE前に切れたサーバ接続のテスト
 */
class JpLinkDropTest {

	@Test
	void linkDroppedBeforeEngageMakesOwnServer() throws Exception {
		System.setSecurityManager(SandBox.getInstance());
		common.getInstance();
		JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jplink','jp.brisarex.jplink.jplink','jp.brisarex');");

		// 終了中の相手：JOINを受けたあと待ち受けをやめ、接続も切る
		JpServerSocket first = new JpServerSocket(10412);
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink;");
		JpLinkTest.Link link = new JpLinkTest.Link(first.accept());
		link.expect("JOIN");
		first.close();
		link.socket.close();
		// 接続不可時には自身がサーバになる
		JpLinkTest.waitForServer();
	}
}
