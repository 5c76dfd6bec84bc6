/*
 * Shows a dialog where the user picks a parent Unit from the given name list and types a folder
 * name, then sends a jp.brisarex.setSubFolderUnit script through JpDetailBean.JpCommandRunning.
 * The constructor builds the form. actionPerformed handles the two buttons: the set button checks
 * the folder and sends the command, and the close button hides and disposes the dialog.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 * <P>
 * サブフォルダの群読込ダイアログ
 * </P>
 */
class dlgChildFolderUnit extends JDialog implements ActionListener {

	JTextField txtFolder;

	JButton ok;

	JButton exit;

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
	 *            名前のリスト
	 */
	public dlgChildFolderUnit(JFrame me, List<String> vecNameListData) {
		super(me);
		setTitle("下層Unit群読込");
		getContentPane().setLayout(new FlowLayout());
		setBounds(0, 0, 400, 200);

		txtFolder = new JTextField();
		// Pressing Enter here reaches actionPerformed with this field as the source, which matches
		// neither branch, so nothing happens.
		txtFolder.addActionListener(this);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4, 1));

		JLabel lblMsg = new JLabel("親となるUnitを選択後、フォルダ名を入力してください", SwingConstants.CENTER);
		DialogJPanel.add(lblMsg);

		JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());

		MyNameList = new JComboBox(vecNameListData.toArray());
		JpPanel.add(MyNameList, BorderLayout.CENTER);

		DialogJPanel.add(JpPanel);

		JPanel FileSelectPanel = new JPanel();
		FileSelectPanel.setLayout(new BorderLayout());

		FileSelectPanel.add(txtFolder, BorderLayout.CENTER);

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

			String strFolderName = txtFolder.getText();
			// Only the exactly empty string is rejected, so a folder name made of spaces still
			// passes. For example, with parent "abc" and folder "sub" the script is built from
			// getParamWord("jp.abc") and getParamWord("sub").
			if (!"".equals(strFolderName)) {

				String strJp = "jp." + MyNameList.getSelectedItem();

				JpDetailBean.JpCommandRunning("jp.brisarex.setSubFolderUnit("
						+ JpCommand.getParamWord(strJp) + "," + JpCommand.getParamWord(strFolderName) + ");");

				// The dialog is disposed only after a command is sent. On the warning branch it
				// stays open so the user can enter a folder.
				dispose();

			} else {

				JpDetailBean
						.JpCommandRunning("jp.brisarex.navigate.setMassage('フォルダが未入力です','W');");
			}

		} else if (exit == evt.getSource()) {

			setVisible(false);
			dispose();
		}

	}

}
