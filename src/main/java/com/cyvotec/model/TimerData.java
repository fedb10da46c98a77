/*
 * Version id plus an appendable list of TimerRecData; setData adds rather than replaces, and
 * getDatas returns the live list.
 */
package com.cyvotec.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定时列表 (timer.xml) and its version.
 */
public class TimerData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String verId;
	private List<TimerRecData> datas = new ArrayList<TimerRecData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public List<TimerRecData> getDatas() {
		return datas;
	}

	public void setData(TimerRecData data) {
		datas.add(data);
	}
}
