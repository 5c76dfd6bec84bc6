/*
 * Shows a dialog, owned by the given frame, that asks for the relative folder name to read from. A
 * message label, the text field with blank labels on each side, and the 読込 and 閉じる buttons are
 * stacked in one grid. Pressing Enter in the field or clicking 読込 runs a
 * jp.brisarex.setString('JarSet', …) command through JpDetailBean, built from the entered text by
 * JpCommand.getParamWord, and then hides and disposes the dialog. Blank input runs a warning
 * command and leaves the dialog open, and 閉じる only hides and disposes it.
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

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 * 読み込みフォルダ名を入力するダイヤログ定義
 */
class dlgPulgin extends JDialog implements ActionListener {

    //インスタンスの宣言
    JTextField txtFolder;
    JButton    ok;
    JButton    exit;
    JButton    cancel;
    boolean blnActiuon = true;

    //コンストラクタ
    public dlgPulgin(Frame myFrame){

        super(myFrame);

        //流れレイアウトの設置
        getContentPane().setLayout(new FlowLayout());

        // ウィンドウ・サイズを設定
        setBounds(0,0,400,150);

        // フォルダ入力名のテキストを設定
        txtFolder = new JTextField( );
        txtFolder.setEditable(true);
        // Registering on the field makes Enter fire actionPerformed, so it acts the same as the 読込
        // button.
        txtFolder.addActionListener(this);

        // ダイヤログ用JPanelをDialogJPanelにセット
        JPanel DialogJPanel = new JPanel();
        // Only three rows are added below, so the fourth grid cell stays empty under the buttons.
        DialogJPanel.setLayout(new GridLayout(4, 1));

        // 上段に表示メッセージを設定
        JLabel mesg1 = new JLabel("　　　　　読み込みを行う相対フォルダ名を入力してください　　　　　　　",JLabel.CENTER);
        DialogJPanel.add(mesg1);

        // 中段にテキスト入力欄を設定
        JPanel CenterJPanel = new JPanel();
        CenterJPanel.setLayout(new BorderLayout());
        CenterJPanel.add("Center", txtFolder);
        // The full-width-space labels on West and East pad the field so it does not span the whole
        // row.
        JLabel lblWest = new JLabel("　　　　　");
        CenterJPanel.add("West",lblWest);
        JLabel lblEast = new JLabel("　　　　　");
        CenterJPanel.add("East",lblEast);
        DialogJPanel.add(CenterJPanel);

        // 下段にボタンを設定
        JPanel ButtonJPanel = new JPanel();
        ok = new JButton("読込");
        ok.addActionListener(this);
        exit = new JButton("閉じる");
        exit.addActionListener(this);
        ButtonJPanel.add(ok);
        ButtonJPanel.add(exit);
        DialogJPanel.add(ButtonJPanel);

        // コンテントペーンを作成
        getContentPane().add(DialogJPanel);

    }  // コンストラクタの終わり

    // アクションパフォーマンスメソッドの設定
    public void actionPerformed(ActionEvent evt){

        // 実施したイベントを識別
        String strActionCommand = evt.getActionCommand();

        // The button and Enter in the field share this branch, so both use the same validation.
        if( ok == evt.getSource() | txtFolder == evt.getSource()){
            //登録フォルダ名をStringに格納
            String steWord = txtFolder.getText();

            // Whitespace-only text fails the trim check and gets the warning. For the button, an
            // action command that contains "change" in any case also leads to the warning. The
            // button's default command is its label 読込, so it passes. The field skips the command
            // check entirely. The text is passed on untrimmed.
            if (!"".equals(steWord.trim()) && (txtFolder == evt.getSource() || strActionCommand.toLowerCase().indexOf("change") < 0)){
                // グローバル変数にFolderを登録
                JpDetailBean.JpCommandRunning("jp.brisarex.setString('JarSet'," + JpCommand.getParamWord(steWord) + ");");

                // ダイヤログを閉じる
                setVisible(false);
                // dispose after hiding frees the dialog's window resources, so this instance is
                // not meant to be shown again.
                dispose();
            }
            else{
                //未入力の場合は警告メッセージを表示
                JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('フォルダ名が未入力です','W');");
            }

        }
        else if(exit == evt.getSource() ){
            // ダイヤログを閉じる
            setVisible(false);
            dispose();
        }
    }
}
