/*
 * Builds the HTTP URLs used to reach a device. In LAN mode they point straight at the selected
 * device's IP and port, and otherwise they point at the server at StaticDatas.ServerIP. Every
 * getter reads StaticDatas when it is called, so the URL follows the current mode and device. LAN
 * mode with no device selected falls back to the server form. Caller-supplied query values are
 * percent-encoded with Uri.encode.
 */
package com.cyvotec.common;

import android.net.Uri;

public class GetURL {

    /**
     * Server lookup for a login id, which is encoded so that spaces or '&' cannot break the query.
     */
    public static String getHttpDeviceURL(String loginId) {
        String url = "http://" + StaticDatas.ServerIP + "/DDNS.asp?id="
                + Uri.encode(loginId) + "&type=get";
        return url;
    }

    /**
     * The direct form sends the id as both nam and mac, while the server form sends it only as
     * mac. The nettype label differs between the two forms and is appended as it stands.
     */
    public static String getLoginURL(String deviceId, String password) {
        String nettype = "服务器中转";
        String url = "";
        if (StaticDatas.WanORLan.equals("LAN")
                && StaticDatas.deviceData != null) {
            nettype = "直接访问";
            url = "http://" + StaticDatas.deviceData.getIp() + ":"
                    + StaticDatas.deviceData.getPort() + "/login.htm?nam="
                    + Uri.encode(deviceId) + "&mac=" + Uri.encode(deviceId) + "&pwd=" + Uri.encode(password) + "&nettype="
                    + nettype;
        } else {
            url = "http://" + StaticDatas.ServerIP + "/index.asp?mac=" + Uri.encode(deviceId)
                    + "&pwd=" + Uri.encode(password) + "&nettype=" + nettype;
        }
        return url;
    }

    public static String getPostCMDURL() {
        String url = "";
        if (StaticDatas.WanORLan.equals("LAN")
                && StaticDatas.deviceData != null) {
            url = "http://" + StaticDatas.deviceData.getIp() + ":"
                    + StaticDatas.deviceData.getPort() + "/postctrl.htm";
        } else {
            url = "http://" + StaticDatas.ServerIP + "/postctrl.asp";
        }
        return url;
    }

    /**
     * Same choice between device and server; the LAN file name differs from the server page name.
     */
    public static String getRealTimeURL() {
        String url = "";
        if (StaticDatas.WanORLan.equals("LAN")
                && StaticDatas.deviceData != null) {
            url = "http://" + StaticDatas.deviceData.getIp() + ":"
                    + StaticDatas.deviceData.getPort() + "/realtime.xml";
        } else {
            url = "http://" + StaticDatas.ServerIP + "/getrealtime.asp";
        }
        return url;
    }

    /**
     * Used by the device-list poll, which posts verid and the login details to this URL.
     */
    public static String getDevicesURL() {
        String url = "";
        if (StaticDatas.WanORLan.equals("LAN")
                && StaticDatas.deviceData != null) {
            url = "http://" + StaticDatas.deviceData.getIp() + ":"
                    + StaticDatas.deviceData.getPort() + "/devices.xml";
        } else {
            url = "http://" + StaticDatas.ServerIP + "/getdevices.asp";
        }
        return url;
    }

    /**
     * Device-side XML file in LAN mode, server page otherwise.
     */
    public static String getAlarmURL() {
        String url = "";
        if (StaticDatas.WanORLan.equals("LAN")
                && StaticDatas.deviceData != null) {
            url = "http://" + StaticDatas.deviceData.getIp() + ":"
                    + StaticDatas.deviceData.getPort() + "/alarm.xml";
        } else {
            url = "http://" + StaticDatas.ServerIP + "/getalarm.asp";
        }
        return url;
    }

    /**
     * Device-side XML file in LAN mode, server page otherwise.
     */
    public static String getTimerURL() {
        String url = "";
        if (StaticDatas.WanORLan.equals("LAN")
                && StaticDatas.deviceData != null) {
            url = "http://" + StaticDatas.deviceData.getIp() + ":"
                    + StaticDatas.deviceData.getPort() + "/timer.xml";
        } else {
            url = "http://" + StaticDatas.ServerIP + "/gettimer.asp";
        }
        return url;
    }

    /**
     * Both forms keep the same powermonth0 name, with .xml on the device and a get prefix with
     * .asp on the server.
     */
    public static String getPowerURL() {
        String url = "";
        if (StaticDatas.WanORLan.equals("LAN")
                && StaticDatas.deviceData != null) {
            url = "http://" + StaticDatas.deviceData.getIp() + ":"
                    + StaticDatas.deviceData.getPort() + "/powermonth0.xml";
        } else {
            url = "http://" + StaticDatas.ServerIP + "/getpowermonth0.asp";
        }
        return url;
    }
}
