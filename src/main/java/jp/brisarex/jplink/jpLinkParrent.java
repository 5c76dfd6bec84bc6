/*
 * Base for both ends of a link; jpLinkCut reports a disconnect once by running a command that sets
 * JpLinkCutResult to the unit name.
 */
package jp.brisarex.jplink;

import jp.brisarex.jpcommand.JpCommand;

/**
 * socket接続の抽象クラス
 */
public abstract class jpLinkParrent {

	private boolean blnCut = true;
	public abstract String JpCommandRunning(String strCommand);
	abstract String getUnitName();
	abstract String getOldName();
	abstract boolean Close();

	public void jpLinkCut() {
		if(blnCut){
			jplink.JpCommandRunning("jp.brisarex.jplink.setString('JpLinkCutResult'," + JpCommand.getParamWord(getUnitName()) + ");");
			blnCut = false;
		}
	}

}
