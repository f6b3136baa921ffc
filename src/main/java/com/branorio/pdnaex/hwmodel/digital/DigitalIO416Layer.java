/*
 * Models a digital I/O layer in which every line is both an input with a calibrated reading and an
 * output whose setters change two paired lines together. readInputData fetches calibration data on
 * the first call only, then converts each raw reading from micro units to units. readConfig and
 * writeConfig move names and initial/shutdown values to and from the module, sending only flagged
 * groups, while immediate values go out as soon as they change. Stored configurations keep one
 * value per pair and expand it to both lines on load.
 */
package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqFifoReply;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv4XX.CalSet416;
import com.branorio.daqlib.drv4XX.InputData416;
import com.branorio.daqlib.drv4XX.adv.Adv40X;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.digital.DigitalIO416SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DigitalIO416Layer extends DeviceLayer implements InputDevice
{
	/**
	 * Readings in units; the length is the channel count and matches every other per-line array.
	 */
	private float[] mInputValues = new float[0];
	private boolean mInputWasRead = false;
	/**
	 * Null until the first readInputData fetches it; later reads reuse it, and nothing in this
	 * class clears it.
	 */
	private CalSet416 mCalibrationData;
 	private boolean[] mInitValues = new boolean[0];
	private boolean[] mShutdownValues = new boolean[0];
	private boolean[] mImmediateValues = new boolean[0];
	private boolean mInitValuesChanged = false;
	private boolean mShutdownValuesChanged = false;
	private boolean mImmediateValuesChanged = false;

	public DigitalIO416Layer(int layerNumber, LayerCapabilities capabilities)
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

		// Initialize values
		mInitValues = new boolean[mDataSize];
		mShutdownValues = new boolean[mDataSize];
		mImmediateValues = new boolean[mDataSize];
		mInputValues = new float[mDataSize];
		for(int i = 0; i < mInitValues.length; i++)
		{
			mInitValues[i] = false;
			mShutdownValues[i] = false;
			mImmediateValues[i] = false;
		}
	}

	public static boolean isValidModel(LayerModel model)
	{
		// Accepts only model number 1046.
		return model.getModelNum() == 1046;
	}

	public int getChannelCount()
	{
		return mInputValues.length;
	}

	@Override
	public String getDescription()
	{
		return "D-In/Out, " + getChannelCount() + " lines";
	}

	public SettingsPanel getSettingsPanel()
	{
		return new DigitalIO416SettingsPanel(this);
	}

	public float[] getInputData()
	{
		float[] ret = new float[mInputValues.length];

		System.arraycopy(mInputValues, 0, ret, 0, mInputValues.length);
		return ret;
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
			InetAddress ma = mParentIom.getIpAddress();
			int pp = mParentIom.getPort();

		// read the calibration data
			if (mCalibrationData == null)
			{
				// must read calibration data
				DqFifoReply fr = gw.sendRdFifoCommand(new DqWrRdFifo(mLayerNumber, 32, 256), ma, pp);
				mCalibrationData = new CalSet416(fr.getData());
			}

		// read the data
			DqIoctl rdd = gw.sendIoctlCommand(new DqIoctl(this.mLayerNumber, 0, 3, new byte[0]), ma, pp);
			InputData416 idt = new InputData416(rdd.getData(), mCalibrationData);

		// cur is an array of all input values of the card given as micro unit
		int[] cur = idt.getCur();
			// Both bounds are checked, and lines beyond cur.length keep their earlier readings; a
			// value of 2500000 becomes 2.5.
			for (int i = 0; i < getChannelCount() && i < cur.length; i++)
			{
				mInputValues[i] = (float)(cur[i] / 1e6);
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

	@Override
	public void readConfig()
	throws DqCmdException
	{
		try
		{
			readChannelNames();
			// This layer has no levels; only the initial, shutdown and immediate flags are reset,
			// and immediate values stay local.
			mInitValues = readPerModeValues(0x01);
			mInitValuesChanged = false;
			mShutdownValues = readPerModeValues(0x08);
			mShutdownValuesChanged = false;
			mImmediateValuesChanged = false;
			setConfigWasRead();
			setModified(false);
			setMissing(false);
		}
		catch (DqCmdNoResponseException e)
		{
			setMissing(true);
			throw e;
		}
	}

	private boolean[] readPerModeValues(int mode)
	throws DqCmdException
	{
		// The Prm result holds one bit per channel.

		DqSetPrm dqPack = new DqSetPrm(mLayerNumber, 0, mode | 0x40, new byte[0]);
		// The request is the mode with 0x40 added and an empty payload; the first four reply bytes
		// form an int that is split into getChannelCount booleans.
		int pktAry = ByteConverter.bytesToInt(PdxNetwork.getInstance().getCommandSender().sendGetPrmCommand(dqPack, mParentIom.getIpAddress(), mParentIom.getPort()), 0);
		boolean[] ret = ByteConverter.intToBooleanArray(pktAry, getChannelCount());
		return ret;
	}

	@Override
	public void writeConfig()
	throws DqCmdException
	{
		try
		{
			// Order is names, initial, shutdown, immediate; a flag is cleared only after its group
			// was sent, so a failed command leaves the later groups pending.
			writeChannelNames();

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

	private void writePerModeValues(boolean[] values, int mode)
	throws DqCmdException
	{
	    final DqCommandSender gw = PdxNetwork.getInstance().getCommandSender();
	    final InetAddress ma = mParentIom.getIpAddress();
	    final int pp = mParentIom.getPort();

	    /*
	     * Prm SET
	     */
		byte[] data = new byte[4];
		// The values are packed into one int sent as a four-byte payload; the reset that follows
		// uses the mode with 0x80 added, and only a missing reply to it is absorbed by waiting.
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
			// The whole packed word is sent, and the flag is cleared only once the write returns.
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
		if (mInitValues[index] != value)
		{
			mInitValues[index] = value;
			int index2 = (index % 2) == 0 ? index + 1 : index - 1;
			mInitValues[index2] = value;
            mInitValuesChanged = true;
            setModified(true);
		}
	}

	public void setChannelShutdownValue(int index, boolean value)
	{
		if (mShutdownValues[index] != value)
		{
			mShutdownValues[index] = value;
			int index2 = (index % 2) == 0 ? index + 1 : index - 1;
			mShutdownValues[index2] = value;
            mShutdownValuesChanged = true;
            setModified(true);
		}
	}

	public void setChannelImmediateValue(int index, boolean value)
	{
		if (mImmediateValues[index] != value)
		{
			mImmediateValues[index] = value;
			int index2 = (index % 2) == 0 ? index + 1 : index - 1;
			mImmediateValues[index2] = value;
            mImmediateValuesChanged = true;
            try
            {
                // A failed write is ignored but leaves the flag set for the next writeConfig.
                writeImmediateValues();
            }
            catch (DqCmdException ex)
            {
                // ignore
            }
            // Modified is recomputed from every pending flag, so a successful immediate write with
            // nothing else pending leaves the layer unmodified.
            setModified(areChannelNamesModified() || mInitValuesChanged || mShutdownValuesChanged || mImmediateValuesChanged);
		}
	}

	@Override
	public String[] getPinNames()
	{
		String[] names = null;
		try
		{
			names = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
			// Returns null when the label lookup throws KeyNotFoundException.
			processFormattedPinouts(names);
		}
		catch (KeyNotFoundException ex)
		{
			// no pinout labels for this layer's model
		}
		return names;
	}

	public StorableConfig makeStorableConfig()
	{
		StorableConfig ret = super.makeStorableConfig();
		ret.putStrList("ChanNames", Arrays.asList(getChannelNames()));

		List<Integer> outVals = new ArrayList<Integer>();
		List<Integer> initVals = new ArrayList<Integer>();
		List<Integer> shutDownVals = new ArrayList<Integer>();
		// One entry per pair, taken from its even line; 8 channels give 4 entries.
		for (int i = 0; i < getChannelCount(); i += 2)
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
		setChannelNames(conf.getStrList("ChanNames").toArray(new String[0]));

		List<Integer> outVals = conf.getIntList("OutputValues");
		List<Integer> initVals = conf.getIntList("InitValues");
		List<Integer> shutDownVals = conf.getIntList("ShutdownValues");
		for (int i = 0; i < outVals.size(); i ++)
		{
			setChannelImmediateValue(i * 2, outVals.get(i) != 0);
			setChannelInitValue(i * 2, initVals.get(i) != 0);
			setChannelShutdownValue(i * 2, shutDownVals.get(i) != 0);
		}
	}
}
