/*
 * Runs one background thread that alternates a broadcast search with a receive loop on the same
 * socket. Each cycle sends the probe once, then reads answers until a receive times out after
 * SEARCH_PERIOD. That timeout ends the cycle, and the next search starts at once. Any other
 * failure, such as no network, waits SEARCH_PERIOD before the next try. A new answer replaces the
 * earlier entry for the same box, so a changed address is picked up. Entries are never removed
 * here.
 */
package com.cyvotec.common;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.cyvotec.model.DeviceData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * 局域网搜索设备: every SEARCH_PERIOD ms it sends the datagram "SEARCH" to UDP port 9898 at the
 * Wi-Fi broadcast address ((ip & netmask) | ~netmask, from WifiManager.getDhcpInfo()), and puts
 * each answer "loginid=<ID>&ip=<ip>&port=<port>" into StaticDatas.deviceDatas under the upper-case
 * login id. Without an ipAddress nothing is sent.
 */
public class DeviceDiscovery extends Thread
{
	private static final int SEARCH_PORT = 9898;
	/** 搜索周期(毫秒), also the time answers are awaited */
	private static final int SEARCH_PERIOD = 3000;

	private WifiManager manager;
	/**
	 * volatile because kill closes the socket from another thread.
	 */
	private volatile DatagramSocket socket;
	private volatile boolean ThreadRun = true;

	public DeviceDiscovery(WifiManager manager)
	{
		this.manager = manager;
	}

	public void kill()
	{
		ThreadRun = false;
		// Closing the socket ends a waiting receive at once.
		if(socket!=null)
			socket.close();
		try
		{
			interrupt();
		}
		catch(Exception ex)
		{

		}
	}

	public void run()
	{
		try
		{
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(SEARCH_PERIOD);
		}
		catch(Exception ex)
		{
			// Without a socket the thread ends at once and finds no devices.
			return;
		}
		// One buffer is reused for every packet. Answers longer than 512 bytes are cut, and each
		// answer becomes a String before the next receive overwrites the buffer.
		byte[] buffer = new byte[512];
		while(ThreadRun)
		{
			try
			{
				search();
				//接收回应, 直到超时
				while(ThreadRun)
				{
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					addDevice(new String(packet.getData(), 0, packet.getLength(), "US-ASCII"));
				}
			}
			catch(SocketTimeoutException ex)
			{

			}
			catch(Exception ex)
			{
				// 无网络等: 稍后再试
				try
				{
					if(ThreadRun)
						Thread.sleep(SEARCH_PERIOD);
				}
				catch(InterruptedException e)
				{

				}
			}
		}
		// Reached only after kill has already closed the socket, and a second close has no effect.
		socket.close();
	}

	//发送搜索包
	private void search() throws Exception
	{
		DhcpInfo info = manager.getDhcpInfo();
		if(info==null||info.ipAddress==0)
			return;
		// DhcpInfo ints are little-endian: the low byte is the first octet.
		int broadcast = (info.ipAddress & info.netmask) | ~info.netmask;
		byte[] address = new byte[4];
		for(int i = 0; i < 4; i++)
			address[i] = (byte)(broadcast >> (i * 8));
		byte[] data = "SEARCH".getBytes("US-ASCII");
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByAddress(address), SEARCH_PORT));
	}

	//解析回应: loginid=<ID>&ip=<ip>&port=<port>
	private void addDevice(String answer)
	{
		String loginId = null, ip = null, port = null;
		for(String pair : answer.trim().split("&"))
		{
			// A limit of 2 keeps any further '=' inside the value.
			String[] kv = pair.split("=", 2);
			if(kv.length < 2)
				continue;
			if(kv[0].equals("loginid"))
				loginId = kv[1];
			else if(kv[0].equals("ip"))
				ip = kv[1];
			else if(kv[0].equals("port"))
				port = kv[1];
		}
		if(loginId==null||loginId.length()==0||ip==null||port==null)
			return;
		DeviceData data = new DeviceData();
		data.setLoginId(loginId);
		data.setIp(ip);
		data.setPort(port);
		// Upper-casing the key puts answers that differ only in case into one entry.
		StaticDatas.deviceDatas.put(loginId.toUpperCase(), data);
	}
}
