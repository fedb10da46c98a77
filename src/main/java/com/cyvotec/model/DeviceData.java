/*
 * Serializable holder for one box's login id, password, name, address, last failure text and two
 * flags. Tooles.readLoginData and saveLoginData store only loginId, passwork and name; the other
 * fields live in memory only.
 */
package com.cyvotec.model;

import java.io.Serializable;

/**
 * 一个电箱: its id, password, name, LAN address and state.
 */
public class DeviceData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginId;
	/**
	 * Written to SharedPreferences as it stands by Tooles.saveLoginData.
	 */
	private String passwork;
	private String name;
	private String ip;
	private String port;
	private String failMessage;
	/**
	 * Both flags start false.
	 */
	private boolean login;
	private boolean online;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPasswork() {
		return passwork;
	}

	public void setPasswork(String passwork) {
		this.passwork = passwork;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
