package com.branorio.pdnaex.network;

import com.branorio.daqlib.DqCmdErrorResponseException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.ui.GuiUtils;
import com.branorio.util.Disposable;

import java.awt.Frame;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * This class represents the (virtual) PDX network that is used to communicate with devices via UDP.
 * There is one instance of this class (via getInstance()/the singleton pattern) which holds
 * configuration data such as the demo-mode flag and the firmware update timeout, maintains the
 * list of device address ranges, and provides the command sender used to talk to the IOMs.
 */
public class PdxNetwork implements Disposable
{
	// Constants
	private static final String DEMO_PROP = "demo";
	/**
	 * Each range is stored under this prefix plus its list index, for example "Address_Range_0",
	 * as the string from NetworkAddressRange.toString().
	 */
	private static final String RANGE_COUNT_KEY = "Address_Range_Count";
	private static final String RANGE_PREFIX_KEY = "Address_Range_";
	
	// static data
	private static PdxNetwork sInstance = new PdxNetwork();

	// Instance data
	private boolean mDemoMode;
	/**
	 * This stays null if the socket could not be created in the constructor, and it is set to null
	 * again by dispose().
	 */
	private DqCommandSender mCommandSender;
	private List<NetworkAddressRange> mAddressRanges = new ArrayList<NetworkAddressRange>();
	private int mFirmwareUpdateTimeout = 10;//seconds
	
	/**
	 * \brief Get the singleton instance of this class.
	 */
	public static PdxNetwork getInstance()
	{
		return sInstance;
	}

	//PRIVATE CONSTRUCTOR------------------------------------------------------
	/**
	 * \brief Initialize a new instance of the Network class.
	 */
	private PdxNetwork()
	{
		// Demo mode is on only when the "demo" system property equals "true", in any case. If the
		// property is absent, the default "" gives false.
		mDemoMode = System.getProperty(DEMO_PROP, "").toLowerCase().equals("true");
		
		// This runs while the static sInstance field is being initialised, so the ranges are
		// loaded before any caller can reach getInstance().
		readRangesFromPrefs();
		
		try
		{
			if(mDemoMode)
			{
				mCommandSender = new DemoCommandSender();
			}
			else
			{
				mCommandSender = new DqCommandSender();
			}
		}
		catch(SocketException e)
		{
			// After this report mCommandSender stays null, so getCommandSender() returns null for
			// the rest of the run.
			ErrorReporter.show("Unable to create UDP socket:\n" + GuiUtils.wrapText(e.getMessage()));
		}
	}

	//PUBLIC METHODS-----------------------------------------------------------

	/**
	 * \brief Get a reference to the IOM command sender.
	 */
	public DqCommandSender getCommandSender()
	{
		return mCommandSender;
	}
	
	/**
	 * 
	 * \brief Set the timeout (in seconds) to wait for devices to respond at the start of a firmware update operation.
	 * 
	 * @param	seconds The timeout value in seconds. Cannot be less than one.
	 * 
	 * @throws IllegalArgumentException If seconds is less than one.
	 * 
	 * @see #getFirmwareUpdateTimeout().
	 */
	public void setFirmwareUpdateTimeout(int seconds)
	{
		if(seconds < 1)
		{
			throw new IllegalArgumentException("Timeout value must be at least 1");
		}
		
		mFirmwareUpdateTimeout = seconds;
	}
	
	/**
	 * \brief Get the timeout (in seconds) to wait for devices to respond at the start of a firmware update operation.
	 * 
	 * @see #setFirmwareUpdateTimeout().
	 */
	public int getFirmwareUpdateTimeout()
	{
		return mFirmwareUpdateTimeout;
	}
	
	/**
	 * \brief Get a flag indicating whether or not the app was started in "demo" mode.
	 */
	public boolean isDemoMode()
	{
		return mDemoMode;
	}
	
	/**
	 * \brief Get a list containing the network address ranges that have been configured.
	 */
	public List<NetworkAddressRange> getAddressRanges()
	{
		// This returns a new list, so callers can add or remove entries without changing the
		// stored ranges. The range objects themselves are shared.
		List<NetworkAddressRange>	list = new ArrayList<NetworkAddressRange>();

		for(int i = 0; i < mAddressRanges.size(); ++i)
		{
			list.add(mAddressRanges.get(i));
		}
		
		return list;
	}
	
	/**
	 * \brief Show a dialog that the user can use to manage the network address ranges.
	 * 
	 * @param	owner The parent frame to use for the dialog.
	 */
	public void showRangesDialog(Frame owner)
	{
		// The dialog gets the live list, so its edits change mAddressRanges directly. The
		// preferences are written once setVisible() returns.
		NetworkRangesDialog	dlg = new NetworkRangesDialog(owner, mAddressRanges);
		dlg.setVisible(true);
		
		writeRangesToPrefs();
	}
	
	/**
	 * \brief Write the network address range data to the Java Preferences store.
	 */
	private void writeRangesToPrefs()
	{
		Preferences	prefs = Preferences.userNodeForPackage(getClass());
		
		// The count is what readRangesFromPrefs() loops on, so old entries at indices past the
		// count are never read back.
		prefs.putInt(RANGE_COUNT_KEY, mAddressRanges.size());
		
		for(int i = 0; i < mAddressRanges.size(); ++i)
		{
			prefs.put(RANGE_PREFIX_KEY + Integer.toString(i), mAddressRanges.get(i).toString());
		}
	}
	
	/**
	 * \brief Read the network address range data from the Java Preferences store and
	 * populate the list of network address ranges.
	 */
	private void readRangesFromPrefs()
	{
		Preferences	prefs = Preferences.userNodeForPackage(getClass());
		// When no count is stored, the default of 1 gives one pass, and that pass falls through to
		// the default range below.
		int rangeCount	= prefs.getInt(RANGE_COUNT_KEY, 1);
		
		for(int i = 0; i < rangeCount; ++i)
		{
			String rangeData = prefs.get(RANGE_PREFIX_KEY + Integer.toString(i), "");
			try
			{
				if(!rangeData.equals(""))
				{
					mAddressRanges.add(new NetworkAddressRange(rangeData));					
				}
				else
				{
					InetAddress addr1	= InetAddress.getByName("192.168.100.2");
					InetAddress addr2	=InetAddress.getByName("192.168.100.254");
					mAddressRanges.add(new NetworkAddressRange(addr1, addr2, 6334));
				}
			}
			catch(Exception xx)
			{
				// This shouldn't happen, so catch and ignore just in case.
			}
		}		
	}

	/**
	 * \brief Wait for a particular IOM to respond to its address. Throws an exception if
	 * the IOM does not respond within a time limit.
	 * 
	 * @param	address The network address of the IOM to wait for.
	 * @param	port The port number of the IOM to wait for.
	 * @param	timeoutSeconds If the IOM doesn't respond within this many seconds, the method fails.
	 * 
	 * @throws	DqCmdErrorResponseException If the IOM returned an error response.
	 * @throws	DqCmdNoResponseException If no response is received within the set timeout period.
	 */
	public void waitForIom(InetAddress address, int port, int timeoutSeconds) throws DqCmdErrorResponseException, DqCmdNoResponseException
	{
		// In demo mode the address, port and timeoutSeconds are ignored. The method always waits 5
		// s, or less if the thread is interrupted.
		if(mDemoMode)
		{
			// In demo mode, just sleep for five seconds.
			try
			{
				Thread.sleep(5000);
			}
			catch(InterruptedException ex)
			{
			}
			return;
		}

		// Compute the actual timeout time in milliseconds
		long timeLimit = System.currentTimeMillis() + timeoutSeconds * 1000;
		
		// The echo is retried every 500 ms until the deadline, for example now + 10000 ms for a 10
		// s timeout. The last attempt can start just before the deadline, so the total wait can
		// exceed the timeout by one echo's own wait.
		while(true)
		{
			try
			{
				// Send an echo command. If the IOM doesn't respond, a
				// DqCmdNoResponseException will be thrown.
				mCommandSender.sendEchoCommand(address, port);
				return;
			}
			catch(DqCmdNoResponseException ex)
			{
				// Are we past the time limit?
				if(System.currentTimeMillis() >= timeLimit)
				{
					// Yes. Just re-throw the exception.
					throw ex;
				}

				// We have time for one more attempt, sleep a little then try again.
				try
				{
					// An interrupt during this pause restores the interrupt flag and ends the
					// wait with the last no-response exception.
					Thread.sleep(500);
				}
				catch(InterruptedException ex2)
				{
					Thread.currentThread().interrupt();
					throw ex;
				}
			}			
		}
	}
	
	//PUBLIC Disposable METHODS------------------------------------------------

	public void dispose()
	{
		if(mCommandSender != null)
		{
			mCommandSender.dispose();
		}
		mCommandSender = null;
	}
}
