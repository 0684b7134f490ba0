/*
 * Finds an IPv4 address for the device by walking every network interface and each of its
 * addresses, returning the first that is not loopback; if none is found, or if listing the
 * interfaces throws, it returns the loopback literal.
 */
package com.sh.masterstation.ticket.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class PhoneUtils {

	/** The phone's IPv4 address, a non-loopback one when the phone has one. */
	public static String getIpAddress(Context context) {
		String ip = "127.0.0.1";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return ip;
	}
}
