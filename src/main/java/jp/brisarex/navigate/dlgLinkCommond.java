/*
 * Shows a dialog that sends a typed Jp script to a connection chosen from the given Vector. It
 * does this by running a jp.brisarex.jplink.sendUnit command through
 * JpDetailBean.JpCommandRunning. actionPerformed treats the OK button and Enter in the command
 * field the same way: it checks the input, rewrites the command and closes the dialog only on
 * success. The close button hides and disposes the dialog.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;

/**
 * <P>
 * Jpスクリプトの送信
 * </P>
 */
class dlgLinkCommond extends JDialog implements ActionListener {

	JTextField txtCommand;

	JButton ok;

	JButton exit;

	JButton cancel;
	
	JComboBox cmbLink;

	boolean blnActiuon = true;

	/**
	 * 構築子
	 * 
	 * @param myFrame自分のフレーム
	 * @param vecLink接続済み群
	 */
	public dlgLinkCommond(Frame myFrame, Vector vecLink) {
		super(myFrame);

		getContentPane().setLayout(new FlowLayout());
		setBounds(0, 0, 600, 200);

		txtCommand = new JTextField();
		txtCommand.setEditable(true);
		// This listener lets Enter in the command field submit, because actionPerformed checks for
		// this field as well as the OK button.
		txtCommand.addActionListener(this);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4, 1));

		JLabel mesg1 = new JLabel("　　　送信対象と送信コマンドを入れてください　　　　", SwingConstants.CENTER);
		DialogJPanel.add(mesg1);

		JPanel CenterJPanel = new JPanel();
		CenterJPanel.setLayout(new BorderLayout());
		CenterJPanel.add(BorderLayout.CENTER, txtCommand);

		
		JLabel lblWest = new JLabel("JpScript：");
		CenterJPanel.add(BorderLayout.WEST, lblWest);
		
		JLabel lblEast = new JLabel("　");
		CenterJPanel.add(BorderLayout.EAST, lblEast);

		
		DialogJPanel.add(CenterJPanel);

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

		if (ok == evt.getSource() | txtCommand == evt.getSource() ) {

			String steLink = (String)cmbLink.getSelectedItem();
			String steWord = txtCommand.getText();
			
			// A warning is shown and the send is skipped when the command is blank after trimming,
			// when no connection is selected or the selection is the text "null", or when the
			// event is not from the command field and its action command contains "change" in any
			// letter case.
			if ("".equals(steWord.trim()) || "null".equals(steLink) || cmbLink.getSelectedItem() == null || (txtCommand != evt.getSource() && strActionCommand.toLowerCase().indexOf("change")>=0)) {

				JpDetailBean
				.JpCommandRunning("jp.brisarex.navigate.setMassage('コマンドが未入力、もしくは接続がなされていません','W');");
				
				return;
			}
			
			// Only commands that start with "jp." are sent. For example, with link "L1" and
			// command "jp.foo.run()" the prefix is cut to "foo.run()" and the script becomes
			// jp.brisarex.jplink.sendUnit.L1.foo.run(). Any other command shows an error and
			// leaves the dialog open.
			if (steWord.indexOf("jp.")==0){
				
				steWord = steWord.substring(steWord.indexOf("jp.")+3	,steWord.length());
				JpDetailBean.JpCommandRunning("jp.brisarex.jplink.sendUnit."+steLink+"."+steWord);
				setVisible(false);
				dispose();
				
			}else{

				JpDetailBean
				.JpCommandRunning("jp.brisarex.navigate.setMassage('コマンドにエラーがあります','W');");				
				
			}
			

		} else if (exit == evt.getSource()) {

			setVisible(false);
			dispose();
		}

	}
}
