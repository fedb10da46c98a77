/*
 * Serializable record of one appliance; all fields are strings, null until set, with no checks
 * here. OptionsPopupWindow lists its name only when it is non-empty; a record with a null or empty
 * name is left out of that list.
 */
package com.cyvotec.model;

import java.io.Serializable;

/**
 * 一个电器 (/DEVICES/rec).
 */
public class EleApplRecData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String autoid;
	private String channel;
	private String type;
	private String name;
	private String power;
	private String sleeppower;
	/**
	 * Kept as a string, with no allowed values enforced here.
	 */
	private String status;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getSleeppower() {
		return sleeppower;
	}

	public void setSleeppower(String sleeppower) {
		this.sleeppower = sleeppower;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
