package jp.brisarex.unitcontainer;

/**
 * treeの末端を終端とするため、インターフェイスを通して、終了処理を呼び出す
 */
public interface Terminable {
	/**
	 * 各終端毎の処理
	 * 実行されたときに、終端として、終了処理を行う。
	 */
	void doQuit();

}
