/*
 * Shows a dialog where the user picks one entry from the given Vector of connections and closes it
 * by sending a jp.brisarex.jplink.setGateClose script through JpDetailBean.JpCommandRunning. The
 * OK button checks the selection, sends the command and closes the dialog. The close button only
 * hides and disposes the dialog.
 */
package jp.brisarex.navigate;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 * <P>Jp接続解除のダイアログ</P>
 */
class dlgLinkRemove extends JDialog implements ActionListener {

	JButton ok;

	JButton exit;

	JButton cancel;

	JComboBox cmbLink;

	boolean blnActiuon = true;
	
	/**
	 * 構築子
	 * @param myFrame　メインフレーム
	 * @param vecLink　接続群
	 */
	public dlgLinkRemove(Frame myFrame, Vector vecLink) {
		super(myFrame);

		getContentPane().setLayout(new FlowLayout());
		setBounds(0, 0, 400, 150);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4, 1));

		JLabel mesg1 = new JLabel("　　　開放対象を選択してください　　　　", SwingConstants.CENTER);
		DialogJPanel.add(mesg1);


		cmbLink = new JComboBox(vecLink);
		DialogJPanel.add(cmbLink);

		JPanel ButtonJPanel = new JPanel();
		ok = new JButton("実行");
		ok.addActionListener(this);
		exit = new JButton("閉じる");
		exit.addActionListener(this);

		ButtonJPanel.add(ok);
		ButtonJPanel.add(exit);

		DialogJPanel.add(ButtonJPanel);

		getContentPane().add(DialogJPanel);

	}

	public void actionPerformed(ActionEvent evt) {


		String strActionCommand = evt.getActionCommand();
		
		if (ok == evt.getSource()) {

			String steLink = (String)cmbLink.getSelectedItem();
			
			// A warning is shown and nothing is sent when there is no selection, when the selected
			// text is "null", or when the action command contains "change" in any letter case.
			if ("null".equals(steLink) || cmbLink.getSelectedItem() == null || strActionCommand.toLowerCase().indexOf("change")>=0) {

				JpDetailBean
				.JpCommandRunning("jp.brisarex.navigate.setMassage('コマンドが未入力、もしくは接続がなされていません','W');");
				
				return;
			}
			
				// For example, selecting "L1" sends jp.brisarex.jplink.setGateClose( +
				// getParamWord("L1") + );, and the dialog is then hidden and disposed.
				JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setGateClose("+JpCommand.getParamWord(steLink)+");");
				
				setVisible(false);
				dispose();
	
		} else if (exit == evt.getSource()) {

			setVisible(false);
			dispose();
		}

	}
}
