/*
 * Models an analog-output layer whose channels each act as a function generator. It keeps
 * per-channel waveform and sweep settings in memory and sends them to the hardware as Adv364
 * commands through the network command sender. Setters change the in-memory settings and, for a
 * running channel, rewrite its DC value or waveform at once; writeConfig pushes channel
 * configuration, all DC values and every non-DC waveform. A modified flag comes from comparing the
 * current settings and lock value with last-stored copies, which the write helpers refresh after
 * each successful send. A no-response error marks the layer missing; the start/stop, sweep and
 * config paths then rethrow it.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv3XX.WaveformSweep364;
import com.branorio.daqlib.drv3XX.adv.Adv364;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogOut364SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.CollectionUtils;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;

public class AnalogOut364Layer extends DeviceLayer implements RunnableBusDevice
{
	/**
	 * These frequency, amplitude, phase and offset limits become the min/max bounds of each
	 * channel's initial sweep settings.
	 */
	public static final double WAVE_FREQ_MIN = 0.001;
	public static final double WAVE_FREQ_MAX = 150000;
	public static final double WAVE_FREQ_DEFAULT = 1;
	
	public static final double WAVE_AMPL_MIN = 0;
	public static final double WAVE_AMPL_MAX = 24;
	public static final double WAVE_AMPL_DEFAULT = 10;
	
	public static final double WAVE_PHASE_MIN = 0;
	public static final double WAVE_PHASE_MAX = 360;
	public static final double WAVE_PHASE_DEFAULT = 0;
	
	public static final double WAVE_OFFSET_MIN = -12;
	public static final double WAVE_OFFSET_MAX = 12;
	public static final double WAVE_OFFSET_DEFAULT = 0;
	
	/**
	 * The sweep defaults fill the initial WaveformSweep364 of every channel; SWEEP_STEPS_DEFAULT
	 * is passed for two arguments.
	 */
	public static final int SWEEP_PERIODS_DEFAULT = 100;
	public static final int SWEEP_STEPS_DEFAULT = 1000;
	public static final double SWEEP_TIME_DEFAULT = 10;
	
	
	
	/**
	 * Current per-channel settings, compared element by element with equals against the snapshot
	 * of what was last sent to the hardware.
	 */
	private AO364_ChannelSettings[] mChannelWaveSettings;
	private AO364_ChannelSettings[] mLastStoredWaveSettings;
	
	private WaveformSweep364[] mChannelSweepSettings;
	/**
	 * The stored lock value is refreshed only by a successful writeConfig.
	 */
	private boolean mIsLockedToChannel0;
	private boolean mLastStoredLockValue;
	
	/**
	 * Local mirror of which channels are enabled, updated only after an enable command returns
	 * without error.
	 */
	private boolean[] mIsChannelRunning;
	
	
	//***********************************************************

	public AnalogOut364Layer(int boardIndex, LayerCapabilities lc) throws KeyNotFoundException
	{
		// Resolution, a boolean that is true when coding equals 2, channel count and name length
		// all come from capability record 0; a missing key throws KeyNotFoundException out of the
		// constructor.
		super(boardIndex, lc, lc.getIntValue(0, "Res"), lc.getIntValue(0, "Coding")==2, 
				lc.getIntValue(0, "Chnls"), lc.getIntValue(0, "NameLen"));

		int chanCount = lc.getIntValue(0, "Chnls");
		mChannelWaveSettings = new AO364_ChannelSettings[chanCount];
		mChannelSweepSettings = new WaveformSweep364[chanCount];
		mIsChannelRunning = new boolean[chanCount];
		
		for(int i=0; i<chanCount; i++)
		{
			mChannelWaveSettings[i] = new AO364_ChannelSettings();
			mChannelSweepSettings[i] = new WaveformSweep364(0, SWEEP_STEPS_DEFAULT, SWEEP_STEPS_DEFAULT, SWEEP_PERIODS_DEFAULT, 
					WAVE_FREQ_MIN, WAVE_FREQ_MAX, 
					WAVE_AMPL_MIN, WAVE_AMPL_MAX, 
					WAVE_OFFSET_MIN, WAVE_OFFSET_MAX, 
					WAVE_PHASE_MIN, WAVE_PHASE_MAX, SWEEP_TIME_DEFAULT);
		}
		
		// Array clone is shallow, so both arrays start out sharing the same settings objects.
		// Replacing an element in one array leaves the other untouched.
		mLastStoredWaveSettings = mChannelWaveSettings.clone();
	}
	
	//*********************************************************************
	
	public static boolean isValidModel(LayerModel lm)
	{
		// Only model number 868 is accepted.
		return lm.getModelNum()==868;
	}
	
	@Override
	public String getDescription()
	{
		return "A-Out, "+getChannelCount()+" function generator channels";
	}
	
	public int getChannelCount()
	{
		return mChannelWaveSettings.length;
	}
	
	
	
	@Override
	public SettingsPanel getSettingsPanel() 
	{
		return new AnalogOut364SettingsPanel(this);
	}
	
	private void updateLayerModified()
	{
		// The layer counts as modified if the lock value or any channel's settings differ from the
		// stored snapshot.
		boolean shouldBeModified = (mIsLockedToChannel0!=this.mLastStoredLockValue);
		
		for(int chanIx=0; chanIx<getChannelCount(); chanIx++)
		{
			if(!mChannelWaveSettings[chanIx].equals(mLastStoredWaveSettings[chanIx]))
			{
				shouldBeModified = true;
			}
		}
		
		setModified(shouldBeModified);
	}
	
	
	public AO364_ChannelSettings getChannelWaveSettings(int chanIx) 
	{
		return mChannelWaveSettings[chanIx];
	}

	/**
	 * New values for the channel's wave parameters.
	 * 
	 * If the running channel is DC, then the waveform parameters'
	 *  offset will determine the new value output.
	 */
	public void setChannelWaveSettings(int chanIx, AO364_ChannelSettings newSettings)
	{
		// Equal settings are a no-op: nothing is sent and the modified state is not recomputed.
		if(!mChannelWaveSettings[chanIx].equals(newSettings))
		{	
			mChannelWaveSettings[chanIx] = newSettings;
			
			// For a running DC channel, every DC channel is rewritten, because writeAllDcValues
			// sends all DC offsets in one writeData call.
			if(isChannelRunning(chanIx) && newSettings.getWaveType() == AO364_WaveformType.DC)
			{
				//if already running, output updated new DC value:
				try 
				{
					this.writeAllDcValues();
					setMissing(false);
				} 
				catch (DqCmdException e)
				{
					// Other DqCmdExceptions are swallowed here and leave the missing flag
					// unchanged.
					if(e instanceof DqCmdNoResponseException)
					{
						setMissing(true);
					}
				}
			}
			else if(isChannelRunning(chanIx))
			{
				//if already running, need to restart Output with updated Waveform settings:
				try
				{
					writeChanWaveform(chanIx);
					setMissing(false);
				}
				catch(DqCmdException e)
				{
					if(e instanceof DqCmdNoResponseException)
					{
						setMissing(true);
					}
				}
			}
			
			// Runs even when the write failed, so a failed send leaves the layer marked modified.
			this.updateLayerModified();
		}
	}

	
	public WaveformSweep364 getChannelSweepSettings(int chanIx) 
	{
		return mChannelSweepSettings[chanIx];
	}

	/**
	 * Sweep settings are not part of modified tracking and are sent only by doSweep.
	 */
	public void setChannelSweepSettings(int chanIx, WaveformSweep364 mChannelSweepSettings) 
	{
		this.mChannelSweepSettings[chanIx] = mChannelSweepSettings;
	}

	
	public boolean isLockedToChannel0()
	{
		return mIsLockedToChannel0;
	}
	
	/**
	 * 
	 * @param lkdToChan0
	 * @throws IllegalStateException if isBusRunning() is true.
	 */
	public void setLockedToChannel0(boolean lkdToChan0)
	{
		// writeConfig reconfigures every channel, so the lock is frozen while any channel is
		// enabled.
		if(isBusRunning())
			throw new IllegalStateException("Can't change lock setting while running");
		
		if(mIsLockedToChannel0 != lkdToChan0)
		{
			mIsLockedToChannel0 = lkdToChan0;
			updateLayerModified();
		}
	}
	
	public boolean isBusRunning()
	{
		boolean isAnyRunning = false;
		
		for(int i=0; i<getChannelCount(); i++)
		{
			if(isChannelRunning(i))
			{
				isAnyRunning = true;
				break;
			}
		}
		
		return isAnyRunning;
	}

	public void stopBusRunning() throws DqCmdException 
	{
		// Each running channel is stopped separately, and each stop disables, reconfigures and
		// re-enables the rest. An exception on one channel ends the loop.
		for(int i=0; i<getChannelCount(); i++)
		{
			if(isChannelRunning(i))
				setChannelRunning(i, false);
		}
	}
	
	public boolean isChannelRunning(int channelIx)
	{
		return mIsChannelRunning[channelIx];
	}
	
	public void setChannelRunning(int chanIx, boolean enablePlease) throws DqCmdException
	{
		if(mIsChannelRunning[chanIx] == enablePlease)
			return;
		
		DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
		InetAddress targetIP = this.mParentIom.getIpAddress();
		int targetPort = this.mParentIom.getPort();
		
		try
		{
			//to make sure none are running until we're ready, disable all running:
			Adv364.enable(sender, targetIP, targetPort, this.mLayerNumber, 0, 0);
			
			// Configuration is pushed while every channel is disabled, so a newly enabled channel
			// starts with the current settings.
			writeConfig();
			
			// One bit per channel. Example: channels 0 and 2 running and enabling 1 gives 0b101 |
			// 0b010 = 7. Disabling 2 while 0 runs gives 0b001 = 1.
			int flagVal = 0;
			for(int i=0; i<this.getChannelCount(); i++)
			{
				if(mIsChannelRunning[i] && i != chanIx)
					flagVal |= (1<<i);
			}
			
			if(enablePlease)
				flagVal |= (1<<chanIx);
			
			Adv364.enable(sender, targetIP, targetPort, this.mLayerNumber, flagVal, flagVal);
			
			// If either enable command throws, the local running flag keeps its old value.
			mIsChannelRunning[chanIx] = enablePlease;
			
			writeAllDcValues();
			setMissing(false);
			
			// Listeners are notified only when the whole sequence succeeds.
			fireStateChanged();
		}
		catch(DqCmdNoResponseException e)
		{
			// Only a no-response error sets missing; other DqCmdExceptions propagate with the
			// missing flag unchanged.
			setMissing(true);
			throw e;
		}
	}
	
	public void toggleChannelRunning(int chanIx) throws DqCmdException
	{
		setChannelRunning(chanIx, !(mIsChannelRunning[chanIx]));
	}
	
	
	
	
	public void doSweep(int chanIx) throws DqCmdException
	{
		// A sweep needs a running, non-DC channel; otherwise IllegalStateException is thrown
		// before anything is sent.
		if(!mIsChannelRunning[chanIx])
			throw new IllegalStateException("Cannot perform sweep on non-running channel "+chanIx);
		
		AO364_WaveformType wType = mChannelWaveSettings[chanIx].getWaveType();
		if(wType == AO364_WaveformType.DC)
			throw new IllegalStateException("Cannot perform sweep on DC channel "+chanIx);
		
		try
		{
			// The sweep command carries the channel's waveform-type flags together with its stored
			// sweep settings.
			Adv364.setWaveformSweep(PdxNetwork.getInstance().getCommandSender(), mParentIom.getIpAddress(), mParentIom.getPort(), 
					mLayerNumber, chanIx, wType.getFlags(), mChannelSweepSettings[chanIx]);
		}
		catch(DqCmdNoResponseException nre)
		{
			setMissing(true);
			throw nre;
		}
	}
	
	
	@Override
	public void readConfig()
	{
		//to "read" config we simply use the last stored "by-channel" values:
		
		this.mChannelWaveSettings = mLastStoredWaveSettings.clone();
		// Nothing is queried from the hardware: unsaved edits and the lock value revert to the
		// last-stored snapshot, which is copied shallowly.
		this.mIsLockedToChannel0 = this.mLastStoredLockValue;
		this.setConfigWasRead();
		
		this.updateLayerModified();
	}
	
	@Override
	public void writeConfig() throws DqCmdException
	{
		DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
		InetAddress targetIP = this.mParentIom.getIpAddress();
		int targetPort = this.mParentIom.getPort();
		
		try
		{
			for(int i=0; i<getChannelCount(); i++)
			{
				// In locked mode channel 0 gets a different last argument from the other channels;
				// unlocked mode writes the same arguments for every channel.
				if(mIsLockedToChannel0)
				{
					Adv364.writeChannelConfig(sender, targetIP, targetPort, mLayerNumber, i,
							4, 0, i==0?0x03:0x00);
				}
				else
					Adv364.writeChannelConfig(sender, targetIP, targetPort, mLayerNumber, i,
							1, 0, 0x00);
			}
			
			// DC values go first, then each non-DC waveform. Each helper refreshes the stored
			// snapshot only for the channels it wrote.
			writeAllDcValues();
			
			for(int i=0; i<getChannelCount(); i++)
			{
				if(mChannelWaveSettings[i].getWaveType() != AO364_WaveformType.DC)
				{
					writeChanWaveform(i);
				}
			}
			
			// The lock is recorded as stored only after every write succeeds.
			this.mLastStoredLockValue = this.mIsLockedToChannel0;
			this.updateLayerModified();
			setMissing(false);
		}
		catch(DqCmdNoResponseException nre)
		{
			// After a partial write the snapshot holds the channels already sent, so the modified
			// state reflects that partial progress.
			this.updateLayerModified();
			setMissing(true);
			throw nre;
		}
		
	
	}
	
	private void writeChanWaveform(int chanIx) throws DqCmdException
	{
		// Guard for callers: both call sites pass only non-DC channels.
		if(mChannelWaveSettings[chanIx].getWaveType() == AO364_WaveformType.DC)
			throw new IllegalStateException("Can't write the waveform parameters of a DC channel");
		
		Adv364.setWaveform(PdxNetwork.getInstance().getCommandSender(), mParentIom.getIpAddress(), mParentIom.getPort(), this.mLayerNumber, chanIx,
				mChannelWaveSettings[chanIx].getWaveType().getFlags(), 
				mChannelWaveSettings[chanIx].getWaveParams(),
				mChannelWaveSettings[chanIx].getWaveShape());
		
		// The snapshot is updated only after setWaveform returns without an exception.
		this.mLastStoredWaveSettings[chanIx] = mChannelWaveSettings[chanIx];
	}
	
	private void writeAllDcValues() throws DqCmdException
	{
		DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
		InetAddress targetIP = this.mParentIom.getIpAddress();
		int targetPort = this.mParentIom.getPort();
		 
		// Parallel lists. Example: DC channels 1 and 3 with offsets 2.5 and -1 give indices [1, 3]
		// and values [2.5, -1.0], sent in one command.
		ArrayList<Integer> dcChanIxs = new ArrayList<>();
		ArrayList<Double> dcChanVals = new ArrayList<>();
		
		for(int i=0; i<getChannelCount(); i++)
		{
			if(mChannelWaveSettings[i].getWaveType() == AO364_WaveformType.DC)
			{
				dcChanIxs.add(i);
				double dcValForThisChan = mChannelWaveSettings[i].getWaveParams().getOffset();
				dcChanVals.add(dcValForThisChan);
			}
		}
		
		// With no DC channels, no command is sent.
		if(!dcChanIxs.isEmpty())
		{
			Adv364.writeData(sender, targetIP, targetPort, mLayerNumber, 
					CollectionUtils.intArrayFromList(dcChanIxs), CollectionUtils.doubleArrayFromList(dcChanVals));
		}
		
		for(Integer ch : dcChanIxs)
		{
			mLastStoredWaveSettings[ch] = mChannelWaveSettings[ch];
		}
		
		updateLayerModified();
	}

	
	//**********************************************************************
	
	
	@Override
	public String[] getPinNames()
	{
		// Returns null when the labels lookup throws KeyNotFoundException for this model.
		String[] namesToUse = null;
		
		try 
		{
			namesToUse = PinoutLabelKeeper.getLabelsForDeviceModel(this.getModelName());
		} catch (KeyNotFoundException e) 
		{ /*we'll have null names to use */ }
		
		return namesToUse;
	}

	
	@Override
	public StorableConfig makeStorableConfig()
	{
		StorableConfig sc = super.makeStorableConfig();
		
		// The layer's own settings are added on top of the base configuration built by the
		// superclass.
		AO364_StoredConfigConverter.writeLayerSettingsToStorableConfig(this, sc);
		
		return sc;
	}
	
	
	@Override
	public void loadStorableConfig(StorableConfig sc)
	{
		super.loadStorableConfig(sc);
		
		AO364_StoredConfigConverter.readLayerSettingsFromStorableConfig(sc, this);
	}

	@Override
	public void dispose() 
	{
		try 
		{
			// A failing stop is ignored, and the running flags of any channels not stopped stay
			// set.
			stopBusRunning();
		} 
		catch (DqCmdException e) 
		{ /*nothing */ }
	}
	
}
