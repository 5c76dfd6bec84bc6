/*
 * Shows a dialog where the user picks a parent Unit from the given name list and a Unit file, then
 * sends a jp.brisarex.setSubUnit script through JpDetailBean.JpCommandRunning. The file path can
 * be typed, or filled in by a file chooser that adds JarFilter. actionPerformed sends the command
 * for the set button, fills the path for the select button, and hides and disposes the dialog for
 * the close button.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 * <P>
 * サブUnitの読込ダイアログ
 * </P>
 */
class dlgChildUnit extends JDialog implements ActionListener {

	JTextField txtFile;

	JButton ok;

	JButton exit;

	JButton select;

	JButton cancel;

	/**
	 * This field is static, so each new dialog of this class replaces the combo box that
	 * actionPerformed reads in every instance.
	 */
	static JComboBox MyNameList;

	/**
	 * 構築子
	 * 
	 * @param me
	 *            フレーム
	 * @param vecNameListData
	 *            名前群
	 */
	public dlgChildUnit(JFrame me, List<String> vecNameListData) {
		super(me);
		setTitle("下層Unit読込");
		getContentPane().setLayout(new FlowLayout());
		setBounds(0, 0, 400, 200);

		txtFile = new JTextField();
		// Enter in this field reaches actionPerformed with the field as the source, which matches
		// none of the branches, so it does nothing.
		txtFile.addActionListener(this);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4, 1));

		JLabel lblMsg = new JLabel("親となるUnitを選択後、ファイル名を入力してください", SwingConstants.CENTER);
		DialogJPanel.add(lblMsg);

		JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());

		MyNameList = new JComboBox(vecNameListData.toArray());
		JpPanel.add(MyNameList, BorderLayout.CENTER);

		DialogJPanel.add(JpPanel);

		JPanel FileSelectPanel = new JPanel();
		FileSelectPanel.setLayout(new BorderLayout());

		select = new JButton("Jar選択");
		select.addActionListener(this);

		FileSelectPanel.add(select, BorderLayout.WEST);
		FileSelectPanel.add(txtFile, BorderLayout.CENTER);

		DialogJPanel.add(FileSelectPanel);

		JPanel ButtonJPanel = new JPanel();
		ok = new JButton("下層設定");
		ok.addActionListener(this);
		exit = new JButton("閉じる");
		exit.addActionListener(this);

		ButtonJPanel.add(ok);
		ButtonJPanel.add(exit);

		DialogJPanel.add(ButtonJPanel);

		getContentPane().add(DialogJPanel);

	}

	public void actionPerformed(ActionEvent evt) {

		if (ok == evt.getSource()) {

			String strFileName = txtFile.getText();
			// Only the exactly empty string is rejected. For example, with parent "abc" and file
			// "/w/u.jar" the script is jp.brisarex.setSubUnit( + getParamWord("jp.abc") + , +
			// getParamWord("/w/u.jar") + );.
			if (!"".equals(strFileName)) {

				String strJp = "jp." + MyNameList.getSelectedItem();

				JpDetailBean.JpCommandRunning("jp.brisarex.setSubUnit(" + JpCommand.getParamWord(strJp)
						+ "," + JpCommand.getParamWord(strFileName) + ");");

				dispose();

			} else {

				JpDetailBean
						.JpCommandRunning("jp.brisarex.navigate.setMassage('ファイルが未選択です','W');");

			}

		} else if (select == evt.getSource()) {

			// The chooser opens in the user.dir system property directory and is shown with
			// showSaveDialog, but here it only picks a path.
			JFileChooser chooser = new JFileChooser(System
					.getProperty("user.dir"));
			chooser.setDialogTitle("Unit選択");
			chooser.addChoosableFileFilter(new JarFilter());
			int openAcept = chooser.showSaveDialog(this);

			// 0 is JFileChooser.APPROVE_OPTION. If the user cancels, the text field keeps its
			// earlier value.
			if (openAcept == 0) {
				File fileSendFile = chooser.getSelectedFile();
				String strSetFile = fileSendFile.toString();

				// This only fills in the path, and nothing is loaded until the set button is
				// pressed, so the user can still edit it.
				txtFile.setText(strSetFile);
			}

		} else if (exit == evt.getSource()) {

			setVisible(false);
			dispose();
		}

	}

}
