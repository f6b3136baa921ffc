/*
 * Models a digital I/O layer with the same number of input and output lines. It holds the input
 * readings, a hysteresis mapping with its switching levels, and the initial, shutdown and
 * immediate value of each output. Setters change only local state and raise a change flag per
 * group. writeConfig later sends the flagged groups through the shared command sender, while
 * immediate values are also pushed as soon as they change. readConfig pulls names and
 * initial/shutdown values back from the module and restores the levels last written;
 * StorableConfig keys carry the same state for saving and loading.
 */
package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.DqChnl;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqSetCal;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv4XX.DacHysteresisMapping;
import com.branorio.daqlib.drv4XX.DacHysteresisRecord;
import com.branorio.daqlib.drv4XX.adv.Adv40X;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.digital.DigitalIO404SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DigitalIO404Layer extends DeviceLayer implements InputDevice
{
	private DacHysteresisMapping mRefHystMap = DacHysteresisMapping.MAP_24V;
	/**
	 * The default levels are the record nearest to 67% and 33% of the mapping voltage; for a
	 * voltage of 10 the targets are 6.7 and 3.3.
	 */
	private DacHysteresisRecord mLevelRecord = mRefHystMap.getClosestZeroToOne(mRefHystMap.getVoltage() * 0.67f, mRefHystMap.getVoltage() * 0.33f);

	/**
	 * Only writeDacValues updates these, after both DAC commands succeed, and readConfig copies
	 * them back because the levels are never read from the module.
	 */
	private DacHysteresisMapping mLastStoredRefHystMap = mRefHystMap; // needed for the Cancel function
	private DacHysteresisRecord mLastStoredLevelRecord = mLevelRecord;

	/**
	 * One 0/1 entry per input line, filled by readInputData; its length is the input channel
	 * count.
	 */
	private int[] mInputValues = new int[0];
	private boolean mInputWasRead = false;
	/**
	 * Set when setLevelValues picks a different record; writeDacValues sends the levels only while
	 * it is set.
	 */
	private boolean mLevelsChanged = false;
 	/**
 	 * All output arrays have the output count as length, taken from mInitValues; each changed flag
 	 * marks a group that writeConfig must still send.
 	 */
 	private boolean[] mInitValues = new boolean[0];
	private boolean[] mShutdownValues = new boolean[0];
	private boolean[] mImmediateValues = new boolean[0];
	private boolean mInitValuesChanged = false;
	private boolean mShutdownValuesChanged = false;
	private boolean mImmediateValuesChanged = false;

	public DigitalIO404Layer(int layerNumber, LayerCapabilities capabilities)
	throws KeyNotFoundException
	{
		super(
			layerNumber,
			capabilities,
			capabilities.getIntValue(0, "Res"),
			(capabilities.getIntValue(0, "Coding") == 2),
			capabilities.getIntValue(0, "Res"),
			capabilities.getIntValue(0, "NameLen")
			);

		// With an mDataSize of 16 there are 8 inputs and 8 outputs.
		int nIn = mDataSize / 2; // for 404 number of in and out is the same
		int nOut = mDataSize / 2;

		// Initialize values
		mInitValues = new boolean[nOut];
		mShutdownValues = new boolean[nOut];
		mImmediateValues = new boolean[nOut];
		mInputValues = new int[nIn];
		for(int i = 0; i < mInitValues.length; i++)
		{
			mInitValues[i] = false;
			mShutdownValues[i] = false;
			mImmediateValues[i] = false;
		}
	}

	@Override
	public String getDescription()
	{
		return "D-In/Out, " + getInputChannelCount() + " input / " + getOutputChannelCount() + " output lines";
	}

	public static boolean isValidModel(LayerModel model)
	{
		// Accepts only model numbers 1028 and 1030.
		return (model.getModelNum() == 1028)
			|| (model.getModelNum() == 1030);
	}

	public SettingsPanel getSettingsPanel()
	{
		return new DigitalIO404SettingsPanel(this);
	}

	public DacHysteresisMapping getHysteresisMapping()
	{
		return mRefHystMap;
	}

	public void setHysteresisMapping(DacHysteresisMapping map)
	{
		// References are compared, so picking the current mapping again leaves the levels
		// untouched.
		if (map != mRefHystMap)
		{
			// The levels are kept as fractions of the old voltage and rescaled to the new one;
			// with an old voltage of 10 and a 0-to-1 level of 6, the ratio 0.6 becomes a target of
			// 3 on a mapping of 5.
			float zero2one = mLevelRecord.getZeroToOne() / mRefHystMap.getVoltage();
			float one2zero = mLevelRecord.getOneToZero() / mRefHystMap.getVoltage();
			mRefHystMap = map;
			setLevelValues(zero2one * mRefHystMap.getVoltage(), one2zero * mRefHystMap.getVoltage(), false); // try 0-to-1 preferred
		}
	}

	public String getInputChannelName(int index)
	{
		return getChannelName(index);
	}

	public void setInputChannelName(int index, String newName)
	{
		setChannelName(index, newName);
	}

	public String getOutputChannelName(int index)
	{
		// Output names follow the input names in the shared list, so with 8 inputs output 0 is
		// name index 8.
		return getChannelName(getInputChannelCount() + index);
	}

	public void setOutputChannelName(int index, String newName)
	{
		setChannelName(getInputChannelCount() + index, newName);
	}

	public DacHysteresisRecord getLevelValues()
	{
		return mLevelRecord;
	}

	public void setLevelValues(float zero2one, float one2zero, boolean zeroOneBased)
	{
		// Requested levels snap to the nearest record that the mapping offers, and zeroOneBased
		// chooses which lookup is used.
		DacHysteresisRecord newRec
			= zeroOneBased
			? mRefHystMap.getClosestOneToZero(zero2one, one2zero)
			: mRefHystMap.getClosestZeroToOne(zero2one, one2zero);
		// When the snap returns the current record nothing is flagged, so an edit that rounds back
		// to the same record does not mark the layer modified.
		if (newRec != mLevelRecord)
		{
			mLevelRecord = newRec;
			mLevelsChanged = true;
			setModified(true);
		}
	}

	/**
	 * Reads the following data:
	 *	Channel names
	 *	Initial values
	 *	Shutdown values
	 *
	 * The levels are restored to the last stored values.
	 *
	 * The following is NOT read:
	 *	Immediate values
	 */
	public void readConfig()
	throws DqCmdException
	{
		try
		{
			readChannelNames();
			// Unsent level edits are discarded here.
			mRefHystMap = mLastStoredRefHystMap;
			mLevelRecord = mLastStoredLevelRecord;
			mInitValues = readPerModeValues(0x01);
			mInitValuesChanged = false;
			mShutdownValues = readPerModeValues(0x08);
			mShutdownValuesChanged = false;
			// Immediate values keep their local state, but their pending flag is cleared so a
			// later writeConfig does not resend them.
			mImmediateValuesChanged = false;
			setConfigWasRead();
			mLevelsChanged = false;
			setModified(false);
			setMissing(false);
		}
		catch (DqCmdNoResponseException e)
		{
			// Only a missing response marks the layer missing; other command errors propagate and
			// leave the missing state as it was.
			setMissing(true);
			throw e;
		}
	}

	private boolean[] readPerModeValues(int mode)
	throws DqCmdException
	{
		// Only the bits of the output channels are taken from the Prm result.

		DqSetPrm dqPack = new DqSetPrm(mLayerNumber, 0, mode | 0x40, new byte[0]);
		// The request is the mode with 0x40 added and an empty payload; the first four reply bytes
		// form one int that is split into one boolean per output line.
		int pktAry = ByteConverter.bytesToInt(PdxNetwork.getInstance().getCommandSender().sendGetPrmCommand(dqPack, mParentIom.getIpAddress(), mParentIom.getPort()), 0);
		boolean[] ret = ByteConverter.intToBooleanArray(pktAry, getOutputChannelCount());
		return ret;
	}

	/**
	 * Writes the following data:
	 *	Channel names
	 *	Fixed levels (as DAC values)
	 *	Initial values
	 *	Shutdown values
	 *	Immediate values
	 */
	public void writeConfig()
	throws DqCmdException
	{
		try
		{
			// Groups go out in order: names, levels, initial, shutdown, then immediate values. A
			// group's flag is cleared only after it was sent, so if a command fails the later
			// groups stay pending and the layer stays modified.
			writeChannelNames();
			writeDacValues();

			if (mInitValuesChanged)
			{
				writePerModeValues(mInitValues, 0x01);
				mInitValuesChanged = false;
			}

			if (mShutdownValuesChanged)
			{
				writePerModeValues(mShutdownValues, 0x08);
				mShutdownValuesChanged = false;
			}

			writeImmediateValues();
			setModified(false);
			setMissing(false);
		}
		catch (DqCmdNoResponseException e)
		{
			setMissing(true);
			throw e;
		}
	}

	private void writeDacValues()
	throws DqCmdException
	{
		if (mLevelsChanged)
		{
			// writing DAC values is implemented as a setCal:
			//	calField 0	= lower DAC value
			//	calField 1	= upper DAC value

			final DqCommandSender gw = PdxNetwork.getInstance().getCommandSender();
			final InetAddress ma = mParentIom.getIpAddress();
			final int pp = mParentIom.getPort();
			// If either command throws, mLevelsChanged and the last stored pair remain unchanged,
			// so readConfig still restores the earlier levels.
			gw.sendSetCalCommand(new DqSetCal(mLayerNumber, 0, 0, 0, mLevelRecord.getLowerDac()), ma, pp);
			gw.sendSetCalCommand(new DqSetCal(mLayerNumber, 0, 0, 1, mLevelRecord.getUpperDac()), ma, pp);
			mLevelsChanged = false;
			mLastStoredRefHystMap = mRefHystMap; // remember for the Cancel function
			mLastStoredLevelRecord = mLevelRecord;
		}
	}

	private void writePerModeValues(boolean[] values, int mode)
	throws DqCmdException
	{
	    // writing of the initial and shutdown values is implemented with a SetPrm/ResetPrm combination

	    final DqCommandSender gw = PdxNetwork.getInstance().getCommandSender();
	    final InetAddress ma = mParentIom.getIpAddress();
	    final int pp = mParentIom.getPort();

	    /*
	     * Prm SET
	     */
		byte[] data = new byte[4];
		// The booleans are packed into one int and sent as the four-byte SetPrm payload.
		ByteConverter.intToBytes(ByteConverter.booleanArrayToInt(values), data, 0);
	  	gw.sendSetPrmCommand(new DqSetPrm(mLayerNumber, 0, mode, data), ma, pp);

	  	/*
	  	 * Prm RESET.
	  	 *
	  	 * The IOM may not respond while the reset is in progress, so in that case we wait for it.
	  	 */
	  	DqSetPrm resetCmd = new DqSetPrm(mLayerNumber, 0, mode | 0x80, new byte[0]);
	  	try
	  	{
	  		// Only a missing reply is absorbed; any other command error propagates to writeConfig
	  		// with the change flag still set.
	  		gw.sendSetPrmCommand(resetCmd, ma, pp);
	  	}
	  	catch (DqCmdNoResponseException ex)
	  	{
	  		PdxNetwork.getInstance().waitForIom(ma, pp, 10);
	  	}
	}

	private void writeImmediateValues()
	throws DqCmdException
	{
		if (mImmediateValuesChanged)
		{
			// All immediate values are sent as one packed word, not just the changed line, and the
			// flag is cleared only after the write returns.
			Adv40X.writeData(
				PdxNetwork.getInstance().getCommandSender(),
				mParentIom.getIpAddress(),
				mParentIom.getPort(),
				mLayerNumber,
				ByteConverter.booleanArrayToInt(mImmediateValues)
				);
			mImmediateValuesChanged = false;
		}
	}

	public int getInputChannelCount()
	{
		return mInputValues.length;
	}

	public int getOutputChannelCount()
	{
		return mInitValues.length;
	}

	public boolean canReadInputData()
	{
		return true;
	}

	public boolean hasInputData()
	{
		return mInputWasRead;
	}

	public InputDevice.InputReadScheme getInputReadScheme()
	{
		return InputDevice.InputReadScheme.TOGGLE;
	}

	public boolean isFirstReadInvalid()
	{
		return false;
	}

	public void readInputData()
	throws DqCmdException
	{
		try
		{
			DqCommandSender gw = PdxNetwork.getInstance().getCommandSender();
			final DqChnl[] chans = new DqChnl[1];
			// One channel request covers input and output lines together, but only the input bits
			// of the first returned value are kept.
			chans[0] = new DqChnl(
				mLayerNumber,
				0,
				0,
				getInputChannelCount() + getOutputChannelCount()	// input and output lines
				);
			int[] values = gw.sendRdChnlCommand(chans, mParentIom.getIpAddress(), mParentIom.getPort());
			for (int i = 0; i < mInputValues.length; i++)
			{
				// Input i is bit i, so a value of 5 (binary 101) sets inputs 0 and 2 to 1 and
				// input 1 to 0.
				mInputValues[i] = (values[0] >> i) & 1;
			}
			mInputWasRead = true;
			setMissing(false);
		}
		catch (DqCmdNoResponseException e)
		{
			setMissing(true);
			throw e;
		}
	}

	public int[] getInputData()
	{
		int[] ret = new int[mInputValues.length];

		// A copy is returned, so callers cannot change the stored readings.
		System.arraycopy(mInputValues, 0, ret, 0, mInputValues.length);
		return ret;
	}

	public boolean getChannelInitValue(int index)
	{
		return mInitValues[index];
	}

	public boolean getChannelShutdownValue(int index)
	{
		return mShutdownValues[index];
	}

	public boolean getChannelImmediateValue(int index)
	{
		return mImmediateValues[index];
	}

	public void setChannelInitValue(int index, boolean value)
	{
		// Only a real change sets the flag and marks the layer modified.
		if (mInitValues[index] != value)
		{
			mInitValues[index] = value;
            mInitValuesChanged = true;
            setModified(true);
		}
	}

	public void setChannelShutdownValue(int index, boolean value)
	{
		if (mShutdownValues[index] != value)
		{
			mShutdownValues[index] = value;
            mShutdownValuesChanged = true;
            setModified(true);
		}
	}

	public void setChannelImmediateValue(int index, boolean value)
	{
		if (mImmediateValues[index] != value)
		{
			mImmediateValues[index] = value;
            mImmediateValuesChanged = true;
            // A failed write is ignored here but leaves mImmediateValuesChanged set, so the next
            // writeConfig sends it again.
            try
            {
                writeImmediateValues();
            }
            catch (DqCmdException ex)
            {
                // ignore
            }
            // Modified is recomputed from every pending flag, so after a successful immediate
            // write with nothing else pending the layer is not modified.
            setModified(areChannelNamesModified() || mLevelsChanged || mInitValuesChanged || mShutdownValuesChanged || mImmediateValuesChanged);
		}
	}

	@Override
	public String[] getPinNames()
	{
		String[] names = null;
		try
		{
			names = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
			putNamesInPlainPinouts(names, 19, 0);

			// replace output labels with the channel names set by the user
			for (int i = 0; i < names.length; i++)	// for each pinout : ...
			{
				if (names[i].startsWith("DOut"))	// if it is an output : ...
				{
					// For example, "DOut3" with 8 inputs uses name index 11 if that name is
					// non-empty; the suffix must parse as an integer or a NumberFormatException
					// propagates.
					String num = names[i].substring(4);	// printed name counts output channels from 0, while we use global numbers so we just add nInputChannels
					int index = getInputChannelCount() + Integer.parseInt(num);
					if (!getChannelName(index).equals(""))	// if a name is set : ...
					{
						names[i] = getChannelName(index);	// replace printed name with set name
					}
				}
			}
		}
		catch (KeyNotFoundException ex)
		{
			// no pinout labels for this layer's model
		}
		// Stays null when the label lookup throws KeyNotFoundException.
		return names;
	}

	public StorableConfig makeStorableConfig()
	{
		StorableConfig ret = super.makeStorableConfig();
		ret.putString("RefVoltage", getHysteresisMapping().toString());
		// ZeroLevel holds the 1-to-0 level and OneLevel the 0-to-1 level; loadStorableConfig
		// passes them back in that pairing.
		ret.putFloat("ZeroLevel", getLevelValues().getOneToZero());
		ret.putFloat("OneLevel", getLevelValues().getZeroToOne());
		ret.putStrList("ChanNames", Arrays.asList(getChannelNames()));

		List<Integer> outVals = new ArrayList<Integer>();
		List<Integer> initVals = new ArrayList<Integer>();
		List<Integer> shutDownVals = new ArrayList<Integer>();
		for (int i = 0; i < getOutputChannelCount(); i++)
		{
			outVals.add((getChannelImmediateValue(i) ? 1 : 0));
			initVals.add((getChannelInitValue(i) ? 1 : 0));
			shutDownVals.add((getChannelShutdownValue(i) ? 1 : 0));
		}
		ret.putIntList("OutputValues", outVals);
		ret.putIntList("InitValues", initVals);
		ret.putIntList("ShutdownValues", shutDownVals);

		return ret;
	}

	public void loadStorableConfig(StorableConfig conf)
	{
		super.loadStorableConfig(conf);
		// The mapping is set first because setHysteresisMapping rescales the current levels; the
		// stored levels are then applied on top.
		setHysteresisMapping(DacHysteresisMapping.fromString(conf.getString("RefVoltage")));
		setLevelValues(conf.getFloat("OneLevel"), conf.getFloat("ZeroLevel"), true);
		setChannelNames(conf.getStrList("ChanNames").toArray(new String[0]));

		List<Integer> outVals = conf.getIntList("OutputValues");
		List<Integer> initVals = conf.getIntList("InitValues");
		List<Integer> shutDownVals = conf.getIntList("ShutdownValues");
		// The loop length follows OutputValues, so InitValues and ShutdownValues need at least as
		// many entries; each immediate value that differs is written to the module at once by its
		// setter.
		for (int i = 0; i < outVals.size(); i++)
		{
			setChannelImmediateValue(i, outVals.get(i) != 0);
			setChannelInitValue(i, initVals.get(i) != 0);
			setChannelShutdownValue(i, shutDownVals.get(i) != 0);
		}
	}
}
