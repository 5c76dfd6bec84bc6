/*
 * Starts the system with this test object as the start class and null arguments. The Jp-Unit in
 * the MANIFEST.MF beside this class names a class that cannot be made, so the navi window must be
 * visible with the fallback message naming "nosuch".
 */
package jp.brisarex.unitloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.brisarex.JpDetailBean;
import jp.brisarex.Simplex;

/**
 * クラスの横の MANIFEST.MF にある Jp-Unit が作れない場合はなびGateを表示する（Xvfb上で実行）
 */
class ManifestStartErrorTest {

	@Test
	void unknownUnitClassOpensNaviGate() throws Exception {
		Simplex.main(new ManifestStartErrorTest(), null);
		SwingUtilities.invokeAndWait(() -> { });
		JFrame navi = (JFrame) JpDetailBean.getInstance().getUnit("jp.brisarex.navigate");
		assertTrue(navi.isVisible());
		// The message label is the component in the SOUTH slot of the content pane's BorderLayout.
		JLabel label = (JLabel) ((BorderLayout) navi.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		assertEquals("ローカルユニット( nosuch )が起動できません。管理用UnitなびGateを暫定起動します", label.getText());
	}
}
