/*
 * Plain serializable record of string fields plus a read flag, with no logic or checks of its own.
 */
package com.cyvotec.model;

import java.io.Serializable;

/**
 * 一条告警或状态记录 (/ALARM/rec).
 */
public class AlarmRecData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable only while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String autoid;
	private String datetime;
	private String node;
	private String type;
	private String info;
	/**
	 * False until set, so a freshly built record counts as unread.
	 */
	private boolean isread;
	/**
	 * Null until set, like every string field here; nothing checks its format.
	 */
	private String process;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}
}
