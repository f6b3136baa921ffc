/*
 * Holds one connection snapshot: an IP address plus connected and diagnostic flags. All three are
 * fixed by the constructor and exposed only through getters, with no setters.
 */
package com.branorio.pdnaex.hwmodel;

import java.net.InetAddress;

public class IomConnectionInfo {

	private final InetAddress mIpAddress;
	private final boolean mIsConnected;
	private final boolean mIsDiagnostic;
	
	public IomConnectionInfo(InetAddress ipAddress, boolean isConnected, boolean isDiagnostic) {
		mIpAddress = ipAddress;
		mIsConnected = isConnected;
		mIsDiagnostic = isDiagnostic;
	}
	
	public InetAddress getIpAddress() {
		return mIpAddress;
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	public boolean isDiagnostic() {
		return mIsDiagnostic;
	}
}
