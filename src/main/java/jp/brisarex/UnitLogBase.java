package jp.brisarex;

public interface UnitLogBase {
	public boolean isUse();

	/**
	 * ログを生成します
	 *
	 * @param strTag
	 * @param strMessage
	 */
	public void info(String strTag, String strMessage);

	/**
	 * ログを生成します
	 *
	 * @param strTag　タグ参照名
	 * @param objMessage　加工されたオブジェクトデータ情報として
	 */
	public void info(String strTag, Object objMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param strMessage
	 */
	public void debug(String strTag, String strMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param objMessage
	 */
	public void debug(String strTag, Object objMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param strMessage
	 */
	public void error(String strTag, String strMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param objMessage
	 */
	public void error(String strTag, Object objMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param strMessage
	 */
	public void fatal(String strTag, String strMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param objMessage
	 */
	public void fatal(String strTag, Object objMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param strMessage
	 */
	public void warn(String strTag, String strMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param objMessage
	 */
	public void warn(String strTag, Object objMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param strMessage
	 */
	public void trace(String strTag, String strMessage);

	/**
	 * ログを生成します。
	 *
	 * @param strTag
	 * @param objMessage
	 */
	public void trace(String strTag, Object objMessage);
}
