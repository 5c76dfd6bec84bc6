/*
 * Contract for units: an action entry point and a unit-name listener callback.
 */
package jp.brisarex;

/**
 * 各種ユニットが実装していなくてはいけないインターフェース
 *
 */
public interface UnitBaseImpl {
	public abstract void doAction();

	public abstract void UnitInterfaceListener(String strUnitNM);
}
