/*
 * Management window that is also a unit. It shows the unit tree built from JpDetailBean, the
 * information of the selected unit, a log pane fed by its NaviLog child and a message line, and
 * opens one dialog per menu entry. The tree is rebuilt on the event dispatch thread whenever
 * setTreeRepaint is called, including when the window first opens. Selecting a node rebuilds its
 * dotted path and looks up its UnitInformation. Each menu action recomputes the unit path list and
 * the connection list from the "ConnList" detail field before creating its dialog.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.common;
import jp.brisarex.info.UnitInformation;

/**
 * 管理用ユニット なびGate
 * ユニットツリー、選択ユニットの情報、ログ、メッセージ行と各ダイアログのメニューを持つ。
 */
public class NaviGate extends JFrame implements UnitBaseImpl, ActionListener, TreeSelectionListener {

	/**
	 * Read by NaviLog.isUse; it is set only in windowClosing, just before the program exits.
	 */
	boolean blnClosed = false;

	NaviLog log = new NaviLog(this);

	/**
	 * Placeholder root that the first repaint replaces with a full model.
	 */
	JTree treeUnit = new JTree(new DefaultMutableTreeNode("jp"));

	JTextArea txtInfo = new JTextArea();

	JLabel lblMassage = new JLabel(" ");

	/**
	 * Menu items in creation order; actionPerformed picks a dialog by an item's index here, so
	 * this order must stay in step with strMenus.
	 */
	List<JMenuItem> lstMenu = new ArrayList<JMenuItem>();

	public NaviGate() {
		super("なびGate");
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
		myUdb.setString("UnitName", "なびGate");
		myUdb.setString("version", "1.0.0");

		JMenuBar menuBar = new JMenuBar();
		JMenu menuUnit = new JMenu("Unit");
		JMenu menuLink = new JMenu("Link");
		String[] strMenus = { "読込", "下層Unit読込", "下層Unit群読込", "JavaScriptUnit読込", "リンク接続", "リンク解除", "コマンド送信" };
		for (int i = 0; i < strMenus.length; i++) {
			JMenuItem item = new JMenuItem(strMenus[i]);
			item.addActionListener(this);
			lstMenu.add(item);
			(i < 4 ? menuUnit : menuLink).add(item);
		}
		menuBar.add(menuUnit);
		menuBar.add(menuLink);
		setJMenuBar(menuBar);

		txtInfo.setEditable(false);
		treeUnit.addTreeSelectionListener(this);
		JSplitPane pnlUpper = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(treeUnit), new JScrollPane(txtInfo));
		pnlUpper.setDividerLocation(220);
		JSplitPane pnlMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pnlUpper, new JScrollPane(log.txtLog));
		pnlMain.setDividerLocation(260);
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(lblMassage, BorderLayout.SOUTH);
		setBounds(0, 0, 800, 600);

		// 閉じるとプログラムを終了する
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// The first tree build happens once the window is actually opened.
				setTreeRepaint();
			}

			public void windowClosing(WindowEvent e) {
				blnClosed = true;
				System.exit(0);
			}
		});
	}

	/**
	 * ログユニットを下層 default として配置する。
	 * ロガーへの登録は Simplex が logprint の配置後に行う。
	 */
	public void doAction() {
		// This guard keeps repeated doAction calls from placing the log unit twice; it runs only
		// when this unit has no instance map or no "default" entry.
		if (JpDetailBean.getInstance(this) == null || JpDetailBean.getInstance(this).get("default") == null) {
			// MyJpPathの設定前に登録し、JpDetailBean.setからのsetLogger要求を起こさない
			JpDetailBean.setInstance(this);
			JpDetailBean.getInstance(this).set("default", log);
			// Placement then gives the log unit its name and its MyJpPath and ParentJpPath under
			// this unit.
			common.getInstance().setUnit(this, log, "default");
		}
	}

	public void UnitInterfaceListener(String strUnitNM) {
	}

	/**
	 * ウィンドウを表示する（Jpコマンドの show(); や setVisible(true); はイベントディスパッチスレッドで行う）
	 */
	@Override
	@Deprecated
	public void show() {
		// Swing must be touched on the event dispatch thread, so a call from another thread is
		// queued there instead.
		if (SwingUtilities.isEventDispatchThread()) {
			super.show();
		} else {
			SwingUtilities.invokeLater(() -> super.show());
		}
	}

	/**
	 * メッセージを表示してウィンドウを表示する
	 */
	public void show(String strMassage) {
		lblMassage.setText(strMassage);
		show();
	}

	/**
	 * メッセージ行に表示し、その種別でログを出力する
	 */
	public void setMassage(String strMassage, String strType) {
		lblMassage.setText(strMassage);
		LogPrint.setLogPrint(strMassage, strType);
	}

	/**
	 * ユニットツリーを作り直し、ルートを選択する
	 */
	public void setTreeRepaint() {
		// The whole rebuild is queued, so it may finish after the caller has already returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DefaultMutableTreeNode nodeRoot = new DefaultMutableTreeNode("jp");
				addTreeNode(nodeRoot, JpDetailBean.getInstance(), "", new ArrayList<String>());
				treeUnit.setModel(new DefaultTreeModel(nodeRoot));
				// getRowCount grows as rows expand, so this loop also reaches nested rows and ends
				// with the whole tree open.
				for (int i = 0; i < treeUnit.getRowCount(); i++) {
					treeUnit.expandRow(i);
				}
				// Row 0 is the "jp" root, so this selects its first child and triggers
				// valueChanged to show that child's information.
				treeUnit.setSelectionRow(1);
			}
		});
	}

	/**
	 * JpDetailBeanのユニットをツリーに加え、パス（jp.無し）を一覧に加える
	 */
	private void addTreeNode(DefaultMutableTreeNode nodeSuper, JpDetailBean jdb, String strSuperPath, List<String> lstPath) {
		// Depth-first walk that adds a node per unit and records its dotted path. Example: a top
		// unit "brisarex" with a child "navigate" records "brisarex" and then "brisarex.navigate".
		// A null bean ends the branch.
		for (int i = 0; jdb != null && i < jdb.size(); i++) {
			String strPath = strSuperPath + jdb.getUnitName(i);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(jdb.getUnitName(i));
			nodeSuper.add(node);
			lstPath.add(strPath);
			addTreeNode(node, JpDetailBean.getInstance(jdb.get(i)), strPath + ".", lstPath);
		}
	}

	/**
	 * 選択ユニットの情報を表示する
	 */
	public void valueChanged(TreeSelectionEvent e) {
		Object[] objNodes = e.getPath().getPath();
		String strPath = "jp";
		// Skips element 0, the "jp" root; for example, root, brisarex and navigate give
		// "jp.brisarex.navigate".
		for (int i = 1; i < objNodes.length; i++) {
			strPath += "." + objNodes[i];
		}
		UnitInformation info = JpDetailBean.getUnitInformation(strPath);
		// With no information for the path, only the path itself is shown.
		if (info == null) {
			txtInfo.setText(strPath);
			return;
		}
		StringBuffer stbInfo = new StringBuffer(strPath + "\n");
		for (String strKey : info.getInfoKeyList()) {
			// One line per key: its title, then all of its values joined by ", ".
			stbInfo.append(info.getTitle(strKey) + " : " + String.join(", ", info.getInfoValueList(strKey)) + "\n");
		}
		txtInfo.setText(stbInfo.toString());
		// Scrolls back to the top after the text is replaced.
		txtInfo.setCaretPosition(0);
	}

	/**
	 * メニューから各ダイアログを開く
	 */
	public void actionPerformed(ActionEvent e) {
		List<String> lstPath = new ArrayList<String>();
		// A throwaway root is passed because only the filled path list is needed here.
		addTreeNode(new DefaultMutableTreeNode(), JpDetailBean.getInstance(), "", lstPath);
		Vector<String> vecConn = new Vector<String>();
		String strConnList = JpDetailBean.getUnitDetail(this).getString("ConnList");
		// A null ConnList counts as empty, and empty pieces from split, such as those from "" or
		// ",a", are dropped.
		for (String strConn : (strConnList == null ? "" : strConnList).split(",")) {
			if (!"".equals(strConn)) {
				vecConn.add(strConn);
			}
		}
		JDialog dialog;
		// Indexes 0 to 5 match fixed entries; any other index, including -1, opens the command
		// dialog.
		switch (lstMenu.indexOf(e.getSource())) {
		case 0:
			dialog = new dlgPulgin(this);
			break;
		case 1:
			dialog = new dlgChildUnit(this, lstPath);
			break;
		case 2:
			dialog = new dlgChildFolderUnit(this, lstPath);
			break;
		case 3:
			dialog = new dlgJavaScriptUnit(this, lstPath);
			break;
		case 4:
			dialog = new dlgLinkOpen(this);
			break;
		case 5:
			dialog = new dlgLinkRemove(this, vecConn);
			break;
		default:
			dialog = new dlgLinkCommond(this, vecConn);
		}
		dialog.setVisible(true);
	}
}
