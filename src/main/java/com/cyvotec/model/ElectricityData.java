/*
 * Version id plus a HashMap of ElectricityRecData keyed by a string id. getDatas returns the live
 * map, so callers fill and read it directly, and a repeated key replaces the earlier record.
 */
package com.cyvotec.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 电量 records keyed by line id, and their version.
 */
public class ElectricityData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String verId;
	private HashMap<String, ElectricityRecData> datas = new HashMap<String, ElectricityRecData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public HashMap<String, ElectricityRecData> getDatas() {
		return datas;
	}
}
