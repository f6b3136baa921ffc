/*
 * Models a multi-port serial device layer: it keeps per-channel port settings, sends them to the
 * hardware with Adv504 commands, and runs a background thread that polls each enabled channel for
 * received frames and stores them per channel. setBusRunning builds an enable bitmask from the
 * enabled ports and writes the config when the bus goes from stopped to running. The monitor
 * thread polls only while isBusRunning reports true, and it passes each received frame to the
 * settings panel on the Swing event thread. readConfig and writeConfig move settings between the
 * working array and the last stored copy, and dispose stops the thread before disposing the
 * thread's own command sender.
 */
package com.branorio.pdnaex.hwmodel.serial;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv5XX.adv.Adv504;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.MessageStore;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.serial.Serial504SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;
import com.branorio.util.StoppableTask;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

public class Serial504Layer extends DeviceLayer implements RunnableBusDevice
{
	
	private static final int MAX_MESSAGE_SIZE = 1024;
	
	/**
	 * The monitor thread reads this field while getSettingsPanel may set it on another thread, so
	 * it is volatile to make a newly created panel visible to the monitor.
	 */
	private volatile Serial504SettingsPanel mSettingsPanel;
	private SL504_PortSettings[] mPortSettings;
	/**
	 * Array clones are shallow, so this copy shares SL504_PortSettings objects with mPortSettings;
	 * the two arrays differ only after setPortSettings replaces an element.
	 */
	private SL504_PortSettings[] mLastStoredSettings;
	private boolean mIsBusRunning;
	private List<MessageStore<SL_Message>> mChanRecvMsgStores = new ArrayList<MessageStore<SL_Message>>();
	
	/**
	 * Only the monitor thread uses this sender; every other command goes through the shared
	 * PdxNetwork sender.
	 */
	private DqCommandSender mBusMonCommandSender;
	private Thread mBusMonitorThread;
	private StoppableTask mBusMonitorTask;
	/**
	 * The monitor sleeps this long only after a full pass over the channels returned no data.
	 */
	private long mBusMonitorSleepTimeMs = 100;
	
	@SuppressWarnings("unchecked")
	public Serial504Layer(int layerNumber, LayerCapabilities capabilities) throws KeyNotFoundException
	{
		// A missing capability key throws KeyNotFoundException out of the constructor before any
		// channel is set up.
		super(layerNumber, capabilities,
				0,
				capabilities.getIntValue(0, "Coding") == 2,
				capabilities.getIntValue(0, "Chnls"),
				capabilities.getIntValue(0, "NameLen")
				);
		int channelCount = capabilities.getIntValue(0, "Chnls");
		mPortSettings = new SL504_PortSettings[channelCount];
		for (int chan = 0; chan < channelCount; ++chan) {
			mPortSettings[chan] = new SL504_PortSettings();
			mChanRecvMsgStores.add(new MessageStore<SL_Message>(1000));
		}
		// Keeping a copy of the defaults gives readConfig something to restore before the first
		// writeConfig.
		mLastStoredSettings = mPortSettings.clone();
		try {
			mBusMonCommandSender = new DqCommandSender(1000);
			mBusMonitorTask = makeBusMonitorTask();
			mBusMonitorThread = new Thread(mBusMonitorTask);
			// Starting the thread is queued to the Swing event thread rather than done here.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run()
				{
					mBusMonitorThread.start();
				}
			});
		} catch (SocketException e) {
			// A SocketException while creating the sender is rethrown as the unchecked
			// InternalError.
			throw new InternalError(e.toString());
		}
	}

	public static boolean isValidModel(LayerModel model)
	{
		return (model.getModelNum() == 1284);
	}
	
	public synchronized boolean isBusRunning()
	{
		return mIsBusRunning;
	}
	
	public void stopBusRunning() throws DqCmdException
	{
		setBusRunning(false);
	}
	
	public synchronized void setBusRunning(boolean busRunning) throws DqCmdException
	{
		try {
			// Bit n is set when channel n is enabled; for example, with channels 0 and 2 enabled
			// the mask is 1 | 4 = 5.
			int enableMask = 0;
			for (int chan = 0; chan < mPortSettings.length; ++chan) {
				enableMask |= (mPortSettings[chan].isEnabled() ? 1 : 0) << chan;
			}
			// with no port enabled the bus cannot run
			if (enableMask == 0) {
				busRunning = false;
			}
			if (!busRunning) {
				enableMask = 0;
			}
			// The config is written only when the bus goes from stopped to running, not when an
			// already running bus is set to run again.
			if (busRunning && !mIsBusRunning) {
				writeConfig();
			}
			Adv504.enable(PdxNetwork.getInstance().getCommandSender(), mParentIom.getIpAddress(), mParentIom.getPort(),
					mLayerNumber, enableMask);
			// A no-response failure skips this line, so mIsBusRunning keeps its old value and the
			// layer is marked missing before the exception is rethrown.
			mIsBusRunning = busRunning;
			setMissing(false);
			fireStateChanged();
		} catch (DqCmdNoResponseException e) {
			setMissing(true);
			throw e;
		}
	}
	
	public synchronized void toggleBusRunning() throws DqCmdException
	{
		setBusRunning(!mIsBusRunning);
	}
	
	private StoppableTask makeBusMonitorTask()
	{
		return new StoppableTask() {
			@Override
			public void run()
			{
				while (!wasStopRequested()) {
					boolean sawData = false;
					// isBusRunning is checked again before each channel, so stopping the bus ends
					// a pass partway through and the empty pass leads to a sleep.
					for (int fch = 0; (fch < getChannelCount()) && isBusRunning(); ++fch) {
						if (!mPortSettings[fch].isEnabled()) {
							continue;
						}
						try {
							byte[] messageBytes = Adv504.RecvFrame(mBusMonCommandSender, mParentIom.getIpAddress(),
										mParentIom.getPort(), mLayerNumber, fch, 0, 252).getMessageBytes();
							if ((messageBytes != null) && (messageBytes.length > 0)) {
								sawData = true;
								mChanRecvMsgStores.get(fch).add(new SL_Message(messageBytes));
								if (mSettingsPanel != null) {
									// The anonymous Runnable needs a final copy of the loop index.
									final int fch1 = fch;
									SwingUtilities.invokeLater(new Runnable() {
										@Override
										public void run()
										{
											mSettingsPanel.handleMessagesReceived(fch1);
										}
									});
								}
							}
						} catch (DqCmdException e) {
							// ignored; go on with the next channel
							;
						}
					}
					// The thread sleeps only when no channel returned data, so a busy bus is
					// polled again at once.
					if (!sawData) {
						try {
							Thread.sleep(mBusMonitorSleepTimeMs);
						} catch (InterruptedException e) {
							// An interrupt is ignored; the loop ends only through
							// wasStopRequested.
							;
						}
					}
				}
			}
		};
	}
	
	public Collection<SL_Message> getChanReceivedMessages(int channel)
	{
		return mChanRecvMsgStores.get(channel).getAll();
	}
	
	public int getChannelCrcBytes(int channel)
	{
		return mPortSettings[channel].getHdlcCrcBytes();
	}
	
	public void sendChanMessage(int channel, byte[] bs) throws DqCmdException
	{
		// An empty array still throws here when the bus is stopped; when the bus runs, it returns
		// without sending anything.
		if (!isBusRunning()) {
			throw new IllegalStateException("Bus is not running");
		}
		try {
			if (bs.length == 0) {
				return;
			}
			Adv504.SendFrame(PdxNetwork.getInstance().getCommandSender(), mParentIom.getIpAddress(),
					mParentIom.getPort(), mLayerNumber, channel, 0, bs);
			setMissing(false);
		} catch (DqCmdNoResponseException e) {
			setMissing(true);
			throw e;
		}
	}
	
	public void clearChanMessages(int channel)
	{
		mChanRecvMsgStores.get(channel).clear();
	}
	
	@Override
	public String getDescription()
	{
		return "Serial, " + getChannelCount() + " ports";
	}
	
	public String[] getPinNames()
	{
		// The method returns null when the model has no pinout labels.
		String[] ss = null;
		try {
			ss = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
		} catch (KeyNotFoundException e) {
			;
		}
		return ss;
	}
	
	public int getChannelCount()
	{
		return mPortSettings.length;
	}
	
	public SettingsPanel getSettingsPanel()
	{
		if (mSettingsPanel == null) {
			mSettingsPanel = new Serial504SettingsPanel(this);
		}
		return mSettingsPanel;
	}
	
	public void readConfig()
	{
		// Any edits made since the last writeConfig are discarded.
		mPortSettings = mLastStoredSettings.clone();
		setConfigWasRead();
		setModified(false);
	}
	
	public void writeConfig() throws DqCmdException
	{
		// Channels are written one at a time; if one write throws, the channels before it are
		// already written, while the stored copy and the modified flag stay unchanged.
		for (int chan = 0; chan < getChannelCount(); ++chan) {
			Adv504.writeConfig(PdxNetwork.getInstance().getCommandSender(), mParentIom.getIpAddress(),
					mParentIom.getPort(), mLayerNumber, chan, mPortSettings[chan].toSetcfg504());
		}
		mLastStoredSettings = mPortSettings.clone();
		setModified(false);
		setMissing(false);
	}
	
	public SL504_PortSettings getPortSettings(int channel)
	{
		return mPortSettings[channel];
	}
	
	public void setPortSettings(int channel, SL504_PortSettings settings)
	{
		// Equal settings leave the element and the modified flag as they are.
		if (!mPortSettings[channel].equals(settings)) {
			mPortSettings[channel] = settings;
			setModified(true);
		}
	}
	
	public StorableConfig makeStorableConfig()
	{
		StorableConfig config = super.makeStorableConfig();
		SL504_StoredConfigConverter.writeLayerSettingsToStorableConfig(this, config);
		return config;
	}
	
	public void loadStorableConfig(StorableConfig config)
	{
		super.loadStorableConfig(config);
		SL504_StoredConfigConverter.readLayerSettingsFromStorableConfig(config, this);
	}
	
	@Override
	public void dispose()
	{
		// Ends the monitor thread before the command sender it polls with is disposed. The bus is
		// left as it is: a rescan disposes the duplicate of an IOM it keeps, whose bus may run.
		mBusMonitorTask.requestStop();
		try {
			// The join waits for the current poll pass and any sleep to finish, because the task
			// ignores interrupts.
			mBusMonitorThread.join();
		} catch (InterruptedException e) {
			;
		}
		mBusMonCommandSender.dispose();
		// The panel is kept, so an update the thread queued before it ended still finds it.
		if (mSettingsPanel != null) {
			mSettingsPanel.dispose();
		}
	}
	
}
