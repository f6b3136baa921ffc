package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.DeviceIcon;
import com.branorio.pdnaex.hwpanel.HostPcSettingsPanel;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.network.AsyncScanner;
import com.branorio.pdnaex.network.NetworkAddressRange;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.pdnaex.network.ScanEvent;
import com.branorio.pdnaex.network.ScanListener;
import com.branorio.util.Disposable;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Root of the device tree. It owns the IOModules found by scanning and disposes of them.
 */
public class HostPC extends HardwareDevice implements Disposable, ScanListener {

	private static Icon sTreeIcon = 
			new DeviceIcon(DeviceIcon.DeviceType.HOSTPC, null);

	private String mOsStr;
	private String mIpAddressStr;
	private String mMTUStr;
	private AsyncScanner mIomScanner;
	private List<IOModule> mIoModules;
	
	public HostPC() throws SocketException {
		mOsStr = System.getProperty("os.name") + " " +
				 System.getProperty("os.version") + " (" +
				 System.getProperty("os.arch") + ")";
		try {
			 mIpAddressStr = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			mIpAddressStr = "<unknown>";
		}
		try {
			mMTUStr = "<unknown>";
			// If the address is "<unknown>", this lookup throws and the MTU stays "<unknown>". Any
			// failure of the reflective getMTU call has the same result.
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(mIpAddressStr));
			if (ni != null) {
				Method m = ni.getClass().getMethod("getMTU");
				Integer mtu = (Integer)m.invoke(ni);
				mMTUStr = Integer.toString(mtu.intValue());
			}
		} catch (Exception e) {
			mMTUStr = "<unknown>";
		}
		// In demo mode no scanner exists. scan never uses it in that mode, and dispose checks it
		// for null.
		if (!PdxNetwork.getInstance().isDemoMode()) {
			mIomScanner = new AsyncScanner(this);
		}
		mIoModules = new ArrayList<IOModule>();
	}

	@Override
	public Icon getTreeIcon() {
		return sTreeIcon;
	}

	@Override
	public String toString() {
		return "Host PC";
	}

	/**
	 * Depends on the IP address resolved at construction.
	 */
	@Override
	public String getUniqueIdentifier() {
		return "HostPC:" + getIPAddressString();
	}
	
	@Override
	public SettingsPanel getSettingsPanel() {
		return new HostPcSettingsPanel(this);
	}

	public String getOSString() {
		return mOsStr;
	}

	public String getIPAddressString() {
		return mIpAddressStr;
	}

	public String getMTUString() {
		return mMTUStr;
	}

	@Override
	public void readConfig() {
		// nothing to do really...
		setConfigWasRead();
	}

	@Override
	public void writeConfig() {
		// nothing to do really...
	}
	
	/**
	 * Each module is written before its layers, and layers are written even for unmodified
	 * modules. An exception stops the loop, leaving later modules unwritten.
	 */
	public void writeAllDevices() throws DqCmdException {
		for (IOModule iom: mIoModules) {
			if (iom.isModified()) {
				iom.writeConfig();
			}
			iom.writeAllLayers();
		}
	}
	
	
	// scans the given address ranges for new IOModules
	public void scan(List<NetworkAddressRange> rangeList) {
		// make sure no longer existing devices show up when the hierarchy is refreshed
		if (PdxNetwork.getInstance().isDemoMode()) {
			// Demo mode creates one IOModule the first time and then keeps it.
			if (mIoModules.size() == 0) {
				mIoModules.add(new IOModule());
			}
			fireStateChanged();	// trigger a UI changed event (has to happen even if unchanged/changed to unchanged)
		} else {
			// Modules with unsaved changes are kept and marked missing so the edits survive. All
			// others are removed and disposed. The loop runs backwards so that removal does not
			// skip entries.
			for (int i = mIoModules.size()-1; i >= 0; --i) {
				IOModule iom = mIoModules.get(i);
				if (iom.isModified() || iom.hasWritableLayers()) {
					iom.setMissing(true);
				} else {
					mIoModules.remove(i);
					iom.dispose();
				}
			}
			// Listeners see the pruned list before any scan results arrive through iomFound.
			fireStateChanged();	// trigger a UI changed event (has to happen even if unchanged/changed to unchanged)
			mIomScanner.scanForIOModules(rangeList);
		}
	}
	
	
	public IOModule[] getIOModules() {
		return mIoModules.toArray(new IOModule[0]);
	}
	
	
	public boolean hasIOModules() {
		return mIoModules.size() > 0;
	}
	
	
	public boolean hasWritableDevices() {
		boolean hasModified = false;
		for (IOModule iom: mIoModules) {
			if (iom.isModified() || iom.hasWritableLayers()) {
				hasModified = true;
				break;
			}
		}
		return hasModified;
	}
	
	@Override
	public IOModule getIOModule() {
		// nothing to return here
		return null;
	}
	
	
	/**
	 * A module rediscovered by identifier keeps its existing object and state. The new object is
	 * disposed, and the module moves to the end of the list. Only the first match is replaced.
	 */
	public void iomFound(ScanEvent event) {
		IOModule foundIOM = event.getIOModule();
		// search for the new IOM in the existing list
		boolean wasFound = false;
		for (int i = 0; i < mIoModules.size() && !wasFound; ++i) {
			IOModule iom = mIoModules.get(i);
			if (iom.getUniqueIdentifier().equals(foundIOM.getUniqueIdentifier())) {
				wasFound = true;
				// reset the missing flag if it was set
				iom.setMissing(false);
				// get rid of the new one and use the old one instead
				foundIOM.dispose();
				foundIOM = iom;
				// remove it here - it will be re-added below to get it to the end of the list
				mIoModules.remove(i);
			}
		}
		// add the new/modified IOM to the list of IOMs
		mIoModules.add(foundIOM);

		fireStateChanged();
	}
	
	
	/**
	 * Disposed modules stay in the list afterwards.
	 */
	public void dispose() {
		if (mIomScanner != null) {
			mIomScanner.dispose();
		}
		for (IOModule iom: mIoModules) {
			iom.dispose();
		}
	}
}
