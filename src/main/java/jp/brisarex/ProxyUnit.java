/*
 * A unit with no behaviour of its own that carries a UnitInformation in its detail bean under the
 * key UnitInformation. Its reflect-unit path is read from and written to that info's tree path.
 */
package jp.brisarex;

import jp.brisarex.info.UnitInformation;

/**
 * 擬似ユニットクラス
 * 
 */
public class ProxyUnit extends UnitBaseCtrl {

	@Override
	public void UnitInterfaceListener(String tmpUnitNm) {
		// nop
	}

	@Override
	public void doAction() {
		// nop
	}

	/**
	 * コンストラクタ
	 * 
	 */
	public ProxyUnit() {

	}

	public ProxyUnit(UnitInformation tmpInfo, String strUnitName) {
		// The info is stored first, then the unit name, both in the bean returned by
		// JpDetailBean.getUnitDetail.
		setUnitInformation(tmpInfo);

		UnitDetailBean Udb = JpDetailBean.getUnitDetail(this);

		Udb.setUnitNM(strUnitName);

	}

	public UnitInformation getUnitInformation() {

		// Reads through JpDetailBean, which also adds child information on every call.
		return JpDetailBean.getUnitInformation(this);
	}

	public void setUnitInformation(UnitInformation tmpInfo) {

		UnitDetailBean Udb = JpDetailBean.getUnitDetail(this);

		Udb.set("UnitInformation", tmpInfo);

	}

	public String getStrReflectUnit() {

		UnitInformation Info = JpDetailBean.getUnitInformation(this);

		if (Info == null) {
			return null;
		} else {
			return Info.getTreePath();
		}
	}

	public void setStrReflectUnit(String strReflectUnit) {

		UnitInformation Info = JpDetailBean.getUnitInformation(this);

		if (Info == null) {
			return;
		} else {
			Info.setTreePath(strReflectUnit);
		}
	}

}
