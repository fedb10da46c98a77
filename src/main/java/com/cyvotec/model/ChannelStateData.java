/*
 * Pairs an on/off boolean with a date string; Tooles.channelState parses that string as yyyy-MM-dd
 * HH:mm:ss to decide whether the state is still fresh.
 */
package com.cyvotec.model;

/**
 * A line state switched over the server, with the time it was sent.
 */
public class ChannelStateData {
	private boolean state;
	private String date;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
