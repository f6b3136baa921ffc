/*
 * Models one counter/timer layer as a per-channel array of ChanCfg608 settings, with a changed
 * flag and a running flag per channel and the latest input data read from the layer. readConfig
 * loads the settings from the layer, or demo defaults in demo mode, and sets each channel's
 * running state from its valid flag. Edits from the settings panel or from a stored config mark
 * only the channels that differ. writeConfig stops a running layer and then sends only the marked
 * channels, and toggleStartStop writes the settings before it starts the layer. makeStorableConfig
 * and loadStorableConfig convert the settings to and from a list of per-channel ConfigMap entries
 * stored under "ChanConfigs".
 */
package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdInvalidResponseException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv6XX.ChanCfg608;
import com.branorio.daqlib.drv6XX.InputData608;
import com.branorio.daqlib.drv6XX.adv.Adv601;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.countertimer.Vr608SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object for a Variable Reluctance counter/timer layer.
 *
 */
public class Vr608Layer extends DeviceLayer
	implements InputDevice, RunnableBusDevice
{
	/**
	 * Key names for each per-channel ConfigMap, shared by makeStorableConfig and
	 * loadStorableConfig; renaming one stops configs saved under the old name from loading.
	 */
	public static final String OP_MODE_LCFG_KEY = "OperationMode";
	public static final String FRONTEND_CFG_LCFG_KEY = "FrontendCfg";
	public static final String TBR_PS_LCFG_KEY = "TbrPrescaler";
	public static final String AIN_RATE_LCFG_KEY = "AnalogInRate";
	public static final String THRESHOLD_LCFG_KEY = "ThresholdLevel";
	public static final String MVAVERAGE_LCFG_KEY = "MovingAverageAIn";
	public static final String ZEROLEVEL_LCFG_KEY = "ZeroLevel";
	public static final String SYNC_IN_LCFG_KEY = "SyncInLine";
	public static final String SYNC_IN_PS_LCFG_KEY = "SyncInPrescaler";
	public static final String SYNC_OUT_LCFG_KEY = "SyncOutLine";
	public static final String D_OUT_LCFG_KEY = "DOutLine";
	public static final String THSHLDDIV_LCFG_KEY = "TrshldDiv";
	public static final String N_PARAM_LCFG_KEY = "NParameter";
	public static final String Z_PARAM_LCFG_KEY = "ZParameter";
	
	/**
	 * Indexed by channel number; channels 2n and 2n+1 form pair n for the pair accessors.
	 */
	private ChanCfg608[] mChannelSettings;
	/**
	 * Replaced as a whole by each successful readInputData and null before that, so
	 * getInputValuePairs needs at least one read first.
	 */
	private InputData608[] mChannelInputValues;
	private boolean mDeviceRunning;
	private boolean[] mChannelRunning;
	/**
	 * Set when a channel's stored config is replaced by an unequal one; writeConfig sends only
	 * flagged channels and clears each flag after its send.
	 */
	private boolean[] mChannelChanged;
	/**
	 * Becomes true on the first successful read and is not reset anywhere in this class, so
	 * hasInputData stays true afterwards.
	 */
	private boolean mInputWasRead;
	
	public Vr608Layer (int layerNumber, LayerCapabilities caps)
		throws KeyNotFoundException
	{
		// Capability entry 0 supplies resolution, channel count and name length, and the boolean
		// passed is true only when its Coding value is 2.
		super(layerNumber, caps,
				caps.getIntValue(0, "Res"),
				(caps.getIntValue(0, "Coding") == 2),
				caps.getIntValue(0, "Chnls"),
				caps.getIntValue(0, "NameLen"));
		
		int channels = caps.getIntValue(0, "Chnls");
		// Every per-channel array holds twice the capability channel count, e.g. Chnls 4 gives 8
		// slots.
		mChannelSettings = new ChanCfg608[channels * 2];
		mChannelInputValues = new InputData608[channels * 2];
		mChannelChanged = new boolean[channels * 2];
		mChannelRunning = new boolean[channels * 2];
		
		for (int i = 0; i < channels * 2; i++)
		{
			// Each slot starts from the demo response so that setChannelSettings never compares
			// against null.
			mChannelSettings[i] = new ChanCfg608(ByteConverter.intArrayToByteArray(ChanCfg608.DEMO_RESPONSE));
			mChannelChanged[i] = false;
			mChannelRunning[i] = false;
		}
		
		mDeviceRunning = false;
	}

	public static boolean isValidModel (LayerModel layerModel)
	{
		return (layerModel.getModelNum() == 1544);
	}
	
	@Override
	public String getDescription ()
	{
		return "Variable Reluctance, " + getChannelCount() + " channels";
	}

	/**
	 * Counts the settings array, not the capability value, so after readConfig it follows the
	 * length of the array that was read.
	 */
	public int getChannelCount ()
	{
		return mChannelSettings.length;
	}

	/**
	 * Get a two-channel complete settings.
	 * 
	 * @param channelPair
	 *            index of the pair made of channels 2n and 2n+1
	 * @return array with complete settings for both channels in the pair
	 */
	public ChanCfg608[] getChannelPairSettings (int channelPair)
	{
		// The array is new but its elements are the stored objects; the equality test in
		// setChannelPairSettings compares against these same objects, so a caller should pass back
		// new objects for a change to register.
		ChanCfg608[] pairSettings = new ChanCfg608[2];
		pairSettings[0] = mChannelSettings[channelPair * 2 + 0];
		pairSettings[1] = mChannelSettings[channelPair * 2 + 1];
		return pairSettings;
	}
	
	/**
	 * Marks the channel and the layer modified only when the new config differs, so loading an
	 * identical config leaves the changed flags untouched.
	 */
	private void setChannelSettings(int channelNumber, ChanCfg608 chanCfg)
	{
		if (!mChannelSettings[channelNumber].equals(chanCfg))
		{
			mChannelSettings[channelNumber] = chanCfg;
			mChannelChanged[channelNumber] = true;
			setModified(true);
		}
	}
	
	/**
	 * Replicate a channel's settings onto all other channels.
	 * 
	 * @param sourceChanNum
	 *            source channel number whose settings will be copied
	 * @throws DqCmdException
	 */
	private void copyChannelToAllChannels(int sourceChanNum)
		throws DqCmdException
	{
		// Each destination gets its own clone so a later edit to one channel cannot alter another;
		// every channel except the source is flagged even if it already matched.
		ChanCfg608 cfg = mChannelSettings[sourceChanNum].clone();
		for (int chan = 0; chan < mChannelSettings.length; chan++)
		{
			if (chan != sourceChanNum)
			{
				mChannelSettings[chan] = cfg.clone();
				mChannelChanged[chan] = true;
			}
		}
		setModified(true);
	}
	
	/**
	 * Set two-channel unit's complete settings.
	 * 
	 * @param channelPair
	 *            index of the pair made of channels 2n and 2n+1
	 * @param channelSettings
	 *            array with complete settings for both channels in the group
	 */
	public void setChannelPairSettings(int channelPair,
			ChanCfg608[] channelSettings)
	{
		for (int i = 0; i <= 1; i++)
		{
			// Pair 2 maps to channels 4 and 5; channelSettings must hold at least two entries.
			int channelNumber = channelPair * 2 + i;
			
			if (!mChannelSettings[channelNumber].equals(channelSettings[i]))
			{
				mChannelSettings[channelNumber] = channelSettings[i];
				mChannelChanged[channelNumber] = true;
				setModified(true);
			}
		}
	}
	
	@Override
	public SettingsPanel getSettingsPanel ()
	{
		return new Vr608SettingsPanel(this);
	}

	/**
	 * Get the current running state of a channel.
	 * 
	 * @param channelNumber
	 *            channel number to query running state
	 * @return true if active, false if not
	 */
	public boolean isChannelRunning (int channelNumber)
	{
		return mChannelRunning[channelNumber];
	}

	public void setChannelRunning (int channelNumber, boolean isRunning)
		throws DqCmdException
	{
		// Changes only the local flag; no command is sent to the layer.
		if (mChannelRunning[channelNumber] == isRunning)
			return;
		
		mChannelRunning[channelNumber] = isRunning;
	}
	
	public boolean canReadInputData ()
	{
		return false;
	}

	public boolean hasInputData ()
	{
		return mInputWasRead;
	}

	public InputReadScheme getInputReadScheme ()
	{
		return InputReadScheme.TOGGLE;
	}

	public boolean isFirstReadInvalid()
	{
		return false;
	}

	public void readInputData ()
		throws DqCmdException
	{
		// While the layer is stopped nothing is read and the earlier input data stays in place.
		if (!isBusRunning())
			return;
		
		try
		{
			DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
			
			if (PdxNetwork.getInstance().isDemoMode() == true)
			{
				mChannelInputValues = Adv601.simInput608(commandSender,
						mParentIom.getIpAddress(), mParentIom.getPort(),
						mLayerNumber, mChannelSettings);
			}
			else
			{
				mChannelInputValues = Adv601.readInput608(commandSender,
						mParentIom.getIpAddress(), mParentIom.getPort(),
						mLayerNumber, mChannelSettings);
			}
			
			for (int i = 0; i < mChannelSettings.length; i++)
			{
				int flags = mChannelSettings[i].getModeFlags();
				
				// mode flag 0x10: channel data is also drained from the FIFO
				if ((flags & 0x10) != 0)
				{
					// Runs after the main read, once for each flagged channel; any value the call
					// returns is not kept.
					Adv601.readFifo(commandSender,
							mParentIom.getIpAddress(), mParentIom.getPort(),
							mLayerNumber, i);
				}
			}
			
			mInputWasRead = true;
			setMissing(false);
		}
		catch (DqCmdNoResponseException noResponseEx)
		{
			// A missing response marks the layer missing and is rethrown to the caller.
			setMissing(true);
			throw (noResponseEx);
		}
		catch (DqCmdInvalidResponseException invalidResponseEx)
		{
			// An invalid response is shown to the user and swallowed, and the previous input
			// values stay.
			setMissing(true);
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(invalidResponseEx));
		}
	}
	
	/**
	 * Rebuild each channel's configured setting from its current parameters.
	 */
	private void setConfigActive()
		throws DqCmdException
	{
		// Rebuilds each channel from its own getters; whether setChannelSettings flags it depends
		// on ChanCfg608.equals judging the rebuilt object unequal.
		for (int i = 0; i < this.getChannelCount(); i++)
		{
			setChannelSettings(i,
					new ChanCfg608(
							mChannelSettings[i].getFrontCfg(),				// front end configuration
							mChannelSettings[i].getModeFlags(),				// operation mode
							mChannelSettings[i].getTbrPrescaler(),			// TBR frequency prescaler
							mChannelSettings[i].getAinRate(),				// analog input rate
							mChannelSettings[i].getAptThresholdLevel(),		// threshold level
							mChannelSettings[i].getMovingAverageExponent(),	// moving average exponent
							mChannelSettings[i].getZeroCrossLevel(),		// zero crossing level
							mChannelSettings[i].getSyncInLine(),				// SyncI/P line
							mChannelSettings[i].getSyncInPrescaler(),		// SyncI/P frequency prescaler
							mChannelSettings[i].getSyncOutLine(),			// SyncO/P line
							mChannelSettings[i].getDigitalOutLine(),		// auxiliary Digital I/O line
							mChannelSettings[i].getAptThresholdDivider(),	// threshold divisor
							mChannelSettings[i].getNumberOfTeethParameter(),	// number of teeth to count
							mChannelSettings[i].getZToothSizeParameter()	// Z tooth size parameter
						)
					);
		}
	}
	
	@Override
	public void readConfig ()
		throws DqCmdException
	{
		DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
		ChanCfg608[] newSettings = null;
		
		if (PdxNetwork.getInstance().isDemoMode() == true)
		{
			// Demo mode always builds eight default configs, whatever the capability channel
			// count.
			newSettings = new ChanCfg608[8];
			for (int i = 0; i < 8; i++)
				newSettings[i] = new ChanCfg608(ByteConverter.intArrayToByteArray(ChanCfg608.DEMO_RESPONSE));
			setConfigWasRead();
			setModified(false);
		}
		else // not demo mode, have to query layer
		{
			try
			{
				newSettings = Adv601.getConfigs(commandSender,
						mParentIom.getIpAddress(),
						mParentIom.getPort(),
						mLayerNumber);
				
				setConfigWasRead();
				setModified(false);
			}
			catch (DqCmdNoResponseException noResponseEx)
			{
				setMissing(true);
				throw (noResponseEx);
			}
			catch (DqCmdInvalidResponseException invalidResponseEx)
			{
				// After an invalid response newSettings stays null, so the current settings and
				// flags are kept.
				setMissing(true);
				ErrorReporter.show(ErrorReporter.msgForDqCmdException(invalidResponseEx));
			}
		}
		
		if (newSettings != null)
		{
			mChannelSettings = newSettings;
			
			for (int i = 0; i < mChannelSettings.length; i++)
				mChannelChanged[i] = false;
			
			// The layer counts as running if any channel's valid flag is set, e.g. only channel 3
			// valid still makes mDeviceRunning true.
			if (wasConfigRead())
			{
				boolean isBusRunning = false;
				
				for (int i = 0; i < mChannelSettings.length; i++)
				{
					mChannelRunning[i] = mChannelSettings[i].getModeChValidFlag();
					isBusRunning |= mChannelRunning[i];
				}
				
				mDeviceRunning = isBusRunning;
				fireStateChanged();
			}
		}
	}
	
	public void toggleStartStop()
		throws DqCmdException
	{
		// From the stopped state the settings are rebuilt and written first; writeConfig sends no
		// stop because the layer is already stopped.
		if (!isBusRunning())
		{
			setConfigActive();
			writeConfig();
			
		}
		
		// Reads the state again after any write: stopped gives a start, running skips the write
		// above and gives a stop.
		writeStartStop(!isBusRunning());
	}
	
	private void writeStartStop (boolean isStarting)
		throws DqCmdException
	{
		try
		{
			// Starting sends 0x00FF and stopping sends 0x0000 as the enable value.
			Adv601.enable608(PdxNetwork.getInstance().getCommandSender(),
					mParentIom.getIpAddress(), mParentIom.getPort(),
					mLayerNumber,
					(isStarting == true)?0x00FF:0x0000);
			
			mDeviceRunning = isStarting;
			fireStateChanged();
			setMissing(false);
		}
		catch (DqCmdNoResponseException noResponseEx)
		{
			setMissing(true);
			throw (noResponseEx);
		}
	}
	
	@Override
	public void writeConfig ()
		throws DqCmdException
	{
		DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
		
		try
		{
			// Writing into a running layer first stops it, and nothing here restarts it;
			// toggleStartStop does that.
			if (isBusRunning())
			{
				writeStartStop(false);
			}
			
			for (int i = 0; i < getChannelCount(); i++)
			{
				if (mChannelChanged[i])
				{
					Adv601.setChanConfig608(commandSender,
							mParentIom.getIpAddress(), mParentIom.getPort(),
							mLayerNumber, i, mChannelSettings[i]);
					// Clearing the flag right after each send means that if a later channel fails,
					// channels already sent are not sent again next time.
					mChannelChanged[i] = false;
				}
			}
			setModified(false);
			setMissing(false);
		}
		catch (DqCmdNoResponseException noResponseEx)
		{
			setMissing(true);
			throw (noResponseEx);
		}
		catch (DqCmdInvalidResponseException invalidResponseEx)
		{
			setMissing(true);
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(invalidResponseEx));
		}
	}
	
	public InputData608[] getInputValuePairs(int channelPair)
	{
		InputData608[] pair = new InputData608[2];

		// Pair n maps to entries 2n and 2n+1 of the last read.
		pair[0] = mChannelInputValues[channelPair * 2];
		pair[1] = mChannelInputValues[channelPair * 2 + 1];
		
		return pair;
	}

	public boolean isBusRunning ()
	{
		return mDeviceRunning;
	}
	
	public void stopBusRunning ()
		throws DqCmdException
	{
		// Clears local running flags only and sends no stop command, unlike writeStartStop(false).
		for (int i = 0; i < getChannelCount(); i++)
		{
			if (mChannelRunning[i] == true)
			{
				setChannelRunning(i, false);
			}
		}
		mDeviceRunning = false;
	}

	@Override
	public String[] getPinNames ()
	{
		String[] pinLabels = null;
		
		try
		{
			// Returns null when no labels exist for this model name.
			pinLabels = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
		}
		catch (KeyNotFoundException unexpected)
		{ /* do nothing */ }
		
		return pinLabels;
	}

	@Override
	public StorableConfig makeStorableConfig()
	{
		StorableConfig cfg = super.makeStorableConfig();

		List<ConfigMap> tmpList = new ArrayList<ConfigMap>();

		// One map per channel, in channel order; prescaler, rate, threshold and zero-level values
		// go in as floats, the rest as integers.
		for (int i = 0; i < getChannelCount(); i++)
		{
			ChanCfg608 cn = mChannelSettings[i];

			ConfigMap configMap = new ConfigMap();

			configMap.putInteger(FRONTEND_CFG_LCFG_KEY, cn.getFrontCfg());
			configMap.putInteger(OP_MODE_LCFG_KEY, cn.getModeFlags());
			configMap.putFloat(TBR_PS_LCFG_KEY, cn.getTbrPrescaler());
			configMap.putFloat(AIN_RATE_LCFG_KEY, cn.getAinRate());
			configMap.putFloat(ZEROLEVEL_LCFG_KEY, cn.getZeroCrossLevel());
			configMap.putFloat(THRESHOLD_LCFG_KEY, cn.getAptThresholdLevel());
			configMap.putInteger(THSHLDDIV_LCFG_KEY, cn.getAptThresholdDivider());
			configMap.putInteger(SYNC_IN_LCFG_KEY, cn.getSyncInLine());
			configMap.putInteger(SYNC_IN_PS_LCFG_KEY, cn.getSyncInPrescaler());
			configMap.putInteger(SYNC_OUT_LCFG_KEY, cn.getSyncOutLine());
			configMap.putInteger(D_OUT_LCFG_KEY, cn.getDigitalOutLine());
			configMap.putInteger(N_PARAM_LCFG_KEY, cn.getNumberOfTeethParameter());
			configMap.putInteger(Z_PARAM_LCFG_KEY, cn.getZToothSizeParameter());
			configMap.putInteger(MVAVERAGE_LCFG_KEY, cn.getMovingAverageExponent());
			
			tmpList.add(configMap);
		}

		cfg.putMapList("ChanConfigs", tmpList);

		return cfg;
	}

	@Override
	public void loadStorableConfig(StorableConfig cfg)
	{
		super.loadStorableConfig(cfg);

		List<ConfigMap> list = cfg.getMapList("ChanConfigs");

		// Stored entries beyond the channel count are ignored, and channels with no stored entry
		// keep their settings.
		for (int chn = 0; (chn < list.size()) && (chn < getChannelCount()); chn++)
		{
			ConfigMap configMap = list.get(chn);

			ChanCfg608 tmpCn = new ChanCfg608 (
					configMap.getInteger(FRONTEND_CFG_LCFG_KEY),
					configMap.getInteger(OP_MODE_LCFG_KEY),
					configMap.getFloat(TBR_PS_LCFG_KEY),
					configMap.getFloat(AIN_RATE_LCFG_KEY),
					configMap.getFloat(THRESHOLD_LCFG_KEY),
					configMap.getInteger(MVAVERAGE_LCFG_KEY),
					configMap.getFloat(ZEROLEVEL_LCFG_KEY),
					configMap.getInteger(SYNC_IN_LCFG_KEY),
					configMap.getInteger(SYNC_IN_PS_LCFG_KEY),
					configMap.getInteger(SYNC_OUT_LCFG_KEY),
					configMap.getInteger(D_OUT_LCFG_KEY),
					configMap.getInteger(THSHLDDIV_LCFG_KEY),
					configMap.getInteger(N_PARAM_LCFG_KEY),
					configMap.getInteger(Z_PARAM_LCFG_KEY));

			// Goes through the equality check, so only channels that differ are flagged and then
			// sent by the next writeConfig.
			setChannelSettings(chn, tmpCn);
		}
	}
}
