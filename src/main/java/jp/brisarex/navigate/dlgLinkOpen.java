/*
 * Shows a dialog that collects connection details (terminal, port, connection name and password)
 * and sends a jp.brisarex.jplink.setGateOpen script through JpDetailBean.JpCommandRunning. The
 * constructor lays out one labelled text row for each value, with the port and password filled in
 * beforehand. actionPerformed treats the OK button and Enter in the terminal field as a submit: it
 * parses the port, checks all four fields, then sends the command and closes. The close button
 * only hides and disposes the dialog.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 * <P>
 * Jp接続情報のダイアログ
 * </P>
 */
class dlgLinkOpen extends JDialog implements ActionListener {

	JButton ok;

	JButton exit;

	JButton cancel;

	JTextField txtServ;

	JTextField txtPort;

	JTextField txtName;

	JTextField txtPass;

	boolean blnActiuon = true;

	/**
	 * 構築子
	 * 
	 * @param myFrame
	 *            メインフレーム
	 */
	public dlgLinkOpen(Frame myFrame) {
		super(myFrame);

		getContentPane().setLayout(new FlowLayout());
		setBounds(0, 0, 400, 250);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(6, 1));

		JLabel mesg1 = new JLabel("　　　リンク情報を入れてください　　　　",
				SwingConstants.CENTER);
		DialogJPanel.add(mesg1);

		JPanel CenterJPanel1 = new JPanel();
		CenterJPanel1.setLayout(new BorderLayout());
		txtServ = new JTextField();
		txtServ.setEditable(true);
		// Enter in this field submits, because actionPerformed checks for txtServ. The other text
		// fields also register this listener, but their Enter events match no branch and do
		// nothing.
		txtServ.addActionListener(this);

		JLabel lblWest1 = new JLabel("Jp端末　　");
		JLabel lblEast1 = new JLabel("　");
		CenterJPanel1.add(BorderLayout.CENTER, txtServ);
		CenterJPanel1.add(BorderLayout.WEST, lblWest1);
		CenterJPanel1.add(BorderLayout.EAST, lblEast1);

		DialogJPanel.add(CenterJPanel1);

		JPanel CenterJPanel2 = new JPanel();
		CenterJPanel2.setLayout(new BorderLayout());
		txtPort = new JTextField();
		txtPort.setEditable(true);
		txtPort.addActionListener(this);
		// The port field starts with this value, and the user may overwrite it.
		txtPort.setText("10412");

		JLabel lblWest2 = new JLabel("Jpポート　");
		JLabel lblEast2 = new JLabel("　");
		CenterJPanel2.add(BorderLayout.CENTER, txtPort);
		CenterJPanel2.add(BorderLayout.WEST, lblWest2);
		CenterJPanel2.add(BorderLayout.EAST, lblEast2);

		DialogJPanel.add(CenterJPanel2);

		JPanel CenterJPanel3 = new JPanel();
		CenterJPanel3.setLayout(new BorderLayout());
		txtName = new JTextField();
		txtName.setEditable(true);
		txtName.addActionListener(this);
		txtName.setText("");

		JLabel lblWest3 = new JLabel("接続名　　");
		JLabel lblEast3 = new JLabel("　");
		CenterJPanel3.add(BorderLayout.CENTER, txtName);
		CenterJPanel3.add(BorderLayout.WEST, lblWest3);
		CenterJPanel3.add(BorderLayout.EAST, lblEast3);
		DialogJPanel.add(CenterJPanel3);

		JPanel CenterJPanel4 = new JPanel();
		CenterJPanel4.setLayout(new BorderLayout());
		txtPass = new JTextField();
		txtPass.setEditable(true);
		txtPass.addActionListener(this);
		// The password field starts filled, so it passes the non-empty check unless the user
		// clears it.
		txtPass.setText("anonymous");

		JLabel lblWest4 = new JLabel("パスワード");
		JLabel lblEast4 = new JLabel("　");
		CenterJPanel4.add(BorderLayout.CENTER, txtPass);
		CenterJPanel4.add(BorderLayout.WEST, lblWest4);
		CenterJPanel4.add(BorderLayout.EAST, lblEast4);
		DialogJPanel.add(CenterJPanel4);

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
		
		if (ok == evt.getSource() | txtServ == evt.getSource()) {


			String steServ = txtServ.getText();
			String stePort = txtPort.getText();
			String steName = txtName.getText();
			String stePass = txtPass.getText();

			int intPort = 10412;
			// The port is parsed before the empty checks. Because Integer.parseInt rejects both
			// empty text and surrounding spaces, a blank port or " 10412" gets the numeric
			// warning, not the missing-input one, and the method returns with the dialog open.
			try {
				intPort = Integer.parseInt(stePort);
			} catch (Exception e) {

				JpDetailBean
						.JpCommandRunning("jp.brisarex.navigate.setMassage('ポートは数値です','W');");

				return;

			}
			// All four fields must be non-blank after trimming. A submit that does not come from
			// the terminal field is also rejected when its action command contains "change" in any
			// letter case.
			if ("".equals(steServ.trim()) || "".equals(stePort.trim())
					|| "".equals(steName.trim()) || "".equals(stePass.trim())
					|| (txtServ != evt.getSource() && strActionCommand.toLowerCase().indexOf("change")>=0)) {

				JpDetailBean
						.JpCommandRunning("jp.brisarex.navigate.setMassage('接続情報が未入力です','W');");

				return;
			}

			// The port is put into the script as a bare number, and the other three values go
			// through getParamWord. For example, terminal "h1", port 10412, name "n1" and password
			// "p" give
			// setGateOpen(getParamWord("h1"),10412,getParamWord("n1"),getParamWord("p"));.
			JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setGateOpen("
					+ JpCommand.getParamWord(steServ) + "," + intPort + "," + JpCommand.getParamWord(steName) + ","
					+ JpCommand.getParamWord(stePass) + ");");

			setVisible(false);
			dispose();

		} else if (exit == evt.getSource()) {

			setVisible(false);
			dispose();
		}

	}
}
