/*
 * Holds one version id and two growing lists of AlarmRecData, one for alarms and one for states.
 * The set methods append rather than replace, and the getters return the live lists, so callers
 * that change them change this object.
 */
package com.cyvotec.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 告警与状态记录 (alarm.xml) and its version.
 */
public class AlarmData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String verId;
	private List<AlarmRecData> alarmDatas = new ArrayList<AlarmRecData>();
	private List<AlarmRecData> stateDatas = new ArrayList<AlarmRecData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public List<AlarmRecData> getAlarmDatas() {
		return alarmDatas;
	}

	public void setAlarmData(AlarmRecData data) {
		alarmDatas.add(data);
	}

	public List<AlarmRecData> getStateDatas() {
		return stateDatas;
	}

	public void setStateData(AlarmRecData data) {
		stateDatas.add(data);
	}
}
