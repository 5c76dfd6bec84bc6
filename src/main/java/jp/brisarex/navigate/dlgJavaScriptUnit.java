/*
 * Shows a dialog that loads a JavaScript Unit under a parent Unit chosen from the given name list.
 * It asks for the file path and a Unit name, then sends a jp.brisarex.jsu.doLoadUnit script
 * through JpDetailBean.JpCommandRunning. The constructor lays out five grid rows: message, parent
 * list, file row, name row and buttons. actionPerformed checks and sends the command for the set
 * button, fills the path from a chooser that adds JsuFilter for the select button, and closes the
 * dialog for the close button.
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
 * JavaScriptUnitの読込
 */
class dlgJavaScriptUnit extends JDialog implements ActionListener {

	JButton ok;

	JButton exit;

	JButton select;

	JButton cancel;

	JTextField txtFile;// ファイル名ボックス

	JTextField txtUnitName;// Unit名ボックス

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
	public dlgJavaScriptUnit(JFrame me, List<String> vecNameListData) {
		super(me);
		setTitle("JavaScriptUnit読込");
		getContentPane().setLayout(new FlowLayout());
		setBounds(0, 0, 400, 230);

		JPanel pnlMain = new JPanel();
		pnlMain.setLayout(new GridLayout(5, 1));

		JLabel lblMsg = new JLabel("親Unitを選択後、ファイル名、ユニット名を入力してください",
				SwingConstants.CENTER);
		pnlMain.add(lblMsg);

		JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());

		MyNameList = new JComboBox(vecNameListData.toArray());
		JpPanel.add(MyNameList, BorderLayout.CENTER);

		pnlMain.add(JpPanel);

		JPanel pnlFileSelect = new JPanel();
		pnlFileSelect.setLayout(new BorderLayout());

		select = new JButton("Jsu選択");
		select.addActionListener(this);

		pnlFileSelect.add(select, BorderLayout.WEST);

		txtFile = new JTextField();
		// Only the file field has a listener. Enter here reaches actionPerformed with no matching
		// branch, and Enter in the name field sends no event to this dialog at all.
		txtFile.addActionListener(this);

		pnlFileSelect.add(txtFile, BorderLayout.CENTER);

		pnlMain.add(pnlFileSelect);

		JPanel pnlUnitName = new JPanel();
		pnlUnitName.setLayout(new BorderLayout());

		JLabel lblUnitName = new JLabel("ユニット名称", SwingConstants.CENTER);
		pnlUnitName.add(lblUnitName, BorderLayout.WEST);

		txtUnitName = new JTextField();
		pnlUnitName.add(txtUnitName, BorderLayout.CENTER);

		pnlMain.add(pnlUnitName);

		JPanel ButtonJPanel = new JPanel();
		ok = new JButton("下層設定");
		ok.addActionListener(this);
		exit = new JButton("閉じる");
		exit.addActionListener(this);

		ButtonJPanel.add(ok);
		ButtonJPanel.add(exit);

		pnlMain.add(ButtonJPanel);

		getContentPane().add(pnlMain);

	}

	public void actionPerformed(ActionEvent evt) {

		if (ok == evt.getSource()) {

			// Both inputs are trimmed, so input made only of spaces counts as empty. The file is
			// checked before the name, and each failure shows one warning and returns with the
			// dialog still open.
			String strFileName = txtFile.getText().trim();

			String strUnitName = txtUnitName.getText().trim();

			if ("".equals(strFileName)) {

				JpDetailBean
						.JpCommandRunning("jp.brisarex.navigate.setMassage('ファイルが未選択です','W');");
				return;
			}

			if ("".equals(strUnitName)) {

				JpDetailBean
						.JpCommandRunning("jp.brisarex.navigate.setMassage('ユニット名称が未選択です','W');");
				return;
			}

			// For example, with parent "abc", file "a.jsu" and name "u1", the three getParamWord
			// results for "jp.abc", "a.jsu" and "u1" become the arguments of doLoadUnit, in that
			// order.
			String strJp = "jp." + MyNameList.getSelectedItem();

			JpDetailBean.JpCommandRunning("jp.brisarex.jsu.doLoadUnit(" + JpCommand.getParamWord(strJp)
					+ "," + JpCommand.getParamWord(strFileName) + "," + JpCommand.getParamWord(strUnitName) + ");");

			dispose();

		} else if (select == evt.getSource()) {

			JFileChooser chooser = new JFileChooser(System
					.getProperty("user.dir"));
			chooser.setDialogTitle("jsu選択");
			chooser.addChoosableFileFilter(new JsuFilter());
			int openAcept = chooser.showSaveDialog(this);

			// 0 is JFileChooser.APPROVE_OPTION. If the user cancels, the file field is left
			// unchanged.
			if (openAcept == 0) {
				File fileSendFile = chooser.getSelectedFile();
				String strSetFile = fileSendFile.toString();

				txtFile.setText(strSetFile);
			}

		} else if (exit == evt.getSource()) {

			setVisible(false);
			dispose();
		}

	}
}
