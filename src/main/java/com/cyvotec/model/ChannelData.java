/*
 * Serializable holder for one line's attributes: mostly strings, two booleans and two ints. It has
 * no logic; every value is stored as given. Readings are held as strings, so any arithmetic needs
 * parsing by the caller. A string field that was never set reads as null.
 */
package com.cyvotec.model;

import java.io.Serializable;

/**
 * 一条线路: the /RTD/CHANNELS/channel attributes and the local Channels settings.
 */
public class ChannelData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable only while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String infoId;
	private String name;
	/**
	 * False until setOc is called.
	 */
	private boolean oc;
	private String alarm;
	private String type;
	private String ver;
	private String model;
	private String specification;
	/**
	 * False until set.
	 */
	private boolean enablectrl;
	private String a_v;
	private String a_a;
	private String a_t;
	private String a_ld;
	private String a_p;
	private String a_wp;
	private String a_cosinp;
	private String power;
	private String mxgy;
	private String mxqy;
	private String mxgw;
	private String mxdw;
	private String mxld;
	private String mxgl;
	private String mxgg;
	/**
	 * An int, unlike most fields here; 0 until set.
	 */
	private int control;
	/**
	 * Also an int, 0 until set.
	 */
	private int visibility;
	/**
	 * Null until set; kept as a string like infoId.
	 */
	private String totalroadId;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOc() {
		return oc;
	}

	public void setOc(boolean oc) {
		this.oc = oc;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public boolean isEnablectrl() {
		return enablectrl;
	}

	public void setEnablectrl(boolean enablectrl) {
		this.enablectrl = enablectrl;
	}

	public String getA_v() {
		return a_v;
	}

	public void setA_v(String a_v) {
		this.a_v = a_v;
	}

	public String getA_a() {
		return a_a;
	}

	public void setA_a(String a_a) {
		this.a_a = a_a;
	}

	public String getA_t() {
		return a_t;
	}

	public void setA_t(String a_t) {
		this.a_t = a_t;
	}

	public String getA_ld() {
		return a_ld;
	}

	public void setA_ld(String a_ld) {
		this.a_ld = a_ld;
	}

	public String getA_p() {
		return a_p;
	}

	public void setA_p(String a_p) {
		this.a_p = a_p;
	}

	public void setA_wp(String a_wp) {
		this.a_wp = a_wp;
	}

	public void setA_cosinp(String a_cosinp) {
		this.a_cosinp = a_cosinp;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public void setMxgy(String mxgy) {
		this.mxgy = mxgy;
	}

	public void setMxqy(String mxqy) {
		this.mxqy = mxqy;
	}

	public void setMxgw(String mxgw) {
		this.mxgw = mxgw;
	}

	public void setMxdw(String mxdw) {
		this.mxdw = mxdw;
	}

	public void setMxld(String mxld) {
		this.mxld = mxld;
	}

	public void setMxgl(String mxgl) {
		this.mxgl = mxgl;
	}

	public String getMxgg() {
		return mxgg;
	}

	public void setMxgg(String mxgg) {
		this.mxgg = mxgg;
	}

	public int getControl() {
		return control;
	}

	public void setControl(int control) {
		this.control = control;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public String getTotalroadId() {
		return totalroadId;
	}

	public void setTotalroadId(String totalroadId) {
		this.totalroadId = totalroadId;
	}
}
