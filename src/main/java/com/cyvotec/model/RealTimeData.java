/*
 * Serializable snapshot holding Wi-Fi settings, a device id, a timestamp string and two appendable
 * ChannelData lists. setData and setTotalRoadData append to datas and totalRoadDatas, and the
 * getters return the live lists. Filling the same object twice therefore doubles the entries, so
 * each new snapshot needs a new object.
 */
package com.cyvotec.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 实时数据: the box's Wi-Fi settings and every line with its readings.
 */
public class RealTimeData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String verId;
	private String ssID;
	private String ssIDPWD;
	private String deviceId;
	private String dateTime;
	private List<ChannelData> datas = new ArrayList<ChannelData>();
	private List<ChannelData> totalRoadDatas = new ArrayList<ChannelData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public String getSsID() {
		return ssID;
	}

	public void setSsID(String ssID) {
		this.ssID = ssID;
	}

	public String getSsIDPWD() {
		return ssIDPWD;
	}

	public void setSsIDPWD(String ssIDPWD) {
		this.ssIDPWD = ssIDPWD;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public List<ChannelData> getDatas() {
		return datas;
	}

	public void setData(ChannelData data) {
		datas.add(data);
	}

	public List<ChannelData> getTotalRoadDatas() {
		return totalRoadDatas;
	}

	public void setTotalRoadData(ChannelData data) {
		totalRoadDatas.add(data);
	}
}
