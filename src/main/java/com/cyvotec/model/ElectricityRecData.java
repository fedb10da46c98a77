/*
 * Serializable record of one line's energy figures, all five fields null until set. The three
 * electricity values are strings, so any sum or difference needs parsing first.
 */
package com.cyvotec.model;

import java.io.Serializable;

/**
 * 一条线路的电量: last month's use and the meter at the end of last month and of last year.
 */
public class ElectricityRecData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String autoid;
	private String channel;
	/**
	 * Read through getLast_electricity; a value that was never set reads as null.
	 */
	private String last_electricity;
	private String total_electricity1;
	private String total_electricity2;

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getLast_electricity() {
		return last_electricity;
	}

	public void setLast_electricity(String last_electricity) {
		this.last_electricity = last_electricity;
	}

	public String getTotal_electricity1() {
		return total_electricity1;
	}

	public void setTotal_electricity1(String total_electricity1) {
		this.total_electricity1 = total_electricity1;
	}

	public String getTotal_electricity2() {
		return total_electricity2;
	}

	public void setTotal_electricity2(String total_electricity2) {
		this.total_electricity2 = total_electricity2;
	}
}
