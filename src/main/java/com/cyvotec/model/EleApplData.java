/*
 * Version id plus an appendable list of EleApplRecData. setData adds rather than replaces, and
 * getDatas returns the live list, which OptionsPopupWindow reads names from.
 */
package com.cyvotec.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电器列表 (devices.xml) and its version.
 */
public class EleApplData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String verId;
	private List<EleApplRecData> datas = new ArrayList<EleApplRecData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public List<EleApplRecData> getDatas() {
		return datas;
	}

	public void setData(EleApplRecData data) {
		datas.add(data);
	}
}
