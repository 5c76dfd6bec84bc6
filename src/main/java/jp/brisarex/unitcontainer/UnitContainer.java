package jp.brisarex.unitcontainer;

import jp.brisarex.UnitBaseCtrl;

/**
 * ユニットを格納するモジュール。
 */
public abstract class UnitContainer extends UnitBaseCtrl implements Terminable{

	/**
	 * ユニットのメイン処理
	 * ユニットの処理を実行する時に利用される。
	 */
	public abstract void doAction();
	
	/**
	 * 各イベントを受け取った場合の相手対象となる。
	 * 外部からイベントを受け取った時の受け口となり、
	 * 自身の下に対象となるユニットを登録し、連鎖させる場合に利用される。
	 * @param strEvent イベントのタイプ
	 */
	public abstract void UnitInterfaceListener(String strEvent);

	/**
	 * 終了処理
	 * ユニットの終了時に呼び出される。
	 * 各ユニット毎に終了処理の記述を行わなくてはならない。
	 * treeの最後の末端を終端としている
	 */	
	public abstract void doQuit();

}
