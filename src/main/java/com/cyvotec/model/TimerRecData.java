/*
 * Serializable record of one timer: channel, weekday, time and status. All are strings, null until
 * set, with no parsing or checks here, so their formats are whatever the caller puts in.
 */
package com.cyvotec.model;

import java.io.Serializable;

/**
 * 一个定时 (/TIMER/rec).
 */
public class TimerRecData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String autoid;
	private String channel;
	private String weekday;
	private String time;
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

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
