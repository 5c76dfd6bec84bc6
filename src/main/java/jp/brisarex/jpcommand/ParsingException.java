package jp.brisarex.jpcommand;

/**
 * コマンドのパース時に例外が発生した場合にスローされる例外です。
 */
public class ParsingException extends Exception {
	private String parsingStr;
	
	public static final String SYNTAX_ERROR = "コマンドの書式が正しくありません。";
	public static final String NULL_COMMAND = "コマンドに内容が含まれていません。";
	public static final String METHOD_NOT_FOUND = "対象のメソッドが見つかりません。";
	public static final String UNIT_NOT_FOUND = "対象のユニットが見つかりません。";
	public static final String ILLEGAL_ARGUMENT = "コマンドの引数部分の書式が正しくありません。";
	public static final String UNIT_CLOSED = "ユニットが自閉症モードです。";
	
	/**
	 * コンストラクタ。
	 * メッセージを指定します。
	 * @param command 例外原因となったコマンド文字列
	 * @param message エラーメッセージ
	 */
	public ParsingException(String command, String message) {
		super(message);
		this.parsingStr = command;
	}

	/**
	 * コンストラクタ。
	 * メッセージ、原因Throwableを指定します。
	 * @param command 例外原因となったコマンド文字列
	 * @param message エラーメッセージ
	 * @param cause 原因Throwable
	 */
	public ParsingException(String command, String message, Throwable cause) {
		super(message, cause);
		this.parsingStr = command;
	}
	
	/**
	 * 例外の原因となったコマンド文字列を取得します。
	 * @return 例外原因となったコマンド文字列
	 */
	public String getParsingData() {
		return this.parsingStr;
	}
	
	@Override
	public String toString() {
		return super.toString() + "(" + this.parsingStr + ")";
	}
	
}
